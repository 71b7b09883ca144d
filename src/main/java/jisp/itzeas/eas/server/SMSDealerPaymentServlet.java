/*
 * Accepts a POST from an address on a configured IP list, in which a dealer or distributor found
 * by mobile number pays a merchant an amount tied to a vcno value. The request passes input
 * checks, merchant and dealer lookups, an optional verification call to the merchant, balance
 * checks and a ledger insert, then a notification call to the merchant's URL. If the merchant
 * refuses at that last call, the ledger entry is reversed; if it accepts, a debit email is sent.
 * init must run first, since it builds the property readers and loads the IP list into a static
 * field shared by every instance, and every outcome ends as one text line "code,message" written
 * to the response.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantPaymentHelper;
import jisp.paymentgw.DataValidation;

public class SMSDealerPaymentServlet  extends HttpServlet 
{
	/**
	 * Used only through println below, which falls back to standard output when this is null.
	 */
	Logger			logger;  
	DataValidation		dataValidation ;
	RequestProcessing	requestProcessing ;
	/**
	 * Comma-separated caller addresses read in init; being static, the value from the latest init
	 * call applies to every instance.
	 */
	private	static String		ips;
	
	/**
	 * smsPgmp supplies the allowed IP list, while emailPgmp supplies the mail sender, SMTP host
	 * and port.
	 */
	PaymentGatewayMerchantProperties smsPgmp; 
	PaymentGatewayMerchantProperties emailPgmp; 
	
	/**
	 * Reads the "ItzCashIPList" resource, falling back to a single default address when it is
	 * absent.
	 */
	public void init() throws ServletException
	{
		smsPgmp = new PaymentGatewayMerchantProperties("SMS");
		emailPgmp = new PaymentGatewayMerchantProperties("Email");
		dataValidation = new DataValidation(); 
		requestProcessing = new RequestProcessing(); 
		ips = smsPgmp.getResource("ItzCashIPList","127.0.0.10");
	}

	protected void doPost(HttpServletRequest request,  HttpServletResponse response)
	throws ServletException,  IOException
	{			

		boolean  			checkIP =false;
		String 				merchantType = "";
		String 				vcNo="";
		PrintWriter 		out = response.getWriter();			 
		String 				mobileNo = "";
		// Starts at -3004, and many failure branches below set only clientMessage, so for example
		// an unknown merchant is answered as "-3004,Merchant Not Exist ".
		int 				errorCDE = -3004;
		String 				amount = "";
		// Expects a "WebContext" attribute in the servlet context; the database time read here
		// serves as both the transaction date and any reversal date.
		IReportContext 		reportContext = (IReportContext) getServletContext().getAttribute("WebContext");
		Date 				currentDate = reportContext.getDBDateTime();
				
		String 				clientMessage = "";
		String 				clientUrl ="";
		String 				verificationURL = "";
		String				customField2 = "";
		double			 	balance = 0.0;
		LedgerInfo		 	ledgerInfo = null;
		
		String 				emailId = null;
		String 				merchantName = null;
		String 				userType = "";
		boolean 			moveAhead = true;
		double				balanceLimit = 0.00;
		double				cashBalace	= 0.00;
		double				availableCredit =0.00;
		double				availableCashBal = 0.00;
		MerchantInfo		merchantSMSEnable = null;
		String 				verifyCustomField = ""; //Y/N
		double				amt = 0.00;		//for verification server communiction
		String 				orderId = "";
		String 				requestMessage = "";
		String 				responseMessage = "";
		String 				customField3 = "";
		boolean 			transactionAllow = false;
		String 				errorDec = "";
		String 				sendAddress = "";
		String 				fromAddress = "";
		String				host = "";
		String 				port = "";
		int					insert1 = 0;
		String				entityType = "";
		String 				dstrToRetailerAllow = "";
		try
		{
			// Only the first value of each recognised parameter is kept; unknown keys are ignored
			// and a missing one stays "".
			Enumeration e = request.getParameterNames();
			
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();				
								
				String[] value = request.getParameterValues(key);
				
				if(key.equals("merchanttypekey"))
				{
					merchantType = value[0];
				}	 
				else if(key.equals("amount"))
				{
					amount = value[0];
				}	 
				else if(key.equals("mobileno"))
				{
					mobileNo = value[0];
					
					// strip the "91" country code from 12 digit numbers
					if(mobileNo.length() == 12)
					{
						String countryCode = mobileNo.substring(0,2);
						if(countryCode.equals("91"))
						{
							mobileNo =mobileNo.substring(mobileNo.length() - 10);
						}
						else
						{
							System.err.println("invalid number");
						}
					}	
				}
				else if(key.equals("vcno"))
				{
					vcNo = value[0];
				}	  
				
			}

			StringTokenizer st = new StringTokenizer(ips,",");
						
			String s = request.getRemoteAddr();						

			while(st.hasMoreElements())
			{
				String str = (String)st.nextElement();
				
				if(s.equals(str))
				{
					checkIP = true;
					break;
				}
			}
		
			println(logger,"SMS Dealer Payment To Merchant : " + merchantType+","+amount
				+","+mobileNo+","+s , LogType.INFO);
 				
			if(checkIP)
			{
				if(validateData(merchantType,amount,mobileNo,vcNo))
				{
					ledgerInfo = new LedgerInfo();
					LedgerHelper ledgerHelper = new LedgerHelper(reportContext);
					BalanceHelper balHelper  = new BalanceHelper(reportContext);
					MerchantPaymentHelper merchantPaymentHelper = new MerchantPaymentHelper(reportContext);
					MerchantPaymentInfo merchantPaymentInfo = new MerchantPaymentInfo();
					merchantSMSEnable = merchantPaymentHelper.getMerchantSMSEnable(merchantType);
					
					if(merchantSMSEnable != null)
					{		 
						verificationURL = merchantSMSEnable.getVerifyURL();
						clientUrl = merchantSMSEnable.getMerchantURL();
						verifyCustomField = merchantSMSEnable.getVerifyCustomField();
						// A null result means no dealer matched this merchant and mobile number,
						// which is answered with the invalid mobile or inactive status message.
						merchantPaymentInfo = merchantPaymentHelper.getDealerInformation(merchantType,mobileNo);
					
						if(merchantPaymentInfo != null)
						{	
							AccountInfo accountInfo = balHelper.getSMSInformation(merchantPaymentInfo.getUserId());
							merchantName = accountInfo.getMerchantName();
							emailId = accountInfo.getEmail();
							userType = merchantPaymentInfo.getUserType();
							dstrToRetailerAllow = merchantPaymentInfo.getDstrToCustomer();

							// Only a distributor (type D) whose dstrToCustomer flag is N is
							// stopped; every other user type proceeds.
							if(userType.equalsIgnoreCase("D"))
							{
								if(dstrToRetailerAllow.equalsIgnoreCase("N"))
									moveAhead = false; 
							}

							if(moveAhead)
							{

								// Type D maps to entity DS with transfer DST-M; every other type
								// is treated as DL with DLR-M.
								if(userType.equalsIgnoreCase("D"))
								{
									entityType = "DS";
									ledgerInfo.setTransferType("DST-M");
								}
								else
								{
									entityType = "DL";
									ledgerInfo.setTransferType("DLR-M");
								}	
											

								if(merchantSMSEnable.getStatus().equalsIgnoreCase("A"))
								{
									if(merchantSMSEnable.getMobileTrans().equalsIgnoreCase("Y"))
									{
										// The order id is taken before verification, so the same
										// id travels in the verification call, the ledger row and
										// the notification call.
										orderId = ledgerHelper.getOrderID();
										
										if(verifyCustomField.equalsIgnoreCase("Y"))
										{
											// The merchant receives the amount in hundredths as a
											// double's text: "150.50" becomes 15050.0 and is sent
											// as "amount=15050.0".
											amt = Double.parseDouble(amount) * 100;
								
											requestMessage = "merchanttypekey="+merchantType+"&dsdlid="+merchantPaymentInfo.getUserId()+
												"&customfield1="+URLEncoder.encode(vcNo, "UTF-8")+""+"&customField2="+customField2+"&customField3="+customField3+ 
												"&amount="+amt+"&type="+"C"+"&subproductid="+"1"+ "&orderid="+ orderId+"&entitytype="+entityType;

											responseMessage = requestProcessing.processRequest(verificationURL, requestMessage);
											
											// An empty reply has no token, so nextElement throws
											// and the outer catch answers "Error In Server".
											StringTokenizer tokens = new StringTokenizer(responseMessage,",");
											String validation = (String)tokens.nextElement(); 
											
											// The reply is read as "code,message", and a first
											// token longer than five characters counts as
											// unreadable. For example "0,Verified" gives code 0
											// with message "Verified" and lets the payment
											// proceed, while a bare "12" gives code 12 with the
											// fallback text.
											if(validation.length() <= 5)
											{
												try
												{
													errorCDE = Integer.parseInt(validation);
													
													if (responseMessage.trim().length() > validation.length()+1)
														clientMessage = responseMessage.substring(validation.length()+1);
													else
													{		
														if(errorCDE != 0)
															clientMessage = "Merchant could not verify details provided.";
													}	

													if (errorCDE == 0)
														transactionAllow = true;
													else
														println(logger,"Merchant Verification Error: " +merchantType+","+amount+","+mobileNo
															+","+vcNo+","+s , LogType.INFO);
												}
												catch(NumberFormatException nfe)
												{
													// A non-numeric code leaves errorCDE at -3004, with
													// the exception's own message sent to the client.
													clientMessage = nfe.getMessage();
												}
											}
											else
											{
												clientMessage = "Error processing your request. Please try again later.";
											}
										}
										else
										{					
											transactionAllow = true;
										}
										
										
										if(transactionAllow)
										{
											// Both the balance and the cash balance must cover the
											// amount. With balance 500, cash 100 and amount 150,
											// the credit check leaves 350 but cash goes to -50, so
											// the cash-balance message is returned.
											accountInfo = balHelper.fetchBalance(merchantPaymentInfo.getUserId());
											cashBalace = accountInfo.getCashBalance();
											balanceLimit = accountInfo.getBalance();
											
											availableCredit = balanceLimit-(Double.parseDouble(amount));
											availableCashBal = cashBalace-(Double.parseDouble(amount));
												
											if(availableCredit >= 0)
											{
												if(availableCashBal >= 0)
												{

													ledgerInfo.setTransactionId(orderId);
													ledgerInfo.setFrom(merchantPaymentInfo.getUserId());		
													ledgerInfo.setTo(merchantType);		 //destination id
													ledgerInfo.setAmount(Double.parseDouble(amount));
													ledgerInfo.setTransactionDate(currentDate);
													ledgerInfo.setTransactionStatus("S");
													ledgerInfo.setTransactionMode("S");
													ledgerInfo.setTransactionType("T");
													ledgerInfo.setCreatedBy(merchantPaymentInfo.getUserId());
													ledgerInfo.setSubProductId("1");
													ledgerInfo.setSubProductQuantity(1);
													ledgerInfo.setCustfield1(vcNo);
													ledgerInfo.setTrailType("T");//transactionTrail
													ledgerInfo.setMedium("C");
														
													// Only a result of exactly 1 counts as a recorded
													// entry; anything else reports an insert error
													// without calling the merchant.
													insert1 = ledgerHelper.insertLedgerDetails(ledgerInfo);
														
													if(insert1 == 1)
													{
														// Read after the insert so the client message shows
														// the balance after this debit.
														balance = balHelper.fetchBalance(merchantPaymentInfo.getUserId()).getBalance();
														
														errorCDE = 0;	
														clientMessage = "Rs. "+amount+" has been paid for customer "+
															vcNo+" Transaction ID: "+ledgerInfo.getTransactionKey() +
															". Your Balance with "+merchantName+" is Rs."+
															NumberUtil.getFormattedAmount(balance,2 );
														
														amt = Double.parseDouble(amount) * 100;	 
														requestMessage = "merchanttypekey="+merchantType+""+"&dsdlid="+
															merchantPaymentInfo.getUserId()+"&customfield1="+URLEncoder.encode(vcNo, "UTF-8")+""+
															"&customField2="+customField2+"&customField3="+customField3+
															"&amount="+amt+""+"&type="+"C"+""+"&subproductid="+"1"+
															"&orderid="+orderId+"&transactionid="+ledgerInfo.getTransactionKey()+"&entitytype="+entityType;
																		
														// Notifies the merchant's payment URL with the same
														// fields as the verification call plus the ledger
														// transaction key.
														responseMessage = requestProcessing.processRequest(clientUrl, requestMessage);
														
														StringTokenizer tokens = new StringTokenizer(responseMessage,",");
														String validation = (String)tokens.nextElement();

														// Same "code,message" format as verification, but
														// here an unreadable reply becomes -3021, which
														// triggers the reversal below.
														if(validation.length() <= 5)
														{
															try
															{
																errorCDE = Integer.parseInt(validation);
																if (responseMessage.trim().length() > validation.length()+1)
																	errorDec = responseMessage.substring(validation.length()+1);
																else
																	errorDec = "No error message";

																if(errorCDE != 0)
																{
																	println(logger,"Merchant Transaction URL Error: " +merchantType+","+amount+","+mobileNo
																		+","+vcNo+","+errorDec+","+s , LogType.INFO);
																	clientMessage = errorDec;
																}
															}
															catch(NumberFormatException nfe)
															{
																errorCDE = -3021;
																clientMessage = "Error processing your request. Please try again later.";
															}
														}
														else
														{
															errorCDE = -3021;
															clientMessage = "Error processing your request. Please try again later.";
														}
														if(errorCDE != 0)
														{
															// the merchant refused the payment or its reply is unreadable: pay the amount back
															ledgerInfo.setFrom(merchantType);
															ledgerInfo.setTo(merchantPaymentInfo.getUserId());
															ledgerInfo.setTrailType("R");
															ledgerInfo.setReversedBy(merchantPaymentInfo.getUserId());
															ledgerInfo.setReversalDate(currentDate);
															// The same ledgerInfo is reused with from and to
															// swapped and trail type R, so the reversal carries
															// the original order id and amount.
															ledgerHelper.updateLedgerReversal(ledgerInfo);
														}

														// Mail settings are read on every successful insert,
														// but the mail goes to the dealer's account email
														// only when the merchant accepted with code 0.
														sendAddress = emailId;
														fromAddress = emailPgmp.getResource("EmailFrom","help@mailer.example");	
														host = emailPgmp.getResource("SmtpHost","localhost");
														port = emailPgmp.getResource("SmtpPort","25");
														
														if(errorCDE == 0)
															balHelper.sendmail(sendAddress,fromAddress,merchantName+" Electronic Account Debit Notification",clientMessage,host,port);
													}
													else
													{
														errorCDE = -3004;
														clientMessage = "Error In Insering Record. Please try again later";
													}
												}
												else
												{
													errorCDE = -3004;
													clientMessage = "You can not credit more than Cash Balance Amount Rs. "+
														NumberUtil.getFormattedAmount(cashBalace,2 );
												}
											}		
											else
											{
												errorCDE = -3004;
												clientMessage = "You can not credit more than Balance Amount Rs. "+
													NumberUtil.getFormattedAmount(balanceLimit,2 );
											}
										}
									}
									else
									{
										clientMessage = "Mobile Transaction Not Allow For Merchant";	
									}
								}
								else
								{
									clientMessage = "Merchant Not Active ";	
								}
							}
							else
							{
								clientMessage = "Distributor is not allowed to pay for customer";
							}
						}
						else
						{
							clientMessage = "Invalid Mobile No. or User Status is Not Active ";
						}
					}
					else
					{	
						clientMessage = "Merchant Not Exist ";
					}
				}
				else
				{
					clientMessage = "Invalid Input Details";
				}
			}
			else
			{
				errorCDE = -4000;
				clientMessage = "You are not authorised to access this page";
			}													 	   
		}
		catch(Exception ex)
		{
			// Keeps whatever errorCDE was set before the exception and replaces only the message.
			ex.printStackTrace();			
			clientMessage = "Error In Server";
		}

		// Only negative codes are logged here; code 0 and positive merchant codes are not.
		if(errorCDE < 0)
		{
			println(logger,"SMS Dealer Payment To Merchant : " + errorCDE +","+clientMessage , LogType.INFO);			
		}

		// The single response line, for example "0,Rs. 150 has been paid for customer ...", which
		// the caller splits on the first comma.
		out.println(errorCDE+","+clientMessage);
	
	}

	/**
	 * Builds its own DataValidation and requires the key, amount and mobile checks all to pass,
	 * stopping at the first that fails.
	 */
	private boolean validateData(String merchantType,String amount,String mobileNo,String vcNo)
	{
		DataValidation dataValidation = new DataValidation();
				
		if(dataValidation.validateMerchantKey(merchantType) &&
		   dataValidation.validateAmount(amount) &&
		   dataValidation.validateMobileNumber(mobileNo))
		{
			return true;
		}
		return false;
	}

	/**
	 * Writes through the given logger, or to standard output when it is null.
	 */
	private void println(ILogger l,String msg,LogType t)
	{
		if(l != null)
			l.println(msg,t);
		else
			System.out.println(msg);
		
	}

}
