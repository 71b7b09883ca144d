/*
 * Answers a back-end POST with an XML document holding a dealer's or distributor's basic details
 * under a merchant. init loads a comma-separated list of allowed caller IPs. doPost then checks,
 * in order: the caller's IP is on that list, both keys pass format validation, the merchant
 * exists, and details exist for the pair. Each failed check sets a negative code and message
 * (-2000, -2001, -2002, -2020), and an exception sets -3000. Any negative code produces a single
 * error XML document at the end, while success writes one XML document per group of details.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.XmlUtil;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

public class CheckExistingDelDistServlet extends HttpServlet {

	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so the IP list is shared by every instance of this servlet; it is set in init and
	 * cleared in destroy.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;

	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
		dv = new DataValidation();
		rp = new RequestProcessing();
		// The resource value is split on commas in doPost, so it must list exact address strings.
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		boolean ipValidationSwitch = false;
		// Both keys default to an empty string, so a missing parameter reaches validation as ""
		// rather than null.
		String merchantKey = "";
		String dstDlrKey = "";
		int errorCode = 0;
		String errorMessage = "";
		PrintWriter pw = res.getWriter();
		IReportContext oRepCtx = (IReportContext) getServletContext().getAttribute("WebContext");
		try {
			Enumeration pNames = req.getParameterNames();
			while (pNames.hasMoreElements()) {
				String pName = (String) pNames.nextElement();
				String[] pValues = req.getParameterValues(pName);
				if (pName.equals("merchantKey"))
					merchantKey = pValues[0];
				if (pName.equals("dstDlrKey"))
					dstDlrKey = pValues[0];
			}

			// Only callers from the configured IP list are allowed
			StringTokenizer st = new StringTokenizer(ips, ",");
			String remoteIP = req.getRemoteAddr();
			while (st.hasMoreElements()) {
				String s = (String) st.nextElement();
				if (remoteIP.equals(s)) {
					ipValidationSwitch = true;
					break;
				}
			}

			println(ilogger, "Check Existing Dealer Distributor Servlet : " + merchantKey + "" + remoteIP, LogType.INFO);

			if (ipValidationSwitch) {
				// The dealer/distributor key is checked with the same rule as the merchant key.
				if (validateData(merchantKey, dstDlrKey)) {
					MerchantHelper mHelper = new MerchantHelper(oRepCtx);
					DstrDlrHelper ddHelper = new DstrDlrHelper(oRepCtx);
					if (mHelper.isMerchantExist(merchantKey)) {
						// Each element of the vector is a collection read by position: name,
						// status, mobile number, email and balance.
						Vector createVec = (Vector) ddHelper.getDlrDstrBasicDetails(merchantKey, dstDlrKey);
						if (createVec != null && !createVec.isEmpty()) {
							for (Iterator it = createVec.iterator(); it.hasNext();) {
								Collection element = (Collection) it.next();
								if (element != null && !element.isEmpty()) {

									String dstDlrName = null;
									String status = null;
									String mobileNo = null;
									String email = null;
									Number balanceAmountNum = null;
									double balanceAmount = 0.0;

									// Each pass consumes five items, so a collection of ten items
									// prints two complete XML documents, one after the other.
									for (Iterator it1 = element.iterator(); it1.hasNext();) {

										dstDlrName = (String) it1.next();
										status = (String) it1.next();
										mobileNo = (String) it1.next();
										email = (String) it1.next();
										balanceAmountNum = (Number) it1.next();
										// A null balance leaves the amount at its 0.0 starting
										// value before formatting.
										if (balanceAmountNum != null) {
											balanceAmount = balanceAmountNum.doubleValue();
										}
										pw.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
										pw.print("<DealerListOutput>");
										pw.print("<responseCode>" + 0 + "</responseCode>");
										pw.print("<responseDescription>" + "success" + "</responseDescription>");
										// Name, mobile number and email pass through
										// XmlUtil.escape before being placed in attributes.
										pw.print("<Output name=\"" + XmlUtil.escape(dstDlrName) + "\" status=\"" + status
												+ "\" mobileno=\"" + XmlUtil.escape(mobileNo) + "\" email=\"" + XmlUtil.escape(email) + "\" balance=\""
												+ NumberUtil.getFormattedAmount(balanceAmount, 2) + "\"></Output>");
										pw.print("</DealerListOutput>");

									}
								}
							}
						} else {
							// An empty or null result for a known merchant is reported as a bad
							// dealer/distributor key.
							errorCode = -2020;
							errorMessage = "Invalid Distributor/Dealer Key.";
						}
					} else {
						errorCode = -2002;
						errorMessage = "Invalid Merchant key.";
					}
				} else {
					errorCode = -2001;
					errorMessage = "Invalid Input Details";
				}
			} else {
				errorCode = -2000;
				errorMessage = "You are not authorised to access this page";
			}
		} catch (Exception e) {
			errorCode = -3000;
			errorMessage = "Error In Server";
			e.printStackTrace();
		}
		// Success paths leave errorCode at 0, so only failures write the error document here.
		if (errorCode < 0) {
			println(ilogger, "View Product Inventory : " + errorCode + "," + errorMessage, LogType.INFO);
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.print("<DealerListOutput>");
			pw.print("<responseCode>" + errorCode + "</responseCode>");
			pw.print("<responseDescription>" + errorMessage + "</responseDescription>");
			pw.print("</DealerListOutput>");
		}
	}

	/**
	 * Falls back to standard output whenever the logger is null.
	 */
	private void println(ILogger iLog, String s, LogType lt) {
		if (iLog != null)
			iLog.println(s, lt);
		else
			System.out.println(s);
	}

	/**
	 * Returns the servlet context's "contextname" attribute, or null if that attribute is not set.
	 */
	public String getContextName() {
		return (String) getServletContext().getAttribute("contextname");
	}

	/**
	 * Builds its own DataValidation instance. The && short-circuits, so the second key is not
	 * checked once the first fails.
	 */
	private boolean validateData(String merchantKey, String dlrDstr) {
		DataValidation dv = new DataValidation();
		return dv.validateMerchantKey(merchantKey) && dv.validateMerchantKey(dlrDstr);
	}

	@Override
	public void destroy() {
		dv = null;
		ilogger = null;
		ips = null;
	}
}
