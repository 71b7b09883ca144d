/*
 * Updates an admin record from the username, adminname and status parameters of a logged-in
 * session. On success it writes an audit entry, then forwards back to the modify page with a
 * result message in the web session. Expired sessions and any thrown exception go to the login
 * page instead. The record and the audit entry both take their timestamp from the report context's
 * database time.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.ResultObject;
import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.AuditLogInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.AdminHelper;
import jisp.itzeas.server.AuditLogHelper;

public class ModAdminServlet extends HttpServlet
{
	ILogger ilogger;

	public ModAdminServlet()
	{
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		HttpSession objSession = request.getSession(false);
		IReportContext objRepContext = (IReportContext)getServletContext().getAttribute("WebContext");
		WebSession objWebSess = null;
		String strForwardPage = null;
		String  strUserName = null;
		String strAdminName = null;
		String strStatus = null;
		String strType = null;
		try
		{
			if(objSession == null)
				objSession = request.getSession(true);
			objWebSess = WebSession.getWebSession(objSession);
			// This is read before the login check, so it is fetched even for expired sessions. The
			// same value is stamped as LastModified and as the audit entry's system date.
			Date currentDateTime = objRepContext.getDBDateTime();
			if(objSession.getValue("LOGININFORMATION") != null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Enumeration e = request.getParameterNames();
				String paramVal[] = null;
				// Walks each parameter name once, keeping the first value of each of the three
				// known names. Any of them not sent stays null and is passed on to AdminInfo as it
				// is.
				do
				{
					if(!e.hasMoreElements())
						break;
					String name = (String)e.nextElement();
					paramVal = request.getParameterValues(name);
					if(name.equals("username"))
						strUserName = paramVal[0];
					else if(name.equals("adminname"))
						strAdminName = paramVal[0];
					else if(name.equals("status"))
						strStatus = paramVal[0];
				} while(true);
				AdminInfo objAdminInfo = new AdminInfo();
				AuditLogInfo objAuditLog = new AuditLogInfo();
				AdminHelper objAdminHelper = new AdminHelper(objRepContext);
				AuditLogHelper objAuditHelper = new AuditLogHelper(objRepContext);
				ResultObject objResult = null;
				objAdminInfo.setUserName(strUserName);
				objAdminInfo.setAdminName(strAdminName);
				objAdminInfo.setStatus(strStatus);
				// The type is fixed to A whatever the input. ModifiedBy is the logged-in user's
				// name from the common session.
				objAdminInfo.setType("A");
				objAdminInfo.setModifiedBy(objWebSess.getCommonSess().getUserName());
				objAdminInfo.setLastModified(currentDateTime);
				objResult = objAdminHelper.update(objAdminInfo);
				String tabName = "TBLEAADMIN"; 
				java.util.Date sDate = currentDateTime;
				String userId = objWebSess.getCommonSess().getUserName();
				strType = "values";
				// With adminname ops and status Y the activity reads values(AdminName=ops, Status
				// Y), with two spaces after Status and no equals sign.
				String strActivity = strType+"(AdminName="+objAdminInfo.getAdminName()+", Status  "+objAdminInfo.getStatus()+")";				
				objAuditLog.setTableName(tabName);
				objAuditLog.setSystemDate(sDate);
				objAuditLog.setUserId(userId);
				objAuditLog.setActivity(strActivity);
				objAuditLog.setMachineId(request.getRemoteAddr());
				// The audit insert runs only after a successful update. Both outcomes carry their
				// message through setException and return to modAdmin.jsp. Only on success is the
				// modified info also stored as the selected admin.
				if(!objResult.isError())
				{
					objAuditHelper.insertAuditLogUpdate(objAuditLog);	
					objWebSess.setException(new Exception("Admin Modified Successfully"));
					objWebSess.getAdminSess().setSelectedAdminInfo(objAdminInfo);
					strForwardPage = "/jsp/modAdmin.jsp";
				} else
				{
					objWebSess.setException(new Exception("Error In Updating Admin Record. Please try again later"));
					strForwardPage = "/jsp/modAdmin.jsp";
				}
				
			} else
			{
				objWebSess.setException(new Exception("Session has Expired. Please Login Again."));
				strForwardPage = "/jsp/login.jsp";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			objWebSess.setException(new Exception("Error in Server"));
			strForwardPage = "/jsp/login.jsp";
		}
		request.getRequestDispatcher(strForwardPage).forward(request, response);
	}
	private void println(ILogger logger, String msg, LogType logtype)
	{
		if(logger != null)
			logger.println(msg, logtype);
		else
			System.out.println(msg);
	}
}
