/*
 * Exposes a POST endpoint that deducts the monthly service charge, but only for callers whose
 * remote address appears in a comma-separated IP list read from merchant properties in init.
 * doPost matches the caller against that list, runs the deduction through a helper built on the
 * shared web context, and answers with one "code,message" line. The list is held in a static
 * field, so init must run before requests are served.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.server.ServiceChargeHelper;
import jisp.paymentgw.DataValidation;

public class MonthlyServiceChargeServlet extends HttpServlet {

	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	private static String ips;
    PaymentGatewayMerchantProperties pgmp ; 
	
	public void init() throws ServletException {
        pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
        dv=new DataValidation();
        rp = new RequestProcessing();
        // Falls back to a single address when the property is absent; entries are not trimmed, so
        // "a, b" yields " b", which never equals a caller address.
        ips = pgmp.getResource("ItzCashIPList","127.0.0.10");
    }
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		int ack=0;
		int ackCode = -3004;
		String actionMessage ="";
		PrintWriter out = response.getWriter();
		IReportContext rctx = null;
		HttpSession session = request.getSession(false);
		rctx = (IReportContext) getServletContext().getAttribute("WebContext");
        // Runs outside the try, so a missing "WebContext" attribute or a failing date lookup
        // reaches the container instead of producing the -3000 reply.
        Date dbSysDate = rctx.getDBDateTime();
        
        if(session==null){
        	session = request.getSession(true);
        }
		try {
			StringTokenizer st = new StringTokenizer(ips,",");
			String ip = null;
			String reqIP = request.getRemoteAddr();
			// only callers from the configured IP list may trigger the charge
	        while(st.hasMoreElements())
	        	{
	        	  ip=(String)st.nextElement();
	        	  if(reqIP.equals(ip))
	        		  {
	        		  	ack=1;
	        		  	break;
	        		  }
	        	} 
	        println(ilogger, "Monthly Service Charge : ", LogType.INFO);
	        if(ack==1){
		        ServiceChargeHelper sch = new ServiceChargeHelper(rctx);
				int st1 = sch.deductMonthlyCharge();
		        
				// Only a helper result of 1 counts as success; any other value gives -510.
				if(st1 == 1)
		        {
		        	ackCode = 0;
		            actionMessage = "Monthly Service Charge Collected Successfully on "+dbSysDate;
		        }
		        else
		        {
		        	ackCode = -510;
		            actionMessage="Error In Monthly Service Charge Collection";
		        }
	        } else {
	        	ackCode = -4000;
				actionMessage = "You are not authorised to access this page";
	        }
        } catch (Exception exp) {
    		ackCode = -3000;
    		actionMessage = "Error in Server";
    		exp.printStackTrace();
    	}
        
        // Failure codes are all negative, so only failures are logged with their code.
        if (ackCode < 0)
        {
            println(ilogger, "Monthly Service Charge : " + ackCode + "," + actionMessage, LogType.INFO);
        }
        // For example, a caller missing from the list receives "-4000,You are not authorised to
        // access this page".
        out.println(ackCode + "," + actionMessage);
	}
	private void println(ILogger ilogger, String msg, LogType level)
	    {
	        if(ilogger != null)
	            ilogger.println(msg, level);
	        else
	            System.out.println(msg);
	    }
}
