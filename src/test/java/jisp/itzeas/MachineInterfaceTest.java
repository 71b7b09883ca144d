/*
 * Calls the servlets a merchant's own system and POS terminals use, through one shared Browser
 * that never signs in, and checks XML tags and attributes or "code,text" replies together with
 * ledger balances and the SMS sent. network builds a merchant with a distributor and a dealer,
 * product builds a pack of two 50 cards, and credit, cancel, reverse and statement each wrap one
 * servlet post. Each test uses its own merchant key and mobile prefix. Tests that redirect the SMS
 * gateway or verify property restore it in a finally block.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.balance;
import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.lastSms;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.postFromOutside;
import static jisp.itzeas.WebApp.query;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** The interfaces a merchant's own system (XML) and POS terminals (code,text) call, and their refusals. */
public class MachineInterfaceTest
{
	/**
	 * Shared by every test and never signed in; each post carries the merchant key or user name as
	 * a parameter.
	 */
	private static final Browser SYSTEM = new Browser();

	@Test
	public void merchantSystemCreditsADistributorCashAndADealerAProduct() throws Exception
	{
		Browser merchant = network("MI1", "981000000");
		String[] product = product(merchant, "MI1");
		String xml = SYSTEM.post("/servlet/PostTransferCreditTransServlet", "merchantKey", "MI1", "dstDlrKey", "MI1D",
			"medium", "C", "amount", "1000", "requestId", "MI1R1", "narration", "top up");
		// The 5% distributor commission set by network: 1000 / 0.95 = 1052.63, of which 52.63 is
		// commission.
		assertEquals(xml, "0", tag(xml, "responseCode"));
		assertEquals("1052.63", attr(xml, "totalBalance"));
		assertEquals("52.63", attr(xml, "commission"));
		assertEquals(1000 / 0.95, balance("MI1D", "C"), 0.001);
		assertEquals(-1000, balance("MI1", "C"), 0.001);
		assertTrue(lastSms("9810000001").contains("You have been credited Rs.1052.63"));
		xml = SYSTEM.post("/servlet/PostTransferCreditTransServlet", "merchantKey", "MI1", "dstDlrKey", "MI1L",
			"medium", "P", "productId", product[0], "productQuantity", "3", "requestId", "MI1R2");
		// Pack value is 2 × 50 = 100; 3 packs give the dealer 300, and its 3% dealer discount
		// gives 9.00 commission.
		assertEquals(xml, "300.00", attr(xml, "totalBalance"));
		assertEquals("9.00", attr(xml, "commission"));
		assertEquals(300, balance("MI1L", "P"), 0.001);
		// 3 packs × 2 cards = 6 sub-product units.
		assertEquals("6", String.valueOf(query("SELECT SUBPROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'MI1L'")));
	}

	@Test
	public void merchantSystemDebitsADealerCancelsItAndReversesACredit() throws Exception
	{
		network("MI2", "982000000");
		// No dealer commission is set, so MI2L holds exactly 500.
		credit("MI2", "MI2L", "500", "MI2R1");
		// A customer debit of 120 lowers the dealer to 380 and moves the merchant from -500 to
		// -380.
		String xml = SYSTEM.post("/servlet/PostCustTransServlet", "merchantKey", "MI2", "dstDlrKey", "MI2L", "medium", "C",
			"amount", "120", "orderId", "MI2O1", "narration", "bill", "customField1", "ACC42", "customField2", "", "customField3", "");
		assertEquals(xml, "0", tag(xml, "responseCode"));
		assertEquals("380.00", attr(xml, "totalBalance"));
		assertEquals("ACC42", query("SELECT CUSTOMFIELD1 FROM TBLEALEDGER WHERE TRANSACTIONDID = 'MI2O1'"));
		assertEquals(-380, balance("MI2", "C"), 0.001);

		// Cancelling 20 of the 120 gives 380 + 20 = 400; only 100 is then left to cancel, so 101
		// is refused, 100 restores 500 and one more gets -2018.
		assertEquals("400.00", attr(cancel("MI2O1", "20"), "totalBalance"));
		xml = cancel("MI2O1", "101");
		assertEquals("-2019", tag(xml, "responseCode"));
		assertEquals("You can not Reverse more than Rs. 100.00", tag(xml, "responseDescription"));
		assertEquals("500.00", attr(cancel("MI2O1", "100"), "totalBalance"));
		assertEquals("-2018", tag(cancel("MI2O1", "1"), "responseCode"));
		assertEquals(-500, balance("MI2", "C"), 0.001);

		// Reversing the 500 credit in parts: 200 leaves 300, 301 is refused as above the rest, 300
		// empties it, and any later reversal is refused as already done.
		assertEquals("300.00", attr(reverse("MI2R1", "200"), "totalBalance"));
		assertEquals("-2019", tag(reverse("MI2R1", "301"), "responseCode"));
		assertEquals("0.00", attr(reverse("MI2R1", "300"), "totalBalance"));
		xml = reverse("MI2R1", "1");
		assertEquals("-2011", tag(xml, "responseCode"));
		assertEquals("Transaction is Already Reversed For Request Id MI2R1", tag(xml, "responseDescription"));
		assertEquals(0, balance("MI2", "C"), 0.001);
		assertTrue(lastSms("9820000002").contains("reversed of Rs.300.00"));
	}

	@Test
	public void merchantSystemReadsStatementsInventoriesAndDetails() throws Exception
	{
		Browser merchant = network("MI3", "983000000");
		String[] product = product(merchant, "MI3");
		credit("MI3", "MI3D", "1000", "MI3R1");
		SYSTEM.post("/servlet/PostTransferCreditTransServlet", "merchantKey", "MI3", "dstDlrKey", "MI3D", "medium", "P",
			"productId", product[0], "productQuantity", "2", "requestId", "MI3R2");
		SYSTEM.post("/servlet/PostTransferCreditTransServlet", "merchantKey", "MI3", "dstDlrKey", "MI3L", "medium", "P",
			"productId", product[0], "productQuantity", "1", "requestId", "MI3R3");

		// A wide date range returns both distributor rows, the first being MI3R1 with opening
		// balance 0.
		String xml = statement("MI3", "fromDate", "01/01/2000", "toDate", "31/12/2099");
		assertEquals(xml, 2, count(xml, "<accountStatementList "));
		assertEquals("MI3R1", attr(xml, "transactionId"));
		assertEquals("0.00", attr(xml, "OpeningBalance"));
		// 1052.63 in cash plus 2 packs of 100 gives 1252.63.
		assertEquals("1252.63", attr(xml, "AvailableBalance"));
		// noOfTransaction 1 returns only the latest row, whose opening balance is the 1052.63 left
		// by MI3R1.
		xml = statement("MI3", "noOfTransaction", "1");
		assertEquals(1, count(xml, "<accountStatementList "));
		assertEquals("MI3R2", attr(xml, "transactionId"));
		xml = statement("MI3", "transactionId", "MI3R2");
		assertEquals(1, count(xml, "<accountStatementList "));
		assertEquals("MI3R2", attr(xml, "transactionId"));
		assertEquals("1052.63", attr(xml, "OpeningBalance"));

		// Both servlet names must answer alike.
		for (String servlet : new String[] {"ViewProductInventoryServlet", "ViewProductInventory"})
		{
			xml = SYSTEM.post("/servlet/" + servlet, "merchantKey", "MI3", "dstDlrKey", "MI3D");
			assertEquals(xml, product[0], attr(xml, "productId"));
			// The distributor holds 2 whole packs of value 100; the dealer's single pack shows as
			// its sub-product with 2 units.
			assertEquals("2", attr(xml, "productQuantity"));
			assertEquals("100.0", attr(xml, "eachProductValue"));
			xml = SYSTEM.post("/servlet/" + servlet, "merchantKey", "MI3", "dstDlrKey", "MI3L");
			assertEquals(xml, product[1], attr(xml, "productId"));
			assertEquals("2", attr(xml, "productQuantity"));
		}

		xml = SYSTEM.post("/servlet/CheckExistingDelDistServlet", "merchantKey", "MI3", "dstDlrKey", "MI3L");
		assertEquals(xml, "MI3L Name", attr(xml, "name"));
		assertEquals("9830000002", attr(xml, "mobileno"));
		// The dealer's balance is its one pack of 100.
		assertEquals("100.00", attr(xml, "balance"));
		assertEquals("-2020", tag(SYSTEM.post("/servlet/CheckExistingDelDistServlet", "merchantKey", "MI3", "dstDlrKey", "MI3X"),
			"responseCode"));
	}

	@Test
	public void namesWithAnAmpersandStayWellFormed() throws Exception
	{
		Browser merchant = newMerchant("MI10", "merchantName", "Smith & Sons");
		merchant.post("/servlet/AddDstrDlrServlet", fields(merchant.get("/jsp/addDstrDlr.jsp"), "merchantName", "Smith & Sons",
			"type", "D", "dstrdlrCode", "MI10D", "dstrdlrName", "Rao & Co", "email", "mi10d@example.com", "mobileNo", "9910000001"));
		// The ampersand is escaped in XML names and attributes but stays raw in the SMS text.
		assertEquals("Rao &amp; Co", attr(SYSTEM.post("/servlet/CheckExistingDelDistServlet", "merchantKey", "MI10", "dstDlrKey", "MI10D"),
			"name"));
		credit("MI10", "MI10D", "100", "MI10R1");
		assertTrue(lastSms("9910000001"), lastSms("9910000001").endsWith("Your Account Balance with Smith & Sons is Rs.100.00"));
		assertEquals("Smith &amp; Sons", attr(statement("MI10", "noOfTransaction", "1"), "otherParty"));
	}

	@Test
	public void posTerminalsCreditADealerAndPayTheMerchant() throws Exception
	{
		// dstrCommission 0 is listed after network's default of 5 and is the value that takes
		// effect, as the 900 below shows; dealer commission is 2% and terminals are enabled.
		Browser merchant = network("MI4", "984000000", "dstrCommission", "0", "dlrCommission", "2", "enbTerminal", "Y");
		terminal(merchant, "MI4D", "T84D");
		terminal(merchant, "MI4L", "T84L");
		credit("MI4", "MI4D", "1000", "MI4R1");
		// POS replies are plain "code,text"; the distributor pays 100 of its 1000 and the dealer
		// gets 100 / 0.98.
		assertEquals("0,You have been debited Rs.100.00 Your Balance with MI4 Ltd is Rs.900.00", SYSTEM.post(
			"/servlet/POSCreditDlrByDistrServlet", "merchanttypekey", "MI4", "distposno", "T84D", "dlrposno", "T84L", "amount", "100")
			.trim());
		assertEquals(100 / 0.98, balance("MI4L", "C"), 0.001);
		assertEquals("-3004,POS Number is not Valid", SYSTEM.post("/servlet/POSCreditDlrByDistrServlet", "merchanttypekey", "MI4",
			"distposno", "T84D", "dlrposno", "T84X", "amount", "100").trim());

		// A dealer payment of 40 lowers the dealer and also the merchant's debt: -1000 + 40 =
		// -960.
		String reply = SYSTEM.post("/servlet/POSDealerPaymentServlet", "merchanttypekey", "MI4", "terminalno", "T84L", "amount", "40");
		assertTrue(reply, reply.startsWith("0,Rs. 40.0 has been paid for customer Transaction ID: ORD"));
		assertEquals(100 / 0.98 - 40, balance("MI4L", "C"), 0.001);
		assertEquals(-960, balance("MI4", "C"), 0.001);
		SYSTEM.post("/servlet/POSDealerPaymentServlet", "merchanttypekey", "MI4", "terminalno", "T84D", "amount", "10");
		// A payment from a distributor terminal is booked with transfer type DST-M.
		assertEquals("DST-M", query("SELECT TRANSFERTYPE FROM TBLEALEDGER WHERE TRANSFROM = 'MI4D' AND TRANSTO = 'MI4'"));
	}

	@Test
	public void callersOutsideTheAllowListAreRefused() throws Exception
	{
		String[] servlets = {"PostTransferCreditTransServlet", "PostCustTransServlet", "PostCancelCustTransServlet",
			"PostReverseCreditTransServlet", "ViewAccountStatementServlet", "ViewProductInventoryServlet", "ViewProductInventory",
			"CheckExistingDelDistServlet", "POSCreditDlrByDistrServlet", "POSDealerPaymentServlet"};
		for (String servlet : servlets)
		{
			// One query string fills the fields of all ten servlets, so each would have its input
			// if the caller were let in.
			String reply = postFromOutside("/servlet/" + servlet, "merchantKey=MI5&dstDlrKey=MI5D&medium=C&amount=10"
				+ "&requestId=MI5R1&orderId=MI5O1&userName=MI5&noOfTransaction=1&merchanttypekey=MI5&terminalno=T85&distposno=T85"
				+ "&dlrposno=T85");
			// POS servlets answer with the "-4000" text, the XML servlets with responseCode -2000.
			assertTrue(servlet + ": " + reply, servlet.startsWith("POS") ? reply.startsWith("-4000,You are not authorised")
				: "-2000".equals(tag(reply, "responseCode")));
		}
		// No ledger row may exist for either id, so each refusal happens before anything is
		// booked.
		assertEquals(null, query("SELECT TRANSACTIONKEY FROM TBLEALEDGER WHERE TRANSACTIONDID IN ('MI5R1', 'MI5O1')"));
	}

	@Test
	public void refusedInputGetsTheCodeItsServletNames() throws Exception
	{
		network("MI6", "986000000", "enbTerminal", "Y");
		credit("MI6", "MI6D", "100", "MI6R1");
		// Repeating request id MI6R1 is refused, an unknown key and an amount with three decimals
		// too; only the first 100 is booked, 100 / 0.95.
		String xml = credit("MI6", "MI6D", "100", "MI6R1");
		assertEquals("-2009", tag(xml, "responseCode"));
		assertEquals("Duplicate Request Id", tag(xml, "responseDescription"));
		xml = credit("MI6", "MI6X", "100", "MI6R2");
		assertEquals("-2020", tag(xml, "responseCode"));
		assertEquals("Invalid Distributor/Dealer Key.", tag(xml, "responseDescription"));
		xml = credit("MI6", "MI6D", "1.234", "MI6R3");
		assertEquals("-2001", tag(xml, "responseCode"));
		assertEquals("Invalid Input Details", tag(xml, "responseDescription"));
		assertEquals(100 / 0.95, balance("MI6D", null), 0.001);
		// A date in yyyy-MM-dd form is refused with -2025, while the dd/MM/yyyy form above is
		// accepted.
		assertEquals("-2025", tag(statement("MI6", "fromDate", "2000-01-01", "toDate", "31/12/2099"), "responseCode"));
		assertEquals("-3004,Invalid Input Details", SYSTEM.post("/servlet/POSDealerPaymentServlet", "merchanttypekey", "MI6",
			"terminalno", "T86", "amount", "-5").trim());
	}

	@Test
	public void merchantSystemGetsOneReplyWhateverTheSmsGatewayAnswers() throws Exception
	{
		Browser merchant = network("MI7", "987000000", "enbTerminal", "Y");
		terminal(merchant, "MI7D", "T87D");
		terminal(merchant, "MI7L", "T87L");
		credit("MI7", "MI7D", "1000", "MI7R1");
		SYSTEM.post("/servlet/POSCreditDlrByDistrServlet", "merchanttypekey", "MI7", "distposno", "T87D", "dlrposno", "T87L",
			"amount", "100");
		String dstDlr = (String) query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE TRANSFERTYPE = 'DST-DLR' AND TRANSFROM = 'MI7D'");
		// The current gateway is saved and put back afterwards, instead of a fixed value.
		String gateway = System.getProperty("SMS.SMSPaymentURL");
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("1"));
		try
		{
			// A credit, a debit, its cancel, a partial credit reversal and a reversal of the POS
			// distributor-to-dealer transfer, all sent while the gateway answers "1".
			String[] replies = {credit("MI7", "MI7L", "500", "MI7R2"), SYSTEM.post("/servlet/PostCustTransServlet", "merchantKey",
				"MI7", "dstDlrKey", "MI7L", "medium", "C", "amount", "50", "orderId", "MI7O1"), SYSTEM.post(
				"/servlet/PostCancelCustTransServlet", "orderId", "MI7O1", "amount", "50", "userName", "MI7"),
				SYSTEM.post("/servlet/PostReverseCreditTransServlet", "requestId", "MI7R2", "amount", "100", "userName", "MI7"),
				SYSTEM.post("/servlet/PostReverseCreditTransServlet", "requestId", dstDlr, "amount", "10", "userName", "MI7")};
			for (String xml : replies)
				assertEquals(xml, "0 in 1", tag(xml, "responseCode") + " in " + count(xml, "<responseCode>"));
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", gateway);
		}
		// MI7L: 100 from the terminal + 500 - 50 + 50 - 100 - 10 = 490.
		assertEquals(490, balance("MI7L", null), 0.001);
	}

	@Test
	public void merchantSystemVerifiesADebitWithItsAmountAndFieldsAndItsRefusalIsAnswered() throws Exception
	{
		// MI8 verifies debits against a servlet in the application that records what it is sent;
		// MI9 against a peer that refuses with "1,Unknown account".
		network("MI8", "988000000", "verifyCustomField", "Y", "verifyURL", WebApp.base() + "/servlet/MerchantSystemServlet");
		network("MI9", "989000000", "verifyCustomField", "Y", "verifyURL", WebApp.peerAnswering("1,Unknown account"));
		credit("MI8", "MI8L", "500", "MI8R1");
		credit("MI9", "MI9L", "500", "MI9R1");
		String xml = SYSTEM.post("/servlet/PostCustTransServlet", "merchantKey", "MI8", "dstDlrKey", "MI8L", "medium", "C",
			"amount", "120", "orderId", "MI8O1", "customField1", "Smith & Sons");
		assertEquals(xml, "0", tag(xml, "responseCode"));
		// The verify request carried the 120 as 12000.0 and the custom field with its raw
		// ampersand.
		assertTrue(new Browser().get("/servlet/MerchantSystemServlet").contains(
			"orderid=MI8O1 dsdlid=MI8L amount=12000.0 customfield1=Smith & Sons "));
		xml = SYSTEM.post("/servlet/PostCustTransServlet", "merchantKey", "MI9", "dstDlrKey", "MI9L", "medium", "C",
			"amount", "120", "orderId", "MI9O1", "customField1", "ACC9");
		// The peer's refusal becomes code -3021 with the text after its comma, and the dealer's
		// 500 stays untouched.
		assertEquals("-3021 Unknown account", tag(xml, "responseCode") + " " + tag(xml, "responseDescription"));
		assertEquals(500, balance("MI9L", null), 0.001);
	}

	/** Merchant key with distributor key+"D" (mobile+"1") and its dealer key+"L" (mobile+"2"); the merchant signed in. */
	private static Browser network(String key, String mobile, String... fields) throws Exception
	{
		// The default dstrCommission of 5 goes first, so any fields the caller gives follow it.
		String[] form = new String[fields.length + 2];
		form[0] = "dstrCommission";
		form[1] = "5";
		System.arraycopy(fields, 0, form, 2, fields.length);
		Browser merchant = newMerchant(key, form);
		newDstrDlr(merchant, key, "D", key + "D", "", mobile + "1");
		newDstrDlr(merchant, key, "L", key + "L", key + "D", mobile + "2");
		return merchant;
	}

	/** A product of 2 sub-products of 50 (discounts 2 and 3 %): {product id, sub-product id}. */
	private static String[] product(Browser merchant, String key) throws Exception
	{
		merchant.post("/servlet/AddSubProductServlet", "subproductname", key + " Card", "subproductvalue", "50");
		merchant.post("/servlet/AddProductServlet", "productname", key + " Pack", "distributordiscount", "2", "dealerdiscount", "3");
		String subProductId = merchant.get("/servlet/CommonSearchServlet?search=subproduct&name=" + key).split("pick\\('")[1]
			.split("'")[0];
		String list = merchant.get("/servlet/ProductListServlet");
		merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", key + " Pack"));
		merchant.post("/servlet/AddProductDetailServlet", fields(merchant.get("/jsp/addProductDetail.jsp"),
			"subproductid", subProductId, "quantity", "2"));
		// The product id is the link text in the row whose next cell holds the pack name.
		Matcher m = Pattern.compile(">(\\w+)</a></td><td>" + key + " Pack<").matcher(list);
		m.find();
		return new String[] {m.group(1), subProductId};
	}

	/** The merchant gives code the POS terminal number through the modify page. */
	private static void terminal(Browser merchant, String code, String terminalNo) throws Exception
	{
		String list = merchant.get("/servlet/DstrDlrListServlet?param=merchant");
		// The code's row index in the merchant's list opens its modify page, whose fields are
		// posted back with the terminal number added.
		String page = merchant.get("/jsp/modDstrDlr.jsp?index=" + rowIndex(list, "index", ">" + code + "<"));
		assertEquals("Record Modified Successfully", message(merchant.post("/servlet/ModDstrDlrServlet",
			fields(page, "terminalNo", terminalNo))));
	}

	private static String credit(String merchantKey, String code, String amount, String requestId) throws Exception
	{
		return SYSTEM.post("/servlet/PostTransferCreditTransServlet", "merchantKey", merchantKey, "dstDlrKey", code,
			"medium", "C", "amount", amount, "requestId", requestId);
	}

	private static String cancel(String orderId, String amount) throws Exception
	{
		return SYSTEM.post("/servlet/PostCancelCustTransServlet", "orderId", orderId, "amount", amount, "userName", "MI2");
	}

	private static String reverse(String requestId, String amount) throws Exception
	{
		return SYSTEM.post("/servlet/PostReverseCreditTransServlet", "requestId", requestId, "amount", amount, "userName", "MI2");
	}

	/** The statement of merchant key's distributor key+"D" with the given selection. */
	private static String statement(String key, String... selection) throws Exception
	{
		String[] form = new String[selection.length + 4];
		form[0] = "merchantKey";
		form[1] = key;
		form[2] = "dstDlrKey";
		form[3] = key + "D";
		System.arraycopy(selection, 0, form, 4, selection.length);
		return SYSTEM.post("/servlet/ViewAccountStatementServlet", form);
	}

	private static String tag(String xml, String name)
	{
		// Takes the first match only, non-greedy, and gives null when the tag is absent.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String attr(String xml, String name)
	{
		// The leading space keeps a name from matching the tail of a longer one, so "productId"
		// does not match inside "subproductId"; first match only, null when absent.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static int count(String text, String part)
	{
		// The -1 limit keeps trailing empty pieces, so a part at the very end still counts; part
		// is used as a regular expression.
		return text.split(part, -1).length - 1;
	}
}
