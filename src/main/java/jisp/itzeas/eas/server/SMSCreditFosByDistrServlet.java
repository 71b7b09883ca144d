/*
 * Handles an HTTP POST in which a distributor, identified by its mobile number, moves an amount of
 * credit to an FOS account linked to it, and answers with a single "code,message" line. doPost
 * reads the parameters, checks the caller's IP against a configured list, validates the input, and
 * looks up both parties through CreditTransferHelper. It then checks their statuses, the
 * distributor's balances and its credit cap, and writes one ledger row via LedgerHelper. After a
 * successful insert it pushes an SMS to the FOS through RequestProcessing and emails the
 * distributor through BalanceHelper. The helpers are built for each request from the "WebContext"
 * servlet-context attribute, while the property readers and the IP list are set up once in init.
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
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditTransferHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.paymentgw.DataValidation;

public class SMSCreditFosByDistrServlet extends javax.servlet.http.HttpServlet{
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Comma-separated list of allowed caller IPs, read once in init; being static, it is shared by
	 * every instance of this servlet class.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;
	PaymentGatewayMerchantProperties pgmp1;



	
	/**
	 * Must run before doPost. The "SMS" properties supply the IP list and the SMS URL, and the
	 * "Email" properties supply the mail settings; if the IP key is absent, the list falls back to
	 * the single default address.
	 */
	public void init() throws javax.servlet.ServletException {
		pgmp=new PaymentGatewayMerchantProperties("SMS");
		pgmp1=new PaymentGatewayMerchantProperties("Email");
		dv=new DataValidation();
		rp=new RequestProcessing();
		ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}

 
	protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
		AccountInfo ai=null;
	      int authorised=0; 
		String merchanttypekey="";
		String amount="";
		double balance=0D;
		String fosmobileno="";
		String mobileno="";
		// Code returned by refusals that do not set their own: invalid input, unknown numbers,
		// status, balance and credit-cap checks. Only unauthorised callers (-4000), a malformed
		// SMS reply (-3021) and a successful insert (0) change it.
		int errorCode=-3004;
		String errorMessage="";
		String master_session="";
		String ext_session_id="";
	      PrintWriter out=response.getWriter();
		IReportContext webContext =(IReportContext)getServletContext().getAttribute("WebContext");
		String opening_balance="";;
		try{
				Date dtime=webContext.getDBDateTime();
				Enumeration enumer=request.getParameterNames();
				String param,val;
				String[] vals=null;
	
				// Only the first value of each recognised parameter is used and other names are
				// ignored; a missing parameter stays an empty string and is caught by
				// validateData.
				while(enumer.hasMoreElements()){
					param=(String)enumer.nextElement();
					vals=request.getParameterValues(param);
					if (param.equals("merchanttypekey")){
						merchanttypekey=vals[0];
					}else if (param.equals("fosmobileno")){
						fosmobileno=vals[0];
						int fosmobilenolength=fosmobileno.length();
						// A 12-character number starting with 91 is cut to its last 10 digits,
						// e.g. 919876543210 becomes 9876543210; any other 12-character value is
						// only reported on stderr and kept as is, and other lengths pass through
						// unchanged.
						if(fosmobilenolength==12){
							if(fosmobileno.substring(0,2).equals("91")){
								fosmobileno=fosmobileno.substring((fosmobilenolength-10));
							}else{
								System.err.println("invalid number");
							}
						}
					}else if(param.equals("mobileno")){
							mobileno=vals[0];
							int mobilenolength=mobileno.length();
							if(mobilenolength==12){
							if(mobileno.substring(0,2).equals("91")){
								mobileno=mobileno.substring((mobilenolength-10));
							}else{
								System.err.println("invalid number");
							}
						}
					}else if (param.equals("amount")){
						amount=vals[0];
					}
				}
			// Only callers whose address is in the configured IP list are authorised
			StringTokenizer st=new StringTokenizer(this.ips,",");
	        String ip=request.getRemoteAddr();
	        // Tokens are compared by exact string equality with no trimming, so in a list written
	        // as "a, b" the second token keeps its leading space and never matches b.
	        while(st.hasMoreElements()){
	              if(ip.equals(st.nextElement())){
	                    authorised=1;
	                    break;
	              }
	        }

			println(this.ilogger, "SMS Credit Fos By Distributor : "+merchanttypekey +","+ fosmobileno +"," +mobileno +","+ ip, LogType.INFO);

			// The checks run in order and the first failure sets the message; authorisation comes
			// first, so a caller outside the list never reaches validation or the database
			// lookups.
			if (authorised==0){
				errorCode=-4000 ;
				errorMessage="You are not authorised to access this";
			}else if (!validateData(merchanttypekey,fosmobileno,mobileno,amount)){
				errorMessage="Invalid Input Details";
			}else{

				double iamount=Double.parseDouble(amount);
				CreditTransferInfo cti=new CreditTransferInfo();
				LedgerInfo li=new LedgerInfo();	
				CreditTransferHelper cth =new CreditTransferHelper(webContext);
				BalanceHelper bh=new BalanceHelper(webContext);
				LedgerHelper lh=new LedgerHelper(webContext);
				cti=new CreditTransferInfo();
				String distributortype="D";
				String fostype="F";
		
				// The distributor is looked up with type "D" and the recipient with type "F"; a
				// null from either lookup means no matching account.
				CreditTransferInfo dlrinfo=cth.getDlrDistFromMoblieNo(merchanttypekey,mobileno,distributortype);
				CreditTransferInfo fosinfo=cth.getDlrDistFromMoblieNo(merchanttypekey,fosmobileno,fostype);					

				if(dlrinfo==null || fosinfo==null){
					errorMessage="Mobile Number is not Valid";
				}else{
					String merchantName=dlrinfo.getMerchantName();
					String email=bh.getSMSInformation(dlrinfo.getFrom()).getEmail();

					if (!cth.checkValidFos(dlrinfo.getFrom(),fosinfo.getTo())){
						errorMessage="You are not Allow to Credit this FOS";
					}else if(!(dlrinfo.getMerchantStatus().trim().equalsIgnoreCase("A"))){
						errorMessage="Merchant Status is Inactive";
					}else if(!(dlrinfo.getMobileVerified().equalsIgnoreCase("Y"))){
						errorMessage="Mobile Number is not Verified";
					}else if(!(( dlrinfo.getStatus().equalsIgnoreCase("A") ) && ( fosinfo.getStatus().equalsIgnoreCase("A") ))){
						errorMessage="User Status is InActive";
					}else {
						AccountInfo dlrbalanceinfo=null;
						dlrbalanceinfo=bh.fetchBalance(dlrinfo.getFrom());
						double dlr_cash_balance=dlrbalanceinfo.getCashBalance();
						double dlr_total_balance=dlrbalanceinfo.getBalance();
						double dlr_total_balance_left=dlr_total_balance-iamount;
						double dlr_cash_balance_left=dlr_cash_balance-iamount;
						// Both the total and the cash balance must cover the amount. E.g. total
						// 500, cash 300, amount 400 leaves 100 and -100, so the cash-balance
						// message is returned with 300 formatted to two decimals.
						if (!(dlr_total_balance_left>=0)){
							errorMessage="You can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(dlr_total_balance,2);
						}else if (!(dlr_cash_balance_left>=0)){
							errorMessage="You can not credit more than Cash Balance Amount Rs. "+NumberUtil.getFormattedAmount(dlr_cash_balance,2);
						}else{
							
							double merchant_credit_amount=lh.getMaxCreditAmtOfMerchant(dlrinfo.getFrom());
							// The amount may equal the distributor's maximum credit amount but not
							// exceed it.
							if(merchant_credit_amount<iamount){
								errorMessage="Amount "+NumberUtil.getFormattedAmount(iamount,2)+" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(merchant_credit_amount,2)+"";

							}else{
							//--- Inserting record into Ledger
							li.setTransactionId(lh.getRequestID());
							// The row records a credit from the distributor's account to the FOS
							// account at the database time read at the start of the request;
							// setTransactionType is called twice, first with "DST-DLR" and later
							// with "C".
							li.setTransactionStatus("S");
							li.setTransactionMode("S");
							li.setTransactionType("DST-DLR");
							li.setTrailType("C");
							li.setFrom(dlrinfo.getFrom());
							li.setTo(fosinfo.getTo());
							li.setAmount(iamount);
							li.setTransactionDate(dtime);
							li.setMedium("C");
							li.setProductId("1");
							li.setProductQuanity(1);
							li.setTransactionType("C");
							li.setCreatedBy(dlrinfo.getFrom());
							li.setTransferType("DST-FOS");
							int rcount=lh.insertLedgerDetails(li);
							// Only exactly one inserted row counts as success; any other count
							// yields the retry message with code -3004.
							if(rcount==1){
								String successMessage="Record Successfully inserted";
								errorCode=0;
								String errorfoe="";
								String errorsms="";
								// The debit notice becomes the message only when the distributor's
								// notify-SMS flag is "Y", and otherwise the message stays empty.
								// This same text is the reply body and the debit email body.
								if(dlrinfo.getNotifySMS().equalsIgnoreCase("Y")){
									AccountInfo balanceinfo=null;
									balanceinfo=bh.fetchBalance(dlrinfo.getFrom());
									double current_balance=balanceinfo.getBalance();
									errorMessage="You have been debited Rs."+NumberUtil.getFormattedAmount(iamount,2)+" to "+fosinfo.getTo()+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(current_balance,2)+"";
								}	

								AccountInfo balanceinfo=bh.fetchBalance(fosinfo.getTo());
								double current_balance=balanceinfo.getBalance();
								// The credit text uses the FOS balance fetched after the insert,
								// and is URL-encoded with the FOS number into a form-style body
								// posted to the configured SMS URL.
								String msg1="You have been credited Rs."+NumberUtil.getFormattedAmount(iamount,2)+" from "+dlrinfo.getFrom()+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(current_balance,2)+"";								String reqst="mobileno="+URLEncoder.encode(String.valueOf(fosmobileno), "UTF-8")+"&message="+URLEncoder.encode(msg1, "UTF-8");
								String url=pgmp.getResource("SMSPaymentURL","http://demo.payments.example/sms/servlet/PushSMSServlet");
								String response1=rp.processRequest(url,reqst);
								StringTokenizer stresp=new StringTokenizer(response1,",");
								String parts=(String)stresp.nextElement();
								// The SMS reply is read as "code,rest", e.g. "0,queued" gives code
								// 0 and errorfoe "queued". A first token longer than five
								// characters sets -3021 and appends a note to the message, while a
								// short token that is not numeric leaves everything unchanged.
								if (parts.length()<=5 ){
									try{
										int smsCode=Integer.parseInt(parts);
										errorfoe=response1.substring(Math.min(parts.length()+1, response1.length()));
										if (smsCode==0){
											errorsms="Message Send Successfully";
									}else{
										errorsms="Error in Message Sending";
									}
								}catch(NumberFormatException nfe){
								}
							}else{
								errorCode=-3021;
								errorMessage=errorMessage+" Error sending message to FOS";
							}

							String from=pgmp1.getResource("EmailFrom","help@payments.example");
							String sendhost=pgmp1.getResource("SmtpHost","localhost");
							String port=pgmp1.getResource("SmtpPort","25");					
							String subject=merchantName+" Electronic Account Debit Notification";
							String subject1=merchantName+" Electronic Account Credit Notification";
							// The debit email goes to the distributor's address looked up earlier,
							// using the mail host and port from the "Email" properties.
							bh.sendmail(email,from,subject,errorMessage,sendhost,port);
							System.err.println(errorMessage);
							System.err.println(msg1);
							System.err.println(email);

							
								
							}else{
								errorMessage="Error In Insering Record. Please try again later";
							}
						}
					

					}		
				}			
		}
	}
	}catch(Exception ex){
		ex.printStackTrace();
		errorMessage="Error In Server";
	}

	// Only negative codes are logged, but the reply is always written as "code,message", e.g.
	// "-4000,You are not authorised to access this".
	if (errorCode<0){
		println(this.ilogger, "SMS Credit FOS By Distributor : "+errorCode+ "," +errorMessage, LogType.INFO);
	}

	out.println(errorCode+","+errorMessage);	
}


	/**
	 * Falls back to standard output when the logger is null, so log lines still appear.
	 */
	private void println(ILogger ilogger, String txt, LogType logtype){
		if (ilogger!=null){
			ilogger.println(txt,logtype);
		}else{
			System.out.println(txt);
			}
	}
	

	/**
	 * Returns the "contextname" servlet-context attribute cast to String.
	 */
	public java.lang.String getContextName(){
		return (String)getServletContext().getAttribute("contextname");
		 
	}	

	/**
	 * All four checks must pass, using a fresh DataValidation. The mobile numbers arrive already
	 * stripped of a leading 91, and Double.parseDouble on the amount runs only after this returns
	 * true.
	 */
	private boolean validateData(String mob_key, String credit_mob_no,String debit_mob_no, String amount ){
		DataValidation dv=new DataValidation();
		if (dv.validateMerchantKey(mob_key) && dv.validateMobileNumber(credit_mob_no) && dv.validateMobileNumber(debit_mob_no) && dv.validateAmount(amount)){
			return true;
		}else{
			return false;
		}
	
	}


		/**
		 * Clears references set up in init; since ips is static, clearing it affects every
		 * instance of the class.
		 */
		public void destroy() {
			this.dv=null;
			this.ilogger=null;
			this.ips =null;
		}



}
