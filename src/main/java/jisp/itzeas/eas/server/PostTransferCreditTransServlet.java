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
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.itzeas.server.ProductHelper;
import jisp.paymentgw.DataValidation;

/**
 * This class is a servlet class through which a merchant credits one of its distributors or dealers
 * by passing parameters in the request.
 * @see <code>javax.servlet.http.HttpServlet</code>
 */
public class PostTransferCreditTransServlet extends HttpServlet {
	
	Logger ilogger;
	DataValidation dv ;
	RequestProcessing rp;
	private static String ips ;
	PaymentGatewayMerchantProperties pgmp;
	
	/**
	 * this method is called at startup.
	 * it loads the properties and the list of allowed client IPs.
	 * @throws ServletException
	 */
	public void init() throws ServletException {
	   pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
	   dv = new DataValidation();
	   rp= new RequestProcessing();
	   // ips is a comma-separated list of client addresses. When the property is absent, only the
	   // single default address is accepted. The field is static, so every instance shares the
	   // latest value.
	   ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}

	/**
	 * Handles a credit transfer request and writes the XML result.
	 * @param request - Request(get by the user)
	 * @param response - Response(given by server)
	 * @exception ServletException, IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// These locals shadow the fields of the same name. The pgmp used below reads the "Email"
		// properties, not the "ItzEASURL" set loaded in init.
		RequestProcessing rp = new RequestProcessing();
		PaymentGatewayMerchantProperties smsprop = new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties pgmp    = new PaymentGatewayMerchantProperties("Email");
		int found=0;																			//flag set when the client IP is in the allowed list

		String merchantKey 	  = "";																//Input declaration
		String dstDlrKey      = "";		
		String value      	  = "";
		String prodId         = "";
		double amount         = 0;
		String medium         = "";
		String narration      = "";
		String trnsfrType	  = "";

		int responseCode 			  = 0;
		String responseDescription    = "";
		String reqId                  = "";
		int  quantity                 = 0;
		String productQuantity = "";
		String dealerName              = "";
		
		PrintWriter out = response.getWriter();//to print XML version
		IReportContext webcontext =(IReportContext)getServletContext().getAttribute("WebContext");
		Date dbDate = webcontext.getDBDateTime();													//Getting DB date

		try{
			// Only the first value of a repeated parameter is used and unknown names are ignored.
			// A missing parameter stays "", which validateData is left to reject.
			Enumeration ParameterNames=request.getParameterNames();    								//Getting enumeration of parameters      
			while(ParameterNames.hasMoreElements()){   
				String param=(String)ParameterNames.nextElement();    								//Getting parameter in a string 

				String[] pvalues=request.getParameterValues(param);
				if(param.equals("merchantKey"))  	merchantKey = pvalues[0];
				if(param.equals("dstDlrKey")) 		dstDlrKey = pvalues[0];
				if(param.equals("amount"))   		value = pvalues[0];
				if(param.equals("requestId"))     	reqId = pvalues[0] ;
				if(param.equals("productId"))     	prodId = pvalues[0] ;
				if(param.equals("productQuantity")) productQuantity = pvalues[0];
				if(param.equals("medium"))			medium = pvalues[0] ;
				if(param.equals("narration"))		narration = pvalues[0] ;
			}

			// Each token must equal getRemoteAddr() exactly. Tokens are not trimmed, so an entry
			// written with a space after the comma never matches.
			StringTokenizer st = new StringTokenizer(ips,",");										//IP list form properties file get tokenized
			String ip = request.getRemoteAddr();
			while(st.hasMoreElements()) {
				if (ip.equals(st.nextElement())) {
					found=1; 																			//request from accepted IP 
					break;
				}
			}

			println(ilogger,"Post Transfer Credit Transaction Servlet : "+merchantKey+""+ip,LogType.INFO);
			if (found==1) {
				// Validation runs before the medium check. validateData treats any medium other
				// than "C" as a product request, so an unknown medium can pass here and is then
				// rejected with -2022.
				if(validateData(merchantKey, dstDlrKey, value, reqId, prodId, productQuantity, medium)) { 	//validate data
					if (medium.equalsIgnoreCase("C") || medium.equalsIgnoreCase("P")) {
						MerchantHelper mh 		= new MerchantHelper(webcontext);							//New instances of business helper classes
						LedgerHelper lh 		= new LedgerHelper(webcontext);							
						BalanceHelper bh 		= new BalanceHelper(webcontext);						
						CreditFileUploadHelper cfuh = new CreditFileUploadHelper(webcontext);
						ProductHelper prh 		= new ProductHelper(webcontext);

						DstrDlrInfo dstrDlrInfo = new DstrDlrInfo();
						MerchantInfo mrInfo     = null;
						AccountInfo accountinfo = null;
						ProductInfo prodInfo    = null;

						boolean flag = false;

						// checkRequestID returning true means the request id has already been
						// used, which is reported as -2009.
						if (!cfuh.checkRequestID(reqId)) {									//requestId Checking
							if(mh.isMerchantExist(merchantKey)) {							//merchant exist or not

								mrInfo = bh.fetchDealerDistributorOfMerchant(merchantKey, dstDlrKey);			
								if(mrInfo != null) {
									if (medium.equalsIgnoreCase("P")){
										// A product is looked up only for medium "P". For "C",
										// prodInfo stays null and the next check lets it through
										// on the medium alone.
										prodInfo=prh.isValidProduct(prodId,merchantKey);			//Checking product id is valid or not
									}

									if(prodInfo != null || medium.equalsIgnoreCase("C")) {
										// Only type "L" (dealer) and type "D" (distributor) can
										// set flag. Any other type leaves flag false and
										// dealerName empty, so it ends in -2027.
										if (mrInfo.getType().equalsIgnoreCase("L")) {			//crediting dealer
											dealerName = "Dealer";
											trnsfrType = "M-DLR";
											if (mrInfo.getCreditDlr().equalsIgnoreCase("Y")) {
												flag = true;
											}
										}

										if (mrInfo.getType().equalsIgnoreCase("D")) {				//crediting distributor
											dealerName = "Distributor";
											trnsfrType = "M-DST";
											if (mrInfo.getCreditDstr().equalsIgnoreCase("Y")) {
												flag = true;
											}
										}

										// The account must be active and crediting must be allowed
										// for its type.
										if(mrInfo.getStatus().equalsIgnoreCase("A") && flag) {	//checking distributor/dealer status and crediting allowed or not

											LedgerInfo ledgerInfo = new LedgerInfo();																				
											if (medium.equalsIgnoreCase("C")) {
												// value has already passed validateAmount for medium
												// "C".
												amount = Double.parseDouble(value);
												// A cash credit is recorded as a quantity of 1 of
												// the full amount.
												ledgerInfo.setProductQuanity(1);
												ledgerInfo.setAmount(amount);
												dstrDlrInfo = cfuh.calculateCommission(merchantKey,ledgerInfo.getAmount(),dstDlrKey);	//calculating commission
											}

											if (medium.equalsIgnoreCase("P")){
												quantity = Integer.parseInt(productQuantity);
												ledgerInfo.setProductQuanity(quantity);
												// The total is the unit value times the quantity.
												// For example, a value of 100 with quantity 5 gives
												// 500.
												ledgerInfo.setAmount(prodInfo.getValue()*quantity);
												dstrDlrInfo = cfuh.calculateDiscount(merchantKey,ledgerInfo.getAmount(),dstDlrKey,prodId);	 //calculating discount
											}
											// The limit is checked against the ledger amount,
											// which excludes commission or discount.
											if(cfuh.checkMaxRequestAmount(merchantKey,ledgerInfo.getAmount())) { 			//checking total amount of request is greater than maximum credit limit or not
												if (narration != "")
													ledgerInfo.setNarration(narration)			;
												
												ledgerInfo.setTransactionDate(dbDate);																			//setting in LedgerInfo
												ledgerInfo.setTransactionStatus("S");
												ledgerInfo.setTransactionMode("I");
												ledgerInfo.setFromName(merchantKey);
												ledgerInfo.setFrom(merchantKey);
												ledgerInfo.setTransVia("I");
												ledgerInfo.setTrailType("C");
												ledgerInfo.setTransactionId(reqId);
												ledgerInfo.setTo(dstDlrKey);
												ledgerInfo.setCommAmt(dstrDlrInfo.getCommission());
												ledgerInfo.setCommRate(dstrDlrInfo.getCommissionRate());
												ledgerInfo.setTransactionType("C");
												ledgerInfo.setCreatedBy(merchantKey);
												ledgerInfo.setMedium(medium);
												ledgerInfo.setTransferType(trnsfrType);
												// Both branches below overwrite this value. Only a
												// return of 1 counts as success.
												int result = 1;

												if(medium.equalsIgnoreCase("C")){												//Insertion into ledger detail table
													// Cash credits go to the ledger detail table under
													// the fixed product id "1".
													ledgerInfo.setProductId("1");
													result = lh.insertLedgerDetails(ledgerInfo);
												} else {
													ledgerInfo.setProductId(prodId);
													result = lh.insertProductLedgerDetails(ledgerInfo);						   //Insertion into Product ledger table
												}

												if (result == 1) {
													double tbalance = bh.fetchBalance(dstDlrKey).getBalance();							//Fetching balance of dealer
													// This is the only place success is written.
													// responseCode stays 0 on this path, so the error
													// block at the end prints nothing.
													out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
													out.print("<CreditTransferOutput>");
													out.print("<responseCode>"+0+"</responseCode>");
													out.print("<responseDescription>success</responseDescription>");
													out.print("<Output transactionId=\""+ledgerInfo.getTransactionId()+"\" totalBalance=\""+NumberUtil.getFormattedAmount(tbalance,2)+"\" commission=\""+NumberUtil.getFormattedAmount(ledgerInfo.getCommAmt(),2)+"\"></Output>");
													out.print("</CreditTransferOutput>");

													accountinfo = bh.getSMSInformation(dstDlrKey);
													double balance = accountinfo.getBalance();							//balance of distributor/dealer
													String dNAME =  accountinfo.getMerchantName();						//merchant name

													if(accountinfo.getNotifySMS().equalsIgnoreCase("Y")) {				//sms sending starts here
														String phoneNo=accountinfo.getMobileNo();
														String resp = "";
														int smsCode =0;
														String finalMsg = "";

														String message = "";
														if (medium.equalsIgnoreCase("C")) {
															// The credited figure includes commission. For
															// example, an amount of 500 with a commission of 10
															// is reported as 510.
															message = "You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+ledgerInfo.getCommAmt(),2)+". Your Account Balance with "+dNAME+" is Rs."+NumberUtil.getFormattedAmount(balance,2)+"";
														} else {
															message = "You have been credited "+quantity+" No. of "+prodInfo.getProductname()+" Product of Amount Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+ledgerInfo.getCommAmt(),2)+". Your Account Balance with "+dNAME+" is Rs."+NumberUtil.getFormattedAmount(balance,2)+"";
														}
														// Both fields are URL-encoded as UTF-8 to form the
														// request body sent to the SMS URL.
														String smsProperties =  "mobileno="+URLEncoder.encode(String.valueOf(phoneNo), "UTF-8")+"&message="+URLEncoder.encode(message, "UTF-8");
														String smsResponse = rp.processRequest(smsprop.getResource("SMSPaymentURL","http://demo.sms.example/sms/servlet/PushSMSServlet"),smsProperties);

														//get responce code of SMS send request from string
														//responce code is always tokenized with "," from start of message
														StringTokenizer st1 = new StringTokenizer(smsResponse,",");
														// The status code is the text before the first
														// comma. An empty response has no token, and
														// nextElement throws.
														String temp = (String)st1.nextElement();

														// A first token of up to 5 characters is treated as
														// a numeric code, and a non-numeric one is silently
														// ignored. Anything longer is marked -3021.
														if(temp.length()<=5) {
															try {
																smsCode = Integer.parseInt(temp);
																// Math.min covers a response with no comma, where
																// the remainder becomes "".
																resp = smsResponse.substring(Math.min(temp.length()+1, smsResponse.length())) ;				//get message code
																if(smsCode==0) {
																	finalMsg = "Message Send Successfully";	//message send successfully
																}
																else {
																	finalMsg = "Error in Message Sending";//message error
																}
															}
															catch(NumberFormatException ne){}
														}
														else {
															smsCode=-3021;//error
															finalMsg = finalMsg +" Error sending message to dealer";
														}
													}

													String mailId=accountinfo.getEmail();									//email account information
													// Mail settings come from the local "Email"
													// properties, with defaults when a key is missing.
													String helpmail = pgmp.getResource("EmailFrom", "help@mail.example");	//Getting "from mail address" from property file
													String SmtpHost = pgmp.getResource("SmtpHost", "localhost"); 		//Getting mail Host name
													String SmtpPort = pgmp.getResource("SmtpPort", "25"); 				//Getting mail port

													String desc = "";
													if (medium.equalsIgnoreCase("C")) {
														desc = "You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+ledgerInfo.getCommAmt(),2)+". Your Account Balance with "+dNAME+" is Rs."+NumberUtil.getFormattedAmount(balance,2)+"";
													} else {
														desc = "You have been credited "+quantity+" No. of "+prodInfo.getProductname()+" Product of Amount Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+ledgerInfo.getCommAmt(),2)+". Your Account Balance with "+dNAME+" is Rs."+NumberUtil.getFormattedAmount(balance,2)+"";
													}

													// The email is sent whether or not SMS notification
													// is enabled.
													bh.sendmail(mailId,helpmail,dNAME+" Electronic Account Credit Notification",desc,SmtpHost,SmtpPort);
												} else {
													responseCode = -2008;
													responseDescription = "Error while doing Transaction";	//any other error
												}
											}else {
												responseCode = -2002;
												responseDescription = "Amount "+NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" is greater than Maximum Credit Amount";//Amount is greater than max amount limit
											}
										} else {
											// Both checks can hold at once. The second then
											// overwrites the first, so -2027 wins over -2021.
											if (!mrInfo.getStatus().equalsIgnoreCase("A")) {
												responseCode = -2021;
												responseDescription = "Distributor/Dealer is not Active.";	//Distributor or Dealer is not active
											}
											if (!flag) {
												responseCode = -2027;
												responseDescription = "Crediting "+dealerName+" is not allowed.";	//crediting this Distributor or Dealer is not allowed
											}
										}
									} else {
										responseCode = -2028;
										responseDescription = "Invalid Product Id.";									//Invalid product id
									}
								}else {
									responseCode = -2020;
									responseDescription = "Invalid Distributor/Dealer Key.";									//Invalid distributor or dealer key 
								}
							}else {
								responseCode = -2002;
								responseDescription = "Invalid Merchant key.";								//Invalid merchant key
							}
						}else {
							responseCode = -2009;
							responseDescription = "Duplicate Request Id";				//Transaction id already exists
						}
					} else {
						responseCode = -2022;
						responseDescription = "Invalid Medium.";
					}
				}else {
					responseCode = -2001;
					responseDescription = "Invalid Input Details";						//Invalid transaction input
				}
			} else {
				responseCode = -2000;
				responseDescription = "You are not authorised to access this page";		//not a valid client(IP) request
			}
		}catch (Exception e){
			responseCode = -3000;
			responseDescription = "Error In Server";									//server error
			e.printStackTrace();
		}
		// Every failure path sets a negative code, so this block writes the error document for all
		// of them.
		if (responseCode < 0) {
			println(ilogger,"View Product Inventory : "+responseCode+","+responseDescription,LogType.INFO);				//print error
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print("<CreditTransferOutput>");
			out.print("<responseCode>"+responseCode+"</responseCode>");
			out.print("<responseDescription>"+responseDescription+"</responseDescription>");
			out.print("</CreditTransferOutput>");
		}
	}

	/**
	 * Prints the message to the logger, or to standard output when there is no logger.
	 * @param logger - logger to write to
	 * @param s  - message
	 * @param type  - Log type is INFO || ERROR
	 */
	private void println(ILogger logger,String s,LogType type) {
		// With no logger, messages go to standard output. ilogger is not assigned anywhere in this
		// class.
		if (logger != null) logger.println(s,type);
		else System.out.println(s);
	}

	/**
	 * Returns the context name
	 * @return the "contextname" attribute of the servlet context
	 */
	public String getContextName(){
		return (String)(getServletContext().getAttribute("contextname"));
	}
	
	/**
	 * Validates merchantKey, Distributor Key , amount, requestID, productID and productQuantity and medium respectively.
	 * @param String merchantKey, dstDlrKey, amount, reqId, prodId, productQuantity and medium 
	 * @return true when all inputs needed for the medium are valid
	 */
	private boolean validateData(String merchantKey, String dstDlrKey, String value, String reqId, String prodId, String productQuantity, String medium) {
		DataValidation dv = new DataValidation();
		boolean prodIdFlg  = false;
		boolean amountFlg  = false;
		boolean prodQuantityFlg = false;
		
		if (medium.equalsIgnoreCase("C")) {
			amountFlg = dv.validateAmount(value);
			prodIdFlg = true;
			prodQuantityFlg = true;
		} else {
			prodIdFlg = dv.validateOrderID(prodId);
			prodQuantityFlg = dv.validateNumber(productQuantity);
			amountFlg = true;
		}
		// dstDlrKey is checked with the merchant-key rule, and reqId with the order-id rule.
		return (dv.validateMerchantKey(merchantKey)&& dv.validateMerchantKey(dstDlrKey) && amountFlg && dv.validateOrderID(reqId) && prodIdFlg && prodQuantityFlg );
	}

	/**
	 * 
	 * This method is called when the servlet is going
	 * down.
	 */
	public void destroy() {
		// ips is static, so clearing it here affects every instance of this servlet.
		dv = null;
		ilogger = null;
		ips = null;
	}
}
