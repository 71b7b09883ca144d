/*
 * Takes an HTTP POST that moves an amount from the account found by the "mobileno" parameter (user
 * type "F") to the account found by "dlrmobileno" (user type "L"), then writes one reply line of
 * "code,message". init must run first, because it loads the SMS and Email property sets and the
 * comma-separated caller address list that doPost depends on. doPost reads the parameters and
 * requires the remote address to match the list. It then runs nested checks on validation, lookup,
 * the dealer link, status and balance, and each failed check sets its own message. A passing
 * request inserts a ledger row through LedgerHelper, can send the dealer an SMS through
 * RequestProcessing, and mails the dealer through BalanceHelper.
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
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditTransferHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.paymentgw.DataValidation;

/**
 *
 *	This servlet is used to credit the Dealer from FOS.
 *
 **/

public class SMSCreditDlrByFosServlet extends HttpServlet {

	/**
	 * Read only through the println helper, which falls back to System.out while this is null.
	 */
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so it is shared by every instance; it holds the comma-separated address list that
	 * init sets and destroy clears.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties smsProps, emailProps;

	/**
	 * Each getResource call passes a second argument as a fallback, such as a single address for
	 * the caller list.
	 */
	public void init() throws ServletException {
		smsProps = new PaymentGatewayMerchantProperties("SMS");
		emailProps = new PaymentGatewayMerchantProperties("Email");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = smsProps.getResource("ItzCashIPList", "127.0.0.10");
	}

	/**
	 * responseCode starts at -3004 and most failure branches change only the message. It becomes 0
	 * only after the ledger insert returns 1, -4000 when the caller address is not listed, and
	 * -3021 when the SMS reply code is too long.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Object user = null;
		int status = 0;
		String merchantTypeKey = "";
		String strAmount = "";
		double amount = 0.0;
		String dlrMobileNo = "";
		String mobileNo = "";
		int responseCode = -3004;
		String message = "", strResponse = "", strRequestFor = "";
		PrintWriter out = response.getWriter();
		IReportContext webContext = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		String smsMessage = "";

		try {
			Date currentDate = webContext.getDBDateTime();

			// Only the first value of each known parameter is used, and unknown names are ignored;
			// any parameter that is absent stays "".
			Enumeration enu = request.getParameterNames();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				String[] values = request.getParameterValues(key);
				if (key.equals("merchanttypekey"))
					merchantTypeKey = values[0];
				else if (key.equals("dlrmobileno")) {
					dlrMobileNo = values[0];
					int mobileNoLen = dlrMobileNo.length();
					// A 12-digit number starting "91" keeps its last 10 digits, for example
					// "919876543210" becomes "9876543210". A 12-digit number with another prefix
					// is kept as is and reported on stderr, and other lengths pass through
					// unchanged.
					if (mobileNoLen == 12)
						if (dlrMobileNo.substring(0, 2).equals("91"))
							dlrMobileNo = dlrMobileNo
									.substring(mobileNoLen - 10);
						else
							System.err.println("invalid number");
				} else if (key.equals("mobileno")) {
					mobileNo = values[0];
					int mobileNoLen = mobileNo.length();
					if (mobileNoLen == 12)
						if (mobileNo.substring(0, 2).equals("91"))
							mobileNo = mobileNo.substring(mobileNoLen - 10);
						else
							System.err.println("invalid number");
				} else if (key.equals("amount")) {
					strAmount = values[0];
				}
			}
			StringTokenizer stringtokenizer = new StringTokenizer(ips, ",");
			String clientIP = request.getRemoteAddr();
			while (stringtokenizer.hasMoreElements()) {
				String ipAddress = (String) stringtokenizer.nextElement();
				if (clientIP.equals(ipAddress)) {
					status = 1;
					break;
				}
			}

			// Logged before status is tested, so rejected callers are recorded too.
			println(
					ilogger,
					"SMS Credit Dealer By FOS : " + merchantTypeKey + ","
							+ dlrMobileNo + "," + mobileNo + "," + clientIP,
					LogType.INFO);

			if (status != 0) {
				if (validateData(merchantTypeKey, dlrMobileNo, mobileNo,
						strAmount)) {

					// If parsing still throws after validation, the outer catch answers "Error In
					// Server".
					amount = Double.parseDouble(strAmount);
					CreditTransferInfo obj = new CreditTransferInfo();
					CreditTransferInfo objFosInfo = new CreditTransferInfo();
					CreditTransferInfo objDlrInfo;
					LedgerInfo objLedgerInfo = new LedgerInfo();
					CreditTransferHelper obj1 = new CreditTransferHelper(
							webContext);
					BalanceHelper obj2 = new BalanceHelper(webContext);
					LedgerHelper obj3 = new LedgerHelper(webContext);
					String strFosUserType = "F";
					String strDlrUserType = "L";
					// A null from either lookup gives "Mobile Number is not Valid".
					objFosInfo = obj1.getDlrFOSFromMoblieNo(merchantTypeKey,
							mobileNo, strFosUserType);
					objDlrInfo = obj1.getDlrFOSFromMoblieNo(merchantTypeKey,
							dlrMobileNo, strDlrUserType);

					if (objFosInfo != null && objDlrInfo != null) {
						String FosMerchantName = objFosInfo
								.getMerchantName();
						// The dealer's email is fetched here, before the link and status checks
						// run.
						String dealerEmailAddr = obj2
								.getSMSInformation(objDlrInfo.getTo()).getEmail();

						boolean flag = false;
						// Compares the FOS account's from id with the dealer's to id; false stops
						// the transfer with "not Allow".
						flag = obj1.checkValidDealerForFos(
								objFosInfo.getFrom(), objDlrInfo.getTo());
						System.err.println("flag " + flag);
						if (flag) {
							// Checks run in order: FOS merchant status (trimmed), dealer mobile
							// verified "Y", then both user statuses "A" (untrimmed).
							if (objFosInfo.getMerchantStatus().trim()
									.equalsIgnoreCase("A")) {
								if ((objDlrInfo.getMobileVerified())
										.equalsIgnoreCase("Y")) {
									if (objFosInfo.getStatus()
											.equalsIgnoreCase("A")
											&& objDlrInfo.getStatus()
													.equalsIgnoreCase("A")) {
										AccountInfo objAcctInfo = null;
										objAcctInfo = obj2
												.fetchBalance(objFosInfo
														.getFrom());

										// The amount must fit both the total balance and the cash
										// balance. With balance 1000, cash balance 600 and amount
										// 700, the first difference is 300 and passes, but the
										// second is -100 and fails, so the message quotes the cash
										// balance.
										double dblBalance = objAcctInfo
												.getCashBalance();
										double dblClosingBal = objAcctInfo
												.getBalance();
										double dblCreditAmount = dblClosingBal
												- amount;
										double dblCreditCashAmount = dblBalance
												- amount;

										if (dblCreditAmount >= 0) {

											if (dblCreditCashAmount >= 0) {

												/*
												 * For checking max amount for
												 * Transaction :
												 * getMaxCreditAmtOfMerchant
												 */
												double dblMaxValueForSingleTrans = obj3
														.getMaxCreditAmtOfMerchant(objFosInfo
																.getFrom());
												// The comparison is strict, so an amount equal to
												// the per-transaction maximum is allowed.
												if (dblMaxValueForSingleTrans < amount) {
													message = "Amount "
															+ NumberUtil
																	.getFormattedAmount(
																			amount,
																			2)
															+ " is greater than Maximum Merchant Credit Amount "
															+ NumberUtil
																	.getFormattedAmount(
																			dblMaxValueForSingleTrans,
																			2)
															+ "";
												} else {

													// setTransactionType is called twice, and only the
													// later value "C" is on the object when it is
													// inserted.
													objLedgerInfo
															.setTransactionId(obj3
																	.getRequestID());
													objLedgerInfo
															.setTransactionStatus("S");
													objLedgerInfo
															.setTransactionMode("S");
													objLedgerInfo
															.setTransactionType("DST-DLR");
													objLedgerInfo
															.setTrailType("C");
													objLedgerInfo
															.setFrom(objFosInfo
																	.getFrom());
													objLedgerInfo
															.setTo(objDlrInfo
																	.getTo());

													objLedgerInfo
															.setAmount(amount);
													objLedgerInfo
															.setTransactionDate(currentDate);
													objLedgerInfo
															.setMedium("C");
													objLedgerInfo
															.setProductId("1");
													objLedgerInfo
															.setProductQuanity(1);
													objLedgerInfo
															.setTransactionType("C");
													objLedgerInfo
															.setCreatedBy(objFosInfo
																	.getFrom());
													objLedgerInfo
															.setTransferType("FOS-DLR");

													int insertMoney = 0;
													insertMoney = obj3
															.insertLedgerDetails(objLedgerInfo);
													// Any return other than 1 keeps responseCode at
													// -3004 and reports the retry message.
													if (insertMoney == 1) {

														String sucessMessage = "Record Successfully inserted";
														responseCode = 0;

														// This FOS text goes into message, so it is returned
														// in the HTTP reply rather than sent as an SMS here.
														if (objFosInfo
																.getNotifySMS()
																.equalsIgnoreCase(
																		"Y")) {
															AccountInfo objAcctInfo1 = null;
															// Fetched again after the insert instead of reusing
															// objAcctInfo.
															objAcctInfo1 = obj2
																	.fetchBalance(objFosInfo
																			.getFrom());

															double dblFosBalance = objAcctInfo1
																	.getBalance();
															message = "You have been debited Rs."
																	+ NumberUtil
																			.getFormattedAmount(
																					amount,
																					2)
																	+ " to "
																	+ objDlrInfo
																			.getTo()
																	+ ". Your Account Balance with "
																	+ FosMerchantName
																	+ " is Rs."
																	+ NumberUtil
																			.getFormattedAmount(
																					dblFosBalance,
																					2) + "";
														}

														if (objDlrInfo
																.getNotifySMS()
																.equalsIgnoreCase(
																		"Y")) {

															AccountInfo objAcctInfo2 = null;
															objAcctInfo2 = obj2
																	.fetchBalance(objDlrInfo
																			.getTo());
															double dblBal = objAcctInfo2
																	.getBalance();

															smsMessage = "You have been credited Rs."
																	+ NumberUtil
																			.getFormattedAmount(
																					amount,
																					2)
																	+ " from "
																	+ objFosInfo
																			.getFrom()
																	+ ". Your Account Balance with "
																	+ FosMerchantName
																	+ " is Rs."
																	+ NumberUtil
																			.getFormattedAmount(
																					dblBal,
																					2) + "";
															// The mobile number and text are URL-encoded in
															// UTF-8 as form fields.
															String reqMessage = "mobileno="
																	+ URLEncoder.encode(String.valueOf(dlrMobileNo), "UTF-8")
																	+ "&message="
																	+ URLEncoder.encode(smsMessage, "UTF-8");
															String key = "";
															String dlrResponse = "";
															String address = smsProps
																	.getResource(
																			"SMSPaymentURL",
																			"http://demo.example/sms/servlet/PushSMSServlet");

															// The reply is treated as comma-separated, with a
															// numeric code as its first token, for example
															// "0,OK" gives key "0". An empty reply makes
															// nextElement throw, which the outer catch turns
															// into "Error In Server".
															dlrResponse = rp
																	.processRequest(
																			address,
																			reqMessage);

															StringTokenizer objST = new StringTokenizer(
																	dlrResponse,
																	",");
															key = (String) objST
																	.nextElement();

															// A key of up to five characters is parsed, and a
															// non-numeric key is ignored silently. A longer key
															// sets -3021 and appends the error text to message.
															if (key.length() <= 5) {
																try {
																	int smsCode = Integer
																			.parseInt(key);

																	dlrResponse
																			.substring(Math.min(key
																					.length() + 1, dlrResponse.length()));

																	if (smsCode == 0) {
																		String strDlrMsg = "Message Send Successfully";
																	} else {
																		String strDlrMsg = "Error in Message Sending";

																	}

																} catch (NumberFormatException nfe) {

																}
															} else {
																responseCode = -3021;
																message += " Error sending message to dealer";
															}
														}

														// The three mail settings each have a fallback
														// value. The mail body reuses smsMessage, the dealer
														// text built above.
														String fromEmailAddr = emailProps
																.getResource(
																		"EmailFrom",
																		"help@payments.example");
														String hostAddr = emailProps
																.getResource(
																		"SmtpHost",
																		"localhost");
														String hostPort = emailProps
																.getResource(
																		"SmtpPort",
																		"25");
														// subject is assigned twice, and the credit wording
														// is the one mailed.
														String subject = FosMerchantName
																+ " Electronic Account Debit Notification";
														subject = FosMerchantName
																+ " Electronic Account Credit Notification";

														obj2.sendmail(
																dealerEmailAddr,
																fromEmailAddr,
																subject,
																smsMessage,
																hostAddr,
																hostPort);

														// Debug output on stderr only; none of it reaches
														// the reply.
														System.err
																.println(message);
														System.err
																.println(smsMessage);
														System.err
																.println(dealerEmailAddr);
													} else {
														message = "Error In Insering Record. Please try again later";
													}

												}
											} else {
												message = "You can not credit more than Cash Balance Amount Rs. "
														+ NumberUtil
																.getFormattedAmount(
																		dblBalance,
																		2) + "";
											}
										} else {
											message = "You can not credit more than Balance Amount Rs. "
													+ NumberUtil
															.getFormattedAmount(
																	dblClosingBal,
																	2) + "";
										}
									} else {
										message = "User Status is InActive";
									}
								} else {
									message = "Mobile Number is not Verified";
								}

							} else {
								message = "Merchant Status is Inactive";
							}

						} else {
							message = "You are not Allow to Credit this Dealer";
						}
					} else {
						message = "Mobile Number is not Valid";
					}
				} else {
					message = "Invalid Input Details";
				}
			} else {
				// Set only when the caller address matched no entry in the list.
				responseCode = -4000;
				message = "You are not authorised to access this page";
			}

		}

		catch (Exception e) {
			// Any exception in the try, including a null balance or info object, keeps the
			// responseCode reached so far and replaces message.
			e.printStackTrace();
			message = "Error In Server";
		}

		// Only negative codes are logged, so a successful transfer writes no log line here.
		if (responseCode < 0) {
			println(ilogger,
					"SMS Credit Dealer By Distributor : " + responseCode + ","
							+ message, LogType.INFO);
		}

		// For example "-3004,Invalid Input Details", or "0," followed by the FOS notification
		// text.
		out.println(responseCode + "," + message);
	}

	/**
	 * Sends to the given logger when one is set, otherwise prints to standard output and ignores
	 * the type.
	 */
	private void println(ILogger logger, String msg,
			LogType type) {
		if (logger != null) {
			logger.println(msg, type);
		} else {
			System.out.println(msg);
		}
	}

	/**
	 * Reads the "contextname" servlet context attribute; doPost does not call it.
	 */
	public String getContextName() {
		return (String) getServletContext().getAttribute("contextname");
	}

	/**
	 * <B><I> Merchants Field Validations Section Start.</I></B>
	 *
	 */

	private boolean validateData(String merchantTypeKey, String dlrMobileNo,
			String mobileNo, String amount) {

		// Builds its own DataValidation instead of using the dv field. The && chain stops at the
		// first failing check, and all four checks must pass.
		DataValidation obj = new DataValidation();
		boolean flag = false;
		if (obj.validateMerchantKey(merchantTypeKey)
				&& obj.validateMobileNumber(dlrMobileNo)
				&& obj.validateMobileNumber(mobileNo)
				&& obj.validateAmount(amount)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Clearing ips also affects other instances because the field is static.
	 */
	public void destroy() {
		dv = null;
		ilogger = null;
		ips = null;
	}
}
