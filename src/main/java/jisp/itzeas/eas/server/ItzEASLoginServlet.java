/*
 * Handles a login form post. It discards any existing HTTP session, starts a fresh one, checks the
 * submitted username and password through the login helper, and records either a login record or
 * an error on the session wrapper before forwarding to a JSP. The servlet context must hold an
 * IReportContext under "WebContext", which supplies both the database time stamped into the login
 * record and the logger. An active account of a recognised type goes to the home page, while
 * inactive accounts, failed lookups, empty fields and exceptions go back to the login page with an
 * exception message.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.ItzEASLoginInfo;
import jisp.itzeas.UserInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ItzEASLoginHelper;
import jisp.paymentgw.DataValidation;

public class ItzEASLoginServlet extends HttpServlet
{
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		String strForwardPage = null;
		WebSession objWebSess = null;
		int iErrorCode = 0;
		// getSession(false) returns null instead of creating a session, so only a session that
		// already exists is invalidated below.
		HttpSession objSession = request.getSession(false);
		IReportContext objRepContext = (IReportContext) getServletContext()
				.getAttribute("WebContext");
		// The login timestamp comes from the report context's database time, not the server clock,
		// and is read before the try block.
		Date currentDateTime = objRepContext.getDBDateTime();
		ILogger objLogger = objRepContext.getLogger();
		try
		{
			if (objSession != null)
			{
				// Invalidating the old session and then creating a new one gives each login
				// attempt a fresh session, so attributes from an earlier login are not carried
				// over.
				objSession.invalidate();
			}
			objSession = request.getSession(true);
			objWebSess = WebSession.getWebSession(objSession);
			String strUserName = request.getParameter("username");
			String strPassword = request.getParameter("password");
			DataValidation objDataValidation = new DataValidation();
			ItzEASLoginInfo objLoginInfo = new ItzEASLoginInfo();
			// Both fields must be non-empty. If either is empty, the helper is skipped and the
			// user sees the same message as for a failed lookup.
			if (strUserName.length() != 0 && strPassword.length() != 0)
			{
				ItzEASLoginHelper objLoginHelper = new ItzEASLoginHelper(
						objRepContext);
				UserInfo objLoginUser = objLoginHelper.loginItzEASUser(
						strUserName, strPassword);
				// A null result from the helper is treated as a wrong username or password.
				if (objLoginUser != null)
				{
					String strUserType = objLoginUser.getUserType().trim();
					String strStatus = objLoginUser.getStatus().trim();
					String strUserKey = objLoginUser.getUserKey().trim();
					// Status "A", trimmed and compared ignoring case, marks an active account; any
					// other status gives "User Is Inactive".
					if (strStatus.equalsIgnoreCase("A"))
					{
						// Single-letter type codes map to display names: A is Admin, M is
						// Merchant, D is Distributor and L is Dealer. All four go to the same home
						// page and differ only in the stored type name.
						if (strUserType.equalsIgnoreCase("A"))
						{
							String strType = "Admin";
							objLoginInfo.setUserName(strUserName);
							objLoginInfo.setPassword(strPassword);
							objLoginInfo.setUserType(strType);
							objLoginInfo.setCurrentDate(currentDateTime);
							objLoginInfo.setUserKey(strUserKey);
							objWebSess.setLoginInfo(objLoginInfo);
							strForwardPage = "/jsp/home.jsp";
						}
						else if (strUserType.equalsIgnoreCase("M"))
						{
							String strType = "Merchant";
							objLoginInfo.setUserName(strUserName);
							objLoginInfo.setPassword(strPassword);
							objLoginInfo.setUserType(strType);
							objLoginInfo.setCurrentDate(currentDateTime);
							objLoginInfo.setUserKey(strUserKey);
							objWebSess.setLoginInfo(objLoginInfo);
							strForwardPage = "/jsp/home.jsp";
						}
						else if (strUserType.equalsIgnoreCase("D"))
						{
							String strType = "Distributor";
							objLoginInfo.setUserName(strUserName);
							objLoginInfo.setPassword(strPassword);
							objLoginInfo.setUserType(strType);
							objLoginInfo.setCurrentDate(currentDateTime);
							objLoginInfo.setUserKey(strUserKey);
							objWebSess.setLoginInfo(objLoginInfo);
							strForwardPage = "/jsp/home.jsp";
						}
						else if (strUserType.equalsIgnoreCase("L"))
						{
							String strType = "Dealer";
							objLoginInfo.setUserName(strUserName);
							objLoginInfo.setPassword(strPassword);
							objLoginInfo.setUserType(strType);
							objLoginInfo.setCurrentDate(currentDateTime);
							objLoginInfo.setUserKey(strUserKey);
							objWebSess.setLoginInfo(objLoginInfo);
							strForwardPage = "/jsp/home.jsp";
						}
					}
					else
					{
						objWebSess.setException(new Exception(
								"User Is Inactive"));
						strForwardPage = "/jsp/login.jsp";
					}
				}
				else
				{
					objWebSess.setException(new Exception(
							"Invalid User Name or Password Provided."));
					strForwardPage = "/jsp/login.jsp";
				}
			}
			else
			{
				objWebSess.setException(new Exception(
						"Invalid User Name or Password Provided."));
				strForwardPage = "/jsp/login.jsp";
			}
			println(objLogger, "User Name : "+ strUserName, LogType.INFO);
		} catch (Exception e)
		{
			// Any exception inside the try replaces its detail with a generic message and sends
			// the user to the login page; the stack trace goes to standard error.
			objWebSess.setException(new Exception("Error in Server"));
			strForwardPage = "/jsp/login.jsp";		
			e.printStackTrace();
		}	
		request.getRequestDispatcher(strForwardPage).forward(request, response);
	}

	/**
	 * Falls back to standard output when no logger is available.
	 */
	private void println(ILogger logger, String msg, LogType logtype)
	{
		if(logger != null)
			logger.println(msg, logtype);
		else
			System.out.println(msg);
	}
}
