/*
 * Credits a dealer with product stock on behalf of a field agent (FOS) from an HTTP POST. The
 * request's mobile numbers, merchant key, product id and quantity are read first, and the caller's
 * IP address is checked against a configured list. A chain of lookups and checks then runs: both
 * parties exist and are linked, statuses and verification are right, the product exists, and
 * balance and credit limits hold. Only when every check passes is one ledger row inserted, after
 * which SMS and email notices may go out. Every outcome is written back as a single
 * "errorNo,message" line.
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
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditTransferHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.ProductHelper;
import jisp.paymentgw.DataValidation;

public class SMSProductDlrByFosServlet extends HttpServlet 
{
	/**
	 * Only read by the println helper, which falls back to standard output while this is null.
	 */
	Logger ilogger;
	
	DataValidation dv ;
	RequestProcessing rp;
	
	/**
	 * Comma-separated list of caller IP addresses allowed to use the servlet, loaded once in init
	 * from the SMS merchant properties.
	 */
	private static String ips;
	
	PaymentGatewayMerchantProperties pgmp ;
	PaymentGatewayMerchantProperties pgmp1 ;
	
	/**
	 * Builds the two property readers (SMS and Email), the validators and the HTTP requester that
	 * doPost reuses across requests.
	 */
	public void init() throws ServletException 
	{
		pgmp = new PaymentGatewayMerchantProperties("SMS");
		
		pgmp1 = new PaymentGatewayMerchantProperties("Email");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList","127.0.0.10");
		
	}
	
	
	
	/**
	 * Each failed check sets only a message and leaves errorNo at its starting value, so the
	 * caller gets "-3004,<reason>". Success gives 0, a rejected IP gives -4000, and a failed SMS
	 * gateway reply after a successful insert gives -3021.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException 
	{
		boolean isValid=false;
		String merchantName = "";
		String merchantTypeKey ="";
		String productId = "";;
		int productQty =0;
		
		int errorNo = -3004;
		
		String smsmessage ="";
		String message = "";
		String email = "";
		
		String quantity = "";
		String distTo = "";
		String distFrom = "";
		
		PrintWriter writer = response.getWriter();
		// The shared report context supplies the database clock and is handed to every helper, so
		// it must be in the servlet context before the first request.
		IReportContext webContext = (IReportContext) getServletContext().getAttribute("WebContext");
		try
		{
		
			Date now = webContext.getDBDateTime();
			// Only the first value of each known parameter is used and unknown parameters are
			// ignored, so a missing parameter keeps its empty-string default and later fails
			// validateData.
			Enumeration elist = request.getParameterNames();
			while( elist.hasMoreElements() ) {
				String key = (String) elist.nextElement();
				String[] val = request.getParameterValues(key);
				
				if( key.equals("merchanttypekey") ) {
					merchantTypeKey = val[0];
				}else if( key.equals("mobileno") ) {
					  distFrom =val[0];
					  int len = distFrom.length();
					  // A 12-digit number starting with the country code is cut to its last 10
					  // digits, e.g. "91" followed by "9876543210" becomes "9876543210". Other
					  // 12-digit numbers are only reported on stderr and passed on unchanged.
					  if(len == 12)
					  {
							String countryCode = distFrom.substring(0,2);
						    if(countryCode.equals("91"))
						    {
						    	distFrom = distFrom.substring(len-10);
						    }
						    else
						    {
						    	System.err.println("invalid number");
						    }
					  }
					 
				}
				else if( key.equals("dlrmobileno") ) {
					  // The dealer's number is normalised by the same 12-digit rule as the FOS
					  // number.
					  distTo =val[0];
					  int len = distTo.length();
					  if(len == 12)
					  {
							String countryCode = distTo.substring(0,2);
						    if(countryCode.equals("91"))
						    {
						    	distTo = distTo.substring(len-10);
						    }
						    else
						    {
						    	System.err.println("invalid number");
						    }
					  }
				}
				else if( key.equals("productid") ) {
					productId = val[0];
				}
				else if( key.equals("quantity") ) {
					// An empty quantity leaves productQty at 0, while a non-numeric one throws
					// NumberFormatException, jumps to the outer catch and returns "-3004," with an
					// empty message.
					if(!val[0].equalsIgnoreCase(""))
					{
						productQty = (Integer.parseInt(val[0]));
					}
					quantity = val[0];
				}
			}
			  // only callers from the configured IP list are allowed
			  StringTokenizer st = new StringTokenizer(ips,",");
			  // The match is exact string equality against each token, so spaces around the commas
			  // in the configured list would stop an address from matching.
			  String inetadd = request.getRemoteAddr();
			  while(st.hasMoreElements())
			  {
			  	if(inetadd.equals(st.nextElement()))
			  	{
			  		isValid= true;
			  		break;
			  	}
			  }
			println(ilogger, "SMS Credit Dealer By Fos : "+merchantTypeKey+","+distFrom+","+distTo+","+inetadd, LogType.INFO);
					   	 
				 if(isValid)
				 {
					 // The raw quantity text is validated here, after it has already been parsed
					 // above.
					 isValid = validateData(merchantTypeKey, distFrom, distTo, quantity);
					 if(isValid)
					 {
						 	CreditTransferInfo fosinfo = new CreditTransferInfo();
						 	CreditTransferInfo distinfo = new CreditTransferInfo();
							CreditTransferHelper transferhelper =  new CreditTransferHelper(webContext);
							LedgerHelper lhelp  = new LedgerHelper(webContext);
						
							LedgerInfo linfo = new LedgerInfo();
							ProductHelper php =  new ProductHelper(webContext);
							BalanceHelper bh =  new BalanceHelper(webContext);
							
							String fosType = "F";
							String dealerType = "L";
							// The two lookups use different type codes, "F" for the agent found by
							// the sender number and "L" for the dealer found by the recipient
							// number.
							fosinfo = transferhelper.getDlrFOSFromMoblieNo(merchantTypeKey,distFrom,fosType); 
							distinfo = transferhelper.getDlrDistFromMoblieNo(merchantTypeKey,distTo,dealerType); 
							if((distinfo != null)&&(fosinfo != null))
							{
								
								merchantName = distinfo.getMerchantName();
								email = bh.getSMSInformation(distinfo.getTo()).getEmail();
							
								
								
								// The FOS may only credit dealers that this check links to it,
								// identified by the From and To ids of the looked-up records.
								boolean isvalidmerchant = transferhelper.checkValidDealerForFos(fosinfo.getFrom(),distinfo.getTo());
								if(isvalidmerchant)
								{
									String status = distinfo.getMerchantStatus();
									String isSMSVerified = distinfo.getMobileVerified();
									if(status.trim().equalsIgnoreCase("A") )
									{
										
										if(isSMSVerified.equalsIgnoreCase("Y"))
										{
											String userStatus = distinfo.getStatus();
											String fosuserStatus = fosinfo.getStatus();
											
											// Both the dealer and the FOS user must have status
											// "A"; the merchant status checked above is a separate
											// field of the dealer record.
											if(userStatus.equalsIgnoreCase("A") && fosuserStatus.equalsIgnoreCase("A"))
											{
												
												ProductInfo pinfo1 = php.isValidProduct(productId,merchantTypeKey);	
												if(pinfo1!=null)
												{	
													String pname = pinfo1.getProductname();
													// The FOS must already hold a ledger entry for this
													// product before it can pass any on.
													boolean found = lhelp.checkProductEntryExist(fosinfo.getFrom(),productId);
													if(found)
													{
														
														double productValue1 = pinfo1.getValue();
														
														double bal = bh.fetchBalance(fosinfo.getFrom()).getBalance();
														
														// The total charged is unit value times quantity,
														// e.g. 50.0 × 3 = 150.0. With a balance of 200.0
														// that leaves 50.0, so the check passes.
														double productValue = productValue1 * productQty ;
														double remBal = (bal - productValue);
														if(remBal >= 0)
														{
															// Even when the balance covers it, a single transfer
															// may not exceed the FOS's configured maximum credit
															// amount.
															double maxamt = lhelp.getMaxCreditAmtOfMerchant(fosinfo.getFrom());
															if(maxamt < productValue)
															{
																message = "Amount "+NumberUtil.getFormattedAmount(productValue,2)+" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(maxamt,2)+"";
																
															}
															else{
															
															
															// The ledger row records the FOS as both sender and
															// creator, the dealer as receiver, and the database
															// time read at the start of the request.
															linfo.setTransactionId(lhelp.getRequestID());
															linfo.setTransactionStatus("S");
															linfo.setTransactionMode("S");
															linfo.setTransactionType("DST-DLR");
															linfo.setFrom(fosinfo.getFrom());
															linfo.setTo(distinfo.getTo());
															linfo.setAmount(productValue);
															linfo.setProductId(productId);
															linfo.setProductQuanity(productQty);
															linfo.setTransactionDate(now);
															linfo.setTransactionType("C");
															linfo.setCreatedBy(fosinfo.getFrom());
															linfo.setTransferType("FOS-DLR");
															linfo.setMedium("P");
															linfo.setTrailType("C");
															
															// The amount to collect from the dealer is the total
															// minus the commission held in linfo at this point.
															String topupamt2 = NumberUtil.getFormattedAmount(productValue-linfo.getCommAmt(),2);
															
															// Only a return value of exactly 1 counts as
															// success; any other count leaves errorNo at -3004
															// with the retry message.
															int inserted = lhelp.insertProductLedgerDetails(linfo);
															if(inserted == 1)
															{
																String errorMessage = "Record Successfully inserted";
																errorNo = 0;
																String error = "";
																// The balance is fetched again after the insert so
																// the message shows the FOS balance after the debit.
																double fosNewBal = bh.fetchBalance(fosinfo.getFrom()).getBalance();
																message = "You have been debited "+productQty+" no. of "+pname+" Product of Rs "+NumberUtil.getFormattedAmount(productValue,2)+" to "+distinfo.getTo()+". Amount to be collected from the dealer is Rs. "+topupamt2+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(fosNewBal,2)+"";
															 
																// Whether the dealer gets an SMS depends on the FOS
																// record's notify flag, not the dealer's.
																if(fosinfo.getNotifySMS().equalsIgnoreCase("Y"))
																{
																	double distNewBal = bh.fetchBalance(distinfo.getTo()).getBalance();
																	smsmessage = "You have been credited "+productQty+" no. of "+pname+" Product of Rs. "+NumberUtil.getFormattedAmount(productValue,2)+" from "+fosinfo.getFrom()+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(distNewBal,2)+"";
																	
																	 // The SMS goes to the normalised 10-digit dealer
																	 // number, with both fields URL-encoded as UTF-8 form
																	 // parameters.
																	 String Parameter2 = "mobileno=" + URLEncoder.encode(String.valueOf(distTo), "UTF-8")+ "&message=" + URLEncoder.encode(smsmessage, "UTF-8");
																	 String url =	pgmp.getResource("SMSPaymentURL","http://sms-gateway.example/sms/servlet/PushSMSServlet");
																	 
																	 String smsResponse = rp.processRequest(url,Parameter2);
																	 // The gateway reply is read as comma-separated text
																	 // whose first token is a status code.
																	 StringTokenizer stn = new StringTokenizer(smsResponse,",");
																	 String errnoo = (String)stn.nextElement();
																	
																	 // A first token of at most five characters is
																	 // treated as a status and changes only the local
																	 // errorMessage. A longer token marks the send as
																	 // failed, sets -3021 and appends the error to the
																	 // reply message.
																	 if(errnoo.length() <= 5)
																	{	
																		try
																	   	{
																			int smsNo = Integer.parseInt(errnoo);
																					
																			smsResponse = smsResponse.substring(Math.min(errnoo.length()+1, smsResponse.length()));
																			
																			if(smsNo == 0)
																			{
																				errorMessage = "Message Send Successfully";
																			}
																			else
																			{
																				errorMessage = "Error in Message Sending";
																			}
																		 }
																		 catch (NumberFormatException e) {
																			
																		}
																	}
																	else
																	{
																		errorNo = -3021;
																		error = "Error sending message to Fos";
																		errorMessage = "Error sending message to Fos";
																		message = message+" "+error;
																	}
																	
																						 
																}
																//send email
																
																String fromMail = pgmp1.getResource("EmailFrom","help@mailer.example");
										        		 		// SMTP sender, host and port come from the Email
										        		 		// property set, with local defaults when they are
										        		 		// not configured.
										        		 		String host = pgmp1.getResource("SmtpHost","localhost");
																String port =pgmp1.getResource("SmtpPort","25");
																
										        		 		bh.sendmail(email,fromMail,""+merchantName+" Electronic Account Credit Notification",""+smsmessage+"",""+host+"",""+port+"");
													        	
																System.err.println(message);
																System.err.println(smsmessage);
																System.err.println(email);
																
															}
															else 
															{	
																message = "Error In Insering Record. Please try again later";
															}
														}
														}
														else 
														{	
															message = "You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(bal,2)+"";
														}
															
													}
													else
													{
														message = "You do not have enough product balance in your account ";
													}
												}
												else 
												{	
													message = "Invalid Product ID";
												}
											}
											else 
											{	
												message ="User Status is InActive";
											}
										}
										else 
										{	
											message = "Mobile Number is not Verified";
										}
									}	 
									else 
									{	
										message = "Merchant Status is Inactive";
									}
								} 
								else 
								{	
									message = "You are not Allow to Credit this Dealer";
								}
							  } 	
							 else 
							 {	
								 message = "Mobile Number is not Valid";
							 }
							
						}
					  	 else 
					  	 { 
							 message = "Invalid Input Details";
					 	 }
				  }
				  else 
				  {
					  errorNo = -4000;
					  message ="You are not authorised to access this page";
				  }

			 }
			 catch(Exception e) {e.printStackTrace();}
		
			// Only negative outcomes are logged here, so a successful credit is logged only by the
			// earlier request line.
			if(errorNo < 0)
			{
				println(ilogger,"SMS Credit Dealer By Distributor : "+errorNo+","+message , LogType.INFO);
			}

		// The reply is written even after an exception, using whatever errorNo and message had
		// been set when it was thrown.
		writer.println(errorNo+","+message);
	}
	
	//**********************Code to write log in file****************
	private void println(ILogger loggger,String str , LogType type)
	{
		// Lets the servlet run without a configured logger by printing to standard output instead.
		if( loggger != null ) 
		{
			loggger.println(str,type);
		} 
		else 
		{
			System.out.println(str);
		}
	}
	
	//*****************************Code to get Context name******************************
	public String getContextName(){
		// Returns null when no "contextname" attribute has been set on the servlet context.
		return (String)getServletContext().getAttribute("contextname");
	}
	/**
	 * This method is used to validate the request parameters
	 * 
	 * @param merchantTypeKey
	 * @param distFrom
	 * @param distTo
	 * @param quantity
	 * @return boolean true if valid
	 */
	private boolean validateData(String merchantTypeKey, String distFrom, String distTo, String quantity) 
	{
		DataValidation validation = new DataValidation();

		// The && chain stops at the first failing check, so later validators do not run once one
		// rejects its input.
		return ( validation.validateMerchantKey(merchantTypeKey) && validation.validateMobileNumber(distFrom)
				 && validation.validateMobileNumber(distTo) && validation.validateNumber(quantity));
	}
	
	/**
	 * Clears the shared IP list as well, so a request arriving after destroy would fail when the
	 * tokenizer is built on it.
	 */
	public void destroy()
	{
		dv = null;
		ilogger = null;
		ips = null;
	}

}
