/*
 * Handles a product-detail edit post. After confirming the session's login marker, it reads the
 * product and sub-product ids, names and a quantity into a ProductInfo and passes it to
 * ProductHelper.updateProductDetails. A return of exactly 1 counts as success and makes that
 * ProductInfo the session's selected product detail. Any other return keeps the user on the same
 * page with an error message. The request is forwarded first and any failure code is logged
 * afterwards.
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

public class ModProductDetailServlet extends HttpServlet {

	ILogger ilogger;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String forwardName = null;
		HttpSession session = null;
		IReportContext rctx = null;
		PrintWriter out = null;
		WebSession ea = null;
		String productid= null;
        String productname= null;
        String subproductId=null;
        String subproductname=null;
        int quantity=0;
        String selectOptionText = "";
        // ackCode starts at -3004 and changes only after the update has run, so an expired session
        // or an exception leaves it negative and it is logged below.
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
                // Only the first value of each recognised parameter is used; other names are
                // ignored.
                Enumeration e = request.getParameterNames();
                while (e.hasMoreElements()) {

                    String parameter = (String) e.nextElement();
                    String[] valueArr = request.getParameterValues(parameter);

                    if (parameter.equals("productid")) {
                    	productid = valueArr[0];
                    } else if (parameter.equals("productname")) {
                    	productname = valueArr[0];
                    } else if (parameter.equals("subproductid")) {
                    	subproductId= valueArr[0];
                    } else if (parameter.equals("subproductname")) {
                    	subproductname = valueArr[0];
                    }else if (parameter.equals("quantity")) {
                    	// quantity is parsed with no blank check, so an empty or non-integer value
                    	// such as "2.5" throws and ends in the catch block at the login page.
                    	quantity = Integer.parseInt(valueArr[0]);
                    }
                    
                }
               
                ProductInfo pi = new ProductInfo();
                ProductHelper productHelper = new ProductHelper(rctx);
                pi.setProductID(productid);
                pi.setProductname(productname);
                pi.setSubProductID(subproductId);
                pi.setQuantity(quantity);
                pi.setSubProductName(subproductname);
                
                int addProductDetail=0;
                // The helper's return is compared with 1, so 0, or any value above 1, takes the
                // error branch with ackCode -510.
                addProductDetail = productHelper.updateProductDetails(pi);
                if (addProductDetail ==1)  {
                	
                	ackCode = 0;
                    selectOptionText = "Product Modified Successfully";
                    ea.setException(new Exception(selectOptionText));
                    // Only a successful update replaces the selected product detail in the product
                    // session.
                    ea.getProductSess().setSelectedProductDetailInfo(pi);
                    forwardName = "/jsp/modProductDetail.jsp";
                } else {
                	ackCode = -510;
                    selectOptionText = "Sorry, there was a problem with adding Product. Please try again later";
                    ea.setException(new Exception(selectOptionText));
                    forwardName = "/jsp/modProductDetail.jsp";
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

        // This runs after forward has returned, so it cannot affect the response. For example, a
        // failed update logs "Add SubProduct ERROR: -510,Sorry, there was a problem with adding
        // Product. Please try again later".
        if (ackCode < 0) {
            println(ilogger, "Add SubProduct ERROR: " + ackCode + "," + selectOptionText, LogType.INFO);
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
