/*
 * Loads the sub-product list for the logged-in user and forwards to the list page, treating GET
 * the same as POST. SubProductHelper fetches the list by the session user's key, and the result
 * replaces whatever the WebSession's sub-product store held. A session without LOGININFORMATION,
 * or any exception, forwards to the login page with a message set on the WebSession.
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
import jisp.itzeas.SubProductInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.SubProductHelper;

public class SubProductListServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
		
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		SubProductHelper subProductHelper = null;
		HttpSession session = null;
		String url = null;
		WebSession webSession = null;
		RequestDispatcher rd = null;
		IReportContext wCtx = (IReportContext)getServletContext().getAttribute("WebContext");
		ILogger logger = wCtx.getLogger();
		try
		{
			 
			session = request.getSession(false);
			if(session == null)
				session = request.getSession(true);
			 webSession = WebSession.getWebSession(session);
			 if(!(session.getValue("LOGININFORMATION") == null))
			   {
					subProductHelper = new SubProductHelper(wCtx);
					SubProductInfo subProductInfo [] = subProductHelper.getSubProductList(webSession.getCommonSess().getUserKey());
					// The old array is removed before the new one is set, so the page sees only
					// the result of this fetch.
					webSession.getSubProductSess().removeSubProductInfo();
					webSession.getSubProductSess().setSubProductInfo(subProductInfo);
					url = new String("/jsp/subProductList.jsp");
			   }
			   else
			   {
					//set the Session Obj For Failure
					webSession.setException(new Exception("Session has Expired. Please Login Again."));
					url = new String("/jsp/login.jsp");
			   }
		}		        
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure in the lookup or the fetch ends on the login page with a generic
			// message.
			webSession.setException(new Exception("Error in Server"));
			url = new String("/jsp/login.jsp");
		}
		rd = request.getRequestDispatcher(url);
		rd.forward(request,response);
	}
	/**
	 * Sends the line to the given logger, or to standard output when that logger is null.
	 */
	private void println(ILogger ilogger,String str, LogType logtype)
	{
		if(ilogger != null)
			ilogger.println(str, logtype);
		else
			System.out.println(str);
	}

}
