/*
 * Handles a POST that moves product credit from a distributor to a dealer, identified by their
 * mobile numbers. The request is accepted only from a remote address in the configured IP list.
 * After that, a chain of nested checks runs on both parties, the product, the balance and the
 * credit limit. When every check passes, one ledger row is written, both parties may be notified
 * by SMS, and debit and credit e-mails are sent. Each branch sets only a response code and a
 * description, and the reply is always the single line "code,desc".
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

public class SMSProductCreditDealerServlet extends HttpServlet {
   Logger ilogger;
   DataValidation dv;
   RequestProcessing rp;
   /**
    * Comma-separated list of allowed client addresses, loaded in init and read by every doPost. It
    * is static, so all instances of the servlet share it.
    */
   private static String ips;
   PaymentGatewayMerchantProperties pgmp =null;
   PaymentGatewayMerchantProperties pgmp1=null;	
   
   /**
    * Loads the "SMS" and "Email" property sets and the IP list. Without the allow-list entry, a
    * request is only accepted from the default address 127.0.0.10.
    */
   public void init() throws ServletException {
           pgmp = new PaymentGatewayMerchantProperties("SMS");
		   pgmp1= new PaymentGatewayMerchantProperties("Email");
           dv = new DataValidation();
           rp = new RequestProcessing();  
		   ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
   }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
           throws ServletException, IOException {
		   
	   	String mobile="";
		boolean ipadd=false;
		String merchantkey="";
        String productid ="";
		double value=0;
		String dealermobno ="";
		String merchantMobNo="";
		int quantity=0;
	    // Starts at -3004. Every failing check below changes only desc, so any rejection other
	    // than the IP check is answered with -3004.
	    int responseCode=-3004;
		String desc="" ; 
		String distrEmail="";
		String subjecttext="";
		String messageText="";
		String mobno="";
		String message="";
		String qyt="";
		String prdctid="";
		String dealerEmail="";
		PrintWriter out = response.getWriter();

		// Report context kept in the servlet context under "WebContext". It supplies the database
		// time and is passed to every helper. If the attribute is missing, getDBDateTime throws
		// and the catch below handles it.
		IReportContext iCtx = (IReportContext)getServletContext().getAttribute("WebContext");
        try {
            Date cuDt = iCtx.getDBDateTime();           
            Enumeration enumParams = request.getParameterNames();
            // Only the first value of each known parameter is used. A parameter that is absent
            // keeps its empty default.
            while(enumParams.hasMoreElements()) {
                String variable = (String) enumParams.nextElement();
                String[] value1 = request.getParameterValues(variable);
                if(variable.equals("merchanttypekey")) {
                    merchantkey = value1[0];

                }else if(variable.equals("dlrmobileno")) {
					dealermobno = value1[0];
					int len = dealermobno.length();
					// A 12-digit number that starts with 91 is cut to its last 10 digits:
					// "911234567890" becomes "1234567890". Any other number is kept as sent and is
					// left for validateData to judge.
					if(len ==12){
						String str =dealermobno.substring(0,2);
						if(str.equals("91")){
							dealermobno = dealermobno.substring(len-10);
						}else{
							System.err.println("invalid number");
						}
					}

                }else if(variable.equals("mobileno")) {
					mobile = value1[0];
					int len = mobile.length();
					if(len ==12){
						String str =mobile.substring(0,2);
						if(str.equals("91")){
							mobile = mobile.substring(len-10);
						}else{
							System.err.println("invalid number");
						}
					}
                }else if(variable.equals("productid")) {
                    productid = value1[0];                                                           
                }else if(variable.equals("quantity")){
                	// A non-numeric quantity makes parseInt throw at this point, before any check
                	// runs. The outer catch then replies -3004 with an empty description. qyt
                	// keeps the raw text for validateData.
                	if(!value1[0].equalsIgnoreCase("")) quantity = Integer.parseInt(value1[0]);
                qyt = value1[0];	
                }
            }  
			// The remote address must match one list entry exactly. There is no trimming, so
			// spaces after the commas in the property would stop that entry from matching.
			StringTokenizer str=new StringTokenizer(ips,",");
			String ad = request.getRemoteAddr();

			while(str.hasMoreElements()){
				if(ad.equals(str.nextElement())){
					ipadd = true;
					break;	
				}
			}
		    println(ilogger,"SMS Credit Dealer By Distributor : "+merchantkey+","+dealermobno+","+mobile+","+ ad, LogType.INFO);
		   if(!ipadd){	
		      responseCode = -4000;
		      desc="You are not authorised to access this page";
		}else{			
			if(validateData(merchantkey
									,dealermobno
									,mobile
									,qyt )){
											  
				CreditTransferInfo cterFromDlr =new CreditTransferInfo();
				CreditTransferInfo ctFromDisInfo =new CreditTransferInfo();
				CreditTransferHelper ctrh = new CreditTransferHelper(iCtx);
				LedgerHelper lh =new LedgerHelper(iCtx);
				LedgerInfo ledgerinfo= new LedgerInfo(); 
				ProductHelper ph = new ProductHelper(iCtx);
				BalanceHelper bh = new BalanceHelper(iCtx);
							    				 
				// The requesting mobile is looked up with role "D" and the target dealer's mobile
				// with role "L". The first record supplies the sender (getFrom) and the second the
				// receiver (getTo).
				String from= "D";
				String to = "L";
				cterFromDlr =ctrh.getDlrDistFromMoblieNo(merchantkey,mobile,from);
				ctFromDisInfo =ctrh.getDlrDistFromMoblieNo(merchantkey,dealermobno,to);
			    if(cterFromDlr !=null && ctFromDisInfo !=null){   
					String mername =cterFromDlr.getMerchantName();
					distrEmail= bh.getSMSInformation(cterFromDlr.getFrom()).getEmail();
                   						dealerEmail =bh.getSMSInformation(ctFromDisInfo.getTo()).getEmail();
			    boolean chekserid = ctrh.checkValidDealer(cterFromDlr.getFrom(),ctFromDisInfo.getTo());
				if(chekserid){
					if(cterFromDlr.getMerchantStatus().trim().equalsIgnoreCase("A")){
					   if(cterFromDlr.getMobileVerified().equalsIgnoreCase("Y") && ctFromDisInfo.getMobileVerified().equalsIgnoreCase("Y")){
						   if(cterFromDlr.getStatus().equalsIgnoreCase("A") && ctFromDisInfo.getStatus().equalsIgnoreCase("A")){
								 ProductInfo pinfo = ph.isValidProduct(productid,merchantkey);
								 if(pinfo!=null){
								   String productname = pinfo.getProductname();
								   boolean chekpent = lh.checkProductEntryExist(cterFromDlr.getFrom(),productid);
									/**  product Entry exist**/ if(chekpent){
										value = pinfo.getValue();
										 double totalAmt =0;
										 double availableAmt=0;
										 totalAmt = bh.fetchBalance(cterFromDlr.getFrom()).getBalance();										 
										 // Cost is the unit value times the quantity. For example,
										 // a value of 50 and a quantity of 4 cost 200. A balance
										 // of 150 leaves -50, so the request is refused with the
										 // balance message.
										 availableAmt =value*quantity;
										 double amt = totalAmt - availableAmt; 
										 if(amt >= 0){
											  
											   double maxmerchantcratealim = lh.getMaxCreditAmtOfMerchant(cterFromDlr.getFrom());												   
												// Passes when the cost is at most the merchant's
												// maximum credit amount, equality included.
												if(!(maxmerchantcratealim <availableAmt)){// checking for merchant credit amount
												
												 String transID = lh.getRequestID();
												 // calculateDealerDiscount builds the ledger record
												 // and fills in its commission. The setters below
												 // then overwrite the identity, amount and type
												 // fields.
												 ledgerinfo = lh.calculateDealerDiscount( productid,cterFromDlr.getFrom(),availableAmt);
												 ledgerinfo.setTransactionId(transID);                                                                
												 ledgerinfo.setTransactionStatus("S"); 
												 ledgerinfo.setTransactionMode("S");
												 ledgerinfo.setTransactionType("DST-DLR");
												 ledgerinfo.setFrom(cterFromDlr.getFrom());   
												 ledgerinfo.setTo(ctFromDisInfo.getTo());                                                               
												 ledgerinfo.setAmount(availableAmt);
												 ledgerinfo.setProductId(productid);
												 ledgerinfo.setProductQuanity(quantity);
												 ledgerinfo.setTransactionDate(cuDt);                                                                
												 // This second setTransactionType replaces the
												 // "DST-DLR" set above, so the record is saved with
												 // "C". "DST-DLR" is kept in the transfer type.
												 ledgerinfo.setTransactionType("C");                                                               
												 ledgerinfo.setCreatedBy(cterFromDlr.getFrom());
												 ledgerinfo.setTransferType("DST-DLR");
												 ledgerinfo.setMedium("P");
                                                                                                 ledgerinfo.setTrailType("C");
												  
												 // The amount the distributor collects from the
												 // dealer is the cost minus the commission from the
												 // ledger record, formatted by NumberUtil with two
												 // decimals.
												 String collectAmt = NumberUtil.getFormattedAmount(availableAmt - ledgerinfo.getCommAmt(),2);
												 int e =99;
												
												 e = lh.insertProductLedgerDetails(ledgerinfo);

												 // A return of 1 from insertProductLedgerDetails
												 // counts as success. Any other value leaves
												 // responseCode at -3004.
												 if(e==1){
													 desc="Record Successfully inserted";
													 responseCode=0;
													 
												   /*************Debit message to Distributor*******************/
														if(cterFromDlr.getNotifySMS().equalsIgnoreCase("Y")){
															double bal1 =0;
															bal1 = bh.fetchBalance(cterFromDlr.getFrom()).getBalance();
														// The debit text replaces desc. It becomes both the
														// HTTP reply and the distributor's e-mail body. If
														// the distributor has not opted in, both carry
														// "Record Successfully inserted".
														desc =	"You have been debited "+quantity+" no. of "+productname+" Product of Rs "+NumberUtil.getFormattedAmount(availableAmt,2)+" to "+ctFromDisInfo.getTo()+". Amount to be collected from the dealer is Rs. "+collectAmt+". Your Account Balance with "+mername+" is Rs."+NumberUtil.getFormattedAmount(bal1,2)+"";

														}
												 
									
												      /*************SMS to Dealer*******************/
													if(ctFromDisInfo.getNotifySMS().equalsIgnoreCase("Y")){
														double bal2 =0;
														bal2 = bh.fetchBalance(ctFromDisInfo.getTo()).getBalance();
														messageText =	"You have been credited "+quantity+" no. of "+productname+" Product of Rs. "+NumberUtil.getFormattedAmount(availableAmt,2)+" from "+cterFromDlr.getFrom()+". Your Account Balance with "+mername+" is Rs."+NumberUtil.getFormattedAmount(bal2,2)+"";

														// The dealer's SMS is sent as a form-encoded body to
														// the configured push-SMS URL.
														message = "mobileno="+URLEncoder.encode(String.valueOf(dealermobno), "UTF-8")+"&message="+URLEncoder.encode(messageText, "UTF-8");

														String URLSMSServlet =pgmp.getResource("SMSPaymentURL","http://demo.example/sms/servlet/PushSMSServlet");
														String s1 =rp.processRequest(URLSMSServlet,message);
														// The reply's first comma-separated token is read as
														// a numeric status. For example, "0,Sent" gives code
														// 0 and leaves "Sent" in st. An empty reply makes
														// nextElement throw, which the outer catch handles
														// after the ledger row is already written.
														String st =(String)new StringTokenizer(s1,",").nextElement();
														int codeLen = st.length();
														if(codeLen <=5){
														try{
															int smsCode=Integer.parseInt(st);
															// Math.min keeps the substring in range when the
															// reply has no text after the code.
															st=s1.substring(Math.min(codeLen+1, s1.length()));
															if(smsCode==0){
																String smsStatus="Message Send Successfully";

															}else{
																String smsStatus="Error in Message Sending";

															}
														}catch(NumberFormatException nfe){

														}
														}else{
														// A first token longer than five characters is not
														// treated as a status. The reply is then marked
														// -3021, although the ledger entry stays in place.
														responseCode = -3021;
														desc =desc+" Error sending message to dealer";

														}
													}

							/******************Email notifications to Distributor and Dealer**********/
							String efrom = pgmp1.getResource("EmailFrom","help@mail.example");
							String smtphost= pgmp1.getResource("SmtpHost","localhost");
							String portid = pgmp1.getResource("SmtpPort","25");

							String subText = mername+" Electronic Account Debit Notification";
							String subText1 =mername+" Electronic Account Credit Notification";


							// Both e-mails are sent whatever the SMS flags. The dealer's body,
							// messageText, is empty unless the dealer's SMS flag is "Y".
							bh.sendmail(distrEmail,efrom,subText,desc,smtphost,portid);
							bh.sendmail(dealerEmail,efrom,subText1,messageText,smtphost,portid);

													}else{
														desc="Error In Insering Record. Please try again later";
													}
												 }else{				
													 desc ="Amount "+NumberUtil.getFormattedAmount(availableAmt,2)+" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(maxmerchantcratealim,2)+"";

												 }
										 }else{
											desc ="You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(totalAmt,2);
										 }
										 

									  
							 }else{
								desc = "You do not have enough product balance in your account ";  

							 }
							 
							 }else{
							desc ="Invalid Product ID";
							
							}
						   }else{
							desc = "User Status is InActive"; 							
							}
						  }else{
							   desc = "Mobile Number is not Verified";
						   }
						  }else{
						  desc = "Merchant Status is Inactive";

						  }  
				  }else{ 
				 desc = "You are not Allow to Credit this Dealer";
				  }

                 }else{
					desc = "Mobile Number is not Valid";				
				}
			   }else{
					desc="Invalid Input Details";
				}
			}
		}catch(Exception e){
			// Every failure ends here, from parsing, lookups, a null record or network calls. The
			// reply then carries whatever code and description were set before the failure.
			e.printStackTrace();
		}
							
							// Only failures are logged. A success with code 0 writes just the
							// reply line.
							if(responseCode <0){
							println(ilogger,"SMS Credit Dealer By Distributor : "+responseCode+","+desc, LogType.INFO);	

							}
							out.println(responseCode+","+desc);


	}
  /**
   * Writes to the given logger. When it is null, the message goes to standard output.
   */
  private void println(ILogger logger, String s, LogType lt) {
            if(logger != null) {
                logger.println(s, lt);
            } else {
                System.out.println(s);
            }
                return;
	}
   public String getContextName() {
           return (String)getServletContext().getAttribute("contextname");
   }
  
   /**
    * A fresh DataValidation is used instead of the dv field. The checks short-circuit in order, so
    * the first invalid field skips the rest. A false result gives "Invalid Input Details".
    */
   private boolean validateData(String merchantKey, String dealerMobileNo,String userMobileNo,String quantity) {        
           DataValidation localDataValidation = new DataValidation();
           return (localDataValidation.validateMerchantKey(merchantKey)) && (localDataValidation.validateMobileNumber(dealerMobileNo)) && (localDataValidation.validateMobileNumber(userMobileNo)) && 
                   (localDataValidation.validateNumber(quantity));
   }
   /**
    * Clears the validator, the logger and the shared static IP list.
    */
   public void destroy() {
           dv = null;
           ilogger = null;
		   ips=null;

   }
}
