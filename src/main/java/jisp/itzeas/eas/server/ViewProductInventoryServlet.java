/*
 * Answers a POST request with the product stock of a distributor or dealer tied to a merchant, as
 * XML. It reads the merchantKey and dstDlrKey parameters and checks the caller's remote address
 * against the list loaded in init. It then validates both keys, confirms the merchant exists and
 * the key is linked to it, and fetches that party's stock report through the ledger helper. On
 * success it writes one productInventoryList element per entry. Every failure instead sets a
 * negative code and description, which go out at the end in the same root element. init must run
 * before doPost, because it fills ips and the helper objects.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.XmlUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

/**
 * @desc : View Product Inventory
 *
 */
public class ViewProductInventoryServlet extends HttpServlet {

	Logger ilogger;
	
	/**
	 * Static, so all instances share one comma-separated list of allowed addresses; init sets it
	 * and destroy clears it.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;
	DataValidation dv;
	RequestProcessing rp;

	public ViewProductInventoryServlet() {
		super();
	}

	/**
	 *init method
	 */
	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
		dv = new DataValidation();
		rp = new RequestProcessing();
		// The list is read only here, so doPost sees a changed list only after the servlet is
		// initialised again.
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");
	}

	/**
	 * POST method to consume the View Product Inventory request
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Enumeration enm;
		String[] param_val;
		String par_name, tmpStr = "";
		boolean tmpBool = false;
		StringTokenizer strtk;
		String merchantKey = "", dstDlrKey = "";
		// Stays 0 when the inventory document is written; any negative value sends the error
		// document at the end, e.g. -2002 with "Invalid Merchant Key."
		int responseCode = 0;
		String crntDate = "", responseDescription = "";
		
		// The writer is taken before the try block so that both the success path and the error
		// path after it can write to it.
		PrintWriter out = response.getWriter();
		
		// This one context is passed to every helper built below.
		IReportContext context = (IReportContext) this.getServletContext().getAttribute("WebContext");
		
		try {
			
			enm = request.getParameterNames();
			
			while (enm.hasMoreElements()) {
				par_name = (String) enm.nextElement();
				// Only the first value of a repeated parameter is kept; a missing parameter leaves
				// its key as the empty string for validateData to judge.
				param_val = request.getParameterValues(par_name);
				
				if (par_name.equals("merchantKey")) {
					merchantKey = param_val[0];
				}
				
				if (par_name.equals("dstDlrKey")) {
					dstDlrKey = param_val[0];
				}
			}
			
			// only callers from the configured IP list are served
			strtk = new StringTokenizer(ips, ",");
			tmpStr = request.getRemoteAddr();
			
			while (strtk.hasMoreElements()) {
				// Each comma-separated token is compared by exact string equality with no
				// trimming, so a list written as "a, b" yields the token " b".
				if (tmpStr.equals(strtk.nextElement())) {
					tmpBool = true;
					break;
				}
			}
			
			println(ilogger, "View Product Inventory : " + merchantKey + "" + tmpStr, LogType.INFO);
			// The checks run nested in a fixed order, and the first one to fail sets the code:
			// address -2000, key format -2001, merchant -2002, distributor/dealer link -2020, no
			// records -2005.
			if (tmpBool) {

				if (validateData(merchantKey, dstDlrKey)) {
					LedgerHelper lh = new LedgerHelper(context);
					BalanceHelper bh = new BalanceHelper(context);
					MerchantHelper mr = new MerchantHelper(context);
					String daiMer[] = null;
					String daiServer = null;
					String tmpSign = null;
					if (mr.isMerchantExist(merchantKey)) {
							
							// A non-null result is taken to mean that dstDlrKey belongs to
							// merchantKey.
							if (bh.fetchDealerDistributorOfMerchant(merchantKey, dstDlrKey) != null) {
								String distDlr = null;
								// Type "D", in any case, gives Distributor and every other type
								// gives Dealer; the label picks both the report query and which
								// getters fill each row below.
								if (bh.getSMSInformation(dstDlrKey).getDistdlrType().equalsIgnoreCase("D")) {
									distDlr = "Distributor";
								} else {
									distDlr = "Dealer";
								}
								
								LedgerInfo[] li = lh.getProductStockReport(dstDlrKey, distDlr);								
								
								// Both a null result and an empty array end in -2005.
								if ((li != null) && (li.length > 0)) {
									
									out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
									out.print("<ProductInventoryOutput>");
									out.print("<responseCode>0</responseCode>");
									out.print("<responseDescription>success</responseDescription>");
									// Distributor rows use the product getters, while dealer rows
									// use the sub-product getters and also repeat responseCode 0
									// and success as attributes; only product names are
									// XML-escaped.
									for (int intI = 0; intI < li.length; intI++) {
										
										
										if (distDlr.equalsIgnoreCase("Distributor")) {
											out.print("<productInventoryList " + " productId=\"" + li[intI].getProductId() + "\""
													+ " productName=\"" + XmlUtil.escape(li[intI].getProductName()) + "\"" + " productQuantity=\""
													+ li[intI].getProductQuanity() + "\"" + " eachProductValue=\""
													+ li[intI].getProductValue() + "\">" + "</productInventoryList>");
										} else {
											out.print("<productInventoryList " + " responseCode=\"" + 0 + "\""
													+ " responseDescription=\"" + "success" + "\"" + " productId=\""
													+ li[intI].getSubProductId() + "\"" + " productName=\""
													+ XmlUtil.escape(li[intI].getSubProductName()) + "\"" + " productQuantity=\""
													+ li[intI].getSubProductQuantity() + "\"" + " eachProductValue=\""
													+ li[intI].getSubProductValue() + "\">" + "</productInventoryList>");
										}
									}
									out.print("</ProductInventoryOutput>");
								} else {
									responseCode = -2005;
									responseDescription = "Record Not Found";
								}
							} else {
								responseCode = -2020;
								responseDescription = "Invalid Distributor/Dealer Key.";
							}
					} else {
						responseCode = -2002;
						responseDescription = "Invalid Merchant Key.";
					}
					
				} else {
					responseCode = -2001;
					responseDescription = "Invalid Input Details";
				}
			} else {
				responseCode = -2000;
				responseDescription = "You are not authorised to access this page";
			}

		} catch (Exception e) {
			// Any exception from parsing, the address check or the helpers ends in -3000.
			responseCode = -3000;
			responseDescription = "Error In Server";
			e.printStackTrace();
		}
		
		// A zero code means the success document has already been written, so nothing more is
		// sent.
		if (responseCode < 0) {
			
			println(ilogger, "View Product Inventory : " + responseCode + "," + responseDescription, LogType.INFO);
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print("<ProductInventoryOutput>");
			out.print("<responseCode>" + responseCode + "</responseCode>");
			out.print("<responseDescription>" + responseDescription + "</responseDescription>");
			out.print("</ProductInventoryOutput>");

		} 
	}

	/**
	 * Logs the message through the logger, or to standard output when no logger is set
	 * @param ilogger
	 * @param msg
	 * @param logtype
	 */
	private void println(ILogger ilogger, String msg, LogType logtype) {
		if (ilogger != null) {
			ilogger.println(msg, logtype);
		} else {
			System.out.println(msg);
		}
	}

	/**
	 * 
	 * @return the context name stored in the servlet context
	 */
	public String getContextName() {
		// Gives null when no "contextname" attribute has been set.
		return (String) getServletContext().getAttribute("contextname");
	}

	/**
	 * Checks both keys with the merchant key validation
	 * @return true if both keys are valid
	 */
	private boolean validateData(String merchantKey, String dstDlrKey) {
		DataValidation dv = new DataValidation();
		// Both keys must pass the same merchant-key check, so a distributor or dealer key must
		// also meet the merchant key format.
		if (dv.validateMerchantKey(merchantKey) && dv.validateMerchantKey(dstDlrKey)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases all class level info
	 */
	public void destroy() {
		dv = null;
		ilogger = null;
		// Because ips is static, this clears it for every instance until init runs again.
		ips = null;
	}

}
