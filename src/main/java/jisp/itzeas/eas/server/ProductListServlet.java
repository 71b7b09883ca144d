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
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ProductHelper;

public class ProductListServlet extends HttpServlet{

	protected void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException {
		doPost(req,res);
	}
	
	/**
	 * Loads the product list of the logged-in user into the session and forwards to the list page.
	 * @param req - Request(get by the user)
	 * @param res - Response(given by server)
	 * @exception ServletException, IOException
	 */
	protected void doPost(HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException {
	
		HttpSession session = null;
		WebSession websess = null;				//the class of which we get common websession for particular merchant
		session = req.getSession(false);		//getting session 
		String forward="";						//String which represents page to call next
		
		IReportContext webcontext =(IReportContext)getServletContext().getAttribute("WebContext");
		webcontext.getLogger();	
		
		try {			
			//getting websession from session
			if(session == null){
				session = req.getSession(true);
			}
			
			websess = WebSession.getWebSession(session);

			if(session.getValue("LOGININFORMATION") !=null) {
				ProductHelper ph = new ProductHelper(webcontext);
				ProductInfo[] prd = ph.getProductList(websess.getCommonSess().getUserKey());
				
				websess.getProductSess().removeProductInfo();
				websess.getProductSess().setProductInfo(prd);
				
				forward="/jsp/productList.jsp";
			} else {
				websess.setException(new Exception("Session has Expired. Please Login Again."));
				forward="/jsp/login.jsp";
			}
		} catch(Exception e) {
			e.printStackTrace();
			websess.setException(new Exception("Error in Server"));
			forward="/jsp/login.jsp";
		}
		
		RequestDispatcher rd=req.getRequestDispatcher(forward);	//get request dispatcher
		rd.forward(req,res);

	}

	private void println(ILogger logger,String s,LogType type) {
		if (logger != null) logger.println(s,type);
		else System.out.println(s);
	}
}
