/*
 * Handles a POST that pays a merchant for one sub product out of a dealer's balance and replies
 * with a single "code,message" line. doPost reads the parameters and admits only callers whose
 * address is in the comma-separated list loaded by init. It then walks a chain of lookups through
 * the merchant, dealer, balance, sub product and ledger helpers, and each failed step sets its own
 * message. When every check passes it may first ask the merchant's verify URL to approve, then
 * writes a debit ledger entry, reports the transaction to the merchant URL, and reverses the entry
 * if the merchant does not answer with code 0. A debit notice is mailed only on final success, and
 * init must have run before doPost because the address list and property sources are set there.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.SubProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantPaymentHelper;
import jisp.itzeas.server.SubProductHelper;
import jisp.paymentgw.DataValidation;

public class SMSSubProductRechargeServlet extends HttpServlet {
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Comma-separated list of caller addresses allowed to use the servlet; being static, one value
	 * is shared by every instance of this class and replaced by each init call.
	 */
	private static String ips;
	/**
	 * Property sources: smsPgmp supplies the address list, emailPgmp the sender, SMTP host and
	 * port for the debit notice.
	 */
	PaymentGatewayMerchantProperties smsPgmp, emailPgmp;

	public void init() throws ServletException {
		smsPgmp = new PaymentGatewayMerchantProperties("SMS");
		emailPgmp = new PaymentGatewayMerchantProperties("Email");
		dv = new DataValidation();
		rp = new RequestProcessing();
		// The default holds a single entry with no comma, so when the resource is absent only a
		// caller at exactly that address passes the check.
		ips = smsPgmp.getResource("ItzCashIPList", "127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Each of these stays an empty string when its parameter is absent, and validateData then
		// judges the empty value.
		String mobileNo = "", orderID, merchantKey = "", custfield1 = "", subproductid = "";
		int ipaddress = 0;// 1- ip Allow
		String message = "";
		PrintWriter out = response.getWriter();
		String requestString = "";
		// Starts negative and most failure branches leave it there, so an error reply carries this
		// value unless a merchant reply or the address check replaces it.
		int code = -3004;
		LedgerInfo ledgerInfo = null;
		IReportContext wctx = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		// One database timestamp serves as both the transaction date and any reversal date for
		// this request.
		Date dt = wctx.getDBDateTime();
		String _tmpval, email_sub = "", sms_data = "", email_data = "";
		String errorCount = "";
		String customField2 = "", customField3 = "", mailFrom = "";
		orderID = "";
		int verify = 0;
		String respMessage = "";
		String dstrId = "", verifyUrl = "", bulkIP = "";

		try {

			// Only the first value of each recognised parameter is kept; unknown names are
			// ignored.
			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String pname = (String) e.nextElement();
				String pvalues[] = request.getParameterValues(pname);
				if (pname.equals("merchanttypekey")) {
					merchantKey = pvalues[0];
				} else if (pname.equals("subproductid")) {
					subproductid = pvalues[0];
				} else if (pname.equals("mobileno")) {
					int i = 0;
					mobileNo = pvalues[0];
					if (mobileNo.length() != 0) {

						int len = mobileNo.length();
						// Only a 12-character number is rewritten, e.g. "919876543210" becomes
						// "9876543210"; a 12-character number with another prefix is reported to
						// standard error and kept as is, and any other length passes through
						// unchanged.
						if (len == 12) {
							// strip the "91" country code, keep the last 10 digits
							if (mobileNo.substring(0, 2).equals("91")) {
								mobileNo = mobileNo
										.substring(len - 10);

							} else {
								System.err.println("invalid number");
							}
						}
					}

				} else if (pname.equals("vcno")) {
					custfield1 = pvalues[0];
				}
			}

			// The caller address must equal a list entry exactly; the tokenizer splits on commas
			// only, so an entry with surrounding spaces does not match.
			StringTokenizer st = new StringTokenizer(ips, ",");
			String remoteip = request.getRemoteAddr();
			while (st.hasMoreElements()) {
				if (remoteip.equals(st.nextElement())) {
					ipaddress = 1;
					break;
				}
			}

			println(ilogger,
					new StringBuffer().append("SMS Sub Product Recharge To Merchant : ")
							.append(merchantKey).append(",").append(
									subproductid).append(",").append(mobileNo)
							.append(",").append(remoteip).toString(),
					LogType.INFO);

			if (ipaddress == 1) {
				boolean valid = validateData(merchantKey, subproductid,
						mobileNo, custfield1);
				if (valid) {
					MerchantPaymentHelper mph = new MerchantPaymentHelper(wctx);
					LedgerHelper lgp = new LedgerHelper(wctx);
					ledgerInfo = new LedgerInfo();
					SubProductHelper sph = new SubProductHelper(wctx);
					BalanceHelper bh = new BalanceHelper(wctx);
					// A null result gives the "Merchant Not Exist" reply.
					MerchantInfo merch = mph.getMerchantSMSEnable(merchantKey);
					if (merch != null) {
						verifyUrl = merch.getVerifyURL();
						String respURL = merch.getMerchantURL();
						String customField = merch.getVerifyCustomField();
						// Looks up the dealer registered with this merchant under the normalised
						// mobile number; a null result gives the invalid mobile or inactive user
						// reply.
						MerchantPaymentInfo mpi = mph.getDealerInformation(
								merchantKey, mobileNo);
						if (mpi != null) {

							StringTokenizer st2 = null;

							// Supplies the merchant name and mail address used in the success
							// message and the debit notice.
							AccountInfo ac = bh.getSMSInformation(mpi
									.getUserId());
							String merchName = ac.getMerchantName();
							String mailToAddr = ac.getEmail(); // <FOR MAIL>
							String type = mpi.getUserType();
							String userId = mpi.getUserId();
							// distributors ("D") may not recharge sub products
							boolean bPropagate = true;
							if (type.equalsIgnoreCase("D")) {
								bPropagate = false;
							}
							if (bPropagate) {
								SubProductInfo si = sph.isValidSubProduct(
										subproductid, merchantKey);
								if (si != null) {
									boolean subProdBal = lgp
											.checkSubProductEntryExist(
													userId,
													subproductid);
									// Must be true before payment; false gives the sub product
									// balance reply.
									if (subProdBal) {
										double subProduct = si.getValue();
										String subProductName = si
												.getSubProductname();
										// The merchant must have status A and mobile transactions
										// set to Y; each refusal has its own message and leaves
										// code negative.
										if (merch.getStatus()
												.equalsIgnoreCase("A")) {
											if (merch
													.getMobileTrans()
													.equalsIgnoreCase("Y")) {
												// The order id is fetched before verification, so
												// the same value goes to both the verify URL and the
												// later transaction report.
												orderID = lgp.getOrderID();
												// When the merchant's verify flag is Y the request
												// goes to its verify URL and payment proceeds only
												// on reply code 0; otherwise verification is skipped
												// and verify is set directly.
												if (customField
														.equalsIgnoreCase("Y")) {
													// <Verificaton>
													requestString = new StringBuffer()
															.append(
																	"merchanttypekey=")
															.append(
																	merchantKey)
															.append(
																	"&dsdlid=")
															.append(
																	mpi
																			.getUserId())
															.append(
																	"&customfield1=")
															.append(
																	URLEncoder.encode(custfield1, "UTF-8"))
															.append("")
															.append(
																	"&customField2=")
															.append(customField2)
															.append(
																	"&customField3=")
															.append(customField3)
															.append("&amount=")
															.append(
																	subProduct * 100)
															.append("&type=")
															.append("P")
															.append(
																	"&subproductid=")
															.append(
																	subproductid)
															.append("&orderid=")
															.append(orderID)
															.append(
																	"&entitytype=DL")
															.toString();
													// The query built above sends the amount as
													// subProduct * 100 appended as a double, so 150.0
													// goes out as "15000.0"; custfield1 is the only
													// value URL-encoded.
													_tmpval = rp
															.processRequest(
																	verifyUrl,
																	requestString);

													// The reply has the form "code,text": the part
													// before the first comma is the code and everything
													// after that comma, later commas included, becomes
													// the message. For "0,Verified" code is 0 and verify
													// is set; for "-5" alone the default failure message
													// is used.
													st2 = new StringTokenizer(
															_tmpval, ",");
													String respCode = (String) st2
															.nextElement();
													// A first token longer than five characters is not
													// parsed; code keeps its earlier negative value and
													// a generic error is returned.
													if (respCode.length() <= 5) {
														try {

															code = Integer
																	.parseInt(respCode);

															if (_tmpval.trim()
																	.length() > respCode
																	.length() + 1) {
																message = _tmpval
																		.substring(respCode
																				.length()
																				+ 1);
															} else {
																if (code != 0)
																	message = "Merchant could not verify details provided.";
															}
															if (code == 0) {
																verify = 1;

															} else {
																println(
																		ilogger,
																		new StringBuffer()
																				.append(
																						"Merchant Verification Error: ")
																				.append(
																						merchantKey)
																				.append(
																						",")
																				.append(
																						subproductid)
																				.append(
																						",")
																				.append(
																						mobileNo)
																				.append(
																						",")
																				.append(
																						custfield1)
																				.append(
																						",")
																				.append(
																						remoteip)
																				.toString(),
																		LogType.INFO);
															}
														} catch (NumberFormatException nfe) {
															// A non-numeric code leaves code unchanged and
															// replies with the parser's exception text.
															message = nfe
																	.getMessage();
														}
													} else {
														message = "Error processing your request. Please try again later.";
													}
												} else {
													verify = 1;
												}

												// verify is 1 only after a 0 reply or when
												// verification is not required; any other outcome
												// skips payment and replies with the verification
												// result.
												if (verify != 0) {
													
													double checkBalance = 0;
													checkBalance = bh
													.fetchBalance(mpi.getUserId())
													.getBalance();
													
													// The dealer may spend the whole balance: balance
													// 150 with price 150 passes, price 150.01 does not.
													if ((checkBalance - subProduct) >= 0) {
													// The entry moves the price from the dealer (from)
													// to the merchant (to) as one unit of the sub
													// product, dated with the database time.
													ledgerInfo
															.setTransactionId(orderID);
													ledgerInfo
															.setTo(merchantKey);
													ledgerInfo.setFrom(mpi
															.getUserId());
													ledgerInfo
															.setAmount(subProduct);
													ledgerInfo
															.setTransactionDate(dt);
													ledgerInfo
															.setTransactionStatus("S");
													ledgerInfo
															.setTransactionMode("S");
													ledgerInfo
															.setCustfield1(custfield1);
													ledgerInfo
															.setSubProductId(subproductid);
													ledgerInfo
															.setSubProductQuantity(1);
													ledgerInfo
															.setTrailType("T");
													ledgerInfo
															.setTransactionType("T");
													ledgerInfo
															.setCreatedBy(mpi
																	.getUserId());// Dealer
													ledgerInfo
															.setTransferType("DLR-M");
													ledgerInfo.setMedium("P");

													// Exactly one inserted row counts as success; any
													// other count gives the insert error reply and
													// nothing is sent to the merchant.
													int iUpdrow = lgp
															.insertProductLedgerDetails(ledgerInfo);
													if (iUpdrow == 1) {

														double _newBal = 0;
														// The balance is read again after the insert so the
														// message shows the balance after this debit.
														_newBal = bh
																.fetchBalance(
																		mpi
																				.getUserId())
																.getBalance();

														// Set to 0 here, but the merchant's reply below can
														// replace it.
														code = 0;
														message = new StringBuffer()
																.append(
																		"Rs. ")
																.append(
																		subProduct)
																.append(
																		" has been paid for Sub Product ")
																.append(
																		subProductName)
																.append(
																		" for customer ")
																.append(
																		custfield1)
																.append(
																		" Transaction ID: ")
																.append(
																		ledgerInfo
																				.getTransactionKey())
																.append("")
																.append(
																		". Your Balance with ")
																.append(
																		merchName)
																.append(
																		" is Rs.")
																.append(
																				NumberUtil
																						.getFormattedAmount(
																								_newBal,
																								2))
																.toString();

														// The transaction report repeats the verification
														// query and adds the ledger's transaction key
														// alongside the order id.
														requestString = new StringBuffer()
																.append(
																		"merchanttypekey=")
																.append(
																		merchantKey)
																.append(
																		"&dsdlid=")
																.append(
																		mpi
																				.getUserId())
																.append(
																		"&customfield1=")
																.append(
																		URLEncoder.encode(custfield1, "UTF-8"))
																.append("")
																.append(
																		"&customField2=")
																.append(customField2)
																.append(
																		"&customField3=")
																.append(customField3)
																.append(
																		"&amount=")
																.append(
																		subProduct * 100)
																.append(
																		"&type=")
																.append("P")
																.append(
																		"&subproductid=")
																.append(
																		subproductid)
																.append(
																		"&orderid=")
																.append(orderID)
																.append(
																		"&transactionid=")
																.append(
																		ledgerInfo
																				.getTransactionKey())
																.append(
																		"&entitytype=DL")
																.toString();
														_tmpval = rp
																.processRequest(
																		respURL,
																		requestString);

														st2 = new StringTokenizer(
																_tmpval, ",");
														String respCode = (String) st2
																.nextElement();
														// Parsed as in verification, except that an
														// over-long or non-numeric code becomes -3021 with a
														// generic message.
														if (respCode.length() <= 5) {
															try {

																code = Integer
																		.parseInt(respCode);

																if (_tmpval
																		.trim()
																		.length() > respCode
																		.length() + 1) {
																	respMessage = _tmpval
																			.substring(respCode
																					.length() + 1);
																} else {
																	if (code != 0)
																		respMessage = "Error processing your request. Please try again later.";
																}
																if (code != 0) {
																	// A non-zero merchant code replaces the balance
																	// message with the merchant's text, so a reversed
																	// payment is never reported with the debit message.
																	message = respMessage;
																	println(
																			ilogger,
																			new StringBuffer()
																					.append(
																							"Merchant Transaction URL Error: ")
																					.append(
																							merchantKey)
																					.append(
																							",")
																					.append(
																							subproductid)
																					.append(
																							",")
																					.append(
																							mobileNo)
																					.append(
																							",")
																					.append(
																							custfield1)
																					.append(
																							",")
																					.append(
																							respMessage)
																					.append(
																							",")
																					.append(
																							remoteip)
																					.toString(),
																			LogType.INFO);
																}
															} catch (NumberFormatException nfe) {
																code = -3021;
																message = "Error processing your request. Please try again later.";
															}
														} else {
															code = -3021;
															message = "Error processing your request. Please try again later.";
														}
														if (code != 0) {
															// the merchant refused the payment or its reply is unreadable: pay the amount back
															ledgerInfo.setFrom(merchantKey);
															ledgerInfo.setTo(mpi.getUserId());
															ledgerInfo.setTrailType("R");
															ledgerInfo.setReversedBy(mpi.getUserId());
															ledgerInfo.setReversalDate(dt);
															// Reuses the same ledgerInfo with from and to
															// swapped, trail type R, and the dealer and database
															// time recorded as reverser and reversal date.
															lgp.updateProductLedgerReversal(ledgerInfo);
														}

														mailFrom = emailPgmp.getResource("EmailFrom", "help@mail.example");
														String mailHost = emailPgmp.getResource("SmtpHost", "localhost");
														String mailPort = emailPgmp.getResource("SmtpPort", "25");
														// Mail goes only when the merchant accepted the
														// payment; the mail settings are read again for each
														// request.
														if (code == 0)
														bh.sendmail(mailToAddr, mailFrom, new StringBuffer()
																.append(merchName).append(
																		" Electronic Account Debit Notification")
																.toString(), message, mailHost, mailPort);

													} else {
														code = -3004;
														message = "Error In Insering Record. Please try again later";
													}
													} else {
														// The insufficient balance reply shows the balance
														// that was checked, formatted to two decimals.
														code = -3004;
														message = new StringBuffer()
																.append(
																		"Dealer can not credit more than Balance Amount Rs. ")
																.append(
																		NumberUtil
																				.getFormattedAmount(
																						checkBalance, 2))
																.toString();

													}

												}
											} else { // Mobile Transaction Not
												// allow
												message = "Mobile Transaction Not Allow For this Merchant";

											}

										} else { // Merchant not active
											message = "Merchant Not Active ";

										}
									} else { // Sub product balance is zero
										message = "You do not have enough sub product balance in your account ";

									}
								} else {
									message = "Invalid Sub Product ID";
								}
							} else {
								message = "Distributor is not allow to recharge sub product for customer";
							}
						} else {
							message = "Invalid Mobile No. or User Status is Not Active ";

						}

					} else {
						message = "Merchant Not Exist ";
					}

				} else {
					message = "Invalid Input Details";

				}

			} else {
				code = -4000;
				message = "You are not authorised to access this page";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only negative codes are logged here; a positive non-zero merchant code is returned
		// without this log line.
		if (code < 0) {
			println(ilogger,
					new StringBuffer().append("SMS Dealer Payment To Merchant : ")
							.append(code).append(",").append(message)
							.append("").toString(), LogType.INFO);
		}

		// The reply is a single line of code, comma, message, e.g. "-4000,You are not authorised
		// to access this page".
		out.println(new StringBuffer().append(code).append(",").append(message)
				.append("").toString());

	}

	/**
	 * The sub product id is checked with the order id rule, and all three checks must pass for
	 * true.
	 */
	private boolean validateData(String merchantKey, String subProductId,
			String phoneNumber, String VC) {
		DataValidation dv = new DataValidation();
		return dv.validateMerchantKey(merchantKey)
				&& dv.validateOrderID(subProductId)
				&& dv.validateMobileNumber(phoneNumber);
	}

	/**
	 * Writes to the given logger when it is set, otherwise to standard output.
	 */
	private void println(ILogger ilogger, String msg, LogType type) {
		if (ilogger != null)
			ilogger.println(msg, type);
		else
			System.out.println(msg);
	}

}
