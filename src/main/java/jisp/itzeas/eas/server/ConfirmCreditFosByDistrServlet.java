/*
 * Handles a distributor's form post that credits money or product units to an FOS account, then
 * notifies both sides and forwards back to a JSP. The request parameters fill a LedgerInfo, which
 * is written by LedgerHelper only when CreditFileUploadHelper reports the request ID as unseen.
 * After a successful write, BalanceHelper fetches both accounts, and each side gets an SMS through
 * the gateway when its notify flag is set, plus an email. Every outcome, including success, is
 * passed to the page as an Exception stored on the WebSession before the forward.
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
 * Servlet that serves only POST; the whole flow runs in doPost and always ends in a forward to a
 * JSP.
 */
public class ConfirmCreditFosByDistrServlet extends HttpServlet
{
	ILogger ilogger;
	/**
	 * do process.
	 * 
	 * @param request --
	 *            request parameter
	 * @param response --
	 *            response parameter
	 * @exception ServletException --
	 *                if servlet error occurs
	 * @exception IOException --
	 *                if servlet io error occurs
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException

	{
		// One RequestProcessing and one SMS property set serve both SMS pushes below; the Email
		// properties give the sender address and SMTP settings.
		RequestProcessing processing =new RequestProcessing();
		PaymentGatewayMerchantProperties smsProperties=	new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties emailProperties=	new PaymentGatewayMerchantProperties("Email");
		ILogger ilogger = null;
		//get the request session
		HttpSession session = request.getSession(false);
		// Shared context stored under "WebContext" on the servlet context; it supplies the
		// database timestamp and backs every helper built below.
		IReportContext webContext = (IReportContext) getServletContext()
				.getAttribute("WebContext");

		//create the web session object
		WebSession webSession = null;
		String fosName=null,fosKey=null,productName=null;
		double amount=0;
		// Starts at -3004 and is set back to it after a successful insert; only a malformed SMS
		// gateway reply moves it to -3021.
		int responseCode = -3004;
		String exceptionMessage = "";
		String forwardPage = "";
		String requestId=null,type="",productId="";
		double productValue=0;
		
		String msg="";
		int quantity=0;
		
		try
		{
			// A missing session is created here so WebSession can still be attached, but a new
			// session has no login data and falls through to the login page.
			if (session == null)
			{
				session = request.getSession(true);
			}
			//get the web session
			webSession = WebSession.getWebSession(session);
			// get the timestamp
			Date tmpDate = webContext.getDBDateTime();
			String rPartnerName = webSession.getCommonSess().getUserName();
			// The presence of LOGININFORMATION on the session is the only login check; without it
			// the user is sent to /jsp/login.jsp.
			if (session.getValue("LOGININFORMATION") != null)
			{
				String rPartnerKey = webSession.getCommonSess().getUserKey();
				SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
				
				// Only the first value of each known parameter is read and unknown names are
				// ignored. An empty or non-numeric "amount" throws NumberFormatException and ends
				// in the general "Error in Server" branch.
				Enumeration paramNames = request.getParameterNames();
				while (paramNames.hasMoreElements())
				{
					String parameterName = (String) paramNames.nextElement();
					String[] parameterValues = request.getParameterValues(parameterName);
					
					if (parameterName.equals("requestid"))
						requestId = parameterValues[0];
					
					else if (parameterName.equals("fosName"))
						fosName = parameterValues[0];
					
					else if (parameterName.equals("fosKey"))
						fosKey = parameterValues[0];
					
					else if (parameterName.equals("amount"))
						amount = Double.parseDouble(parameterValues[0]);
					
					else if (parameterName.equals("type"))
						type = parameterValues[0];
					
					else if(parameterName.equals("productid"))
						productId=parameterValues[0];
					
					else if (parameterName.equals("productname"))
						productName = parameterValues[0];
					
					else if (parameterName.equals("productvalue"))
						{
							// Blank productvalue or quantity are skipped, leaving 0.0 and 0 in
							// place rather than failing the parse.
							if(!parameterValues[0].equalsIgnoreCase(""))
							productValue = Double.parseDouble(parameterValues[0]);
						}
					
					else if (parameterName.equals("quantity"))
					{
						if(!parameterValues[0].equalsIgnoreCase(""))
						 quantity = Integer.parseInt(parameterValues[0]);
						 
					}
				}
				
				LedgerInfo ledgerInfo=new LedgerInfo();
				LedgerHelper helper=new LedgerHelper(webContext);
				// True means this request ID is already known; the ledger is written only when it
				// returns false.
				boolean bln=new CreditFileUploadHelper(webContext).checkRequestID(requestId);
				if(!bln)
				{
					if(type.equalsIgnoreCase("C"));
					{
					// The request ID becomes the ledger transaction ID, the logged-in partner is
					// both source and creator, and the FOS key is the target of a "DST-FOS"
					// transfer.
					ledgerInfo.setTransactionId(requestId);
					ledgerInfo.setTransactionStatus("S");
					ledgerInfo.setTransactionMode("I");
					ledgerInfo.setTrailType("C");
					ledgerInfo.setFrom(rPartnerKey);
					ledgerInfo.setTo(fosKey);
					ledgerInfo.setAmount(amount);
					ledgerInfo.setTransactionDate(tmpDate);
					ledgerInfo.setMedium(type);
					ledgerInfo.setProductId(productId);
					ledgerInfo.setProductName(productName);
					ledgerInfo.setProductQuanity(quantity);
					ledgerInfo.setProductValue(productValue);
					ledgerInfo.setTransactionType("C");
					ledgerInfo.setCreatedBy(rPartnerKey);
					ledgerInfo.setTransferType("DST-FOS");
					responseCode=-3004;
					
				}
					// Type "C" is a plain cash credit, so product ID is forced to "1" and quantity
					// to 1 before insertLedgerDetails; any other type goes through
					// insertProductLedgerDetails with the submitted product fields.
					if(type.equalsIgnoreCase("C"))
					{
						ledgerInfo.setProductId("1");
						ledgerInfo.setProductQuanity(1);
						responseCode=helper.insertLedgerDetails(ledgerInfo);
					}
					else
					{
						responseCode=helper.insertProductLedgerDetails(ledgerInfo);	
					}
				// A return of 1 is the only value treated as success; any other code shows the
				// insert error message.
				if(responseCode==1)
				{
					responseCode=-3004;
					
					
					if(type.equalsIgnoreCase("C"))
					{
					// The transaction key is read back from the same LedgerInfo passed to the
					// insert, after the helper has returned.
					msg="FOS "+fosName+" has been successfully credited Rs."+
					NumberUtil.getFormattedAmount(amount,2)+" By Transaction ID: "+ledgerInfo.getTransactionKey();
					}
					
					else
						msg="FOS "+fosName+" has been successfully credited "+
								quantity +" no. of "+productName+" Product of Rs. "+
								NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" By Transaction ID: "+
								ledgerInfo.getTransactionKey();
					
					BalanceHelper balanceHelper=new BalanceHelper(webContext);
					AccountInfo fosRs =null, partnerRs=null ;
					double fosBal=0,partnerBal=0;
					// Both accounts are looked up after the insert, so the balances quoted in the
					// SMS and email are whatever the helper returns at that point.
					fosRs = balanceHelper.getSMSInformation(fosKey);
					partnerRs = balanceHelper.getSMSInformation(rPartnerKey);
					fosBal = fosRs.getBalance();
					partnerBal = partnerRs.getBalance();
					// The FOS account's merchant name is used in the FOS and partner messages and
					// in both email subjects.
					String merchantName=fosRs.getMerchantName();
					String fosMail="";
					String partnerMail="";
					// Notify flag compared case-insensitively with "Y"; any other value skips the
					// SMS but not the email.
					if (fosRs.getNotifySMS().equalsIgnoreCase("Y"))
					{
						String fosMobile = fosRs.getMobileNo();
						String smsMsg="";
						if(type.equalsIgnoreCase("C"))
						{
						smsMsg = "You have been credited Rs."+
						NumberUtil.getFormattedAmount(amount,2)+" from "+rPartnerKey+
						". Your Account Balance with "+merchantName+" is Rs."+
						NumberUtil.getFormattedAmount(fosBal,2)+"";
						}
						else
							smsMsg= "You have been credited "+quantity+" no. of "+
							productName+" Product of Rs. "+
							NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" from "+
							rPartnerKey+". Your Account Balance with "+merchantName+" is Rs."+
							NumberUtil.getFormattedAmount(fosBal,2)+"";
						
						String SMSPaymentURL =""; 
						 String smsParam="";
						 
						 // Mobile number and text are UTF-8 URL-encoded into a form-style
						 // parameter string for the gateway.
						 smsParam="mobileno="+URLEncoder.encode(fosMobile, "UTF-8")+"&message="+URLEncoder.encode(smsMsg, "UTF-8");
						 // Gateway URL comes from the SMS properties, falling back to the given
						 // default when the key is absent.
						 SMSPaymentURL=  smsProperties.getResource("SMSPaymentURL","http://sms-gateway.example/sms/servlet/PushSMSServlet");
						String smsResponse=processing.processRequest(SMSPaymentURL, smsParam );  // calling to get success response
						
						//First String before comma is  Status Code
							StringTokenizer stringTokenizer = new StringTokenizer(smsResponse, ",");
							// An empty gateway reply has no token, so nextElement throws and the
							// outer catch reports a server error.
							String firstElement = (String)stringTokenizer.nextElement();
						//-- checking first element of received string should have length of at most 5 at beginning
							if (firstElement.length() <= 5)
							{
								 //-- convert String to Integer to Check Status Code
								try
								{
									int statCode = Integer.parseInt(firstElement);
									// Second String after comma is Status Msg
									String statMsg = smsResponse.substring(Math.min(firstElement.length() + 1, smsResponse.length()));
									if (statCode == 0)
									
										statMsg = "Message Send Successfully";
									else
										statMsg = "Error in Message Sending";
								}
								catch(NumberFormatException e){
									
								}
								
							}
							else
							{
								// A first token longer than five characters, such as "Accepted"
								// from a reply with no comma, is taken as a failed push and noted
								// in the on-screen message.
								responseCode=-3021;
								msg=msg+" Error sending message to fos";
							}	
					}
					// Same SMS sequence as for the FOS, sent to the partner with debit wording and
					// the partner's own balance.
					if (partnerRs.getNotifySMS().equalsIgnoreCase("Y"))
					{
						String partnerMobile = partnerRs.getMobileNo();
						
						String smsMsg="";
						if(type.equalsIgnoreCase("C"))
						{
						smsMsg = "You have been debited Rs."+
						NumberUtil.getFormattedAmount(amount,2)+" to "+fosKey+
						". Your Account Balance with "+
						merchantName+" is Rs."+NumberUtil.getFormattedAmount(partnerBal,2)+"";
						}
						else
							smsMsg = "You have been debited "+quantity+" no. of "+
							productName+" Product of Rs. "+
							NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" to "+
							fosKey+". Your Account Balance with "+merchantName+" is Rs."+
							NumberUtil.getFormattedAmount(partnerBal,2)+"";
							
														String SMSPaymentURL =""; 
						 String smsParam="";
						 
						 smsParam="mobileno="+URLEncoder.encode(partnerMobile, "UTF-8")+"&message="+URLEncoder.encode(smsMsg, "UTF-8");
						 SMSPaymentURL=  smsProperties.getResource("SMSPaymentURL","http://sms-gateway.example/sms/servlet/PushSMSServlet");
						String smsResponse=processing.processRequest(SMSPaymentURL, smsParam );  // calling to get success response
						
						//First String before comma is  Status Code
							StringTokenizer stringTokenizer = new StringTokenizer(smsResponse, ",");
							String firstElement = (String)stringTokenizer.nextElement();
						//-- checking first element of received string should have length of at most 5 at beginning
							if (firstElement.length() <= 5)
							{
								 //-- convert String to Integer to Check Status Code
								try
								{
									int statCode = Integer.parseInt(firstElement);
									// Second String after comma is Status Msg
									String statMsg = smsResponse.substring(Math.min(firstElement.length() + 1, smsResponse.length()));
									if (statCode == 0)
									
										statMsg = "Message Send Successfully";
									else
										statMsg = "Error in Message Sending";
								}
								catch(NumberFormatException e){
									
								}
							}
							else
							{
								// A malformed reply to the partner SMS adds the same note to the
								// message and the same code as the FOS case.
								responseCode=-3021;
								msg=msg+" Error sending message to fos";
							}	
					}
					
					fosMail=fosRs.getEmail();
					partnerMail=partnerRs.getEmail();
					
					// Sender address, SMTP host and port each fall back to a default when missing
					// from the Email properties.
					String fromEmail=emailProperties.getResource("EmailFrom","help@mailer.example");
					String smtpHost=emailProperties.getResource("SmtpHost","localhost");
					String smtpPort=emailProperties.getResource("SmtpPort","25");
					String fosMessage="",message="";
					// Email bodies repeat the SMS wording: cash credits quote the amount, product
					// credits quote quantity, product name and ledger amount.
					if(type.equalsIgnoreCase("C"))
					fosMessage = "You have been credited Rs."+
					NumberUtil.getFormattedAmount(amount,2)+" from "+rPartnerKey+
					". Your Account Balance with "+merchantName+" is Rs."+
					NumberUtil.getFormattedAmount(fosBal,2)+"";
					else
						fosMessage = "You have been credited "+quantity+" no. of "+
						productName+" Product of Rs. "+
						NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" from "+
						rPartnerKey+". Your Account Balance with "+merchantName+" is Rs."+
						NumberUtil.getFormattedAmount(fosBal,2)+"";
					if(type.equalsIgnoreCase("C"))
					message= "You have been debited Rs."+
					NumberUtil.getFormattedAmount(amount,2)+" to "+fosKey+
					". Your Account Balance with "+
					merchantName+" is Rs."+NumberUtil.getFormattedAmount(partnerBal,2)+"";
					else
						message= "You have been debited "+quantity+" no. of "+
						productName+" Product of Rs. "+
						NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" to "+
						fosKey+". Your Account Balance with "+merchantName+" is Rs."+
						NumberUtil.getFormattedAmount(partnerBal,2)+"";
						
						String sub1=merchantName+" Electronic Account Credit Notification";
						String sub2=merchantName+" Electronic Account Debit Notification";
					// Both emails are sent whether or not either SMS flag is set; a failure inside
					// sendmail that throws reaches the outer catch.
					balanceHelper.sendmail(fosMail,fromEmail,sub1,fosMessage,smtpHost,smtpPort );
					balanceHelper.sendmail(partnerMail,fromEmail,sub2,message,smtpHost,smtpPort );
					
					// The success text travels to the JSP as an Exception message, the same way
					// errors do.
					webSession.setException(new Exception(msg));
					forwardPage = "/jsp/creditFosByDistributor.jsp";
					
					
				}
				else
				{
					webSession.setException(new Exception("Error In Insering Record. Please try again later"));
					forwardPage = "/jsp/creditFosByDistributor.jsp";
				}
				}
			else
			{
				// This else is reached only when the request ID was already seen, so the duplicate
				// message is always set and the form page is shown again.
				if(bln)
				{
					webSession.setException(new Exception("Duplicate Request ID"));
				}
					forwardPage = "/jsp/creditFosByDistributor.jsp";
				
			}
			}
			else
			{
				forwardPage = "/jsp/login.jsp";
				webSession.setException(new Exception("Session has Expired. Please Login Again."));
			}
		}
		
		catch(Exception e)
		{
			// Any failure, including parse errors and a null account lookup, sends the user to the
			// login page with a generic message.
			e.printStackTrace();
			webSession.setException(new Exception("Error in Server"));
			forwardPage = "/jsp/login.jsp";
		}
		
		// Runs after every branch; forwardPage is always set by this point, since each branch and
		// the catch assign it.
		RequestDispatcher dispatcher = request.getRequestDispatcher(forwardPage);
		dispatcher.forward(request, response);
	}

	
	//write in file or console
	private void println(ILogger ilogger, String msg, LogType logType)
	{
		// Writes through the given logger when one is passed, otherwise to standard output.
		if (ilogger != null)
		{
			ilogger.println(msg, logType);
		}
		else
		{
			System.out.println(msg);
		}

	}

	}
