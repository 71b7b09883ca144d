/*
 * Handles a POST in which a distributor, identified by mobile number, transfers credit to a
 * dealer's account. After parsing the parameters and checking the caller's IP against the list
 * loaded by init, it resolves both parties by merchant key and mobile number. It then applies a
 * chain of checks: dealer link, merchant status, verified mobiles, active users, balance, cash
 * balance and the merchant's maximum credit. Each failed check sets its own message. When all
 * pass, it writes one ledger entry, SMSes the dealer through an HTTP gateway when enabled, and
 * emails both parties. The reply is always one line, "code,error2".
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

public class SMSCreditDlrByDistrServlet extends HttpServlet {
	Logger ilogger = null;
	DataValidation dv=null;
	RequestProcessing rp=null;
	private static String ips = null;
	PaymentGatewayMerchantProperties pgmp=null;
	/**
	 * Holds the email settings (sender address, SMTP host and port); pgmp holds the SMS settings
	 * and the IP list.
	 */
	PaymentGatewayMerchantProperties pgmp1=null;

	public void init() throws ServletException {
		pgmp=new PaymentGatewayMerchantProperties("SMS");
		pgmp1=new PaymentGatewayMerchantProperties("Email");
		dv=new DataValidation();
		rp=new RequestProcessing();
		ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		int ipauth = 0;
		String merchantCode = "";
		String amountStr = "";
		double cashbal=0,amt=0;
		String mobileNo = "";
		String tomobno="";
		double newbalance=0,newcashbal=0;
		// -3004 is the default for every business-rule rejection; 0 means the ledger entry was
		// written; -3021 marks an unusable SMS gateway reply; -4000 marks an IP rejection.
		int code = -3004;
		String msg1="";
		String error1 = "";String error2 = "";
		PrintWriter out = response.getWriter();
		String message="";String message2="";
		IReportContext ireportcontext = (IReportContext) getServletContext().getAttribute("WebContext");
		try {
			// The database time read once here becomes the ledger entry's transaction date.
			Date d1=ireportcontext.getDBDateTime();
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String name = (String) paramNames.nextElement();
				String[] value = request.getParameterValues(name);
				if (name.equals("merchanttypekey")) {
					merchantCode = value[0];
				} 
				else if (name.equals("dlrmobileno")) {
					// dlrmobileno is the receiving dealer and mobileno the sending distributor;
					// both get the same "91" stripping.
					tomobno = value[0];
					int len=tomobno.length();
					// strip the "91" country code from 12-digit numbers
					if (len == 12) {
						if (tomobno.substring(0, 2).equals("91")) {
							tomobno= tomobno.substring(len - 10);
						} else {
							System.err.println("invalid number");
						}
					}
				} 
				else if(name.equals("mobileno"))
				{
					mobileNo=value[0];
					int len=mobileNo.length();
					if (len == 12) {
						if (mobileNo.substring(0, 2).equals("91")) {
							mobileNo= mobileNo.substring(len - 10);
						} else {
							System.err.println("invalid number");
						}
					}
				}
				else if (name.equals("amount")) {
					amountStr = value[0];
				} 
			}
			String remoteip = request.getRemoteAddr();
			// only callers from the configured IP list are allowed
			StringTokenizer stk1 = new StringTokenizer(ips, ",");
			while (stk1.hasMoreElements()) {
				if (remoteip.equals((String) stk1.nextElement())) {
					ipauth = 1;
					break;
				}
			}
			// Logged for every request, before the IP check, so rejected callers also appear.
			println(ilogger, "SMS Credit Dealer By Distributor : " + merchantCode + "," + tomobno +","+mobileNo+","+remoteip,LogType.INFO);
			if (ipauth != 0) {
				if (validateData(merchantCode, tomobno, mobileNo, amountStr)) {
					// Parsed only after validateAmount has passed.
					double amount = Double.parseDouble(amountStr);
					CreditTransferInfo fromcreditinfo=new CreditTransferInfo();
					CreditTransferInfo tocreditinfo=new CreditTransferInfo();
					LedgerInfo ledgerInfo=new LedgerInfo();
					CreditTransferHelper credittransferhelper=new CreditTransferHelper(ireportcontext);
					BalanceHelper balancehelper = new BalanceHelper(ireportcontext);
					LedgerHelper ledgerhelper=new LedgerHelper(ireportcontext);
					String respCode=null;String tiertype="D";String tiertype1="L";
					// The sender is looked up with tier type "D" and the receiver with "L"; if
					// either lookup returns null, the reply is "Mobile Number is not Valid".
					fromcreditinfo=credittransferhelper.getDlrDistFromMoblieNo(merchantCode,mobileNo,tiertype);
					tocreditinfo=credittransferhelper.getDlrDistFromMoblieNo(merchantCode,tomobno,tiertype1);
					if(fromcreditinfo!=null && tocreditinfo!=null)
					{	
						String merchantName=fromcreditinfo.getMerchantName();
						// Both email addresses are read here but are used only after a successful
						// ledger insert.
						String frommail = balancehelper.getSMSInformation(fromcreditinfo.getFrom()).getEmail();
						String tomail = balancehelper.getSMSInformation(tocreditinfo.getTo()).getEmail();
						if(credittransferhelper.checkValidDealer(fromcreditinfo.getFrom(), tocreditinfo.getTo()))
						{
							// Only the sender's merchant status is checked, and it is trimmed
							// before comparing.
							if(fromcreditinfo.getMerchantStatus().trim().equalsIgnoreCase("A")){
								if(fromcreditinfo.getMobileVerified().equalsIgnoreCase("Y") && tocreditinfo.getMobileVerified().equalsIgnoreCase("Y")){
									if(fromcreditinfo.getStatus().equalsIgnoreCase("A") && tocreditinfo.getStatus().equalsIgnoreCase("A"))
									{
										AccountInfo accountInfo=null;
										accountInfo=balancehelper.fetchBalance(fromcreditinfo.getFrom());
										cashbal=accountInfo.getCashBalance();
										amt=accountInfo.getBalance();
										// Both balances must cover the amount. Example: balance
										// 500, cash balance 300 and amount 400 give 100 and -100,
										// so the cash-balance message quoting Rs. 300 is returned.
										newbalance=amt-amount;
										newcashbal=cashbal-amount;
										if(newbalance>=0)
										{
											if(newcashbal>=0)
											{
												double maxLimit=ledgerhelper.getMaxCreditAmtOfMerchant(fromcreditinfo.getFrom());
												// An amount equal to the limit is allowed.
												if(maxLimit>=amount)
												{
													String txnId="";
													txnId=ledgerhelper.getRequestID();
													// The object returned by calculateDealerCommission
													// replaces the empty LedgerInfo, and the fields
													// below are set on it.
													ledgerInfo=ledgerhelper.calculateDealerCommission(fromcreditinfo.getFrom(), amount);
													ledgerInfo.setTransactionId(txnId);
													ledgerInfo.setTransactionStatus("S");
													ledgerInfo.setTransactionMode("S");
													ledgerInfo.setTransactionType("DST-DLR");
													ledgerInfo.setTrailType("C");
													ledgerInfo.setFrom(fromcreditinfo.getFrom());
													ledgerInfo.setTo(tocreditinfo.getTo());
													ledgerInfo.setAmount(amount);
													ledgerInfo.setTransactionDate(d1);
													ledgerInfo.setMedium("C");
													ledgerInfo.setProductId("1");
													ledgerInfo.setProductQuanity(1);
													// This second call replaces the "DST-DLR" set above,
													// so the entry carries transaction type "C";
													// "DST-DLR" remains in the transfer type.
													ledgerInfo.setTransactionType("C");
													ledgerInfo.setCreatedBy(fromcreditinfo.getFrom());
													ledgerInfo.setTransferType("DST-DLR");
													// Any result other than 1 ends with the insert
													// error, and no SMS or email is sent.
													int flag=ledgerhelper.insertLedgerDetails(ledgerInfo);
													if(flag==1)
													{
														error2="Record Successfully inserted";
														// Set before notification; a bad gateway reply can
														// still turn it into -3021.
														code = 0;
														if(fromcreditinfo.getNotifySMS().equalsIgnoreCase("Y")){
															AccountInfo smsinfo  =null;
															// The balance is re-read after the ledger insert, so
															// the message shows whatever balance is stored at
															// that point; if the sender has SMS notification
															// off, message stays empty.
															smsinfo=balancehelper.fetchBalance(fromcreditinfo.getFrom());
															amt=smsinfo.getBalance();
															message = "You have been debited "
																	+ "Rs."+NumberUtil.getFormattedAmount(amount,2)+" to " + tocreditinfo.getTo()
																	+ ". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(amt,2)+"";
														
														}
														if(tocreditinfo.getNotifySMS().equalsIgnoreCase("Y")){
															AccountInfo smsinfo  =null;
															smsinfo=balancehelper.fetchBalance(tocreditinfo.getTo());
															amt=smsinfo.getBalance();
															message2 = "You have been credited "
																	+ "Rs."+NumberUtil.getFormattedAmount(amount,2)+" from " + fromcreditinfo.getFrom()
																	+ ". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(amt,2)+"";
															
															// Only the dealer's message goes to the SMS gateway;
															// the sender's message is returned to the caller and
															// emailed.
															String param = "mobileno=" + URLEncoder.encode(String.valueOf(tomobno), "UTF-8")+ "&message="
															+ URLEncoder.encode(message2, "UTF-8");
															String serverurl = pgmp.getResource("SMSPaymentURL","http://smsgateway.example/sms/servlet/PushSMSServlet");
															error1 = rp.processRequest(serverurl, param);
															// the gateway replies "<code>,<text>"
															StringTokenizer stk = new StringTokenizer(error1, ",");
															// Takes the text before the first comma, or the
															// whole reply if there is none; an empty reply
															// throws here, and the outer catch turns the reply
															// text into "Error In Server".
															respCode= (String) stk.nextElement();
															// A first token of up to 5 characters is parsed. For
															// example, "0,OK" sets the success text and any
															// other number sets the error text, while a
															// non-numeric short token is ignored. A longer token
															// sets -3021 and appends a note to the sender's
															// message.
															if (respCode.length() <= 5) {
																try {
																	int smsCode = Integer.parseInt(respCode);
																	error1.substring(Math.min(respCode.length()+1, error1.length()));
																	if (smsCode==0) {
																		msg1 = "Message Send Successfully";
																	} else {
																		msg1 = "Error in Message Sending";
																	}
																} catch (NumberFormatException e) {
																}
															} else {
																code = -3021;
																message=message+" Error sending message to dealer";
															}
														}
														// the debit notification is also the reply to the caller
														error2=message;
														String subject=null;
														String subject1=null;
														// Each setting falls back to its default when the
														// Email properties lack it.
														String EMAILFROM = pgmp1.getResource(
																"EmailFrom", "help@mailer.example");
														String SMTPHOST = pgmp1.getResource("SmtpHost",
																"localhost");
														String SMTPPORT = pgmp1.getResource("SmtpPort", "25");
														subject=merchantName+" Electronic Account Debit Notification";
														subject1=merchantName+" Electronic Account Credit Notification";
														// Both emails are sent whatever the SMS notification
														// flags say.
														balancehelper.sendmail(frommail, EMAILFROM, subject, message, SMTPHOST, SMTPPORT);
														balancehelper.sendmail(tomail, EMAILFROM, subject1, message2, SMTPHOST, SMTPPORT);
														System.err.println(message);
														System.err.println(message2);
														System.err.println(frommail);
														System.err.println(tomail);
													}else
													{
														error2="Error In Insering Record. Please try again later";
													}
												}else
												{
													error2="Amount "
															+NumberUtil.getFormattedAmount(amount,2)+" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(maxLimit,2)+"";
												}
											}else
											{
												error2="You can not credit more than Cash Balance Amount Rs. "+NumberUtil.getFormattedAmount(cashbal,2)+"";
											}
										}else
										{
											error2="You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(amt,2)+"";
										}
									}else
									{
										error2="User Status is InActive";
									}
								}else
								{
									error2="Mobile Number is not Verified";
								}
							}else
							{
								error2="Merchant Status is Inactive";
							}
						}else
						{
							error2="You are not Allow to Credit this Dealer";
						}
					}else
					{
						error2="Mobile Number is not Valid";
					}
				}else
				{
					error2="Invalid Input Details";
				}
			}else
			{
				code=-4000;
				error2="You are not authorised to access this page";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the flow replaces the reply text but leaves code at its last value.
			error2="Error In Server";
		}
		
		// Only negative codes are logged, so successful transfers are not logged here.
		if (code < 0) 
		{
			println(ilogger, "SMS Credit Dealer By Distributor : " +code+ ","+ error2, LogType.INFO);
		}
		out.println(code + "," + error2);
	}

	private void println(ILogger ilogger, String s, LogType type) {
		if (ilogger != null)
			ilogger.println(s, type);
		else
			System.out.println(s);
	}

	public String getContextName() {
		return (String) getServletContext().getAttribute("contextname");
	}
	
	/**
	 * All four checks must pass, evaluated left to right with short-circuiting.
	 */
	private boolean validateData(String merchantCode, String tomobno,String mobileno,String amount)
	{
		DataValidation dv=new DataValidation();
		return dv.validateMerchantKey(merchantCode) && dv.validateMobileNumber(tomobno)&& dv.validateMobileNumber(mobileno)&& dv.validateAmount(amount);
	}
	
	public void destroy() {
		dv = null;
		ilogger = null;
		// ips is static, so clearing it affects every instance until init runs again.
		ips = null;
	}

}
