/*
 * Handles the POST that creates a sub product with a numeric value for the logged-in merchant,
 * then forwards to /jsp/addSubProduct.jsp or the login page. It reads subproductname and
 * subproductvalue and takes the merchant key from the WebSession. SubProductHelper inserts the sub
 * product only when the existence check for that name and merchant key returns false. Outcomes
 * reach the page through setException, and negative error codes are logged after forwarding.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.PrintWriter;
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
import jisp.itzeas.SubProductInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.SubProductHelper;

/**
 * This is the servlet for adding Sub Products.
*/

public class AddSubProductServlet extends HttpServlet
{
	ILogger ilogger;

	protected void doPost(HttpServletRequest req, HttpServletResponse res)	               throws ServletException, IOException
	{
      HttpSession session = req.getSession(false);
      IReportContext rCtx = null;
      rCtx = (IReportContext) getServletContext().getAttribute("WebContext");
      PrintWriter out  = res.getWriter();
      WebSession wses=null;    String name;
      String[] values;
       String subproductname= null;
       String subproductvalue = null;
       String msisdn="";

       // errorcode stays -3004 on the session-expired and exception paths, so those are logged
       // too; success sets 0.
       int errorcode= -3004;
       String msg = "";
       String reqPath = null;

    try
    {
      if ( session == null ){session = req.getSession(true);}

      wses = WebSession.getWebSession( session );

      Date dtNow= rCtx.getDBDateTime();


       // A session without LOGININFORMATION, including one just created, is sent to the login
       // page.
       if(session.getValue("LOGININFORMATION") != null)
       {
       		DateFormat formatter;			    formatter = new SimpleDateFormat("dd/MM/yyyy");
          String merchantkey= null;


       		Enumeration e = req.getParameterNames();          while (e.hasMoreElements())          {
            name = (String) e.nextElement();            values = req.getParameterValues(name);

            if( name.equals("subproductname") )            {              subproductname = values[0];            }            else if( name.equals("subproductvalue") )            {              subproductvalue = values[0];            }          } //end loop

          merchantkey=wses.getCommonSess().getUserKey();

          // subproductvalue is converted here, after the loop. If it is missing, parseDouble gets
          // null and throws NullPointerException; an empty or non-numeric value throws
          // NumberFormatException. Both end in the catch.
          SubProductInfo SubProductBean = new SubProductInfo();          SubProductHelper sh = new SubProductHelper(rCtx);          SubProductBean.setSubProductname(subproductname);          SubProductBean.setValue(Double.parseDouble(subproductvalue));
          SubProductBean.setMerchantKey(merchantkey);

          // Existence is checked by name plus merchant key; a true result gives errorcode -523 and
          // no insert.
          boolean subProductExist=sh.isSubProductExist(subproductname,merchantkey);

          if(!subProductExist)
          {
                // Success is any result whose isError() is false; otherwise errorcode becomes
                // -510.
                if(!sh.insert(SubProductBean).isError())
                {
                  errorcode=0;
                  msg= "Sub Product Added Successfully";				          wses.setException(new Exception(msg));				          reqPath="/jsp/addSubProduct.jsp";
                }
                else
                {
                  errorcode= -510;
                  msg= "Sorry, there was a problem with adding SubProduct. Please try again later";				          wses.setException(new Exception(msg));				          reqPath="/jsp/addSubProduct.jsp";
                }
           }
           else
           {
                  errorcode= -523;
                  msg= "Sub Product Already Exist.";				          wses.setException(new Exception(msg));				          reqPath="/jsp/addSubProduct.jsp";
           }

      }
      else      {        msg="Session has Expired. Please Login Again.";		wses.setException(new Exception(msg));		reqPath="/jsp/login.jsp";      }
     }//end try
		catch (Exception e)		{			e.printStackTrace();			wses.setException(new Exception("Error In Server."));			reqPath="/jsp/login.jsp";		}
		// Every path has set reqPath by this point, and the forward happens before any logging.
		RequestDispatcher rd = req.getRequestDispatcher(reqPath);		rd.forward(req, res);
	      // Only negative codes are logged, e.g. "Add SubProduct ERROR: -510,Sorry, there was a
	      // problem with adding SubProduct. Please try again later" after a failed insert.
	      if(errorcode<0 )      {        println(ilogger,"Add SubProduct ERROR: "+errorcode+","+msg,LogType.INFO);      }

   }

 /**
  * Uses the logger when it is non-null and standard output otherwise.
  */
 private void println(ILogger logger, String msg, LogType type)
 {		 if ( logger != null )		 {			   logger.println( msg, type );		 }		 else		 {			   System.out.println(msg);		 }
 }

}
