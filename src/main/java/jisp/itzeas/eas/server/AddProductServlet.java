/*
 * Handles the POST that creates a product for the logged-in merchant, then forwards to
 * /jsp/addProduct.jsp or the login page. It reads the product name and two discount values from
 * the request and takes the merchant key from the WebSession. ProductHelper then checks whether
 * that name already exists with that merchant key, and the product is inserted only if it does
 * not. The outcome reaches the page through setException, and any negative errorcode is logged
 * after forwarding.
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
 * This is the servlet for adding Products.
*/

public class AddProductServlet extends HttpServlet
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
       String productname= null;
       double distributordiscount = 0;
       double dealerdiscoutn=0;
       String productstatus = null;

       // -3004 is kept on the session-expired and exception paths; 0, -510 and -523 mark success,
       // a failed insert and an existing name.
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


       if(session.getValue("LOGININFORMATION") != null)
       {
       		DateFormat formatter;
			    formatter = new SimpleDateFormat("dd/MM/yyyy");

       		Enumeration e = req.getParameterNames();
          while (e.hasMoreElements())
          {
            name = (String) e.nextElement();
            values = req.getParameterValues(name);

            if( name.equals("productname") )
            {
              productname = values[0];
            }
            else if( name.equals("distributordiscount") )
            {
              // A blank discount becomes 0, while non-numeric text throws in parseDouble and ends
              // in the catch. For example, distributordiscount="" gives 0, but "abc" gives "Error
              // In Server.".
              if(values[0].equalsIgnoreCase(""))
              {
                distributordiscount = 0;
              }
              else
              {
                distributordiscount = Double.parseDouble(values[0]);
              }
            }
            else if( name.equals("dealerdiscount") )
            {
               if(values[0].equalsIgnoreCase(""))
              {
                dealerdiscoutn = 0;
              }
              else
              {
                dealerdiscoutn = Double.parseDouble(values[0]);
              }
            }
            else if( name.equals("productstatus") )
            {
              productstatus = values[0];
            }

          } //end loop

          // The merchant key comes from the session user, so the product is attached to whoever is
          // logged in.
          String merchantKey=wses.getCommonSess().getUserKey();

          ProductInfo ProductInfoBean = new ProductInfo();
          ProductHelper sh = new ProductHelper(rCtx);

          ProductInfoBean.setMerchantKey(merchantKey);
          ProductInfoBean.setProductname(productname);
          ProductInfoBean.setDealerDiscount(dealerdiscoutn);
          ProductInfoBean.setDistrubutorDiscount(distributordiscount);

                    // The existence check takes both the name and the merchant key; a true result
                    // skips the insert and sets -523.
                    boolean productExist=sh.isProductExist(productname,merchantKey);

          if(!productExist)
          {
                // Success is any result whose isError() is false; otherwise errorcode is -510.
                if(!sh.insert(ProductInfoBean).isError())
                {
                  errorcode=0;
                  msg= "Product Added Successfully";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProduct.jsp";
                }
                else
                {
                  errorcode= -510;
                  msg= "Sorry, there was a problem with adding Product. Please try again later";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProduct.jsp";
                }
           }
           else
           {
                  errorcode= -523;
                  msg= "Product Already Exist.";
				          wses.setException(new Exception(msg));
				          reqPath="/jsp/addProduct.jsp";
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

      // Logged after forwarding, with the same "Add SubProduct ERROR" prefix, e.g. "Add SubProduct
      // ERROR: -523,Product Already Exist.".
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
