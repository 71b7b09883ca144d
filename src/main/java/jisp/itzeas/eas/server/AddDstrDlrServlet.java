/*
 * Handles a posted form that registers a distributor or dealer under a merchant. It copies the
 * form fields into a DstrDlrInfo and runs a chain of checks: the parent distributor belongs to the
 * merchant, the code is unused, and the mobile, email and terminal number are unused. It then
 * inserts the record. After a successful insert it may debit an initial service charge, then
 * emails and texts the new account its user name and password. For a dealer with a parent
 * distributor it also texts and emails that distributor. Every outcome is left as an Exception on
 * the WebSession before forwarding to the add page, or to the login page for an expired session or
 * any exception.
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
import jisp.itzeas.ServiceChargeInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.ServiceChargeHelper;

public class AddDstrDlrServlet extends HttpServlet 
{
	
	ILogger ilogger;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		WebSession websession = null;
		HttpSession session = request.getSession(false);
		IReportContext context = (IReportContext) getServletContext().getAttribute("WebContext");
		
		SimpleDateFormat sd = null;
		String addr1 =null, addr2=null, city=null, state=null, pincode=null;
		String email=null, mobileno=null,dstrdlrName =null,dstrdlrCode =null;
		String merchantKey  = null,merchantName = null,distributorKey = "",dstrType=null,panNo=null;
		
		String terminalNo=null,pin = null,reqPin = null;
		int status = -3004;
		// A single RequestProcessing instance posts both SMS requests.
		RequestProcessing rp = new RequestProcessing();
		
		String to =null, from=null, host=null, port=null, subject=null, body="", 
		pageUrl=null,chargeDeductMessage="",errorMessage="",smsText = "",initialCharge = "";
		
		String distributorName = "",distributorMobileNo ="",distributorEmail="",distributorDetails="",firstToken="";
		double distributorBalance = 0.0;
		// The login URL comes from the ItzEASURL properties, with a default, and is quoted in both
		// emails.
		String viewUrl = new PaymentGatewayMerchantProperties("ItzEASURL").getResource("LoginUrl","127.0.0.10");
		try
		{	
			if(session == null)
			{
				session = request.getSession(true);
			}
			websession = WebSession.getWebSession(session);
			Date d1 = context.getDBDateTime();
			// The presence of this session attribute is the only login test; without it the user
			// is sent to the login page.
			if(session.getValue("LOGININFORMATION") != null)
			{
				sd = new SimpleDateFormat("dd/MM/yyyy");				
				// Only the first value per parameter name is taken. distributorKey and
				// initialCharge start as empty strings rather than null, so the equalsIgnoreCase
				// checks below still work when the form omits them.
				Enumeration<String> en = request.getParameterNames();
				while (en.hasMoreElements()) 
				{
					String name = en.nextElement();
					String value[] = request.getParameterValues(name);
					
					if(name.equals("merchantKey"))
					{
						merchantKey = value[0];					
					}
					else if(name.equals("merchantName"))
					{
						merchantName = value[0];					
					}
					else if(name.equals("dstrdlrName"))
					{
						dstrdlrName = value[0];					
					}
					else if(name.equals("dstrdlrCode"))
					{
						dstrdlrCode = value[0];					
					}
					else if(name.equals("distributorKey"))
					{
						distributorKey = value[0];					
					}
					else if(name.equals("type"))
					{
						dstrType = value[0];					
					}
					else if(name.equals("addr1"))
					{
						addr1 = value[0];					
					}
					else if(name.equals("addr2"))
					{
						addr2 = value[0];					
					}
					else if(name.equals("city"))
					{
						city = value[0];					
					}
					else if(name.equals("state"))
					{
						state = value[0];					
					}
					else if(name.equals("pincode"))
					{
						pincode = value[0];					
					}
					else if(name.equals("email"))
					{
						email = value[0];					
					}
					else if(name.equals("mobileNo"))
					{
						mobileno = value[0]; 				
					}
					else if(name.equals("terminalNo"))
					{
						terminalNo = value[0]; 				
					}
					else if(name.equals("pin"))
					{
						pin = value[0]; 				
					}
					else if(name.equals("reqPIN"))
					{
						reqPin = value[0]; 				
					}
					else if(name.equals("panNo"))
					{
						panNo = value[0]; 				
					}
					else if(name.equals("initialCharge"))
					{
						initialCharge = value[0];		
					}
					else if(name.equals("distributorName"))
					{
						distributorName = value[0];		
					}
				
				}
				DstrDlrInfo DstrDlrInfo = new DstrDlrInfo();
				DstrDlrHelper dstrDlrHelper = new DstrDlrHelper(context);
				DstrDlrInfo.setMerchantKey(merchantKey);
				DstrDlrInfo.setDstrdlrCode(dstrdlrCode);					
				DstrDlrInfo.setDstrdlrName(dstrdlrName);	
				
				// Only type "L" records get a parent key. distributorKey is still passed to the
				// merchant check below for every type.
				if(dstrType.equalsIgnoreCase("L"))
				{	
					DstrDlrInfo.setParentKey(distributorKey);
				}
				DstrDlrInfo.setType(dstrType);
				DstrDlrInfo.setAddress1(addr1);
				DstrDlrInfo.setAddress2(addr2);
				DstrDlrInfo.setCity(city);								
				DstrDlrInfo.setState(state);	
				DstrDlrInfo.setPincode(pincode);
				DstrDlrInfo.setEmail(email);
				DstrDlrInfo.setMobileNo(mobileno);
				DstrDlrInfo.setTerminalNo(terminalNo);
				DstrDlrInfo.setPanNo(panNo);
				DstrDlrInfo.setMobverified("N");
				DstrDlrInfo.setReqpin(reqPin);
				DstrDlrInfo.setPin(pin);
				DstrDlrInfo.setStatus("A");				
				DstrDlrInfo.setType(dstrType);
				DstrDlrInfo.setCreatedBy(websession.getCommonSess().getUserName());
				DstrDlrInfo.setCreatedDate(d1);	
				DstrDlrInfo.setAction("ADD");
				// The check receives whatever distributorKey holds, including the empty default
				// when the form sent none.
				if(dstrDlrHelper.isDistributorExistForMerchant(merchantKey,distributorKey))
				{
					if(!dstrDlrHelper.isDstrDlrExist(dstrdlrCode)) 
					{
						// These helpers are tested negated. The messages in the matching else
						// branches show that a true result means the value is already used by
						// another distributor or dealer.
						if(!dstrDlrHelper.isValidMobileNo(DstrDlrInfo)) 
						{
							if(!dstrDlrHelper.isValidEmail(DstrDlrInfo))
							{
								if(!dstrDlrHelper.isValidTerminalNo(DstrDlrInfo))
								{
									// Only a return of exactly 1 counts as inserted. The user name
									// and password are read from the info object after the insert,
									// for the email and SMS.
									if(dstrDlrHelper.insertDstrDlr(DstrDlrInfo)== 1)
									{
										String userName = DstrDlrInfo.getUserName();
										String passWord = DstrDlrInfo.getPassWord();	
										
										ServiceChargeHelper servicechargehelper = new ServiceChargeHelper(context);
										ServiceChargeInfo servicechargeinfo = servicechargehelper.getServiceCharge(merchantKey);
										double charge = 0.0;
										// A dealer ("L") uses the dealer initial charge and every
										// other type uses the distributor one. The debit runs only
										// when the form sent "Y" and the charge is positive; for
										// example, a charge of 0.0 skips it even with "Y".
										if(dstrType.equalsIgnoreCase("L"))
										{
											charge = servicechargeinfo.getDealerInitial();
										}
										else
										{
											charge = servicechargeinfo.getDistributorInitial();
										}
										if(initialCharge.equalsIgnoreCase("Y") && charge > 0)
										{
											if(servicechargehelper.deductInitialCharge(DstrDlrInfo,charge) == 1)
											{
												// This message is appended to the final page text,
												// so the user sees whether the debit succeeded.
												chargeDeductMessage = "Initial Service Charge Rs."+NumberUtil.getFormattedAmount(charge,2)+" Debited Successfully";
											}
											else
											{
												chargeDeductMessage = "Error In Debiting Initial Service Charge";
											}
										}
										String dstrTypeName =  "";
										// Only "D" is named Distributor; any other type, including
										// "L", is named Dealer.
										if(dstrType.equalsIgnoreCase("D"))
										{
											dstrTypeName = "Distributor";
										} 
										else
										{
											dstrTypeName = "Dealer";
										}
										// Parent details are gathered only when a distributor key
										// was sent. Otherwise distributorDetails stays empty and
										// adds only a blank line to the email.
										if(!distributorKey.equalsIgnoreCase(""))
										{
											BalanceHelper balanceHelper = new BalanceHelper(context);
											AccountInfo sms = balanceHelper.getSMSInformation(distributorKey);
											distributorBalance = balanceHelper.fetchBalance(distributorKey).getBalance();
											distributorMobileNo = sms.getMobileNo();
											distributorEmail = sms.getEmail();
											distributorDetails = "Distributor Name is: "+distributorName+"\n"+
											"Distributor Code is: "+distributorKey+"\n"+
											"Distributor Mobile No is: "+distributorMobileNo+"\n";
										}
										// Sender, host and port come from the Email properties
										// with defaults, and are reused for the second email.
										PaymentGatewayMerchantProperties merchantproperties = new PaymentGatewayMerchantProperties("Email");										
										
										to = email;
										from = merchantproperties.getResource("EmailFrom","help@prepaidhub.example");
										host = merchantproperties.getResource("SmtpHost","localhost");
										port = merchantproperties.getResource("SmtpPort","25");
										subject = "prepaidhub.example Registeration";										
										body = "Dear "+dstrdlrName+",\n"+
										"\n"+
										"Your Account has been created by "+merchantName+" on prepaidhub.example as a "+dstrTypeName+".\n"+										
										"Your User name is: "+userName+"\n"+
										"Your Password is: "+passWord+"\n"+
										distributorDetails+"\n"+
										"URL is: "+viewUrl+"\n"+
										"Regards,\n"+
										"Prepaid Hub Operations";
										 
										// The boolean result is not checked, so a mail failure
										// does not change the page outcome.
										sendmail(to, from, subject, body,host,port);
										
										smsText = "Your Account has been created By "+merchantName+" On prepaidhub.example as a "+dstrTypeName+". Your User name is: "+userName+" Your Password is: "+passWord+".";
										if(!distributorKey.equalsIgnoreCase(""))
										{
											smsText += " Distributor Name: "+distributorName+" Distributor Code: "+distributorKey+" Distributor Mobile No: "+distributorMobileNo;
										}
										// The gateway gets a form-encoded body with the mobile
										// number and text URL-encoded as UTF-8.
										String str = "mobileno="+URLEncoder.encode(mobileno, "UTF-8")+
										"&message="+URLEncoder.encode(smsText, "UTF-8");
								
								       String stringURL = merchantproperties.getResource("SMSPaymentURL","http://demo.prepaidhub.example/sms/servlet/PushSMSServlet");
								       String responseData = rp.processRequest(stringURL, str);
									
										// the gateway answers "<status code>,<details>"
										firstToken = (String) new StringTokenizer(responseData, ",").nextElement();
										// A first token of at most five characters is read as the
										// gateway status. For example, "0,queued" gives 0 and the
										// success message. A longer token sets -3021 and appends a
										// note to body. A short non-numeric token is caught and
										// leaves status unchanged. An empty response has no token,
										// so nextElement throws and the outer catch sends the user
										// to the login page.
										if(firstToken.length() <= 5)
										{
											try
											{
												status = Integer.parseInt(firstToken);
												// Math.min keeps the start index within the string.
												// A response of just "0" has length 1, min(2, 1)
												// gives 1, and substring(1) is "".
												String token = responseData.substring(Math.min(firstToken.length()+1, responseData.length()));
												if(status == 0)
												{
													errorMessage = "Message Send Successfully";
												}
												else
												{
													errorMessage = "Error in Message Sending ";
												}
											}
											catch(NumberFormatException numberFormatException)
											{
												
											}
										}
										else
										{
											status = -3021;
											body = body +" Error sending message";											
										} 
										
										// The parent distributor is notified only for a dealer
										// created with a distributor key.
										if(dstrType.equalsIgnoreCase("L") && !distributorKey.equalsIgnoreCase(""))
										{
																							
											smsText = "Dealer "+dstrdlrName+" has been linked to You. Dealer Code: "+dstrdlrCode+". Dealer Mobile No is: "+mobileno+" Your Account Balance with "+merchantName+" is Rs."+ NumberUtil.getFormattedAmount(distributorBalance,2);
											
											// The distributor's mobile number was fetched earlier
											// through getSMSInformation, and the same gateway URL
											// is reused.
											str = "mobileno="+URLEncoder.encode(String.valueOf(distributorMobileNo), "UTF-8")+
												"&message="+URLEncoder.encode(smsText, "UTF-8");
									
									        responseData = rp.processRequest(stringURL, str);
										
											firstToken = (String) new StringTokenizer(responseData, ",").nextElement();
											if(firstToken.length() <= 5)
											{
												try
												{
													status = Integer.parseInt(firstToken);
													String token = responseData.substring(Math.min(firstToken.length()+1, responseData.length()));
													if(status == 0)
													{
														errorMessage = "Message Send To Parent Distributor Successfully";
													}
													else
													{
														errorMessage = "Error in Message Sending to Parent Distributor";
													}
												}
												catch(NumberFormatException numberFormatException)
												{
													
												}
											}
											else
											{
												status = -3021;
												body = body +" Error sending Link Message to Distributor";											
											} 
											
											
											to = distributorEmail;
											
											subject = "prepaidhub.example Registeration";										
											// body is reused for each email and is replaced with
											// the page message below, so the page does not show
											// SMS failure notes appended to body earlier.
											body = "Dear "+distributorName+",\n"+
											"\n"+
										    "Dealer "+dstrdlrName+" has been linked to You.\n"+	
										    "Dealer Code is: "+dstrdlrCode+"\n"+											
										    "Dealer Mobile No is: "+mobileno+"\n"+
										    "\n"+
										    "Your Account Balance with "+merchantName+" is Rs."+ NumberUtil.getFormattedAmount(distributorBalance,2)+"\n"+										   
											"URL is: "+viewUrl+"\n"+	
											"Regards,\n"+
											"Prepaid Hub Operations";
											 
											sendmail(to, from, subject, body,host,port);
											

										}
										// The SMS outcomes held in status and errorMessage are not
										// part of the page message, which reports only the insert
										// and the charge debit.
										status = 0;
										body = "Record Added Successfully \n"+chargeDeductMessage;
										websession.setException(new Exception(body));
										pageUrl = "/jsp/addDstrDlr.jsp";
									}
									else 
									{
										// The debit runs only after a successful insert, so
										// chargeDeductMessage is still empty on this path.
										body = "Error in  Inserting Record \n" +chargeDeductMessage ;
										websession.setException(new Exception(body));
										pageUrl = "/jsp/addDstrDlr.jsp";
									}
								}
								else
								{
									body = "Terminal No. Already Exist For Other Distributor/Dealer.";	
									websession.setException(new Exception(body));
									pageUrl = "/jsp/addDstrDlr.jsp";
								}
							}
							else
							{
								body = "Email ID Already Exist For Other Distributor/Dealer.";	
								websession.setException(new Exception(body));
								pageUrl = "/jsp/addDstrDlr.jsp";
							}
						}
						else
						{
							body = "Mobile No. Already Exist For Other Distributor/Dealer.";	
							websession.setException(new Exception(body));
							pageUrl = "/jsp/addDstrDlr.jsp";
						}
					}
						
					else
					{
						body = "Distributor/Dealer Code Alredy Exist";
						websession.setException(new Exception(body));
						pageUrl = "/jsp/addDstrDlr.jsp";
					}
				}
				else
				{
					body = "Distributor not Exist for this Merchant.";
					websession.setException(new Exception(body));
					pageUrl = "/jsp/addDstrDlr.jsp";
				}
			}
			else
			{
				body = "Session has Expired. Please Login Again.";
				websession.setException(new Exception(body));
				pageUrl = "/jsp/login.jsp";
			}	
		}
		catch (Exception e) 
		{
			// Any exception, including one raised after the insert succeeded (for example while
			// sending the SMS), ends on the login page with a generic message.
			e.printStackTrace();
			websession.setException(new Exception("Error In Server."));
			pageUrl = "/jsp/login.jsp";
		}
		RequestDispatcher rd = request.getRequestDispatcher(pageUrl);
		rd.forward(request, response);
		
	}
	/**
	 * Sends one plain-text message through MailSend to the given host and port. It returns true
	 * only when send() completes; failures are caught and printed rather than rethrown, so the
	 * caller always continues.
	 */
	private boolean sendmail(String mailTo, String mailFrom,
		String mailSubject, String mailBody,String mailhost,String mailport)
	{
		boolean sent = false;
		int mailCount = 0;
		int badAddr = 0;
		try
		{
			MailSend ms = new MailSend(mailhost,mailport);
			ms.setFrom(mailFrom);
			ms.setTo(mailTo);
			ms.setSubject(mailSubject);
			ms.setMsgText(mailBody);
			ms.setContentType("text/plain");
			ms.send();
			sent = true;
			mailCount = 0;
		}
		catch (MessagingException mex)
		{
			Exception ex = mex.getNextException();
			while (ex != null)
			{
				String pakage = ex.getClass().getPackage().toString();
				
				if (pakage.equals("javax.mail"))
				{
					MessagingException sfex = (MessagingException) ex;
					ex = sfex.getNextException();
					System.out.println("exec"+ex);
					continue;
				}
				if (pakage.equals("java.net"))
				{
					badAddr = 1;
				}
				// nothing further to unwrap
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Some other problem in sending mail: " + e);
			System.out.println("Emailserver reports: Could not send mail due to some unspecified reason.");
		}

		if (badAddr != 0)
		{
			System.out.println("Could not connect to SMTP SERVER");
			if (mailCount == 0)
			{
				mailCount = 1;
				String logst = "Alert: Emailserver could not contact SMTP SERVER at "
					+ new Date(System.currentTimeMillis())
					+ " May be a network error. ";
				
			}
		}
		return sent;
	}
	/**
	 * Writes through the given logger when one is present, otherwise to standard output.
	 */
	private void println(ILogger logger, String message,LogType logType) 
	{
		if (logger != null) {
			logger.println(message,logType);
		} else {
			System.out.println(message);
		}
	}
}
