/*
 * Handles a POST that credits a distributor or dealer account on behalf of a merchant and replies
 * with one "code,message" line. doPost reads the parameters, admits only callers in the address
 * list loaded by init, and validates the merchant key and amount. It then requires five checks to
 * pass: an active account, an unused request id, an amount within the merchant's maximum, merchant
 * permission for this account type, and an existing account. On success it writes a credit ledger
 * entry with commission, sends an SMS through the configured push URL and mails a credit notice.
 * init must run first to set the address list and property sources.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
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
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.paymentgw.DataValidation;

public class SMSTopupAccountServlet extends HttpServlet {
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Comma-separated list of allowed caller addresses; static, so it is shared by every instance
	 * of this class and set in init.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties smsPgmp, emailPgmp;

	public void init() throws ServletException {
		smsPgmp = new PaymentGatewayMerchantProperties("SMS");
		emailPgmp = new PaymentGatewayMerchantProperties("Email");
		dv = new DataValidation();
		rp = new RequestProcessing();

		ips = smsPgmp.getResource("ItzCashIPList", "127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// These stay null when their parameter is absent.
		String mobileno = null, merchantTypeKey = null, dstrdlr = null, sms_msg;
		double returnamount = 0;
		String amount = null;
		double bal = 0;
		String trmsg = "";
		int ipaddress = 0;// 1- ip Allow
		String message = "";
		PrintWriter out = response.getWriter();
		String responseMessage = "";
		int code = -3004;
		LedgerInfo linfo = null;
		IReportContext wctx = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		Date dt = wctx.getDBDateTime();
		String _tmpval, sms_data, email_data;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {

			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String pname = (String) e.nextElement();
				String pvalues[] = request.getParameterValues(pname);
				if (pname.equals("mobileno")) {
					mobileno = pvalues[0];
					int len = mobileno.length();
					// A 12-character number beginning with "91" keeps its last 10 digits; the
					// number is used only as the SMS destination.
					if (len == 12) {
						// strip the "91" country code, keep the last 10 digits
						if (mobileno.substring(0, 2).equals("91")) {
							mobileno = mobileno
									.substring(len - 10);

						} else {
							System.err.println("invalid number");
						}
					}
				} else if (pname.equals("merchanttypekey")) {
					merchantTypeKey = pvalues[0];
				} else if (pname.equals("amount")) {
					amount = pvalues[0];
				} else if (pname.equals("dstrdlrCode")) {
					dstrdlr = pvalues[0];
				}

			}

			StringTokenizer st = new StringTokenizer(ips, ",");
			String remoteip = request.getRemoteAddr();
			while (st.hasMoreElements()) {
				if (remoteip.equals(st.nextElement())) {
					ipaddress = 1;
					break;
				}
			}

			println(ilogger,
					new StringBuffer().append("SMS Top Up Account : ")
							.append(merchantTypeKey).append(",").append(amount)
							.append(",").append(dstrdlr).append(",").append(
									remoteip).toString(), LogType.INFO);
			if (ipaddress == 1) {
				boolean valid = validateData(merchantTypeKey, amount);
				if (valid) {
					// Parsed only after validateAmount passed; a parse failure ends in the outer
					// catch with code still negative.
					double transamount = Double.parseDouble(amount);
					CreditFileUploadHelper creditfile = null;
					MerchantInfo mi = null;
					linfo = new LedgerInfo();
					creditfile = new CreditFileUploadHelper(wctx);
					LedgerHelper lh = new LedgerHelper(wctx);
					BalanceHelper bh = new BalanceHelper(wctx);
					// A fresh request id from the ledger helper becomes the transaction id;
					// checkRequestID returning true means the id is already used.
					String refid = lh.getRequestID();
					DstrDlrHelper ddh = new DstrDlrHelper(wctx);
					boolean dstrdlrcode = creditfile.checkDstrDlrActive(dstrdlr);
					boolean requestid = creditfile.checkRequestID(refid);
					boolean amofdstr = creditfile.checkMaxRequestAmount(
							merchantTypeKey, transamount);
					boolean transtype = false;
					String _usertypename = "";
					mi = creditfile.checkMerchantCreditFlag(merchantTypeKey,
							dstrdlr);

					// transtype is true only for type D with the distributor credit flag Y or type
					// L with the dealer credit flag Y; a null merchant or any other type leaves it
					// false.
					if (mi != null) {

						String dstrflag = mi.getCreditDstr();
						String dlrflag = mi.getCreditDlr();
						String chktype = mi.getType();
						if (chktype.trim().equalsIgnoreCase("D")) {
							_usertypename = "Distributor";
							linfo.setTransferType("M-DST");
							if (dstrflag.trim().equalsIgnoreCase("Y"))
								transtype = true;
							else
								transtype = false;
						} else if (chktype.trim().equalsIgnoreCase("L")) {
							_usertypename = "Dealer";
							linfo.setTransferType("M-DLR");
							if (dlrflag.trim().equalsIgnoreCase("Y"))
								transtype = true;
							else
								transtype = false;
						}
					}

					boolean dstrdlrexist = ddh.isDstrDlrExist(dstrdlr);

					// All five checks must hold before any ledger write.
					if (dstrdlrcode && !requestid && amofdstr && transtype
							&& dstrdlrexist) {

						linfo.setAmount(transamount);
						linfo.setTransactionDate(dt);
						linfo.setTransactionStatus("S");
						linfo.setTransactionMode("S");
						linfo.setFrom(merchantTypeKey);
						linfo.setTo(dstrdlr);
						linfo.setTransVia("I");
						linfo.setTransactionId(refid);
						linfo.setTrailType("C");
						linfo.setTransactionType("C");

						DstrDlrInfo dstrInfo = new DstrDlrInfo();

						// The commission for this merchant, amount and account is stored with the
						// entry, and the SMS and mail announce amount plus commission, e.g. 1000
						// with commission 20 announces 1020.
						dstrInfo = creditfile.calculateCommission(
								merchantTypeKey, transamount, dstrdlr);
						double commamt = dstrInfo.getCommission();
						linfo.setCommAmt(commamt);
						linfo.setCommRate(dstrInfo.getCommissionRate());
						linfo.setProductId("1");
						linfo.setProductQuanity(1);
						linfo.setMedium("C");
						// The request id is checked again right before the insert, so an id used
						// since the first check gets the duplicate reply.
						if (creditfile.checkRequestID(refid) == false) {
							int row = lh.insertLedgerDetails(linfo);

							
						// Exactly one inserted row is success: code becomes 0 and the reply
						// reports the debited amount.
						if (row == 1) {
							trmsg = new StringBuffer().append(
									"You have been debited Rs.").append(
									NumberUtil.getFormattedAmount(
											transamount, 2)).append("")
									.toString();
							code = 0;

							// The name and balance come from the credited account, read after the
							// insert.
							AccountInfo acm = bh.getSMSInformation(dstrdlr);
							String merchName = acm.getMerchantName();
							double _newBal = acm.getBalance();

							sms_msg = "You have been credited Rs."
									+ NumberUtil.getFormattedAmount(
											transamount + commamt, 2)
									+ " Your Balance with " + merchName
									+ " is Rs."
									+ NumberUtil.getFormattedAmount(_newBal, 2)
									+ "";

							// Both the mobile number and the text are URL-encoded into a form
							// body.
							sms_data = new StringBuffer().append(
									"mobileno=").append(URLEncoder.encode(String.valueOf(mobileno), "UTF-8")).append(
									"&message=").append(URLEncoder.encode(sms_msg, "UTF-8")).toString();

							String _requestURL= smsPgmp.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
							
							_tmpval = rp.processRequest(_requestURL,
									sms_data);

							StringTokenizer st2 = new StringTokenizer(_tmpval,
									",");
							String respCode = (String) st2.nextElement();
							// An over-long first token sets code -3021 and appends an SMS error to
							// the reply, and the ledger credit is not undone; a numeric reply,
							// zero or not, leaves code at 0, and a non-numeric one is ignored.
							if (respCode.length() <= 5) {
								try {

									int smsCode = Integer.parseInt(respCode);

									email_data = _tmpval
											.substring(Math.min(respCode.length() + 1, _tmpval.length()));

									String msg_status = "";
									if (smsCode == 0) {
										msg_status = "Message Send Successfully";
									} else {
										msg_status = "Error in Message Sending";
									}
								} catch (NumberFormatException nfe) {
								}
							} else {
								code = -3021;
								trmsg = new StringBuffer().append(
										trmsg).append(
										" Error sending message to dealer")
										.toString();
							}

							String mailToAddr = acm.getEmail();
							String mailFrom = emailPgmp.getResource("EmailFrom", "help@mail.example");
							String mailHost =emailPgmp.getResource("SmtpHost", "localhost"); 
							String mailPort = emailPgmp.getResource("SmtpPort", "25"); 

							// The mail text is rebuilt from the ledger amount, replacing anything
							// taken from the SMS reply.
							email_data = new StringBuffer().append(
									"You have been credited Rs.").append(
									NumberUtil.getFormattedAmount(linfo
											.getAmount()
											+ commamt, 2)).append(
									" Your Account Balance with ").append(
									merchName).append(" is Rs.").append(
									NumberUtil.getFormattedAmount(_newBal, 2))
									.append("").toString();

							// The mail is sent whatever the SMS outcome.
							bh.sendmail(mailToAddr, mailFrom, new StringBuffer()
									.append(merchName).append(
											" Electronic Account Credit Notification")
									.toString(), email_data, mailHost, mailPort);

						} else {
							trmsg = "Error In Credit";
						}
						} else {
							trmsg = "Duplicate Request ID ";
						}

					} else {

						// Each failed check overwrites trmsg, so the last failing one in this
						// order is reported: a code that is both inactive and nonexistent replies
						// "Please Insert Valid Distributor/Dealer code".
						if (!dstrdlrcode)
							trmsg = "Dealer/Distributor not Active";
						if (requestid)
							trmsg = "Duplicate Request ID";
						if (!amofdstr)
							trmsg = new StringBuffer().append("Amount ")
									.append(
											NumberUtil.getFormattedAmount(
													transamount, 2)).append(
													" is greater than Maximum Credit Amount")
									.toString();
						if (!transtype)
							trmsg = new StringBuffer()
									.append("Crediting ").append(_usertypename)
									.append(" is not allowed").toString();
						if (!dstrdlrexist)
							trmsg = "Please Insert Valid Distributor/Dealer code";

					}
				} else {
					trmsg = "Invalid Input Details";

				}
			} else {
				code = -4000;
				trmsg = "You are not authorised to access this page";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only negative codes are logged, under the label shown.
		if (code < 0) {
			println(ilogger, new StringBuffer().append(
					"SMS Balance Check Password  : ").append(code).append(",")
					.append(trmsg).append("").toString(), LogType.INFO);
		}

		// The reply is a single line of code, comma, message.
		out.println(new StringBuffer().append(code).append(",").append(trmsg)
				.append("").toString());

	}

	private void println(ILogger ilogger, String msg, LogType type) {
		if (ilogger != null)
			ilogger.println(msg, type);
		else
			System.out.println(msg);
	}

	/**
	 * Both the merchant key and the amount must pass; the amount rule decides what
	 * Double.parseDouble receives later.
	 */
	private boolean validateData(String merchantKey, String amount) {
		DataValidation dv = new DataValidation();
		return dv.validateMerchantKey(merchantKey)
				&& dv.validateAmount(amount);
	}

	
}
