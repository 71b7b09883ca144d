/*
 * Handles a logged-in distributor's confirmation of a payment to the merchant selected in the
 * session. It reads the order fields from the request, rejects an order ID already in the ledger
 * or an amount that is not positive, and writes one ledger row for the transfer. It then posts the
 * payment to the merchant's URL through RequestProcessing and reads the reply as a code and a
 * message separated by a comma. A refusal or an unreadable code reverses that ledger row and
 * returns the user to the payment page. On success it stores a confirmation text in the
 * WebSession, sends an SMS when the account asks for one, emails the same details, and forwards to
 * the chosen JSP.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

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
import jisp.itzeas.server.LedgerHelper;

public class ConfirmDistributorPaymentServlet extends HttpServlet{
    /**
     * Created again at the start of every doPost, then used for both the merchant post and the SMS
     * post.
     */
    RequestProcessing	rp		= null;
    PaymentGatewayMerchantProperties pgmp = null;

public ConfirmDistributorPaymentServlet() {
	super();
}
protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException ,IOException {
	    rp = new RequestProcessing();
	    // Property sources for the SMS gateway URL and the mail settings, each read later with a
	    // built-in default.
	    PaymentGatewayMerchantProperties pgmpsms = new PaymentGatewayMerchantProperties("SMS");
	    PaymentGatewayMerchantProperties pgmpmail = new PaymentGatewayMerchantProperties("Email");
        String command = null;
        // No session is created here; one is created just below when none exists, so that the
        // WebSession can still carry a message to the login page.
        HttpSession httpsession = request.getSession(false);
        WebSession websession = null;
        IReportContext iReportContext = (IReportContext) getServletContext().getAttribute("WebContext");
        String targetPage = null;
        int iErrorCode = -3005;
        String requestPage = "";
        String errorNote = "";
        String merchantkey="";
        String merchantname="";
        String TransactionID="";
        double amount=0.0;
        String CustfAdd1 = "";
        String CustId = "";
        String CustfName = "";
        int iErrorCount = 0;
        String redirectURL = "";
        String distributorkey = "";
        String dealername ="";
        String baltype ="";
        try {
			if ( httpsession == null ) {
				httpsession = request.getSession(true);
			}
			websession = WebSession.getWebSession(httpsession);
			Date currentdate =  iReportContext.getDBDateTime() ;
			// A session without the LOGININFORMATION attribute is sent to the login page with an
			// expiry message.
			if (httpsession.getValue("LOGININFORMATION")!= null) {
                // Only the first value of each known parameter is kept, and unknown names are
                // ignored. A non-numeric amount throws, and the outer catch forwards to the login
                // page.
                Enumeration enumx	= request.getParameterNames();
				while (enumx.hasMoreElements()) {
					command = (String) enumx.nextElement();
					String[] parametervalue = request.getParameterValues(command);
					if (command.equals("orderid")) {
						TransactionID = parametervalue[0];
					}else if (command.equals("merchantKey")) {
						merchantkey = parametervalue[0];
					}else if (command.equals("merchantName")) {
						merchantname = parametervalue[0];
					}else if (command.equals("customField1")) {
						CustfAdd1 = parametervalue[0];
					}else if (command.equals("customField2")) {
						CustId = parametervalue[0];
					}else if (command.equals("customField3")) {
						CustfName = parametervalue[0];
					}else if (command.equals("amount")) {
						amount = Double.parseDouble(parametervalue[0]);
					}	
				}
				// purl is the endpoint that the payment is posted to. distributorkey becomes the
				// receiving side if the payment is reversed.
				String purl = websession.getMerchantSess().getSelectedMerchantInfo().getMerchantURL();
				websession.getMerchantSess().getSelectedMerchantInfo().getNoFields();
				distributorkey = websession.getCommonSess().getUserKey();
				LedgerInfo li = new LedgerInfo();
				LedgerHelper lh = new LedgerHelper(iReportContext);
				// A true result is reported to the user below as "Duplicate Order ID".
				boolean rtyPymnt = lh.checkOrderID(TransactionID);
		    	// Both conditions are needed. An amount of 0 or less, or a repeated order ID, goes
		    	// to the else branch, which forwards to home.jsp without writing anything.
		    	if (!rtyPymnt && amount > 0){
		    		li.setTransactionId(TransactionID);
		    		li.setTo(merchantkey);
		    		li.setToName(merchantname);
					li.setFrom(websession.getCommonSess().getUserKey());
					li.setFromName(websession.getCommonSess().getUserName());
					li.setUserType("D");
					li.setCustfield1(CustfAdd1);
					li.setCustfield2(CustId);
					li.setCustfield3(CustfName);
					li.setAmount(amount);
					li.setTransactionDate(currentdate);
					li.setTransactionStatus("S");
					li.setTransactionMode("I");
					li.setTrailType("T");
					li.setSubProductId("1");
					li.setSubProductQuantity(1);
					li.setTransferType("DST-M");
					li.setCreatedBy(websession.getCommonSess().getUserKey());
					li.setTransactionType("T");
					li.setMedium("C");
					// Only exactly one inserted row counts as success; any other count forwards to
					// home.jsp with "Error in Merchant Payment". The transaction key is read from
					// li only after this insert.
					int affectedrows = lh.insertLedgerDetails(li);
					if (affectedrows == 1){
						String dwldurl = "";
						// Every free-text value is URL-encoded as UTF-8. The amount goes in
						// hundredths as a double, so 250.5 is sent as "25050.0".
						String strURLString =new StringBuffer()
						.append("merchanttypekey=").append(URLEncoder.encode(merchantkey, "UTF-8"))
						.append("&dsdlid=").append(URLEncoder.encode(distributorkey, "UTF-8"))
						.append("&customfield1=").append(URLEncoder.encode(CustfAdd1, "UTF-8")).append("")
						.append("&customField2=").append(URLEncoder.encode(CustId, "UTF-8"))
						.append("&customField3=").append(URLEncoder.encode(CustfName, "UTF-8"))
						.append("&amount=").append(amount*100.0)
						.append("&type=").append("C")
						.append("&subproductid=").append("1")
						.append("&orderid=").append(URLEncoder.encode(TransactionID, "UTF-8"))
						.append("&transactionid=").append(li.getTransactionKey())
						.append("&entitytype=").append("DS").toString();
						dwldurl = rp.processRequest(purl,strURLString);
						// An empty reply has no first token, so nextElement throws and the outer
						// catch forwards to the login page.
						StringTokenizer strtok = new StringTokenizer(dwldurl, ",");
						String errcode = (String) strtok.nextElement();
						// A first token longer than five characters, such as the start of an HTML
						// page, is taken as not being a code at all.
						if (errcode.length() > 5) {
                             //.....invalid way of getting errorcode
                            iErrorCode = -3021;
                            targetPage = "/jsp/distributorPayment.jsp";
                            errorNote = "Error processing your request. Please try again later.";
                        } else {
                			//......valid way of getting errorcode
               			 try {
               			 	// Example: the reply "12,Bad merchant" gives the code 12 and the
               			 	// errorNote "Bad merchant", so the payment is reversed. The reply
               			 	// "0,Done" leaves targetPage null, so it succeeds. A short token that
               			 	// is not a number falls into the empty catch, leaves targetPage null,
               			 	// and is treated as success.
               			 	int iErrcode = Integer.parseInt(errcode);
               			 	if (dwldurl.trim().length()> (errcode.length()+1))
               			 		errorNote = dwldurl.substring(errcode.length()+1);
               			 	else errorNote = "No error message";
                				if (iErrcode != 0) {
                					System.err.println(errorNote);
                					targetPage = "/jsp/distributorPayment.jsp";
                				}
               			 } catch (NumberFormatException nfe){
               			 }
                        }
						// targetPage is still null here unless one of the failure branches above
						// set it.
						if (targetPage != null) {
							// the merchant refused the payment or its reply is unreadable: pay the amount back
							li.setFrom(merchantkey);
							li.setTo(distributorkey);
							li.setTrailType("R");
							li.setReversedBy(websession.getCommonSess().getUserName());
							li.setReversalDate(currentdate);
							lh.updateLedgerReversal(li);
							websession.setException(new Exception(errorNote));
							request.getRequestDispatcher(targetPage).forward(request, response);
							// Returning here matters, because otherwise the success steps would
							// run and a second forward would follow.
							return;
						}
						iErrorCode = 0;
					    String msg = new StringBuffer()
					    .append("Merchant ").append(merchantname)
					    .append(" has been successfully credited").append(" Rs.")
					    .append(NumberUtil.getFormattedAmount(amount,2))
					    .append(" By Transaction ID: ")
					    .append(li.getTransactionKey()).toString();
					    Exception ex = new Exception(msg);
					    // The success text travels to the JSP in the same WebSession slot that is
					    // used for errors.
					    websession.setException(ex);
					    targetPage = "/jsp/distributorPayment.jsp";
					    //send message to dealer on credit to merchant's account 
						BalanceHelper bh = new BalanceHelper(iReportContext);
						AccountInfo acccheckBalance = null;
						// The AccountInfo of the logged-in user supplies the balance, the SMS
						// flag, the mobile number and the email address used below.
						acccheckBalance = bh.getSMSInformation(websession.getCommonSess().getUserKey());
						double distbal = acccheckBalance.getBalance();
						// The SMS is sent only when the notify flag equals "Y", ignoring case. The
						// email further down is sent either way.
						if(acccheckBalance.getNotifySMS().equalsIgnoreCase("Y")){
							String mobno = acccheckBalance.getMobileNo();
							String message = new StringBuffer()
							.append("Rs. ").append(NumberUtil.getFormattedAmount(amount,2)) 
							.append(" has been paid for customer ")
							.append(CustfAdd1).append(" Transaction ID: ")
							.append(li.getTransactionKey()).append(". Your Account Balance with ")
							.append(merchantname).append(" is Rs.")
							.append(NumberUtil.getFormattedAmount(distbal,2)).append("").toString();
							String	strURLSMSStr	= new StringBuffer().
							append("mobileno=").append(URLEncoder.encode(mobno, "UTF-8")).
							append("&message=").append(URLEncoder.encode(message, "UTF-8")).toString();
							String SMSpurl = pgmpsms.getResource("SMSPaymentURL", "http://sms-gateway.example/sms/servlet/PushSMSServlet");
							String	strSMSdwldurl		= rp.processRequest(SMSpurl, strURLSMSStr);
							StringTokenizer strstksms		= new StringTokenizer(strSMSdwldurl, ",");
							String	strsmserrcode		= (String) strstksms.nextElement();
							if (strsmserrcode.length() > 5) {
								//.....invalid way of getting errorcode
								iErrorCode					= -3021;
								String SMSsuccess = new StringBuffer()
								.append(msg).append(" Error sending message to dealer").toString();
							}else{
								//......valid way of getting errorcode
								try{
									int iErrcode	= Integer.parseInt(strsmserrcode);
									// Math.min keeps the substring start inside the reply, so a
									// reply of just "0" gives an empty message instead of
									// throwing.
									String	strErrMsg = strSMSdwldurl.substring(Math.min(strsmserrcode.length()+1, strSMSdwldurl.length()));
									String SMSsuccess ="";
									if (iErrcode == 0) {
										SMSsuccess = "Message Send Successfully";
									}else{
										SMSsuccess = "Error in Message Sending";
									}
								} catch (NumberFormatException nfe) {
									//.....invalid way of getting errorcode
								}
							}
						}// message to dealer on credit to merchant's account ends
						String mail = acccheckBalance.getEmail();
						// The sender address, SMTP host and port come from the Email properties,
						// with defaults of localhost and 25 for the host and port.
						String from		= pgmpmail.getResource("EmailFrom", "help@payments.example");
						String host		= pgmpmail.getResource("SmtpHost", "localhost");
						String port		= pgmpmail.getResource("SmtpPort", "25");
						String detail = new StringBuffer()
						.append("Rs. ").append(NumberUtil.getFormattedAmount(amount,2)) 
						.append(" has been paid for customer ")
						.append(CustfAdd1).append(" Transaction ID: ")
						.append(li.getTransactionKey()).append(". Your Account Balance with ")
						.append(merchantname).append(" is Rs.")
						.append(NumberUtil.getFormattedAmount(distbal,2)).append("").toString();
						String sub = merchantname+" Electronic Account Debit Notification";
						// After the mail is sent, control falls through to the single forward at
						// the end, with targetPage already set to distributorPayment.jsp.
						bh.sendmail(mail, from, sub, detail,host, port);
					}
					else {
                        iErrorCode = -4011;
						errorNote	= "Error in Merchant Payment";
						Exception ex = new Exception ("Error in Merchant Payment");
	                    websession.setException(ex);
						targetPage	= "/jsp/home.jsp";
					}
				}else {
			    	if (rtyPymnt) {
                        Exception ex = new Exception ("Duplicate Order ID");
        				websession.setException(ex);
	    			}
			    	else
			    		websession.setException(new Exception("Invalid Amount."));
			    	targetPage	= "/jsp/home.jsp";
			    }
				
			} else{
				Exception ex = new Exception ("Session has Expired. Please Login Again.");
				websession.setException(ex);
				targetPage	= "/jsp/login.jsp";
			}
			request.getRequestDispatcher(targetPage).forward(request, response);
		}catch (Exception e){
			e.printStackTrace();
			Exception ex = new Exception("Error In Server.");
			websession.setException(ex);
			targetPage	= "/jsp/login.jsp";
			request.getRequestDispatcher(targetPage).forward(request, response);
		}
}
}
