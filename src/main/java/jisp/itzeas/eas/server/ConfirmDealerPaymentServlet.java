/*
 * Pays a merchant on behalf of a logged-in dealer. It records a ledger debit first, then reports
 * the payment to the selected merchant's URL, and writes a reversal if the merchant rejects it. A
 * successful payment is then confirmed to the dealer by SMS and email. Duplicate order IDs and
 * non-positive amounts are refused before anything is written. The outcome text is stored as an
 * Exception on the WebSession and shown by the JSP the request is forwarded to.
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
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;

public class ConfirmDealerPaymentServlet extends HttpServlet{
	
	/**
	 * Replaced with a new instance at the start of every doPost; it sends both the merchant
	 * request and the SMS request.
	 */
	RequestProcessing rp;
	PaymentGatewayMerchantProperties pgmp;

    /**
     * Control leaves the method along one of three routes: the early reversal forward and return,
     * the shared forward after the login check, or the forward inside the catch. Exactly one of
     * these runs for a request that completes normally.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
    	rp = new RequestProcessing();
    	 PaymentGatewayMerchantProperties smsProperties = new PaymentGatewayMerchantProperties("SMS");
		 PaymentGatewayMerchantProperties emailProperties = new PaymentGatewayMerchantProperties("Email");

		String message =null;
		HttpSession session = request.getSession(false);
		WebSession webSession = null;
		IReportContext webContext = (IReportContext)this.getServletContext().getAttribute("WebContext");
		int paymentStatus=-3005;
		String errorMessage="";
		String forward = "";
		String from = "";
		String to = "";
		String custfield1 = "";
		String custfield3 = "";
		String custfield2 = "";
		String merchantName = "";
		String type="";
		String subProductId="";
		String subProductName="";
		int quantity=0;
		String requestId= "";
		String commission= "";
		String orderId="";
		double amount = 0;
		try{
		if(session == null)
			session = request.getSession(true);
		webSession = WebSession.getWebSession(session);
		Date currDate=webContext.getDBDateTime();
				
			// A missing LOGININFORMATION attribute means the session is not logged in; the user is
			// sent to the login page and nothing is written.
			if(session.getValue("LOGININFORMATION")!=null){
				
			Enumeration params = request.getParameterNames();
	         // Only the first value of each parameter is used. A non-numeric amount throws and
	         // ends on the login page through the catch.
	         while(params.hasMoreElements()){
	               String key = (String)params.nextElement();
	               String[] value = request.getParameterValues(key);
	               if(key.equals("orderid"))
		            	orderId = value[0];
	               else if(key.equals("merchantKey"))
		            	to = value[0];
	               else if(key.equals("merchantName"))
		            	merchantName = value[0];
	               else if(key.equals("customField1"))
		            	custfield1 = value[0];
	               else if(key.equals("customField2"))
		            	custfield2 = value[0];
	               else if(key.equals("customField3"))
		            	custfield3 = value[0];
	               else if(key.equals("amount"))
		            	amount = Double.parseDouble(value[0]);
	                else if(key.equals("type"))
	                 	type = value[0];
		         else if(key.equals("subproductid"))
		            	subProductId = value[0];
		         else if(key.equals("subproductname"))
		          	subProductName = value[0];
		            	
		            	
		            	
	            }
	         
	         // The payment is reported to the URL of the merchant currently selected in the
	         // dealer's merchant session.
	         String merchantURL=webSession.getMerchantSess().getSelectedMerchantInfo().getMerchantURL();
		     webSession.getMerchantSess().getSelectedMerchantInfo().getNoFields();
		    from= webSession.getCommonSess().getUserKey();
		    LedgerInfo ledgerInfo=new LedgerInfo();
		    LedgerHelper helper=new LedgerHelper(webContext);
	  	    // Processing goes ahead only for an unused order ID and an amount above zero. A zero
	  	    // or negative amount gets "Invalid Amount." and a reused ID gets "Duplicate Order ID".
	  	    boolean check= helper.checkOrderID(orderId);
		     	if(!check && amount > 0) 
		        {
		      // The ledger entry runs from the dealer (from) to the merchant key (to), with trail
		      // type T and transfer type DLR-M. It is written before the merchant is contacted, so
		      // a refusal later has to be undone by a reversal.
		      ledgerInfo.setTransactionId(orderId);
		         		 ledgerInfo.setTo(to);
		         		ledgerInfo.setToName(merchantName);
		         		ledgerInfo.setFromName(webSession.getCommonSess().getUserName());
		         		ledgerInfo.setFrom(webSession.getCommonSess().getUserKey());
		         		ledgerInfo.setUserType("L");
		         		ledgerInfo.setCustfield1(custfield1);
		         		ledgerInfo.setCustfield2(custfield2);
		         		ledgerInfo.setCustfield3(custfield3);
		         		ledgerInfo.setAmount(amount);
		         		ledgerInfo.setTransactionDate(currDate);
		         		ledgerInfo.setTransactionStatus("S");
		         		ledgerInfo.setTransactionMode("I");
		         		ledgerInfo.setTrailType("T");
		         		ledgerInfo.setMedium(type);
		         		ledgerInfo.setSubProductId(subProductId);
		        		ledgerInfo.setSubProductName(subProductName);
		        		ledgerInfo.setSubProductQuantity(1);
		        		ledgerInfo.setTransferType("DLR-M");
		        		ledgerInfo.setCreatedBy(webSession.getCommonSess().getUserKey());
		        		ledgerInfo.setTransactionType("T");
		      
		                    int  insertStatus=0;
		         		
		                     // Cash payments are booked as sub-product "1" in the plain ledger;
		                     // other types go to the product ledger with the submitted
		                     // sub-product.
		                     if(type.equalsIgnoreCase("C")){
					        	 ledgerInfo.setSubProductId("1");
					        	 ledgerInfo.setSubProductQuantity(1);
					        	 insertStatus=helper.insertLedgerDetails(ledgerInfo);
					         	}
					        	else
					        		insertStatus=helper.insertProductLedgerDetails(ledgerInfo);
		                     
		               // Only a return value of 1 counts as a successful insert; anything else
		               // ends on the home page with "Error in Merchant Payment".
		               if(insertStatus==1){
		            	   if(type.equalsIgnoreCase("C"))
		            		   subProductId="1";
		            	   // The amount is sent in hundredths through double arithmetic; for
		            	   // example, 250.5 is sent as "25050.0". The request also carries the new
		            	   // ledger transaction key and the entity type DL.
		            	   String urlRequest= "merchanttypekey="+URLEncoder.encode(to, "UTF-8")+"&dsdlid="+URLEncoder.encode(from, "UTF-8")+"&customfield1="+URLEncoder.encode(custfield1, "UTF-8")+""+"&customField2="+URLEncoder.encode(custfield2, "UTF-8")+"&customField3="+URLEncoder.encode(custfield3, "UTF-8")+"&amount="+(amount*100)+"&type="+URLEncoder.encode(type, "UTF-8")+"&subproductid="+URLEncoder.encode(subProductId, "UTF-8")+"&orderid="+URLEncoder.encode(orderId, "UTF-8")+"&transactionid="+ledgerInfo.getTransactionKey()+"&entitytype=DL";
				                 String responseMessage = rp.processRequest(merchantURL,urlRequest);
				
				           		
				                // An empty reply makes nextElement throw, and the catch then
				                // forwards to the login page with the debit left in place.
				                StringTokenizer st1 = new StringTokenizer(responseMessage,",");
				               	String result=(String)st1.nextElement();
				                        		if(result.length() <= 5){
				                        			try{
				                        				int output = Integer.parseInt(result);
				                        				// The text after the first comma becomes the error
				                        				// message; for example, the reply "1,Insufficient"
				                        				// gives code 1 and the message "Insufficient".
				                        				if(responseMessage.trim().length()>result.length()+1){
				                        					errorMessage = responseMessage.substring(result.length()		
				                        						+ 1);}
				                        				else{errorMessage= "No error message";}
				                        				
				                        				// Only code 0 leaves forward empty and lets the
				                        				// payment stand. Any other code sets forward, which
				                        				// triggers the reversal below. A short first field
				                        				// that isn't numeric is ignored and treated like
				                        				// success.
				                        				switch(output){
				                        		        
				                        		        	case 0 : 	
				                        		        				break;
				                        		        	default :  System.err.println(errorMessage);
				                        		        				forward="/jsp/dealerPayment.jsp";
				                        			}
				                        		} catch(NumberFormatException nfEx){
				                        			//Do Nothing
				                        		}
				                        	} else {
				                        		// A first field longer than five characters counts
				                        		// as an unreadable reply and also leads to reversal.
				                        		paymentStatus=-3021;
				                        		forward="/jsp/dealerPayment.jsp";
				                        		errorMessage="Error processing your request. Please try again later.";
				                         	
				                   } 
				                        		if(forward.length() > 0){
				                        			// the merchant refused the payment or its reply is unreadable: pay the amount back
				                        			ledgerInfo.setFrom(to);
				                        			ledgerInfo.setTo(from);
				                        			ledgerInfo.setTrailType("R");
				                        			ledgerInfo.setReversedBy(webSession.getCommonSess().getUserName());
				                        			ledgerInfo.setReversalDate(currDate);
				                        			if(type.equalsIgnoreCase("C"))
				                        				helper.updateLedgerReversal(ledgerInfo);
				                        			else
				                        				helper.updateProductLedgerReversal(ledgerInfo);
				                        			webSession.setException(new Exception(errorMessage));
				                        			// The return is needed because falling through would
				                        			// reach the second forward at the end of the try
				                        			// block.
				                        			request.getRequestDispatcher(forward).forward(request, response);
				                        			return;
				                        		}
				                        		paymentStatus=0;
				                         		BalanceHelper balanceHelper=new BalanceHelper(webContext);
				                    	   	   AccountInfo accountInfo = null;
				      	                     
				      	                	// Balance and contact details here are those of the
				      	                	// logged-in dealer who paid, not of the merchant.
				      	                	accountInfo =balanceHelper.getSMSInformation(webSession.getCommonSess().getUserKey());
				      	                    double balance=accountInfo.getBalance();
				      	                    
				      	                    if(accountInfo.getNotifySMS().equalsIgnoreCase("Y")){
				                       	  
				                       	  String mobileNo=accountInfo.getMobileNo();
				                       	  String smsMessage="";
				                       	 if(type.equalsIgnoreCase("C"))
				                       		smsMessage="Rs. "+NumberUtil.getFormattedAmount(amount, 2)+" has been paid for customer "+custfield1+" Transaction ID: "+ledgerInfo.getTransactionKey()+" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				                       	  else
				                       		smsMessage="Rs. "+NumberUtil.getFormattedAmount(amount, 2)+" ("+subProductName+") has been paid for customer "+custfield1+" Transaction ID: "+ledgerInfo.getTransactionKey()+" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				                       	   


				                       	  String smsURL=smsProperties.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
				                       	  String smsRequest= "mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(smsMessage, "UTF-8");
				                       	
				                       	String responseMsg=rp.processRequest(smsURL,smsRequest);
				                       	StringTokenizer st = new StringTokenizer(responseMsg,",");
				                      	result=(String)st.nextElement();
				                       	// SMS replies are read the same way as merchant replies. A
				                       	// first field longer than five characters sets status
				                       	// -3021 and appends a note to errorMessage, which is not
				                       	// shown afterwards.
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
				                       		paymentStatus=-3021;
				                       		errorMessage=errorMessage+" Error sending message to dealer";
				                       	}

				                       	
				                       	  
				      	                    }
				      	               // The email is sent whether or not SMS notification is
				      	               // enabled.
				      	               String to2=accountInfo.getEmail();
				      	     			     String from2 =	emailProperties.getResource("EmailFrom", "help@mail.example");
				      	     			     String smtp = emailProperties.getResource("SmtpHost", "localhost");
				      	     			     String port = emailProperties.getResource("SmtpPort", "25");
				      	     			     String text= "";
				      	     			   if(type.equalsIgnoreCase("C"))
				      	     				text="Rs. "+NumberUtil.getFormattedAmount(amount, 2)+" has been paid for customer "+custfield1+" Transaction ID: "+ledgerInfo.getTransactionKey()+" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				      	  	           	  else
				      	  	           		text="Rs. "+NumberUtil.getFormattedAmount(amount, 2)+" ("+subProductName+") has been paid for customer "+custfield1+" Transaction ID: "+ledgerInfo.getTransactionKey()+" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance, 2)+"";
				      	  	          		 
				      	  			          
				      	 	     			    
				      	  	          	    
				      	 	       		    String email_sub =merchantName+" Electronic Account Debit Notification";
				      	 	       		    balanceHelper.sendmail(to2,from2,email_sub,text,smtp,port);
				                        
				    // For a cash payment the on-screen message is the same text as the email; for
				    // a product payment it names the sub-product instead.
				    if(type.equalsIgnoreCase("C"))
				    	message=text;
				        	else
				        		
				        		message="Merchant "+merchantName+" has been successfully credited  "+subProductName+" SubProduct of Amount Rs."+NumberUtil.getFormattedAmount(amount, 2)+" By Transaction ID: "+ledgerInfo.getTransactionKey();
				       	webSession.setException(new Exception(message));
		               forward = "/jsp/dealerPayment.jsp";
				        	}
				        	else 
				        	{
				        		paymentStatus=-4011;
				        		message="Error in Merchant Payment";
				        		webSession.setException(new Exception("Error in Merchant Payment"));
				        		forward="/jsp/home.jsp";
				        	}
		        }
		    
		     	else {
		     		if(check)
						webSession.setException(new Exception("Duplicate Order ID"));
		     		else
		     			webSession.setException(new Exception("Invalid Amount."));
		     forward="/jsp/home.jsp";
		        }
		     	
		           }
		     
		                  else {
		     						webSession.setException(new Exception("Session has Expired. Please Login Again."));
		     						 forward="/jsp/login.jsp";
		                        	 
		                              }
		                  // This forward serves every path that reaches it: success, insert
		                  // failure, duplicate order ID, invalid amount and expired session.
		                  RequestDispatcher rd = request.getRequestDispatcher(forward);
		                    rd.forward(request, response); 
		     
		   }//try 
		
		    catch(Exception e) {e.printStackTrace();
		    			// The catch forwards on its own to the login page with a generic error,
		    			// whatever page had been chosen before the exception.
		    			webSession.setException(new Exception("Error In Server."));
		                request.getRequestDispatcher("/jsp/login.jsp").forward(request,response);}}
    
	}
