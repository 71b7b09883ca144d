/*
 * Serves both GET and POST by loading the admin list through AdminHelper when the session holds a
 * LOGININFORMATION attribute, storing it in the WebSession's admin session and forwarding to
 * adminList.jsp. Without that attribute, or when any step in the try block throws, it sets an
 * exception on the WebSession and forwards to login.jsp instead.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;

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

public class AdminListServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// GET requests follow the same path as POST.
		doPost(req, res);

	}

	/** 
	 * Loads the admin list into the web session and forwards to the admin list page.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		WebSession ws = null;					
		 AdminHelper alistHelper =null;
		 AdminInfo[] alistInfo=null;
		
				
		// Passing false creates no session here; one is created inside the try only if none
		// exists.
		HttpSession oSess = req.getSession(false);

		IReportContext oRepCtx = (IReportContext)getServletContext().getAttribute("WebContext");
		ILogger iLog = oRepCtx.getLogger();	
		
		String forwardPath = null;
		try{
			if (oSess == null)
				oSess = req.getSession(true);

			ws = WebSession.getWebSession(oSess);
			// A session created just above has no LOGININFORMATION value yet, so it takes the
			// expired branch.
			Object obj = oSess.getValue("LOGININFORMATION");
			if(obj!=null)
			{
				alistHelper =new AdminHelper(oRepCtx);
				alistInfo =alistHelper.getAdminList();
				ws.getAdminSess().removeAdminInfo();
				ws.getAdminSess().setAdminInfo(alistInfo);
				forwardPath= "/jsp/adminList.jsp";
			
			
			}
			else
			{
				// Session has expired
				ws.setException(new Exception("Session has Expired. Please Login Again."));
				forwardPath= "/jsp/login.jsp";
			}
		}
		catch(Exception e){			
			e.printStackTrace();
			
			// Only this generic message reaches the page, not the caught exception's own message.
			ws.setException(new Exception ("Error in Server"));
			forwardPath = "/jsp/login.jsp";
		}
		// Every branch above, including the catch, sets forwardPath before this point.
		RequestDispatcher rd = req.getRequestDispatcher(forwardPath);
		rd.forward(req, res);
	}
	
	/**
	 * Falls back to standard output when no logger is given.
	 */
	private void println(ILogger iLog, String str, LogType type)
    {
        if(iLog != null)
            iLog.println(str, type);
        else
            System.out.println(str);
    }
}
