/*
 * Handles the POST that links a sub product to a product with a quantity, then forwards to
 * /jsp/addProductDetail.jsp or the login page. After the login check it reads productid,
 * subproductid and quantity, asks ProductHelper whether the pair already exists, and inserts the
 * detail only if it does not. errorcode tracks the outcome, and after forwarding any negative code
 * is logged with its message through println.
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
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.ProductHelper;

/**
 * This Servlet is used For Adding Product Details.
*/

public class  AddProductDetailServlet  extends HttpServlet
{
	ILogger ilogger;

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
	               throws ServletException, IOException
	{
      HttpSession session = req.getSession(false);
      IReportContext rCtx = null;
      rCtx = (IReportContext) getServletContext().getAttribute("WebContext");
      PrintWriter out  = res.getWriter();
      WebSession wses=null;    String name;
      String[] values;
       String productid=null;
       String subproductid=null;
       int quantity=0;

       // errorcode stays -3004 unless a branch below sets it: 0 for success, -510 for a failed
       // insert, -523 for an existing pair. The session-expired and exception paths are therefore
       // logged with -3004.
       int errorcode= -3004;
       String msg = "";
       String reqPath = null;

    try
    {

      if ( session == null )
      {
        session = req.getSession(true);
      }

      wses = WebSession.getWebSession( session );



      Date dtNow= rCtx.getDBDateTime();


       // A session without LOGININFORMATION, including one just created above, is sent to the
       // login page.
       if(session.getValue("LOGININFORMATION") != null)
       {
       		DateFormat formatter;
			    formatter = new SimpleDateFormat("dd/MM/yyyy");

       		Enumeration e = req.getParameterNames();
          while (e.hasMoreElements())
          {
            name = (String) e.nextElement();
            values = req.getParameterValues(name);

            if( name.equals("productid") )
            {
              productid = values[0];
            }
            else if( name.equals("subproductid") )
            {
              subproductid = values[0];
            }
            else if( name.equals("quantity") )
            {
              // quantity has no empty check, so an empty or non-numeric value makes parseInt throw
              // and ends in the catch.
              quantity = Integer.parseInt(values[0]);
            }

          } //end loop

          ProductInfo SubProductBean = new ProductInfo();
          ProductHelper sh = new ProductHelper(rCtx);
          SubProductBean.setProductID(productid);
          SubProductBean.setSubProductID(subproductid);
          SubProductBean.setQuantity(quantity);

          // A true result means the pair is already linked: the insert is skipped and errorcode
          // becomes -523.
          boolean subProductExist=sh.isSubProductExist(productid,subproductid);

          if(!subProductExist)
          {
              int result=sh.insertProductDetails(SubProductBean);

               // Only a return of exactly 1 counts as success; for example, 0 yields errorcode
               // -510.
               if(result==1)
               {
                  errorcode=0;
                  msg= "Product Added Successfully";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProductDetail.jsp";
               }
               else
               {
                  errorcode= -510;
                  msg= "Sorry, there was a problem with adding Product. Please try again later";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProductDetail.jsp";
               }
           }
           else
           {
                  errorcode= -523;
                  msg= "Sub Product Already Exist In this Product.";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProductDetail.jsp";
           }
      }
      else
      {
        msg="Session has Expired. Please Login Again.";
		wses.setException(new Exception(msg));
		reqPath="/jsp/login.jsp";
      }

     }//end try
		catch (Exception e)
		{
			e.printStackTrace();
			wses.setException(new Exception("Error In Server."));
			reqPath="/jsp/login.jsp";
		}


		RequestDispatcher rd = req.getRequestDispatcher(reqPath);
		rd.forward(req, res);

      // Logging runs after the forward, so it does not change the response. For example, a
      // duplicate pair logs "Add SubProduct ERROR: -523,Sub Product Already Exist In this
      // Product.".
      if(errorcode<0 )
      {
        println(ilogger,"Add SubProduct ERROR: "+errorcode+","+msg,LogType.INFO);
      }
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
