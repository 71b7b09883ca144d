/*
 * Handles the POST that adds or modifies one sales order detail line, then forwards to a JSP with
 * a status message. doPost makes sure a session exists and checks for the LOGININFORMATION
 * attribute. It then copies request parameters into a SalesOrderDetailsInfo bean and hands the
 * bean to SalesOrderHelper for insert or update, according to the mode parameter. After a
 * successful change it reloads the order's detail list and replaces the copy held in the
 * WebSession's sales order holder, so the page shows fresh rows. The outcome text reaches the JSP
 * as an Exception stored with setException, not thrown. sendmail wraps MailSend for one plain-text
 * message, and println writes to a logger or to standard output.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.report.server.MailSend;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.SalesOrderDetailsInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.SalesOrderHelper;

/**
 * This servlet is to add and update Sales Order Details.
*/

public class AddModSalesOrderDetServlet extends HttpServlet
{
	ILogger ilogger;

	/**
	 * Every branch, including the catch, sets reqPath, and the request is forwarded to it at the
	 * end. Session expiry and any exception go to /jsp/login.jsp; every other outcome goes to
	 * /jsp/salesOrderDetails.jsp.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
	               throws ServletException, IOException 
	{
		String reqPath = null;
    WebSession wses=null ;
		// getSession(false) does not create a session; one is created only inside the try. A
		// freshly created session lacks LOGININFORMATION, so such a request takes the
		// session-expired branch.
		HttpSession session = req.getSession(false);
		IReportContext rCtx = null;
		// The report context is shared through the servlet context under WebContext; it supplies
		// the database time and backs SalesOrderHelper.
		rCtx = (IReportContext) getServletContext().getAttribute("WebContext");

     String salesOrdKey = null;
     String salesOrdDetKey = null;
     String type= null;
     double amount=0;
     String productid = null;
     String productname = null;
     int productQuantity = 0;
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

      // Database time is fetched before the login check and later becomes the order date of the
      // detail bean.
      Date dtNow= rCtx.getDBDateTime();

       if(session.getValue("LOGININFORMATION") != null)
       {
       		DateFormat formatter;
			    formatter = new SimpleDateFormat("dd/MM/yyyy");
          String name;
          String[] values;

       		// Only the first value of each parameter is used, and names not tested below are
       		// ignored.
       		Enumeration e = req.getParameterNames();
          while (e.hasMoreElements())
          {
            name = (String) e.nextElement();
            values = req.getParameterValues(name);

            if( name.equals("salesOrdKey") )
            {
              salesOrdKey = values[0];
            }
             else if(name.equals("salesOrdDetKey"))
              {
                salesOrdDetKey = values[0];
              }
             else if(name.equals("type"))
             {
               type = values[0];
             }
             else if(name.equals("productid"))
             {
              productid = values[0];
             }
             else if(name.equals("productname"))
             {
				       productname = values[0];
             }
             else if(name.equals("productQuantity"))
             {
               // An empty quantity becomes 0. Any other non-integer text makes parseInt throw,
               // which the outer catch turns into "Error In Server." and the login page.
               if(values[0].equalsIgnoreCase(""))
               {
                 productQuantity =0;
               }
               else
               {
                 productQuantity = Integer.parseInt(values[0]);
               }
             }
             // amount and mode are tested with separate ifs rather than in the else-if chain; a
             // name matches at most one test, so the result is the same. amount has no
             // empty-string guard, so an empty value throws in parseDouble.
             if(name.equals("amount"))
             {
               amount = Double.parseDouble(values[0]);
             }

             if(name.equals("mode"))
             {
               mode = values[0];
             }

          } //end loop

         SalesOrderDetailsInfo SalesOrdrDetInfoBean = new SalesOrderDetailsInfo();
         SalesOrderHelper sh = new SalesOrderHelper(rCtx);

         SalesOrdrDetInfoBean.setSalesOrdKey(salesOrdKey);

         // Optional fields are set only when supplied, so otherwise the bean keeps its own
         // default. For quantity, 0, whether the field was absent or empty, counts as not
         // supplied.
         if(salesOrdDetKey!=null)
         {
           SalesOrdrDetInfoBean.setSalesOrdDetKey(salesOrdDetKey);
         }
         SalesOrdrDetInfoBean.setType(type);

         if(productid!=null)
         {
           SalesOrdrDetInfoBean.setProductid(productid);
         }

         if(productname!=null)
         {
           SalesOrdrDetInfoBean.setProductname(productname);
         }

         if(productQuantity!=0)
         {
           SalesOrdrDetInfoBean.setProductQuantity(productQuantity);
         }

         SalesOrdrDetInfoBean.setAmount(amount);


         SalesOrdrDetInfoBean.setOrderDate(dtNow);
         // Every detail saved here gets status "W" and the current database time, whatever the
         // form sent.
         SalesOrdrDetInfoBean.setStatus("W");

				// Modes compare case-insensitively, so "add" and "Mod" are accepted; any other
				// value leads to "Invalid Mode.".
				if(mode.equalsIgnoreCase("ADD") || mode.equalsIgnoreCase("MOD"))
        {
				   if(mode.equalsIgnoreCase("ADD"))
           {
  				    // Only a return of exactly 1 counts as success. For example, 0 leads to "Error
  				    // in  Inserting Record." and leaves the session list untouched.
  				    if(sh.insertSalesOrderDetails(SalesOrdrDetInfoBean)==1)
              {
							  SalesOrderDetailsInfo[] rs= sh.getSalesOrderDetailsList(salesOrdKey);
                // The cached list is removed and then replaced with the list just read for
                // salesOrdKey, so the page shows the new row.
                wses.getSalesOrderSess().removeSalesOrderDetailsInfo();
                wses.getSalesOrderSess().setSalesOrderDetailsInfo(rs);
				        wses.setException(new Exception("Record Added Successfully."));
				        reqPath="/jsp/salesOrderDetails.jsp";
  			    }
              else
              {
                wses.setException(new Exception("Error in  Inserting Record."));
				        reqPath="/jsp/salesOrderDetails.jsp";
              }
           }

           if(mode.equalsIgnoreCase("MOD"))
           {
             if(sh.updateSalesOrderDetails(SalesOrdrDetInfoBean)==1)
       			 {
						     SalesOrderDetailsInfo[] rs= sh.getSalesOrderDetailsList(salesOrdKey);
                 wses.getSalesOrderSess().removeSalesOrderDetailsInfo();
	          	   wses.getSalesOrderSess().setSalesOrderDetailsInfo(rs);
				         String msg= "Record Modified Successfully.";
                 // After an update, the edited bean becomes the selected detail in the session,
                 // and the page is opened with mode=ADD.
                 wses.getSalesOrderSess().removeSelectedSalesOrderDetailsInfo();
	          	   wses.getSalesOrderSess().setSelectedSalesOrderDetailsInfo(SalesOrdrDetInfoBean);
				         wses.setException(new Exception(msg));
				         reqPath="/jsp/salesOrderDetails.jsp?mode=ADD";
        	}
       			else
              {
                wses.setException(new Exception("Error in  Updating Sales Order Record Details."));
				        reqPath="/jsp/salesOrderDetails.jsp";
              }
           }


        }
        else
        {
          wses.setException(new Exception("Invalid Mode."));
				  reqPath="/jsp/salesOrderDetails.jsp";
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
		 // Any exception, such as a number format error, is printed and reported as "Error In
		 // Server.", with the login page as the target.
		 exp.printStackTrace();
				wses.setException(new Exception("Error In Server."));

				 reqPath="/jsp/login.jsp";
   }
   // Forwarding sits after the try, so every path, success or failure, renders a JSP rather than
   // writing output here.
   RequestDispatcher rd = req.getRequestDispatcher(reqPath);
   rd.forward(req, res);
 }
 /**
  * Returns true only when ms.send() completes without throwing; any failure leaves rc false.
  */
 private boolean sendmail(String Email,String FromEmail,String Subject,String Message,String mailhost,String mailport)
        {

        boolean rc = false;

        boolean smtpConnectionFailed = false;
        boolean messageSentToAdmin = false;


         try
         {
         MailSend ms = new MailSend(mailhost,mailport);

         ms.setFrom(FromEmail);
         ms.setTo(Email);
         ms.setSubject(Subject);
         ms.setMsgText(Message);
         ms.setContentType("text/plain");


         ms.send();                 // send the mail
	       rc = true;                                    // Mail has been successfully Sent
         smtpConnectionFailed = false;
         messageSentToAdmin = false;

         }catch (MessagingException e) {
                    // Walks the chain of nested exceptions. An entry whose package string equals
                    // "javax.mail" moves on to its own next exception and prints it. The first
                    // entry that does not match ends the loop, after setting smtpConnectionFailed
                    // if its package string equals "java.net".
                    Exception ex = e.getNextException();
    while (ex != null) {

                                         String PakagePath = ex.getClass().getPackage().toString();

 													      if (PakagePath.equals("javax.mail") )
 													        {
 	                       											  ex = ((MessagingException)ex).getNextException();
 	                        										System.out.println("exec"+ex);
 	                        										continue;
 	                       				                   }
 															 else if (PakagePath.equals("java.net") )
 															      smtpConnectionFailed = true;
                                                          										break;

    }


      }
    catch (Exception e) {
    System.out.println("Some other problem in sending mail: "+e);
    System.out.println("Emailserver reports: Could not send mail due to some unspecified reason.");

      }

      // On a connection failure the method prints a notice and builds an alert text with the
      // current time into the local Message; rc stays false.
      if (smtpConnectionFailed == true) {
              System.out.println("Could not connect to SMTP SERVER");
        if(messageSentToAdmin == false)
        {

           Message = "Alert: Emailserver could not contact SMTP SERVER at "+new Date(System.currentTimeMillis())+" May be a network error. ";
           messageSentToAdmin = true;
         }
    }
    return rc;

}

 /**
  * Writes through the given logger when one is present and falls back to standard output when it
  * is null.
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
