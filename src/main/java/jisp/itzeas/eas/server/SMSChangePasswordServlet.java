/*
 * Handles a POST that changes a user's password over the SMS channel. It reads the request
 * parameters and admits only callers whose remote address is in the comma-separated IP list loaded
 * by init. It then validates the merchant key and mobile number, finds the user by mobile number
 * and merchant key, and checks the old password with a login attempt before storing the new one.
 * The outcome goes back as one line, "status,error", and negative statuses are also logged.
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
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.UserInfo;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.ItzEASLoginHelper;
import jisp.paymentgw.DataValidation;

public class SMSChangePasswordServlet extends HttpServlet {
	Logger ilogger = null;
	DataValidation dv=null;
	RequestProcessing rp=null;
	/**
	 * Static, so one list is shared by every instance of this servlet; init sets it and doPost
	 * only reads it.
	 */
	private static String ips = null;
	PaymentGatewayMerchantProperties pgmp=null;

	public void init() throws ServletException {
		pgmp=new PaymentGatewayMerchantProperties("SMS");
		dv=new DataValidation();
		rp=new RequestProcessing();
		ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String oldPassword=null,newPassword=null,mobileno=null,merchantkey=null;
		int ipauth = 0;
		// The default -3004 stays for invalid input, unknown user, wrong old password and caught
		// exceptions; only success (0), a failed update (-4011) and an IP rejection (-4000) change
		// it.
		int status = -3004;
		String error = "";
		PrintWriter out = response.getWriter();
		HttpSession session = request.getSession(false);
		IReportContext ireportcontext = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		if (session == null) {
			session = request.getSession(true);
		}
		try {
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String name = (String) paramNames.nextElement();
				// Only the first value of a repeated parameter is used.
				String[] value = request.getParameterValues(name);
				if (name.equals("oldPassword")) {
					oldPassword = value[0];
				} else if(name.equals("newPassword")){
					newPassword = value[0];
				}else if(name.equals("mobileno")){
					mobileno=value[0];
					// Example: "919876543210" has 12 characters and starts with "91", so it
					// becomes "9876543210"; numbers of any other length pass through unchanged.
					int len=mobileno.length();
					// strip the "91" country code from 12-digit numbers
					if (len == 12) {
						if (mobileno.substring(0, 2).equals("91")) {
							mobileno= mobileno.substring(len - 10);
						} else {
							System.err.println("invalid number");
						}
					}
				}else if (name.equals("merchanttypekey")) {
					merchantkey = value[0];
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
			if (ipauth != 0) {
				if (validateData(merchantkey, mobileno)) {
					DstrDlrInfo dstrDalerInfo = new DstrDlrInfo();
					DstrDlrHelper dstrdalerhelper = new DstrDlrHelper(
							ireportcontext);
					ItzEASLoginHelper loginhelper = new ItzEASLoginHelper(
							ireportcontext);
					UserInfo userinfo = loginhelper.getUserInfoByMobileNo(mobileno,merchantkey);
					if (userinfo != null) {
						dstrDalerInfo.setUserName(userinfo.getUserID());
						dstrDalerInfo.setPassWord(newPassword);
						// A non-null login result is treated as proof of the old password, and the
						// update runs only after it.
						if (loginhelper.loginItzEASUser(userinfo.getUserID(), oldPassword) != null) {
							int res = dstrdalerhelper.updatePassword(dstrDalerInfo);
							// Only a return of 1 counts as success; any other value gives -4011.
							if (res == 1) {
								status = 0;
								error = "Password successfully changed, "
										+ "Userid: " + userinfo.getUserID() + " Password: " + newPassword;
							} else {
								status = -4011;
								error = "Error linking your card. Please try again later";
							}
						}else{
							error="Please Insert Valid Old Password";
						}
					} else {
						error = "Please Insert Valid Mobile Number and Merchant Key";
					}
				} else {
					error = "Invalid Input Details";
				}
			} else {
				status = -4000;
				error = "You are not authorised to access this page";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status < 0) {
			println(ilogger, "SMS Change Password  : " +status+ ","+ error, LogType.INFO);
		}
		out.println(status + "," + error);
	}

	private void println(ILogger ilogger, String s, LogType type) {
		if (ilogger != null)
			ilogger.println(s, type);
		else
			System.out.println(s);
	}
	
	 /**
	  * Both checks must pass; the mobile number is not checked when the merchant key fails.
	  */
	 private boolean validateData(String merchantkey, String mobileno) {
			DataValidation dv=new DataValidation();
			return (dv.validateMerchantKey(merchantkey) && dv
					.validateMobileNumber(mobileno));
		}
}
