/*
 * Exercises payments that dealers and distributors make to a merchant for a customer, driving the
 * running web app through Browser sessions and checking the pages, SMS text, ledger balances and
 * the merchant system's call log. Each test first builds its own merchant and signed-in payer
 * through payer, which credits that payer 1000. pay then walks the merchant list, the payment page
 * and the payment form, and returns the confirm page, whose fields the test posts to the matching
 * confirm servlet. value reads one field out of such a page, and merchantSystemGot scans the log
 * that MerchantSystemServlet serves for a line naming an order id.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.balance;
import static jisp.itzeas.WebApp.base;
import static jisp.itzeas.WebApp.credit;
import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.lastSms;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.peerAnswering;
import static jisp.itzeas.WebApp.query;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Dealers and distributors pay merchants for customers through the web, and payments are reversed. */
public class PaymentJobsTest
{
	@Test
	public void dealerPaysAMerchantForACustomer() throws Exception
	{
		// A dealer ("L") is used, so the dealer payment page and servlets apply; starting balance
		// is 1000.
		Browser dealer = payer("PAY1", "L", "9600000001");
		String confirm = pay(dealer, "dealerpay", "customField1", "Smith & Sons", "customField2", "98111", "amount", "250");
		String orderId = value(confirm, "orderid");
		// A second payer under another merchant must get a different order id, so ids are not
		// reused across merchants or payer types.
		assertFalse(orderId.equals(value(pay(payer("PAY6", "D", "9600000006"), "distributorpay", "customField1", "ACC6", "amount", "10"),
			"orderid")));
		String page = dealer.post("/servlet/ConfirmDealerPaymentServlet", fields(confirm));
		assertTrue(message(page), message(page).startsWith("Rs. 250.00 has been paid for customer Smith & Sons Transaction ID: TRN"));
		assertTrue(lastSms("9600000001"), lastSms("9600000001").contains("customer Smith & Sons Transaction ID: TRN"));
		// 1000 credited minus 250 paid leaves 750 with the dealer, and the merchant moves from
		// -1000 after the credit to -750 once the 250 comes back to it.
		assertEquals(750, balance("PAY1P", null), 0.001);
		assertEquals(-750, balance("PAY1", null), 0.001);
		assertEquals("Smith & Sons/98111/DLR-M", query("SELECT CUSTOMFIELD1 || '/' || CUSTOMFIELD2 || '/' || TRANSFERTYPE"
			+ " FROM TBLEALEDGER WHERE TRANSACTIONDID = '" + orderId + "'"));
		// The merchant system is called twice for one order, first without a transaction id and
		// then with the TRN id, so both lines must be in its log.
		assertTrue(merchantSystemGot(orderId, "customfield1=Smith & Sons transactionid=null"));
		assertTrue(merchantSystemGot(orderId, "customfield1=Smith & Sons transactionid=TRN"));
	}

	@Test
	public void distributorPaysAMerchantForACustomer() throws Exception
	{
		Browser distributor = payer("PAY2", "D", "9600000002");
		// Same flow as the dealer test, but through the distributor pages, whose success message
		// and transfer type (DST-M) differ.
		String confirm = pay(distributor, "distributorpay", "customField1", "Jones & Co", "customField2", "98222", "amount", "300");
		String orderId = value(confirm, "orderid");
		String page = distributor.post("/servlet/ConfirmDistributorPaymentServlet", fields(confirm));
		assertTrue(message(page), message(page).startsWith("Merchant PAY2 Ltd has been successfully credited Rs.300.00"));
		assertEquals(700, balance("PAY2P", null), 0.001);
		assertTrue(lastSms("9600000002"), lastSms("9600000002").contains("customer Jones & Co Transaction ID: TRN"));
		assertEquals("Jones & Co/98222/DST-M", query("SELECT CUSTOMFIELD1 || '/' || CUSTOMFIELD2 || '/' || TRANSFERTYPE"
			+ " FROM TBLEALEDGER WHERE TRANSACTIONDID = '" + orderId + "'"));
		assertTrue(merchantSystemGot(orderId, "customfield1=Jones & Co transactionid=null"));
		assertTrue(merchantSystemGot(orderId, "customfield1=Jones & Co transactionid=TRN"));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// Sets an initial charge of 15 on dealers of this merchant, then adds a dealer with
		// initialCharge Y, so a charge is raised under the merchant.
		admin.post("/servlet/ServiceChargeServlet", "action", "A", "merchantKey", "PAY2", "merchantName", "PAY2 Ltd",
			"distributorInitial", "0", "distributorMonthly", "0", "dealerInitial", "15", "dealerMonthly", "0");
		Browser merchant = new Browser();
		merchant.login("PAY2user", "pw");
		merchant.post("/servlet/AddDstrDlrServlet", fields(merchant.get("/jsp/addDstrDlr.jsp"), "merchantName", "PAY2 Ltd",
			"type", "L", "dstrdlrCode", "PAY2C", "dstrdlrName", "Charged", "mobileNo", "9600000012", "initialCharge", "Y"));
		// After that charge, a further distributor payment of 20 must still be credited in full as
		// Rs.20.00.
		page = distributor.post("/servlet/ConfirmDistributorPaymentServlet",
			fields(pay(distributor, "distributorpay", "customField1", "ACC2", "amount", "20")));
		assertTrue(message(page), message(page).startsWith("Merchant PAY2 Ltd has been successfully credited Rs.20.00"));
	}

	@Test
	public void adminReversesAPaymentByItsOrderId() throws Exception
	{
		Browser dealer = payer("PAY3", "L", "9600000003");
		String confirm = pay(dealer, "dealerpay", "customField1", "ACC3", "amount", "400");
		String orderId = value(confirm, "orderid");
		dealer.post("/servlet/ConfirmDealerPaymentServlet", fields(confirm));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// The first post only finds the order by id; the page it returns lists the payment (ACC3)
		// and carries the fields that the second post sends to reverse it.
		String found = admin.post("/servlet/ReversePaymentTransServlet",
			fields(admin.get("/jsp/reversePaymentTrans.jsp"), "orderId", orderId));
		assertTrue(found.contains("ACC3"));
		assertEquals("Transaction has been reversed For Order ID " + orderId,
			message(admin.post("/servlet/ReversePaymentTransServlet", fields(found))));
		// Reversing the 400 payment returns the dealer to 1000 and the merchant to -1000, the
		// state right after the initial credit.
		assertEquals(1000, balance("PAY3P", null), 0.001);
		assertEquals(-1000, balance("PAY3", null), 0.001);
		// A second reversal of the same order and an unknown order id are both refused with a
		// message and change nothing.
		assertEquals("Transaction is Already Reversed For Ordert Id " + orderId,
			message(admin.post("/servlet/ReversePaymentTransServlet", "processStep", "trans", "orderId", orderId)));
		assertEquals("No Record Found For Order Id ORD404",
			message(admin.post("/servlet/ReversePaymentTransServlet", "processStep", "trans", "orderId", "ORD404")));
	}

	@Test
	public void paymentsOverTheBalanceOrRefusedByTheMerchantSystemPayNothing() throws Exception
	{
		Browser dealer = payer("PAY4", "L", "9600000004");
		// 1000.01 is one paisa over the 1000 credited by payer, so the limit is checked against
		// the exact balance.
		assertEquals("Dealer can not credit more than Balance Amount Rs. 1000.00",
			message(pay(dealer, "dealerpay", "customField1", "ACC4", "amount", "1000.01")));
		String page = pay(dealer, "dealerpay", "customField1", "", "amount", "100");
		assertEquals("Missing customfield1", message(page));
		// With the custom field empty no confirm form is offered, so the payment cannot go on to
		// be confirmed.
		assertFalse(page.contains("ConfirmDealerPaymentServlet"));
		assertEquals("Invalid Amount.", message(pay(dealer, "dealerpay", "customField1", "ACC4", "amount", "-100")));
		String confirm = pay(dealer, "dealerpay", "customField1", "ACC4", "amount", "100");
		// Replacing the amount on a valid confirm page with -100 is rejected at confirm time as
		// well, not only on the first form.
		assertEquals("Invalid Amount.", message(dealer.post("/servlet/ConfirmDealerPaymentServlet", fields(confirm, "amount", "-100"))));

		Browser distributor = payer("PAY5", "D", "9600000005");
		assertEquals("Distributor can not credit more than Balance Amount Rs. 1000.00",
			message(pay(distributor, "distributorpay", "customField1", "ACC5", "amount", "1500")));
		page = pay(distributor, "distributorpay", "customField1", "", "amount", "100");
		assertEquals("Missing customfield1", message(page));
		assertFalse(page.contains("ConfirmDistributorPaymentServlet"));
		assertEquals("Invalid Amount.", message(pay(distributor, "distributorpay", "customField1", "ACC5", "amount", "-100")));
		confirm = pay(distributor, "distributorpay", "customField1", "ACC5", "amount", "100");
		assertEquals("Invalid Amount.",
			message(distributor.post("/servlet/ConfirmDistributorPaymentServlet", fields(confirm, "amount", "-100"))));

		assertEquals(1000, balance("PAY4P", null), 0.001);
		assertEquals(1000, balance("PAY5P", null), 0.001);
		// No ledger row of type T starts from either payer, so none of the refused attempts above
		// booked a transfer.
		assertEquals(0, ((Number) query("SELECT COUNT(*) FROM TBLEALEDGER WHERE TRANSACTIONTYPE = 'T'"
			+ " AND TRANSFROM IN ('PAY4P', 'PAY5P')")).intValue());
	}

	@Test
	public void paymentsTheMerchantSystemRefusesArePaidBack() throws Exception
	{
		// The merchant URL is pointed at a peer answering "-1,Refused", so the merchant system
		// refuses the payment after it has been confirmed.
		Browser dealer = payer("PAY7", "L", "9600000007", "merchantURL", peerAnswering("-1,Refused"));
		String page = dealer.post("/servlet/ConfirmDealerPaymentServlet",
			fields(pay(dealer, "dealerpay", "customField1", "ACC7", "amount", "100")));
		// The text after the comma is shown to the payer, the 100 is paid back so the balance
		// stays 1000, and the ledger row is marked R.
		assertEquals("Refused", message(page));
		assertEquals(1000, balance("PAY7P", null), 0.001);
		assertEquals("R", query("SELECT TRANSACTIONSTATUS FROM TBLEALEDGER WHERE TRANSFROM = 'PAY7P'"));
		assertFalse(lastSms("9600000007").contains("has been paid"));
		Browser distributor = payer("PAY8", "D", "9600000008", "merchantURL", peerAnswering("-1,Refused"));
		page = distributor.post("/servlet/ConfirmDistributorPaymentServlet",
			fields(pay(distributor, "distributorpay", "customField1", "ACC8", "amount", "100")));
		assertEquals("Refused", message(page));
		assertEquals(1000, balance("PAY8P", null), 0.001);
		// An answer without the "-1," part gives only the generic error, yet the 100 is still paid
		// back.
		distributor = payer("PAY9", "D", "9600000009", "merchantURL", peerAnswering("Refused"));
		page = distributor.post("/servlet/ConfirmDistributorPaymentServlet",
			fields(pay(distributor, "distributorpay", "customField1", "ACC9", "amount", "100")));
		assertEquals("Error processing your request. Please try again later.", message(page));
		assertEquals(1000, balance("PAY9P", null), 0.001);
	}

	@Test
	public void anSmsGatewayAnsweringWithoutATextStillShowsThePayment() throws Exception
	{
		Browser dealer = payer("PAY10", "L", "9600000010");
		Browser distributor = payer("PAY11", "D", "9600000011");
		// The gateway URL is saved before the payment forms are built, and only the confirm calls
		// run against a gateway answering "0".
		String gateway = System.getProperty("SMS.SMSPaymentURL");
		String dealerConfirm = pay(dealer, "dealerpay", "customField1", "ACC10", "amount", "100");
		String distributorConfirm = pay(distributor, "distributorpay", "customField1", "ACC11", "amount", "100");
		System.setProperty("SMS.SMSPaymentURL", peerAnswering("0"));
		try
		{
			String page = dealer.post("/servlet/ConfirmDealerPaymentServlet", fields(dealerConfirm));
			assertTrue(page, message(page).startsWith("Rs. 100.00 has been paid for customer ACC10"));
			page = distributor.post("/servlet/ConfirmDistributorPaymentServlet", fields(distributorConfirm));
			assertTrue(page, message(page).startsWith("Merchant PAY11 Ltd has been successfully credited Rs.100.00"));
		}
		finally
		{
			// Restoring the property in finally keeps the real gateway for later tests even when
			// an assertion fails.
			System.setProperty("SMS.SMSPaymentURL", gateway);
		}
	}

	/**
	 * A merchant (key) whose system verifies payments (or as merchantFields change it), and its dealer (L) or
	 * distributor (D) key + "P" credited 1000, signed in.
	 */
	private static Browser payer(String key, String type, String mobileNo, String... merchantFields) throws Exception
	{
		// Both the payment and the verification URL point at the app's own MerchantSystemServlet,
		// whose log merchantSystemGot reads later.
		String system = base() + "/servlet/MerchantSystemServlet";
		List<String> fields = new ArrayList<String>(Arrays.asList("merchantURL", system, "verifyURL", system,
			"verifyCustomField", "Y", "noCustom", "2", "custField1", "Account", "custField2", "Phone"));
		// Caller fields go after the defaults, so one such as merchantURL is sent a second time
		// with the caller's value.
		fields.addAll(Arrays.asList(merchantFields));
		Browser merchant = newMerchant(key, fields.toArray(new String[0]));
		// The payer's key is the merchant key plus "P"; the returned array holds the login name
		// and password.
		String[] login = newDstrDlr(merchant, key, type, key + "P", "", mobileNo);
		credit(merchant, key + "P", "type", "C", "amount", "1000");
		Browser payer = new Browser();
		payer.login(login[0], login[1]);
		return payer;
	}

	/** The payer picks its merchant from the list (param dealerpay or distributorpay) and sends the payment form. */
	private static String pay(Browser payer, String param, String... changes) throws Exception
	{
		// The merchant list is fetched before the payment page, which is opened by the row index
		// of the list row containing "Ltd".
		String list = payer.get("/servlet/MerchantListServlet?param=" + param);
		String page = payer.get((param.equals("dealerpay") ? "/jsp/dealerPayment.jsp" : "/jsp/distributorPayment.jsp")
			+ "?index=" + rowIndex(list, "index", "Ltd"));
		return payer.post(param.equals("dealerpay") ? "/servlet/DealerPaymentServlet" : "/servlet/DistributorPaymentServlet",
			fields(page, changes));
	}

	private static String value(String page, String name)
	{
		String[] form = fields(page);
		// Fields come as name/value pairs, so the loop steps by two and returns the value that
		// follows the first matching name.
		for (int i = 0; i < form.length; i += 2)
			if (form[i].equals(name))
				return form[i + 1];
		throw new AssertionError(name + " is not in the form");
	}

	private static boolean merchantSystemGot(String orderId, String text) throws Exception
	{
		// The space after the order id keeps one id from matching a longer id that starts with it.
		for (String line : new Browser().get("/servlet/MerchantSystemServlet").split("\n"))
			if (line.contains("orderid=" + orderId + " ") && line.contains(text))
				return true;
		return false;
	}
}
