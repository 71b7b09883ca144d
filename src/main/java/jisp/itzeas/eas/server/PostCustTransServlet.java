/*
 * Handles an HTTP POST that moves value from a distributor or dealer account to a merchant, either
 * as cash (medium C) or as one unit of a sub-product (medium P), and answers with a small XML
 * document. doPost copies the form parameters, accepts the call only from an address in the
 * configured comma-separated list, and runs validateData. It then walks a chain of lookups through
 * the merchant, ledger, balance and sub-product helpers, where each failing step leaves a negative
 * response_code and a description. When the merchant's verify flag is Y, it first asks the
 * merchant's verification URL and proceeds only on a reply code of 0. A passing balance check
 * writes a ledger row, prints the success XML with the refreshed balance, then notifies the dealer
 * by SMS and email; otherwise an error document is printed once the chain ends.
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
import jisp.itzeas.SubProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.itzeas.server.SubProductHelper;
import jisp.paymentgw.DataValidation;

public class PostCustTransServlet extends HttpServlet {

/*This Function is to carry out a Customer transaction from a Distributor or Dealer
  account to a Merchant account.
  Required parameters to be passed in formData are
  1. merchantKey (Mandatory)
  2. dstDlrKey   (Mandatory)
  3. customField1
  4. customField2	
  5. customField3
  6. amount
  7. subProuctId
  8. medium     (Mandatory: Balance Transfer: C and Product Balance Transfer: P)
  9. orderId
  10.narration */
  
  Logger ilogger;
  DataValidation dv;
  RequestProcessing rp;
  /**
   * Comma-separated list of caller addresses allowed to post; it is static, so one value is shared
   * by every instance of this servlet and is loaded by init.
   */
  private static String ips ;
  PaymentGatewayMerchantProperties pgmp;

	public void init() throws ServletException {
		  pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
	      dv = new DataValidation();
          rp = new RequestProcessing();
          // The allowed-address list is read from the ItzEASURL property set, with a
          // single-address default passed alongside the key.
          ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
  }
  
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  
	  RequestProcessing rp1 = new RequestProcessing();
	  // The SMS and Email property sets supply the notification gateway URL and mail settings used
	  // only after a successful posting.
	  PaymentGatewayMerchantProperties pgmp1 = new PaymentGatewayMerchantProperties("SMS");
	  PaymentGatewayMerchantProperties pgmpe1 = new PaymentGatewayMerchantProperties("Email");
	  // Set to 1 only when the remote address equals one entry of ips.
	  int ipverified=0;
	  String merchantKey = "";
	  String dstDlrKey = "";
	  String amount = "";
	  double amt = 0.0;
	  String customField1 = "";
	  String customField2 = "";
	  String customField3 = "";
	  String narration = "";
      String orderId = "";	
      String medium = "";
      String subProductId = "";
	  
      // Stays 0 on success; every failure branch stores a negative code, and only a negative code
      // triggers the error document at the end.
      int response_code = 0;
	  String response_description = "";
	 
	  String query_string = "";
	  String userkey = "";
	  String trailtype = "";
	  String userType = "";
	  String customerType = "";
	  
	  String validationURL = "";
	  String merchantURL = "";
	  String verifyCustomField = "";
	  String merchantName = "";
	  String mvs = "";
	  
	  //Init Printwriter for output writing
	  PrintWriter out = response.getWriter();	  
	  
	  // Read outside the try block, so a failure here is not turned into an XML error reply; the
	  // database time taken once here stamps the ledger row.
	  IReportContext reportcontext= (IReportContext)getServletContext().getAttribute("WebContext");
	  Date dbDateTime = reportcontext.getDBDateTime();
	  
	  try{
    	// Only the first value of each parameter is kept, and absent parameters stay empty
    	// strings; names must match exactly, including subProuctId as spelled here.
    	final Enumeration en = request.getParameterNames();
    	while (en.hasMoreElements()){
	       String paramName = (String)en.nextElement();
	       String values[] = request.getParameterValues(paramName);
	       
	       if (paramName.equals("merchantKey")){
		        merchantKey = values[0];}
	       if (paramName.equals("dstDlrKey"))
		        dstDlrKey = values[0];
	       if (paramName.equals("medium"))
			        medium = values[0];
	       if (paramName.equals("subProuctId"))
			        subProductId = values[0];
	       if (paramName.equals("amount"))
			        amount = values[0];
	       if (paramName.equals("narration"))
	 		        narration = values[0];
	       if (paramName.equals("customField1"))
			        customField1 = values[0];
	       if (paramName.equals("customField2"))
		        customField2 = values[0];
	       if (paramName.equals("customField3"))
	 		        customField3 = values[0];
	       if (paramName.equals("orderId"))
			        orderId = values[0]; 
          
    	}

	  //Check IP Address	
	  	StringTokenizer st=new StringTokenizer(ips,",");
        // Exact text comparison: StringTokenizer does not trim, so a space around a comma in the
        // list makes that entry never match.
        String ipNumber=request.getRemoteAddr();
        while(st.hasMoreElements())
        {
          if(ipNumber.equals(st.nextElement()))
          {
           ipverified=1;
           break;
          }
        }
        println(ilogger,"Post Customer Transaction Servlet : " + merchantKey+ ""+ipNumber,LogType.INFO);
        if(ipverified==1)
        {
		  // A failure here gives -2001 before any helper is created.
		  if(validateData(merchantKey,dstDlrKey,amount,orderId,subProductId,medium)){
		  
			  /* Objects for Helper Classes */			  
			  MerchantHelper mh = new MerchantHelper(reportcontext);
			  LedgerHelper lh = new LedgerHelper(reportcontext);
			  BalanceHelper bh = new BalanceHelper(reportcontext);
			  SubProductHelper sph = new SubProductHelper(reportcontext);
			  
			  LedgerInfo li = new LedgerInfo();
			  MerchantInfo mi = null;
			  MerchantInfo duplmi =  null;
			  SubProductInfo spi = null;
			  LedgerInfo linfo = null;
			  
			  // Any medium other than C or P, in either case, ends with -2022, after validateData
			  // has already treated it like P.
			  if(medium.equalsIgnoreCase("C") || medium.equalsIgnoreCase("P")){
			
				  /* Check duplicate Order ID */
				  if(!lh.checkOrderID(orderId)){
					  if(mh.isMerchantExist(merchantKey)){
						  // A null result, meaning the dealer or distributor is not tied to this
						  // merchant, gives -2020.
						  mi = bh.fetchDealerDistributorOfMerchant(merchantKey,dstDlrKey);
						  if(mi != null){
							  validationURL = mi.getVerifyURL();
							  merchantURL = mi.getMerchantURL();
							  verifyCustomField = mi.getVerifyCustomField();
							  //check customer is active or locked
							  if(mi.getStatus().equalsIgnoreCase("A")){
								  if(medium.equalsIgnoreCase("P")){
									  // A null result means the sub-product is not valid for this
									  // merchant and leads to -2023.
									  spi = sph.isValidSubProduct(subProductId,merchantKey);
								  }
								  if(medium.equalsIgnoreCase("C") || ( spi != null && medium.equalsIgnoreCase("P"))){
									  // The left operand runs for medium C too, but only for P can
									  // its false result stop the posting with -2024.
									  if(lh.checkSubProductEntryExist(dstDlrKey, subProductId) || medium.equalsIgnoreCase("C")){
										  //check verifyCustomField flag and call validation URL
										  int validationSuccess = 0;
										  if(verifyCustomField.equalsIgnoreCase("Y")){
										    /*Make a string for Verification */
										    amt = medium.equalsIgnoreCase("P") ? spi.getValue() : Double.parseDouble(amount);
										    // The amount is sent in hundredths as a double: amount
										    // 12.50 gives amt 12.5 and the text 1250.0. For P, the
										    // sub-product value replaces the posted amount. Only
										    // the custom fields are URL-encoded.
										    query_string = "merchanttypekey="+merchantKey+"&dsdlid="+dstDlrKey+"&customfield1="+URLEncoder.encode(customField1, "UTF-8")+
										    			   "&customField2="+URLEncoder.encode(customField2, "UTF-8")+"&customField3="+URLEncoder.encode(customField3, "UTF-8")+"&amount="+(amt*100)+
										                   "&type="+"C"+"&subproductid="+subProductId+"&orderid="+orderId+"&entitytype="+customerType;
										    
											  mvs = rp1.processRequest(validationURL,query_string);
											
											  /*Tokenize the string */
											  StringTokenizer st2 = new StringTokenizer(mvs,",");
											  // The reply is a code, a comma, then a description:
											  // "0,Valid" gives code 0 and description "Valid". A
											  // reply with no comma gives an empty description
											  // through Math.min. An empty reply makes nextElement
											  // throw, which the outer catch turns into -3000.
											  String mvs1 = (String)st2.nextElement();
											  
											  // A leading token longer than five characters is not
											  // parsed, and validationSuccess stays 0.
											  if(mvs1.length()<=5){
												try{
												    response_code = Integer.parseInt(mvs1);
													response_description = mvs.substring(Math.min(mvs1.length()+1, mvs.length()));
													// A negative merchant code is kept as the response
													// code along with the merchant's text; only zero
													// lets the posting continue.
													if(response_code == 0){
												    	validationSuccess = 1;
													} else{
														println(ilogger,"Merchant Verification Error: "+ merchantKey + "," + amt + "," + dstDlrKey +"," + customField1 + "," + customField2 + "," + customField3 + "," + ipNumber,LogType.INFO);
													}
												  }catch(NumberFormatException nfe){
												    // response_code is still 0 here, so the else-if
												    // after the balance branch changes it to -3021.
												    response_description = nfe.getMessage();
												  }
											  } else {
											     response_description = "Error processing your request. Please try again later.";
											  }
										  } else {
											  // Merchants whose verify flag is not Y are posted
											  // without a call to their URL.
											  validationSuccess = 1;
										  }//end of if else for validation
										  
										  if (validationSuccess == 1){
											 /* validation SUccessful proceed */
											  AccountInfo di = bh.getSMSInformation(dstDlrKey);
											  // Balances read before the posting decide whether it
											  // fits; they are fetched again after the ledger
											  // insert for the reply.
											  AccountInfo acInfo = bh.fetchBalance(dstDlrKey); 
											  double total_balance = acInfo.getBalance();
											  double cash_balance = acInfo.getCashBalance();
											  double product_balance = acInfo.getProductBalance();
											  double diff_amount = 0.0;
											  double trans_amount = 0.0;

											  //Proceed depending on	medium
											  if(medium.equalsIgnoreCase("P")){
												  // P spends one unit of the sub-product, at
												  // spi.getValue(), against the product balance; C
												  // spends the posted amount against the cash balance
												  // and records sub-product id 1.
												  trans_amount = spi.getValue();
												  diff_amount = product_balance - trans_amount;
											  } else {
												  trans_amount=Double.parseDouble(amount);
												  subProductId = "1";
												  diff_amount = cash_balance - trans_amount;
											  }
											  
											  // An exact balance is allowed: cash 100 and amount
											  // 100 give 0 and proceed, while amount 120 gives -20
											  // and ends with -2016, quoting 100.00.
											  if(diff_amount>=0){
												  /*Debit Amount from Distributor/Dealer and credit to Merchant */
												  if(di.getDistdlrType().equalsIgnoreCase("L"))
											  	  {
										      	   // Type L is recorded as a dealer transfer DLR-M;
										      	   // every other type is recorded as a distributor
										      	   // transfer DST-M.
										      	   trailtype = "DL";
										      	   //Create Ledger Bean
										      	   li.setTransferType("DLR-M");
										      		}
											 		else
										      		{
											      	 trailtype = "DS";
											      	 //Transfer Type
													 li.setTransferType("DST-M");
										      		}
											  // The order id doubles as the transaction id echoed
											  // in the success reply.
											  li.setTransactionId(orderId);
											  li.setTo(merchantKey);
											  li.setToName(merchantKey);
											  li.setFromName(dstDlrKey);
											  li.setFrom(dstDlrKey);
											  li.setUserType(di.getDistdlrType());
											  li.setCustfield1(customField1);
											  li.setCustfield2(customField2);
											  li.setCustfield3(customField3);
											  li.setAmount(trans_amount);
											  li.setTransactionDate(dbDateTime);
											  li.setTransactionStatus("S");
											  li.setTransactionMode("I");
											  li.setTrailType("T");
											  li.setMedium(medium);
											  li.setSubProductId(subProductId);
											  li.setSubProductQuantity(1);
											  li.setCreatedBy(dstDlrKey);
											  li.setTransactionType("T");
											  li.setNarration(narration);
											  // C rows go through insertLedgerDetails and P rows
											  // through insertProductLedgerDetails; only a return
											  // of 1 counts as posted, and anything else gives
											  // -2008.
											  int ledger_status = 0;
											  
											  if (medium.equalsIgnoreCase("C"))
												  ledger_status = lh.insertLedgerDetails(li);
											  else
												  ledger_status = lh.insertProductLedgerDetails(li);
												  
											  if(ledger_status==1){
													//Get Balance of Dist/dealer
												  AccountInfo acInfo2 = bh.fetchBalance(dstDlrKey);
											      double total_balance1 = acInfo2.getBalance();
											      double cash_balance1 = acInfo2.getCashBalance();
											      double product_balance1 = acInfo2.getProductBalance();
											      
											      /* Write All Output to user */
											      out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
												  // Success document; response_code stays 0, so the
												  // error block at the end prints nothing more.
												  out.print("<CutomerTransactionOutput>");
												  out.print("<responseCode>0</responseCode>");
			                                	  out.print("<responseDescription>success</responseDescription>");
  			                                      out.print("<Output transactionId=\""+li.getTransactionId()+"\" totalBalance=\""+ NumberUtil.getFormattedAmount(total_balance1,2)+"\"></Output>");
			                                	  out.print("</CutomerTransactionOutput>");
			  
			                                	  merchantName = di.getMerchantName();
			                                	  
			                                    /*Send SMS on Dealer's Mobile*/
										          String message = "";
										          String mobileno ="";
										          int flag = 0;
										          
										          // The SMS goes out only when the dealer's notify
										          // flag is Y; its text names the sub-product for P
										          // and only the amount for C.
										          if(di.getNotifySMS().equalsIgnoreCase("Y"))
											          {
											           mobileno=di.getMobileNo();
											           String sms_status = "";
										           
											           if(medium.equalsIgnoreCase("C"))
											           message = "You have been debited Rs."+NumberUtil.getFormattedAmount(li.getAmount(),2)+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(total_balance1,2)+"";
											           else
											           message = "You have been debited "+spi.getSubProductname()+" SubProduct of Amount Rs."+NumberUtil.getFormattedAmount(trans_amount,2)+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(total_balance1,2)+"";	
											           
											           
											           String query_string1 = "mobileno="+URLEncoder.encode(String.valueOf(mobileno), "UTF-8") +"&message="+URLEncoder.encode(message, "UTF-8");
											           // The gateway URL comes from the SMS property set
											           // with a default passed alongside. The reply is
											           // split like the verification reply, and its outcome
											           // does not change the XML already written.
											           String mvs2 = rp1.processRequest(pgmp1.getResource("SMSPaymentURL","http://demo.example/sms/servlet/PushSMSServlet"),query_string1);
											           StringTokenizer st3 = new StringTokenizer(mvs2,",");
											           String mvs3 = (String)st3.nextElement();
											      
											           if(mvs3.length()<=5){
											    			try{
											    				int sms_code = Integer.parseInt(mvs3);
											    				mvs2.substring(Math.min(mvs3.length()+1, mvs2.length()));
											    				if(sms_code==0){
											    					String buffer2 = "Message Send Successfully";
											    				} else {
											    					String buffer2 = "Error in Message Sending";
											    				}
											    				} catch (NumberFormatException e) { }
											           } else {
												    		int sms_code = -3021;
												    		String buffer2 =  sms_status + " Error sending message to dealer";
												    		}
											    	  }
										          
										         /*Send eMail to Dealer  */
										          String to = di.getEmail();
										          // Sender, SMTP host and port come from the Email
										          // property set, defaulting to localhost and port 25.
										          String from = pgmpe1.getResource("EmailFrom","help@mailhost.example");
										          String host =pgmpe1.getResource("SmtpHost","localhost");
										          String port = pgmpe1.getResource("SmtpPort","25");
										          String mailText = "";
													  
										          if(medium.equalsIgnoreCase("C"))
										          mailText = "You have been debited Rs."+NumberUtil.getFormattedAmount(li.getAmount(),2)+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(total_balance1,2)+"";
										          else
										          mailText = "You have been debited "+spi.getSubProductname()+" SubProduct of Amount Rs."+NumberUtil.getFormattedAmount(trans_amount,2)+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(total_balance1,2)+"";
										          
										          // Sent to the dealer's stored address after every
										          // successful posting; unlike the SMS, it is not
										          // gated by a notify flag.
										          bh.sendmail(to,from,merchantName+" Electronic Account Credit Notification",mailText,host,port); 
											      
											   }
											   else {
												  response_code = -2008;
												  response_description = "Error while doing Transaction";
											   } /* response code of insertion of Ledger Details */
										  }
										  else{
										       response_code = -2016;
 										       /*Check Whether it is for Balance Transfer or Product Value Transfer */
										       if(medium.equalsIgnoreCase("P"))
							 					  response_description = "You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(product_balance,2);
							 				   else
							 					  response_description = "You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(cash_balance,2);	
										  } //validated Amount with user balance
									  } else if(response_code >= 0){
										  /* refused with a positive code or an unreadable reply: the caller still gets an error */
										  response_code = -3021;
									  } // if merchant validation is Successful
								  } else {
									  response_code = -2024;
									  response_description = "You do not have enough sub product in your account.";
								  } //subproduct entry exists
							  } else {
								  response_code = -2023;
								  response_description = "Invalid Sub Product Id.";
							  } //subproduct is valid
						  } 
						  else if(!mi.getStatus().equalsIgnoreCase("A")){
							  response_code = -2021;
							  response_description = "Distributor/Dealer is not Active.";
						  }
					  }else{
						  response_code = -2020;
						  response_description = "Invalid Distributor/Dealer Key.";
					  }
				  } else { // checkMerchant is there or not ??
					  response_code = -2002;
					  response_description = "Invalid Merchant key."; 
				  }
			  } else { //OrderId Already There ?
				  response_code = -2015;
				  response_description = "Duplicate Order Id.";
			  }
		  } else { // valid medium ?
			  response_code = -2022;
			  response_description = "Invalid Medium.";
		  }
	  
	  }
	  else{
		  response_code = -2001;
   	      response_description = "Invalid Input Details";
	  }
	  }
	  else
	  {
		  response_code = -2000;
		  response_description = "You are not authorised to access this page";
	  }
	  }catch(Exception ex ){
      // Any exception in the chain, such as a non-numeric amount for C or a failed helper call,
      // becomes -3000 with a generic text, and the stack trace goes to standard error.
      response_code = -3000;
	  response_description = "Error In Server";
	  ex.printStackTrace();
	  }//end of try-catch
	  
	  // Only negative codes reach this block; the description is written into the XML as it
	  // stands.
	  if(response_code < 0 )
	  {
      	 println(ilogger,"View Product Inventory : " + response_code +","+response_description,LogType.INFO);
      	 out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         out.print("<CutomerTransactionOutput>"); 
         out.print("<responseCode>"+response_code+"</responseCode>");
         out.print("<responseDescription>"+response_description+"</responseDescription>"); 
         out.print("</CutomerTransactionOutput>"); 
   }//end of error reporting  
  }
    
  /** Logs to the given logger, or to standard output if there is none */
	private void println(ILogger ilogger,String string,LogType loggerType) {
		if(ilogger!=null)
			ilogger.println(string,loggerType);
		else
			System.out.println(string);
	}/* println */

	/** Returns context name */
	public String getContextName() {
		// Reads the contextname attribute of the servlet context, which is null when it is not
		// set.
		return (String) getServletContext().getAttribute("contextname");		
	}

  /*Function Used for Validating Data */
  private boolean validateData(String mkey,String dkey,String amount,String delid,String subproductid,String medium){
	  DataValidation dv = new DataValidation();
	  boolean amtvalid = false;
	  boolean delvalid = false;
	  
	  // For C, the amount must pass validateAmount and the sub-product id is not checked; any
	  // other medium checks the sub-product id with validateOrderID and skips the amount, since
	  // the debit then comes from the sub-product value.
	  if(medium.equalsIgnoreCase("C"))
		  {
		  		 amtvalid = dv.validateAmount(amount);
		  		 delvalid = true;
		  }
	  else
	  		{
		  			delvalid = dv.validateOrderID(subproductid);
		  			amtvalid = true;
	  		}

	  // The dealer key is held to the same rule as the merchant key, and the order id must pass
	  // validateOrderID for every medium.
	  if(dv.validateMerchantKey(mkey)  &&
		 dv.validateMerchantKey(dkey)  &&
	     amtvalid 					   &&
	     dv.validateOrderID(delid)     &&
		 delvalid
		 ){
		return true;
	  } else {
		return false;
	  }
  }/*end of function*/

  /**
   * ips is static, so clearing it here affects every instance of this servlet.
   */
  public void destroy(){
	  dv = null;
	  ilogger = null;
	  ips=null;
  }
}
