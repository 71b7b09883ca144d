/*
 * Handles a form post that credits a distributor or dealer, either as a cash amount or as a
 * quantity of a product. It reads the request parameters and prices the credit through
 * CreditFileUploadHelper. It writes one ledger row through LedgerHelper unless the request ID was
 * already used. It then notifies the credited account by SMS and email through BalanceHelper.
 * Every outcome, success text included, is stored as an Exception on the WebSession before the
 * request is forwarded to a JSP.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;

public class ConfirmCreditIndRequestServlet extends HttpServlet {

	
    /**
     * The response is always produced by the forward at the end; this method never writes to it
     * directly. The target page depends on the outcome: the credit page for processed, failed or
     * duplicate requests, and the login page for a missing login or any thrown exception.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
    	
    	RequestProcessing requestProcessing = new RequestProcessing();
		 PaymentGatewayMerchantProperties smsProperties = new PaymentGatewayMerchantProperties("SMS");
		 PaymentGatewayMerchantProperties emailProperties = new PaymentGatewayMerchantProperties("Email");
		String message=null;
		HttpSession session = request.getSession(false);
		IReportContext webContext = (IReportContext)this.getServletContext().getAttribute("WebContext");
		DstrDlrInfo dstrDlrInfo=null;
		double commission=0,Amt = 0;
		String loginName=null,dstrdlrCode=null,dstrdlrName = null,productid=null;
		double productvalue=0;
		String productname=null,Type="";
		int quantity=0;
		// -3004 is the starting value; only the SMS failure branch below changes it.
		int insertStatus=-3004;
		String forward="";
		if(session == null)
			session = request.getSession(true);
		WebSession webSession = WebSession.getWebSession(session);
		String subProductName="";
		String commAmt="";
		String requestid = null;
		double commRate=0;
		try{
		// The presence of the LOGININFORMATION session attribute is the test for a logged-in user;
		// without it, nothing is read or written.
		if(session.getValue("LOGININFORMATION")!=null){
			loginName=webSession.getCommonSess().getUserName();
			String from = webSession.getCommonSess().getUserKey();
			Date currDate=webContext.getDBDateTime();
			LedgerInfo ledgerInfo=new LedgerInfo();
			dstrDlrInfo = new DstrDlrInfo();
			CreditFileUploadHelper creditFileUploadHelper = new CreditFileUploadHelper(webContext);
			LedgerHelper  helper=new LedgerHelper(webContext);
			Enumeration params = request.getParameterNames();
			
           
            // Only the first value of each parameter is used and unknown names are ignored. A
            // blank or non-numeric amount makes parseDouble throw, which lands in the outer catch.
            while(params.hasMoreElements()){
                String key = (String)params.nextElement();
                String[] value = request.getParameterValues(key);
                
                if(key.equals("requestid")){
                	requestid = value[0];
                }
               else if(key.equals("amount"))
	            	Amt = Double.parseDouble(value[0]);
	            	
                else if(key.equals("dstrdlrCode"))
                	dstrdlrCode = value[0];
	            	
                else if(key.equals("dstrdlrName"))
                	dstrdlrName = value[0];
	            	
                else if(key.equals("productid"))
                	productid = value[0];
                	
                else if(key.equals("productvalue")){
                	// Blank productvalue and quantity are tolerated and leave the fields at 0.
                	if(!value[0].equalsIgnoreCase(""))
                		productvalue = Double.parseDouble(value[0]);
                }
                	
                else if(key.equals("productname"))
                	productname = value[0];
	            	
                else if(key.equals("quantity")){
	            	if(!value[0].equalsIgnoreCase(""))
	            		quantity=Integer.parseInt(value[0]);
                }
	            	
                else if(key.equals("type"))
                	Type = value[0];
	            
            }
            // Type "C" is a cash credit priced by commission; any other type, including an absent
            // one, takes the product discount path, which also needs productid.
            if(Type.equalsIgnoreCase("C"))
            	dstrDlrInfo=creditFileUploadHelper.calculateCommission(from,Amt,dstrdlrCode);
            else{
            	// In the discount path, commAmt is the difference between the amount and the
            	// helper's figure. For example, Amt 1000 with getCommission 950 gives commAmt
            	// "50.00", which the success message reports as the amount to collect.
            	dstrDlrInfo=creditFileUploadHelper.calculateDiscount(from,Amt,dstrdlrCode,productid);
            	commission=Amt-dstrDlrInfo.getCommission();
            	commAmt=NumberUtil.getFormattedAmount(commission, 2);
            }
            
            // Whichever path ran, commission now holds the helper's figure; only commAmt keeps the
            // difference computed above.
            commission=dstrDlrInfo.getCommission();
            ledgerInfo.setAmount(Amt);
            LedgerInfo ledgerInfo2 = new LedgerInfo();
		
		
		
		ledgerInfo2.setTransactionDate(currDate);
        ledgerInfo2.setTransactionStatus("S");
        ledgerInfo2.setTransactionMode("I");
        ledgerInfo2.setFromName(loginName);
        ledgerInfo2.setFrom(from);
        ledgerInfo2.setTransVia("I");
        ledgerInfo2.setTrailType("C");
        ledgerInfo2.setTransactionId(requestid);
        ledgerInfo2.setTo(dstrdlrCode);
        ledgerInfo2.setAmount(Amt);
        ledgerInfo2.setProductId(productid);
        ledgerInfo2.setProductQuanity(quantity);
        ledgerInfo2.setCommAmt(commission);
        ledgerInfo2.setCommRate(dstrDlrInfo.getCommissionRate());
        ledgerInfo2.setTransactionType("C");
        ledgerInfo2.setCreatedBy(from);
        ledgerInfo2.setMedium(Type);
        
        // Transfer type follows the account type: D gives M-DST and L gives M-DLR, and any other
        // type leaves it unset.
        if(dstrDlrInfo.getType().equalsIgnoreCase("D"))
        	 ledgerInfo2.setTransferType("M-DST");
        else if(dstrDlrInfo.getType().equalsIgnoreCase("L"))
       	 ledgerInfo2.setTransferType("M-DLR");
        
	     // A true result is treated as a duplicate request ID, so no ledger row is written.
	     boolean check= creditFileUploadHelper.checkRequestID(requestid);
	     
     	if(!check){
		int insertLedger=0;

		// A cash credit is booked as product "1" with quantity 1 in the plain ledger; product
		// credits go to the product ledger with the submitted product and quantity.
		if(Type.equalsIgnoreCase("C")){
			ledgerInfo2.setProductId("1");
			ledgerInfo2.setProductQuanity(1);
			insertLedger=helper.insertLedgerDetails(ledgerInfo2);
		}
		else
			insertLedger=helper.insertProductLedgerDetails(ledgerInfo2);
		
					// Only a return value of 1 counts as success. The transaction key shown to the
					// user is read from ledgerInfo2 after the insert.
					if(insertLedger==1){
				        if(Type.equalsIgnoreCase("C")){
				        	if(dstrDlrInfo.getType().equalsIgnoreCase("D"))
				        		message="Distributor "+dstrdlrName+" has been successfully credited Rs."+NumberUtil.getFormattedAmount(Amt, 2)+" By Transaction ID: "+ledgerInfo2.getTransactionKey();
				        		else
				        			message="Dealer "+dstrdlrName+" has been successfully credited Rs."+NumberUtil.getFormattedAmount(Amt, 2)+" By Transaction ID: "+ledgerInfo2.getTransactionKey();
				        }
				        	else{
				        		if(dstrDlrInfo.getType().equalsIgnoreCase("D"))
				        		message="Distributor "+dstrdlrName+" has been successfully credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount(), 2)+" By Transaction ID: "+ledgerInfo2.getTransactionKey()+". Amount to be collected from the distributor is Rs. "+commAmt+".";
				        		else
				        		message="Dealer "+dstrdlrName+" has been successfully credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount(), 2)+" By Transaction ID: "+ledgerInfo2.getTransactionKey()+". Amount to be collected from the dealer is Rs. "+commAmt+".";
				        	}
				        	// The success text travels in the same session slot the JSP uses for
				        	// errors.
				        	webSession.setException(new Exception(message));
				        	BalanceHelper helper2=new BalanceHelper(webContext);
				        	 AccountInfo accountInfo = null;
				        	 // Contact details and balance are those of the credited distributor
				        	 // or dealer, not of the logged-in user.
				        	 accountInfo =helper2.getSMSInformation(dstrdlrCode);
				             double balance=accountInfo.getBalance();
				             String merchantName=accountInfo.getMerchantName();
				             
				             if(accountInfo.getNotifySMS().equalsIgnoreCase("Y")){
				           	  
				           	  String mobileNo=accountInfo.getMobileNo();
				           	  String smsMessage="";
				           	 // For cash the SMS shows the amount plus the commission; for products
				           	 // it shows the ledger amount only.
				           	 if(Type.equalsIgnoreCase("C"))
				           		  smsMessage="You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount()+commission, 2)+" by "+merchantName+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				           	  else
				           		  smsMessage="You have been credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount(), 2)+" by "+merchantName+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				           	  
				           	  

				           	  String smsURL=smsProperties.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
				           	String request2= "mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(smsMessage, "UTF-8");
				           	
				           	String responseMsg=requestProcessing.processRequest(smsURL,request2);
				           	// The gateway reply is read as comma-separated fields. An empty reply
				           	// makes nextElement throw, which lands in the outer catch.
				           	StringTokenizer st = new StringTokenizer(responseMsg,",");
				          	String result=(String)st.nextElement();
				           	// A first field of at most five characters is taken as a numeric code,
				           	// where 0 means sent. A short field that isn't numeric is silently
				           	// ignored. A longer first field sets status -3021 and appends a note
				           	// to message.
				           	if(result.length() <= 5){
				           		try{
				           			int output = Integer.parseInt(result);
				           			String reason = responseMsg.substring(Math.min(result.length()		
				           					+ 1, responseMsg.length()));
				           			switch(output){
				           	        
				           	        	case 0 : responseMsg = "Message Send Successfully";
				           	        	break;
				           	        	default : responseMsg = "Error in Message Sending";
				           			}
				           		} catch(NumberFormatException nfEx){
				           			//do nothing...
				           		}
				           	} else {
				           		insertStatus=-3021;
				           		message=message+" Error sending message to dealer";
				           	}

				           	
				             }
				            	   // The email goes out whether or not SMS notification is
				            	   // enabled.
				            	   String to2=accountInfo.getEmail();
			           			     String from2 =	emailProperties.getResource("EmailFrom", "help@mail.example");
			           			     String smtp = emailProperties.getResource("SmtpHost", "localhost");
			           			     String port = emailProperties.getResource("SmtpPort", "25");
			           			     String text=null;
			           			   if(Type.equalsIgnoreCase("C"))
				           		    text="You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount()+commission, 2)+" by "+merchantName+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				           	   else
				           		    text="You have been credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo2.getAmount(), 2)+" by "+merchantName+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				           	 	String Error=""; 
				       			String sub=merchantName+" Electronic Account Credit Notification";
				       			helper2.sendmail(to2,from2,sub,text,smtp,port);
			           			    
				}
				else
					webSession.setException(new Exception("Error in Inserting Record"));
				forward="/jsp/creditIndRequest.jsp";
	
		}
		else{
			if(check)
				webSession.setException(new Exception("Duplicate Request ID "));
		
		forward="/jsp/creditIndRequest.jsp";
		}
		}
		else{
    		webSession.setException(new Exception("Session has Expired. Please Login Again."));
			 forward="/jsp/login.jsp";
    	}
		}catch(Exception e) {
        	// Any exception along the way, including parse, ledger or notification failures, sends
        	// the user to the login page with a generic error.
        	e.printStackTrace();
        	webSession.setException(new Exception("Error in Server"));
        	forward="/jsp/login.jsp";
        } 

        RequestDispatcher rd = request.getRequestDispatcher(forward);
        rd.forward(request, response);		
    }
}
