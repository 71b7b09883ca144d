/*
 * Handles a POST that adds or modifies an FOS user (type "F") linked to a parent distributor. It
 * fills a DstrDlrInfo from the form, accepts only mode ADD or MOD, and rejects mobile numbers
 * DstrDlrHelper reports as in use. On a successful ADD it sends an SMS to the new FOS and one to
 * the parent distributor through RequestProcessing, then emails the parent through sendmail with
 * the parent's current balance. On MOD it updates the record and replaces the selected DstrDlrInfo
 * in the WebSession. Every path stores its outcome text on the WebSession as an Exception and
 * forwards to a JSP; a missing login forwards to the login page, as does any exception.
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
import jisp.itzeas.AccountInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.DstrDlrHelper;

public class AddModFosUserServlet extends HttpServlet 
{

	/**
	 * Consumed by the println helper, which falls back to System.out when it is null.
	 */
	ILogger ilogger;
  
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
    	String forward=null;
    	String temp=null;
    	WebSession websession=null;
    	HttpSession httpsession=request.getSession(false);
    	IReportContext reportContext= (IReportContext) getServletContext().getAttribute("WebContext");
    	String merchantKey=null;
    	String distributorName=null;
    	String distributorKey=null;
    	String dstrdlrCode=null;
    	String dstrdlrName=null;
    	String mobileNo=null;
    	String mode=null;
    	String status=null;
    	int errorCode=-3004;
     	RequestProcessing requestProcessing=new RequestProcessing();
    	String smsUrl="";
    	String loginUrl="";
    	double balance=0.0;
    	double distributorBalance=0.0;
    	String emailServer="";
    	String emailPort="";
    	String toAddress="";
    	String fromAddress="";
    	String emailPassword="";
    	
    	// Read before the try block, so a failure here is not handled by the catch below; the
    	// value ends up in the parent's email.
    	loginUrl=new PaymentGatewayMerchantProperties("ItzEASURL").getResource("LoginUrl","127.0.0.10");
    	try
        {
    		if(httpsession==null)
    			httpsession=request.getSession(true);
    		websession=WebSession.getWebSession(httpsession);
    		Date currentDate=reportContext.getDBDateTime();
    		// Login is judged only by whether LOGININFORMATION is present on the session.
    		if(httpsession.getValue("LOGININFORMATION")!=null) 
    		{
    			SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
    			// Only the first value of each recognised parameter is kept; missing ones stay
    			// null.
    			Enumeration reqParamName = request.getParameterNames();
    			while (reqParamName.hasMoreElements()) 
    			{
    				temp=(String)reqParamName.nextElement();
    				String reqParamValues[] = request.getParameterValues(temp);
    				if(temp.equals("merchantKey"))
    				{
    					merchantKey=reqParamValues[0];
    				}
    				else if(temp.equals("distributorName"))
    				{
    					distributorName=reqParamValues[0];
    				}
    				else if(temp.equals("distributorKey"))
    				{
    					distributorKey=reqParamValues[0];
    				}
    				else if(temp.equals("dstrdlrCode"))
    				{
    					dstrdlrCode=reqParamValues[0];
    				}
    				else if(temp.equals("dstrdlrName"))
    				{
    					dstrdlrName=reqParamValues[0];
    				}
    				else if(temp.equals("mobileNo"))
    				{
    					mobileNo=reqParamValues[0];
    				}
    				else if(temp.equals("mode"))
    				{
    					mode=reqParamValues[0];
    				}
    				else if(temp.equals("status"))
    				{
    					status=reqParamValues[0];
    				}
    			}
    			DstrDlrInfo fosInfo=new DstrDlrInfo();
    			DstrDlrHelper distributorHelper=new DstrDlrHelper(reportContext);
    			fosInfo.setMerchantKey(merchantKey);
    			fosInfo.setParentKey(distributorKey);
    			fosInfo.setParentName(distributorName);
    			fosInfo.setDstrdlrCode(dstrdlrCode);
    			fosInfo.setDstrdlrName(dstrdlrName);
    			fosInfo.setMobileNo(mobileNo);
    			fosInfo.setType("F");
    			fosInfo.setAction(mode);
    			fosInfo.setPassWord("123456");
    			// Mode is compared case-insensitively; a missing mode parameter leaves it null,
    			// throws here, and lands in the outer catch.
    			if(!mode.equalsIgnoreCase("ADD") && !mode.equalsIgnoreCase("MOD"))
    			{
    				forward="/jsp/fosUserList.jsp";
    				websession.setException(new Exception("Invalid Mode."));
    			}
    			else
    			{
    				// A true result leads to the "Mobile No. Already Exist" branch, so only a
    				// false result lets the add or modify continue.
    				if(!distributorHelper.isValidMobileNo(fosInfo))
    				{
    					if(mode.equalsIgnoreCase("ADD"))
    					{
    						// The FOS code must not already exist; the check runs only for ADD.
    						if(!distributorHelper.isDstrDlrExist(dstrdlrCode))
    						{
    							fosInfo.setCreatedBy(websession.getCommonSess().getUserName());
    							fosInfo.setCreatedDate(currentDate);
    							fosInfo.setStatus("A");
    							// Only a return value of exactly 1 counts as a successful insert.
    							if(distributorHelper.insertDstrDlr(fosInfo) ==1)// Inserting distributor/dealer
    							{
    								forward="/jsp/addModFosUser.jsp";
    								String message="Record Added Successfully.";
    								websession.setException(new Exception(message));
    								// Fetching Account Information
    								BalanceHelper accountHelper=new BalanceHelper(reportContext);
    								// The parent distributor's key gives the merchant name, mobile
    								// number and email used in the messages below; fetchBalance
    								// supplies the balance quoted to the parent.
    								AccountInfo accountInfo=accountHelper.getSMSInformation(distributorKey);
    								
    								String merchantName=accountInfo.getMerchantName();
    								distributorBalance=accountHelper.fetchBalance(distributorKey).getBalance();
    								String parentMobileNo=accountInfo.getMobileNo();
    								String parentEmail=accountInfo.getEmail();
    								PaymentGatewayMerchantProperties smsAccountInfo=new PaymentGatewayMerchantProperties("SMS");
    								PaymentGatewayMerchantProperties emailInfo=new PaymentGatewayMerchantProperties("Email");
    								// Send SMS Code
    								String aMessage="Your Account has been created By "+merchantName+" On payportal.example as a FOS." +
    										" Distributor Name: "+distributorName +" Distributor Code: "+distributorKey +" Distributor Mobile No: "+parentMobileNo;
    								// Both values are URL-encoded as UTF-8 to build a form-style
    								// body for the SMS endpoint.
    								String aMessageRequest="mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(aMessage, "UTF-8");
    								smsUrl=smsAccountInfo.getResource("SMSPaymentURL","http://demo.payportal.example/sms/servlet/PushSMSServlet");
    								String aResponse=requestProcessing.processRequest(smsUrl,aMessageRequest);
    								// The SMS response is read as comma-separated text whose first
    								// token is a status code; an empty response makes nextElement
    								// throw, so the request ends in the outer catch even though
    								// the record was already inserted.
    								StringTokenizer stringTokenizer=new StringTokenizer(aResponse,",");
    								String temporaryString= (String)stringTokenizer.nextElement();
    								String aMessageCode;
    								
    								
    								
    								// A first token of up to five characters is parsed as a
    								// number, and 0 means sent: "0,OK" gives code 0, while
    								// "-1,Fail" gives code -1 and the error text. A short token
    								// that is not a number is ignored, and a longer one sets the
    								// error code and appends a note to the local message.
    								if(temporaryString.length()<=5)
    								{
    									try
        								{
    										int code=Integer.parseInt(temporaryString);
    										// The text after the first comma; Math.min keeps the
    										// index in range when there is no comma, e.g. a
    										// response of "0" gives substring(1), an empty string.
    										String aText=aResponse.substring(Math.min(temporaryString.length()+1, aResponse.length()));
    										if(code==0)
    										{
    											aMessageCode="Message Send Successfully";
    										}
    										else
    										{
    											aMessageCode="Error in Message Sending ";
    										}
    										
        								}
    									catch (NumberFormatException e) 
        								{
											
										}
    								}
    								else
    								{
    									errorCode=-3021;
    									message=message+" Error sending message";
    	    							
    								}
    								// Notify the parent distributor by SMS
    								String aLinkMessage="FOS "+dstrdlrName+" has been linked to You. FOS Code: "+dstrdlrCode+". FOS Mobile No is: "+mobileNo +" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(distributorBalance,2);
    								// String.valueOf turns a null parent mobile number into the
    								// text "null", so URLEncoder gets a non-null value.
    								String aLinkRequest="mobileno="+URLEncoder.encode(String.valueOf(parentMobileNo), "UTF-8")+"&message="+URLEncoder.encode(aLinkMessage, "UTF-8");
    								String aLinkRequestResponse=requestProcessing.processRequest(smsUrl,aLinkRequest);
    								stringTokenizer=new StringTokenizer(aLinkRequestResponse,",");
    								temporaryString= (String)stringTokenizer.nextElement();
    								
    								// The same code parsing as the first SMS, applied to the
    								// parent distributor's response.
    								if(temporaryString.length()<=5)
    								{
    									try
        								{
    										int code=Integer.parseInt(temporaryString);
    										String aText=aLinkRequestResponse.substring(Math.min(temporaryString.length()+1, aLinkRequestResponse.length()));
    										if(code==0)
    										{
    											aMessageCode="Message Send To Parent Distributor Successfully";
    										}
    										else
    										{
    											aMessageCode="Error in Message Sending to Parent Distributor";
    										}
        								}
    									catch(NumberFormatException numberFormatException)
        								{
        									
        								}
    								}
    								else
    								{
    									errorCode=-3021;
    									message=message+" Error sending Link Message to Distributor";
    	    							
    								}
    								// Defaults are used when the Email properties lack a key:
    								// localhost, port 25, and a fixed sender address.
    								emailServer=emailInfo.getResource("SmtpHost", "localhost");
    								emailPort=emailInfo.getResource("SmtpPort", "25");
    								fromAddress=emailInfo.getResource("EmailFrom", "help@payportal.example");
    								
    								// The boolean from sendmail is not checked, so an email
    								// failure leaves the success message and forward unchanged.
    								sendmail(parentEmail, fromAddress,"payportal.example Registeration","Dear "+distributorName+",\n\n"+"FOS "+dstrdlrName+" has been linked to You.\n"+"FOS Code is: "+dstrdlrCode+"\n"+"FOS Mobile No is: "+mobileNo+"\n\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(distributorBalance,2)+"\n"+"URL is: "+loginUrl+"\nRegards,\n"+"PayPortal Operations",emailServer,emailPort);
    							}
    							else// Error in Insering Data
    							{
    								forward="/jsp/addModFosUser.jsp";
    								String message="Error in  Inserting Record.";
    								websession.setException(new Exception(message));
    							}
    						}
    						else// FOD Id Already exist
    						{
    							forward="/jsp/addModFosUser.jsp";
    							String message="FOD Id Alredy Exist";
    							websession.setException(new Exception(message));
    						}
    					}
    					// A separate if rather than else-if; since mode is a single value, only
    					// one of the ADD and MOD blocks runs.
    					if(mode.equalsIgnoreCase("MOD"))
    					{
    						fosInfo.setLastModified(currentDate);
    						fosInfo.setModifiedBy(websession.getCommonSess().getUserName());
    						// For MOD, the status comes from the form, whereas ADD always sets
    						// "A".
    						fosInfo.setStatus(status);
    						// Success is read from the update result's isError flag.
    						if(!distributorHelper.update(fosInfo).isError())// Update distributor/dealer
    						{
    							forward="/jsp/addModFosUser.jsp";
    							String message="Record Modified Successfully.";
    							// The old selection is removed and the updated fosInfo is stored,
    							// so later pages see the modified values, including the new
    							// status.
    							websession.getDstrDlrSess().removeSelectedDstrDlrInfo();
    							websession.getDstrDlrSess().setSelectedDstrDlrInfo(fosInfo);
    							websession.setException(new Exception(message));
    						}
    						else
    						{
    							forward="/jsp/addModFosUser.jsp";
    							String message="Error in  Updating Distributor/Dealer Record.";
    							websession.setException(new Exception(message));
    						}
    					}
    				}
    				// Mob No. already exist
    				else
    				{
    					forward="/jsp/addModFosUser.jsp";
						websession.setException(new Exception("Mobile No. Already Exist For Other Distributor/Dealer/FOS."));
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
        // Each branch above and the catch set forward before this dispatch.
        RequestDispatcher requestdispatcher = request.getRequestDispatcher(forward);requestdispatcher.forward(request,response);
    }	
    /**
     * Routes a line to the logger when one is set, otherwise to standard output.
     */
    private void println(ILogger ilogger, String s, LogType logtype)
    {
        if(ilogger != null)
            ilogger.println(s, logtype);
        else
            System.out.println(s);
    }
    /**
     * Sends one plain-text email through MailSend at the given host and port; it returns true only
     * if send() completes without throwing.
     */
    private boolean sendmail(String toAddress, String fromAddress,String subject,String emailText,String emailServer,String emailPort)
    {
        String host = emailServer;
        String port = emailPort;
        String to = toAddress;
        String from = fromAddress;
        String subj = subject;
        boolean transactionFlag = false;
        int alertFlag = 0;
        int errorFlag = 0;
        
        try 
        {
            MailSend mailsend = new MailSend(host,port);
            mailsend.setFrom(from);

            mailsend.setTo(to);
       		mailsend.setSubject(subj);
            mailsend.setMsgText(emailText);
            mailsend.setContentType("text/plain");
            mailsend.send();
            transactionFlag = true;
            errorFlag = 0;
        } 
        catch (MessagingException ex) 
        {
            // Walk the chained exceptions to detect a network failure
            Exception ex2 = ex.getNextException();
            // Nested javax.mail exceptions are unwrapped through getNextException; the first cause
            // from another package ends the walk, and only a java.net cause marks a connection
            // failure.
            while (ex2 != null) 
            {
                String packageName = ex2.getClass().getPackage().getName();
                if (packageName.equals("javax.mail")) 
                {
                    ex2 = ((MessagingException)ex2).getNextException();
                    continue;
                } 
                if (packageName.equals("java.net")) 
                {
                    errorFlag = 1;
                }
                break;
            }
        } 
        catch (Exception ex3) 
        {
        	System.out.println("Some other problem in sending mail: "+ex3);
        	System.out.println("Emailserver reports: "+"Could not send mail due to some unspecified reason.");
        }

        // Reached only when a java.net cause was found; the failure is printed and the method
        // still returns false.
        if (errorFlag != 0) 
        {
            System.out.println("Could not connect to "+"SMTP SERVER");
            if (alertFlag == 0) 
            {
            	String errorMsg = "Alert: Emailserver could not contact "+"SMTP SERVER"+" at "+new Date(System.currentTimeMillis())+" May be a network error. ";
            	alertFlag = 1;
            }
        }
        return transactionFlag;
    }
}
