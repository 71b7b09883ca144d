/*
 * Handles every search and report request for the logged-in user: it checks that a login marker is
 * in the HTTP session, then uses the "search" parameter to pick one branch. Each branch builds a
 * helper on the shared report context, runs one query and puts the result in a request attribute
 * or the user's WebSession. The request is then forwarded to the matching JSP. For the merchant
 * payment report it can also build an .xls workbook and write it into the response. Some report
 * branches depend on earlier ones: the bulk detail report indexes into the list that the bulk
 * transaction report left in the session.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.common.DateUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditTransferHelper;
import jisp.itzeas.server.DstrDlrHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.itzeas.server.MerchantPaymentHelper;
import jisp.itzeas.server.ProductHelper;
import jisp.itzeas.server.ServiceChargeHelper;
import jisp.itzeas.server.SubProductHelper;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CommonSearchServlet extends HttpServlet {
	/**
	 * Logger slot for the println helper at the bottom. That helper takes its logger as an
	 * argument instead of reading this field.
	 */
	ILogger ilogger;

	// Handle a POST Request the same way as a GET Request
	protected void doPost(HttpServletRequest request, HttpServletResponse response)

	throws ServletException, java.io.IOException {

		// POST is routed through doGet, so form posts and plain links pass the same session check,
		// branch selection and final forward.
		doGet(request, response);

	}

	// Execute a GET Request
	protected void doGet(HttpServletRequest request, HttpServletResponse response)

	throws ServletException, java.io.IOException {

		// JSP path chosen by the branches below and used by the single forward at the end of
		// doGet. It stays null when no branch matches the search value.
		String strTarget = null;
		WebSession USER_SESSION = null;
		IReportContext iReportContext = null;
		// Passing false means no session is created just by looking. When none exists, one is made
		// below only so WebSession has something to wrap. That fresh session lacks the login
		// marker, so it still goes to the login page.
		HttpSession ts = request.getSession(false);
		// Every helper built below shares this one report context, read from the "WebContext"
		// servlet-context attribute.
		iReportContext = (IReportContext) getServletContext().getAttribute("WebContext");

		try {

			if (ts == null)
				ts = request.getSession(true);

			USER_SESSION = WebSession.getWebSession(ts);

			// A missing login marker means the session is new or has expired. The message is
			// stored on the WebSession, not the request, so it is still there after the forward to
			// the login page.
			if (ts.getValue("LOGININFORMATION") == null) {
				USER_SESSION.setException(new Exception("Session has Expired. Please Login Again."));
				strTarget = "/jsp/login.jsp";
			} else {
				// The "search" value chooses exactly one branch, compared without regard to case.
				// If the parameter is absent, the equalsIgnoreCase call below throws. The catch
				// block then sends the user to the login page with "Error in Server".
				String strSearch = request.getParameter("search");
				iReportContext.getDBDateTime();

				if (strSearch.equalsIgnoreCase("merchant")) {
					MerchantHelper mh = new MerchantHelper(iReportContext);
					request.setAttribute("merchant", mh.getMerchantList());
					strTarget = "/jsp/merchantPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("activeMerchant")) {
					MerchantHelper mh = new MerchantHelper(iReportContext);
					request.setAttribute("merchant", mh.getActiveMerchantList());
					strTarget = "/jsp/newMerchantPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("dealer")) {
					// The dealer lookup runs only when "searchByName" is posted. Otherwise the
					// popup is forwarded without a "dealer" attribute.
					String loginid = USER_SESSION.getCommonSess().getUserKey();
					String type = request.getParameter("searchByName");
					if (type != null) {
						String searchValue = request.getParameter("name");
						DstrDlrInfo[] dstrdlrInfo = null;
						DstrDlrHelper dd = new DstrDlrHelper(iReportContext);
						dstrdlrInfo = dd.getDstrDlrListForMerchant(loginid, searchValue, type);
						request.setAttribute("dealer", dstrdlrInfo);
					}
					strTarget = "/jsp/dstrDlrPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("merDealer")) {
					String dealercode = request.getParameter("dealer");
					MerchantHelper dd = new MerchantHelper(iReportContext);
					request.setAttribute("merchant", dd.getMerchantListDealerWise(dealercode));
					strTarget = "/jsp/merDealerPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("fordealeradd")) {
					CreditTransferInfo[] dstrdlrInfo = null;
					// Uses the same attribute name and popup JSP as the "onlydistributor" branch,
					// but takes the merchant key from the request instead of from the login.
					String merKey = request.getParameter("merKey");
					DstrDlrHelper dd = new DstrDlrHelper(iReportContext);
					dstrdlrInfo = dd.getDistributorList(merKey);
					request.setAttribute("onlydistributor", dstrdlrInfo);
					strTarget = "/jsp/creditDistByDealerPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("CreditReversalRPT")) {
					String merchantKey = null;
					String merchantName = null;
					// Dates arrive as dd/MM/yyyy. They are echoed back in that form as
					// "fromDate"/"toDate" request attributes, and reformatted to dd-MMM-yyyy for
					// the helper query.
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;

					String ag = "";

					// Only the first value of each parameter is used. A date that does not match
					// dd/MM/yyyy makes parse throw, and the user lands on the login page with the
					// generic server error.
					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);
						if (name.equals("fromDate")) {
							fd = sf.parse(value[0]);
							ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("toDate")) {
							td = sf.parse(value[0]);
							ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						} else if (name.equals("merchantKey")) {
							merchantKey = value[0];
						} else if (name.equals("merchantName")) {
							merchantName = value[0];
						}

					}
					CreditTransferInfo cinfo = new CreditTransferInfo();
					CreditTransferInfo[] reportinfo = null;

					cinfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					cinfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));
					cinfo.setMerchantKey(merchantKey);

					CreditTransferHelper c = new CreditTransferHelper(iReportContext);
					// The old credit list is removed before the new one is set. The report is held
					// in the session, so it lasts beyond this request.
					reportinfo = c.getCreditReversal(cinfo);
					USER_SESSION.getCreditTransferSess().removeCreditInfo();
					USER_SESSION.getCreditTransferSess().setCreditInfo(reportinfo);

					strTarget = "/jsp/creditReversalReport.jsp?processingStep=list";

				} else if (strSearch.equalsIgnoreCase("MerchantPaymentRPT")) {
					// "mode" is dereferenced further down, so this report needs it on every
					// request. Sending "export" also streams the spreadsheet.
					String exportToExcelSheet = request.getParameter("mode");
					String usertype = USER_SESSION.getCommonSess().getUserType();
					String medium = "";
					String merchantKey = null;
					String merchantName = null;
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;

					String ag = "";
					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						if (name.equals("fromDate")) {
							fd = sf.parse(value[0]);
							ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("toDate")) {
							td = sf.parse(value[0]);
							ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						} else if (name.equals("merchantKey")) {
							merchantKey = value[0];
						} else if (name.equals("merchantName")) {
							merchantName = value[0];
						} else if (name.equals("type")) {
							medium = value[0];
						}
					}
					MerchantPaymentInfo merPayInfo = new MerchantPaymentInfo();
					MerchantPaymentInfo[] creportinfo = null;

					MerchantPaymentHelper c = new MerchantPaymentHelper(iReportContext);

					merPayInfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					merPayInfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));
					merPayInfo.setMedium(medium);

					// User type decides both the query and whose key is used. Admin uses the
					// posted merchantKey. Merchant is always pinned to its own login key. Dealer
					// and Distributor pass their login key as the user id. Any other type leaves
					// creportinfo null, so the session holds null and the export writes nothing.
					if (usertype.equalsIgnoreCase("Admin")) {
						merPayInfo.setMerchantKey(merchantKey);
						creportinfo = c.getTransactionReport(merPayInfo);
					}
					if (usertype.equalsIgnoreCase("Merchant")) {
						merPayInfo.setMerchantKey(USER_SESSION.getCommonSess().getUserKey());
						creportinfo = c.getTransactionReportForMerchant(merPayInfo);
					}
					if (usertype.equalsIgnoreCase("Dealer") || usertype.equalsIgnoreCase("Distributor")) {
						merPayInfo.setUserId(USER_SESSION.getCommonSess().getUserKey());
						creportinfo = c.getTransactionReportForDealer(merPayInfo);
					}

					USER_SESSION.getMerchantPaymentSess().removeMerhcantPayInfo();
					USER_SESSION.getMerchantPaymentSess().setMerchantPayInfo(creportinfo);

					strTarget = "/jsp/merchantTransactionReport.jsp?processingStep=list";

					String[] headerColumn = null;

					// Medium "C" gets seven headings and every other medium gets ten. The data
					// cells are laid out separately in exporttoExcel.
					if (medium.equalsIgnoreCase("C")) {
						headerColumn = new String[] { "Sr.No.", "OrderID", "Transfer Date", "Status", "Mode", "Amount",
								"User" };
					} else {
						headerColumn = new String[] { "Sr.No.", "RequestID", "Transfer Status", "Transfer Mode/Type",
								"From", "To", "Transfer Amount", "Transfer Date & Time", "SubProduct Id",
								"SubProduct Name" };
					}

					// Export writes the workbook directly into this response. Control still falls
					// through to the forward at the end of doGet.
					if (exportToExcelSheet.equalsIgnoreCase("export")) {
						this.exporttoExcel(headerColumn, merPayInfo, creportinfo, response, USER_SESSION);
					}

				} else if (strSearch.equalsIgnoreCase("AccountStatementRPT")) {
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;
					// Identity and user type come from the login, never from request parameters.
					// Only the date range is taken from the form.
					String userKey = USER_SESSION.getCommonSess().getUserKey();
					String distdlrType = USER_SESSION.getCommonSess().getUserType();

					String ag = "";
					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						if (name.equals("fromDate")) {
							fd = sf.parse(value[0]);
							ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("toDate")) {
							td = sf.parse(value[0]);
							ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						}
					}
					AccountInfo ainfo = new AccountInfo();
					AccountInfo[] reportinfo = null;

					ainfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					ainfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));
					ainfo.setUserKey(userKey);
					ainfo.setDistdlrType(distdlrType);

					BalanceHelper b = new BalanceHelper(iReportContext);
					reportinfo = b.getAccountStatementReport(ainfo);
					USER_SESSION.getAccountSess().removeAccountInfo();
					USER_SESSION.getAccountSess().setAccountInfo(reportinfo);

					strTarget = "/jsp/accountStatementReport.jsp?processingStep=list";
				} else if (strSearch.equalsIgnoreCase("merBulkBalanceRPT") || strSearch.equalsIgnoreCase("distBulkBalReport")) {
					String distdlrType = "";
					String userKey = USER_SESSION.getCommonSess().getUserKey();

					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						if (name.equals("distdlrType")) {
							distdlrType = value[0];
						}
					}
					AccountInfo ainfo = new AccountInfo();
					AccountInfo[] reportinfo = null;

					ainfo.setUserKey(userKey);
					ainfo.setDistdlrType(distdlrType);

					BalanceHelper b = new BalanceHelper(iReportContext);
					reportinfo = b.getBulkBalanceReport(ainfo);

					USER_SESSION.getAccountSess().removeAccountInfo();
					USER_SESSION.getAccountSess().setAccountInfo(reportinfo);

					strTarget = "/jsp/bulkBalanceReport.jsp?processingStep=list";
				} else if (strSearch.equalsIgnoreCase("merBulkTransRPT")) {
					// Medium comes from the "type" parameter and defaults to an empty string. The
					// resulting rows replace the session's account list, and the detail branch
					// below indexes into that list.
					String medium = "";

					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;

					String ag = "";
					String userKey = USER_SESSION.getCommonSess().getUserKey();

					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						if (name.equals("fromDate")) {
							fd = sf.parse(value[0]);
							ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("toDate")) {
							td = sf.parse(value[0]);
							ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						} else if (name.equals("type")) {
							medium = value[0];
						}
					}
					AccountInfo ainfo = new AccountInfo();
					AccountInfo[] reportinfo = null;

					ainfo.setUserKey(userKey);
					ainfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					ainfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));
					ainfo.setMedium(medium);

					BalanceHelper b = new BalanceHelper(iReportContext);
					reportinfo = b.getBulkTransactionReport(ainfo);

					USER_SESSION.getAccountSess().removeAccountInfo();
					USER_SESSION.getAccountSess().setAccountInfo(reportinfo);

					strTarget = "/jsp/bulkTransactionReport.jsp?processingStep=list";
				} else if (strSearch.equalsIgnoreCase("merBulkTransDetailRPT")) {
					String medium = "";
					String dstrdlrCode = "";
					// extRec is a row index into the account list that merBulkTransRPT stored in
					// the session. That report must run first in the same session. For example,
					// extRec=2 takes the dealer code and medium of the third row. A non-numeric or
					// out-of-range index throws and leads to the error page.
					int extRec = 0;
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;

					String ag = "";
					String userKey = USER_SESSION.getCommonSess().getUserKey();

					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						// This form posts its dates as date1/date2, but they are echoed back under
						// the usual fromDate/toDate attribute names.
						if (name.equals("date1")) {
							fd = sf.parse(value[0]);
							ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("date2")) {
							td = sf.parse(value[0]);
							ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						} else if (name.equals("extRec")) {
							extRec = Integer.parseInt(value[0]);
						}
					}
					AccountInfo ainfo = new AccountInfo();
					AccountInfo[] reportinfo = null;

					// the selected row of the bulk transaction report kept in the session
					AccountInfo[] selectedAccounts = USER_SESSION.getAccountSess().getAccountInfo();

					dstrdlrCode = selectedAccounts[extRec].getDstrdlrCode();

					medium = selectedAccounts[extRec].getMedium();

					ainfo.setDstrdlrCode(dstrdlrCode);
					ainfo.setMedium(medium);
					ainfo.setUserKey(userKey);
					ainfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					ainfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));

					BalanceHelper b = new BalanceHelper(iReportContext);
					reportinfo = b.getBulkTransactionDetailReport(ainfo);

					// Results go through the selected-info setters, and setAccountInfo is not
					// called here. The list that extRec indexes stays in place for further
					// drill-downs.
					USER_SESSION.getAccountSess().removeSelectedAccountInfo();
					USER_SESSION.getAccountSess().setSelectedAccountInfo(reportinfo);

					strTarget = "/jsp/bulkTransactionDetailReport.jsp?";
				}

				else if (strSearch.equalsIgnoreCase("onlydealer")) {
					CreditTransferInfo[] dstrdlrInfo = null;

					// The logged-in user's key is used as the distributor code. Nothing from the
					// request picks the distributor.
					String distCode = USER_SESSION.getCommonSess().getUserKey();

					CreditTransferHelper dd = new CreditTransferHelper(iReportContext);
					dstrdlrInfo = dd.getCreditDlrByDistList(distCode);
					request.setAttribute("onlydealer", dstrdlrInfo);
					strTarget = "/jsp/creditDealerByDistPopup.jsp";
				}

				else if (strSearch.equalsIgnoreCase("onlydistributor")) {
					CreditTransferInfo[] dstrdlrInfo = null;

					String distCode = USER_SESSION.getCommonSess().getUserKey();

					CreditTransferHelper dd = new CreditTransferHelper(iReportContext);
					// Sets the same "onlydistributor" attribute and popup as "fordealeradd", but
					// the key here is the logged-in user's.
					dstrdlrInfo = dd.getCreditDistByDlrList(distCode);
					request.setAttribute("onlydistributor", dstrdlrInfo);
					strTarget = "/jsp/creditDistByDealerPopup.jsp";
				} else if (strSearch.equalsIgnoreCase("balance")) {
					String loginKey = USER_SESSION.getCommonSess().getUserKey();
					String userType = USER_SESSION.getCommonSess().getUserType();
					AccountInfo accountInfo = null;
					BalanceHelper balance = new BalanceHelper(iReportContext);
					// All three types make the same fetch with the login key. Any other type, such
					// as Admin, leaves the "balance" attribute null.
					if(userType.equalsIgnoreCase("Merchant")){
						accountInfo = balance.fetchBalance(loginKey);
					}
					if(userType.equalsIgnoreCase("Distributor")){
						accountInfo = balance.fetchBalance(loginKey);
					}
					if(userType.equalsIgnoreCase("Dealer")){
						accountInfo = balance.fetchBalance(loginKey);
					}
					request.setAttribute("balance", accountInfo);
					strTarget = "/jsp/balanceReport.jsp";

				} else if (strSearch.equalsIgnoreCase("product")) {
					DstrDlrHelper dealerhelper = new DstrDlrHelper(iReportContext);
					String loginType = USER_SESSION.getCommonSess().getUserType();
					String merchantKey = null;
					String dstKey = USER_SESSION.getCommonSess().getUserKey();
					// A merchant searches its own products. Any other user type first resolves the
					// merchant key that its dealer/distributor login belongs to.
					if (loginType.equalsIgnoreCase("Merchant")) {
						merchantKey = USER_SESSION.getCommonSess().getUserKey();
					} else {
						merchantKey = dealerhelper.getMerchantKeyForDlrDst(dstKey);
					}
					String productName = request.getParameter("name");
					ProductHelper ph = new ProductHelper(iReportContext);
					request.setAttribute("product", ph.getActiveProducts(productName, merchantKey));
					strTarget = "/jsp/productPopup.jsp";
				}

				else if (strSearch.equalsIgnoreCase("subproduct")) {
					// The login key serves as the merchant key, and the "name" parameter carries
					// the product id, not a name.
					String merKey = USER_SESSION.getCommonSess().getUserKey();
					String prodid = request.getParameter("name");
					SubProductHelper ph = new SubProductHelper(iReportContext);
					request.setAttribute("subproduct", ph.getActiveSubProducts(prodid, merKey));
					strTarget = "/jsp/subProductPopup.jsp";
				}

				else if (strSearch.equalsIgnoreCase("distributorproduct")) {
					String prodid = request.getParameter("name");
					String loginid = USER_SESSION.getCommonSess().getUserKey();
					ProductHelper ph = new ProductHelper(iReportContext);
					// Distributor products are filtered by the login key and the product id posted
					// as "name".
					request.setAttribute("product", ph.getDistributorProducts(loginid, prodid));
					strTarget = "/jsp/distributorProductPopup.jsp";
				}

				else if (strSearch.equalsIgnoreCase("dealerSubProduct")) {
					String prodid = request.getParameter("name");
					String loginid = USER_SESSION.getCommonSess().getUserKey();
					SubProductHelper ph = new SubProductHelper(iReportContext);
					request.setAttribute("subproduct", ph.getDealerSubProducts(loginid, prodid));
					strTarget = "/jsp/dealerSubProductPopup.jsp";
				}

				else if (strSearch.equalsIgnoreCase("proStockReport")) {
					String loginid = USER_SESSION.getCommonSess().getUserKey();
					String loginType = USER_SESSION.getCommonSess().getUserType();

					LedgerInfo[] ledgerinfo = null;
					LedgerHelper ledger = new LedgerHelper(iReportContext);
					// Stock rows depend on both key and user type. They replace the previous
					// ledger list in the session.
					ledgerinfo = ledger.getProductStockReport(loginid, loginType);

					USER_SESSION.getLedgerSess().removeLedgerInfo();
					USER_SESSION.getLedgerSess().setLedgerInfo(ledgerinfo);

					strTarget = "/jsp/productStockReport.jsp?";
				}

				else if (strSearch.equalsIgnoreCase("dealerListForDist")) {
					String loginid = USER_SESSION.getCommonSess().getUserKey();

					DstrDlrInfo[] dstdlrinfo = null;
					DstrDlrHelper dstdlr = new DstrDlrHelper(iReportContext);
					dstdlrinfo = dstdlr.getDealerListForDistributor(loginid);

					// The dealer list for this distributor replaces the previous list in the
					// session instead of going into the request.
					USER_SESSION.getDstrDlrSess().removeDstrDlrInfo();
					USER_SESSION.getDstrDlrSess().setDstrDlrInfo(dstdlrinfo);

					strTarget = "/jsp/dealerListForDist.jsp?";
				} else if (strSearch.equalsIgnoreCase("serviceCharge")) {
					SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
					Date fd = null;
					Date td = null;
					String userKey = USER_SESSION.getCommonSess().getUserKey();
					String type = "";
					String merchantKey = "";

					// "type" fills the medium field and merchantKey defaults to an empty string.
					// Unlike most reports here, the result goes into a request attribute, so it is
					// not kept in the session.
					Enumeration en = request.getParameterNames();

					while (en.hasMoreElements()) {
						String name = (String) en.nextElement();
						String[] value = request.getParameterValues(name);

						if (name.equals("fromDate")) {
							fd = sf.parse(value[0]);
							String ag = DateUtil.formatDate(fd, "dd/MM/yyyy");
							request.setAttribute("fromDate", ag);
						} else if (name.equals("toDate")) {
							td = sf.parse(value[0]);
							String ag = DateUtil.formatDate(td, "dd/MM/yyyy");
							request.setAttribute("toDate", ag);
						} else if (name.equals("type")) {
							type = value[0];
						} else if (name.equals("merchantKey")) {
							merchantKey = value[0];
						}
					}

					AccountInfo ainfo = new AccountInfo();

					ainfo.setUserKey(userKey);
					ainfo.setFromDate(DateUtil.formatDate(fd, "dd-MMM-yyyy"));
					ainfo.setToDate(DateUtil.formatDate(td, "dd-MMM-yyyy"));
					ainfo.setMerchantKey(merchantKey);
					ainfo.setMedium(type);

					ServiceChargeHelper s = new ServiceChargeHelper(iReportContext);
					LedgerInfo[] llinfo = s.getServiceChargeReport(ainfo);
					request.setAttribute("ledgerInfos", llinfo);

					strTarget = "/jsp/serviceChargeReport.jsp?processingStep=list";

				}

				// FOS popup for the logged-in distributor
				else if (strSearch.equalsIgnoreCase("fosOfDist")) {
					CreditTransferInfo[] dstrdlrInfo = null;

					String distCode = USER_SESSION.getCommonSess().getUserKey();

					CreditTransferHelper dd = new CreditTransferHelper(iReportContext);
					// Credit FOS entries are listed for the logged-in distributor only.
					dstrdlrInfo = dd.getCreditFOSByDistList(distCode);
					request.setAttribute("fosOfDist", dstrdlrInfo);
					strTarget = "/jsp/creditFOSByDistPopup.jsp";
				}

				// Action handler to print the invoice of a transaction
				else if (strSearch.equalsIgnoreCase("printInvoice")) {
					LedgerInfo ledgInfo = null;

					// The parties of the transaction are looked up first. Invoice data is fetched
					// only when the login key matches the from or to party, ignoring case. In
					// every other case null is stored. The old invoice is removed either way, so
					// an earlier invoice is never left in the session.
					String transid = request.getParameter("transid");
					BalanceHelper balance = new BalanceHelper(iReportContext);
					// only the distributor or dealer the credit is between may see its invoice
					LedgerInfo parties = new LedgerInfo();
					parties.setTransactionId(transid);
					parties = new LedgerHelper(iReportContext).getReverseCreditDetails(parties);
					String loginKey = USER_SESSION.getCommonSess().getUserKey();
					if (loginKey.equalsIgnoreCase(parties.getFrom()) || loginKey.equalsIgnoreCase(parties.getTo()))
						ledgInfo = balance.getInvoiceData(transid);

					USER_SESSION.getInvoiceSess().removeSelectedInvoiceInfo();
					USER_SESSION.getInvoiceSess().setSelectedInvoiceInfo(ledgInfo);

					strTarget = "/jsp/printInvoice.jsp";

				}

			}
		} catch (Exception e) {
			// Any exception from any branch, including parse and index errors, ends here. The
			// trace is printed and the user goes back to the login page with a generic message.
			e.printStackTrace();
			USER_SESSION.setException(new Exception("Error in Server"));
			strTarget = "/jsp/login.jsp";
		}

		// One forward serves every outcome, including the login redirect and the error case.
		RequestDispatcher rd = request.getRequestDispatcher(strTarget);
		rd.forward(request, response);
	}

	/**
	 * Builds an .xls sheet. Row 1 holds the date range, row 2 the medium and key, row 4 the
	 * headings, and data starts at row 5. A null result array skips everything and leaves the
	 * response untouched. Exceptions inside are printed and not rethrown.
	 */
	public void exporttoExcel(String[] heading, MerchantPaymentInfo merPayInfo, MerchantPaymentInfo[] resultInfo,
			HttpServletResponse response, WebSession USER_SESSION) throws Exception {
		HSSFWorkbook wb;
		HSSFSheet sheet;

		try {
			if (resultInfo != null) {
				wb = new HSSFWorkbook();
				sheet = wb.createSheet("Transaction Report");
				HSSFRow row = null;
				HSSFCell cell = null;

				// Three styles are used: bold for labels and headings, a date-time format, and the
				// "00.00" number format, which shows 5.5 as 05.50.
				HSSFCellStyle style = wb.createCellStyle();
				HSSFCellStyle cellStyle = wb.createCellStyle();

				cellStyle.setDataFormat(wb.createDataFormat().getFormat("dd/MM/yyyy H:mm:ss"));
				HSSFCellStyle cellStyle1 = wb.createCellStyle();
				cellStyle1.setDataFormat(wb.createDataFormat().getFormat("00.00"));
				HSSFFont font = wb.createFont();
				font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				style.setFont(font);

				// Rows 0 and 3 are never created, so they stay blank as spacing around the filter
				// block.
				row = sheet.createRow(1);
				cell = row.createCell((short) 0);
				cell.setCellValue("From Date: ");
				cell.setCellStyle(style);
				cell = row.createCell((short) 1);
				cell.setCellValue(merPayInfo.getFromDate());
				cell.setCellStyle(cellStyle);
				cell = row.createCell((short) 3);
				cell.setCellValue("To Date: ");
				cell.setCellStyle(style);
				cell = row.createCell((short) 4);
				cell.setCellValue(merPayInfo.getToDate());
				cell.setCellStyle(cellStyle);

				row = sheet.createRow(2);

				cell = row.createCell((short) 0);
				cell.setCellValue("Medium: ");
				cell.setCellStyle(style);
				cell = row.createCell((short) 1);
				// Medium "C" is shown as Cash, and any other value is shown as Product.
				cell.setCellValue(merPayInfo.getMedium().equalsIgnoreCase("C") ? "Cash" : "Product");
				cell.setCellStyle(cellStyle);
				cell = row.createCell((short) 3);

				// The label follows the user type. The value shows the filter merchant key only
				// for Admin; every other user type sees its own login key.
				if (USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Admin")
						|| USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Merchant")) {
					cell.setCellValue("Merchant Key: ");
				} else {
					cell.setCellValue("User Key: ");
				}

				cell.setCellStyle(style);
				cell = row.createCell((short) 4);

				if (USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Admin")) {
					cell.setCellValue(merPayInfo.getMerchantKey());
				} else {
					cell.setCellValue(USER_SESSION.getCommonSess().getUserKey());
				}

				cell.setCellStyle(cellStyle);

				row = sheet.createRow(4);

				for (int k = 0; k < heading.length; k++) {
					cell = row.createCell((short) k);
					cell.setCellValue(heading[k].toString());
					cell.setCellStyle(style);
				}

				// count is the 1-based serial in column 0, and rowIndex begins just below the
				// headings. The third record goes to sheet row 7 with serial 3.
				int count = 0;
				int rowIndex = 5;
				for (int i = 0; i < resultInfo.length; i++) {
					int colIndex = 0;
					count = count + 1;
					row = sheet.createRow((short) rowIndex);
					row.createCell((short) colIndex++).setCellValue(count);
					row.createCell((short) colIndex++).setCellValue(resultInfo[i].getOrderId());

					cell = row.createCell((short) colIndex++);
					cell.setCellValue(resultInfo[i].getTransactiondate());
					cell.setCellStyle(cellStyle);

					// Status "S" becomes Success and anything else Reverse. Payment mode "I"
					// becomes Web, "S" becomes SMS, and any other value POS.
					row.createCell((short) colIndex++).setCellValue(
							resultInfo[i].getTransstatus().equalsIgnoreCase("S") ? "Success" : "Reverse");
					row.createCell((short) colIndex++).setCellValue(
							resultInfo[i].getPaymentmode().equalsIgnoreCase("I") ? "Web"
									: (resultInfo[i].getPaymentmode().equalsIgnoreCase("S") ? "SMS" : "POS"));
					cell = row.createCell((short) colIndex++);
					cell.setCellValue(resultInfo[i].getAmount());
					cell.setCellStyle(cellStyle1);
					row.createCell((short) colIndex++).setCellValue(resultInfo[i].getUserName());

					cell = row.createCell((short) colIndex++);
					cell.setCellValue(resultInfo[i].getCustvalue1());
					cell.setCellStyle(cellStyle);

					// Product medium adds two sub-product cells, so a "P" row has ten cells, one
					// under each of the ten headings.
					if (merPayInfo.getMedium().equalsIgnoreCase("P")) {
						row.createCell((short) colIndex++).setCellValue(resultInfo[i].getSubProductId());
						row.createCell((short) colIndex++).setCellValue(resultInfo[i].getSubProductName());
					}

					rowIndex++;

				}

				// The spreadsheet content type and the attachment header make the browser download
				// the file. The stream is closed once the workbook has been written.
				response.setContentType("application/vnd.ms-excel");
				response.setHeader("Content-Disposition", "attachment; filename=CreditReport.xls");
				OutputStream opt = response.getOutputStream(); // create an output stream for response
				wb.write(opt); // write excel data to output stream

				opt.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the message to the given logger, or to standard output when none is passed.
	 */
	private void println(ILogger ilogger, String msg, LogType type) {

		if (ilogger != null) {

			ilogger.println(msg, type);
		} else {
			System.out.println(msg);

		}

	}

}
