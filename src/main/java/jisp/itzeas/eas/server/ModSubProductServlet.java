/*
 * Handles a sub-product edit post. When the session holds the login marker, it collects the
 * sub-product id, name, value and status, converts the value to a double and hands a
 * SubProductInfo to SubProductHelper.update. A result without an error stores the SubProductInfo
 * as the session's selected sub-product and keeps the user on the edit page with a success
 * message. An error result stays on that page with a failure message. Expired sessions and
 * exceptions go to the login page, and negative outcome codes are logged after the forward.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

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

public class ModSubProductServlet extends HttpServlet {

	ILogger ilogger;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		
		String forwardName = null;
		HttpSession session = null;
		IReportContext rctx = null;
		PrintWriter out = null;
		WebSession ea = null;
		String subProductId= null;
        String subProductname= null;
        // The value is kept as text and converted only when the SubProductInfo is filled in.
        String value =null;
        String status=null;
     
        String selectOptionText = "";
        int ackCode = -3004;
        
        try {
            session = request.getSession(false);

            if (session == null) {
                session = request.getSession(true);
            }

            rctx = (IReportContext) getServletContext().getAttribute("WebContext");
  
            out = response.getWriter();
           
            ea = WebSession.getWebSession(session);

            rctx.getDBDateTime();

            if (session.getValue("LOGININFORMATION") != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Enumeration e = request.getParameterNames();
                while (e.hasMoreElements()) {

                    String parameter = (String) e.nextElement();
                    String[] valueArr = request.getParameterValues(parameter);

                    // The id check stands apart from the else-if chain that follows. Since a
                    // parameter name matches at most one branch, each name still sets at most one
                    // field.
                    if (parameter.equals("subproductid")) {
                    	subProductId = valueArr[0];
                    }
                    if (parameter.equals("subproductname")) {
                    	subProductname = valueArr[0];
                    } else if (parameter.equals("subproductvalue")) {
                    	value = valueArr[0];
                    } else if (parameter.equals("subproductstatus")) {
                    	status = valueArr[0];
                    }
                   
                }
                
                SubProductInfo srcpi = new SubProductInfo();
                SubProductHelper srpHelper = new SubProductHelper(rctx);
                srcpi.setSubproductID(subProductId);
                srcpi.setSubProductname(subProductname);
                // subproductvalue is required. If it was not posted, value is null and
                // Double.parseDouble throws NullPointerException; a blank or non-numeric value
                // throws NumberFormatException. Both cases end in the catch block at the login
                // page.
                srcpi.setValue(Double.parseDouble(value));
                srcpi.setStatus(status);
               
                if (!srpHelper.update(srcpi).isError())  {
                	ackCode = 0;
                    selectOptionText = "Sub Product Modified Successfully";
                    ea.setException(new Exception(selectOptionText));
                    // Only a successful update replaces the selected sub-product in the
                    // sub-product session.
                    ea.getSubProductSess().setSelectedSubProductInfo(srcpi);
                    forwardName = "/jsp/modSubProduct.jsp";
                } else {
                	ackCode = -510;
                    selectOptionText = "Sorry, there was a problem with updating SubProduct. Please try again later";
                    ea.setException(new Exception(selectOptionText));
                    forwardName = "/jsp/modSubProduct.jsp";
                }
                
                
            } else {
                selectOptionText = "Session has Expired. Please Login Again.";

                ea.setException(new Exception(selectOptionText));
                forwardName = "/jsp/login.jsp";
            }

        } catch (Exception e) {
            e.printStackTrace();
            ea.setException(new Exception("Error In Server."));
            forwardName = "/jsp/login.jsp";
        }

        RequestDispatcher rd = request.getRequestDispatcher(forwardName);
        rd.forward(request, response);

        // Written after forward returns; an expired session, for example, logs "Mod SubProduct
        // ERROR: -3004,Session has Expired. Please Login Again.".
        if (ackCode < 0) {
            println(ilogger, "Mod SubProduct ERROR: " + ackCode + "," + selectOptionText, LogType.INFO);
        }

    }
	
	/**
	 * Falls back to standard output when the logger argument is null.
	 */
	private void println(ILogger log, String msg, LogType level) {
        if (log != null) {
            log.println(msg, level);
        } else {
            System.out.println(msg);
        }
    }
}
