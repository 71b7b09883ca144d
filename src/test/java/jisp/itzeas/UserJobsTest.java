/*
 * Runs the user-management screens end to end through the embedded webapp, using WebApp's Browser
 * sessions for admin, merchant, distributor and dealer. Each test posts forms, then checks three
 * things: the page message from message(), database rows read directly through query(), and SMS
 * text captured by PushSMSServlet and read back with lastSms(). All tests share one server and one
 * database, so each uses its own merchant key, user codes and mobile numbers to keep its rows and
 * messages apart. newMerchant and newDstrDlr create the users that later steps sign in as, and
 * each dealer is added only after its distributor.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.lastSms;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.query;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Merchants, distributors, dealers and FOS users: set-up, lists, changes, passwords and PINs. */
public class UserJobsTest
{
	@Test
	public void adminAddsAMerchantWithItsAccountsAndTheMerchantSignsIn() throws Exception
	{
		// newMerchant throws an AssertionError unless the admin's add succeeds, then returns a
		// session signed in as "ALPHAuser" with password "pw".
		Browser merchant = newMerchant("ALPHA");
		assertTrue(merchant.get("/servlet/HomeServlet").contains("Welcome ALPHAuser (Merchant)"));
		// Adding a merchant is expected to create one account row of type M and two balance rows,
		// one for cash (C) and one for product (P).
		assertEquals(1L, query("SELECT COUNT(*) FROM TBLEAACCOUNT WHERE ACCOUNTID = 'ALPHA' AND TYPE = 'M'"));
		assertEquals(2L, query("SELECT COUNT(*) FROM TBLEABALANCETYPE WHERE ACCOUNTID = 'ALPHA' AND BALANCETYPE IN ('C','P')"));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// The array alternates names and values, so index 1 holds the merchantKey value and index
		// 5 holds the merchantusername value; the later lines change only those two entries.
		String[] again = {"merchantKey", "ALPHA", "merchantName", "x", "merchantusername", "other", "merchantpassword", "pw",
			"maxCreditAmt", "0", "noCustom", "0", "pincode", "1", "notify", "Y"};
		assertEquals("Merchant Already Exist", message(admin.post("/servlet/AddMerchantServlet", again)));
		// A fresh key gets past the duplicate-merchant check so that the user-name check is
		// reached; "alphauser" differs from "ALPHAuser" only in case, so the test expects that
		// check to ignore case.
		again[1] = "BETA0";
		again[5] = "alphauser";
		assertEquals("User Name Already Exist.", message(admin.post("/servlet/AddMerchantServlet", again)));
	}

	@Test
	public void adminListsAndModifiesAMerchant() throws Exception
	{
		// Extra name and value pairs replace the matching defaults in newMerchant's form, so only
		// the pincode differs here.
		newMerchant("GAMMA", "pincode", "411 001");
		Browser admin = new Browser();
		admin.login("admin", "admin");
		String list = admin.get("/servlet/MerchantListServlet?param=list");
		// rowIndex takes the index=N link from the list row that shows GAMMA, and the modify page
		// uses that number to load the merchant.
		String page = admin.get("/jsp/modMerchant.jsp?index=" + rowIndex(list, "index", ">GAMMA<"));
		assertTrue(page.contains("value=\"GAMMA Ltd\""));
		// fields() reposts every input of the page's first form and changes only the named values,
		// so all other merchant settings keep their current values.
		assertEquals("Merchant Modified Successfully", message(admin.post("/servlet/ModMerchantServlet", fields(page,
			"merchantName", "Gamma Traders", "maxCreditAmt", "5000", "pincode", "411 002"))));
		assertEquals("Gamma Traders", query("SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = 'GAMMA'"));
		assertEquals("411 002", query("SELECT PINCODE FROM TBLEAMERCHANT WHERE MERCHANTKEY = 'GAMMA'"));
		// The column is read as any Number and compared as an int, so the test does not depend on
		// the Java type the driver returns.
		assertEquals(5000, ((Number) query("SELECT MAXREQCREDITAMT FROM TBLEAMERCHANT WHERE MERCHANTKEY = 'GAMMA'")).intValue());
		// The test expects this pincode to make the update fail; the message must match exactly,
		// double space included.
		assertEquals("Error in  Updating Merchant Record", message(admin.post("/servlet/ModMerchantServlet", fields(page,
			"pincode", "411001 East"))));
	}

	@Test
	public void merchantAddsADistributorAndADealerWhoSignIn() throws Exception
	{
		Browser merchant = newMerchant("DELTA");
		// newDstrDlr reads the user name and password out of the welcome SMS sent to the given
		// mobile number.
		String[] distributor = newDstrDlr(merchant, "DELTA", "D", "DD1", "", "9000000001");
		assertTrue(distributor[0].startsWith("DELds"));
		String[] dealer = newDstrDlr(merchant, "DELTA", "L", "DL1", "DD1", "9000000002");
		// Adding a dealer under DD1 is expected to send DD1's mobile an SMS that names the new
		// dealer.
		assertTrue(lastSms("9000000001").contains("DL1"));
		assertTrue(new Browser().login(distributor[0], distributor[1]).contains("(Distributor)"));
		assertTrue(new Browser().login(dealer[0], dealer[1]).contains("(Dealer)"));
		// In this array, index 11 holds the code, 23 the pincode and 27 the mobile number; later
		// lines change only these entries to reach each check in turn.
		String[] form = {"merchantKey", "DELTA", "merchantName", "", "type", "L", "distributorKey", "", "distributorName", "",
			"dstrdlrCode", "DL1", "dstrdlrName", "x", "addr1", "", "addr2", "", "city", "", "state", "", "pincode", "",
			"email", "new@example.com", "mobileNo", "9000000003", "terminalNo", "", "panNo", "", "pin", "", "reqPIN", "N",
			"initialCharge", "N"};
		// The duplicate-code check is reached first because DL1 already exists; the message text
		// must match exactly as spelled.
		assertEquals("Distributor/Dealer Code Alredy Exist", message(merchant.post("/servlet/AddDstrDlrServlet", form)));
		form[11] = "DL9";
		// A new code with the dealer's existing mobile number gets past the code check and reaches
		// the mobile check.
		form[27] = "9000000002";
		assertTrue(message(merchant.post("/servlet/AddDstrDlrServlet", form)).startsWith("Mobile No. Already Exist"));
		form[23] = "411001 East";
		form[27] = "9000000005";
		assertEquals("Error in  Inserting Record", message(merchant.post("/servlet/AddDstrDlrServlet", form)));
		form[23] = "411001";
		assertTrue(message(merchant.post("/servlet/AddDstrDlrServlet", form)).startsWith("Record Added Successfully"));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		assertTrue(admin.get("/servlet/CommonSearchServlet?search=activeMerchant").contains("'DELTA'"));
		assertTrue(admin.get("/servlet/CommonSearchServlet?search=fordealeradd&merKey=DELTA").contains("'DD1'"));
		// newDstrDlr throws an AssertionError unless the add succeeds, so this call is itself the
		// check that an admin may add a dealer.
		newDstrDlr(admin, "DELTA", "L", "DL2", "", "9000000004");
	}

	@Test
	public void merchantMovesADealerAndChangesItsMobileNumber() throws Exception
	{
		Browser merchant = newMerchant("EPS");
		newDstrDlr(merchant, "EPS", "D", "ED1", "", "9100000001");
		newDstrDlr(merchant, "EPS", "D", "ED2", "", "9100000002");
		newDstrDlr(merchant, "EPS", "L", "EL1", "ED1", "9100000003");
		String list = merchant.get("/servlet/DstrDlrListServlet?param=merchant");
		String page = merchant.get("/jsp/modDstrDlr.jsp?index=" + rowIndex(list, "index", ">EL1<"));
		// A single post moves EL1 from ED1 to ED2 and changes its mobile number; both changes are
		// checked below.
		assertEquals("Record Modified Successfully", message(merchant.post("/servlet/ModDstrDlrServlet", fields(page,
			"distributorKey", "ED2", "distributorName", "ED2 Name", "mobileNo", "9100000009"))));
		// The column name is used as it is spelled in the schema.
		assertEquals("ED2", query("SELECT PARENETKEY FROM TBLEADSTRDLR WHERE DSTRDLRCODE = 'EL1'"));
		assertTrue(lastSms("9100000002").contains("EL1"));
		assertTrue(lastSms("9100000009").length() > 0);
		// The list is fetched again so that the index is read for ED2's row.
		page = merchant.get("/jsp/modDstrDlr.jsp?index=" + rowIndex(merchant.get("/servlet/DstrDlrListServlet?param=merchant"), "index", ">ED2<"));
		merchant.post("/servlet/ModDstrDlrServlet", fields(page, "mobileNo", "9100000012"));
		// Lines from lastSms start with the number and a colon, so this checks that the dealer's
		// current number was told about its distributor's new mobile number.
		assertTrue(lastSms("9100000009").startsWith("9100000009: Distributor ED2 Name has changed Mobile No."));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		// The admin-mode list shows the dealer to an admin session but is expected to leave it out
		// for the merchant's session.
		assertTrue(admin.get("/servlet/DstrDlrListServlet?param=admin").contains(">EL1<"));
		assertFalse(merchant.get("/servlet/DstrDlrListServlet?param=admin").contains(">EL1<"));
	}

	@Test
	public void namesWithAnAmpersandReachTheSmsWhole() throws Exception
	{
		Browser merchant = newMerchant("AMP", "merchantName", "Smith & Sons");
		// post URL-encodes each value, so the ampersand reaches the servlet as part of the name
		// and does not split the form.
		assertTrue(message(merchant.post("/servlet/AddDstrDlrServlet", fields(merchant.get("/jsp/addDstrDlr.jsp"), "merchantName",
			"Smith & Sons", "type", "D", "dstrdlrCode", "AMD1", "dstrdlrName", "Rao & Co", "email", "amd1@example.com",
			"mobileNo", "9620000001"))).startsWith("Record Added Successfully"));
		// The SMS shows the whole merchant name, so the ampersand also survives the app's request
		// to the SMS gateway.
		assertTrue(lastSms("9620000001").contains("created By Smith & Sons On"));
		merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", "AMP", "distributorKey", "AMD1",
			"distributorName", "Rao & Co", "dstrdlrCode", "AMF1", "dstrdlrName", "Field", "mobileNo", "9620000002");
		assertTrue(lastSms("9620000002").contains("Distributor Name: Rao & Co Distributor Code"));
		newDstrDlr(merchant, "AMP", "L", "AML1", "AMD1", "9620000003");
		String page = merchant.get("/jsp/modDstrDlr.jsp?index=" + rowIndex(merchant.get("/servlet/DstrDlrListServlet?param=merchant"),
			"index", ">AML1<"));
		merchant.post("/servlet/ModDstrDlrServlet", fields(page, "merchantName", "Smith & Sons", "mobileNo", "9620000004"));
		assertTrue(lastSms("9620000004").endsWith("Your Account Balance with Smith & Sons is Rs.0.00"));
		// gateway is non-null because base() set it when the first request was made; restoring it
		// in finally keeps later tests pointed at PushSMSServlet.
		String gateway = System.getProperty("SMS.SMSPaymentURL");
		System.setProperty("SMS.SMSPaymentURL", WebApp.peerAnswering("0"));
		try
		{
			assertTrue(message(merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD", "merchantKey", "AMP",
				"distributorKey", "AMD1", "distributorName", "", "dstrdlrCode", "AMF2", "dstrdlrName", "Field", "mobileNo", "9620000005"))
				.startsWith("Record Added Successfully"));
		}
		finally
		{
			System.setProperty("SMS.SMSPaymentURL", gateway);
		}
	}

	@Test
	public void aDistributorsNewMobileNumberReachesEachOfItsDealers() throws Exception
	{
		Browser merchant = newMerchant("BULK");
		newDstrDlr(merchant, "BULK", "D", "BKD1", "", "9610000000");
		StringBuilder file = new StringBuilder();
		// This builds 201 dealers, BKL1 to BKL201, under BKD1, with mobile numbers 9610000001 to
		// 9610000201, in the same column order as the upload test below.
		for (int i = 1; i <= 201; i++)
			file.append("BKL" + i + ",BKD1,Dealer " + i + ",L,Addr,Addr,Pune,MH,411001,bk" + i + "@example.com," + (9610000000L + i)
				+ ",,PANBK" + i + ",1234,N,N\n");
		merchant.upload("/servlet/DstrDlrUploadServlet", "bulk.csv", file.toString());
		String page = merchant.get("/jsp/modDstrDlr.jsp?index=" + rowIndex(merchant.get("/servlet/DstrDlrListServlet?param=merchant"),
			"index", ">BKD1<"));
		merchant.post("/servlet/ModDstrDlrServlet", fields(page, "mobileNo", "9619999999"));
		java.util.Set<String> sentTo = new java.util.TreeSet<String>();
		// One gateway line may list several numbers, separated by commas, before ": "; each number
		// from a line carrying the notice is added to the set.
		for (String line : new Browser().get("/servlet/PushSMSServlet").split("\n"))
			if (line.contains("Distributor Code: BKD1. Distributor New Mobile No is: 9619999999"))
				sentTo.addAll(java.util.Arrays.asList(line.split(": ")[0].split(",")));
		// The set drops repeated numbers, so 201 means each dealer was reached; 9610000101 and
		// 9610000201 are the 101st and last dealers, so the check covers numbers past the first
		// hundred.
		assertEquals(201, sentTo.size());
		assertTrue(sentTo.contains("9610000101") && sentTo.contains("9610000201"));
	}

	@Test
	public void merchantUploadsDistributorsAndDealersFromAFile() throws Exception
	{
		Browser merchant = newMerchant("ZETA");
		String good = "ZD1,,Zeta Distributor,D,Addr one,Addr two,Pune,MH,411001,zd1@example.com,9200000001,,PANZD1,1234,N,N\n"
			+ "ZL1,ZD1,Zeta Dealer,L,Addr one,Addr two,Pune,MH,411001,zl1@example.com,9200000002,,PANZL1,1234,N,N\n";
		// This line has no parent distributor for a dealer and a two-digit mobile number.
		String bad = "ZL2,,Bad Dealer,L,Addr,Addr,Pune,MH,411001,zl2@example.com,12,,PANZL2,1234,N,N\n";
		String page = merchant.upload("/servlet/DstrDlrUploadServlet", "dealers.csv", good + bad);
		// The upload reports success as a whole even though one line is rejected; the outcome of
		// each line appears only in the log.
		assertEquals("File Uploaded Successfully", message(page));
		assertEquals("ZD1", query("SELECT PARENETKEY FROM TBLEADSTRDLR WHERE DSTRDLRCODE = 'ZL1'"));
		assertEquals(0L, query("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE DSTRDLRCODE = 'ZL2'"));
		// The log is opened by posting the value of the result page's hidden Param input, taken
		// between its value=" and the next quote.
		String log = merchant.post("/servlet/CreditFileUploadLogServlet", "Param",
			page.split("name=\"Param\" value=\"")[1].split("\"")[0]);
		assertTrue(log, log.contains("Dealer Zeta Dealer Added Successfully") && log.contains("Invalid Input Details"));
		assertTrue(lastSms("9200000002").contains("Your Password is:"));
	}

	@Test
	public void merchantAddsAndModifiesAnFosUser() throws Exception
	{
		Browser merchant = newMerchant("ETA");
		newDstrDlr(merchant, "ETA", "D", "HD1", "", "9300000001");
		// ADD and MOD go to the same servlet; here the messages end with a period, unlike the
		// distributor and dealer screens.
		assertEquals("Record Added Successfully.", message(merchant.post("/servlet/AddModFosUserServlet", "mode", "ADD",
			"merchantKey", "ETA", "distributorKey", "HD1", "distributorName", "HD1 Name", "dstrdlrCode", "HF1",
			"dstrdlrName", "Field One", "mobileNo", "9300000002")));
		assertTrue(lastSms("9300000001").contains("HF1"));
		String list = merchant.get("/servlet/FosUserListServlet");
		assertTrue(list.contains(">HF1<"));
		// MOD finds the FOS user by its code, HF1, then renames it and sets status D.
		assertEquals("Record Modified Successfully.", message(merchant.post("/servlet/AddModFosUserServlet", "mode", "MOD",
			"merchantKey", "ETA", "distributorKey", "HD1", "distributorName", "HD1 Name", "dstrdlrCode", "HF1",
			"dstrdlrName", "Field Uno", "mobileNo", "9300000002", "status", "D")));
		assertTrue(merchant.get("/servlet/FosUserListServlet").contains("Field Uno"));
	}

	@Test
	public void usersChangePasswordsAndPinsAndHaveThemReset() throws Exception
	{
		Browser merchant = newMerchant("THETA");
		String[] distributor = newDstrDlr(merchant, "THETA", "D", "TD1", "", "9400000001");
		String[] dealer = newDstrDlr(merchant, "THETA", "L", "TL1", "TD1", "9400000002");
		// The old password "pw" is the one newMerchant sets.
		assertEquals("Password successfully changed", message(merchant.post("/servlet/ChangePasswordServlet",
			"oldPassword", "pw", "newPassword", "pw2")));
		assertTrue(new Browser().login("THETAuser", "pw2").contains("(Merchant)"));
		Browser d = new Browser();
		d.login(distributor[0], distributor[1]);
		assertEquals("Password successfully changed", message(d.post("/servlet/ChangePasswordServlet",
			"oldPassword", distributor[1], "newPassword", "dpw")));
		// A wrong old PIN is expected to be refused with this message, which mentions a password;
		// 1234 is the PIN that newDstrDlr sets.
		assertEquals("Please Insert Valid Old Password", message(d.post("/servlet/ChangePINServlet", "oldpin", "9999", "newpin", "4321")));
		assertEquals("PIN successfully changed", message(d.post("/servlet/ChangePINServlet", "oldpin", "1234", "newpin", "4321")));
		assertEquals("4321", query("SELECT PIN FROM TBLEADSTRDLR WHERE DSTRDLRCODE = 'TD1'"));
		Browser l = new Browser();
		l.login(dealer[0], dealer[1]);
		assertEquals("Password successfully changed", message(l.post("/servlet/ChangePasswordServlet",
			"oldPassword", dealer[1], "newPassword", "lpw")));
		// A reset needs no old password and names the user by user name and user type L, so the
		// merchant or the admin can reset a dealer's password.
		assertEquals("Password Successfully Reset", message(merchant.post("/servlet/ResetPasswordServlet",
			"resetUsername", dealer[0], "userType", "L", "newPassword", "bymerchant")));
		assertTrue(new Browser().login(dealer[0], "bymerchant").contains("(Dealer)"));
		Browser admin = new Browser();
		admin.login("admin", "admin");
		assertEquals("Password Successfully Reset", message(admin.post("/servlet/ResetPasswordServlet",
			"resetUsername", dealer[0], "userType", "L", "newPassword", "byadmin")));
		assertTrue(new Browser().login(dealer[0], "byadmin").contains("(Dealer)"));
	}
}
