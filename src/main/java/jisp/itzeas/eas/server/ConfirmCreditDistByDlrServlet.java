/*
 * Handles a posted credit from the logged-in user's account to the account whose key and name
 * arrive as request parameters, then notifies both sides and forwards to a JSP. The request is
 * first checked for a login marker in the session, then its parameters are read, and the request
 * id is checked so a repeat is not booked twice. A ledger record is then built and inserted
 * through LedgerHelper. On success, BalanceHelper supplies each party's balance, SMS flag, phone
 * and email, and the messages are sent through the SMS gateway and SMTP. Every outcome message
 * reaches the JSP as an Exception stored on the WebSession.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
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

/**
 * Only doPost is overridden, so other HTTP methods get HttpServlet's default handling.
 */
public class ConfirmCreditDistByDlrServlet extends HttpServlet{
		
	ILogger ilogger;
  	
  	protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException {
  		
  			RequestProcessing requestProcessing = new RequestProcessing();
  			// These two named property sets supply the SMS gateway URL and the mail sender, host
  			// and port used after a successful insert.
  			PaymentGatewayMerchantProperties smsPropertiesObj = new PaymentGatewayMerchantProperties("SMS");
  			PaymentGatewayMerchantProperties emailPropertiesObj = new PaymentGatewayMerchantProperties("Email");
  			HttpSession session=null;
  			// getSession(false) returns null instead of creating a session; a session created at
  			// the next step has no login marker, so it takes the expired-session branch.
  			session=request.getSession(false);
  			
	  		IReportContext irc=(IReportContext)getServletContext().getAttribute("WebContext");
	  		LedgerInfo ledgerInfoObj;
	  		WebSession webSessionObj = null;
	  		AccountInfo senderAccountInfoObj = null;
      		AccountInfo receiverAccountInfoObj = null;
	  		// Default forward target; the expired-session and exception paths replace it with the
	  		// login page.
	  		String result="/jsp/creditDistributorByDealer.jsp";
		  	String emailFrom=null;
		  	String senderMessage=null;
			String receiverMessage=null;
			String senderSubject=null;
			String receiverSubject=null;
			String senderName="";
			String receiverName=null;
			String receiverKey=null;
			String requestid = null;
			
			SimpleDateFormat sdf = null;
			Enumeration paramNames = null;
			Date dbDate=null;
			double amount=0;
	  		String senderMobileNumber="";
	  		String smsSuccess="";
	  		String receiverMobileNumber="";
	  		try{
	  				if (session==null){
							session=request.getSession(true);
					
					}
	  				String statusCode = "";
	  				int mobileNumberCheckCode = -3004;
	  				webSessionObj=WebSession.getWebSession(session);
	  				// The transaction date comes from the database clock through the report
	  				// context, not from the JVM.
	  				dbDate=irc.getDBDateTime();
					// A session without the LOGININFORMATION attribute counts as logged out.
					if((session.getValue("LOGININFORMATION")!=null)){
						String dealerKey=webSessionObj.getCommonSess().getUserKey();
						String dealerName=webSessionObj.getCommonSess().getUserName();
						sdf = new SimpleDateFormat ("dd/MM/yyyy");
						paramNames = request.getParameterNames();
						// Only the first value of each known parameter is used and unknown names
						// are ignored. A missing amount stays 0, and a non-numeric one throws
						// NumberFormatException, which the outer catch turns into the server error
						// page.
						while (paramNames.hasMoreElements()) {
							String name = (String)paramNames.nextElement();
							String values[] = request.getParameterValues(name);
							if(name.equals("requestid")){
								requestid = values[0];
							}else if(name.equals("distributorName")){
								receiverName = values[0];
							}else if(name.equals("distributorKey")){
								receiverKey = values[0];
							}else if(name.equals("amount")){
								amount = Double.parseDouble(values[0]);
							}
						}
						ledgerInfoObj = new LedgerInfo();
		  				LedgerHelper ledgerHelperObj=new LedgerHelper(irc);
				  		CreditFileUploadHelper creditFileUploadHelperObj=new CreditFileUploadHelper(irc);
		  		 		// A true result is handled below as a duplicate request id, so only false
		  		 		// proceeds to the insert.
		  		 		boolean checkRequestID=creditFileUploadHelperObj.checkRequestID(requestid);
		  		 		if(!checkRequestID){
		  		 			ledgerInfoObj.setTransactionId(requestid);
							//Transaction Status is set
				  		    ledgerInfoObj.setTransactionStatus("S");
				  		    //Transaction Mode is set
				  		    ledgerInfoObj.setTransactionMode("I");
				  		    //Transaction Type is set
				  		    ledgerInfoObj.setTransactionType("DLR-DST");
				  		    //TrailType is set
				  		    ledgerInfoObj.setTrailType("C");
							// The logged-in user's key is both the source and the creator of the
							// record; the destination is the posted key.
							ledgerInfoObj.setFrom(dealerKey);
							ledgerInfoObj.setFromName(dealerName);
							ledgerInfoObj.setTo(receiverKey);
							ledgerInfoObj.setToName(receiverName);
							ledgerInfoObj.setAmount(amount);
							ledgerInfoObj.setTransactionDate(dbDate);
							ledgerInfoObj.setTransactionType("C");
							ledgerInfoObj.setCreatedBy(dealerKey);
							ledgerInfoObj.setTransferType("DLR-DST");
							ledgerInfoObj.setProductId("1");
							ledgerInfoObj.setProductQuanity(1);
							ledgerInfoObj.setMedium("C");
							// Only a count of exactly 1 counts as success; 0 or any other count
							// takes the insert-error branch.
							int count = ledgerHelperObj.insertLedgerDetails(ledgerInfoObj);
							if(count==1){
								// The transaction key is read after the insert, so it shows what
								// insertLedgerDetails left on the object.
								statusCode = "Distributor "+receiverName+" has been successfully credited Rs."+NumberUtil.getFormattedAmount(amount,2)+" By Transaction ID: "+ledgerInfoObj.getTransactionKey();	
								// The JSP reads this text as the session's stored exception;
								// success and failure both use this channel.
								webSessionObj.setException(new Exception(statusCode));
								
								//notify dealer and distributor by sms and email
			  					BalanceHelper balanceHelperObj = new BalanceHelper(irc);
			  					StringBuffer senderSMS = null;
			  					StringBuffer receiverSMS = null;
									
							  	// Both accounts are looked up after the insert, and their balances
							  	// feed both the SMS and the email text.
							  	senderAccountInfoObj = balanceHelperObj.getSMSInformation(dealerKey);
			  					receiverAccountInfoObj = balanceHelperObj.getSMSInformation(receiverKey);
			  					senderName = senderAccountInfoObj.getMerchantName();
			  					double senderBalance = senderAccountInfoObj.getBalance();
							  	double receiverBalance = receiverAccountInfoObj.getBalance();
			  					
			  					//following code is for sending message to dealer
			  					if((senderAccountInfoObj.getNotifySMS()).equalsIgnoreCase("Y")){
			  						senderMobileNumber = senderAccountInfoObj.getMobileNo();
									senderSMS = new StringBuffer();
									senderSMS.append("You have been debited Rs."+NumberUtil.getFormattedAmount(amount,2)+". ");
									senderSMS.append("Your Account Balance with ")
											 .append(senderName)
											 .append(" is Rs.")
											 .append(NumberUtil.getFormattedAmount(senderBalance,2))
											 .append("");
									senderMessage=senderSMS.toString();
			  					// The body is form-encoded with UTF-8, so spaces in the message
			  					// become '+' and the mobile number is escaped the same way.
			  					String inputString = "mobileno="+URLEncoder.encode(senderMobileNumber, "UTF-8")+"&"+"message="+URLEncoder.encode(senderMessage, "UTF-8");
				  				// The second argument is the fallback used when the property set
				  				// has no SMSPaymentURL entry.
				  				String smsServerUrl=smsPropertiesObj.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
								String smsResponse =requestProcessing.processRequest(smsServerUrl,inputString);
				  				// The gateway reply is read as comma-separated fields. If the
				  				// first field has at most five characters and parses as 0, the
				  				// send counts as successful; any other number counts as failed;
				  				// non-numeric text is ignored. For example, "0,queued" gives
				  				// success. An empty reply makes nextElement throw, which the outer
				  				// catch handles.
				  				StringTokenizer stsk=new StringTokenizer(smsResponse,",");
		  						String first = (String)stsk.nextElement();
								if(first.length() <= 5){
									try {
										int j = Integer.parseInt(first);
										String rest =smsResponse.substring(Math.min(first.length()+1, smsResponse.length()));
										if (j==0) {
											smsSuccess="Message Send Successfully";
										} else {
	  										smsSuccess="Error in Message Sending";
	  									}
	  								} catch (NumberFormatException nfe) { 
	  								}
	  							}else{
	  								statusCode = statusCode+" Error sending message to dealer";
	  							}
	  							
			  				}
			  				
			  				
			  				//following code is for sending message to distributor
			  				if((receiverAccountInfoObj.getNotifySMS()).equalsIgnoreCase("Y")){
		  						receiverMobileNumber = receiverAccountInfoObj.getMobileNo();
								receiverSMS = new StringBuffer();
								receiverSMS.append("You have been credited Rs.")
					  					   .append(NumberUtil.getFormattedAmount(amount,2))
					  					   .append(". ");
								// The balance sentence names the dealer's merchant name for the
								// receiver too, since senderName was set from the dealer's
								// account.
								receiverSMS.append("Your Account Balance with ")
										   .append(senderName)
										   .append(" is Rs.")
										   .append(NumberUtil.getFormattedAmount(receiverBalance,2))
										   .append("");
		  					String inputString = "mobileno="+URLEncoder.encode(receiverMobileNumber, "UTF-8")+"&"+"message="+URLEncoder.encode(receiverSMS.toString(), "UTF-8");
			  				String smsServerUrl=smsPropertiesObj.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");
							String smsResponse =requestProcessing.processRequest(smsServerUrl,inputString);
			  				StringTokenizer stsk=new StringTokenizer(smsResponse,",");
	  						String first = (String)stsk.nextElement();
							if(first.length() <= 5){
								try {
									int j = Integer.parseInt(first);
									String rest =smsResponse.substring(Math.min(first.length()+1, smsResponse.length()));
									if (j==0) {
										smsSuccess="Message Send Successfully";
									} else {
  										smsSuccess="Error in Message Sending";
  									}
  								} catch (NumberFormatException nfe) { 
  								}
  							}else{
  								statusCode = statusCode+" Error sending message to dealer";
  							}
						}
			  				
			  				
  							// Email addresses come from the same account lookups, and SMTP host
  							// and port fall back to localhost and 25 when not configured.
  							String senderAdd=null;
					  		String receiverAdd=null;
				  			senderAdd =senderAccountInfoObj.getEmail();
			  				receiverAdd =receiverAccountInfoObj.getEmail();
			  				emailFrom = emailPropertiesObj.getResource("EmailFrom", "help@mail.example");
			  				String emailServerName = emailPropertiesObj.getResource("SmtpHost", "localhost");
							String emailPortNumber = emailPropertiesObj.getResource("SmtpPort", "25");
				  			// The email bodies repeat the SMS wording but join the sentences with
				  			// a space instead of ". ".
				  			StringBuffer sCardInfoStr = new StringBuffer();
							sCardInfoStr.append("You have been debited Rs.")
							   			.append(NumberUtil.getFormattedAmount(amount,2))
							   			.append(" ")
							   			.append("Your Account Balance with ")
							   			.append(senderName)
							   			.append(" is Rs.")
										.append(NumberUtil.getFormattedAmount(senderBalance,2))
										.append("");
				  			senderMessage=sCardInfoStr.toString();
				  			StringBuffer rCardInfoStr = new StringBuffer();
							rCardInfoStr.append("You have been credited Rs.")
							   			.append(NumberUtil.getFormattedAmount(amount,2))
							   			.append(" ")
							   			.append("Your Account Balance with ")
										.append(senderName)
										.append(" is Rs.")
										.append(NumberUtil.getFormattedAmount(receiverBalance,2))
										.append("");
									 
				  			receiverMessage=rCardInfoStr.toString();
				  			senderSubject=senderName+" Electronic Account Debit Notification";
							receiverSubject=senderName+" Electronic Account Credit Notification";
	  						// Both emails are sent whatever the SMS flags say.
	  						balanceHelperObj.sendmail(senderAdd, emailFrom, senderSubject, senderMessage,emailServerName,emailPortNumber);
	  						balanceHelperObj.sendmail(receiverAdd, emailFrom, receiverSubject, receiverMessage,emailServerName,emailPortNumber);
			  				}else
							{
								// Reached when the insert reports a count other than 1.
								statusCode = "Error In Insering Record. Please try again later";	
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
				  	
					// Every logged-in outcome (success, insert error or duplicate) returns to the
					// same form page.
					result="/jsp/creditDistributorByDealer.jsp";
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
	  		// The forward runs after the try block, so it happens on every path that does not
	  		// throw from the catch.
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
