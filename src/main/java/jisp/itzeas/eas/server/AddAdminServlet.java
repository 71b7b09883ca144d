/*
 * Handles a posted form that creates an administrator account. It reads the three admin fields
 * from the request, fills an AdminInfo, and inserts it through AdminHelper only when neither the
 * user-name check nor the admin check finds the name. Each outcome is stored as an Exception
 * carrying the message on the WebSession, together with the JSP to forward to, so the next page
 * reads the result from the session. A session without LOGININFORMATION goes to the login page,
 * and negative status codes are logged after the forward.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.AdminHelper;

public class AddAdminServlet extends HttpServlet 
{
	ILogger ilogger;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Asks without creating so that a missing session can be detected; one is then created
		// below so a WebSession can still carry the message.
		HttpSession session = request.getSession(false);
		IReportContext context = (IReportContext) getServletContext().getAttribute("WebContext");
		response.getWriter();
		WebSession websession = null;
		SimpleDateFormat sd = null;
		String adminusername =null,adminName =null;
		String adminpassword =null;
		// Stays -3004 on the expired-session path, so that outcome is also logged as an error
		// after the forward.
		int status = -3004;
		String body="", pageUrl=null;
		try
		{	
			if(session == null)
			{
				session = request.getSession(true);
			}
			websession = WebSession.getWebSession(session);
			Date d1 = context.getDBDateTime();
			if(session.getValue("LOGININFORMATION") != null)
			{
				sd = new SimpleDateFormat("dd/MM/yyyy");				
				// Only the first value of each parameter is kept, other names are ignored, and a
				// field the form omits stays null.
				Enumeration<String> en = request.getParameterNames();
				while (en.hasMoreElements()) 
				{
					String name = en.nextElement();
					String value[] = request.getParameterValues(name);
					
					
					if(name.equals("adminusername"))
					{
						adminusername = value[0];					
					}
					else if(name.equals("adminpassword"))
					{
						adminpassword = value[0];					
					}
					else if(name.equals("adminname"))
					{
						adminName = value[0];					
					}
				}
				AdminInfo AdminInfo = new AdminInfo();
				AdminHelper AdminHelper = new AdminHelper(context);
				AdminInfo.setUserName(adminusername);
				AdminInfo.setAdminName(adminName);
				AdminInfo.setPassword(adminpassword);
				AdminInfo.setStatus("A");
				AdminInfo.setType("A");
				AdminInfo.setCreatedBy(websession.getCommonSess().getUserName());
				AdminInfo.setCreatedDate(d1);	
				// The name is checked twice in order, first as a user name and then as an admin.
				// Both rejections use status -523 but carry different messages.
				if(!AdminHelper.isUserNameExist(adminusername)) 
				{
					if(!AdminHelper.isAdminExist(adminusername))
					{
						// The helper's result object decides the outcome: no error gives status 0,
						// an error gives -510.
						if(!(AdminHelper.insert(AdminInfo).isError()))
						{
							status = 0;
							body = "Admin Added Successfully";
							websession.setException(new Exception(body));
							pageUrl = "/jsp/addAdmin.jsp";
						}
						else
						{
							status = -510;
							body = "Sorry, There was a problem with registering your username. Please try again later";
							websession.setException(new Exception(body));
							pageUrl = "/jsp/addAdmin.jsp";
						}
					}
					else
					{
						status = -523;
						body = "Admin Already Exist";
						websession.setException(new Exception(body));
						pageUrl = "/jsp/addAdmin.jsp";
					}				
				}
				else
				{
					status = -523;
					body = "User Name Already Exist.";
					websession.setException(new Exception(body));
					pageUrl = "/jsp/addAdmin.jsp";
				}	
			}
			else
			{
				body = "Session has Expired. Please Login Again.";
				websession.setException(new Exception(body));
				pageUrl = "/jsp/login.jsp";
			}	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			websession.setException(new Exception("Error In Server."));
			pageUrl = "/jsp/login.jsp";
		}
		// Forwarding comes before logging, so the log line is written after the response has been
		// dispatched.
		RequestDispatcher rd = request.getRequestDispatcher(pageUrl);
		rd.forward(request, response);
		if(status < 0)
		{
			println(ilogger, "AddAdmin ERROR: "+status+","+body, LogType.INFO);
		}
	}
	/**
	 * Writes through the given logger when one is present, otherwise to standard output.
	 */
	private void println(ILogger logger, String message,LogType logType) 
	{
		if (logger != null) {
			logger.println(message,logType);
		} else {
			System.out.println(message);
		}
	}

}
