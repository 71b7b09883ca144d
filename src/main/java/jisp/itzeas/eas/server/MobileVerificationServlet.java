/*
 * Answers a mobile-number verification request with one plain-text line holding a status code and
 * a message. It collects the merchant key, mobile number and dstrdlr code from the parameters, and
 * accepts the call only from a remote address in a comma-separated list read at init. Valid inputs
 * are then passed to DstrDlrHelper in turn: first to check the merchant is enabled, then to check
 * the number, and finally to mark it verified. Negative outcomes are also logged.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.DataValidation;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.server.DstrDlrHelper;

public class MobileVerificationServlet extends HttpServlet {
	Logger ilogger;

	DataValidation dv;

	RequestProcessing rp;

	/**
	 * Static, so every instance of this servlet shares the list last loaded by init. doPost splits
	 * it on commas.
	 */
	private static String ips;

	PaymentGatewayMerchantProperties pgmp;

	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("SMS");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String msg = "";
		String merchantTypekey = "";
		boolean flag = false;
		String mobilenumber = "";
		String dstrdlrcode = "";
		// This value is kept only when an exception interrupts processing before another code is
		// set, because the catch block changes just the message.
		int statusCode = -3004;
		String remoteAddr = "";
		PrintWriter pw = response.getWriter();
		IReportContext objRepContext = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		ILogger objLogger = objRepContext.getLogger();
		try {
			Enumeration enumeration = request.getParameterNames();
			while (enumeration.hasMoreElements()) {

				String nextElement = (String) enumeration.nextElement();
				String str1[] = request.getParameterValues(nextElement);
				if (nextElement.equals("merchanttypekey")) {
					// Only the first value of a repeated parameter is used.
					merchantTypekey = str1[0];
				}

				else if (nextElement.equals("mobileno")) {
					mobilenumber = str1[0];
					int countryCodeLength = 2;
					int allowedNumberLength = 10;
					int numberLength = mobilenumber.length();
					// strip the "91" country code from 12-digit numbers
					if (numberLength == (allowedNumberLength + countryCodeLength)) {
						if (mobilenumber.substring(0, 2).equals("91")) {
							// For a 12-digit number such as 911234567890 the index is 12 - 10 = 2,
							// leaving 1234567890. A 12-digit number not starting with 91 is kept
							// whole, and numbers of other lengths are left untouched for
							// validateMobileNumber to judge.
							int index = numberLength - allowedNumberLength;
							mobilenumber = mobilenumber.substring(index);
						} else
							System.err.println("invalid number");

					}
				} else if (nextElement.equals("dstrdlrcode")) {
					dstrdlrcode = str1[0];
				}
			}
			StringTokenizer st = new StringTokenizer(ips, ",");
			remoteAddr = request.getRemoteAddr();
			while (st.hasMoreElements()) {
				String ip = (String) st.nextElement();
				// This is an exact string match against each listed entry, and StringTokenizer
				// does not trim. An entry written with spaces around the comma will therefore not
				// match.
				if (remoteAddr.equals(ip)) {
					flag = true;
					break;
				}
			}
			println(objLogger, "Mobile Verification : " + merchantTypekey + ","
					+ mobilenumber + "," + dstrdlrcode + "," + remoteAddr
					, LogType.INFO);			
			if (!flag) {
				statusCode = -4000;
				msg = "You are not authorised to access this page";
			} else {
			DstrDlrInfo b2bInfo = new DstrDlrInfo();
			if (dv.validateMerchantKey(merchantTypekey)
					&& dv.validateMobileNumber(mobilenumber)) {
				DstrDlrHelper dstrDlrHelper = new DstrDlrHelper(objRepContext);
				b2bInfo.setMerchantKey(merchantTypekey);
				b2bInfo.setMobileNo(mobilenumber);
				b2bInfo.setDstrdlrCode(dstrdlrcode);
				boolean verifyTxn= dstrDlrHelper.checkMerchantEnable(b2bInfo);
				if (verifyTxn) {
					verifyTxn =dstrDlrHelper.checkMobileNo(b2bInfo);
					if(verifyTxn) {
						int rowCount=dstrDlrHelper.verifyMobileNo(b2bInfo);
						// Only a return of exactly 1 counts as success; any other count gives
						// -3021.
						if(rowCount==1)
						{
							statusCode = 0;
							msg = "Your mobile number has been verified successfully";							
						}
						else
						{
							statusCode = -3021;
							msg = "Error processing your request. Please try again later.";
						}												
					}
					else
					{
						statusCode = -3020;
						msg = "This is invalid mobile number.";
					}
				} else {
					statusCode = -3020;
					msg = "Either Merchant is not active or his mobile transactions are not enabled";
				}
			} else {
				statusCode = -3020;
				msg = "Invalid input details";
			}
			}

		} catch (Exception e) {
			msg = "Error in server";
			e.printStackTrace();
		}
		if (statusCode < 0) {
			println(objLogger, "MobileVerification" + "ERROR: " + statusCode
					+ "," + msg, LogType.INFO);
		}		
		// The client gets the code and message joined by a comma, for example -4000,You are not
		// authorised to access this page.
		pw.println(statusCode + "," + msg);
	}

	private void println(ILogger logger, String msg, LogType logtype) {
		if (logger != null)
			logger.println(msg, logtype);
		else
			System.out.println(msg);
	}

}
