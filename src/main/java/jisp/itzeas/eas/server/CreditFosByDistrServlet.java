/*
 * Checks a distributor's request to credit a FOS and, if it passes, stores a prepared LedgerInfo
 * in the session as "record" and forwards to a confirmation page; no ledger row is written here. A
 * "random" form value is compared with the session's "oldCount" to refuse a resubmitted form.
 * oldCount is updated only on success. The checks run in a fixed order: a fresh request id, then
 * non-negative amounts, then the balance, then the cash balance for cash credits, then the
 * merchant's maximum credit amount. Each refusal sets a message on the WebSession and returns to
 * the entry form.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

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
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;

/**
 * This servlet is used for crediting a FOS by a Distributor.
 */

public class CreditFosByDistrServlet extends HttpServlet {
	
	/**
	 * Logger used by println; when it is null, output goes to standard output.
	 */
	ILogger ilogger;
	/**
	 * Process the HTTP Post request
	 */
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String forwardPath = "";
		HttpSession session=null;
		IReportContext webContext = (IReportContext)getServletContext().getAttribute("WebContext");
		WebSession webSession = null;
		Date Convdate = null;
		String userKey ="";
		String userName = "";
		String toKey = null;
		String toName = null;
	    double amount = 0;
	    String type = "";
	    String pId = "";
		String pName = "";
	    double pValue = 0;
	    int quantity = 0;
		
		int errorCode=-3004;
		String errorDesc="";
		try{
			
			session = request.getSession(false);
			if (session==null) session = request.getSession(true);
			webSession = WebSession.getWebSession(session);
			Convdate = webContext.getDBDateTime();
			userName = webSession.getCommonSess().getUserName();
			
			if( session.getValue("LOGININFORMATION") != null )
			{
				 userKey = webSession.getCommonSess().getUserKey();
				 String rcount = request.getParameter("random");
				 String oldcount = "";
				 if(session.getAttribute("oldCount")==null)
				 {
					oldcount = "";
				 }
				 else
				 {
					oldcount = (String) session.getAttribute("oldCount");
				 }
				 // a repeated random value means the form was submitted again
				 if(!oldcount.equalsIgnoreCase(rcount))
				 {
				 
				 SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
				 
				 Enumeration parameters = request.getParameterNames();

				 // Only the first value of each known parameter is used; absent parameters keep
				 // their defaults, and a malformed number ends in the outer catch.
				 while (parameters.hasMoreElements()) {
			        String paramName = (String) parameters.nextElement(); 
			        String[] paramValues = request.getParameterValues(paramName);
			           
			        if( paramName.equals("fosName"))
					{
					  toName = paramValues[0];
					}	
			        else if( paramName.equals("fosKey"))
					{
						toKey = paramValues[0];
					}
			        else if( paramName.equals("amount"))
					{
						amount = Double.parseDouble(paramValues[0]);
					}
			        else if( paramName.equals("type"))
					{
			        	type = paramValues[0];
					}
			        else if( paramName.equals("productid"))
					{
			        	pId = paramValues[0];
					}
			        else if( paramName.equals("productname"))
					{
			        	pName = paramValues[0];
					}
			        else if( paramName.equals("productvalue"))
					{
			        	if(!(paramValues[0].equalsIgnoreCase("")))
			        	{
			        		pValue = Double.parseDouble(paramValues[0]);
			        	}	
					}
			        else if( paramName.equals("quantity"))
					{
			        	if(!(paramValues[0].equalsIgnoreCase("")))
			        	{
			        		quantity = Integer.parseInt(paramValues[0]);
			        	}	
					}	
			        	
			     }
				 // a product credit records its value times quantity, so the checks below weigh that
				 if(type.equalsIgnoreCase("P"))
					amount = pValue*quantity;
				 LedgerInfo record= new LedgerInfo();
				 CreditFileUploadHelper fih=new CreditFileUploadHelper(webContext);
				 LedgerHelper lh=new LedgerHelper(webContext);
				 BalanceHelper Bh= new BalanceHelper(webContext);
				 
				 double maxCreditAmt=lh.getMaxCreditAmtOfMerchant(userKey);
				 
				 	 // A new request id is drawn and checked for prior use before any balance
				 	 // checks.
				 	 String reqId=lh.getRequestID();
				 	 boolean result=fih.checkRequestID(reqId);
				 	 
				 	 if (!result)
				 	 {
					 AccountInfo ai = null;
					 ai = Bh.fetchBalance(userKey);
					 double balance = ai.getBalance();
					 double cashBalance = ai.getCashBalance();
					 // Net balances after the debit; e.g. balance 500 with amount 200 leaves 300,
					 // which passes the balance check.
					 double netBal = balance - amount;
					 double netCashBal = cashBalance - amount;
					 // Negative inputs are refused before any balance comparison.
					 if(amount < 0 || pValue < 0 || quantity < 0)
					 {
						webSession.setException(new Exception("Invalid Amount."));
						forwardPath = "/jsp/creditFosByDistributor.jsp";
					 }
					 else if(netBal >= 0)
					 {
						// For cash credits the net cash balance must stay above zero, so cash 200
						// with amount 200 gives 0 and is refused.
						if(netCashBal<=0 && type.equalsIgnoreCase("C"))
						{
							String exceMsg= new StringBuffer().append("Distributor can not credit more than Cash Balance Amount Rs. ").append(NumberUtil.getFormattedAmount(cashBalance,2)).toString();
							webSession.setException( new Exception(exceMsg));
							forwardPath = "/jsp/creditFosByDistributor.jsp";
						}
						else
						{
							// The amount may equal the merchant maximum; only a larger amount is
							// refused.
							if(maxCreditAmt<amount)
							{
								 String exceMsg = new StringBuffer().append("Amount ").append(NumberUtil.getFormattedAmount(amount,2)).append(" is greater than Maximum Merchant Credit Amount ").append(NumberUtil.getFormattedAmount(maxCreditAmt,2)).append("").toString();
								 webSession.setException( new Exception(exceMsg));
								 forwardPath = "/jsp/creditFosByDistributor.jsp";
							}else
							{
							record.setTransactionId(reqId);	
							record.setFrom(userKey);
							record.setTo(toKey);
							record.setToName(toName);
							record.setTransactionDate(Convdate);
							
							record.setMedium(type);
							record.setProductId(pId);
							record.setProductName(pName);
							record.setProductQuanity(quantity);
							record.setProductValue(pValue);
							// Product credits store value times quantity, matching the amount used
							// for the checks above.
							if(type.equalsIgnoreCase("P"))
								record.setAmount(pValue*quantity);
							else
								record.setAmount(amount);
							
							session.setAttribute("record", record);
							// oldCount changes only here, so a refused form can be sent again with
							// the same random value.
							session.setAttribute("oldCount",rcount);
						    forwardPath = "/jsp/confirmCreditFosByDistributor.jsp";
							}
						}
					 }
					 else
					 {
						String exceMsg= new StringBuffer().append("Distributor can not credit more than Balance Amount Rs. ").append(NumberUtil.getFormattedAmount(balance,2)).toString();
						webSession.setException( new Exception(exceMsg));
						forwardPath = "/jsp/creditFosByDistributor.jsp";  
					 }	  
					 }
					 else
				 	 {
					  if(result) 
						 {
						  	webSession.setException(new Exception("Duplicate Request ID"));
						 }
					  forwardPath = "/jsp/creditFosByDistributor.jsp";
					 }
			   }
				 else
				 {
					 // A repeated random value clears any pending record and sends the user home.
					 forwardPath = "/jsp/home.jsp";
					 session.removeAttribute("record");
					 webSession.setException(new Exception("You are not allowed to clicl Refresh or Back."));
				 }
			}
		   else
			{
				webSession.setException( new Exception("Session has Expired. Please Login Again."));
				forwardPath = "/jsp/login.jsp";
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			webSession.setException(new Exception("Error in Server"));
			forwardPath = "/jsp/login.jsp";
		}
		request.getRequestDispatcher(forwardPath).forward(request,response);
	}
	
	 /**
     * utility function to print data to the logger, or to the console if there is none
     */
	private void println(ILogger logger, String str,	LogType type) {
		// Falls back to standard output when no logger is given.
		if (logger != null)
			logger.println(str, type);
		else
			System.out.println(str);
	}
}
