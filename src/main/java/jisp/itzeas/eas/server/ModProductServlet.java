/*
 * Handles a product edit post. When the session holds the login marker, it reads the product id,
 * name, value, distributor and dealer discounts, status and merchant name into a ProductInfo and
 * calls ProductHelper.update. A result without an error makes that ProductInfo the session's
 * selected product and reports success; otherwise the user returns to the same page with an error
 * message. Both outcomes go to the product edit page, while an expired session or any exception
 * goes to the login page. Every negative outcome code is logged after the forward.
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
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ProductHelper;

public class ModProductServlet extends HttpServlet {

	ILogger ilogger;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String forwardName = null;
		HttpSession session = null;
		IReportContext rctx = null;
		PrintWriter out = null;
		WebSession ea = null;
		String productId= null;
        String productname= null;
        double value =0;
        double distrDiscount=0;
        double dealerDiscount=0;
        String status=null;
        String merchantname=null;
        String selectOptionText = "";
        // -3004 marks cases where no update result was reached (expired session or exception),
        // -510 marks a failed update, and 0 marks success.
        int ackCode = -3004;
        
        try {
            session = request.getSession(false);

            // Get-or-create means a session is always available; a new one has no LOGININFORMATION
            // and takes the expired branch.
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

                    // Only the first value of each named parameter is used, and names outside this
                    // list are ignored.
                    if (parameter.equals("productid")) {
                        productId = valueArr[0];
                    } else if (parameter.equals("productname")) {
                        productname = valueArr[0];
                    } else if (parameter.equals("productvalue")) {
                        // productvalue is parsed without a blank check, so "" throws
                        // NumberFormatException and the catch block sends the user to login. Blank
                        // discounts below, by contrast, simply stay 0.
                        value = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("distributordiscount")) {
                        if(!valueArr[0].equalsIgnoreCase(""))
                    	distrDiscount = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("dealerdiscount")) {
                        if(!valueArr[0].equalsIgnoreCase(""))
                    	dealerDiscount = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("productstatus")) {
                    	status = valueArr[0];
                    }
                    else if (parameter.equals("merchantname")) {
                        merchantname = valueArr[0];
                    }
                }
                
                // Text fields that were not posted reach the setters as null, and numbers that
                // were not posted reach them as 0.
                ProductInfo pi = new ProductInfo();
                ProductHelper pHelper = new ProductHelper(rctx);
                
                pi.setProductID(productId);
                pi.setProductname(productname);
                pi.setValue(value);
                pi.setDealerDiscount(dealerDiscount);
                pi.setDistrubutorDiscount(distrDiscount);
                pi.setMerchantName(merchantname);
                pi.setStatus(status);
                
                // Success is judged only by isError on the helper's result.
                if (!pHelper.update(pi).isError())  {
                	ackCode = 0;
                    selectOptionText = "Product Modified Successfully";
                    ea.setException(new Exception(selectOptionText));
                    // Only a successful update replaces the selected product in the product
                    // session.
                    ea.getProductSess().setSelectedProductInfo(pi);
                    forwardName = "/jsp/modProduct.jsp";
                } else {
                	ackCode = -510;
                    selectOptionText = "Sorry, there was a problem with adding Product. Please try again later";
                    ea.setException(new Exception(selectOptionText));
                    forwardName = "/jsp/modProduct.jsp";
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

        // This runs after the forward has returned. A failed update, for example, logs "Add
        // SubProduct ERROR: -510,Sorry, there was a problem with adding Product. Please try again
        // later".
        if (ackCode < 0) {
            println(ilogger, "Add SubProduct ERROR: " + ackCode + "," + selectOptionText, LogType.INFO);
        }

    }
	
	/**
	 * Sends the message to the supplied logger at the given level, or to standard output when the
	 * logger is null.
	 */
	private void println(ILogger log, String msg, LogType level) {
        if (log != null) {
            log.println(msg, level);
        } else {
            System.out.println(msg);
        }
    }

}
