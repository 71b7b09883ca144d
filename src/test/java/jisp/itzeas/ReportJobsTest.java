/*
 * Checks credit, commission, reversal, payment, statement, balance, stock and service-charge
 * reports, Excel exports and search pickers against one set of movements. movements runs once
 * before any test: it signs in the admin, builds merchant RPT with distributor RPTD, dealer RPTL
 * and FOS user RPTF, a product of seven 10-value sub-products, credits in cash and product, a
 * distributor credit to the dealer and to the FOS user, one reversed credit, a customer payment
 * and a charged dealer. The tests share the static Browser sessions and only read, so their order
 * does not matter, and report and excel wrap the common form and export calls.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.credit;
import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Reports and pickers, on movements this class makes once. */
public class ReportJobsTest
{
	/**
	 * Reports are asked for today only, in the dd/MM/yyyy form the pages take, so each movement
	 * made in movements falls in range.
	 */
	private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	private static Browser admin = new Browser();
	private static Browser merchant;
	private static Browser distributor = new Browser();
	private static Browser dealer = new Browser();
	private static String dealerRequest;

	@BeforeClass
	public static void movements() throws Exception
	{
		admin.login("admin", "admin");
		// dstrCommission 5 is the setting that the commission report later lists as 5.0.
		merchant = newMerchant("RPT", "dstrCommission", "5");
		String[] d = newDstrDlr(merchant, "RPT", "D", "RPTD", "", "9100000101");
		String[] l = newDstrDlr(merchant, "RPT", "L", "RPTL", "RPTD", "9100000102");
		merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", "RPT", "distributorKey", "RPTD",
			"distributorName", "", "dstrdlrCode", "RPTF", "dstrdlrName", "Fos", "mobileNo", "9100000103");
		distributor.login(d[0], d[1]);
		dealer.login(l[0], l[1]);
		merchant.post("/servlet/AddSubProductServlet", "subproductname", "RPT Ten", "subproductvalue", "10");
		merchant.post("/servlet/AddProductServlet", "productname", "RPT Pack", "distributordiscount", "0", "dealerdiscount", "0");
		merchant.get("/servlet/ProductListServlet");
		// extRec=0 picks the first row of the product list, which is RPT Pack since RPT has no
		// other product.
		merchant.get("/servlet/ProductDetailListServlet?extRec=0");
		String form = merchant.get("/jsp/addProductDetail.jsp");
		// The product id is read from the hidden productid field of the add-detail form.
		String productId = form.split("name=\"productid\" value=\"")[1].split("\"")[0];
		String subProduct = merchant.get("/servlet/CommonSearchServlet?search=subproduct&name=RPT").split("pick\\('")[1].split("'")[0];
		merchant.post("/servlet/AddProductDetailServlet", fields(form, "subproductid", subProduct, "quantity", "7"));
		credit(merchant, "RPTD", "type", "C", "amount", "1000");
		credit(merchant, "RPTL", "type", "C", "amount", "500");
		// A product credit of 2 units at 70 each, 140 in all, which the product reports list.
		credit(merchant, "RPTD", "type", "P", "productid", productId, "productvalue", "70", "quantity", "2");
		// Each distributor credit is two steps: the first post returns a confirm page whose fields
		// are posted to the confirm servlet.
		String confirm = distributor.post("/servlet/CreditDlrByDistrServlet", fields(distributor.get("/jsp/creditDealerByDistributor.jsp"),
			"dealerKey", "RPTL", "type", "C", "amount", "100"));
		distributor.post("/servlet/ConfirmCreditDlrByDistrServlet", fields(confirm));
		confirm = distributor.post("/servlet/CreditFosByDistrServlet", fields(distributor.get("/jsp/creditFosByDistributor.jsp"),
			"fosKey", "RPTF", "type", "C", "amount", "50"));
		distributor.post("/servlet/ConfirmCreditFosByDistrServlet", fields(confirm));
		// The id of the merchant's 500 credit to RPTL, kept for the reversal report and reversed
		// straight away.
		dealerRequest = (String) query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE TRANSTO = 'RPTL' AND TRANSFROM = 'RPT'");
		merchant.post("/servlet/ReverseCreditTransServlet", "processStep", "reverse", "requestId", dealerRequest);
		// A customer payment of 40 posted without signing in, for dealer RPTL with order id
		// RPTORD1.
		new Browser().post("/servlet/PostCustTransServlet", "merchantKey", "RPT", "dstDlrKey", "RPTL", "medium", "C", "amount", "40",
			"subProuctId", "1", "orderId", "RPTORD1", "narration", "bill", "customField1", "ACC40", "customField2", "", "customField3", "");
		// A dealer initial charge of 20 is set before adding RPTL2 with initialCharge Y, so the
		// service charge report has a row of 20 for today.
		admin.post("/servlet/ServiceChargeServlet", "action", "A", "merchantKey", "RPT", "merchantName", "RPT Ltd",
			"distributorInitial", "10", "distributorMonthly", "5", "dealerInitial", "20", "dealerMonthly", "2");
		merchant.post("/servlet/AddDstrDlrServlet", "merchantKey", "RPT", "merchantName", "RPT Ltd", "type", "L", "distributorKey", "",
			"distributorName", "", "dstrdlrCode", "RPTL2", "dstrdlrName", "Charged", "addr1", "", "addr2", "", "city", "", "state", "",
			"pincode", "", "email", "", "mobileNo", "9100000104", "terminalNo", "", "panNo", "", "pin", "", "reqPIN", "N",
			"initialCharge", "Y");
	}

	@Test
	public void creditReportsListTheCreditsOfEachUser() throws Exception
	{
		String page = report(merchant, "Merchant", "C");
		assertTrue(page, page.contains("<td>1000.0</td><td>52.63") && page.contains("<td>500.0</td>"));
		assertTrue(report(admin, "Admin", "C", "merchantKey", "RPT").contains("<td>1000.0</td>"));
		page = report(distributor, "Distributor", "C");
		assertTrue(page, page.contains("<td>100.0</td>") && page.contains("<td>1000.0</td>"));
		assertTrue(report(dealer, "Dealer", "C").contains("<td>100.0</td>"));
		page = report(merchant, "Merchant", "P");
		assertTrue(page, page.contains("RPT Pack</td><td>2</td>") && page.contains("<td>140.0</td>"));
		// A date range in 2000 holds none of these movements, so the 1000 credit must not appear.
		assertFalse(report(merchant, "Merchant", "C", "fromDate", "01/01/2000", "toDate", "02/01/2000").contains("<td>1000.0</td>"));
		page = merchant.post("/servlet/CommonCreditReportServlet", "action", "Merchant", "dstrdlrCode", "RPTD", "type", "C", "mode", "view");
		assertTrue(page, page.contains("<td>1000.0</td>") && !page.contains("<td>500.0</td>"));
		// Filtered to dealer RPTL, the distributor sees its 100 credit to the dealer and not the
		// 1000 it received.
		page = distributor.post("/servlet/CommonCreditReportServlet", "action", "Distributor", "dealerKey", "RPTL", "type", "C", "mode", "view");
		assertTrue(page, page.contains("<td>100.0</td>") && !page.contains("<td>1000.0</td>"));
	}

	@Test
	public void commissionAndFosReports() throws Exception
	{
		String page = merchant.post("/servlet/CommonCreditReportServlet", "action", "commissionRPT", "fromDate", TODAY, "toDate", TODAY,
			"type", "C");
		assertTrue(page, page.contains("RPTD") && page.contains("<td>5.0</td><td>52.63"));
		page = distributor.post("/servlet/CommonCreditReportServlet", "action", "distrCrdRepFos", "fromDate", TODAY, "toDate", TODAY,
			"fosKey", "RPTF", "type", "C");
		assertTrue(page, page.contains("<td>50.0</td>"));
	}

	@Test
	public void creditAndPaymentReportsExportToExcel() throws Exception
	{
		HSSFSheet sheet = excel(merchant, "/servlet/CommonCreditReportServlet?action=Merchant&type=C&mode=export");
		assertTrue(sheet.getLastRowNum() >= 3);
		sheet = excel(merchant, "/servlet/CommonCreditReportServlet?action=Merchant&dstrdlrCode=RPTD&type=C&mode=export");
		// With the report filtered to RPTD, the cell at row 5, column 6 of the sheet holds the
		// 1000 credit.
		assertEquals("1000.0", sheet.getRow(5).getCell(6).toString());
		sheet = excel(admin, "/servlet/CommonSearchServlet?search=MerchantPaymentRPT&merchantKey=RPT&type=C&mode=export");
		String cells = "";
		// Every cell of every non-null row is joined with "|" so the header pair "Merchant Key:
		// |RPT|" can be found in order.
		for (int i = 0; i <= sheet.getLastRowNum(); i++)
			for (int j = 0; sheet.getRow(i) != null && j < sheet.getRow(i).getLastCellNum(); j++)
				cells += sheet.getRow(i).getCell(j) + "|";
		assertTrue(cells, cells.contains("RPTORD1") && cells.contains("Merchant Key: |RPT|"));
	}

	@Test
	public void reversalPaymentAndServiceChargeReports() throws Exception
	{
		String page = merchant.post("/servlet/CommonSearchServlet", fields(merchant.get("/jsp/creditReversalReport.jsp")));
		assertTrue(page, page.contains(dealerRequest) && page.contains("<td>500.0</td>"));
		page = merchant.post("/servlet/CommonSearchServlet", "search", "MerchantPaymentRPT", "fromDate", TODAY, "toDate", TODAY,
			"type", "C", "mode", "view");
		assertTrue(page, page.contains("RPTORD1") && page.contains("<td>40.0</td>") && page.contains("ACC40"));
		assertTrue(dealer.post("/servlet/CommonSearchServlet", "search", "MerchantPaymentRPT", "fromDate", TODAY, "toDate", TODAY,
			"type", "C", "mode", "view").contains("RPTORD1"));
		page = admin.post("/servlet/CommonSearchServlet", "search", "serviceCharge", "merchantKey", "RPT", "type", "I",
			"fromDate", TODAY, "toDate", TODAY);
		assertTrue(page, page.contains("<td>20.0</td>"));
		// A range in 2020 holds no charge from today, so the 20 must not appear.
		assertFalse(admin.post("/servlet/CommonSearchServlet", "search", "serviceCharge", "merchantKey", "RPT", "type", "I",
			"fromDate", "01/01/2020", "toDate", "31/12/2020").contains("<td>20.0</td>"));
	}

	@Test
	public void statementBalanceAndStockReports() throws Exception
	{
		String page = dealer.post("/servlet/CommonSearchServlet", "search", "AccountStatementRPT", "fromDate", TODAY, "toDate", TODAY);
		// The dealer's running balance is 500 credited, 500 reversed, 100 from the distributor and
		// 40 paid, ending at 60 in the last row.
		assertTrue(page, page.contains("<td>500.0</td>") && page.contains("<td>-500.0</td>") && page.contains("<td>-40.0</td>")
			&& page.contains("<td>60.0</td></tr>\n\n</table>"));
		page = merchant.post("/servlet/CommonSearchServlet", "search", "AccountStatementRPT", "fromDate", TODAY, "toDate", TODAY);
		// -1640.0 is the merchant's running total after its credits of 1000, 500 and 140 (2 × 70).
		assertTrue(page, page.contains("<td>-1000.0</td>") && page.contains("<td>-1640.0</td></tr>"));
		page = dealer.get("/servlet/CommonSearchServlet?search=balance");
		assertTrue(page, page.contains("<td>Balance</td><td>60.0</td>"));
		page = merchant.get("/servlet/CommonSearchServlet?search=merBulkBalanceRPT&distdlrType=D");
		assertTrue(page, page.contains("RPTD") && page.contains("<td>140.0</td>") && !page.contains("RPTL"));
		assertTrue(merchant.get("/servlet/CommonSearchServlet?search=merBulkBalanceRPT&distdlrType=L").contains("<td>60.0</td>"));
		assertTrue(distributor.get("/servlet/CommonSearchServlet?search=distBulkBalReport").contains("RPTL"));
		page = merchant.post("/servlet/CommonSearchServlet", "search", "merBulkTransRPT", "fromDate", TODAY, "toDate", TODAY, "type", "C");
		assertTrue(page, page.contains("RPTL"));
		// The detail report is opened by the row index of RPTL in the bulk transaction report just
		// fetched.
		page = merchant.get("/servlet/CommonSearchServlet?search=merBulkTransDetailRPT&extRec=" + WebApp.rowIndex(page, "extRec", "RPTL")
			+ "&date1=" + TODAY + "&date2=" + TODAY);
		assertTrue(page, page.contains("RPTORD1") && page.contains("ACC40"));
		page = distributor.get("/servlet/CommonSearchServlet?search=proStockReport");
		assertTrue(page, page.contains("RPT Pack</td><td>2</td>"));
		assertTrue(distributor.get("/servlet/CommonSearchServlet?search=dealerListForDist").contains("RPTL"));
		String request = (String) query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE TRANSFROM = 'RPTD' AND TRANSTO = 'RPTL'");
		page = distributor.get("/servlet/CommonSearchServlet?search=printInvoice&transid=" + request);
		assertTrue(page, page.contains("<td>Amount</td><td>100.0</td>"));
		// A distributor of another merchant must not see the invoice of this transfer.
		String[] other = newDstrDlr(newMerchant("RPT2"), "RPT2", "D", "RPT2D", "", "9100000105");
		Browser stranger = new Browser();
		stranger.login(other[0], other[1]);
		assertFalse(stranger.get("/servlet/CommonSearchServlet?search=printInvoice&transid=" + request).contains("<td>Amount</td>"));
	}

	@Test
	public void pickersListTheRightRows() throws Exception
	{
		assertTrue(admin.get("/servlet/CommonSearchServlet?search=merchant").contains("'RPT'"));
		String page = merchant.get("/servlet/CommonSearchServlet?search=dealer&searchByName=L&name=");
		assertTrue(page, page.contains("'RPTL'") && !page.contains("'RPTD'"));
		assertTrue(dealer.get("/servlet/CommonSearchServlet?search=merDealer&dealer=RPTL").contains("'RPT'"));
		assertTrue(dealer.get("/servlet/CommonSearchServlet?search=product&name=RPT").contains("'RPT Pack'"));
		// message returns null here, so a search that finds no product shows no message.
		assertNull(message(merchant.get("/servlet/CommonSearchServlet?search=product&name=nothing")));
	}

	private static String report(Browser user, String action, String type, String... changes) throws Exception
	{
		// The report form is type and mode=view first, then the caller's changes, all as
		// name/value pairs.
		String[] form = new String[changes.length + 4];
		form[0] = "type";
		form[1] = type;
		form[2] = "mode";
		form[3] = "view";
		System.arraycopy(changes, 0, form, 4, changes.length);
		String[] fields = fields(user.get("/jsp/creditMerchantReport.jsp"), form);
		// The first field of the report page must carry the action expected for this user's role.
		assertEquals(action, fields[1]);
		return user.post("/servlet/CommonCreditReportServlet", fields);
	}

	private static HSSFSheet excel(Browser user, String path) throws Exception
	{
		// The same day range is appended to every export path, whose query string already has a
		// '?', and the bytes are read as an Excel workbook whose first sheet is returned.
		byte[] workbook = user.bytes(path + "&fromDate=" + TODAY + "&toDate=" + TODAY, null, null);
		return new HSSFWorkbook(new java.io.ByteArrayInputStream(workbook)).getSheetAt(0);
	}
}
