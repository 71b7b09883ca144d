/*
 * Loads the full service-charge list through ServiceChargeHelper for a logged-in session, stores
 * it in the HTTP session under "chargeInfos" and forwards to the list page; GET and POST run the
 * same path. Without a login, or on any exception, the message is set as the WebSession's
 * exception and the request goes to the login page.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.ServiceChargeInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ServiceChargeHelper;

public class ServiceChargeListServlet extends HttpServlet {
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request,response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String message = "";
		String URI = "";
		int statusCode = -3004;
		String url = null;
		WebSession webSession=null;
		HttpSession session = request.getSession(false);
		IReportContext rc = (IReportContext) getServletContext().getAttribute("WebContext");
		ILogger jlogger = rc.getLogger();
		
		try{
			if(session == null)
				session = request.getSession(true);
			webSession = WebSession.getWebSession(session);
			// Login is judged only by the presence of the LOGININFORMATION session value.
			if(session.getValue("LOGININFORMATION")!=null){
				
				ServiceChargeHelper sch=new ServiceChargeHelper(rc);
				ServiceChargeInfo sInfos[]=sch.getServiceChargeList();
				
				// The previous list is dropped and replaced on every request; under the servlet
				// API a null result stored here acts as a removal.
				session.removeAttribute("chargeInfos");
				session.setAttribute("chargeInfos",sInfos);
				url = "/jsp/serviceChargeList.jsp";
			}
			else{
				message = "Session has Expired. Please Login Again.";
				webSession.setException(new Exception(message));
				url = "/jsp/login.jsp";
			}
		}catch(Exception e){
			e.printStackTrace();
			message="Error in Server";
			webSession.setException(new Exception(message));
			url = "/jsp/login.jsp";
		}finally {
		}
		request.getRequestDispatcher(url).forward(request,response);
	}

	/**
	 * Writes through the given logger, or to standard output when it is null.
	 */
	private void println(ILogger logger,String msg, LogType type){
		
			if(logger != null){
				logger.println(msg,type);
		}else{				
				System.out.println(msg);
		}
	}
}
