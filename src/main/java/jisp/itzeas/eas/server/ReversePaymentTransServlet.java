/*
 * Reverses a payment identified by orderId in two requests. With processStep "trans" it looks the
 * payment up and, if it is not already fully reversed, stores it in the ledger session so the list
 * page can confirm it. With any other processStep it looks the payment up again, swaps from and
 * to, and marks it as a reversal of quantity 1 stamped with database time and the current user
 * name. It then writes it through the plain or the product ledger update, chosen by sub-product
 * id. Unlike the credit reversal, no balance check runs before the write. Outcomes are messages on
 * the WebSession, forwarded to reversePaymentTrans.jsp or, on an expired session or error, to
 * login.jsp.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.LedgerHelper;

/**
 * This class is responsible to reverse the payment for User/Merchant from Admin or Merchant.
 */
public class ReversePaymentTransServlet extends HttpServlet {


	protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{

		HttpSession session = request.getSession(false);
		IReportContext reportContex = (IReportContext)getServletContext().getAttribute("WebContext");
		String nextPage = null;
		WebSession webSession = null;
		int statusCode = -3004;
		String statusMessage = "";
		Date currentDate = null;
			
		String orderId=null;

		try
		{
			
			if (session == null)
				session = request.getSession(true);

			webSession = WebSession.getWebSession(session);
			
			// Reversal and transaction dates come from the database clock.
			currentDate = reportContex.getDBDateTime();
			
			if (session.getValue("LOGININFORMATION") != null) {

				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");				

				// A request without processStep throws here and ends on the login page through the
				// catch block.
				if(request.getParameter("processStep").equalsIgnoreCase("trans")){
						
						Enumeration paramNames = request.getParameterNames();

						while (paramNames.hasMoreElements()) 
						{
							String paramName = (String) paramNames.nextElement();
							String value[] = request.getParameterValues(paramName);
				            
							if (paramName.equals("orderId"))
								orderId = value[0];
							
						}
						
						LedgerInfo reverseTransInfo = new LedgerInfo();
						LedgerHelper ledgerHelper = new LedgerHelper(reportContex);
						reverseTransInfo.setTransactionId(orderId);
						// An amount of 0 in the returned record is treated as no matching payment.
						reverseTransInfo = ledgerHelper.getReverseTransDetails(reverseTransInfo);
						
							if(reverseTransInfo.getAmount() != 0)
							{
								// Equal amount and reversed amount means the payment was already
								// fully reversed, for example amount 200 with reverse amount 200.
								if(reverseTransInfo.getAmount() == reverseTransInfo.getReverseAmount())
								{
									webSession.getLedgerSess().removeSelectedLedgerInfo();
									webSession.setException(new Exception("Transaction is Already Reversed For Ordert Id "+ orderId));
									nextPage="/jsp/reversePaymentTrans.jsp?processStep=noRecord";
								}
								else
								{
									// The old selection is removed before the new one is stored,
									// so the list page shows only this payment.
									webSession.getLedgerSess().removeSelectedLedgerInfo();
									webSession.getLedgerSess().setSelectedLedgerInfo(reverseTransInfo);
									nextPage="/jsp/reversePaymentTrans.jsp?processStep=list";
								}
							}
							else
							{
								webSession.setException(new Exception("No Record Found For Order Id "+ orderId));
								nextPage="/jsp/reversePaymentTrans.jsp?processStep=noRecord";
							}
					}
					else
					{
					
						Enumeration paramNames = request.getParameterNames();

						while (paramNames.hasMoreElements()) 
						{
							String paramName = (String) paramNames.nextElement();
							String value[] = request.getParameterValues(paramName);
				            
							if (paramName.equals("orderId"))
								orderId = value[0];
							
						}
						
						LedgerInfo reverseTransInfo = new LedgerInfo();
						LedgerHelper ledgerHelper = new LedgerHelper(reportContex);
						reverseTransInfo.setTransactionId(orderId);
						
						// Looked up again at confirmation so a payment reversed since the first
						// request is refused.
						reverseTransInfo = ledgerHelper.getReverseTransDetails(reverseTransInfo);
						
						// The original keys and sub-product id are read before any setter runs, so
						// the swap below uses the original parties.
						String reverseUserKey = reverseTransInfo.getTo();
						String fromUserKey = reverseTransInfo.getFrom();
						String productId = reverseTransInfo.getSubProductId();
						
						if(reverseTransInfo.getAmount() != 0)
						{
							if(reverseTransInfo.getAmount() == reverseTransInfo.getReverseAmount())
							{
								webSession.getLedgerSess().removeSelectedLedgerInfo();
								webSession.setException(new Exception("Transaction is Already Reversed For OrderID Id "+ orderId));
								nextPage="/jsp/reversePaymentTrans.jsp?processStep=noRecord";
							}
							else
							{
								reverseTransInfo.setReversalDate(currentDate);
								reverseTransInfo.setTransactionDate(currentDate);
								reverseTransInfo.setReversedBy(webSession.getCommonSess().getUserName());
								reverseTransInfo.setTo(fromUserKey);
								reverseTransInfo.setFrom(reverseUserKey);
								reverseTransInfo.setTrailType("R");
								reverseTransInfo.setSubProductId(productId);
								// Setting the reverse amount to the full amount makes later
								// lookups hit the already-reversed check.
								reverseTransInfo.setReverseAmount(reverseTransInfo.getAmount());
								reverseTransInfo.setSubProductQuantity(1);
								reverseTransInfo.setTransactionStatus("R");
								
	 							int status = 0;
								
								// Sub-product id "1" goes to the plain ledger update with medium
								// C; any other goes to the product ledger update with medium P.
								if((reverseTransInfo.getSubProductId().equalsIgnoreCase("1")))
								{		
									reverseTransInfo.setMedium("C");			
									status = ledgerHelper.updateLedgerReversal(reverseTransInfo);
									
								}
								else
								{
									reverseTransInfo.setMedium("P");
									status = ledgerHelper.updateProductLedgerReversal(reverseTransInfo);
									
								}
								
								// Only a status of 1 counts as success; on failure the page is
								// forwarded without a processStep value.
								if(status == 1)
								{
									webSession.setException(new Exception("Transaction has been reversed For Order ID "+ orderId));
									nextPage="/jsp/reversePaymentTrans.jsp?processStep=noRecord";
								}
								else
								{
									webSession.setException(new Exception("Error In Reversed Transaction"));
									nextPage="/jsp/reversePaymentTrans.jsp";
								}
							}
						}
						else
						{
							webSession.setException(new Exception("No Record Found For Order Id "+ orderId));
							nextPage="/jsp/reversePaymentTrans.jsp";
						}
					}
			}
			else 
			{	
				statusMessage="Session has Expired. Please Login Again.";
				webSession.setException(new Exception(statusMessage));
				nextPage="/jsp/login.jsp";
			}

		}
		catch(Exception e){
			// Any exception, including a failed database time lookup, ends on the login page.
			e.printStackTrace();
			webSession.setException(new Exception("Error in Server"));
			nextPage="/jsp/login.jsp";
		}
          
		

		request.getRequestDispatcher(nextPage).forward(request, response);
	}
}
