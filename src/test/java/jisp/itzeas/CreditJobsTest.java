/*
 * Signs in merchants made by WebApp.newMerchant, adds distributors, dealers and a FOS user, then
 * posts credit, file-upload and reversal forms and checks the page messages, the SMS sent and the
 * ledger through balance and direct SQL. A cash credit of A with commission c% leaves A / (1 -
 * c/100) with the receiver and takes only A from the sender. Crediting a product stocks its
 * sub-products for the receiver. Tests that point the SMS gateway property at a peer put the push
 * servlet back in a finally block.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.balance;
import static jisp.itzeas.WebApp.credit;
import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.lastSms;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.query;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Credits through the web, and the ledger rules they rest on. */
public class CreditJobsTest
{
	@Test
	public void merchantCreditsADistributorCashWithItsCommission() throws Exception
	{
		Browser merchant = newMerchant("CR1", "dstrCommission", "5", "maxCreditAmt", "10000");
		newDstrDlr(merchant, "CR1", "D", "CR1D", "", "9500000001");
		String page = credit(merchant, "CR1D", "type", "C", "amount", "1000");
		assertTrue(message(page), message(page).contains("has been successfully credited Rs.1000.00"));
		// The 5% distributor commission grosses up the credit: 1000 / 0.95 = 1052.63 lands with
		// CR1D, all of it under cash type "C", while the merchant's balance falls by just 1000.
		assertEquals(1000 / 0.95, balance("CR1D", null), 0.001);
		assertEquals(1000 / 0.95, balance("CR1D", "C"), 0.001);
		assertEquals(-1000, balance("CR1", null), 0.001);
		// The SMS shows the grossed-up amount rounded to two places.
		assertTrue(lastSms("9500000001").contains("credited Rs.1052.63"));
		// This merchant was given maxCreditAmt 10000, so 20000 is refused.
		assertEquals("Amount 20000.00 is greater than Maximum Credit Amount",
			message(credit(merchant, "CR1D", "type", "C", "amount", "20000")).trim());
		String form = merchant.get("/jsp/creditIndRequest.jsp");
		// Posting the identical field set a second time is refused with the click message, so one
		// form submission can credit only once.
		String[] twice = fields(form, "dstrdlrCode", "CR1D", "type", "C", "amount", "10");
		merchant.post("/servlet/CreditIndRequestServlet", twice);
		assertTrue(message(merchant.post("/servlet/CreditIndRequestServlet", twice)).startsWith("You are not allowed to click"));
		assertEquals("Invalid Amount.", message(credit(merchant, "CR1D", "type", "C", "amount", "-10")));
		// The gateway is pointed at a peer that answers "0" and the credit must still report
		// success; the finally block restores the push servlet so lastSms keeps working for later
		// tests.
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("0"));
		try
		{
			assertTrue(message(credit(merchant, "CR1D", "type", "C", "amount", "10")).contains("successfully credited Rs.10.00"));
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", WebApp.base() + "/servlet/PushSMSServlet");
		}
	}

	@Test
	public void merchantCreditsADealerAProductWhoseSubProductsAreStocked() throws Exception
	{
		Browser merchant = newMerchant("CR2");
		// Pack value is 2 × 10 + 1 × 50 = 70, with a 10% dealer discount.
		String productId = product(merchant, "CR2", 10);
		newDstrDlr(merchant, "CR2", "L", "CR2L", "", "9500000002");
		String page = credit(merchant, "CR2L", "type", "P", "productid", productId, "productname", "Pack", "productvalue", "70",
			"quantity", "3");
		// 3 packs × 70 = 210 is credited; 10% of 210 = 21 is commission, so 210 - 21 = 189 is
		// collected from the dealer.
		assertTrue(message(page), message(page).contains("credited 3 no. of Pack Product of Rs. 210.00")
			&& message(page).contains("Amount to be collected from the dealer is Rs. 189.00"));
		assertEquals(210, balance("CR2L", "P"), 0.001);
		assertEquals(21, ((Number) query("SELECT COMMISSIONAMT FROM TBLEALEDGER WHERE TRANSTO = 'CR2L'")).doubleValue(), 0.001);
		// Each pack stocks 3 sub-product units, so 3 packs give 9.
		assertEquals(9, ((Number) query("SELECT SUM(SUBPROQUANTITY) FROM TBLEAPRODUCTSTOCK WHERE USERID = 'CR2L'")).intValue());
		// The limit check uses 2000 × 70 = 140000, not the amount field of 70 sent with it.
		assertEquals("Amount 140000.00 is greater than Maximum Credit Amount", message(credit(merchant, "CR2L", "type", "P",
			"productid", productId, "productname", "Pack", "productvalue", "70", "quantity", "2000", "amount", "70")).trim());
		// Each of the three credit forms must compute the amount as value × quantity in the
		// browser before a product ("P") submit.
		for (String form : new String[] {"creditIndRequest", "creditDealerByDistributor", "creditFosByDistributor"})
			assertTrue(form, merchant.get("/jsp/" + form + ".jsp").contains(" onsubmit=\"if (this.type.value == 'P') "
				+ "this.amount.value = (this.productvalue.value * this.quantity.value).toFixed(2);\""));
		// Stock valued at sub-product value is 3 × (2 × 10 + 1 × 50) = 210, equal to the product
		// balance.
		assertEquals(210, ((Number) query("SELECT SUM(SUBPROQUANTITY * VALUE) FROM TBLEAPRODUCTSTOCK S "
			+ "JOIN TBLEASUBPRODUCT P ON P.SUBPRODUCTID = S.SUBPRODUCTID WHERE USERID = 'CR2L'")).intValue());
	}

	@Test
	public void distributorCreditsADealerCashAndAProduct() throws Exception
	{
		// dlrCommission 10 applies when a dealer is credited; the distributor's own credits here
		// carry none, as its 410 below shows.
		Browser merchant = newMerchant("CR3", "dlrCommission", "10");
		String productId = product(merchant, "CR3", 0);
		String[] d = newDstrDlr(merchant, "CR3", "D", "CR3D", "", "9500000003");
		newDstrDlr(merchant, "CR3", "L", "CR3L", "CR3D", "9500000004");
		credit(merchant, "CR3D", "type", "C", "amount", "500");
		// Two packs at dealer discount 0 give CR3D 140 in product balance and 2 packs in stock.
		credit(merchant, "CR3D", "type", "P", "productid", productId, "productvalue", "70", "quantity", "2");
		Browser distributor = new Browser();
		distributor.login(d[0], d[1]);
		assertTrue(distributor.get("/servlet/CommonSearchServlet?search=onlydealer").contains("'CR3L'"));
		assertTrue(distributor.get("/servlet/CommonSearchServlet?search=distributorproduct&name=").contains("'" + productId + "'"));
		String page = distributorCredit(distributor, "dealerKey", "CR3L", "type", "C", "amount", "90");
		assertTrue(message(page), message(page).contains("90.00"));
		// 90 / 0.9 = 100 reaches the dealer while the distributor pays just 90: 500 - 90 = 410.
		assertEquals(100, balance("CR3L", "C"), 0.001);
		assertEquals(410, balance("CR3D", "C"), 0.001);
		distributorCredit(distributor, "dealerKey", "CR3L", "type", "P", "amount", "70", "productid", productId,
			"productvalue", "70", "quantity", "1");
		assertEquals(70, balance("CR3L", "P"), 0.001);
		// Handing one pack on leaves CR3D with 1 of its 2 packs.
		assertEquals(1, ((Number) query("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'CR3D'")).intValue());
		// The limit is the distributor's cash plus product value, 410 + 70 = 480; both 1000 in
		// cash and 10 packs worth 700 exceed it.
		assertEquals("Distributor can not credit more than Balance Amount Rs. 480.00",
			message(distributorCredit(distributor, "dealerKey", "CR3L", "type", "C", "amount", "1000")));
		assertEquals("Distributor can not credit more than Balance Amount Rs. 480.00", message(distributorCredit(distributor,
			"dealerKey", "CR3L", "type", "P", "amount", "70", "productid", productId, "productvalue", "70", "quantity", "10")));
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("0"));
		try
		{
			assertTrue(message(distributorCredit(distributor, "dealerKey", "CR3L", "type", "C", "amount", "10")).contains("credited Rs.10.00"));
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", WebApp.base() + "/servlet/PushSMSServlet");
		}
	}

	@Test
	public void dealerCreditsItsDistributorAndDistributorCreditsItsFosUser() throws Exception
	{
		Browser merchant = newMerchant("CR4");
		String productId = product(merchant, "CR4", 0);
		String[] d = newDstrDlr(merchant, "CR4", "D", "CR4D", "", "9500000005");
		String[] l = newDstrDlr(merchant, "CR4", "L", "CR4L", "CR4D", "9500000006");
		// Attaches FOS user CR4F to distributor CR4D, which fosCredit relies on.
		merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", "CR4", "distributorKey", "CR4D",
			"distributorName", "", "dstrdlrCode", "CR4F", "dstrdlrName", "Fos", "mobileNo", "9500000007");
		credit(merchant, "CR4L", "type", "C", "amount", "300");
		Browser dealer = new Browser();
		dealer.login(l[0], l[1]);
		assertTrue(dealer.get("/servlet/CommonSearchServlet?search=onlydistributor").contains("'CR4D'"));
		// Dealer-to-distributor credit takes two steps: the first post returns a confirm page
		// whose fields are then posted to the confirm servlet.
		String confirm = dealer.post("/servlet/CreditDistByDlrServlet", fields(dealer.get("/jsp/creditDistributorByDealer.jsp"),
			"distributorKey", "CR4D", "amount", "200"));
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("0"));
		try
		{
			assertTrue(message(dealer.post("/servlet/ConfirmCreditDistByDlrServlet", fields(confirm))).contains("credited Rs.200.00"));
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", WebApp.base() + "/servlet/PushSMSServlet");
		}
		// No commission is set here: 300 - 200 = 100 stays with the dealer and 200 goes to the
		// distributor.
		assertEquals(100, balance("CR4L", null), 0.001);
		assertEquals(200, balance("CR4D", null), 0.001);
		credit(merchant, "CR4D", "type", "P", "productid", productId, "productvalue", "70", "quantity", "2");
		Browser distributor = new Browser();
		distributor.login(d[0], d[1]);
		assertTrue(distributor.get("/servlet/CommonSearchServlet?search=fosOfDist").contains("'CR4F'"));
		fosCredit(distributor, "type", "C", "amount", "50");
		fosCredit(distributor, "type", "P", "amount", "70", "productid", productId, "productname", "Tea & Coffee", "productvalue", "70",
			"quantity", "1");
		// A product name with an ampersand appears unescaped in the SMS.
		assertTrue(lastSms("9500000007").contains("credited 1 no. of Tea & Coffee Product of Rs. 70.00"));
		assertEquals("Invalid Amount.", message(fosCredit(distributor, "type", "C", "amount", "-5")));
		// CR4D holds 200 - 50 = 150 in cash plus one remaining pack of 70, 220 in all; 5 packs
		// worth 350 exceed it.
		assertEquals("Distributor can not credit more than Balance Amount Rs. 220.00", message(fosCredit(distributor, "type", "P",
			"amount", "70", "productid", productId, "productvalue", "70", "quantity", "5")));
		assertEquals(50, balance("CR4F", "C"), 0.001);
		assertEquals(70, balance("CR4F", "P"), 0.001);
		assertEquals(1, ((Number) query("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'CR4F'")).intValue());
		assertEquals(150 + 70, balance("CR4D", null), 0.001);
	}

	@Test
	public void merchantCreditsManyFromFiles() throws Exception
	{
		Browser merchant = newMerchant("CR5");
		String productId = product(merchant, "CR5", 0);
		newDstrDlr(merchant, "CR5", "D", "CR5D", "", "9500000008");
		newDstrDlr(merchant, "CR5", "L", "CR5L", "", "9500000009");
		// Rows are requestId,code,amount: two valid, one to an unknown code, one of zero and one
		// repeating CR5REQ1, so only 100 and 50.5 are booked.
		String page = merchant.upload("/servlet/CreditFileUploadServlet", "cash.csv",
			"CR5REQ1,CR5D,100\nCR5REQ2,CR5L,50.5\nCR5REQ3,NOBODY,10\nCR5REQ4,CR5D,0\nCR5REQ1,CR5L,10\n");
		assertEquals("File Uploaded Successfully", message(page));
		assertEquals(100, balance("CR5D", null), 0.001);
		assertEquals(50.5, balance("CR5L", null), 0.001);
		// The log name is read from the hidden Param field of the upload result page.
		String log = merchant.post("/servlet/CreditFileUploadLogServlet", "Param", page.split("name=\"Param\" value=\"")[1].split("\"")[0]);
		// Two successes, and one entry for each of the three kinds of refusal.
		assertEquals(log, 2, log.split("Successfully added").length - 1);
		assertTrue(log, log.contains("Duplicate") && log.contains("not Active or Not Present") && log.contains("Invalid Record"));
		// Product rows are requestId,code,productId,quantity: 2 packs × 70 = 140 go to CR5D and
		// the unknown code is skipped.
		page = merchant.upload("/servlet/CreditFileProductUploadServlet", "goods.csv",
			"CR5REQ5," + "CR5D," + productId + ",2\nCR5REQ6,NOBODY," + productId + ",1\n");
		assertEquals("File Uploaded Successfully", message(page));
		assertEquals(140, balance("CR5D", "P"), 0.001);
		assertEquals(2, ((Number) query("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'CR5D'")).intValue());
		// A row without an amount, a non-numeric amount and a blank line each count as an invalid
		// record; only CR5REQ9 books, so 100 + 5 = 105.
		page = merchant.upload("/servlet/CreditFileUploadServlet", "short.csv", "CR5REQ7,CR5D\nCR5REQ8,CR5D,ten\n\nCR5REQ9,CR5D,5\n");
		assertEquals("File Uploaded Successfully", message(page));
		assertEquals(105, balance("CR5D", "C"), 0.001);
		// The log is named after the uploaded file, short.csv giving short.log.
		log = merchant.post("/servlet/CreditFileUploadLogServlet", "Param", "short.log");
		assertEquals(log, 3, log.split("Invalid Record").length - 1);
		// Raw multipart body whose fileName part holds a path; the log read below is big.log, so
		// only the last path part is used.
		String named = "--XyZ\r\nContent-Disposition: form-data; name=\"fileName\"\r\n\r\nincoming/big.csv\r\n--XyZ\r\n"
			+ "Content-Disposition: form-data; name=\"file\"; filename=\"big.csv\"\r\n\r\nCR5REQ10,CR5D," + productId + ",2000\n"
			+ "\r\n--XyZ--\r\n";
		page = new String(merchant.bytes("/servlet/CreditFileProductUploadServlet", named, "multipart/form-data; boundary=XyZ"), "UTF-8");
		assertEquals("File Uploaded Successfully", message(page));
		// 2000 packs exceed the maximum credit amount, so the product balance stays 140.
		assertEquals(140, balance("CR5D", "P"), 0.001);
		log = merchant.post("/servlet/CreditFileUploadLogServlet", "Param", "big.log");
		assertTrue(log, log.contains("Amount is greater than Maximum Credit Amount"));
	}

	@Test
	public void creditsAreReversedFullyOrInPartsButNotBeyondWhatTheReceiverHolds() throws Exception
	{
		Browser merchant = newMerchant("CR6", "dstrCommission", "10", "dlrCommission", "20");
		newDstrDlr(merchant, "CR6", "D", "CR6D", "", "9500000010");
		String[] l = newDstrDlr(merchant, "CR6", "L", "CR6L", "", "9500000011");
		// CR6D gets 900 / 0.9 = 1000 and CR6L 400 / 0.8 = 500, leaving the merchant at -1300.
		credit(merchant, "CR6D", "type", "C", "amount", "900");
		credit(merchant, "CR6L", "type", "C", "amount", "400");
		String dstrRequest = (String) query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE TRANSTO = 'CR6D'");
		String dlrRequest = (String) query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE TRANSTO = 'CR6L'");
		// The first step only looks the request up; the page returned carries processStep
		// "reverse", and posting its fields back does the reversal.
		String found = merchant.post("/servlet/ReverseCreditTransServlet", "processStep", "trans", "requestId", dstrRequest);
		assertTrue(found.contains("value=\"reverse\""));
		assertEquals("Transaction has been reversed For Request ID " + dstrRequest,
			message(merchant.post("/servlet/ReverseCreditTransServlet", fields(found))).trim());
		// The full reversal takes all 1000 from CR6D and returns 900 to the merchant: -1300 + 900
		// = -400.
		assertEquals(0, balance("CR6D", null), 0.001);
		assertEquals(-400, balance("CR6", null), 0.001);
		assertEquals("Transaction is Already Reversed For Request Id " + dstrRequest,
			message(merchant.post("/servlet/ReverseCreditTransServlet", "processStep", "trans", "requestId", dstrRequest)).trim());
		assertEquals("No Record Found For Request Id NOSUCH",
			message(merchant.post("/servlet/ReverseCreditTransServlet", "processStep", "trans", "requestId", "NOSUCH")).trim());
		// The partial reversal servlet is called with no sign-in and answers in XML; reversing 100
		// takes 100 / 0.8 = 125 from the dealer, so 500 - 125 = 375.
		String reply = new Browser().post("/servlet/PostReverseCreditTransServlet", "requestId", dlrRequest, "amount", "100",
			"userName", "CR6");
		assertTrue(reply, reply.contains("<responseCode>0</responseCode>"));
		assertEquals(375, balance("CR6L", null), 0.001);
		Browser dealer = new Browser();
		dealer.login(l[0], l[1]);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		String statement = dealer.post("/servlet/CommonSearchServlet", "search", "AccountStatementRPT", "fromDate", today, "toDate", today);
		// The statement lists the credit as amount 400 with commission 100 and the reversal as
		// -100 with -25.
		assertTrue(statement, statement.contains("<td>400.0</td><td>100.0</td>") && statement.contains("<td>-100.0</td><td>-25.0</td>"));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// A full reversal is refused once the receiver holds less than it was credited.
		assertEquals("Transaction can not be reversed, Because CR6L Name have balance 375.00 Rs.",
			message(admin.post("/servlet/ReverseCreditTransServlet", "processStep", "reverse", "requestId", dlrRequest)));
		// 300 more takes 375 from the dealer, emptying it, and returns the merchant to -400 + 100
		// + 300 = 0.
		new Browser().post("/servlet/PostReverseCreditTransServlet", "requestId", dlrRequest, "amount", "300", "userName", "CR6");
		assertEquals(0, balance("CR6", null), 0.001);
		// The latest trail row of CR6L must hold the same balance the ledger reports.
		assertEquals(balance("CR6L", null), ((Number) query("SELECT BALANCE FROM TBLEAACCOUNTTRAIL WHERE TRAILKEY = "
			+ "(SELECT MAX(TRAILKEY) FROM TBLEAACCOUNTTRAIL WHERE ACCOUNTID = 'CR6L')")).doubleValue(), 0.001);
	}

	/** A product of the merchant made of 2 sub-products of 10 and 1 of 50 (value 70), with this dealer discount. */
	private static String product(Browser merchant, String key, int dealerDiscount) throws Exception
	{
		// Sub-product names start with the key so the picker search below finds only this test's
		// rows.
		merchant.post("/servlet/AddSubProductServlet", "subproductname", key + " Ten", "subproductvalue", "10");
		merchant.post("/servlet/AddSubProductServlet", "subproductname", key + " Fifty", "subproductvalue", "50");
		merchant.post("/servlet/AddProductServlet", "productname", key + " Pack", "distributordiscount", "0",
			"dealerdiscount", String.valueOf(dealerDiscount));
		String list = merchant.get("/servlet/ProductListServlet");
		// Opening the detail list selects the product by its list row; the add-detail form fetched
		// next carries that product's hidden productid, which is returned at the end.
		merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", key + " Pack"));
		String form = merchant.get("/jsp/addProductDetail.jsp");
		String picker = merchant.get("/servlet/CommonSearchServlet?search=subproduct&name=" + key);
		// Picker rows follow "pick('"; the id is the text before the next quote, and the name
		// decides quantity 2 for Ten and 1 for Fifty.
		for (String row : picker.split("pick\\('"))
			if (row.contains("', '" + key + " "))
				merchant.post("/servlet/AddProductDetailServlet", fields(form, "subproductid", row.split("'")[0],
					"quantity", row.contains(key + " Ten") ? "2" : "1"));
		return form.split("name=\"productid\" value=\"")[1].split("\"")[0];
	}

	private static String distributorCredit(Browser distributor, String... changes) throws Exception
	{
		// Posts the dealer-credit form with the changes; if the reply leads to the confirm servlet
		// its fields are posted there, otherwise the refusal page comes back as is.
		String confirm = distributor.post("/servlet/CreditDlrByDistrServlet",
			fields(distributor.get("/jsp/creditDealerByDistributor.jsp"), changes));
		return confirm.contains("ConfirmCreditDlrByDistrServlet")
			? distributor.post("/servlet/ConfirmCreditDlrByDistrServlet", fields(confirm)) : confirm;
	}

	private static String fosCredit(Browser distributor, String... changes) throws Exception
	{
		// Puts the FOS key CR4F first, so this helper serves only the CR4 test.
		String[] form = new String[changes.length + 2];
		form[0] = "fosKey";
		form[1] = "CR4F";
		System.arraycopy(changes, 0, form, 2, changes.length);
		String confirm = distributor.post("/servlet/CreditFosByDistrServlet", fields(distributor.get("/jsp/creditFosByDistributor.jsp"), form));
		return confirm.contains("ConfirmCreditFosByDistrServlet")
			? distributor.post("/servlet/ConfirmCreditFosByDistrServlet", fields(confirm)) : confirm;
	}
}
