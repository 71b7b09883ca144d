/*
 * Handles a POS terminal's POST request to pay a merchant from the account of the dealer or
 * distributor linked to that terminal. doPost reads merchanttypekey, amount and terminalno, then
 * accepts the request only if the caller's address is in a comma-separated list loaded by init. It
 * then validates the input, looks up the merchant and the terminal's user, checks status flags and
 * both balances, and writes one ledger entry through LedgerHelper. The reply is always a single
 * line of the form "code,description". init must run before doPost, because it sets the property
 * source, the helpers and the address list.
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantPaymentHelper;
import jisp.paymentgw.DataValidation;

public class POSDealerPaymentServlet extends HomeServlet {
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so every instance shares one list, and each call to init overwrites it.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;
       

	/**
     * @see HomeServlet#HomeServlet()
     */
    public POSDealerPaymentServlet() {
        super();
    }

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("POS");
		dv = new DataValidation();
		rp = new RequestProcessing();
		// A comma-separated list of allowed caller addresses, with the given default used when the
		// property is absent.
		ips = pgmp.getResource("ItzCashIPList","127.0.0.10");
	}
	
	@SuppressWarnings("deprecation")
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		@SuppressWarnings("rawtypes")
		Enumeration en = null;
		String merchantkey = "", amount = "";
		String terminalno = "";
		String status_description="";
		double amt = 0.0;
		// Stays -3004 unless the ledger insert succeeds (0) or the address check fails (-4000), so
		// every other rejection keeps -3004 with its own description.
		int status_code=-3004;
		int ipcheck=0;
		PrintWriter pw=response.getWriter();
		IReportContext iReportContext = (IReportContext) getServletContext().getAttribute("WebContext");
		// The transaction date comes from the database through the shared context, not from the
		// JVM clock.
		Date transactionDate =iReportContext.getDBDateTime();
		try {
			en = request.getParameterNames();
			// Only the first value of a repeated parameter is kept, and a missing parameter stays
			// "".
			while (en.hasMoreElements()) {
				String paramName = (String) en.nextElement();
				String paramValues[] = request.getParameterValues(paramName);
				if (paramName.equals("merchanttypekey")) {
					merchantkey = paramValues[0];
				} else if (paramName.equals("amount")) {
					amount = paramValues[0];
				}
				else if (paramName.equals("terminalno")) {
					terminalno = paramValues[0];
				}
			}
			/************* Validate IP Address ****************************/
						StringTokenizer stkips = new StringTokenizer(ips, ",");
						String requestip = request.getRemoteAddr();
						while (stkips.hasMoreElements()) {
							String checkIp = (String) stkips.nextElement();
							if (requestip.equals(checkIp)) {
								ipcheck = 1;
								break;
							}
						}

						// Runs before the address decision, so rejected callers are logged too.
						this.println(this.ilogger,"POS Dealer Payment To Merchant : " + merchantkey + "," + amount + "," + terminalno+ ","
											+ requestip, LogType.INFO);
				if (ipcheck != 0) {	
			// Only the merchant key and the amount are checked here, and terminalno is not.
			if(validateData(merchantkey,amount,terminalno))
			{
				double transactionamount = Double.parseDouble(amount);
	            LedgerInfo lInfo = new LedgerInfo();
				LedgerHelper lHelper = new LedgerHelper(iReportContext);
				BalanceHelper accLedgHelper  = new BalanceHelper(iReportContext);
				MerchantPaymentHelper merchantPayHelper = new MerchantPaymentHelper(iReportContext);
				MerchantInfo merchantInfo = new MerchantInfo();
				MerchantPaymentInfo merchantDByPOS = new MerchantPaymentInfo();
				// The order ID is fetched before any lookup, so it is drawn even when the request
				// is refused later.
				String requestId  =lHelper.getOrderID();
				merchantInfo = merchantPayHelper.getMerchantPOSEnable(merchantkey);
				if (merchantInfo != null) {
					merchantDByPOS=merchantPayHelper.getDealerInformationofPOS(merchantkey, terminalno);
					if (merchantDByPOS != null) {
						String stransType = merchantDByPOS.getUserType();
						String sdstTocustomer=merchantDByPOS.getDstrToCustomer();
						boolean canExec=true;
						// A "D" user whose DstrToCustomer flag is "N" is refused, and every other
						// combination may pay.
						if(stransType.equalsIgnoreCase("D") && sdstTocustomer.equalsIgnoreCase("N")){
							canExec=false;
						}
						if(canExec){
							if (stransType.equalsIgnoreCase("D")) {
								lInfo.setTransferType("DST-M");
							} else {
								lInfo.setTransferType("DLR-M");
							}
							if (merchantInfo.getStatus().equalsIgnoreCase("A")) {
								if (merchantInfo.getTerminalTrans().equalsIgnoreCase("Y")) {
								AccountInfo accInfo = null;
								accInfo=accLedgHelper.fetchBalance(merchantDByPOS.getUserId());
								double balance=accInfo.getBalance();
								double cashbalance=accInfo.getCashBalance();
								// Both the balance and the cash balance must cover the amount.
								// Example: balance 500, cash 300, amount 400 gives 100 and -100,
								// so the cash-balance message is returned.
								double getcashbalance=cashbalance-transactionamount;
								double getbalance=balance-transactionamount;
									if(getbalance >= 0 ){
										if(getcashbalance >= 0 ){
											if(merchantDByPOS != null){
												lInfo.setTransactionId(requestId);
												lInfo.setFrom(merchantDByPOS.getUserId());
												lInfo.setTo(merchantkey);
												lInfo.setAmount(transactionamount);
												lInfo.setTransactionDate(transactionDate);
												lInfo.setTransactionStatus("S");
												lInfo.setTransactionMode("P");
												lInfo.setTransactionType("T");
												lInfo.setCreatedBy(merchantDByPOS.getUserId());
												lInfo.setSubProductId("1");
												lInfo.setSubProductQuantity(1);
												lInfo.setTrailType("T");
												lInfo.setMedium("C");
												int transactionStatus = lHelper.insertLedgerDetails(lInfo);
												// Only a return of 1 counts as success. Any other
												// value leaves -3004 with an empty description.
												if (transactionStatus == 1) {
													status_code = 0;
													status_description = "Rs. " + transactionamount+" has been paid for customer Transaction ID: "+requestId;
												}
											}
											else{
												status_description = " Dealer Not Exist For This Terminal No.";
											}
											
										}else {
											status_description = "You can not credit more than Cash Balance Amount Rs. "
													+ NumberUtil.getFormattedAmount(cashbalance, 2);
										}
									} else {
										status_description = "You can not credit more than Balance Amount Rs. "
												+ NumberUtil.getFormattedAmount(balance, 2);
									}
								
								} else {
									status_description = " Terminal Transaction Not Allow For this Merchant";
								}
							} else {
								status_description = "Merchant Not Active ";
							}
								
						}
						else{
							status_description = "Distributor is not allow to pay for customer";
						}
						
					} else {
						status_description = "Invalid POS No. or User Status is Not Active ";
					}
				} else {
					status_description = "Merchant Not Exist ";
				}
			} else {
				status_description = "Invalid Input Details";
			}
			}
			else {
				status_code = -4000;
				status_description = "You are not authorised to access this page";
			}
			
		}
		catch (Exception e) {
			// An exception leaves status_code at -3004 with whatever description had been set
			// before it was thrown.
			e.printStackTrace();
		}
		// Only failures are logged here, since success sets the code to 0.
		if (status_code < 0) {
			this.println(this.ilogger,
					"POS Credit Dealer By Distributor : " + status_code + "," + status_description, LogType.INFO);
		}
		// Example: a successful payment of 100 prints "0,Rs. 100.0 has been paid for customer
		// Transaction ID: " followed by the order ID, because double concatenation adds ".0".
		pw.println(status_code + "," + status_description);
	}

	/**
	 * Returns true only when DataValidation accepts both the merchant key and the amount. It
	 * builds its own DataValidation instead of using the dv field.
	 */
	private boolean validateData(String merchantKey, String amount, String terminalno) {
		boolean validate = false;
		DataValidation dv = new DataValidation();

		if (dv.validateMerchantKey(merchantKey) && dv.validateAmount(amount))
			validate = true;

		return validate;
	}
	
	/**
	 * Writes to the given logger when one is present and otherwise to standard output. The LogType
	 * is used only on the logger path.
	 */
	private void println(ILogger ilogger2, String string, LogType info) {
		if (ilogger2!=null) {
			ilogger2.println(string, info);
		}
		else {
			System.out.println(string);
		}
	}
	
}
