/*
 * Answers a GET or POST by loading a list of distributor and dealer records into the user's web
 * session, then forwarding to the list page. It sends the user to the login page instead when they
 * are not logged in or anything fails. doGet hands every request to doPost. The request parameter
 * "param" picks which DstrDlrHelper list is fetched, and the result replaces whatever list
 * DstrDlrSess held before the JSP reads it.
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
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.DstrDlrHelper;

public class DstrDlrListServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String forwardTo = "";
		ILogger ilogger = null;
		WebSession webSession = null;
		DstrDlrInfo dstrDlrInfo[] = null;
		// A missing session is created below so that WebSession has a place to keep the error
		// message; a fresh session never carries LOGININFORMATION, so it takes the expired-session
		// branch.
		HttpSession session = request.getSession(false);
		IReportContext reportContext = (IReportContext)getServletContext().getAttribute("WebContext");
		reportContext.getDBDateTime();
		reportContext.getLogger();
		
		try {
			if (session == null) {
				session = request.getSession(true);
			}
			webSession = WebSession.getWebSession(session);

			String param = request.getParameter("param");

			if (session.getValue("LOGININFORMATION") != null) {
				DstrDlrHelper dstrDlrHelper = new DstrDlrHelper(reportContext);
				dstrDlrInfo = null;
				DstrDlrInfo merchDstrDlrInfo = null;
        // The full list is fetched only when the caller asks for "admin" and the logged-in user
        // type is also Admin; a non-admin asking for "admin" falls through with the list still
        // null.
        if (param.equalsIgnoreCase("admin") && webSession.getCommonSess().getUserType().equalsIgnoreCase("Admin")) {
          dstrDlrInfo = dstrDlrHelper.getDstrDlrList();
        }
        // A separate if rather than an else: "merchant" loads the list filtered by the logged-in
        // user's key and also stores that merchant's own record as the selected entry, removing
        // the old one first.
        if (param.equalsIgnoreCase("merchant")) {
          String merchantKey = webSession.getCommonSess().getUserKey();
          dstrDlrInfo = dstrDlrHelper.getDstrDlrListMerchantWise(merchantKey);
                    
          merchDstrDlrInfo = dstrDlrHelper.getMerchantName(merchantKey);
          webSession.getDstrDlrSess().removeSelectedDstrDlrInfo();
          webSession.getDstrDlrSess().setSelectedDstrDlrInfo(merchDstrDlrInfo);
        }        
        
				// Runs for every logged-in request, so when neither branch matched, the session
				// list is replaced with null.
				webSession.getDstrDlrSess().removeDstrDlrInfo();
				webSession.getDstrDlrSess().setDstrDlrInfo(dstrDlrInfo);
				forwardTo = "/jsp/dstrDlrList.jsp";

			} else {
				webSession.setException(new Exception("Session has Expired. Please Login Again."));
				forwardTo = "/jsp/login.jsp";
			}
		} catch (Exception e) {
			// Any exception, including one from a request that has no "param" value, ends on the
			// login page with a generic server error.
			webSession.setException(new Exception("Error in Server"));
			forwardTo = "/jsp/login.jsp";
			e.printStackTrace();
		}
		RequestDispatcher requestDispatcher = request.getRequestDispatcher(forwardTo);
		requestDispatcher.forward(request, response);
	}

	/**
	 * Writes msg to the given logger, or to standard output when the logger is null.
	 */
	private void println(ILogger ilogger, String msg, LogType logType) {
		if (ilogger != null) {
			ilogger.println(msg, logType);
		} else {
			System.out.println(msg);
		}
	}
}
