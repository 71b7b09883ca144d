/*
 * Handles the POST that adds or modifies a sales order's cheque payment record, then forwards to
 * /jsp/addModSalesOrder.jsp with a status message, or to the login page. doPost requires the
 * LOGININFORMATION session attribute, uses the logged-in user's key from the WebSession as the
 * dealer key, and fills a SalesOrderInfo bean from request parameters. SalesOrderHelper first
 * checks the cheque number with isValidChequeNo, and only then inserts or updates according to
 * mode. Results reach the JSP as Exceptions stored with setException.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.DateFormat;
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
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.SalesOrderInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.SalesOrderHelper;

/**
 * This servlet is to add and update Sales Orders.
*/

public class AddModSalesOrderServlet extends HttpServlet
{
	ILogger ilogger;

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
	               throws ServletException, IOException
	{
		String reqPath = null;
    WebSession wses=null ;
		// A session created below has no LOGININFORMATION, so such a request ends on the
		// session-expired branch.
		HttpSession session = req.getSession(false);
		IReportContext rCtx = null;
		rCtx = (IReportContext) getServletContext().getAttribute("WebContext");

     String salesOrdKey = null;
     Date chequeDate = null;
     String chequeNo= null;
     String bankName=null;
     double totalAmount=0;
     String dstDlrKey = null;
     String mode= null;



		 int errorcode= -3004;
		 RequestProcessing reqproc=null;
     reqproc= new RequestProcessing();

     final String ITZEASURL="ItzEASURL";
		 PaymentGatewayMerchantProperties pgproperties = null;
		 String url =null;
		 String devicetype="";
		 String browsertype="";
		 pgproperties= new PaymentGatewayMerchantProperties(ITZEASURL);
		 url =pgproperties.getResource("LoginUrl",   "127.0.0.10");

   	  try
	    {
			if ( session == null ){session = req.getSession(true);}
			wses = WebSession.getWebSession( session );

      Date dtNow= rCtx.getDBDateTime();

       if(session.getValue("LOGININFORMATION") != null)
       {
       		DateFormat formatter;
			    java.util.Date date=null;
			    formatter = new SimpleDateFormat("dd/MM/yyyy");
          String name;
          String[] values;

       		Enumeration e = req.getParameterNames();
            // The dealer key comes from the session user and is not read from any request
            // parameter.
            dstDlrKey= wses.getCommonSess().getUserKey();
          while (e.hasMoreElements())
          {
            name = (String) e.nextElement();
            values = req.getParameterValues(name);

            if( name.equals("salesOrdKey") )
            {
              salesOrdKey = values[0];
            }
            // The else-if chain below hangs on this second salesOrdKey test; mode is matched by
            // its own separate if.
            if( name.equals("salesOrdKey") )
            {
              salesOrdKey = values[0];
            }
             else if(name.equals("chequeDate"))
              {
               // Cheque dates must be day, month and four-digit year separated by slashes. Text
               // the formatter cannot parse throws ParseException and ends in the outer catch.
               date= formatter.parse(values[0]);
                chequeDate=date;
              }
             else if(name.equals("chequeNo"))
             {
               chequeNo = values[0];
             }
             else if(name.equals("bankName"))
             {
              bankName = values[0];
             }
             else if(name.equals("totalAmount"))
             {
				       // totalAmount has no empty check, so an empty field throws
				       // NumberFormatException.
				       totalAmount = Double.parseDouble(values[0]);
             }
             if(name.equals("mode"))
             {
               mode = values[0];
             }

          } //end loop

         SalesOrderInfo SalesOrderInfoBean = new SalesOrderInfo();
         SalesOrderHelper sh = new SalesOrderHelper(rCtx);


         // Only salesOrdKey is set conditionally. The other fields are always set, so any that
         // were missing stay null or 0 on the bean.
         if(salesOrdKey!=null)
         {
           SalesOrderInfoBean.setSalesOrdKey(salesOrdKey);
         }
         SalesOrderInfoBean.setChequeDate(chequeDate);
         SalesOrderInfoBean.setChequeNo(chequeNo);
         SalesOrderInfoBean.setBankName(bankName);
         SalesOrderInfoBean.setTotalAmount(totalAmount);
         SalesOrderInfoBean.setDstDlrKey(dstDlrKey);

				if(mode.equalsIgnoreCase("ADD") || mode.equalsIgnoreCase("MOD"))
        {
          boolean chequeNoExist=false;

          // A true result leads to "Cheque No. Already Exist."; only a false result lets the
          // insert or update run.
          chequeNoExist= sh.isValidChequeNo(dstDlrKey,chequeNo,mode,salesOrdKey);

          if(!chequeNoExist)
          {

         if(mode.equalsIgnoreCase("ADD"))
         {
  				  // insert and update return a result object, and success is any result whose
  				  // isError() is false.
  				  if(!sh.insert(SalesOrderInfoBean).isError())
            {
				        wses.setException(new Exception("Record Added Successfully."));
				        reqPath="/jsp/addModSalesOrder.jsp";
  			    }

              else
              {
				        wses.setException(new Exception("Error in  Inserting Record."));
				        reqPath="/jsp/addModSalesOrder.jsp";
              }
         }

         if(mode.equalsIgnoreCase("MOD"))
         {
             if(!sh.update(SalesOrderInfoBean).isError())
       			 {
				         String msg= "Record Modified Successfully.";
                 // On a successful update the bean replaces the selected sales order held in the
                 // session, so the form reopens with the saved values.
                 wses.getSalesOrderSess().removeSelectedSalesOrderInfo();
	          	   wses.getSalesOrderSess().setSelectedSalesOrderInfo(SalesOrderInfoBean);
				         wses.setException(new Exception(msg));
				         reqPath="/jsp/addModSalesOrder.jsp";
        	}
       			else
              {
				        wses.setException(new Exception("Error in  Updating Sales Order Record."));
				        reqPath="/jsp/addModSalesOrder.jsp";
              }
         }
        }
        else
        {
                wses.setException(new Exception("Cheque No. Already Exist."));
				        reqPath="/jsp/addModSalesOrder.jsp";
        }


        }
        else
        {
          wses.setException(new Exception("Invalid Mode."));
				  reqPath="/jsp/addModSalesOrder.jsp";
        }
      }
      else
      {
					wses.setException(new Exception("Session has Expired. Please Login Again."));
				  reqPath="/jsp/login.jsp";
      }
	 }
	 catch( Exception exp )
	 {
		 // Any exception, including date or number parse failures, is printed and reported as
		 // "Error In Server." on the login page.
		 exp.printStackTrace();
				wses.setException(new Exception("Error In Server."));

				 reqPath="/jsp/login.jsp";
   }
   RequestDispatcher rd = req.getRequestDispatcher(reqPath);
   rd.forward(req, res);
 }

 /**
  * Uses the logger when it is non-null and standard output otherwise.
  */
 private void println(ILogger logger, String msg, LogType type)
 {
		 if ( logger != null )
		 {
			   logger.println( msg, type );
		 }
		 else
		 {
			   System.out.println(msg);
		 }
 }

}
