/*
 * Handles a distributor's payment to a merchant. It follows the same login, repeated-token,
 * balance, merchant-limit and verification steps as the dealer payment flow, with three
 * differences. The cash-balance check applies to every payment. Verification always reports type
 * C, subproduct 1 and entity DS. The ledger record carries no medium or subproduct. On success a
 * LedgerInfo and the form token are placed in the session for the confirmation page. Errors go to
 * the WebSession, and each path ends by forwarding to the JSP held in nextJSP.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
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

public class DistributorPaymentServlet extends HttpServlet {

	/**
	 * Replaced with a new RequestProcessing at the start of each doPost.
	 */
	RequestProcessing rp = null ;
    PaymentGatewayMerchantProperties pgmp = null ;
	public DistributorPaymentServlet() {
		super();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		rp = new RequestProcessing();
		String nextJSP = null;
		HttpSession session = request.getSession(false);
		WebSession websess = null;
		String name="";
		IReportContext	wcontext = (IReportContext) getServletContext().getAttribute("WebContext");
		LedgerInfo ledgerinfo = null;
		int iErrorCode = -3005 ;
		String info = "" ;
		String merchantkey = "" ;
		String merchantname = "" ;
		String distkey = "" ;
		String distname = "";
		String customfield1 = "";
		String customfield2 = "";
		String customfield3 = "";
		int	noofCustomfields = 0;
		String verifyurl = "";
		String verificationURL = "";
		String internetenable = "";
		double	amount = 0.00;
		String user = "";
		Date date ;
		try{
			// A newly created session has no login information and so reaches the expired-session
			// branch.
			if(session == null){
				session = request.getSession(true);
			}

			String string = "";
			websess = WebSession.getWebSession(session);
			date = wcontext.getDBDateTime();

			String oldCount = "";

			if(session.getValue("LOGININFORMATION") != null){


				String newCount = request.getParameter("random");

				if(session.getAttribute("oldCount") == null)	oldCount = "";
				else			oldCount = (String)session.getAttribute("oldCount");

				// A missing random parameter never matches here. A repeated token goes home and
				// removes the stored record.
				if(oldCount.equalsIgnoreCase(newCount))
				{
					nextJSP ="/jsp/home.jsp";
					session.removeAttribute("record");
					websess.setException(new Exception("You are not allowed to click Refresh or Back."));
				}
				else
				{
					// Only the first value of each field is read. A bad number in amount or
					// noofCustfield throws and ends on the login page through the outer catch.
					Enumeration pnames = request.getParameterNames();
					while(pnames.hasMoreElements()){

						String pname = (String) pnames.nextElement();
						String pvalue[] = request.getParameterValues(pname);

						if(pname.equals("merchantKey"))            merchantkey = pvalue[0];
						else if(pname.equals("merchantName"))      merchantname = pvalue[0];
						else if(pname.equals("username"))          user = pvalue[0];
						else if(pname.equals("distributerkey"))    distkey = pvalue[0];
						else if(pname.equals("customField1"))      customfield1 = pvalue[0];
						else if(pname.equals("customField2"))      customfield2 = pvalue[0];
						else if(pname.equals("customField3"))      customfield3 = pvalue[0];
						else if(pname.equals("amount"))            amount = Double.parseDouble(pvalue[0]);
						else 
						if(pname.equals("verifyUrl"))         verifyurl = pvalue[0];
						else if(pname.equals("verificationURL"))       verificationURL = pvalue[0];
 						else if(pname.equals("internetenable"))    internetenable = pvalue[0];
						else if(pname.equals("noofCustfield"))     noofCustomfields = Integer.parseInt(pvalue[0]);
					}
					// The posted distributerkey is replaced by the logged-in user's key, which is
					// the key used for the balance and the merchant limit.
					distkey = websess.getCommonSess().getUserKey();
					ledgerinfo = new LedgerInfo();
	
					LedgerHelper ledgerhelper = new LedgerHelper(wcontext);
					BalanceHelper bhelper = new BalanceHelper(wcontext);
					String id = ledgerhelper.getOrderID();
								
					AccountInfo info1 = null;
					info1 = bhelper.fetchBalance(distkey);
					double balance = info1.getBalance();
					double cashbalance = info1.getCashBalance();
					
					String currency="";
					// Example: balance 1000.00, cash balance 300.00 and amount 300.00 give bCheck
					// 700.00 and cbCheck 0.00. That passes here, because the cash check accepts
					// zero. An amount of 300.01 would be refused.
					double bCheck = balance - amount;
					double cbCheck = cashbalance - amount;
					// Zero and negative amounts are refused before the balances are compared.
					if(amount <= 0){
						websess.setException(new Exception("Invalid Amount."));
						nextJSP = "/jsp/distributorPayment.jsp";
					}else if(bCheck >= 0){
						if(cbCheck >= 0){
							// The merchant credit limit is looked up by the distributor key, and
							// an amount equal to it passes.
							double mCheck = ledgerhelper.getMaxCreditAmtOfMerchant(distkey);
							if (mCheck < amount)
							{
								string = "Amount " ;
							    string += NumberUtil.getFormattedAmount(amount, 2);
								string += " is greater than Maximum Merchant Credit Amount ";
								string += NumberUtil.getFormattedAmount(mCheck, 2);
								string += "";
								websess.setException(new Exception(string));
								nextJSP = "/jsp/distributorPayment.jsp";
							}
							else
							{
								ledgerinfo.setTransactionId(id);
								ledgerinfo.setTo(merchantkey);
								ledgerinfo.setToName(merchantname);
								ledgerinfo.setFromName(user);
								ledgerinfo.setFrom(distkey);
								ledgerinfo.setCustfield1(customfield1);
								ledgerinfo.setCustfield2(customfield2);
								ledgerinfo.setCustfield3(customfield3);
								ledgerinfo.setAmount(amount);
								ledgerinfo.setTransactionDate(date);

								// internetenable is read from the form. Any value other than Y
								// (case ignored) returns to the payment form with an error.
								if (internetenable.equalsIgnoreCase("Y")){
					                
									// The record and token are saved before verification, so they
									// remain even if the merchant's reply sends the user back.
									session.setAttribute("record",ledgerinfo);
									session.setAttribute("oldCount",newCount);
									nextJSP = "/jsp/confirmDistributorPayment.jsp";
									if(verificationURL.equalsIgnoreCase("Y")){
										
										info = "merchanttypekey="+URLEncoder.encode(merchantkey, "UTF-8")+"&"+"dsdlid="+URLEncoder.encode(distkey, "UTF-8")+"&"+"customfield1="+URLEncoder.encode(customfield1, "UTF-8")+"";
										info+= "&customField2="+URLEncoder.encode(customfield2, "UTF-8")+"&customField3="+URLEncoder.encode(customfield3, "UTF-8")+"&";
										// The amount is sent in hundredths as a double, so 12.5
										// becomes amount=1250.0. Type and subproduct are fixed for
										// distributor payments.
										info+= "amount="+(amount*100)+"&"+"type="+"C"+"&"+"subproductid="+"1"+"&";
										info+= "orderid="+URLEncoder.encode(id, "UTF-8")+"&entitytype="+"DS";
										// The verify URL comes from the merchant selected in the
										// session, not from the posted verifyUrl.
										verifyurl = websess.getMerchantSess().getSelectedMerchantInfo().getVerifyURL();
										String verifyResponse = null;

										verifyResponse = rp.processRequest(verifyurl, info);
										
										// An empty reply yields no first token, so nextElement
										// throws and the user ends on the login page.
										StringTokenizer tokens = new StringTokenizer(verifyResponse,",");
										String errorCode = (String)tokens.nextElement();
										// Example: the reply "0" keeps the confirmation page. The
										// reply "5,Invalid amount" gives code 5 and the message
										// "Invalid amount". A first token longer than five
										// characters skips parsing and returns the user to the
										// payment form.
										if(errorCode.length() <= 5){
											try{
												int errCode = Integer.parseInt(errorCode);  
											
												String message = "";
												if(verifyResponse.trim().length() > errorCode.length()+1)
												    message= verifyResponse.substring(errorCode.length()+1);
											
												if(errCode !=0 ){
													if(message.length()==0)
												       message = "Merchant could not verify details provided.";
													websess.setException(new Exception(message));
													nextJSP = "/jsp/distributorPayment.jsp";
												}
											}catch(NumberFormatException nfe){
												// non-numeric code: go on to the confirmation page
											}
										}else{
											iErrorCode = -3021;
											nextJSP = "/jsp/distributorPayment.jsp";
											string = "Error processing your request. Please try again later.";
										}
									}									
								}
								else 						
								{
									websess.setException(new Exception("You can not pay through Internet.Because Internet Transactions Option For Merchant is Disabled"));
									nextJSP = "/jsp/distributorPayment.jsp";
								}
							}

						}else{
							// Reached when the amount exceeds the cash balance while still fitting
							// the total balance.
							currency = "Rs";
							string = "Distributor can not credit more than Cash Balance Amount "+currency+". ";
							string += NumberUtil.getFormattedAmount(cashbalance, 2);
							websess.setException(new Exception(string));
							nextJSP = "/jsp/distributorPayment.jsp";
						}
					}else{
						// Reached when the amount exceeds the total balance; the cash balance is
						// not checked in this case.
						currency = "Rs";
						string = "Distributor can not credit more than Balance Amount "+currency+". ";
						string += NumberUtil.getFormattedAmount(balance, 2);
						websess.setException(new Exception(string));
						nextJSP = "/jsp/distributorPayment.jsp";
					}
				}
			}
			else
			{
				websess.setException(new Exception("Session has Expired. Please Login Again."));
				nextJSP = "/jsp/login.jsp";
			}

		}
		catch(Exception e){
			// Any exception in the block, such as a failed balance lookup, ends on the login page
			// with a generic message.
			e.printStackTrace();
			websess.setException(new Exception("Error In Server."));
			nextJSP = "/jsp/login.jsp";
		}
		// Every branch above sets nextJSP before this forward.
		RequestDispatcher rd = request.getRequestDispatcher(nextJSP);
		rd.forward(request,response);
	}
  
}
