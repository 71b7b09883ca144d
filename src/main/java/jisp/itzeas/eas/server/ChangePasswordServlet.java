/*
 * Handles a POST that changes the password of a logged-in Admin, Merchant, Distributor or Dealer,
 * then forwards to a JSP. The old and new passwords are read from request parameters, and the user
 * name and type from the WebSession. Each user type has its own Info object and helper, but every
 * branch verifies the old password the same way: it calls ItzEASLoginHelper.loginItzEASUser and
 * treats a non-null UserInfo as a match. Only then does it call that helper's updatePassword.
 * Messages reach the target page through WebSession.setException.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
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

public class ChangePasswordServlet extends HttpServlet 
{
    protected void doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
    	String forwardPath=null;
    	String oldPassword=null;
    	String newPassword=null;
    	int errorCode=-3004;
    	String errorMessage="";
    	// Asks for an existing session first; one is created below only so the expiry message has
    	// a WebSession to live on.
    	HttpSession oSess = req.getSession(false);
		IReportContext oRepCtx = (IReportContext)getServletContext().getAttribute("WebContext");
		
		ILogger iLog = null;
		
		if (oSess == null)
			oSess = req.getSession(true);
		WebSession ws = WebSession.getWebSession(oSess);
		
		// A session without LOGININFORMATION is treated as expired.
		Object obj = oSess.getValue("LOGININFORMATION");
		if(obj!=null)
		{
			try
			{
				
				oRepCtx.getDBDateTime();
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

				// Takes the first value of oldPassword and newPassword; if either is absent it
				// stays null and is passed on as is.
				Enumeration pNames=req.getParameterNames();
				while(pNames.hasMoreElements()){
					String pName=(String)pNames.nextElement();
					String []pValues=req.getParameterValues(pName);
					if (pName.equals("oldPassword")) {
						oldPassword=pValues[0];
						
					}else if(pName.equals("newPassword")){
						newPassword=pValues[0];
					}
				
				}
				
				String userName = ws.getCommonSess().getUserName();
					
				// The user type decides which helper stores the password; types other than the
				// four handled leave forwardPath unset.
				if(ws.getCommonSess().getUserType().equalsIgnoreCase("Admin"))
				{
					AdminInfo adminInfo=new AdminInfo();
					AdminHelper adminDesk = new AdminHelper(oRepCtx);
					adminInfo.setUserName(userName);
					adminInfo.setPassword(newPassword);
					// Re-running the login with the old password is how the old password gets
					// checked, so no separate password lookup is needed.
					ItzEASLoginHelper loh = new ItzEASLoginHelper(oRepCtx);
					UserInfo userInfo = loh.loginItzEASUser(userName,oldPassword);
					if (userInfo != null)
					{
						
						// Exactly 1 from updatePassword means success; any other value sets -4011
						// and no success message.
						int ret=adminDesk.updatePassword(adminInfo);
						if(ret==1){
							errorCode = 0;
							errorMessage = "Password successfully changed";
							ws.setException(new Exception(errorMessage));
						}	
						else{
							errorCode = -4011;
							errorMessage = "Error linking your card. Please try again later";
						}
						
						// A verified Admin goes to the home page, while the Merchant and
						// Distributor/Dealer branches return to changePassword.jsp.
						forwardPath= "/jsp/home.jsp";
					}else{
						ws.setException(new Exception("Please Insert Valid Old Password"));
						forwardPath = "/jsp/changePassword.jsp";
						
					}
							
				}
				else if(ws.getCommonSess().getUserType().equalsIgnoreCase("Merchant")){
					
					// Same verify-then-update sequence as the Admin branch, using MerchantInfo and
					// MerchantHelper.
					MerchantInfo merchantInfo=new MerchantInfo();
					MerchantHelper merchantDesk = new MerchantHelper(oRepCtx);
					merchantInfo.setUsername(userName);
					merchantInfo.setPassword(newPassword);
					
					ItzEASLoginHelper loh = new ItzEASLoginHelper(oRepCtx);
					UserInfo userInfo = loh.loginItzEASUser(userName,oldPassword);
					
					if (userInfo != null)
					{

						int ret=merchantDesk.updatePassword(merchantInfo);
						if(ret==1){
							errorCode = 0;
							errorMessage = "Password successfully changed";
							ws.setException(new Exception(errorMessage));
						}	
						else{
							errorCode = -4011;
							errorMessage = "Error linking your card. Please try again later";
						}
						
						forwardPath= "/jsp/changePassword.jsp";
					}else{
						ws.setException(new Exception("Please Insert Valid Old Password"));
						forwardPath = "/jsp/changePassword.jsp";
					}
						
				}
				
				else if(ws.getCommonSess().getUserType().equalsIgnoreCase("Distributor")||ws.getCommonSess().getUserType().equalsIgnoreCase("Dealer"))
				{
					// Distributors and dealers share one branch and one helper, with the type
					// matched case-insensitively.
					DstrDlrInfo dstrInfo=new DstrDlrInfo();
					DstrDlrHelper dstrDesk = new DstrDlrHelper(oRepCtx);
					dstrInfo.setUserName(userName);
					dstrInfo.setPassWord(newPassword);
					
					ItzEASLoginHelper loh = new ItzEASLoginHelper(oRepCtx);
					UserInfo userInfo = loh.loginItzEASUser(userName,oldPassword);
					if (userInfo != null)
					{
						
						int ret=dstrDesk.updatePassword(dstrInfo);
						if(ret==1){
							errorCode = 0;
							errorMessage = "Password successfully changed";
							ws.setException(new Exception(errorMessage));
						}	
						else{
							errorCode = -4011;
							errorMessage = "Error linking your card. Please try again later";
						}	
						forwardPath= "/jsp/changePassword.jsp";
					}else{
						ws.setException(new Exception("Please Insert Valid Old Password"));
						forwardPath = "/jsp/changePassword.jsp";
						
					}
							
				}
			}
			catch(Exception e)
			{
				// Any failure, including a missing common session or a helper exception, sends the
				// user to the login page.
				e.printStackTrace();
				ws.setException(new Exception ("Error In Server"));
				forwardPath = "/jsp/login.jsp";
			}

		}
		else
		{
			// Without login information, no parameters are read and the user is sent to log in
			// again.
			ws.setException(new Exception("Session has Expired. Please Login Again."));
			forwardPath= "/jsp/login.jsp";
		}
		// The same request and response are forwarded, so the target JSP can read what was set on
		// the session.
		RequestDispatcher rd = req.getRequestDispatcher(forwardPath);
		rd.forward(req, res);
    }

	/**
	 * Logs through the given logger, or prints to standard output when it is null.
	 */
	private void println(ILogger iLog, String msg, LogType lt)
	{
		if(iLog != null)
			iLog.println(msg, lt);
		else
			System.out.println(msg);
	}
}
