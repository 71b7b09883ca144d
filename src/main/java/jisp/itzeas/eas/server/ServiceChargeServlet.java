/*
 * Handles a form post that saves a merchant's service charges. It rebuilds a ServiceChargeInfo
 * from the request parameters, stamps it with the session user's key and the database time, and
 * then inserts or updates it through ServiceChargeHelper. The result message reaches the next page
 * through WebSession.setException, and the info object through the session attribute chargeInfo,
 * before the request is forwarded. A session without LOGININFORMATION is sent to the login page,
 * and a failed save is logged after the forward.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.ServiceChargeInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ServiceChargeHelper;

public class ServiceChargeServlet extends HttpServlet 
{
	/**
	 * Read by println; while it is null, log lines go to standard output instead.
	 */
	ILogger ilogger;
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession session = null;
		RequestDispatcher rd = null;
		WebSession wbSession = null;
		String url = null;
		PrintWriter out = response.getWriter();
		Date dbDatetime = null;
		
		// Shared context stored in the servlet context under WebContext; it supplies the database
		// time and is passed to the helper.
		IReportContext wCtx = (IReportContext)getServletContext().getAttribute("WebContext");
		
		String merchantKey = null;
		String merchantName = null;
		double distInitialAmt = 0.00;
	    double dealerInitialAmt = 0.00;
		double distCommAmt = 0.00;
		double dealerMonthlyComm = 0.00;
		String action = "";
		String errMsg = "";
		int errCode=0;
		try 
		{
			// Reuses the current session or creates one, so session is non-null below; a newly
			// created session has no LOGININFORMATION and falls to the expired branch.
			session = request.getSession(false);
			if(session == null)
		    	session = request.getSession(true);
			wbSession = WebSession.getWebSession(session);
		    dbDatetime = wCtx.getDBDateTime();
		    
		    if(!(session.getValue("LOGININFORMATION") == null))
		    {
		    	String buttonValue = request.getParameter("action");
			    ServiceChargeHelper helper = new ServiceChargeHelper(wCtx);
			    ServiceChargeInfo chargeInfo = new ServiceChargeInfo();
		    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			    
				// Each recognised parameter keeps only its first value, and an absent amount stays
				// 0.00; a non-numeric amount makes parseDouble throw, so the catch forwards to the
				// login page.
				Enumeration namesEnumeration = request.getParameterNames();
				while( namesEnumeration.hasMoreElements() )
				{
					String parameterName = (String)namesEnumeration.nextElement();
					String[] parameterValues = request.getParameterValues(parameterName);

					if(parameterName.equals("merchantKey"))
					{
						merchantKey = parameterValues[0];
					}
					else if(parameterName.equals("merchantName"))
					{
						merchantName = parameterValues[0];
					}
					else if(parameterName.equals("distributorInitial"))
					{
						distInitialAmt = Double.parseDouble(parameterValues[0]);
					}
					else if(parameterName.equals("distributorMonthly"))
					{
						distCommAmt = Double.parseDouble(parameterValues[0]);
					}
					// Dealer names are tested apart from the names above; since all six names
					// differ, each parameter still sets at most one value.
					if(parameterName.equals("dealerInitial"))
					{
						dealerInitialAmt = Double.parseDouble(parameterValues[0]);
					}
					else if(parameterName.equals("dealerMonthly"))
					{
						dealerMonthlyComm = Double.parseDouble(parameterValues[0]);
					}
					
				
				}
		    
				chargeInfo.setMerchantKey(merchantKey);chargeInfo.setMerchantName(merchantName);
				chargeInfo.setDistributorInitial(distInitialAmt);chargeInfo.setDistributorMonthly(distCommAmt);
				chargeInfo.setDealerInitial(dealerInitialAmt);chargeInfo.setDealerMonthly(dealerMonthlyComm);
				chargeInfo.setModifiedBy(wbSession.getCommonSess().getUserKey());
				chargeInfo.setModifiedOn(dbDatetime);
				
			    // Action A inserts a new record; a missing action parameter makes this call throw
			    // and ends in the catch block on the login page.
			    if(buttonValue.equalsIgnoreCase("A"))
			    {
				    if(!(helper.insert(chargeInfo).isError()))
				    {
				    	// A successful insert changes the stored action to M, while a failed one
				    	// keeps A.
				    	chargeInfo.setAction("M");
				    	errMsg="Service Charge Save Successfully";
				    }
				    else
				    {
				    	chargeInfo.setAction("A");
				    	errMsg = "Sorry, there was a problem with modifying Service Charge. Please try again later";
				    	errCode=-510;
				    }
				    // The outcome message travels as an Exception on the WebSession for both
				    // success and failure; errCode -510 marks only a failure, for the log line
				    // after the forward.
				    wbSession.setException(new Exception(errMsg));
				    session.setAttribute("chargeInfo", chargeInfo);
					url = new String("/jsp/serviceCharge.jsp");
			    }
			   
			    else if(buttonValue.equalsIgnoreCase(merchantKey))
			    {
	
			    	// Reached when the action value equals the merchant key, ignoring case; the
			    	// record is updated and keeps action M whatever the result.
			    	chargeInfo.setAction("M");
				    if(!(helper.update(chargeInfo).isError()))
				    {
				    	errMsg = "Service Charge Save Successfully";
				    }
				    else
				    {
				    	errMsg = "Sorry, there was a problem with modifying Service Charge. Please try again later";
				    	errCode=-510;
				    }
				    wbSession.setException(new Exception(errMsg));
				    session.setAttribute("chargeInfo", chargeInfo);
					url = new String("/jsp/serviceCharge.jsp");
		
			    }
			    else
			    {
			    	wbSession.setException(new Exception("Invalid Action."));
			    	// Any other action value returns to the list servlet with an Invalid Action
			    	// message, and chargeInfo is not stored.
			    	url = new String("/servlet/ServiceChargeListServlet");
			    }
		    }
		    else
			   {
					//set the session obj for failure
					errMsg = "Session has Expired. Please Login Again.";
					wbSession.setException(new Exception(errMsg));
					url = new String("/jsp/login.jsp");
			   }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			wbSession.setException(new Exception("Error In Server."));
			url = new String("/jsp/login.jsp");		
		}
		// The forward runs after every branch, including the catch; the log call below runs only
		// once it returns, and only when a save failed.
		rd = request.getRequestDispatcher(url);
		rd.forward(request, response);
		if(errCode < 0)
	      println(ilogger,"Mod Service Charge ERROR: "+errCode+","+errMsg,LogType.INFO);
	}	
	/**
	 * Writes to the given logger, or to standard output when that logger is null.
	 */
	private void println(ILogger ilogger,String str, LogType logtype)
	{
		if(ilogger != null)
			ilogger.println(str, logtype);
		else
			System.out.println(str);
	}
	
	
}
