/*
 * Drives the web application through signed-in WebApp.Browser sessions and checks the outcome in
 * the database through query, number and balance. It covers sales orders that a distributor
 * records, and the merchant's approval of their lines, which credits the distributor. It also
 * covers the service charges an admin sets per merchant, and two batch programs run inside the
 * test JVM. The helpers build fixtures in order: a merchant and distributor, then an order whose
 * detail page later MOD pages edit, or a FOS user holding cash and stock. The batch programs are
 * configured through system properties, which are always cleared in finally so one test's setting
 * never reaches the next.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.balance;
import static jisp.itzeas.WebApp.credit;
import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.lastSms;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.postFromOutside;
import static jisp.itzeas.WebApp.query;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;
import jisp.itzeas.server.EASFOSProcessing;
import jisp.itzeas.server.MonthlyServiceCharge;

/** Sales orders and their approval, service charges, and the two batch programs. */
public class SalesOrderJobsTest
{
	@Test
	public void distributorRecordsASalesOrderAndItsLines() throws Exception
	{
		// Creates merchant SO7A with distributor SO7AD and returns a session signed in as that
		// distributor.
		Browser distributor = distributor("SO7A", "SO7AD", "9700000011");
		// Leaves the new order SO7-1 current in the session, so the detail and MOD pages below act
		// on it.
		String details = order(distributor, "SO7-1");
		// Adds a cash line (type C) of 1000 through the line form taken from the details page.
		String page = distributor.post("/servlet/AddModSalesOrderDetServlet", fields(details, "type", "C", "amount", "1000"));
		assertEquals("Record Added Successfully.", message(page));
		// Finds the index of the row that shows the C cell and opens that line for modification.
		page = distributor.get("/jsp/salesOrderDetails.jsp?mode=MOD&index=" + rowIndex(page, "index", "<td>C</td>"));
		assertEquals("Record Modified Successfully.", message(distributor.post("/servlet/AddModSalesOrderDetServlet",
			fields(page, "amount", "1500"))));
		// The modified amount is stored on the line, which still has status W because nobody has
		// approved it yet.
		assertEquals(1500, number("SELECT D.AMOUNT FROM TBLEASALESORDERDET D JOIN TBLEASALESORDER S"
			+ " ON S.SALESORDERKEY = D.SALESORDERKEY WHERE S.CHEQUENO = 'SO7-1' AND D.STATUS = 'W'"), 0.001);
		// The MOD page has no order key in its URL; it edits the order that order() opened earlier
		// in this session.
		page = distributor.get("/jsp/addModSalesOrder.jsp?mode=MOD");
		assertEquals("Record Modified Successfully.", message(distributor.post("/servlet/AddModSalesOrderServlet",
			fields(page, "bankName", "City Bank", "totalAmount", "1500"))));
		// Matching on AMOUNT = 1500 shows that the order total was updated together with the bank
		// name.
		assertEquals("City Bank", query("SELECT BANKNAME FROM TBLEASALESORDER WHERE CHEQUENO = 'SO7-1' AND AMOUNT = 1500"));
		// The order is stored under the merchant key even though the distributor entered it.
		assertEquals("SO7A", query("SELECT MERCHANTKEY FROM TBLEASALESORDER WHERE CHEQUENO = 'SO7-1'"));
	}

	@Test
	public void merchantApprovesLinesWhichCreditTheDistributor() throws Exception
	{
		Browser distributor = distributor("SO7B", "SO7BD", "9700000021");
		Browser merchant = new Browser();
		merchant.login("SO7Buser", "pw");
		// Each pack is worth 200, so the product line below of 3 packs for 600 matches 3 × 200.
		String productId = newProduct(merchant, "SO7B");
		String details = order(distributor, "SO7-2");
		distributor.post("/servlet/AddModSalesOrderDetServlet", fields(details, "type", "C", "amount", "1000"));
		distributor.post("/servlet/AddModSalesOrderDetServlet", fields(details, "type", "P", "productid", productId,
			"productQuantity", "3", "amount", "600"));
		String approve = waitingLines(merchant, "SO7BD", "SO7-2");
		// Approves only the cash line, by posting the extRec value of its checkbox.
		String page = merchant.post("/servlet/SalesOrderApproveServlet", "extRec", checkbox(approve, "<td>C</td>"));
		assertEquals("You have Successfully Creadited 1 No. of Acknowledge To Distributor SO7BD Name", message(page));
		assertEquals(1000, balance("SO7BD", "C"), 0.001);
		assertTrue(lastSms("9700000021").contains("You have been credited Rs.1000.00 by SO7B Ltd"));
		// Reloads the approval page: the approved cash line is no longer waiting, while the
		// product line still is.
		approve = waitingLines(merchant, "SO7BD", "SO7-2");
		assertFalse(approve.contains("<td>C</td>"));
		merchant.post("/servlet/SalesOrderApproveServlet", "extRec", checkbox(approve, "<td>P</td>"));
		// The product balance is kept in money (600) and, separately, in stock as a pack count
		// (3).
		assertEquals(600, balance("SO7BD", "P"), 0.001);
		assertEquals(3, number("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SO7BD'"), 0);
		assertTrue(lastSms("9700000021").contains("You have been credited 3 no. of SO7B Pack Product of Rs. 600.00"));
		// Once every line is approved, the order drops out of the distributor's sales order list.
		assertFalse(merchant.post("/servlet/SalesOrderListServlet", "distributorKey", "SO7BD").contains("SO7-2"));
	}

	@Test
	public void aChequeNumberAlreadyUsedIsRefused() throws Exception
	{
		Browser distributor = distributor("SO7E", "SO7ED", "9700000031");
		order(distributor, "SO7-3");
		String form = distributor.get("/jsp/addModSalesOrder.jsp?mode=ADD");
		// The lower-case "so7-3" is refused against the stored "SO7-3", so the cheque check
		// ignores case.
		assertEquals("Cheque No. Already Exist.", message(distributor.post("/servlet/AddModSalesOrderServlet",
			fields(form, "chequeNo", "so7-3", "chequeDate", "01/12/2026", "totalAmount", "10"))));
		// SO7-4 becomes the current order, so the MOD page below edits it rather than SO7-3.
		order(distributor, "SO7-4");
		String page = distributor.get("/jsp/addModSalesOrder.jsp?mode=MOD");
		// Renaming SO7-4's cheque to an existing number is refused just as an add is.
		assertEquals("Cheque No. Already Exist.", message(distributor.post("/servlet/AddModSalesOrderServlet",
			fields(page, "chequeNo", "SO7-3"))));
		// Only one order carries that cheque number after both refusals.
		assertEquals(1L, query("SELECT COUNT(*) FROM TBLEASALESORDER WHERE UPPER(CHEQUENO) = 'SO7-3'"));
	}

	@Test
	public void adminSetsServiceChargesThatNewDistributorsAndDealersPay() throws Exception
	{
		Browser merchant = newMerchant("SO7C");
		Browser admin = new Browser();
		admin.login("admin", "admin");
		String list = admin.get("/servlet/ServiceChargeListServlet");
		// Opens the service charge row of merchant SO7C, located by the cell text ">SO7C<".
		String page = admin.get("/jsp/serviceCharge.jsp?extRec=" + rowIndex(list, "extRec", ">SO7C<"));
		page = admin.post("/servlet/ServiceChargeServlet", fields(page, "distributorInitial", "100", "distributorMonthly", "50",
			"dealerInitial", "40", "dealerMonthly", "20"));
		assertEquals("Service Charge Save Successfully", message(page));
		// Saving again from the returned page updates the same row; only distributorInitial
		// changes, to 150.
		assertEquals("Service Charge Save Successfully", message(admin.post("/servlet/ServiceChargeServlet",
			fields(page, "distributorInitial", "150"))));
		assertEquals(150, number("SELECT DISTINITIAL FROM TBLEASERVICECHARGE WHERE MERCHANTKEY = 'SO7C'"), 0.001);
		// An unknown action value is refused, and the dealer charge stays at 40.
		assertEquals("Invalid Action.", message(admin.post("/servlet/ServiceChargeServlet", fields(page, "action", "SO7"))));
		assertEquals(40, number("SELECT DLRINITIAL FROM TBLEASERVICECHARGE WHERE MERCHANTKEY = 'SO7C'"), 0.001);
		String form = merchant.get("/jsp/addDstrDlr.jsp");
		// Adds one distributor (D) and one dealer (L) with initialCharge Y, so each is debited its
		// initial charge at creation.
		for (String[] user : new String[][] {{"D", "SO7CD", "9700000041"}, {"L", "SO7CL", "9700000042"}})
			assertTrue(message(merchant.post("/servlet/AddDstrDlrServlet", fields(form, "merchantName", "SO7C Ltd", "type", user[0],
				"dstrdlrCode", user[1], "dstrdlrName", user[1], "pincode", "411001", "email", user[1] + "@example.com",
				"mobileNo", user[2], "initialCharge", "Y"))).contains("Debited Successfully"));
		// Worked numbers: the distributor pays 150 and the dealer 40, and the merchant is credited
		// 150 + 40 = 190.
		assertEquals(-150, balance("SO7CD", "C"), 0.001);
		assertEquals(-40, balance("SO7CL", "C"), 0.001);
		assertEquals(190, balance("SO7C", "C"), 0.001);
	}

	@Test
	public void monthlyChargeDebitsEveryDistributorAndDealer() throws Exception
	{
		Browser merchant = merchantWithMonthlyCharges("SO7M");
		newDstrDlr(merchant, "SO7M", "D", "SO7MD", "", "9700000051");
		newDstrDlr(merchant, "SO7M", "L", "SO7ML", "SO7MD", "9700000052");
		// The batch program posts to the URL set in its property; here it calls the servlet, which
		// debits the monthly charges.
		String log = monthlyCharge(WebApp.base() + "/servlet/MonthlyServiceChargeServlet");
		assertTrue(log, log.contains("MonthlyServiceCharge Log: 0,Monthly Service Charge Collected Successfully on"));
		// The second run posts to a peer that answers "0", so its log shows code 0 without a
		// second debit, as the balances below confirm.
		assertTrue(monthlyCharge(WebApp.peerAnswering("0")).contains("MonthlyServiceCharge Log: 0,"));
		assertEquals(-50, balance("SO7MD", "C"), 0.001);
		assertEquals(-20, balance("SO7ML", "C"), 0.001);
		// 50 from the distributor plus 20 from the dealer gives the merchant 70.
		assertEquals(70, balance("SO7M", "C"), 0.001);
	}

	@Test
	public void monthlyChargeRefusesACallerOutsideTheAllowList() throws Exception
	{
		Browser merchant = merchantWithMonthlyCharges("SO7R");
		newDstrDlr(merchant, "SO7R", "D", "SO7RD", "", "9700000053");
		// A caller outside the allow list gets -4000, and nothing is debited.
		assertEquals("-4000,You are not authorised to access this page", postFromOutside("/servlet/MonthlyServiceChargeServlet", ""));
		assertEquals(0, balance("SO7RD", "C"), 0.001);
	}

	@Test
	public void endOfDaySweepReturnsFosCashAndStockToTheDistributor() throws Exception
	{
		// Sets up distributor SO7FD with 1300 cash and 7 packs worth 200, of which 300 cash and 2
		// packs (400) go to FOS user SO7FF.
		fosWithCashAndStock("SO7F", "9700000061");
		String log = sweep("SO7F");
		// The sweep returns both cash and product, logging one line for each kind.
		assertTrue(log, log.contains("Cash Reverse Back From SO7FF") && log.contains("Product Reverse Back From SO7FF"));
		assertEquals(0, balance("SO7FF", "C"), 0.001);
		assertEquals(0, balance("SO7FF", "P"), 0.001);
		assertEquals(0, number("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SO7FF'"), 0);
		// Everything comes back to the distributor: 1000 + 300 = 1300 cash, and 5 + 2 = 7 packs
		// worth 1400.
		assertEquals(1300, balance("SO7FD", "C"), 0.001);
		assertEquals(1400, balance("SO7FD", "P"), 0.001);
		assertEquals(7, number("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SO7FD'"), 0);
		// Each kind of return is booked as a FOS-DST ledger row from the FOS user, two in all.
		assertEquals(2L, query("SELECT COUNT(*) FROM TBLEALEDGER WHERE TRANSFROM = 'SO7FF' AND TRANSFERTYPE = 'FOS-DST'"));
	}

	@Test
	public void endOfDaySweepWithoutItsMerchantKeyDoesNothing() throws Exception
	{
		fosWithCashAndStock("SO7G", "9700000071");
		// Without the MERCHANTKEY property the program logs both errors and moves nothing.
		String log = sweep(null);
		assertTrue(log, log.contains("MERCHANTKEY not found in EASFOSProcessing property file")
			&& log.contains("Invalid Merchant Key."));
		assertEquals(300, balance("SO7GF", "C"), 0.001);
		assertEquals(400, balance("SO7GF", "P"), 0.001);
		assertEquals(0L, query("SELECT COUNT(*) FROM TBLEALEDGER WHERE TRANSFERTYPE = 'FOS-DST' AND TRANSFROM = 'SO7GF'"));
	}

	/** A distributor code of a new merchant key, signed in. */
	private static Browser distributor(String merchantKey, String code, String mobileNo) throws Exception
	{
		// newDstrDlr returns the new user's sign-in pair: user id first, password second.
		String[] user = newDstrDlr(newMerchant(merchantKey), merchantKey, "D", code, "", mobileNo);
		Browser distributor = new Browser();
		distributor.login(user[0], user[1]);
		return distributor;
	}

	/** The distributor adds a sales order paid by chequeNo and opens it; the page to add its lines. */
	private static String order(Browser distributor, String chequeNo) throws Exception
	{
		distributor.get("/servlet/SalesOrderListServlet");
		String form = distributor.get("/jsp/addModSalesOrder.jsp?mode=ADD");
		assertEquals("Record Added Successfully.", message(distributor.post("/servlet/AddModSalesOrderServlet",
			fields(form, "chequeNo", chequeNo, "chequeDate", "05/12/2026", "bankName", "State Bank", "totalAmount", "1600"))));
		String list = distributor.get("/servlet/SalesOrderListServlet");
		// Opens the detail list of the row showing chequeNo; this also makes that order the
		// session's current one.
		return distributor.get("/servlet/SalesOrderDetailListServlet?extRec=" + rowIndex(list, "extRec", chequeNo));
	}

	/** The merchant's approval page of the distributor's order paid by chequeNo. */
	private static String waitingLines(Browser merchant, String code, String chequeNo) throws Exception
	{
		// Posts the acknowledgement page's form with distributorKey set, which lists that
		// distributor's orders for approval.
		String list = merchant.post("/servlet/SalesOrderListServlet", fields(merchant.get("/jsp/salesOrderAckno.jsp"),
			"distributorKey", code));
		return merchant.get("/servlet/SalesOrderDetailListServlet?extRec=" + rowIndex(list, "extRec", chequeNo));
	}

	/** The value of the checkbox in the row that shows text. */
	private static String checkbox(String page, String text)
	{
		// Splitting on "<tr>" gives one chunk per table row, so the extRec search stays inside the
		// row that holds text.
		for (String row : page.split("<tr>"))
			if (row.contains(text))
			{
				Matcher m = Pattern.compile("name=\"extRec\" value=\"(\\d+)\"").matcher(row);
				if (m.find())
					return m.group(1);
			}
		// No matching row, or no checkbox in it, fails the test with this message.
		throw new AssertionError(text + " is not listed");
	}

	/** The merchant's product key + " Pack": two sub-products of 100, so worth 200; its id. */
	private static String newProduct(Browser merchant, String key) throws Exception
	{
		// The sub-product is worth 100, and the detail below adds it twice, so the pack is worth
		// 200.
		merchant.post("/servlet/AddSubProductServlet", "subproductname", key + " Card", "subproductvalue", "100");
		merchant.post("/servlet/AddProductServlet", "productname", key + " Pack", "distributordiscount", "0", "dealerdiscount", "0");
		String list = merchant.get("/servlet/ProductListServlet");
		// Opening the product's detail list makes it current, so the addProductDetail page adds to
		// this product.
		merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", key + " Pack"));
		merchant.post("/servlet/AddProductDetailServlet", fields(merchant.get("/jsp/addProductDetail.jsp"), "subproductid",
			(String) query("SELECT SUBPRODUCTID FROM TBLEASUBPRODUCT WHERE MERCHANTKEY = '" + key + "'"), "quantity", "2"));
		return (String) query("SELECT PRODUCTID FROM TBLEAPRODUCT WHERE MERCHANTKEY = '" + key + "'");
	}

	/** A new merchant key whose distributors pay 50 and dealers 20 a month, signed in. */
	private static Browser merchantWithMonthlyCharges(String key) throws Exception
	{
		Browser merchant = newMerchant(key);
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// Posts directly with action A; the initial charges are 0, so the new users in these tests
		// are only charged monthly.
		admin.post("/servlet/ServiceChargeServlet", "merchantKey", key, "merchantName", key + " Ltd", "action", "A",
			"distributorInitial", "0", "distributorMonthly", "50", "dealerInitial", "0", "dealerMonthly", "20");
		return merchant;
	}

	/** Merchant key with distributor key+"D" (1000 cash, 5 packs) and its FOS user key+"F" (300 cash, 2 packs of 200). */
	private static void fosWithCashAndStock(String key, String mobileNo) throws Exception
	{
		// The FOS number replaces the tenth digit with 9, so "9700000061" becomes "9700000069".
		String fosMobileNo = mobileNo.substring(0, 9) + "9";
		Browser merchant = newMerchant(key);
		newDstrDlr(merchant, key, "D", key + "D", "", mobileNo);
		String productId = newProduct(merchant, key);
		credit(merchant, key + "D", "type", "C", "amount", "1300");
		credit(merchant, key + "D", "type", "P", "productid", productId, "productvalue", "200", "quantity", "7");
		merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", key, "distributorKey", key + "D",
			"distributorName", "", "dstrdlrCode", key + "F", "dstrdlrName", key + " Field", "mobileNo", fosMobileNo);
		Browser gateway = new Browser();
		// Both numbers are verified before the SMS transfers, which are refused from unverified
		// numbers.
		gateway.post("/servlet/MobileVerificationServlet", "merchanttypekey", key, "mobileno", mobileNo, "dstrdlrcode", key + "D");
		gateway.post("/servlet/MobileVerificationServlet", "merchanttypekey", key, "mobileno", fosMobileNo, "dstrdlrcode", key + "F");
		// A reply beginning with "0," means the transfer was booked.
		assertTrue(gateway.post("/servlet/SMSCreditFosByDistrServlet", "merchanttypekey", key, "mobileno", mobileNo,
			"fosmobileno", fosMobileNo, "amount", "300").startsWith("0,"));
		assertTrue(gateway.post("/servlet/SMSProductFosByDistrServlet", "merchanttypekey", key, "mobileno", mobileNo,
			"fosmobileno", fosMobileNo, "productid", productId, "quantity", "2").startsWith("0,"));
	}

	/** What MonthlyServiceCharge logs, posting to url. */
	private static String monthlyCharge(String url) throws Exception
	{
		// MonthlyServiceCharge takes its target URL from this property.
		System.setProperty("ItzEASURL.MonthlyServiceChargeUrl", url);
		try
		{
			return run(() -> MonthlyServiceCharge.main(new String[0]));
		}
		finally
		{
			// Clears the property even if the run fails, so a later test never sees this URL.
			System.clearProperty("ItzEASURL.MonthlyServiceChargeUrl");
		}
	}

	/** What EASFOSProcessing logs, its MERCHANTKEY setting merchantKey (or missing if null). */
	private static String sweep(String merchantKey) throws Exception
	{
		// With null the property stays unset, which exercises the program's missing-key path.
		if (merchantKey != null)
			System.setProperty("EASFOSProcessing.MERCHANTKEY", merchantKey);
		try
		{
			return run(() -> EASFOSProcessing.main(new String[0]));
		}
		finally
		{
			System.clearProperty("EASFOSProcessing.MERCHANTKEY");
		}
	}

	/**
	 * Lets a main method that throws checked exceptions be passed as a lambda, which Runnable does
	 * not allow.
	 */
	private interface Program
	{
		void run() throws Exception;
	}

	/** What a batch program prints to standard output; its System.exit(0) ends only the program. */
	private static String run(Program program) throws Exception
	{
		// Keeps the real standard output so it can be restored after the program runs.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Permits everything except exit: a call to System.exit throws "exit <status>" instead of
		// ending the test JVM.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		// Autoflush makes sure every println reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try
		{
			program.run();
		}
		catch (SecurityException e)
		{
			// A program that calls exit must exit with status 0; a program that returns normally
			// also passes.
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			System.setOut(out);
			// Removes the manager so later code in the JVM can exit normally.
			System.setSecurityManager(null);
		}
		return printed.toString();
	}

	private static double number(String sql) throws Exception
	{
		// Goes through Number, so any numeric column type the database returns compares as a
		// double.
		return ((Number) query(sql)).doubleValue();
	}
}
