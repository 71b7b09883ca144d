/*
 * Drives the admin pages over HTTP through WebApp.Browser and checks the message each page
 * returns: sign-in results, expired sessions, adding, modifying and deactivating admins, and
 * changing a password. Each test opens its own Browser objects, so sessions stay apart unless a
 * test copies a cookie on purpose.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

public class AdminJobsTest
{
	/**
	 * The same text comes back for a wrong password, an unknown user name and an empty password,
	 * so the page never tells which part was wrong.
	 */
	private static final String INVALID = "Invalid User Name or Password Provided.";

	@Test
	public void adminSignsInToTheAdminMenu() throws Exception
	{
		String home = new Browser().login("admin", "admin");
		assertTrue(home, home.contains("Welcome admin (Admin)"));
		assertTrue(home.contains("../servlet/AdminListServlet"));
	}

	@Test
	public void badSignInsAndExpiredSessionsGoBackToLogin() throws Exception
	{
		assertEquals(INVALID, message(new Browser().login("admin", "wrong")));
		assertEquals(INVALID, message(new Browser().login("nobody", "admin")));
		assertEquals(INVALID, message(new Browser().login("admin", "")));
		// A Browser that never signed in has no session, so both a GET of a page and a POST to a
		// servlet get the expiry message instead of running.
		assertEquals("Session has Expired. Please Login Again.", message(new Browser().get("/servlet/HomeServlet")));
		assertEquals("Session has Expired. Please Login Again.",
			message(new Browser().post("/servlet/AddAdminServlet", "adminusername", "x", "adminname", "x", "adminpassword", "x")));
	}

	@Test
	public void adminAddsAnAdminWhoSignsIn() throws Exception
	{
		Browser admin = new Browser();
		admin.login("admin", "admin");
		assertEquals("Admin Added Successfully", message(admin.post("/servlet/AddAdminServlet",
			"adminname", "Asha Rao", "adminusername", "asha", "adminpassword", "secret1")));
		// The same user name in upper case counts as taken, so user names are compared without
		// regard to case.
		assertEquals("User Name Already Exist.", message(admin.post("/servlet/AddAdminServlet",
			"adminname", "Other", "adminusername", "ASHA", "adminpassword", "x")));
		assertTrue(new Browser().login("asha", "secret1").contains("Welcome asha (Admin)"));
	}

	@Test
	public void signingInStartsANewSession() throws Exception
	{
		Browser before = new Browser();
		before.get("/jsp/login.jsp");
		Browser admin = new Browser();
		// Reflection copies the private cookie of a Browser that only opened the login page into a
		// second one, so both present the same session before the second signs in.
		java.lang.reflect.Field cookie = Browser.class.getDeclaredField("cookie");
		cookie.setAccessible(true);
		cookie.set(admin, cookie.get(before));
		admin.login("admin", "admin");
		// After sign-in the earlier session no longer works, while the signed-in Browser holds a
		// new one that does.
		assertEquals("Session has Expired. Please Login Again.", message(before.get("/servlet/HomeServlet")));
		assertTrue(admin.get("/servlet/HomeServlet").contains("Welcome admin (Admin)"));
	}

	@Test
	public void adminDeactivatesAnAdminWhoCanNoLongerSignIn() throws Exception
	{
		Browser admin = new Browser();
		admin.login("admin", "admin");
		admin.post("/servlet/AddAdminServlet", "adminname", "Zed Kumar", "adminusername", "zed", "adminpassword", "pw");
		String list = admin.get("/servlet/AdminListServlet");
		// rowIndex finds the list row holding the admin's display name, and the modify page opened
		// with that index must show the matching user name.
		assertTrue(admin.get("/jsp/modAdmin.jsp?index=" + rowIndex(list, "index", ">Zed Kumar<")).contains("value=\"zed\""));
		assertEquals("Admin Modified Successfully", message(admin.post("/servlet/ModAdminServlet",
			"username", "zed", "adminname", "Zed K", "status", "D")));
		assertTrue(admin.get("/servlet/AdminListServlet").contains(">Zed K<"));
		// Status "D" keeps the record but blocks sign-in with its own message, not the generic
		// invalid text.
		assertEquals("User Is Inactive", message(new Browser().login("zed", "pw")));
	}

	@Test
	public void adminChangesItsPassword() throws Exception
	{
		Browser admin = new Browser();
		admin.login("admin", "admin");
		admin.post("/servlet/AddAdminServlet", "adminname", "Pat", "adminusername", "pat", "adminpassword", "old1");
		Browser pat = new Browser();
		pat.login("pat", "old1");
		assertEquals("Please Insert Valid Old Password", message(pat.post("/servlet/ChangePasswordServlet",
			"oldPassword", "wrong", "newPassword", "new1")));
		assertEquals("Password successfully changed", message(pat.post("/servlet/ChangePasswordServlet",
			"oldPassword", "old1", "newPassword", "new1")));
		assertEquals(INVALID, message(new Browser().login("pat", "old1")));
		assertTrue(new Browser().login("pat", "new1").contains("Welcome pat"));
	}
}
