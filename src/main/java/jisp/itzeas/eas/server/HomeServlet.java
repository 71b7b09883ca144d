/*
 * Routes a GET request to the home page or back to the login page, depending on whether the
 * session holds login information, and forwards to a JSP in every outcome. A small log helper
 * writes to the given logger or falls back to standard output.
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

import jisp.itzeas.common.WebSession;

public class HomeServlet extends HttpServlet {
	ILogger ilogger;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Asks for an existing session first so that a missing one can be created below. A freshly
		// created session does not yet carry LOGININFORMATION, so that request lands on the login
		// page.
		HttpSession httpSession = request.getSession(false);
		WebSession objWebSess = null;
		String strForwardPage = null;
		try {
			if (httpSession == null) {
				httpSession = request.getSession(true);
			}
			objWebSess = WebSession.getWebSession(httpSession);
			if (httpSession.getValue("LOGININFORMATION") != null) {
				strForwardPage = "/jsp/home.jsp";
			} else {
				objWebSess.setException(new Exception(
						"Session has Expired. Please Login Again."));
				strForwardPage = "/jsp/login.jsp";
			}
		}catch (Exception e) {
			e.printStackTrace();
			objWebSess.setException(new Exception("Error in server"));
			strForwardPage = "/jsp/login.jsp";
		} 
		request.getRequestDispatcher(strForwardPage).forward(request, response);
	}

	private void println(ILogger logger, String str, LogType logtype) {
		if (logger != null) {
			logger.println(str, logtype);
		} else {
			System.out.println(str);
		}
	}
}
