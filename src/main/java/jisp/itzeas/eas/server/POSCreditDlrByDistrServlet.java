/*
 * Handles a POST that moves credit from a distributor to a dealer, both found by POS number under
 * a merchant type key. doPost reads four request parameters and checks the caller's address
 * against the comma-separated list that init loads into the static ips. It then validates the key
 * and amount, resolves both parties, and checks their link, statuses, balances and the
 * distributor's maximum credit amount. Only then does it insert one ledger record. The reply is a
 * single "code,description" line: 0 on a successful insert, -4000 for a rejected address, and
 * -3004 for every other outcome. init must run before doPost, which depends on ips, and destroy
 * clears ips.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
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

public class POSCreditDlrByDistrServlet extends HttpServlet {
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so the allowed-address list loaded by init is shared by every instance of this
	 * servlet.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;

	/**
     * @see HttpServlet#HttpServlet()
     */
    public POSCreditDlrByDistrServlet() {
        super();
    }

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("POS");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList","127.0.0.10");
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@SuppressWarnings("deprecation")
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		@SuppressWarnings("rawtypes")
		Enumeration en = null;
		// Parameters that are not sent stay as empty strings and reach validation that way.
		String merchantkey = "", amt = "";
		String dlrposno = "";
		String distposno = "";
		// Only a successful insert sets this to 0 and only an address rejection sets it to -4000,
		// so each business-rule refusal is reported as -3004 with its own description.
		int status_code = -3004;
		String status_description = "";
		int ipcheck = 0;
		PrintWriter pw = response.getWriter();
		// The "WebContext" attribute supplies the database clock and is passed to all three
		// helpers.
		IReportContext iReportContext = (IReportContext) this.getServletContext().getAttribute("WebContext");
		try {
			Date transactionDate = iReportContext.getDBDateTime();
			en = request.getParameterNames();
			while (en.hasMoreElements()) {
				String paramName = (String) en.nextElement();
				String paramValues[] = request.getParameterValues(paramName);
				// Only the first value of each recognised parameter is kept, and unrecognised
				// names are ignored.
				if (paramName.equals("merchanttypekey")) {
					merchantkey = paramValues[0];
				} else if (paramName.equals("dlrposno")) {
					dlrposno = paramValues[0];
				}
				else if (paramName.equals("distposno")) {
					distposno = paramValues[0];
				}
				else if (paramName.equals("amount")) {
					amt = paramValues[0];
				}
			}
			/************* Validate IP Address ****************************/
			StringTokenizer stkips = new StringTokenizer(ips, ",");
			String requestip = request.getRemoteAddr();
			// An exact string match of the remote address against each token is required, and one
			// match is enough.
			while (stkips.hasMoreElements()) {
				String checkIp = (String) stkips.nextElement();
				if (requestip.equals(checkIp)) {
					ipcheck = 1;
					break;
				}
			}
			this.println(this.ilogger, "POS Credit Dealer By Distributor : "
					+ merchantkey + "," + dlrposno + "," + distposno + "," + requestip, LogType.INFO);
			if (ipcheck != 0) {
				if (validateData(merchantkey, dlrposno,distposno, amt)) {
						
					// amt has already passed validateAmount at this point.
					double amount = Double.parseDouble(amt);
					CreditTransferInfo distInfo = new CreditTransferInfo();
					CreditTransferInfo dealerInfo = new CreditTransferInfo();
					LedgerInfo linfo = new LedgerInfo();
					CreditTransferHelper cinfo = new CreditTransferHelper(iReportContext);
					BalanceHelper accLedgHelper = new BalanceHelper(iReportContext);
					LedgerHelper lhelper = new LedgerHelper(iReportContext);
					// The type codes "D" and "L" make the same lookup return the distributor row
					// and the dealer row respectively.
					String distributorType = "D";
					String dealerType= "L";
					distInfo = cinfo.getDlrDistFromPosNo(merchantkey,distposno,distributorType);
					dealerInfo=cinfo.getDlrDistFromPosNo(merchantkey,dlrposno,dealerType);
					
					if (distInfo != null && dealerInfo != null) {
						
						String merchantname = distInfo.getMerchantName();
						// Pairs the distributor's From id with the dealer's To id, and these same
						// two ids become the ledger's from and to parties.
						if(cinfo.checkValidDealer(distInfo.getFrom(), dealerInfo.getTo())){
						if(distInfo.getMerchantStatus().trim().equalsIgnoreCase(("A"))){
						if (distInfo.getStatus().equalsIgnoreCase("A") && dealerInfo.getStatus().equalsIgnoreCase("A")) {
						AccountInfo accInfo = null;
						
						accInfo = accLedgHelper.fetchBalance(distInfo.getFrom());
						double distbalance = accInfo.getBalance();
						double distcashbalance = accInfo.getCashBalance();
						// Example: balance 500, cash balance 300, amount 400 gives 100 and -100,
						// so the cash balance message quoting 300.00 is returned. The balance test
						// runs first, so when both are short the overall balance is quoted.
						double getdistbalance = distbalance - amount;
						double getdistcashbalance = distcashbalance - amount;
						
								if (getdistbalance < 0) {
									status_description = "You can not credit more than Balance Amount Rs. "
											+ NumberUtil.getFormattedAmount(
													distbalance, 2);
								} else if (getdistcashbalance < 0) {
									status_description = "You can not credit more than Cash Balance Amount Rs. "
											+ NumberUtil.getFormattedAmount(
													distcashbalance, 2);
								} else {
									double maxcrdamt = lhelper.getMaxCreditAmtOfMerchant(distInfo.getFrom());
									// An amount equal to the maximum is allowed, because only a
									// strictly larger amount is refused.
									if (maxcrdamt < amount) {
										status_description = "Amount Rs."
												+ NumberUtil.getFormattedAmount(amount, 2)
												+ " is greater than Maximum Merchant Credit Amount "
												+ NumberUtil.getFormattedAmount(maxcrdamt, 2) + "";
									} else {
										String orderid = lhelper.getRequestID();
										// The helper's returned LedgerInfo replaces the empty one
										// created above, and the fields below are then filled in
										// on it.
										linfo = lhelper.calculateDealerCommission(distInfo.getFrom(), amount);
								
									linfo.setTransactionId(orderid);
									linfo.setTransactionStatus("S");
									linfo.setTransactionMode("P");
									linfo.setTransactionType("DST-DLR");
									linfo.setTrailType("C");
									linfo.setFrom(distInfo.getFrom());
									linfo.setTo(dealerInfo.getTo());

									linfo.setAmount(amount);
									linfo.setTransactionDate(transactionDate);
									linfo.setMedium("C");
									linfo.setProductId("1");
									linfo.setProductQuanity(1);
									linfo.setTransactionType("C");
									linfo.setCreatedBy(distInfo.getFrom());
									linfo.setTransferType("DST-DLR");
									linfo.setMedium("C");

									// A return of 1 means the record was inserted, and any other
									// value keeps -3004 with the error text.
									int linfo_status = lhelper.insertLedgerDetails(linfo);
									if (linfo_status == 1) {
										status_code = 0;
										AccountInfo fromAccount = null;
										// The balance is read again after the insert, so the
										// message shows the balance after the debit.
										fromAccount = accLedgHelper.fetchBalance(distInfo.getFrom());
										double currentbal = fromAccount.getBalance();
										status_description = "You have been debited Rs."
												+ NumberUtil.getFormattedAmount(amount, 2)
												+ " Your Balance with "
												+ merchantname
												+ " is Rs." + NumberUtil.getFormattedAmount(currentbal, 2) + "";
									} else {
										status_description = "Error In Insering Record. Please try again later";
									}
								}
								}
						}else{
						status_description = "User Status is InActive";
								}
								}else{
									status_description="Merchant Status is Inactive";
								}
						} else {
							status_description = "You are not Allow to Credit this Dealer";
						}
					} else {
						status_description = "POS Number is not Valid";
					}
				} else {
					status_description = "Invalid Input Details";
				}
			} else {
				status_code = -4000;
				status_description = "You are not authorised to access this page";
			}
		} catch (Exception e) {
			// The stack trace is printed, and the code and description reached so far are still
			// written out below.
			e.printStackTrace();
		}
		// Only failures are logged here; success was logged only by the earlier request line.
		if (status_code < 0) {
			this.println(this.ilogger,
				"POS Credit Dealer By Distributor : " + status_code + "," + status_description, LogType.INFO);
		}
		pw.println(status_code + "," + status_description);
	}
	
	/**
	 * Writes to the given logger, or to standard output when it is null.
	 */
	private void println(ILogger ilogger2, String string, LogType info) {
		if (ilogger2!=null) {
			ilogger2.println(string, info);
		}
		else {
			System.out.println(string);
		}
	}

	public String getContextName() {
		return (String) getServletContext().getAttribute("contextname");
	}
	/******************************* Data Validation *******************************/
	private boolean validateData(String merchantkey, String dlrposno,
			String distposno, String amt) {
		boolean validationflag = false;
		// Only the merchant key and the amount are checked here; an unknown POS number is caught
		// later, when a lookup returns null and the reply reads "POS Number is not Valid".
		DataValidation dv = new DataValidation();

		if (dv.validateMerchantKey(merchantkey) && dv.validateAmount(amt))
			validationflag = true;

		return validationflag;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		// Clearing ips affects every instance, since the field is static.
		dv		= 	null;
	    ilogger	=	null;
	    ips		=	null;
	}

}
