/*
 * Reverses a credit transfer identified by requestId in two requests. With processStep "trans" it
 * looks the transfer up and, if it is not already fully reversed, stores it in the ledger session
 * so the list page can show it for confirmation. With any other processStep it performs the
 * reversal. The recipient's balance must cover the amount plus commission; then from and to are
 * swapped, and the record is marked as a reversal stamped with database time and the current user
 * name. It is written through the plain or the product ledger update, chosen by product id. Every
 * outcome is a message on the WebSession, forwarded to reverseCreditTrans.jsp or, on an expired
 * session or error, to login.jsp.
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
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;

/**
 * This class is responsible to reverse the fund for User/Merchant from Admin or Merchant.
 */
public class ReverseCreditTransServlet extends HttpServlet {


	protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{

		
		HttpSession session = request.getSession(false);
		IReportContext reportContex = (IReportContext)getServletContext().getAttribute("WebContext");
		String nextPage = null;
		WebSession webSession = null;
		int statusCode = -3004;
		String statusMessage = "";
		Date currentDate = null;
			
		String requestId=null;

		try
		{
			
			if (session == null)
				session = request.getSession(true);

			webSession = WebSession.getWebSession(session);
			
			// Reversal and transaction dates come from the database clock, not the JVM clock.
			currentDate = reportContex.getDBDateTime();
			
			if (session.getValue("LOGININFORMATION") != null) {

				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");				

				// A request without processStep throws here and ends in the catch block, which
				// forwards to the login page.
				if(request.getParameter("processStep").equalsIgnoreCase("trans")){
						
						Enumeration paramNames = request.getParameterNames();

						while (paramNames.hasMoreElements()) 
						{
							String paramName = (String) paramNames.nextElement();
							String value[] = request.getParameterValues(paramName);
				            
							if (paramName.equals("requestId"))
								requestId = value[0];
							
						}
						
						LedgerInfo reverseCreditInfo = new LedgerInfo();
						LedgerHelper ledgerHelper = new LedgerHelper(reportContex);
						reverseCreditInfo.setTransactionId(requestId);
						// The helper's return value replaces the object; an amount of 0 is treated
						// as no matching transfer.
						reverseCreditInfo = ledgerHelper.getReverseCreditDetails(reverseCreditInfo);
						
							if(reverseCreditInfo.getAmount() != 0)
							{
								// Equal amount and reversed amount means a full reversal was
								// already recorded: amount 500 with reverse amount 500 is refused,
								// while reverse amount 0 is offered for confirmation.
								if(reverseCreditInfo.getAmount() == reverseCreditInfo.getReverseAmount())
								{
									webSession.getLedgerSess().removeSelectedLedgerInfo();
									webSession.setException(new Exception("Transaction is Already Reversed For Request Id "+ requestId));
									nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
								}
								else
								{
									// The old selection is removed before the new one is stored,
									// so the list page shows only this transfer.
									webSession.getLedgerSess().removeSelectedLedgerInfo();
									webSession.getLedgerSess().setSelectedLedgerInfo(reverseCreditInfo);
									nextPage="/jsp/reverseCreditTrans.jsp?processStep=list";
								}
							}
							else
							{
								webSession.getLedgerSess().removeSelectedLedgerInfo();
								webSession.setException(new Exception("No Record Found For Request Id "+ requestId));
								nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
							}
					}
					else
					{
					
						Enumeration paramNames = request.getParameterNames();

						while (paramNames.hasMoreElements()) 
						{
							String paramName = (String) paramNames.nextElement();
							String value[] = request.getParameterValues(paramName);
				            
							if (paramName.equals("requestId"))
								requestId = value[0];
							
						}
							
							
							LedgerInfo creditReversInfo = new LedgerInfo();
							LedgerHelper ledgerHelper = new LedgerHelper(reportContex);
							BalanceHelper balanceHelper = new BalanceHelper(reportContex);
							 creditReversInfo.setReversalDate(currentDate);
							 creditReversInfo.setReversedBy(webSession.getCommonSess().getUserName());
							 creditReversInfo.setTransactionId(requestId);

							// The same not-found and already-reversed checks are repeated here, so
							// a transfer reversed between the two requests is not reversed again.
							creditReversInfo = ledgerHelper.getReverseCreditDetails(creditReversInfo);
							
							if(creditReversInfo.getAmount() != 0)
							{
								if(creditReversInfo.getAmount() == creditReversInfo.getReverseAmount())
								{
									webSession.getLedgerSess().removeSelectedLedgerInfo();
									webSession.setException(new Exception("Transaction is Already Reversed For Request Id "+ requestId));
									nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
								}
								else
								{
									// Set again because creditReversInfo now refers to whatever
									// the lookup returned.
									creditReversInfo.setReversalDate(currentDate);
									creditReversInfo.setReversedBy(webSession.getCommonSess().getUserName());
									creditReversInfo.setTransactionId(requestId);
									
										//Validate Balance
									double balance = balanceHelper.fetchBalance(creditReversInfo.getTo()).getBalance();
									
									// The recipient (getTo) must be able to give back the amount
									// and the commission: balance 1000, amount 900, commission 50
									// leaves 50 and proceeds, while amount 980 leaves -30 and is
									// refused.
									if((balance - (creditReversInfo.getAmount() + creditReversInfo.getCommAmt()) >= 0)){
									
										
										// Swapping from and to makes the reversal move funds from
										// the recipient back to the sender.
										String from_key = creditReversInfo.getFrom();
										creditReversInfo.setFrom(creditReversInfo.getTo());
										creditReversInfo.setTo(from_key);			
										creditReversInfo.setTransactionDate(currentDate);
										creditReversInfo.setTransactionStatus("R");
										creditReversInfo.setTransactionMode("I");
										creditReversInfo.setTrailType("R");
										// Setting the reverse amount to the full amount makes
										// later lookups hit the already-reversed check.
										creditReversInfo.setReverseAmount(creditReversInfo.getAmount());
									     
										int status = 0;
										
											// Product id "1" goes to the plain ledger update with
											// medium C; any other product id goes to the product
											// ledger update with medium P.
											if((creditReversInfo.getProductId().equalsIgnoreCase("1"))){
											
												creditReversInfo.setMedium("C");			
												status = ledgerHelper.updateLedgerReversal(creditReversInfo);
												
											}else{
												creditReversInfo.setMedium("P");
												status = ledgerHelper.updateProductLedgerReversal(creditReversInfo);
												
											}
											
										// Only a status of 1 counts as a successful reversal.
										if(status == 1)
										{
											webSession.setException(new Exception("Transaction has been reversed For Request ID "+ requestId));
											nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
										}
										else
										{
											webSession.setException(new Exception("Error In Credit Reversal"));
											nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
										}
									}
									else
									{
										
										// The balance is formatted to two decimals in the refusal
										// message.
										statusMessage="Transaction can not be reversed, Because "+creditReversInfo.getToName()+
										" have balance "+NumberUtil.getFormattedAmount(balance,2)+" Rs.";
										
										webSession.setException(new Exception(statusMessage));
										nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
										
									}	
								}
							}
							else
							{
								webSession.getCreditTransferSess().removeCreditInfo();
								webSession.setException(new Exception("No Record Found For Request Id "+ requestId));
								nextPage="/jsp/reverseCreditTrans.jsp?processStep=noRecord";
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
