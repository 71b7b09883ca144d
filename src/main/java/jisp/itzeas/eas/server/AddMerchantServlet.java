/*
 * Handles a POST that creates a merchant: it copies known form parameters into a MerchantInfo,
 * asks MerchantHelper whether the username or merchant key is already taken, and inserts the
 * record only if neither is. A session holding LOGININFORMATION is required; without it the
 * request goes to the login page. The outcome text is stored on the WebSession as an Exception,
 * and the request is then forwarded to a JSP that can show it. Any exception thrown along the way
 * sends the user to the login page with a generic server-error message.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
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
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.MerchantHelper;

public class AddMerchantServlet extends HttpServlet
{

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
	  // Passing false does not create a session here; one is created inside the try when missing,
	  // so the WebSession always has somewhere to hold the outcome message.
	  HttpSession httpsession=request.getSession(false);
	  // The shared IReportContext under "WebContext" supplies both the database clock and the
	  // context MerchantHelper is built on.
	  IReportContext webContext= (IReportContext) getServletContext().getAttribute("WebContext");
	  String temp=null;
	  String forward=null;
	  int errorCode=-3005;
	  String errorMessage="";
		String merchantKey=null;
		String merchantName=null;
		String userName=null;;
		String password=null;
		String conPassword=null;
		String address1=null;
		String address2=null;
		String city=null;
		String state=null;
		String pincode=null;
		String creditDstr=null;
		String creditDlr=null;
		double dlrCommission=0.0;
		double distributorCommission=0.0;
		String dlrToDstr=null;
		String dstrToCustomer=null;
		String mobileTrans=null;
		String terminalTrans=null;
		String internetTrans=null;
		String notifySMS=null;
		double maxCreditAmt=0.0;
		String merchantURL=null;
		int noCustomField=0;
		String custField1=null;
		String custField2=null;
		String custField3=null;
		String verifyCustField=null;
		String verifyURL=null;
	
	WebSession websession=null;

    try
    {
    	// A newly created session has no LOGININFORMATION, so this path always ends in the
    	// session-expired branch below.
    	if(httpsession==null)
    		httpsession=request.getSession(true);
    	websession=WebSession.getWebSession(httpsession);
        IReportContext reportContext = webContext;
        // The created date comes from the database clock rather than the JVM clock, so stored
        // timestamps follow the database server.
        Date curDate = reportContext.getDBDateTime();
    	
   		// getValue is the older name for getAttribute; the mere presence of LOGININFORMATION is
   		// the only login check in this servlet.
   		if(httpsession.getValue("LOGININFORMATION")!=null) 
    	{
		   SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
		   // Only the first value of each parameter is used and unrecognised names are ignored; a
		   // field whose parameter is absent stays null, or 0 for numbers.
		   Enumeration reqParamName = request.getParameterNames();
		   while (reqParamName.hasMoreElements()) 
		   {
			  temp=(String)reqParamName.nextElement();
			  String reqParamValues[] = request.getParameterValues(temp);
			  if(temp.equals("merchantKey"))
			  {
				  merchantKey=reqParamValues[0];
			  }
			  else if(temp.equals("merchantName"))
			  {
				  merchantName=reqParamValues[0];
			  }
			  else if(temp.equals("merchantusername"))
			  {
				  userName=reqParamValues[0];
			  }
			  else if(temp.equals("merchantpassword"))
			  {
				  password=reqParamValues[0];
			  }
			  else if(temp.equals("conpassword"))
			  {
				  conPassword=reqParamValues[0];
			  }
			  else if(temp.equals("addr1"))
			  {
				  address1=reqParamValues[0];
			  }
			  else if(temp.equals("addr2"))
			  {
				  address2=reqParamValues[0];
			  }
			  else if(temp.equals("city"))
			  {
				  city=reqParamValues[0];
			  }
			  else if(temp.equals("state"))
			  {
				  state=reqParamValues[0];
			  }
			  else if(temp.equals("pincode"))
			  {
				  pincode=reqParamValues[0];
			  }
			  else if(temp.equals("creditDstr"))
			  {
				  creditDstr=reqParamValues[0];
			  }
			  else if(temp.equals("creditDlr"))
			  {
				  creditDlr=reqParamValues[0];
			  }
			  else if(temp.equals("dstrCommission"))
			  {
				  // An empty commission keeps the 0.0 default; text such as "abc" throws
				  // NumberFormatException, which the outer catch turns into the login page with
				  // "Error In Server.".
				  if(!reqParamValues[0].equalsIgnoreCase(""))
					  distributorCommission=Double.parseDouble(reqParamValues[0]);
			  }
			  else if(temp.equals("dlrCommission"))
			  {
				  if(!reqParamValues[0].equalsIgnoreCase(""))
					  dlrCommission=Double.parseDouble(reqParamValues[0]);
			  }
			  else if(temp.equals("dlrTodstr"))
			  {
				  dlrToDstr=reqParamValues[0];
			  }
			  else if(temp.equals("dstrTocust"))
			  {
				  dstrToCustomer=reqParamValues[0];
			  }
			  else if(temp.equals("enbMobile"))
			  {
				  mobileTrans=reqParamValues[0];
			  }
			  else if(temp.equals("enbTerminal"))
			  {
				  terminalTrans=reqParamValues[0];
			  }
			  else if(temp.equals("enbInternet"))
			  {
				  internetTrans=reqParamValues[0];
			  }
			  else if(temp.equals("notify"))
			  {
				  notifySMS=reqParamValues[0];
			  }
			  else if(temp.equals("maxCreditAmt"))
			  {
				  // There is no empty check here, so an empty maxCreditAmt makes
				  // Double.parseDouble throw and the request ends in the outer catch.
				  maxCreditAmt=Double.parseDouble(reqParamValues[0]);
			  }
			  else if(temp.equals("merchantURL"))
			  {
				  merchantURL=reqParamValues[0];
			  }
			  
			  else if(temp.equals("noCustom"))
			  {
				  // As with maxCreditAmt, an empty or non-numeric noCustom value throws and ends
				  // in the outer catch.
				  noCustomField=Integer.parseInt(reqParamValues[0]);
			  }
			  else if(temp.equals("custField1"))
			  {
				  custField1=reqParamValues[0];
			  }
			  else if(temp.equals("custField2"))
			  {
				  custField2=reqParamValues[0];
			  }
			  else if(temp.equals("custField3"))
			  {
				  custField3=reqParamValues[0];
			  }
			  else if(temp.equals("verifyCustomField"))
			  {
				  verifyCustField=reqParamValues[0];
			  }
			  else if(temp.equals("verifyURL"))
			  {
				  verifyURL=reqParamValues[0];
			  }
			
		   }
		   MerchantInfo merchantInfo=new MerchantInfo();
		   MerchantHelper merchantHelper=new MerchantHelper(reportContext);
		   
		   merchantInfo.setMerchantKey(merchantKey);
		   merchantInfo.setMerchantName(merchantName);
		   merchantInfo.setUsername(userName);
		   merchantInfo.setPassword(password);
		   merchantInfo.setAddr1(address1);
		   merchantInfo.setAddr2(address2);
		   merchantInfo.setCity(city);
		   merchantInfo.setState(state);
		   merchantInfo.setPincode(pincode);
		   merchantInfo.setCreditDstr(creditDstr);
		   merchantInfo.setCreditDlr(creditDlr);
		   merchantInfo.setDstrCommission(distributorCommission);
		   merchantInfo.setDlrCommission(dlrCommission);
		   merchantInfo.setDlrToDstr(dlrToDstr);
		   merchantInfo.setDstrToCustomer(dstrToCustomer);
		   merchantInfo.setMobileTrans(mobileTrans);
		   merchantInfo.setTerminalTrans(terminalTrans);
		   merchantInfo.setInternetTrans(internetTrans);
		   merchantInfo.setNotifySMS(notifySMS);
		   merchantInfo.setMaxCreditAmount(maxCreditAmt);
		   merchantInfo.setMerchantURL(merchantURL);
		   merchantInfo.setNoFields(noCustomField);
		   merchantInfo.setCustomField1(custField1);
		   merchantInfo.setCustomField2(custField2);
		   merchantInfo.setCustomField3(custField3);
		   merchantInfo.setVerifyCustomField(verifyCustField);
		   merchantInfo.setVerifyURL(verifyURL);
		   // The creator is the username held in the WebSession's common session for the logged-in
		   // user.
		   merchantInfo.setCreatedBy(websession.getCommonSess().getUserName());
		   merchantInfo.setCreatedDate(curDate);
		   // Every merchant created here gets type "M" and status "A".
		   merchantInfo.setType("M");
		   merchantInfo.setStatus("A");
		   
		   // The username is checked before the merchant key, so a taken username is reported even
		   // when the key is also taken.
		   if(merchantHelper.isUserNameExist(userName))
		   {
			   forward ="/jsp/addMerchant.jsp";
			   websession.setException(new Exception("User Name Already Exist."));
		   }
		   else
		   {
			   if(!merchantHelper.isMerchantExist(merchantKey))
			   {
				   // Success is read from the insert result's isError flag; success text is also
				   // passed through setException, because the JSP reads its message from that
				   // slot.
				   if(!merchantHelper.insert(merchantInfo).isError())
				   {
					   errorCode=0;
					   forward ="/jsp/addMerchant.jsp";
					   websession.setException(new Exception("Merchant Added Successfully"));
				   }
				   else
				   {
					   forward ="/jsp/addMerchant.jsp";
					   websession.setException(new Exception("Error In Insering Merchant Record. Please try Again later"));
				   }
			   }
			   else
			   {
				   forward ="/jsp/addMerchant.jsp";
				   websession.setException(new Exception("Merchant Already Exist"));
			   }
		   }
    	}
   		else
   		{
   			forward="/jsp/login.jsp";
   			websession.setException(new Exception("Session has Expired. Please Login Again."));
   		}
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	forward="/jsp/login.jsp";
    	websession.setException(new Exception("Error In Server."));
    }
    // Each branch above and the catch assign forward, so the dispatcher always gets a path.
    RequestDispatcher requestdispatcher = request.getRequestDispatcher(forward);requestdispatcher.forward(request,response);
  }

}
