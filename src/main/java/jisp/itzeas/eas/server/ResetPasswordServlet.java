/*
 * Resets the password of another account for a logged-in user, then forwards to a JSP with the
 * outcome stored as an exception message on the WebSession. doPost reads the target user name, a
 * one-letter user type code and the new password from the request. It then branches on the
 * logged-in user's type from the session. An Admin can reset admin, merchant, dealer or
 * distributor accounts after looking the account up by name and type. A Merchant can reset only
 * dealer or distributor accounts found under its own user key. A session without LOGININFORMATION,
 * or any exception, sends the request to the login page.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.UserInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.AdminHelper;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.ItzEASLoginHelper;
import jisp.itzeas.server.MerchantHelper;

/**
 * This class is responsible to reset the password.
 */
public class ResetPasswordServlet extends HttpServlet {


	protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{

		String nextPage=null;	
		// Passing false gives null when no session exists, so one is created below before the
		// WebSession is fetched; a newly created session has no LOGININFORMATION and takes the
		// expired-session path.
		HttpSession session = request.getSession(false);
		IReportContext reportContex = (IReportContext)getServletContext().getAttribute("WebContext");
		String newPassword = null;
		String resetUserName=null,userType = null;
		WebSession webSession = null;

		int statusCode = -3004;

		String statusMessage = "";	
		int flag = 1;

		if (session == null)
			session = request.getSession(true);

		webSession = WebSession.getWebSession(session);				

		if (session.getValue("LOGININFORMATION")!= null)
		{
			try{
				// Only the first value of resetUsername, userType and newPassword is kept; other
				// parameters are ignored, and any of the three that is absent stays null.
				Enumeration paramNames = request.getParameterNames();					

				while (paramNames.hasMoreElements()) 
				{
					String paramName = (String) paramNames.nextElement();
					String value[] = request.getParameterValues(paramName);

					if (paramName.equals("resetUsername")){

						resetUserName = value[0];

					}

					if (paramName.equals("userType")){

						userType = value[0];
					}

					if (paramName.equals("newPassword")){

						newPassword = value[0];

					}
				}

				String loggedInUserType=webSession.getCommonSess().getUserType();
				String loggedInUserKey=webSession.getCommonSess().getUserKey();


				// The logged-in type is compared case-insensitively, so "admin" and "ADMIN" both
				// take this branch.
				if (loggedInUserType.equalsIgnoreCase("Admin"))
				{
					// A null result means no account with this name and type code exists, which
					// picks the not-found message below.
					UserInfo userDetails = new ItzEASLoginHelper(reportContex).getUserInfo(resetUserName,userType);

					String userTye = null;


					// This label is used only in the not-found message; any code other than A, M
					// or L is labelled "Distributor".
					if (userType.equalsIgnoreCase("A"))
						userTye = "Admin";
					else if(userType.equalsIgnoreCase("M"))
						userTye = "Merchant";
					else if (userType.equalsIgnoreCase("L"))
						userTye = "Dealer";
					else
						userTye = "Distributor";


					if (userDetails != null)
					{
						int result = 0;

						if (userType.equalsIgnoreCase("A"))
						{
							AdminInfo adminDetails = new AdminInfo();
							adminDetails.setUserName(resetUserName);
							adminDetails.setPassword(newPassword);
							AdminHelper adminHelper = new AdminHelper(reportContex);
							result = adminHelper.updatePassword(adminDetails);
						}

						if ((userType.equalsIgnoreCase("M")))
						{
							MerchantInfo info=new MerchantInfo();
							MerchantHelper helper = new MerchantHelper(reportContex);
							info.setUsername(resetUserName);
							info.setPassword(newPassword);
							result =helper.updatePassword(info);
						}

						// Dealers (L) and distributors (D) share one helper; for a type code
						// outside A, M, L and D no update runs and result stays 0, which is
						// reported as a failure.
						if ((userType.equalsIgnoreCase("L")) || (userType.equalsIgnoreCase("D")))
						{
							DstrDlrInfo dstrInfo = new DstrDlrInfo();
							DstrDlrHelper dstrHelper = new DstrDlrHelper(reportContex);
							dstrInfo.setUserName(resetUserName);
							dstrInfo.setPassWord(newPassword);
							result =dstrHelper.updatePassword(dstrInfo);
						}

						// The helper returns 1 on success; the success text also goes through
						// setException, which is the slot the JSP reads for both outcomes.
						if (result == 1){
							flag=0;
							webSession.setException(new Exception("Password Successfully Reset"));
						}else{
							flag = -4011 ;
							statusMessage = "Error linking your card. Please try again later" ;
						}	
						nextPage="/jsp/resetPassword.jsp";
					}
					else
					{
						statusMessage = userTye+" "+resetUserName+" does not exist";
						webSession.setException(new Exception(statusMessage));					
						nextPage="/jsp/resetPassword.jsp";
					}
					
				}

				if (loggedInUserType.equalsIgnoreCase("Merchant"))
				{     
					// The lookup is scoped by the merchant's own user key, so a merchant finds
					// only dealer or distributor accounts under it.
					DstrDlrInfo details = new DstrDlrHelper(reportContex).getUserInfo(loggedInUserKey,resetUserName,userType);
					String userTye = null;
					int result = 0;
					
						if (userType.equalsIgnoreCase("L"))
							userTye = "Dealer";
						else
							userTye = "Distributor";
					

					if (details != null) {
						DstrDlrInfo resetPwdInfo = new DstrDlrInfo();						
						resetPwdInfo.setUserName(resetUserName);
						resetPwdInfo.setPassWord(newPassword);		
						result = new DstrDlrHelper(reportContex).updatePassword(resetPwdInfo);
					if (result == 1){
						flag=0;                    
						webSession.setException(new Exception("Password Successfully Reset"));
						}else{
						flag = -4011 ;
						statusMessage = "Error linking your card. Please try again later" ;
					}	
					nextPage="/jsp/resetPassword.jsp";
					}else { 
						statusMessage = userTye+" "+resetUserName+" does not exist for this Merchant";
						webSession.setException(new Exception(statusMessage));					
						nextPage="/jsp/resetPassword.jsp";

					}
				}
			}catch (Exception e) {
				// Errors in this block forward to the login page rather than the reset page.
				e.printStackTrace();
				webSession.setException(new Exception("Error In Server"));
				nextPage="/jsp/login.jsp";

			}	
		}else{
			webSession.setException(new Exception("Session has Expired. Please Login Again."));
			nextPage="/jsp/login.jsp";
		}

	request.getRequestDispatcher(nextPage).forward(request, response);
}



/**
 * Writes through the given logger, or to standard output when the logger is null.
 */
private void println(ILogger logger,String message,LogType type)
{
	if(logger != null)
		logger.println(message,type);
	else
		System.out.println(message);
}	




}
