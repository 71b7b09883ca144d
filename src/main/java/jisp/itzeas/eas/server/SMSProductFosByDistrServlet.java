/*
 * Handles a POST in which a distributor, found by mobile number, transfers units of a product to
 * an FOS account that is also found by mobile number. The request flows through parameter parsing,
 * a check of the caller's IP against a configured list, and format validation. It then runs a
 * chain of account, product, balance and credit-limit checks, writes one ledger row, and
 * optionally sends an SMS to the FOS and an email to the distributor. Every path ends by writing
 * one "code,message" line to the response. The static IP list and the properties and helpers built
 * in init are shared by all requests, so init must have run before doPost.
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
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditTransferHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.ProductHelper;
import jisp.paymentgw.DataValidation;

/**
 * Fields are set once in init and read by every request; ips is static, so it is shared by all
 * instances of this class.
 */
public class SMSProductFosByDistrServlet extends HttpServlet {
	/**
	 * Passed to the println helper, which writes to standard output whenever this is null.
	 */
	Logger ilogger;
	
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Comma-separated list of remote addresses allowed to call doPost, read from the SMS
	 * properties in init.
	 */
	private static String ips ;
	
	PaymentGatewayMerchantProperties smsProperties;
	PaymentGatewayMerchantProperties emailProperties;
	
	/**
	 * Loads the "SMS" and "Email" property groups; each getResource call here passes the value to
	 * use when the key is absent.
	 */
	public void init() throws ServletException
	{
		smsProperties = new PaymentGatewayMerchantProperties("SMS");
		emailProperties = new PaymentGatewayMerchantProperties("Email");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = smsProperties.getResource("ItzCashIPList", "127.0.0.10");
	}

	/**
	 * Every branch leaves returnCode at -3004 with a reason in returnMsg, except: 0 after a
	 * successful ledger insert, -4000 for a rejected IP, and -3021 when the SMS gateway reply is
	 * unusable.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		ILogger log = null;

		String merchantKey = "";

		String productId = "";
		double productQuantity = 0;
		String fosMobileNo = "";
		String mobileNo = "";
		String productQty = "";
		int quantity = 0;

		int returnCode = -3004;
		String returnMsg = "";
		String email = "";
		String productname ="";

		String creditMessage="";

		// The writer is taken before the try block, so the final "code,message" line is still
		// written after a caught exception, e.g. "-3004," when nothing set a message.
		PrintWriter out = response.getWriter();
		// The shared context stored under "WebContext" supplies the database time and is handed to
		// every helper below.
		IReportContext reportContext = (IReportContext)getServletContext().getAttribute("WebContext");
		try
		{
			Date dbCurrDate = reportContext.getDBDateTime();


			// Only the first value of each known parameter is used; unknown names are ignored.
			Enumeration e = request.getParameterNames();
			while(e.hasMoreElements())
			{
				String nextElement = (String)e.nextElement();

				String[] nextValue = request.getParameterValues(nextElement);

				if(nextElement.equals("merchanttypekey"))
				{
					merchantKey = nextValue[0];
				}
				else if(nextElement.equals("fosmobileno"))
				{
					fosMobileNo = nextValue[0];

					// strip the "91" country code from 12-digit numbers
					int len = fosMobileNo.length();
					// Example: "919876543210" has length 12 and starts with "91", so it becomes
					// "9876543210"; a 12-digit number with another prefix is kept as is, and
					// numbers of other lengths are not touched.
					if(len==12)
					{
						String substring = fosMobileNo.substring(0, 2);
						if(substring.equals("91"))
						{
							fosMobileNo = fosMobileNo.substring((len - 10));
						}
						else
						{
						System.err.println("invalid number");
						}
					}
				}
				else if(nextElement.equals("mobileno"))
				{
					// Same country-code normalisation as for fosmobileno, applied to the
					// distributor's number.
					mobileNo = nextValue[0];

					// strip the "91" country code from 12-digit numbers
					int len = mobileNo.length();
					if(len==12)
					{
						String substring = mobileNo.substring(0, 2);
						if(substring.equals("91"))
						{
							mobileNo = mobileNo.substring((len - 10));
						}
						else
						{
						System.err.println("invalid number");
						}
					}
				}
				else if(nextElement.equals("productid"))
				{
					productId = nextValue[0];
				}
				else if(nextElement.equals("quantity"))
				{
					// An empty quantity leaves quantity at 0 but still passes "" to
					// validateNumber; a non-numeric value makes parseInt throw inside this loop,
					// and the outer catch then ends with "-3004,".
					if(!nextValue[0].equalsIgnoreCase(""))
					quantity = Integer.parseInt(nextValue[0]);
					productQty = nextValue[0];
				}
			}
			boolean isAccess = false;
			boolean validData = false;
			// only callers from the configured IP list are allowed
			StringTokenizer ipsTokner = new StringTokenizer(ips, ",");
			// Matching is exact string equality per token, so list entries with surrounding spaces
			// never match.
			String ip = request.getRemoteAddr();
			while(ipsTokner.hasMoreElements())
			{
				String allowedIP = (String)ipsTokner.nextElement();
				if(ip.equals(allowedIP))
				{
					isAccess = true;
					break;
				}
			}
			// Logged before the access decision, so rejected callers are recorded too.
			println(ilogger, "SMS Credit Fos By Distributor : " + merchantKey + "," + fosMobileNo + "," + mobileNo + "," + ip, LogType.INFO);

			if(isAccess)
			{
				validData = validateData(merchantKey, fosMobileNo,mobileNo,productQty,productId);
				if(validData)
				{
					CreditTransferInfo ctInfo = new CreditTransferInfo();
					CreditTransferInfo cInfo = new CreditTransferInfo();
					CreditTransferHelper ctHelper = new CreditTransferHelper(reportContext);
					LedgerHelper ledgerHelper = new LedgerHelper(reportContext);
					LedgerInfo ledgerInfo = new LedgerInfo();
					ProductHelper productHelper = new ProductHelper(reportContext);
					BalanceHelper blncHelper = new BalanceHelper(reportContext);

					// These type codes select whether getDlrDistFromMoblieNo looks up a
					// distributor or an FOS record.
					String distrType = "D";
					String fosType = "F";
					boolean isValidFos = false;

					CreditTransferInfo distrInfo = ctHelper.getDlrDistFromMoblieNo(merchantKey, mobileNo, distrType);
					CreditTransferInfo fosInfo = ctHelper.getDlrDistFromMoblieNo(merchantKey, fosMobileNo, fosType);

					// If either lookup returns null, the request ends with "Mobile Number is not
					// Valid".
					if ((distrInfo != null) && (fosInfo != null)) {
						String merchantName = distrInfo.getMerchantName();

						email = blncHelper.getSMSInformation(distrInfo.getFrom()).getEmail();

						isValidFos = ctHelper.checkValidFos(distrInfo.getFrom(), fosInfo.getTo());

						// The checks run in a fixed order (FOS link, merchant status, verified
						// mobile, both account statuses, product), so the first failure decides
						// the message.
						if (isValidFos) {
							// Only the merchant status is trimmed before comparison; the other
							// flags must match exactly, ignoring case.
							if (distrInfo.getMerchantStatus().trim().equalsIgnoreCase("A")) {
								if (distrInfo.getMobileVerified().equalsIgnoreCase("Y")) {
									if ((distrInfo.getStatus().equalsIgnoreCase("A")) &&
											(fosInfo.getStatus().equalsIgnoreCase("A"))) {
										double balance = 0;
										double creditAmount = 0;

										ProductInfo pInfo = productHelper.isValidProduct(productId, merchantKey);
										if (pInfo != null) {
											productname = pInfo.getProductname();

											boolean isProductEntryExist = ledgerHelper.checkProductEntryExist(
													distrInfo.getFrom(), productId);
											if (isProductEntryExist) {
												double purchaseValue = pInfo.getValue();

												balance = blncHelper.fetchBalance(distrInfo.getFrom()).getBalance();

												// Example: a product value of 50 and a quantity of 4
												// give a creditAmount of 200.
												creditAmount = purchaseValue * quantity;

												// With a balance of 250 and a creditAmount of 200
												// the check passes; a balance exactly equal to the
												// amount also passes.
												if (balance - creditAmount >= 0) {
													// A second cap: if the merchant's maximum credit
													// amount is, say, 150, a 200 transfer is refused
													// even though the balance covers it.
													double fetchCrdAmt = ledgerHelper.getMaxCreditAmtOfMerchant(distrInfo.getFrom());
													if (fetchCrdAmt < creditAmount) {
														returnMsg = "Amount " +
														NumberUtil.getFormattedAmount(creditAmount, 2) +
														" is greater than Maximum Merchant Credit Amount " +
														NumberUtil.getFormattedAmount(fetchCrdAmt, 2) + "" ;
													} else {
														ledgerInfo.setTransactionId(ledgerHelper.getRequestID());
														ledgerInfo.setTransactionStatus("S");
														ledgerInfo.setTransactionMode("S");
														ledgerInfo.setTransactionType("DST-DLR");
														ledgerInfo.setFrom(distrInfo.getFrom());
														ledgerInfo.setTo(fosInfo.getTo());
														ledgerInfo.setAmount(creditAmount);
														ledgerInfo.setProductId(productId);
														ledgerInfo.setProductQuanity(quantity);
														ledgerInfo.setTransactionDate(dbCurrDate);
														ledgerInfo.setTransactionType("C");
														ledgerInfo.setCreatedBy(distrInfo.getFrom());
														ledgerInfo.setTransferType("DST-FOS");
														ledgerInfo.setMedium("P");
														ledgerInfo.setTrailType("C");

														// The collectable amount is creditAmount minus the
														// commission held on ledgerInfo, formatted to two
														// decimals for the distributor's message.
														double collectAmount = creditAmount - ledgerInfo.getCommAmt();
														String amount = NumberUtil.getFormattedAmount(collectAmount,2);

														// Only a return value of exactly 1 counts as
														// success; any other value leaves the code at -3004
														// with an error message.
														int insert = ledgerHelper.insertProductLedgerDetails(ledgerInfo);

														if (insert == 1) {
															String insertMsg = "Record Successfully inserted";
															returnCode = 0;

															if (distrInfo.getNotifySMS().equalsIgnoreCase("Y")) {
																// The balance is fetched again after the insert, so
																// the message shows the balance after the transfer.
																balance = blncHelper.fetchBalance(distrInfo.getFrom()).getBalance();

																returnMsg = "You have been debited " + quantity + " no. of " + productname + " Product of Rs " +
																NumberUtil.getFormattedAmount(creditAmount, 2) + " to " + fosInfo.getTo() +
																". Amount to be collected from the dealer is Rs. " + amount +
																". Your Account Balance with " + merchantName + " is Rs." +
																NumberUtil.getFormattedAmount(balance, 2) + "";
															}
															if (fosInfo.getNotifySMS().equalsIgnoreCase("Y")) {
																balance = blncHelper.fetchBalance(fosInfo.getTo()).getBalance();

																creditMessage = "You have been credited " + quantity + " no. of " + productname + " Product of Rs. " +
																NumberUtil.getFormattedAmount(creditAmount,2) + " from " + distrInfo.getFrom() +
																". Your Account Balance with " + merchantName + " is Rs." +
																NumberUtil.getFormattedAmount(balance, 2) + "";

																// Form-encoded body with the normalised FOS number
																// and the credit message, both UTF-8 URL-encoded.
																String post = "mobileno=" + URLEncoder.encode(String.valueOf(fosMobileNo), "UTF-8") + "&message=" + URLEncoder.encode(creditMessage, "UTF-8");
																String smsURL = this.smsProperties.getResource("SMSPaymentURL", "http://sms-gateway.example/sms/servlet/PushSMSServlet");
																String ourReturnMsg = this.rp.processRequest(smsURL, post);

																// the gateway answers "<code>,<message>"
																String respCode = (String)new StringTokenizer(ourReturnMsg, ",").nextElement();

																// A first token of five characters or fewer is
																// parsed and the remainder of the reply kept, but
																// the response code stays 0; a parse failure is
																// ignored. A longer token switches the code to
																// -3021.
																if (respCode.length() <= 5) {
																	try {
																		int smsCode = Integer.parseInt(respCode);
																		// Math.min keeps the substring start within range
																		// when the reply contains no comma.
																		ourReturnMsg = ourReturnMsg.substring(Math.min(respCode.length() + 1, ourReturnMsg.length()));
																		String smsStatus;
																		if (smsCode == 0){
																			smsStatus = "Message Send Successfully"; }
																		else {
																			smsStatus = "Error in Message Sending";}
																		}
																		catch(NumberFormatException ex) {}
																}
																else {
																	returnCode = -3021;
																	returnMsg = returnMsg + " Error sending message to Fos";
																}
															}

															// The email is sent on every successful insert,
															// whatever the notify flags say; its body is
															// returnMsg, which is still empty when the
															// distributor's NotifySMS is not "Y".
															String emailFrom = this.emailProperties.getResource("EmailFrom", "noreply@sender.example");
															String smtpHost = this.emailProperties.getResource("SmtpHost", "localhost");
															String smtpPort = this.emailProperties.getResource("SmtpPort", "25");

															blncHelper.sendmail(email, emailFrom, merchantName +
																" Electronic Account Debit Notification", returnMsg,
																			    smtpHost, smtpPort);

															System.err.println(returnMsg);

															System.err.println(creditMessage);
															System.err.println(email);
														}
														else {
															returnMsg = "Error In Insering Record. Please try again later";
														}
													}
												}
												else {
													returnMsg = "You can not credit more than Balance Amount Rs. " + NumberUtil.getFormattedAmount(balance, 2);
												}
											}
											else {
												returnMsg = "You do not have enough product balance in your account ";
											}
										}
										else {
											returnMsg = "Invalid Product ID";
										}
									}
									else {
										returnMsg = "User Status is InActive";
									}
								}
								else {
									returnMsg = "Mobile Number is not Verified";
								}
							}
							else {
								returnMsg = "Merchant Status is Inactive";
							}
						}
						else {
							returnMsg = "You are not Allow to Credit this Fos";
						}
					}
					else {
						returnMsg = "Mobile Number is not Valid";
					}
				}
				else {
					returnMsg = "Invalid Input Details";
				}
			} else {
				returnCode = -4000;
				returnMsg = "You are not authorised to access this page";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Only negative codes are logged here; successful transfers are not logged again.
		if (returnCode < 0) {
			println(this.ilogger, "SMS Credit Fos By Distributor : " + returnCode + "," + returnMsg, LogType.INFO);
		}
		out.println(returnCode + "," + returnMsg);

	}

	/**
	 * Sends to the given logger when one is present, otherwise to standard output.
	 */
	private void println(ILogger ilogger, String msg, LogType log)
	{
		if (ilogger != null)
			ilogger.println(msg, log);
		else
			System.out.println(msg);
	}

	/**
	 * Reads the "contextname" attribute from the servlet context; nothing in doPost calls it.
	 */
	public String getContextName()
	{
		return (String)getServletContext().getAttribute("contextname");
	}

	/**
	 * The && chain stops at the first failing check, so later fields are not validated once one
	 * fails.
	 */
	private boolean validateData(String merchantKey,String fosMobileNo,String mobileNo,String productQty,String productId)
	{
		boolean valid = false;
		DataValidation validation = new DataValidation();
		valid = validation.validateMerchantKey(merchantKey) &&
				validation.validateMobileNumber(fosMobileNo) &&
				validation.validateMobileNumber(mobileNo) &&
				validation.validateNumber(productQty) &&
				validation.validateOrderID(productId);
		return valid;
	}

	/**
	 * Because ips is static, setting it to null here clears it for every instance of this servlet.
	 */
	public void destroy()
	{
		dv = null;
		ilogger = null;
		ips = null;

	}
}
