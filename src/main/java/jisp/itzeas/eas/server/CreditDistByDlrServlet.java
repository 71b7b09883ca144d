/*
 * Runs the first step of a dealer crediting a distributor. It checks the amount against the
 * dealer's balance, cash balance and a maximum credit amount, then leaves a LedgerInfo in the
 * session as "record" and forwards to a confirmation page; nothing is written to the ledger here.
 * A "random" request parameter is compared with the session's "oldCount" value: a request that
 * reaches the confirmation page stores its value, so posting the same value again is turned away.
 * Every other outcome puts a message in the WebSession and forwards to the form, home or login
 * page.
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

public class CreditDistByDlrServlet extends HttpServlet {
	
	ILogger				ilogger;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String targetPage = null;
		HttpSession session = request.getSession(false);
		IReportContext iReportContext = (IReportContext) getServletContext().getAttribute("WebContext");
		WebSession websession = null;
		String command = null;
		String distributorname = null;
		String distributorkey = null;
		String requestid = null;
		String remarks = null;
		double amount = 0.0, obal = 0.0;
		double maxcrdamt = 0;
		AccountInfo acbal = null;
		int iErrorCode = -3004;
		String requestPage = "";
		try {
			if(session== null) {
				session = request.getSession(true);
			}
			websession = WebSession.getWebSession(session);
			Date currentdate = iReportContext.getDBDateTime();
			String dateFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			if (session.getValue("LOGININFORMATION")!= null) {
				String dealerkey = websession.getCommonSess().getUserKey();
				String dealername = websession.getCommonSess().getUserName();
				// If "random" is missing, n is null and equalsIgnoreCase(null) returns false, so
				// the request goes on.
				String n = request.getParameter("random");
				String old = "";
				if(session.getAttribute("oldCount") == null){
					old = "";
				}else {
					old = (String)session.getAttribute("oldCount");
				}
				// A repeated value goes to the login page with the session-expired message.
				if (!old.equalsIgnoreCase(n)){
					Enumeration enumx	= request.getParameterNames();
					while (enumx.hasMoreElements()) {
						command = (String) enumx.nextElement();
						String[] parametervalue = request.getParameterValues(command);
						if (command.equals("distributorName")) {
							distributorname = parametervalue[0];
						}else if (command.equals("distributorKey")) {
							distributorkey = parametervalue[0];
						}else if (command.equals("amount")) {
							amount = Double.parseDouble(parametervalue[0]);
						}
					}
					double bal = 0.0;
					LedgerInfo lh = new LedgerInfo();
					LedgerHelper lf = new LedgerHelper(iReportContext);
					CreditFileUploadHelper cf = new CreditFileUploadHelper(iReportContext);
					BalanceHelper bf = new BalanceHelper(iReportContext);
					// The limit is looked up by the distributor key taken from the request.
					maxcrdamt = lf.getMaxCreditAmtOfMerchant(distributorkey);
					requestid = lf.getRequestID();
					// A request ID that is already known gives "Duplicate Request ID" and returns
					// to the form.
					boolean checkrequestid = cf.checkRequestID(requestid);
					if (!checkrequestid){
						acbal = bf.fetchBalance(dealerkey);
		        	    bal = acbal.getBalance();
		        	    double cbal =acbal.getCashBalance();
		        	    // The checks run in this order: a negative amount, the total balance, the
		        	    // cash balance, then the maximum. Example: with a balance of 1000, a cash
		        	    // balance of 300 and an amount of 500, balLeft is 500 and passes, but
		        	    // cbalLeft is -200, so the cash-balance message shows 300.00. An amount of
		        	    // 0 passes every check.
		        	    double balLeft = bal - amount;
			 	    	double cbalLeft = cbal - amount;
						if (amount < 0) {
							websession.setException(new Exception ("Invalid Amount."));
							targetPage = "/jsp/creditDistributorByDealer.jsp";
						}else if ( balLeft >= 0.0){
							if (cbalLeft >= 0.0){
								if (maxcrdamt < amount ) {
									Exception ex = new Exception ("Amount "+NumberUtil.getFormattedAmount(amount,2)+
									" is greater than Maximum Merchant Credit Amount "+NumberUtil.getFormattedAmount(maxcrdamt,2)+"");
									websession.setException(ex);
									targetPage = "/jsp/creditDistributorByDealer.jsp";
								}else {
									// Only the IDs, names, amount and date go into the record; it
									// waits in the session for the confirmation page.
									lh.setTransactionId(requestid);
									lh.setFrom(dealerkey);
									lh.setFromName(dealername);
									lh.setTo(distributorkey);
									lh.setToName(distributorname);
									lh.setAmount(amount);
									lh.setTransactionDate(currentdate);
									session.setAttribute("record",lh);
									// Saving n marks this token as used, so a later post that
									// repeats it is turned away.
									session.setAttribute("oldCount",n);
									targetPage = "/jsp/confirmCreditDistributorByDealer.jsp";
								}
							}else {
								Exception ex = new Exception ("Dealer can not credit more than Cash Balance Amount Rs. "+NumberUtil.getFormattedAmount(cbal,2)+"");
								websession.setException(ex);
								targetPage = "/jsp/creditDistributorByDealer.jsp";
					       }
						}else {
							Exception ex = new Exception ("Dealer can not credit more than Balance Amount Rs. "+NumberUtil.getFormattedAmount(bal,2)+"");
							websession.setException(ex);
							targetPage = "/jsp/creditDistributorByDealer.jsp";
				       }
					}else {
						Exception ex = new Exception ("Duplicate Request ID");
						websession.setException(ex);
						targetPage = "/jsp/creditDistributorByDealer.jsp";
					}
				}else {
					Exception ex = new Exception ("Session has Expired. Please Login Again.");
					websession.setException(ex);
					targetPage = "/jsp/login.jsp";
				}
			}else {
				// A session that is not logged in goes to home.jsp, and any pending record is
				// cleared.
				targetPage = "/jsp/home.jsp";
				session.removeAttribute("record");
				Exception ex = new Exception ("You are not allowed to clicl Refresh or Back.");
    			websession.setException(ex);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Exception ex = new Exception ("Error in Server");
			websession.setException(ex);
			targetPage = "/jsp/login.jsp";
		}
		// Every branch, including the catch, sets targetPage before this single forward.
		request.getRequestDispatcher(targetPage).forward(request, response);
    }
    /**
     * Writes to the logger when one is present, and otherwise to standard output.
     */
    private void println(ILogger ilogger, String s, LogType loglevel) {
        if (ilogger != null) {
            ilogger.println(s, loglevel);
	    } else {
			System.out.println(s);
	    }
	}
}
