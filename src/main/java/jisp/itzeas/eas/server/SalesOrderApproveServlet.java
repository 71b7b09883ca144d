/*
 * Approves the sales-order detail rows a user selected, posts each approved row to the ledger,
 * tells the distributor by SMS and email, and forwards to a JSP. Each extRec value is an index
 * into the detail rows held in the session's sales-order state, so those rows must already be in
 * the session. For each row the helper approves it first. Commission or discount is then computed
 * and a ledger entry is built. The entry is inserted only if its request ID is new. After a
 * successful insert the distributor's account details drive the notifications. Outcomes travel to
 * the page as the message of an exception stored in the WebSession.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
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
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.SalesOrderDetailsInfo;
import jisp.itzeas.SalesOrderInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.SalesOrderHelper;

public class SalesOrderApproveServlet extends HttpServlet {
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		RequestProcessing rp=new RequestProcessing();
		PaymentGatewayMerchantProperties pgmp=new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties pgmp1=new PaymentGatewayMerchantProperties("Email");
		String message = "";
		String URI = "";

		int statusCode = -3004;

		String url = null;
		WebSession webSession=null;
		HttpSession session = request.getSession(false);
		IReportContext rc = (IReportContext) getServletContext().getAttribute("WebContext");
		// Runs before the try block, so the WebContext attribute must be set or doPost fails
		// outright.
		ILogger jlogger = rc.getLogger();
		double amount=0;
		String merchantKey="";
		int result=0;

		try{
			if(session == null) {
				session = request.getSession(true);	
			}
			webSession = WebSession.getWebSession(session);
			// A request counts as logged in only while the session holds a LOGININFORMATION
			// attribute.
			if(session.getValue("LOGININFORMATION")!=null)
			{
				// One database timestamp is shared by every ledger entry made in this request.
				Date issuedate=rc.getDBDateTime();
				String ext[]=request.getParameterValues("extRec");
				SalesOrderHelper soh = new SalesOrderHelper(rc);
				SalesOrderInfo[]sinfo=null;
				SalesOrderDetailsInfo soInfo=null;
				SalesOrderDetailsInfo []soInfos=null;
				DstrDlrInfo dInfo=new DstrDlrInfo();
				CreditFileUploadHelper cfuh=new CreditFileUploadHelper(rc);
				LedgerHelper lh = new LedgerHelper(rc);
				LedgerInfo ledgerInfo=null;
				if(ext!=null){
					for(int i=0;i<ext.length;i++){
						// A value that is not a number, or an index outside the detail array,
						// throws and ends in the "Error In Server." branch. Rows handled earlier
						// in the loop are not revisited.
						int idxrec=Integer.parseInt(ext[i]);
						soInfos=webSession.getSalesOrderSess().getSalesOrderDetailsInfo();
						sinfo=webSession.getSalesOrderSess().getSalesOrderInfo();
						soInfo=soInfos[idxrec];
						// Merchant and distributor keys always come from the first sales order,
						// whatever the row index.
						SalesOrderInfo sInfo=sinfo[0];
						// Only a result of 1 counts as approved. Any other value gives "Error in
						// Updating Record".
						result=soh.ApproveSalesOrderDetails(soInfo);
						if(result==1){
							String medium=soInfo.getType();
							double cmtAmount=soInfo.getAmount();
							String productID=soInfo.getProductid();
							String productName=soInfo.getProductname();
							int productQty=soInfo.getProductQuantity();
							String requestID=soInfo.getSalesOrdDetKey();
							merchantKey=sInfo.getMerchantKey();
							String dstdlrkey=sInfo.getDstDlrKey();
							String dstdlrname=sInfo.getDstDlrName();

							// Medium "C", in any case, uses the commission calculation. Every
							// other medium uses the product-based discount.
							if(medium.equalsIgnoreCase("C"))
							{
								dInfo=cfuh.calculateCommission(merchantKey,cmtAmount,dstdlrkey);
							}
							else
							{
								dInfo=cfuh.calculateDiscount(merchantKey,cmtAmount,dstdlrkey,productID);
								double tempamount=cmtAmount-dInfo.getCommission();
								String transamt=NumberUtil.getFormattedAmount(tempamount,2);
							}
							ledgerInfo=new LedgerInfo();
							double commAmt=dInfo.getCommission();
							double commRate=dInfo.getCommissionRate();
							ledgerInfo.setAmount(cmtAmount);
							ledgerInfo.setTransactionDate(issuedate);
							ledgerInfo.setTransactionStatus("S");
							ledgerInfo.setTransactionMode("I");
							ledgerInfo.setFrom(merchantKey);
							ledgerInfo.setTransVia("I");
							ledgerInfo.setTrailType("C");
							ledgerInfo.setTransactionId(requestID);
							ledgerInfo.setTo(dstdlrkey);
							ledgerInfo.setAmount(cmtAmount);
							ledgerInfo.setProductId(productID);
							ledgerInfo.setProductQuanity(productQty);
							ledgerInfo.setCommAmt(commAmt);
							ledgerInfo.setCommRate(commRate);
							ledgerInfo.setTransactionType("C");
							ledgerInfo.setCreatedBy(merchantKey);
							ledgerInfo.setMedium(medium);
							ledgerInfo.setTransferType("M-DST");
							String status="S";
							// A request ID already on record skips the ledger insert and only sets
							// the duplicate message.
							boolean checkDupli=cfuh.checkRequestID(requestID);
							if(checkDupli){
								message="Duplicate Request ID ";
								webSession.setException(new Exception(message));
								url="/jsp/salesOrderAckno.jsp";
							}
							else if(checkDupli==false){
								int rst=0;
								// Commission-type entries are forced to product "1" with quantity
								// 1, replacing the values set above.
								if(medium.equalsIgnoreCase("C")){
									ledgerInfo.setProductId("1");
									ledgerInfo.setProductQuanity(1);
									rst=lh.insertLedgerDetails(ledgerInfo);
								}
								else
									rst=lh.insertProductLedgerDetails(ledgerInfo);
								if(rst==1){
									// The message is reassigned for every row, so the page shows
									// the outcome of the last row processed. The count is the
									// number of selected rows, not the number that succeeded.
									message="You have Successfully Creadited "+ext.length+" No. of Acknowledge To Distributor "+dstdlrname+"";
									webSession.setException(new Exception(message));
									BalanceHelper bh = new BalanceHelper(rc);
									AccountInfo tBalAcctInfo = null;
									tBalAcctInfo = bh.getSMSInformation(dstdlrkey);
									double availableBal=tBalAcctInfo.getBalance();
									String mname = tBalAcctInfo.getMerchantName();
									
									// The SMS is sent only when the notify flag equals "Y",
									// ignoring case.
									if(tBalAcctInfo.getNotifySMS().equalsIgnoreCase("Y")){
										String mob = tBalAcctInfo.getMobileNo();
										String transInfo ="";
										if(medium.equalsIgnoreCase("C")){
											// The amount shown for commission credits is the
											// ledger amount plus the commission, so 1000 with a
											// commission of 20 shows 1020.
											transInfo = "You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+commAmt,2)+" by " +mname+". Your Account Balance with "+mname+" is Rs."+NumberUtil.getFormattedAmount(availableBal, 2)+"";
										}else{
											transInfo = "You have been credited "+productQty+" no. of "+productName+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" by " +mname+". Your Account Balance with "+mname+" is Rs."+NumberUtil.getFormattedAmount(availableBal, 2)+"";
										}
										// The request body is form-encoded, with both values
										// URL-encoded as UTF-8.
										String param = "mobileno="+URLEncoder.encode(String.valueOf(mob), "UTF-8")+"&message="+URLEncoder.encode(transInfo, "UTF-8");
										String smsURI=pgmp.getResource("SMSPaymentURL","http://demo.payments.example/sms/servlet/PushSMSServlet");
										String retString=rp.processRequest(smsURI,param);
										
										// The first comma-separated token of the reply is treated
										// as a status code when it has at most five characters,
										// and 0 means the SMS was sent. An empty reply makes
										// nextElement throw, which reaches the outer catch.
										StringTokenizer st = new StringTokenizer(retString, ",");
										String code = (String) st.nextElement();
										if(code.length() <= 5){
											try {
												int nCode = Integer.parseInt(code);
												// Math.min keeps the offset in range when nothing
												// follows the code, so a reply of "0" gives
												// substring(1), an empty string.
												String msg = retString.substring(Math.min(code.length() + 1, retString.length()));
												String tMsg;
												if(nCode == 0){
													tMsg = "Message Send Successfully";
												}else{
													tMsg = "Error in Message Sending";
												}				
											} catch(NumberFormatException ne){
												
											}
										}else{
											int errInCode = -3021;
											String msg = message+" Error sending message to distributor";
										}
									
							}
									// This block sits outside the SMS check, so the email goes out
									// after every successful insert.
									String merchantMail = tBalAcctInfo.getEmail();
									String mailFromID = pgmp1.getResource("EmailFrom", "help@mail.example");
									String SmtpHost = pgmp1.getResource("SmtpHost", "localhost");
									String portVal = pgmp1.getResource("SmtpPort", "25");
									String mailstatus="";
									String transInfo="";
									if(medium.equalsIgnoreCase("C")){
										transInfo = "You have been credited Rs."+NumberUtil.getFormattedAmount(ledgerInfo.getAmount()+commAmt,2)+" by " +mname+". Your Account Balance with "+mname+" is Rs."+NumberUtil.getFormattedAmount(availableBal, 2)+"";
									}else{
										transInfo = "You have been credited "+productQty+" no. of "+productName+" Product of Rs. "+NumberUtil.getFormattedAmount(ledgerInfo.getAmount(),2)+" by " +mname+". Your Account Balance with "+mname+" is Rs."+NumberUtil.getFormattedAmount(availableBal, 2)+"";
									}
									bh.sendmail(merchantMail,mailFromID,mname+" Electronic Account Credit Notification",transInfo,SmtpHost,portVal);
								}else{
									message="Error in Inserting Record";
									webSession.setException(new Exception(message));
								}
								// Set after every ledger attempt, whether the insert succeeded or
								// not.
								url="/jsp/salesOrderAckno.jsp";
							}
						}
						else{
							url="/jsp/salesOrderAckno.jsp";
							message="Error in Updating Record";
							webSession.setException(new Exception(message));
						}
					}
				}
				else{
					// Reached when no extRec parameter was sent at all.
					message="No Record Selected To Approve.";
					webSession.setException(new Exception(message));
					url="/jsp/salesOrderAckno.jsp";
				}
			}
			else{
				message="Session has Expired. Please Login Again.";
				webSession.setException(new Exception(message));
				url="/jsp/login.jsp";
			}
		}
		catch(Exception sqe){
			// Any failure sends the user to the login page with a generic message.
			sqe.printStackTrace();
			message="Error In Server.";
			webSession.setException(new Exception(message));
			url="/jsp/login.jsp";
		}
		finally {
		}
		// Forwards to the page the branches chose. The stored exception carries the message.
		request.getRequestDispatcher(url).forward(request,response);
	}

	/**
	 * Logs to the given logger, or to standard output when it is null.
	 */
	private void println(ILogger logger,String msg, LogType type){
		
			if(logger != null){
				logger.println(msg,type);
		}else{				
				System.out.println(msg);
		}
	}
}
