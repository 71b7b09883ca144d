/*
 * Handles a posted transfer from the logged-in user to the dealer whose key and name arrive as
 * parameters, either as a plain amount or as a quantity of a product. The "type" parameter selects
 * the path. "C" (any case) takes a commission-based record and the general ledger insert. Any
 * other value, including a missing one, takes a discount-based record and the product ledger
 * insert. After a duplicate check on the request id, the record is built on the LedgerInfo
 * returned by LedgerHelper's commission or discount calculation and inserted. On success, both
 * parties get SMS and email notices through BalanceHelper and the SMS gateway. The outcome text
 * travels to the JSP as an Exception stored on the WebSession, and a successful request id is also
 * exposed as the "print" request attribute.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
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
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;

public class ConfirmCreditDlrByDistrServlet extends HttpServlet{
		
	ILogger ilogger;
  	/**
  	 * The flow matches the session check, parameter parsing, duplicate check, insert, notify and
  	 * forward sequence, with every outcome forwarded at the end.
  	 */
  	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
  		
  			String statusCode = "";
  			RequestProcessing requestProcessing = new RequestProcessing();
	  		PaymentGatewayMerchantProperties smsPropertiesObj = new PaymentGatewayMerchantProperties("SMS");
		  	PaymentGatewayMerchantProperties emailPropertiesObj = new PaymentGatewayMerchantProperties("Email");
		  	String result="/jsp/creditDealerByDistributor.jsp";
	  		HttpSession session=null;
	  		// getSession(false) returns null instead of creating a session; one created below has
	  		// no login marker and ends in the expired-session branch.
	  		session=request.getSession(false);
		  	IReportContext irc=(IReportContext)getServletContext().getAttribute("WebContext");
		  
		  	WebSession webSessionObj=null;
			AccountInfo senderAccountInfoObj = null;
      		AccountInfo receiverAccountInfoObj = null;
	  		String requestid=null;
		  	String type="";
		  	String productid="";
		  	String productname="";
		  	double productvalue=0.0;
		  	int quantity=0;
		  	String emailFrom="";
		  	String senderMessage="";
			String receiverMessage="";
			String senderSubject="";
			String receiverSubject="";
			String senderName=""; 
			String receiverName=null;
			String receiverKey=null;
			SimpleDateFormat sdf = null;
			Enumeration paramNames = null;
			Date dbDate=null;
			int mobileNumberCheckCode = -3004;
			double amount=0;
		  	String senderMobileNumber="";
		  	String receiverMobileNumber="";
		  	String senderSMSSuccess="";
		  	String receiverSMSSuccess="";
				
  			double senderBalance = 0.0;
		  	double receiverBalance = 0.0;
		  
		  	PrintWriter out = response.getWriter();

	  		try{
	  				if (session==null){
							session=request.getSession(true);
						
					}
					webSessionObj=WebSession.getWebSession(session);
  			
	  				// The transaction date comes from the database clock through the report
	  				// context.
	  				dbDate=irc.getDBDateTime();
	  				String userName=webSessionObj.getCommonSess().getUserName();
					// A session without the LOGININFORMATION attribute counts as logged out.
					if((session.getValue("LOGININFORMATION")!=null)){
						
						String userkey=webSessionObj.getCommonSess().getUserKey();
						sdf = new SimpleDateFormat ("dd/MM/yyyy");
						paramNames = request.getParameterNames();
						// Only the first value of each known parameter is read. Blank productvalue
						// and quantity fields are skipped and keep 0.0 and 0. amount has no blank
						// check, so an empty or non-numeric amount throws NumberFormatException
						// into the outer catch.
						while (paramNames.hasMoreElements())
						{
							String name = (String)paramNames.nextElement();
							String values[] = request.getParameterValues(name);
							if(name.equals("requestid")){
								requestid = values[0];
							}else if(name.equals("dealerName")){
								receiverName = values[0];
							}else if(name.equals("dealerKey")){
								receiverKey = values[0];
							}else if(name.equals("amount")){
								amount = Double.parseDouble(values[0]);
							}else if(name.equals("type")){
								// type defaults to the empty string, so a request without it
								// follows the product path below.
								type = values[0];
				
							}else if(name.equals("productid")){
								productid = values[0];
							}else if(name.equals("productname")){
								productname = values[0];
							}else if(name.equals("productvalue")){
								if(!values[0].equalsIgnoreCase("")){
									productvalue = Double.parseDouble(values[0]);
								}
							
							}
							else if(name.equals("quantity")){
								if(!values[0].equalsIgnoreCase("")){
									quantity= Integer.parseInt(values[0]);
								}
							}
				
						}
	  	
		  				LedgerInfo ledgerInfoObj = new LedgerInfo();
		  				LedgerHelper ledgerHelperObj=new LedgerHelper(irc);
				  
		  				CreditFileUploadHelper creditFileUploadHelperObj=new CreditFileUploadHelper(irc);
		  		 		// A true result is reported as a duplicate request id; only false
		  		 		// proceeds.
		  		 		boolean checkRequestID=creditFileUploadHelperObj.checkRequestID(requestid);
		  		 		if(!checkRequestID){
		  		 			LedgerInfo ledgersInfoObj = null;
					  		int commissionType=0;
					  		String Modifiedprdtvalue="";
		  		 			// The helper's returned LedgerInfo becomes the record, and the setters
		  		 			// below overwrite the fields they name. On the product path, the
		  		 			// amount to collect is the posted amount minus the helper's commission
		  		 			// amount. For example, amount 1000 with a commission of 50 gives 950,
		  		 			// formatted for the messages.
		  		 			if(type.equalsIgnoreCase("C")){
					  			ledgersInfoObj =ledgerHelperObj.calculateDealerCommission(userkey,amount);
					  		}else{
					  			ledgersInfoObj =ledgerHelperObj.calculateDealerDiscount(productid,userkey,amount); 
					  			double actualPrice = amount-ledgersInfoObj.getCommAmt();
	 							Modifiedprdtvalue = NumberUtil.getFormattedAmount(actualPrice,2);
			  				}
		  					// If the discount or commission helper returned null, this call throws
		  					// and the outer catch sends the user to the login page.
		  					ledgersInfoObj.setTransactionId(requestid);
							//Transaction Status is set
				  		    ledgersInfoObj.setTransactionStatus("S");
				  		    //Transaction Mode is set
				  		    ledgersInfoObj.setTransactionMode("I");
				  		    //Transaction Type is set
				  		    ledgersInfoObj.setTransactionType("DST-DLR");
				  		    //TrailType is set
				  		    ledgersInfoObj.setTrailType("C");
							// The logged-in user's key is the source and the creator; the posted
							// dealer key is the destination; the medium stores the raw type value.
							ledgersInfoObj.setFrom(userkey);
							ledgersInfoObj.setTo(receiverKey);
							ledgersInfoObj.setAmount(amount);
							ledgersInfoObj.setTransactionDate(dbDate);
							ledgersInfoObj.setMedium(type);
							ledgersInfoObj.setProductId(productid);
							ledgersInfoObj.setProductName(productname);
							ledgersInfoObj.setProductQuanity(quantity);
							ledgersInfoObj.setProductValue(productvalue);
							
							ledgersInfoObj.setTransactionType("C");
							ledgersInfoObj.setCreatedBy(userkey);
							ledgersInfoObj.setTransferType("DST-DLR");
				  
							int count = 0;
							// On the "C" path the posted product id and quantity are replaced by
							// "1" and 1 before the general insert. Other types keep the posted
							// product fields and use the product insert.
							if(type.equalsIgnoreCase("C")){
								ledgersInfoObj.setProductId("1");
								ledgersInfoObj.setProductQuanity(1);
		  			 			count = ledgerHelperObj.insertLedgerDetails(ledgersInfoObj);
							}else{
		  			 			count=ledgerHelperObj.insertProductLedgerDetails(ledgersInfoObj);		
			  				}
							// Only a count of exactly 1 counts as success; anything else takes the
							// insert-error branch.
							if(count==1){
								if(type.equalsIgnoreCase("C")){
									statusCode = "Dealer "+receiverName+" has been successfully credited Rs."+NumberUtil.getFormattedAmount(amount,2)+" By Transaction ID: "+ledgersInfoObj.getTransactionKey();
								}else{
									// The product message reads the amount back from the record
									// and adds the collection amount computed from the commission.
									statusCode = "Dealer "+receiverName+" has been successfully credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgersInfoObj.getAmount(),2)+
								    " By Transaction ID: "+ledgersInfoObj.getTransactionKey()+". Amount to be collected from the dealer is Rs. " + Modifiedprdtvalue + ".";
								}	
								BalanceHelper balanceHelperObj = new BalanceHelper(irc);
			  					StringBuffer senderSMS = null;
			  					StringBuffer receiverSMS = null;
			  		
								
								// Here the "sender" account is looked up from the credited
								// dealer's key and the "receiver" account from the logged-in
								// user's key. So every sender message below goes to the dealer and
								// every receiver message to the logged-in user.
								senderAccountInfoObj = balanceHelperObj.getSMSInformation(receiverKey);
			  					receiverAccountInfoObj = balanceHelperObj.getSMSInformation(userkey);
			  					senderName = senderAccountInfoObj.getMerchantName();
			  					// Balances are read after the insert and used unchanged in both
			  					// the SMS and the email texts.
			  					senderBalance=senderAccountInfoObj.getBalance();
			  					receiverBalance=receiverAccountInfoObj.getBalance();
			  					
			  					//following code is for sending message to Dealer
			  					if((senderAccountInfoObj.getNotifySMS()).equalsIgnoreCase("Y")){
			  						senderMobileNumber = senderAccountInfoObj.getMobileNo();
									String notify="";
									if(type.equalsIgnoreCase("C")){
										// The credit notice names the logged-in user by key, not
										// by name.
										notify = new StringBuffer().append("You have been credited Rs.").append(NumberUtil.getFormattedAmount(amount,2))
																.append(" from ").append(userkey).append(". ")
																.append("Your Account Balance with ").append(senderName)
																.append(" is Rs.").append(NumberUtil.getFormattedAmount(senderBalance,2))
																.append("").toString();
									}else{
										notify = new StringBuffer().append("You have been credited ").append(quantity)
																   .append(" no. of ").append(productname)
																   .append(" Product of Rs. ").append(NumberUtil.getFormattedAmount(ledgersInfoObj.getAmount(),2)).append(" from ")
																   .append(userkey).append(". Your Account Balance with ").append(senderName)
																   .append(" is Rs.").append(NumberUtil.getFormattedAmount(senderBalance,2))
																   .append("").toString();
									}
									senderMessage=notify;
			  						// Form-encoded with UTF-8; the fallback URL applies only when
			  						// SMSPaymentURL is not configured.
			  						String inputString = "mobileno="+URLEncoder.encode(senderMobileNumber, "UTF-8")+"&"+"message="+URLEncoder.encode(senderMessage, "UTF-8");
				  					String smsServerUrl=smsPropertiesObj.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
	  								String result1=requestProcessing.processRequest(smsServerUrl,inputString);
				  					// The first comma-separated field of the gateway reply decides
				  					// the outcome. If it has five characters or fewer and parses
				  					// as 0, the send is a success; another number is a failure;
				  					// non-numeric text is ignored. A longer first field appends an
				  					// error note to the status text. An empty reply makes
				  					// nextElement throw into the outer catch.
				  					StringTokenizer stsk=new StringTokenizer(result1,",");
		  							String first = (String)stsk.nextElement();
									if(first.length() <= 5){
										try {
											int j = Integer.parseInt(first);
											String rest =result1.substring(Math.min(first.length()+1, result1.length()));
											if (j==0) {
												senderSMSSuccess="Message Send Successfully";
											} else {
	  											senderSMSSuccess="Error in Message Sending";
	  										}
	  									} catch (NumberFormatException nfe) {
	  									}
	  								}else{
	  									statusCode = statusCode+" Error sending message to dealer";
	  								}
	  							}
		  			
			  					//following code is for sending message to Distributor
				  				if((receiverAccountInfoObj.getNotifySMS()).equalsIgnoreCase("Y")){
			  						receiverMobileNumber = receiverAccountInfoObj.getMobileNo();
			  						String notify="";
									if(type.equalsIgnoreCase("C")){
										notify = new StringBuffer().append("You have been debited Rs.").append(NumberUtil.getFormattedAmount(amount,2))
						  					  	  				.append(" to ").append(receiverKey).append(". ")
																.append("Your Account Balance with ").append(senderName)
																.append(" is Rs.").append(NumberUtil.getFormattedAmount(receiverBalance,2)).append("").toString();
										}else{
											notify = new StringBuffer().append("You have been debited ").append(quantity).append(" no. of ")
													   				   .append(productname).append(" Product of Rs. ")
													   				   .append(NumberUtil.getFormattedAmount(ledgersInfoObj.getAmount(),2))
													   				   .append(" to ").append(receiverKey).append(". Amount to be collected from the dealer is Rs. ")
													   				   .append(Modifiedprdtvalue).append(". Your Account Balance with ")
													   				   .append(senderName).append(" is Rs.")
													   				   .append(NumberUtil.getFormattedAmount(receiverBalance,2))
													   				   .append("").toString();
										}
										receiverMessage=notify;
			  							String inputString = "mobileno="+URLEncoder.encode(receiverMobileNumber, "UTF-8")+"&"+"message="+URLEncoder.encode(receiverMessage, "UTF-8");
				  						String smsServerUrl=smsPropertiesObj.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
				  						// Same reply parsing as for the dealer; a long first field
				  						// appends the same note to the status text.
				  						String result1=requestProcessing.processRequest(smsServerUrl,inputString);
				  						StringTokenizer stsk=new StringTokenizer(result1,",");
		 								String first = (String)stsk.nextElement();
										if(first.length() <= 5){
											try {
												int j = Integer.parseInt(first);
												String rest =result1.substring(Math.min(first.length()+1, result1.length()));
												if (j==0) {
													receiverSMSSuccess="Message Send Successfully";
												} else {
  													receiverSMSSuccess="Error in Message Sending";
  												}
  											} catch (NumberFormatException nfe) { 
	  										}
	  									}else{
	  										statusCode = statusCode+" Error sending message to dealer";
	  									}
	  								}
		  						
							
									
			  					String senderAdd=null;
					  			String receiverAdd=null;
					 			// Email addresses come from the same two lookups, so they follow
					 			// the same crossed roles as the SMS numbers.
					 			senderAdd =senderAccountInfoObj.getEmail();
			  					receiverAdd =receiverAccountInfoObj.getEmail();
			  	
								// Sender address, SMTP host and port each fall back to the given
								// default when the Email property set lacks them.
								emailFrom = emailPropertiesObj.getResource("EmailFrom", "help@mail.example");
			  		 			String emailServerName = emailPropertiesObj.getResource("SmtpHost", "localhost");
								String emailPortNumber = emailPropertiesObj.getResource("SmtpPort", "25");
							
								String senderEmailinfo="";
								String receiverEmailInfo="";
				  		
				  				// Email bodies repeat the SMS wording for each type, so a text
				  				// change needs to be made in both places to keep them matching.
				  				if(type.equalsIgnoreCase("C")){
				  						
				  					senderEmailinfo = new StringBuffer().append("You have been credited Rs.").append(NumberUtil.getFormattedAmount(amount,2))
																.append(" from ").append(userkey).append(". ")
																.append("Your Account Balance with ").append(senderName)
																.append(" is Rs.").append(NumberUtil.getFormattedAmount(senderBalance,2))
																.append("").toString();
				  			
				  					receiverEmailInfo = new StringBuffer().append("You have been debited Rs.").append(NumberUtil.getFormattedAmount(amount,2))
						  					  				.append(" to ").append(receiverKey).append(". ")
															.append("Your Account Balance with ").append(senderName)
															.append(" is Rs.").append(NumberUtil.getFormattedAmount(receiverBalance,2)).append("").toString();
				  							}else{
				  								senderEmailinfo = new StringBuffer().append("You have been credited ").append(quantity)
																  		   .append(" no. of ").append(productname).append(" Product of Rs. ")
																  		   .append(NumberUtil.getFormattedAmount(ledgersInfoObj.getAmount(),2))
										   								   .append(" from ").append(userkey)
										   								   .append(". Your Account Balance with ").append(senderName)
										   								   .append(" is Rs.").append(NumberUtil.getFormattedAmount(senderBalance,2))
										   								   .append("").toString();
			  									
				  								receiverEmailInfo = new StringBuffer().append("You have been debited ").append(quantity).append(" no. of ")
													   							  .append(productname).append(" Product of Rs. ")
													   							  .append(NumberUtil.getFormattedAmount(ledgersInfoObj.getAmount(),2))
													   							  .append(" to ").append(receiverKey)
													   							  .append(". Amount to be collected from the dealer is Rs. ")
													   							  .append(Modifiedprdtvalue)
													   							  .append(". Your Account Balance with ")
													   							  .append(senderName).append(" is Rs.")
													   							  .append(NumberUtil.getFormattedAmount(receiverBalance,2))
													   							  .append("").toString();
											}
											senderMessage=senderEmailinfo;
				  							receiverMessage=receiverEmailInfo;
				  							// Both subjects start with the merchant name from the
				  							// dealer's account: credit for the dealer, debit for
				  							// the logged-in user.
				  							senderSubject=senderName+" Electronic Account Credit Notification";
				  							receiverSubject=senderName+" Electronic Account Debit Notification";
				  								//send Message to Dealer
				  					balanceHelperObj.sendmail(senderAdd, emailFrom, senderSubject, senderMessage,emailServerName,emailPortNumber);
				  							//send Message to Distributor
				  					balanceHelperObj.sendmail(receiverAdd, emailFrom, receiverSubject, receiverMessage,emailServerName,emailPortNumber);
									
									// The status is stored only after both SMS attempts, so any
									// appended send-error notes reach the JSP.
									webSessionObj.setException(new Exception(statusCode));
									// Request attributes survive the forward, so the JSP sees the
									// request id under "print", and only on success.
									request.setAttribute("print",requestid);
				  				}else{ 
									// Reached when the insert reports a count other than 1.
									statusCode = "Error In Inserting Record. Please try again later";	
									webSessionObj.setException(new Exception(statusCode));
								}
		  				}else{	
		  					// This branch is only entered when checkRequestID is true, so the
		  					// duplicate message is always set here.
		  					if(checkRequestID){
								statusCode = "Duplicate Request ID";	
								webSessionObj.setException(new Exception(statusCode));
							}
		  		 		}
				  	
					// Every logged-in outcome returns to the same form page.
					result="/jsp/creditDealerByDistributor.jsp";
				}else{
						// No login marker: the message is stored and the user is sent to the login
						// page.
						statusCode = "Session has Expired. Please Login Again.";	
						webSessionObj.setException(new Exception(statusCode));
					result="/jsp/login.jsp";
				}
			}catch(Exception e){
				e.printStackTrace();
	  			webSessionObj.setException(new Exception("Error in Server"));
				result="/jsp/login.jsp";
			}
	  		// The forward runs after the try block on every path that does not throw from the
	  		// catch.
	  		RequestDispatcher rd=request.getRequestDispatcher(result);
			rd.forward(request, response);
  		}
  		/**
  		 * Writes through the given logger, or to standard output when the logger is null.
  		 */
  		private void println(ILogger ilogger, String str, LogType logType) {
		        if (ilogger != null) {
		            ilogger.println(str, logType);
		        } else {
		            System.out.println(str);
		        }
		    }
	}
