/*
 * Handles an HTTP POST that reverses all or part of an earlier credit transfer named by requestId,
 * and answers with a small XML document. init loads the comma-separated list of permitted caller
 * addresses and creates shared helpers. doPost reads the request parameters, checks the caller
 * address against that list and validates the input. It then loads the original ledger entry,
 * checks the amount left to reverse and the paying account's balance, and writes a reversal record
 * with sender and receiver swapped. After a successful write it prints the success XML and sends
 * SMS and email notices, and any failure sets a negative responseCode that the end of doPost turns
 * into an error reply.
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
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

/**
 * One servlet instance serves all requests, so the fields set in init are shared by concurrent
 * calls, while doPost keeps its per-request state in locals.
 */
public class PostReverseCreditTransServlet extends HttpServlet  {

	/**
	 * Passed to println, which writes to standard output whenever this is null.
	 */
	Logger ilogger=null;
	DataValidation dv=null;
    RequestProcessing rp=null;
    /**
     * Comma-separated caller addresses read in init; being static, it is shared by every instance
     * of this class and cleared by destroy.
     */
    private static String ips;
    /**
     * Properties holding the list of allowed caller IPs
     */
    PaymentGatewayMerchantProperties pgmp=null;
    
    /**
     * Runs once before any request; ItzCashIPList falls back to a built-in single-address default
     * when the property is absent.
     */
    public void init() throws ServletException {
    	pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
    	dv = new DataValidation();
        rp = new RequestProcessing();
        ips =  pgmp.getResource("ItzCashIPList","127.0.0.10");
    }

    /**
     * This method reverses a credit transfer for the requested id
     *
     * @param request to get the input
     * @param response to print out put of processed request
     * @exception ServletException is thrown if fail manipulate input or output stream
     * @exception IOException
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Created per request and used only by the notification steps after a successful reversal.
        RequestProcessing smsRP=new RequestProcessing();
        PaymentGatewayMerchantProperties smsPgmp = new PaymentGatewayMerchantProperties("SMS");
        PaymentGatewayMerchantProperties emailPgmp = new PaymentGatewayMerchantProperties("Email");

        Enumeration enumeParam=null;
        String userName="";
        String requestId ="";
        String amount ="";
        // Holds the amount to reverse until the ledger update succeeds, then is reused for the
        // balance shown in the success reply.
        double amt= 0;
        // Stays 0 on success; any negative value makes the end of doPost print the error XML
        // instead.
        int responseCode=0;
        String responseDescription="success";
        boolean isAuth=false;
        PrintWriter out = response.getWriter();
        IReportContext reportContext = (IReportContext) getServletContext().getAttribute("WebContext");
        // Database time, not the server clock, stamps both the transaction date and the reversal
        // date.
        Date transDate =  reportContext.getDBDateTime();
        try {
            enumeParam = request.getParameterNames();
            String name="";
            String sParameters[];
            // Only the first value of each expected parameter is kept; unknown names are ignored,
            // and absent ones stay empty strings when passed on to validation.
            while (enumeParam.hasMoreElements()) {
                name = (String) enumeParam.nextElement();
                sParameters = request.getParameterValues(name);

                if (name.equals("requestId")) {
                    requestId=sParameters[0];
                }
                 if (name.equals("amount")) {
                    amount=sParameters[0];
                }
                 if (name.equals("userName")) {
                    userName=sParameters[0];
                }
            }
            
            // Matching is exact string equality with no trimming of entries, so isAuth becomes
            // true only when one list item equals getRemoteAddr() character for character.
            StringTokenizer ipList = new StringTokenizer(ips, ",");
            String ip = request.getRemoteAddr();
            while (ipList.hasMoreElements()) {
                if (ip.equals(ipList.nextElement())) {
                    isAuth=true;
                    break;
                }
            }

            println(ilogger,"Post Reverse Credit Transaction Servlet : "+userName+""+ip,LogType.INFO);
            if (isAuth) {

                    // Only userName and requestId are checked here; amount is checked later, and
                    // only for product id "1".
                    if (validateData(userName,requestId)) {
                        MerchantHelper mh = new MerchantHelper(reportContext);
                        LedgerHelper lh = new LedgerHelper(reportContext);
                        BalanceHelper bh = new BalanceHelper(reportContext);
                        CreditFileUploadHelper	creditFileUploadHelper = new  CreditFileUploadHelper (reportContext);
                        DataValidation validation= new DataValidation();
                        DstrDlrInfo dstrDlrInfo=new DstrDlrInfo();
                        LedgerInfo ledgerInfo=new LedgerInfo();
                        AccountInfo dlrInfo=null;
                        AccountInfo lvrInfo=null;

                         // The request id must be known to the upload helper and the user key must
                         // exist before the ledger is read.
                         if(creditFileUploadHelper.checkRequestID(requestId)){
							 if(mh.isUserKeyExist(userName)){  
								 ledgerInfo.setTransactionId(requestId);
								 // Replaces ledgerInfo with the original transfer's details,
								 // including its from and to accounts, amount already reversed,
								 // product and transfer type.
								 ledgerInfo=lh.getReverseCreditDetails(ledgerInfo);	
								 // For product "1" the caller's amount must pass validation and is
								 // the amount reversed, so partial reversals are possible. For
								 // other products the amount parameter is ignored and the full
								 // original amount is reversed.
								 if(!validation.validateAmount(amount)&& ledgerInfo.getProductId().equalsIgnoreCase("1")){
									responseCode = -2026;
									responseDescription="Invalid Amount.";
									
								}else{
									 if(ledgerInfo.getProductId().equalsIgnoreCase("1")){
										amt=Double.parseDouble(amount);
									 }else{
									 	
										amt=ledgerInfo.getAmount();
									 }
									// A zero original amount is reported as no record found
									// (-2012).
									if(ledgerInfo.getAmount()!=0){              
										// Two checks follow: something must remain unreversed, and
										// the new amount must fit in what remains. Example:
										// original 1000, already reversed 600, request 500 gives
										// 1100 > 1000, so -2019 reports that at most 400 can be
										// reversed.
										if(ledgerInfo.getAmount()>ledgerInfo.getReverseAmount()){
											if(ledgerInfo.getAmount()>=(ledgerInfo.getReverseAmount()+(amt))){
												// Balance of the original receiver, which must cover
												// the reversed amount plus commission.
												double frombal=bh.fetchBalance(ledgerInfo.getTo()).getBalance();
												// Calculate Commission for Credit File Transfer
												if(ledgerInfo.getProductId().equalsIgnoreCase("1")){
													if(ledgerInfo.getTransferType().equalsIgnoreCase("M-DLR") || 
															ledgerInfo.getTransferType().equalsIgnoreCase("M-DST")) {
				                        				ledgerInfo.setCommAmt(creditFileUploadHelper.calculateCommission(ledgerInfo.getFrom(), amt, ledgerInfo.getTo()).getCommission());
					                     			 } else if(ledgerInfo.getTransferType().equalsIgnoreCase("DST-DLR"))
					                    				ledgerInfo.setCommAmt(lh.calculateDealerCommission(ledgerInfo.getFrom(), amt).getCommAmt());
					                    				else ledgerInfo.setCommAmt(0);
												}else{
													ledgerInfo.setCommAmt(ledgerInfo.getCommAmt()); 
												}
												// Example: receiver balance 450, amt 400, commission
												// 60 gives -10, so the reversal is refused with
												// -2011 and the current balance.
												if((frombal-(amt+ledgerInfo.getCommAmt()))>=0){ 
													// Sender and receiver are swapped so the reversal
													// moves money from the original receiver back to the
													// original sender; every later getFrom() or getTo()
													// refers to the swapped roles.
													String from=ledgerInfo.getFrom();
													ledgerInfo.setFrom(ledgerInfo.getTo());
												    ledgerInfo.setTo(from);
												    ledgerInfo.setAmount(amt);
												    ledgerInfo.setTransactionDate(transDate);
												    ledgerInfo.setTransactionStatus("R");
												    ledgerInfo.setTransactionMode("I");
												    ledgerInfo.setTrailType("R");
												    ledgerInfo.setReverseAmount(amt);
												    ledgerInfo.setReversalDate(transDate);
												    ledgerInfo.setReversedBy(userName);
												     int res =0;
												     // Product "1" entries go to updateLedgerReversal
												     // with medium C, and others go to
												     // updateProductLedgerReversal with medium P; only a
												     // return of exactly 1 counts as success.
												     if(ledgerInfo.getProductId().equalsIgnoreCase("1")){
												    	ledgerInfo.setMedium("C");
												    	res = lh.updateLedgerReversal(ledgerInfo);
												     }else{
													    ledgerInfo.setMedium("P");
													    res =lh.updateProductLedgerReversal(ledgerInfo);
											    	 }
												    if(res==1){
												    	// Balance after the reversal of the account that
												    	// paid back, shown as totalBalance.
												    	amt=bh.fetchBalance(ledgerInfo.getFrom()).getBalance();
												    	
														// The success XML is written directly here;
														// responseCode stays 0, so the closing error block
														// is skipped.
														out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
														out.print("<ReverseCreditTransferOutput>");
														out.print("<responseCode>0</responseCode>");
														out.print("<responseDescription>success</responseDescription>");
														out.print("<Output transactionId=\"" + ledgerInfo.getTransactionId() + "\" totalBalance=\"" + NumberUtil.getFormattedAmount(amt,2) + "\" ></Output>");
														out.print("</ReverseCreditTransferOutput>");

														
														//ACCOUNT notification by SMS on successfull transfer of Amount  						 
														dlrInfo= bh.getSMSInformation(ledgerInfo.getFrom());
														// The message texts use merchantName and the balance
														// returned by getSMSInformation; the medium set
														// above picks the wording for credit or product
														// reversals.
														String merchantName =dlrInfo.getMerchantName();
														if (dlrInfo.getNotifySMS().equalsIgnoreCase("Y")) {
														String mobNo=dlrInfo.getMobileNo();
														String message="";
														int status=0;
														String smsResp="";
														if(ledgerInfo.getMedium().equalsIgnoreCase("C")){
														 message="Your Transaction has been reversed of Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
														 				 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(dlrInfo.getBalance(),2) ;
														}else{
															message="Your Transaction has been reversed for " +ledgerInfo.getProductName() + " Product of Amount Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
											 				 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(dlrInfo.getBalance(),2) ;

														}
														// Both values are URL-encoded as UTF-8 to form the
														// body sent to the SMS service URL from the SMS
														// properties.
														String smsMsg="mobileno="+URLEncoder.encode(String.valueOf(mobNo), "UTF-8")+"&message="+URLEncoder.encode(message, "UTF-8");
														smsResp = smsRP.processRequest(smsPgmp.getResource("SMSPaymentURL","http://sms-gateway.example/sms/servlet/PushSMSServlet"),smsMsg);
								
														// The SMS reply is read as comma-separated, and its
														// first token is taken as the status code.
														StringTokenizer smsRes = new StringTokenizer(smsResp,",");
														String smsStatusCode = (String) smsRes.nextElement();
														String smsErrorCode=null;

														// A first token of up to five characters is parsed
														// as the numeric status, and longer ones are treated
														// as a sending error with -3021. These results stay
														// in local variables and do not change the HTTP
														// response.
														if (smsStatusCode.length()<=5) {
															try {
																status = Integer.parseInt(smsStatusCode);
																smsErrorCode= smsResp.substring(Math.min(smsStatusCode.length() + 1, smsResp.length()));
																message = (status == 0 ? "Message Send Successfully" : "Error in Message Sending");
															} catch (NumberFormatException e) {
															}
														} else {
															status = -3021;
															message = message + " Error sending message to dealer";
														}
								                 	}
													// Email is sent regardless of the SMS flag, with
													// sender, SMTP host and port taken from the Email
													// properties.
													String mailAddress=dlrInfo.getEmail();
													String msgSubject =merchantName+" Electronic Account Credit Notification";
												    String messageTxt ="";
												    	if(ledgerInfo.getMedium().equalsIgnoreCase("C")){
												    		messageTxt ="Your Transaction has been reversed of Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
												    						 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(dlrInfo.getBalance(),2) ;
												    	}else{
												    		messageTxt ="Your Transaction has been reversed for " +ledgerInfo.getProductName() + " Product of Amount Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
												 					 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(dlrInfo.getBalance(),2) ;
												    	}
													String fromAddress =emailPgmp.getResource("EmailFrom","help@mail.example");
												    String host = emailPgmp.getResource("SmtpHost", "localhost");
												    String port = emailPgmp.getResource("SmtpPort", "25");
													bh.sendmail(mailAddress,fromAddress,msgSubject,messageTxt,host,port);
														
										       			//  ACCOUNT notification by SMS on successfull transfer  End          
										         
														//Leaver notification by SMS on successfull transfer of Amount Start         
										                	if(ledgerInfo.getTransferType().equalsIgnoreCase("DST-DLR") || ledgerInfo.getTransferType().equalsIgnoreCase("DLR-DST")){
										                 	    lvrInfo=bh.getSMSInformation(ledgerInfo.getTo());
										                 	    if (lvrInfo.getNotifySMS().equalsIgnoreCase("Y")) {
										                 	      String mobNo=lvrInfo.getMobileNo();
										                 		  String message="";
										                 		  int status=0;
										                 		  String smsResp="";
										                 		  if(ledgerInfo.getMedium().equalsIgnoreCase("C")){
										                 			  message="Your Transaction has been reversed of Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
										                 					  ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(lvrInfo.getBalance(),2) ;
										                 		  }else{
										                 			 message="Your Transaction has been reversed for " +ledgerInfo.getProductName() + " Product of Amount Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
										     		 				 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(lvrInfo.getBalance(),2) ;
										                 		  }       
										                 		  
										                 		 String smsMsg="mobileno="+URLEncoder.encode(String.valueOf(mobNo), "UTF-8")+"&message="+URLEncoder.encode(message, "UTF-8");
																 smsResp = smsRP.processRequest(smsPgmp.getResource("SMSPaymentURL","http://sms-gateway.example/sms/servlet/PushSMSServlet"),smsMsg);
														
																 StringTokenizer smsRes = new StringTokenizer(smsResp,",");
																 String smsStatusCode = (String) smsRes.nextElement();
																 String smsErrorCode=null;

																 if (smsStatusCode.length()<=5) {
																	try {
																		status = Integer.parseInt(smsStatusCode);
																		smsErrorCode= smsResp.substring(Math.min(smsStatusCode.length() + 1, smsResp.length()));
																		message = (status == 0 ? "Message Send Successfully" : "Error in Message Sending");
																	} catch (NumberFormatException e) {
																	}
																	} else {
																	status = -3021;
																	message = message + " Error sending message to dealer";
																	 }
										                 		}
													// Email for the second party, built the same way as
													// the first but with that party's balance.
													String lvrMailAddress=lvrInfo.getEmail();
													String lvrMsgSubject =merchantName+" Electronic Account Credit Notification";
													       	String lvrMessageTxt ="";
													    	if(ledgerInfo.getMedium().equalsIgnoreCase("C")){
													    		lvrMessageTxt ="Your Transaction has been reversed of Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
													    						 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(lvrInfo.getBalance(),2) ;
													    	}else{
													    		lvrMessageTxt ="Your Transaction has been reversed for " +ledgerInfo.getProductName() + " Product of Amount Rs." + NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2) +
													 					 ". Your Account Balance with " +merchantName +" is Rs." + NumberUtil.getFormattedAmount(lvrInfo.getBalance(),2) ;
													    	}
													String lvrFromAddress =emailPgmp.getResource("EmailFrom","help@mail.example");
												    String lvrHost = emailPgmp.getResource("SmtpHost", "localhost");
												    String lvrPort = emailPgmp.getResource("SmtpPort", "25");
														bh.sendmail(lvrMailAddress,lvrFromAddress,lvrMsgSubject,lvrMessageTxt,lvrHost,lvrPort);
													}	        
										        	      //Leaver notification by SMS on successfull transfer of Amount END

												    }else{ 
														// Reached when the ledger update did not return 1.
														responseCode=-2008;
														responseDescription= "Error while doing Transaction" ;
													}
												}else{
													responseCode=-2011 ;
													responseDescription= "Transaction can not be reversed Because "+ledgerInfo.getTo() +" have balance "+NumberUtil.getFormattedAmount(frombal,2)+" Rs."; 
												}
											}else{
												responseCode=-2019 ;
												responseDescription= "You can not Reverse more than Rs. "+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()-ledgerInfo.getReverseAmount(),2);
											}
										}else{
                                          // Reached when the original amount has already been
                                          // fully reversed.
                                          responseCode=-2011 ;
										  responseDescription= "Transaction is Already Reversed For Request Id " +requestId ;

									     }
								}else{
									responseCode=-2012;
									responseDescription= "No Record Found For Request Id " +requestId ;
									}
								  }
							 }else{
								 responseCode=-2013;
								 responseDescription="Invalid User Name." ;
							}
						}else {    
				           	 // A request id unknown to the upload helper gets the same code and
				           	 // text as a missing ledger record.
				           	 responseCode = -2012;
				        	 responseDescription="No Record Found For Request Id " +requestId ;
                        }
                        }else{
                            responseCode=-2001;
                            responseDescription="Invalid Input Details." ;
                        }
            }
            else{
                responseCode=-2000;
                responseDescription="You are not authorised to access this page." ;
            }
        } catch (Exception e) {
            // Any exception in the steps above is reported as -3000, with the stack trace printed
            // to standard error.
            responseCode = -3000;
            responseDescription="Error In Server";
            e.printStackTrace();
        }
        // Error replies carry only the code and description, with no Output element.
        if(responseCode<0){
                println(ilogger,"View Product Inventory : "+responseCode+","+responseDescription,LogType.INFO);
                out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                out.print("<ReverseCreditTransferOutput>");
                out.print("<responseCode>"+responseCode+"</responseCode>");
                out.print("<responseDescription>"+responseDescription+"</responseDescription>");
                out.print("</ReverseCreditTransferOutput>");
        }
    }


    /**
     * Uses the given logger when present; otherwise it prints the text to standard output and
     * ignores the log type.
     */
    private void println(ILogger logger,String log, LogType logType) {
       if(logger!=null){
           logger.println(log, logType);
       }else{
           System.out.println(log);
       }
    }

        /**
         * Returns the contextname attribute of the servlet context, or null when it is unset.
         */
        public String getContextName(){
        return (String)getServletContext().getAttribute("contextname");
        }

        /**
         * True only when the user key passes validateMerchantKey and the request id passes
         * validateOrderID; a fresh DataValidation is built on each call.
         */
        private boolean validateData(String muserKey ,String orderId) {
        DataValidation datavalidation = new DataValidation();         
        return ((datavalidation.validateMerchantKey(muserKey)) && (datavalidation.validateOrderID(orderId))  );
        }
  
    /**
     * Clears fields on shutdown; since ips is static, this also clears it for any other instance
     * of this class.
     */
    public void destroy() {
        dv=null;
        ilogger=null;
        ips=null;
   }
    
    

}
