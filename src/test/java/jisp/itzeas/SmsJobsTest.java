/*
 * Plays the SMS gateway by posting to the SMS servlets without a session, and checks each reply
 * against balances, stock, ledger rows and the SMS messages sent. Replies take the form
 * "code,message": 0 means success, and negative codes are refusals. Net builds one merchant per
 * test with a distributor, a dealer and a FOS user whose numbers come from a block, and by default
 * has the gateway verify them; its product and credit methods then stock them through the
 * merchant's pages. Some tests swap the SMS payment URL or the merchant transaction URL for a peer
 * with a fixed answer, so replies can be checked when the outside call fails.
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

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** What distributors, dealers, FOS users and merchants do by SMS, as the SMS gateway posts it, and its refusals. */
public class SmsJobsTest
{
	/** A merchant (key) paying through the merchant-system stand-in (or the transaction URL given), its distributor
	 * key+"D", dealer key+"L" and FOS key+"F" with mobile numbers block+"01", "02", "03", verified by the gateway unless
	 * verify is false. */
	private static class Net
	{
		/**
		 * The merchant's signed-in session, used for products, credits and new users.
		 */
		Browser merchant;
		/**
		 * The merchant key and the mobile numbers of the distributor, dealer and FOS user.
		 */
		String key, d, l, f;
		/**
		 * The dealer's sign-in pair from newDstrDlr: user id, then password.
		 */
		String[] dealer;

		Net(String key, String block, boolean verify) throws Exception
		{
			// Sends payments to MerchantSystemServlet, the same servlet used for verification.
			this(key, block, verify, WebApp.base() + "/servlet/MerchantSystemServlet");
		}

		Net(String key, String block, boolean verify, String transactionUrl) throws Exception
		{
			this.key = key;
			String system = WebApp.base() + "/servlet/MerchantSystemServlet";
			// The verify URL is always MerchantSystemServlet, whatever transactionUrl is; custom
			// field 1 is labelled "Account".
			merchant = newMerchant(key, "merchantURL", transactionUrl, "verifyURL", system, "verifyCustomField", "Y", "noCustom", "1",
				"custField1", "Account");
			// For block "99000001" the numbers are "9900000101", "9900000102" and "9900000103".
			d = block + "01";
			l = block + "02";
			f = block + "03";
			newDstrDlr(merchant, key, "D", key + "D", "", d);
			// The dealer is created under the distributor key+"D".
			dealer = newDstrDlr(merchant, key, "L", key + "L", key + "D", l);
			merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", key, "distributorKey", key + "D",
				"distributorName", "", "dstrdlrCode", key + "F", "dstrdlrName", key + " Fos", "mobileNo", f);
			// The gateway verifies each number against its user's code, and every verification
			// must succeed.
			if (verify)
				for (String code : new String[] {"D", "L", "F"})
					assertEquals("0,Your mobile number has been verified successfully", sms("MobileVerificationServlet",
						"merchanttypekey", key, "mobileno", code.equals("D") ? d : code.equals("L") ? l : f, "dstrdlrcode", key + code));
		}

		/** Sub-product "Card" of value 100 in product "Pack" (1 card); returns {productId, subProductId}. */
		String[] product() throws Exception
		{
			merchant.post("/servlet/AddSubProductServlet", "subproductname", "Card", "subproductvalue", "100");
			merchant.post("/servlet/AddProductServlet", "productname", "Pack", "distributordiscount", "0", "dealerdiscount", "0");
			// Takes the id inside the first pick('...') call on the search results.
			String subProductId = merchant.get("/servlet/CommonSearchServlet?search=subproduct&name=Card").split("pick\\('")[1]
				.split("'")[0];
			String list = merchant.get("/servlet/ProductListServlet");
			merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", "Pack"));
			merchant.post("/servlet/AddProductDetailServlet", fields(merchant.get("/jsp/addProductDetail.jsp"),
				"subproductid", subProductId, "quantity", "1"));
			// The product id is the link text in the row whose next cell is Pack.
			Matcher m = Pattern.compile(">(\\w+)</a></td><td>Pack<").matcher(list);
			m.find();
			return new String[] {m.group(1), subProductId};
		}

		void credit(String code, String... fields) throws Exception
		{
			String page = WebApp.credit(merchant, key + code, fields);
			// Uses the page message as the failure text, so a failed credit shows why.
			assertTrue(message(page), message(page).contains("successfully credited"));
		}
	}

	/** The reply to a POST the SMS gateway sends from this machine. */
	private static String sms(String servlet, String... fields) throws Exception
	{
		// A fresh Browser has no session, as a gateway post would not; trim drops whitespace
		// around the reply.
		return new Browser().post("/servlet/" + servlet, fields).trim();
	}

	@Test
	public void distributorChecksItsBalanceBySms() throws Exception
	{
		Net net = new Net("SMA", "99000001", true);
		net.credit("D", "type", "C", "amount", "1500");
		// The number is sent with a "91" prefix and still matches the distributor's number.
		assertEquals("0,Your Account Balance with SMA Ltd is Rs.1500.00",
			sms("SMSBalanceCheckServlet", "mobileno", "91" + net.d, "merchanttypekey", "SMA"));
	}

	@Test
	public void dealerGetsItsLastThreePaymentsBySms() throws Exception
	{
		Net net = new Net("SMB", "99000002", true);
		assertEquals("0,You have not done any transaction",
			sms("SMSTransactionDetailsServlet", "mobileno", net.l, "merchanttypekey", "SMB"));
		net.credit("L", "type", "C", "amount", "1000");
		// Four payments of 10 from 1000 leave 960.
		for (int i = 1; i <= 4; i++)
		{
			if (i == 4)
				Thread.sleep(1100);
			sms("SMSDealerPaymentServlet", "merchanttypekey", "SMB", "mobileno", net.l, "amount", "10", "vcno", "AC" + i);
		}
		String reply = sms("SMSTransactionDetailsServlet", "mobileno", net.l, "merchanttypekey", "SMB");
		assertTrue(reply, reply.startsWith("0,Your Available Balance Rs. 960.0\nLast 3 Transactions are \n1) Order ID :"
			+ query("SELECT TRANSACTIONDID FROM TBLEALEDGER WHERE CUSTOMFIELD1 = 'AC4'") + " Date :"));
		// Only 3 of the 4 payments are listed.
		assertEquals(3, reply.split("Order ID").length - 1);
	}

	@Test
	public void dealerChangesItsPasswordBySmsAndSignsInWithIt() throws Exception
	{
		Net net = new Net("SMC", "99000003", true);
		String[] fields = {"merchanttypekey", "SMC", "mobileno", net.l, "oldPassword", "wrong", "newPassword", "sms9pw"};
		assertEquals("-3004,Please Insert Valid Old Password", sms("SMSChangePasswordServlet", fields));
		// Index 5 is the oldPassword value, now set to the dealer's real password.
		fields[5] = net.dealer[1];
		assertEquals("0,Password successfully changed, Userid: " + net.dealer[0] + " Password: sms9pw",
			sms("SMSChangePasswordServlet", fields));
		// The new password works for web sign-in, and the page shows the Dealer role.
		assertTrue(new Browser().login(net.dealer[0], "sms9pw").contains("(Dealer)"));
	}

	@Test
	public void cashMovesFromDistributorToDealerAndFosAndFromFosToDealer() throws Exception
	{
		Net net = new Net("SMD", "99000004", true);
		net.credit("D", "type", "C", "amount", "1000");
		// Worked numbers: 1000 − 300 to the dealer = 700.
		assertEquals("0,You have been debited Rs.300.00 to SMDL. Your Account Balance with SMD Ltd is Rs.700.00",
			sms("SMSCreditDlrByDistrServlet", "merchanttypekey", "SMD", "mobileno", net.d, "dlrmobileno", net.l, "amount", "300"));
		// Then 700 − 200 to the FOS user = 500.
		assertEquals("0,You have been debited Rs.200.00 to SMDF. Your Account Balance with SMD Ltd is Rs.500.00",
			sms("SMSCreditFosByDistrServlet", "merchanttypekey", "SMD", "mobileno", net.d, "fosmobileno", net.f, "amount", "200"));
		assertEquals(net.f + ": You have been credited Rs.200.00 from SMDD. Your Account Balance with SMD Ltd is Rs.200.00",
			lastSms(net.f));
		// The FOS user's 200 − 50 = 150, and the dealer's 300 + 50 = 350.
		assertEquals("0,You have been debited Rs.50.00 to SMDL. Your Account Balance with SMD Ltd is Rs.150.00",
			sms("SMSCreditDlrByFosServlet", "merchanttypekey", "SMD", "mobileno", net.f, "dlrmobileno", net.l, "amount", "50"));
		assertEquals(net.l + ": You have been credited Rs.50.00 from SMDF. Your Account Balance with SMD Ltd is Rs.350.00",
			lastSms(net.l));
		assertEquals(500, balance("SMDD", "C"), 0.001);
		assertEquals(150, balance("SMDF", "C"), 0.001);
		assertEquals(350, balance("SMDL", "C"), 0.001);
	}

	@Test
	public void productStockMovesFromDistributorToDealerAndFosAndFromFosToDealer() throws Exception
	{
		Net net = new Net("SME", "99000005", true);
		String[] product = net.product();
		// Ten packs of one 100 card each give the distributor 1000 in product balance.
		net.credit("D", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "10");
		assertTrue(sms("SMSProductCreditDealerServlet", "merchanttypekey", "SME", "mobileno", net.d, "dlrmobileno", net.l,
			"productid", product[0], "quantity", "2").startsWith("0,You have been debited 2 no. of Pack Product of Rs 200.00 to SMEL."));
		assertTrue(sms("SMSProductFosByDistrServlet", "merchanttypekey", "SME", "mobileno", net.d, "fosmobileno", net.f,
			"productid", product[0], "quantity", "3").startsWith("0,You have been debited 3 no. of Pack Product of Rs 300.00 to SMEF."));
		assertTrue(lastSms(net.f).contains("You have been credited 3 no. of Pack Product of Rs. 300.00 from SMED."));
		assertTrue(sms("SMSProductDlrByFosServlet", "merchanttypekey", "SME", "mobileno", net.f, "dlrmobileno", net.l,
			"productid", product[0], "quantity", "1").startsWith("0,You have been debited 1 no. of Pack Product of Rs 100.00 to SMEL."));
		assertTrue(lastSms(net.l).contains("You have been credited 1 no. of Pack Product of Rs. 100.00 from SMEF."));
		// Worked numbers: the distributor keeps 1000 − 200 − 300 = 500; the FOS user keeps 300 −
		// 100 = 200; the dealer has 200 + 100 = 300.
		assertEquals(500, balance("SMED", "P"), 0.001);
		assertEquals(200, balance("SMEF", "P"), 0.001);
		assertEquals(300, balance("SMEL", "P"), 0.001);
		assertEquals(2, ((Number) query("SELECT PROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SMEF'")).intValue());
		// Each pack holds one card, so the dealer's 2 + 1 packs give 3 cards.
		assertEquals(3, ((Number) query("SELECT SUBPROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SMEL'")).intValue());
	}

	@Test
	public void dealerPaysTheMerchantForACustomerBySms() throws Exception
	{
		Net net = new Net("SMF", "99000006", true);
		net.credit("L", "type", "C", "amount", "500");
		String reply = sms("SMSDealerPaymentServlet", "merchanttypekey", "SMF", "mobileno", net.l, "amount", "120", "vcno", "VC9001");
		String key = (String) query("SELECT TRANSACTIONKEY FROM TBLEALEDGER WHERE CUSTOMFIELD1 = 'VC9001'");
		// The reply carries the ledger's transaction key for the customer field VC9001.
		assertEquals("0,Rs. 120 has been paid for customer VC9001 Transaction ID: " + key
			+ ". Your Balance with SMF Ltd is Rs.380.00", reply);
		assertEquals(380, balance("SMFL", null), 0.001);
		// The merchant's balance is the negative of the dealer's.
		assertEquals(-380, balance("SMF", null), 0.001);
		// The merchant system receives the amount in hundredths: Rs 120 becomes 12000.0.
		assertTrue(new Browser().get("/servlet/MerchantSystemServlet").contains("dsdlid=SMFL amount=12000.0 customfield1=VC9001 "
			+ "transactionid=" + key));
	}

	@Test
	public void dealerRechargesASubProductFromItsStockBySms() throws Exception
	{
		Net net = new Net("SMG", "99000007", true);
		String[] product = net.product();
		// Two packs of one 100 card give the dealer 200 in product balance and 2 cards.
		net.credit("L", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "2");
		String reply = sms("SMSSubProductRechargeServlet", "merchanttypekey", "SMG", "mobileno", net.l, "subproductid", product[1],
			"vcno", "VC9002");
		assertTrue(reply, reply.startsWith("0,Rs. 100.0 has been paid for Sub Product Card for customer VC9002 Transaction ID: "));
		assertTrue(reply, reply.endsWith(". Your Balance with SMG Ltd is Rs.100.00"));
		// The recharge uses one card (2 − 1 = 1) and takes 100 from the balance.
		assertEquals(1, ((Number) query("SELECT SUBPROQUANTITY FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SMGL'")).intValue());
		assertTrue(new Browser().get("/servlet/MerchantSystemServlet").contains("dsdlid=SMGL amount=10000.0 customfield1=VC9002 "));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// Sets a dealer initial charge of 20 so that the next dealer starts at −20.
		admin.post("/servlet/ServiceChargeServlet", "action", "A", "merchantKey", "SMG", "merchantName", "SMG Ltd",
			"distributorInitial", "0", "distributorMonthly", "0", "dealerInitial", "20", "dealerMonthly", "0");
		net.merchant.post("/servlet/AddDstrDlrServlet", fields(net.merchant.get("/jsp/addDstrDlr.jsp"), "merchantName", "SMG Ltd",
			"type", "L", "dstrdlrCode", "SMGM", "dstrdlrName", "Charged", "mobileNo", "9900000704", "initialCharge", "Y"));
		sms("MobileVerificationServlet", "merchanttypekey", "SMG", "mobileno", "9900000704", "dstrdlrcode", "SMGM");
		// The new dealer SMGM has −20 + 100 = 80, less than the card's value of 100, so the
		// recharge below is refused.
		net.credit("M", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "1");
		assertEquals("-3004,Dealer can not credit more than Balance Amount Rs. 80.00", sms("SMSSubProductRechargeServlet",
			"merchanttypekey", "SMG", "mobileno", "9900000704", "subproductid", product[1], "vcno", "VC9003"));
	}

	@Test
	public void merchantTopsUpADealerBySms() throws Exception
	{
		Net net = new Net("SMH", "99000008", true);
		// A top-up takes the dealer code and number, and debits the merchant.
		assertEquals("0,You have been debited Rs.250.00", sms("SMSTopupAccountServlet", "merchanttypekey", "SMH", "amount", "250",
			"dstrdlrCode", "SMHL", "mobileno", net.l));
		assertEquals(250, balance("SMHL", "C"), 0.001);
		assertEquals(-250, balance("SMH", null), 0.001);
		assertEquals(net.l + ": You have been credited Rs.250.00 Your Balance with SMH Ltd is Rs.250.00", lastSms(net.l));
	}

	@Test
	public void gatewayVerifiesAMobileNumberBeforeItMayTransfer() throws Exception
	{
		// verify false leaves every number unverified, so transfers are refused until
		// verification.
		Net net = new Net("SMI", "99000009", false);
		net.credit("D", "type", "C", "amount", "100");
		String[] transfer = {"merchanttypekey", "SMI", "mobileno", net.d, "dlrmobileno", net.l, "amount", "10"};
		assertEquals("-3004,Mobile Number is not Verified", sms("SMSCreditDlrByDistrServlet", transfer));
		// The dealer's number paired with the distributor's code does not match and is refused
		// with -3020.
		assertEquals("-3020,This is invalid mobile number.", sms("MobileVerificationServlet", "merchanttypekey", "SMI",
			"mobileno", net.l, "dstrdlrcode", "SMID"));
		for (String code : new String[] {"D", "L"})
			assertEquals("0,Your mobile number has been verified successfully", sms("MobileVerificationServlet",
				"merchanttypekey", "SMI", "mobileno", code.equals("D") ? net.d : net.l, "dstrdlrcode", "SMI" + code));
		assertEquals("Y", query("SELECT MOBVERIFIED FROM TBLEADSTRDLR WHERE DSTRDLRCODE = 'SMIL'"));
		assertTrue(sms("SMSCreditDlrByDistrServlet", transfer).startsWith("0,You have been debited Rs.10.00 to SMIL."));
	}

	@Test
	public void callersOutsideTheAllowListAreRefused() throws Exception
	{
		Net net = new Net("SMJ", "99000010", true);
		net.credit("D", "type", "C", "amount", "100");
		String[] servlets = {"SMSBalanceCheckServlet", "SMSTransactionDetailsServlet", "SMSChangePasswordServlet",
			"SMSCreditDlrByDistrServlet", "SMSCreditFosByDistrServlet", "SMSCreditDlrByFosServlet", "SMSProductCreditDealerServlet",
			"SMSProductFosByDistrServlet", "SMSProductDlrByFosServlet", "SMSDealerPaymentServlet", "SMSSubProductRechargeServlet",
			"SMSTopupAccountServlet", "MobileVerificationServlet"};
		// One body carries every field any of these servlets reads, so only the caller's address
		// decides the reply.
		String body = "merchanttypekey=SMJ&mobileno=" + net.d + "&dlrmobileno=" + net.l + "&fosmobileno=" + net.f
			+ "&amount=10&dstrdlrCode=SMJL&dstrdlrcode=SMJD&vcno=VC1&oldPassword=x&newPassword=y&productid=P1&quantity=1";
		for (String servlet : servlets)
			assertTrue(servlet, postFromOutside("/servlet/" + servlet, body).startsWith("-4000,You are not authorised to access this"));
		// The same kind of request sent from this machine succeeds, so the refusals above come
		// from the caller check.
		assertTrue(sms("SMSBalanceCheckServlet", "mobileno", net.d, "merchanttypekey", "SMJ").startsWith("0,"));
		assertEquals(100, balance("SMJD", null), 0.001);
		// Balances are unchanged by the refused requests.
		assertEquals(0, balance("SMJL", null), 0.001);
	}

	@Test
	public void unregisteredMobileNumbersAreRefused() throws Exception
	{
		Net net = new Net("SMK", "99000011", true);
		String none = "9900001199";
		String[][] cases = {
			{"SMSBalanceCheckServlet", "-3004,Please Insert Valid Mobile Number and Merchant Key", "mobileno", none},
			{"SMSTransactionDetailsServlet", "-3004,Please Insert Valid Mobile Number and Merchant Key", "mobileno", none},
			{"SMSChangePasswordServlet", "-3004,Please Insert Valid Mobile Number and Merchant Key", "mobileno", none,
				"oldPassword", "x", "newPassword", "y"},
			{"SMSCreditDlrByDistrServlet", "-3004,Mobile Number is not Valid", "mobileno", net.d, "dlrmobileno", none, "amount", "1"},
			{"SMSCreditFosByDistrServlet", "-3004,Mobile Number is not Valid", "mobileno", none, "fosmobileno", net.f, "amount", "1"},
			{"SMSCreditDlrByFosServlet", "-3004,Mobile Number is not Valid", "mobileno", none, "dlrmobileno", net.l, "amount", "1"},
			{"SMSProductCreditDealerServlet", "-3004,Mobile Number is not Valid", "mobileno", none, "dlrmobileno", net.l,
				"productid", "P1", "quantity", "1"},
			{"SMSProductFosByDistrServlet", "-3004,Mobile Number is not Valid", "mobileno", net.d, "fosmobileno", none,
				"productid", "P1", "quantity", "1"},
			{"SMSProductDlrByFosServlet", "-3004,Mobile Number is not Valid", "mobileno", net.f, "dlrmobileno", none,
				"productid", "P1", "quantity", "1"},
			{"SMSDealerPaymentServlet", "-3004,Invalid Mobile No. or User Status is Not Active", "mobileno", none, "amount", "1",
				"vcno", "VC1"},
			{"SMSSubProductRechargeServlet", "-3004,Invalid Mobile No. or User Status is Not Active", "mobileno", none,
				"subproductid", "S1", "vcno", "VC1"},
			{"SMSTopupAccountServlet", "-3004,Please Insert Valid Distributor/Dealer code", "mobileno", none, "amount", "1",
				"dstrdlrCode", "SMKX"},
			{"MobileVerificationServlet", "-3020,This is invalid mobile number.", "mobileno", none, "dstrdlrcode", "SMKD"}};
		// Each case holds the servlet, the expected reply, and then field pairs; the first two
		// slots are reused for the merchant key pair.
		for (String[] c : cases)
		{
			String[] fields = new String[c.length];
			fields[0] = "merchanttypekey";
			fields[1] = "SMK";
			System.arraycopy(c, 2, fields, 2, c.length - 2);
			assertEquals(c[0], c[1], sms(c[0], fields));
		}
	}

	@Test
	public void transfersAndPaymentsAboveTheSendersBalanceAreRefused() throws Exception
	{
		Net net = new Net("SML", "99000012", true);
		String[] product = net.product();
		net.credit("D", "type", "C", "amount", "300");
		net.credit("D", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "1");
		// Distributor to dealer checks cash alone (300), while the next check uses the whole
		// balance, 300 cash + 100 product = 400.
		assertEquals("-3004,You can not credit more than Cash Balance Amount Rs. 300.00", sms("SMSCreditDlrByDistrServlet",
			"merchanttypekey", "SML", "mobileno", net.d, "dlrmobileno", net.l, "amount", "350"));
		assertEquals("-3004,You can not credit more than Balance Amount Rs. 400.00", sms("SMSCreditFosByDistrServlet",
			"merchanttypekey", "SML", "mobileno", net.d, "fosmobileno", net.f, "amount", "401"));
		// Five packs of 100 = 500 exceed the 400 balance.
		assertEquals("-3004,You can not credit more than Balance Amount Rs. 400.00", sms("SMSProductCreditDealerServlet",
			"merchanttypekey", "SML", "mobileno", net.d, "dlrmobileno", net.l, "productid", product[0], "quantity", "5"));
		assertEquals("-3004,You can not credit more than Balance Amount Rs. 400.00", sms("SMSProductFosByDistrServlet",
			"merchanttypekey", "SML", "mobileno", net.d, "fosmobileno", net.f, "productid", product[0], "quantity", "5"));
		// Gives the FOS user 40 in cash only, so it has no product to pass on.
		sms("SMSCreditFosByDistrServlet", "merchanttypekey", "SML", "mobileno", net.d, "fosmobileno", net.f, "amount", "40");
		assertEquals("-3004,You can not credit more than Balance Amount Rs. 40.00", sms("SMSCreditDlrByFosServlet",
			"merchanttypekey", "SML", "mobileno", net.f, "dlrmobileno", net.l, "amount", "41"));
		assertEquals("-3004,You do not have enough product balance in your account", sms("SMSProductDlrByFosServlet",
			"merchanttypekey", "SML", "mobileno", net.f, "dlrmobileno", net.l, "productid", product[0], "quantity", "1"));
		assertEquals("-3004,You can not credit more than Balance Amount Rs. 0.00", sms("SMSDealerPaymentServlet",
			"merchanttypekey", "SML", "mobileno", net.l, "amount", "1", "vcno", "VC1"));
		assertEquals("-3004,You do not have enough sub product balance in your account", sms("SMSSubProductRechargeServlet",
			"merchanttypekey", "SML", "mobileno", net.l, "subproductid", product[1], "vcno", "VC1"));
		// The top-up is refused above its maximum, before any balance is looked at.
		assertEquals("-3004,Amount 100001.00 is greater than Maximum Credit Amount", sms("SMSTopupAccountServlet",
			"merchanttypekey", "SML", "amount", "100001", "dstrdlrCode", "SMLL", "mobileno", net.l));
		// Worked numbers: 400 − 40 = 360 for the distributor; only the 40 transfer was booked.
		assertEquals(360, balance("SMLD", null), 0.001);
		assertEquals(40, balance("SMLF", null), 0.001);
		assertEquals(0, balance("SMLL", null), 0.001);
	}

	@Test
	public void bookedTransfersAnswerSuccessWhateverTheSmsGatewayAnswers() throws Exception
	{
		Net net = new Net("SMN", "99000013", true);
		String[] product = net.product();
		net.credit("D", "type", "C", "amount", "1000");
		net.credit("D", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "4");
		// Saves the gateway URL so it can be put back after the cases run.
		String gateway = System.getProperty("SMS.SMSPaymentURL");
		// The SMS payment URL now answers "1", so sending each message gets a non-zero answer.
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("1"));
		try
		{
			String[][] cases = {
				{"SMSCreditDlrByDistrServlet", "mobileno", net.d, "dlrmobileno", net.l, "amount", "100"},
				{"SMSCreditFosByDistrServlet", "mobileno", net.d, "fosmobileno", net.f, "amount", "100"},
				{"SMSCreditDlrByFosServlet", "mobileno", net.f, "dlrmobileno", net.l, "amount", "10"},
				{"SMSProductCreditDealerServlet", "mobileno", net.d, "dlrmobileno", net.l, "productid", product[0], "quantity", "1"},
				{"SMSProductFosByDistrServlet", "mobileno", net.d, "fosmobileno", net.f, "productid", product[0], "quantity", "2"},
				{"SMSProductDlrByFosServlet", "mobileno", net.f, "dlrmobileno", net.l, "productid", product[0], "quantity", "1"},
				{"SMSTopupAccountServlet", "dstrdlrCode", "SMNL", "mobileno", net.l, "amount", "50"}};
			for (String[] c : cases)
			{
				String[] fields = new String[c.length + 1];
				fields[0] = "merchanttypekey";
				fields[1] = "SMN";
				// Drops the servlet name and puts the merchant key pair in front of the case's
				// fields.
				System.arraycopy(c, 1, fields, 2, c.length - 1);
				String reply = sms(c[0], fields);
				assertTrue(c[0] + ": " + reply, reply.startsWith("0,You have been debited"));
			}
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", gateway);
		}
		// The dealer received 100 cash + 10 from the FOS user + 2 packs of 100 + a 50 top-up =
		// 360.
		assertEquals(360, balance("SMNL", null), 0.001);
	}

	@Test
	public void paymentsAnswerWhatTheLedgerDid() throws Exception
	{
		// Every payment goes to a peer that always answers "5,Refused".
		Net net = new Net("SMO", "99000014", true, WebApp.peerAnswering("5,Refused"));
		String[] product = net.product();
		net.credit("L", "type", "C", "amount", "500");
		net.credit("L", "type", "P", "productid", product[0], "productvalue", "100", "quantity", "1");
		// The merchant's reply is passed back to the gateway as it came.
		assertEquals("5,Refused", sms("SMSDealerPaymentServlet", "merchanttypekey", "SMO", "mobileno", net.l, "amount", "120",
			"vcno", "VC9101"));
		// A customer field of 120 digits is too long for the ledger, so the record is not
		// inserted.
		String longVc = String.format("%0120d", 7);
		assertEquals("-3004,Error In Insering Record. Please try again later", sms("SMSDealerPaymentServlet", "merchanttypekey",
			"SMO", "mobileno", net.l, "amount", "1", "vcno", longVc));
		assertEquals("-3004,Error In Insering Record. Please try again later", sms("SMSSubProductRechargeServlet",
			"merchanttypekey", "SMO", "mobileno", net.l, "subproductid", product[1], "vcno", longVc));
		assertEquals("5,Refused", sms("SMSSubProductRechargeServlet", "merchanttypekey", "SMO", "mobileno", net.l,
			"subproductid", product[1], "vcno", "Smith & Sons"));
		// A customer field containing "&" reaches the merchant system intact.
		assertTrue(new Browser().get("/servlet/MerchantSystemServlet").contains("dsdlid=SMOL amount=10000.0 customfield1=Smith & Sons "));
		// 500 cash + 100 product = 600: none of the payments above changed the dealer's balance.
		assertEquals(600, balance("SMOL", null), 0.001);
		assertEquals(1, ((Number) query("SELECT SUM(SUBPROQUANTITY) FROM TBLEAPRODUCTSTOCK WHERE USERID = 'SMOL'")).intValue());
	}
}
