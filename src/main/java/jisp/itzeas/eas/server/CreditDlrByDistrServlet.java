/*
 * Runs the first step of a distributor crediting a dealer, either as a plain amount in the medium
 * given by "type" or, for medium "P", as a product valued at price times quantity. It rejects
 * negative input, then checks the total balance, the cash balance (for medium "C" only) and a
 * maximum credit amount. On success it leaves a LedgerInfo in the session as "record", stores the
 * "random" token in "oldCount" and forwards to the confirmation page. The same token rule as the
 * dealer-to-distributor servlet turns away a repeated post. Other outcomes set a WebSession
 * message and forward to the form, home or login page.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;

public class CreditDlrByDistrServlet extends HttpServlet {
	
	ILogger				ilogger;
	
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
		HttpSession session = request.getSession(false);
		IReportContext iReportContext = (IReportContext) getServletContext().getAttribute("WebContext");
		WebSession websession = null;
		String command = null;
		String dealername = null;
		String dealerkey = null;
		String requestid = null;
		String remarks = null;
		String targetPage = null;
		double amount = 0.0;
        String medium = "";
        String productid = "";
        String productname = "";
        double productvalue = 0.0;
        int productquantity = 0;
		int iErrorCode = -3004;
		String requestPage = "";
		try {
			if(session== null) {
				session = request.getSession(true);
			}
			websession = WebSession.getWebSession(session);
			Date currentdate = iReportContext.getDBDateTime();
			String distributorname = websession.getCommonSess().getUserName();
			if (session.getValue("LOGININFORMATION")!= null) {
				String distributorkey = websession.getCommonSess().getUserKey();
				String n = request.getParameter("random");
				String old = "";
				if(session.getAttribute("oldCount") == null){
					old = "";
				}else {
					old = (String)session.getAttribute("oldCount");
				}
				// A missing "random" parameter makes n null, and equalsIgnoreCase(null) is false,
				// so the request proceeds.
				if (!old.equalsIgnoreCase(n)){
					String dateFormat = "dd/MM/yyyy";
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					Enumeration enumx	= request.getParameterNames();
					while (enumx.hasMoreElements()) {
						command = (String) enumx.nextElement();
						String[] parametervalue = request.getParameterValues(command);
						if (command.equals("dealerName")) {
							dealername = parametervalue[0];
						}else if (command.equals("dealerKey")) {
							dealerkey = parametervalue[0];
						}else if (command.equals("amount")) {
							amount = Double.parseDouble(parametervalue[0]);
						}else if (command.equals("type")){
							medium = parametervalue[0];	
                        } else if (command.equals("productid")) {
                            productid = parametervalue[0];
                        } else if (command.equals("productname")) {
                            productname = parametervalue[0];
                        } else if (command.equals("productvalue")) {
                            // An empty productvalue or quantity keeps its default of 0; a
                            // non-numeric one throws and ends on the login page.
                            if (!parametervalue[0].equalsIgnoreCase("")) {
                                productvalue = Double.parseDouble(parametervalue[0]);
                            }
                        } else if (command.equals("quantity")) {
                            if (!parametervalue[0].equalsIgnoreCase("")) {
                                productquantity = Integer.parseInt(parametervalue[0]);
                            }
                        } 
					}
					// a product credit records its value times quantity, so the checks below weigh that
					if (medium.equalsIgnoreCase("P")) {
						// Any posted amount is overwritten here. For example, a value of 50 and a
						// quantity of 3 give 150, while an empty quantity leaves 0 and makes the
						// amount 0.
						amount = productvalue*productquantity;
					}
					boolean checkid = false;
					LedgerInfo lh = new LedgerInfo();
					CreditFileUploadHelper cf = new CreditFileUploadHelper(iReportContext);
					LedgerHelper lf = new LedgerHelper(iReportContext);
					BalanceHelper bf = new BalanceHelper(iReportContext);
					// The maximum is keyed by the logged-in distributor's own key.
					double maxcrdamt = lf.getMaxCreditAmtOfMerchant(distributorkey);
					requestid = lf.getRequestID();
					checkid = cf.checkRequestID(requestid);
					if (!checkid){
						AccountInfo acbal = null;
						acbal = bf.fetchBalance(distributorkey);
		        	    double bal = acbal.getBalance();
			 	    	double cbal =acbal.getCashBalance();
			 	    	double balLeft = bal - amount;
			 	    	double cbalLeft = cbal - amount;
			 	    	// Each of the three inputs is checked on its own, so a negative quantity
			 	    	// is rejected even when the product comes out as 0.
			 	    	if (amount < 0 || productvalue < 0 || productquantity < 0) {
			 	    		websession.setException(new Exception ("Invalid Amount."));
			 	    		targetPage = "/jsp/creditDealerByDistributor.jsp";
			 	    	}else if ( balLeft >= 0.0){//sufficient Balance
			 	    		// Only medium "C" is held to the cash balance, and remaining cash of
			 	    		// exactly zero is also refused. With cash of 200 and an amount of 200,
			 	    		// cbalLeft is 0, so the credit is rejected, whereas a total balance
			 	    		// left at exactly 0 passes the check above.
			 	    		if (cbalLeft <= 0.0 && medium.equalsIgnoreCase("C")){ //insufficient Cash Balance
			 	    			Exception ex = new Exception ("Distributor can not credit more than Cash Balance Amount Rs. "+NumberUtil.getFormattedAmount(cbal,2)+"");
			 					websession.setException(ex);
			 					targetPage = "/jsp/creditDealerByDistributor.jsp";
			 	    		}else{//sufficient Cash Balance
			 	    			if (maxcrdamt < amount ) {
			 	    				Exception ex = new Exception ("Amount "+NumberUtil.getFormattedAmount(amount,2)+
			 	    				" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(maxcrdamt,2)+"");
			 	    				websession.setException(ex);
			 	    				targetPage = "/jsp/creditDealerByDistributor.jsp";
			 	    			}else{//Sufficient
			 	    				lh.setTransactionId(requestid);
			 						lh.setFrom(distributorkey);
			 						lh.setTo(dealerkey);
			 						lh.setToName(dealername);
			 						lh.setTransactionDate(currentdate);
	            					lh.setMedium(medium);
                                    lh.setProductId(productid);
	            					lh.setProductName(productname);
	             					lh.setProductQuanity(productquantity);
	            					lh.setProductValue(productvalue);
	            					// For "P" the amount was already set to value times quantity,
	            					// so both branches store the same figure.
	            					if(medium.equalsIgnoreCase("P")){
	            						lh.setAmount((productvalue*productquantity));
	            					}else {
	            						lh.setAmount(amount);
	            					}
                                    session.setAttribute("record",lh);
			 						// Storing n marks this token as used, so posting the same form
			 						// again goes to the login page.
			 						session.setAttribute("oldCount",n);
			 						targetPage = "/jsp/confirmCreditDealerByDistributor.jsp";
			 	    			}
			 	    		}
			 			}else {//insufficient Balance
			 				Exception ex = new Exception ("Distributor can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(bal,2)+"");
			 				websession.setException(ex);
			 				targetPage = "/jsp/creditDealerByDistributor.jsp";
			 			}
					}else {
						if (checkid) {
							Exception ex = new Exception ("Duplicate Request ID");
	            			websession.setException(ex);
						}
					// A repeated request ID returns the user to the credit form.
					targetPage = "/jsp/creditDealerByDistributor.jsp";
					}
				} else {
					Exception ex = new Exception ("Session has Expired. Please Login Again.");
     			    websession.setException(ex);
     			   targetPage = "/jsp/login.jsp";
				}
			} else {
				// Without LOGININFORMATION the user goes to home.jsp, and any pending record is
				// cleared.
				targetPage = "/jsp/home.jsp";
				session.removeAttribute("record");
				Exception ex = new Exception ("You are not allowed to clicl Refresh or Back.");
    			websession.setException(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Exception ex = new Exception ("Error in Server");
			websession.setException(ex);
			targetPage = "/jsp/login.jsp";
		}
		request.getRequestDispatcher(targetPage).forward(request, response);
    }
    /**
     * Writes to the logger when one is present, and otherwise to standard output.
     */
    private void println(ILogger ilogger, String s, LogType loglevel) {
        if(ilogger != null){
	    	ilogger.println(s, loglevel);
	    } else {
			System.out.println(s);
	    }
	}
}
