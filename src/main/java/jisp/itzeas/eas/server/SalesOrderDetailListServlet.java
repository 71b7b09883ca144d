/*
 * Opens the detail lines of one sales order picked from the list cached in the user's web session.
 * The order's index comes from the "extRec" parameter; that order is marked as selected, its
 * details are loaded through SalesOrderHelper and stored in the session, and the request is
 * forwarded to a page chosen by user type. GET is handled exactly like POST. When the session has
 * no login, no index is given, or any exception occurs, a message is set as the WebSession's
 * exception and a fallback page is chosen.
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
import jisp.itzeas.SalesOrderDetailsInfo;
import jisp.itzeas.SalesOrderInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.SalesOrderHelper;

public class SalesOrderDetailListServlet extends HttpServlet {
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request,response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String message = "";
		String URI = "";

		int statusCode = -3004;
		String userType=null;

		String url = null;
		WebSession webSession=null;
		// No session is created just to look; one is created below only if absent, so WebSession
		// has a session to wrap for error messages.
		HttpSession session = request.getSession(false);
		IReportContext rc = (IReportContext) getServletContext().getAttribute("WebContext");
		ILogger jlogger = rc.getLogger();

		try{
			if(session == null) {
				session = request.getSession(true);	
			}
			webSession = WebSession.getWebSession(session);
			// Login is judged only by the presence of the LOGININFORMATION session value.
			if(session.getValue("LOGININFORMATION")!=null)
			{
				SalesOrderHelper soh=null;
				SalesOrderDetailsInfo []soInfos=null;
				
				userType=webSession.getCommonSess().getUserType();
				String extRec=request.getParameter("extRec");
				if(extRec!=null){
					// extRec indexes the session's cached SalesOrderInfo array, e.g. extRec=2
					// selects the third order; a non-numeric value or out-of-range index throws
					// and lands in the catch block.
					int idx=Integer.parseInt(request.getParameter("extRec"));
					SalesOrderInfo []sInfos=webSession.getSalesOrderSess().getSalesOrderInfo();
					SalesOrderInfo sInfo=sInfos[idx];
					
					// The old selection and detail list are removed before the new ones are set,
					// so the pages see only this order's data.
					webSession.getSalesOrderSess().removeSelectedSalesOrderInfo();
					webSession.getSalesOrderSess().setSelectedSalesOrderInfo(sInfo);
					
					String salesOrdKey=sInfo.getSalesOrdKey();
					
					soh=new SalesOrderHelper(rc);
					soInfos=soh.getSalesOrderDetailsList(salesOrdKey);
					
					webSession.getSalesOrderSess().removeSalesOrderDetailsInfo();
					webSession.getSalesOrderSess().setSalesOrderDetailsInfo(soInfos);
					
					// Merchants reach the approval page only when details exist; a null list means
					// the distributor has entered none. Every other user type opens the details
					// page in ADD mode.
					if(userType.equalsIgnoreCase("Merchant"))
					{
						if(soInfos!=null){
							url="/jsp/salesOrderAcknoApprove.jsp";
						}
						else{
							message="Sales Order Details not Added by Distributor.";
							webSession.setException(new Exception(message));
							url="/jsp/salesOrderAckno.jsp";
						}
					}
					else
					{
						url="/jsp/salesOrderDetails.jsp?mode=ADD";
					}
				}
				else{
					// Without an index the request returns to the order list servlet with a
					// message.
					url="/servlet/SalesOrderListServlet";
					message="No Record Found.";
					webSession.setException(new Exception(message));
				}
			}
			else{
				message="Session has Expired. Please Login Again.";
				webSession.setException(new Exception(message));
				url="/jsp/login.jsp";
			}
		}
		catch(Exception sqe){
			sqe.printStackTrace();
			message="Error In Server.";
			webSession.setException(new Exception(message));
			url="/jsp/login.jsp";
		}
		finally {
		}
		// Each branch above sets url before this single forward.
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
