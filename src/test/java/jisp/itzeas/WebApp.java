package jisp.itzeas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp as the tests meet it: started once in an embedded Jetty on a fresh database, and a browser
 * that keeps its own session.
 */
public class WebApp
{
	/**
	 * Null until the first call to base(); afterwards the server's URL, kept for the rest of the
	 * JVM.
	 */
	private static String base;

	/**
	 * Synchronized so that concurrent first calls start only one server.
	 */
	public static synchronized String base() throws Exception
	{
		if (base == null)
		{
			// A new temporary folder on each run, so the database starts empty.
			File dir = Files.createTempDirectory("itzeas").toFile();
			// H2 in Oracle mode; NON_KEYWORDS lets KEY and VALUE be used as plain names. query()
			// reads the same property, so tests see the application's database.
			System.setProperty("ItzEAS.DatabaseURL", "jdbc:h2:" + dir + "/itzeas;MODE=Oracle;NON_KEYWORDS=KEY,VALUE");
			// Port 0 takes any free port; the real port is read after start.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/itzeas");
			context.setOverrideDescriptor("stubs/stubs-web.xml");
			// Classes on the test class path are loaded ahead of the webapp's own.
			context.setParentLoaderPriority(true);
			// The JSP setup: compiled pages go under the temporary folder, and the Jasper
			// initializer and instance manager let Jetty compile and run JSPs.
			context.setAttribute("javax.servlet.context.tempdir", dir);
			context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/itzeas";
			// Set only after start, when base is known. Every SMS and mail goes to PushSMSServlet
			// in the same app, where lastSms reads it back.
			for (String setting : new String[] {"SMS.SMSPaymentURL", "SMS.BulkSMSURL", "Email.SMSPaymentURL"})
				System.setProperty(setting, base + "/servlet/PushSMSServlet");
			// The folder ends with a separator.
			System.setProperty("ItzBillPayURL.ItzBillPayUploadLocation", dir + File.separator);
		}
		return base;
	}

	/** A browser: one session, GET and POST forms, the text of each page. */
	public static class Browser
	{
		/**
		 * Only the name=value part of the last Set-Cookie header, which carries the session.
		 */
		private String cookie;

		public String get(String path) throws Exception
		{
			return send(path, null, null);
		}

		/** POSTs a form; fields are name, value, name, value, ... */
		public String post(String path, String... fields) throws Exception
		{
			StringBuilder body = new StringBuilder();
			// Fields go in pairs; an odd count throws ArrayIndexOutOfBoundsException. Values are
			// encoded, names are sent as given.
			for (int i = 0; i < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			return send(path, body.toString(), "application/x-www-form-urlencoded");
		}

		/** POSTs a multipart form with one file. */
		public String upload(String path, String fileName, String content) throws Exception
		{
			// The file content must not contain the boundary "--XyZ".
			String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n";
			return send(path, body, "multipart/form-data; boundary=XyZ");
		}

		public String login(String userName, String password) throws Exception
		{
			return post("/servlet/ItzEASLoginServlet", "username", userName, "password", password);
		}

		private String send(String path, String body, String contentType) throws Exception
		{
			return new String(bytes(path, body, contentType), "UTF-8");
		}

		/** The bytes a request answers, e.g. a downloaded workbook. */
		public byte[] bytes(String path, String body, String contentType) throws Exception
		{
			// The first request starts the server through base().
			HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			if (body != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			// Pages with status 400 or above are read from the error stream, so they come back as
			// text instead of throwing; that stream may be null, giving an empty page.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				page.write(buffer, 0, n);
			return page.toByteArray();
		}
	}

	/** Admin adds merchant key (user key + "user", password "pw", the flags as given) and returns it signed in. */
	public static Browser newMerchant(String key, String... fields) throws Exception
	{
		Browser admin = new Browser();
		admin.login("admin", "admin");
		String[] form = {"merchantKey", key, "merchantName", key + " Ltd", "merchantusername", key + "user",
			"merchantpassword", "pw", "conpassword", "pw", "addr1", "1 Main St", "addr2", "", "city", "Pune", "state", "MH",
			"pincode", "411001", "creditDstr", "Y", "creditDlr", "Y", "dstrCommission", "0", "dlrCommission", "0",
			"dlrTodstr", "Y", "dstrTocust", "Y", "enbMobile", "Y", "enbTerminal", "N", "enbInternet", "Y", "notify", "Y",
			"maxCreditAmt", "100000", "merchantURL", "", "noCustom", "0", "custField1", "", "custField2", "", "custField3", "",
			"verifyCustomField", "N", "verifyURL", ""};
		// Names not in the form are ignored.
		for (int i = 0; i < fields.length; i += 2)
			for (int j = 0; j < form.length; j += 2)
				if (form[j].equals(fields[i]))
					form[j + 1] = fields[i + 1];
		String page = admin.post("/servlet/AddMerchantServlet", form);
		// Fails the test at once with the page's own message.
		if (!"Merchant Added Successfully".equals(message(page)))
			throw new AssertionError(message(page));
		Browser merchant = new Browser();
		merchant.login(key + "user", "pw");
		return merchant;
	}

	/** by (merchant or admin) adds a distributor (D) or dealer (L) of merchantKey; returns its user name and password. */
	public static String[] newDstrDlr(Browser by, String merchantKey, String type, String code, String parentKey,
		String mobileNo) throws Exception
	{
		String page = by.post("/servlet/AddDstrDlrServlet", "merchantKey", merchantKey, "merchantName", merchantKey + " Ltd",
			"type", type, "distributorKey", parentKey, "distributorName", "", "dstrdlrCode", code, "dstrdlrName", code + " Name",
			"addr1", "2 Road", "addr2", "", "city", "Pune", "state", "MH", "pincode", "411002", "email", code + "@example.com",
			"mobileNo", mobileNo, "terminalNo", "", "panNo", "PAN" + code, "pin", "1234", "reqPIN", "N", "initialCharge", "N");
		if (!message(page).startsWith("Record Added Successfully"))
			throw new AssertionError(message(page));
		// User names match \S+ and passwords \w+. find() is not checked, so an SMS without this
		// text makes group() throw IllegalStateException.
		Matcher m = Pattern.compile("Your User name is: (\\S+) Your Password is: (\\w+)").matcher(lastSms(mobileNo));
		m.find();
		return new String[] {m.group(1), m.group(2)};
	}

	/** merchant credits code through creditIndRequest.jsp and its confirm page, with the form fields given; the result page. */
	public static String credit(Browser merchant, String code, String... changes) throws Exception
	{
		// The form is dstrdlrCode, code, random, a value new on each call, then the given changes.
		String[] form = new String[changes.length + 4];
		form[0] = "dstrdlrCode";
		form[1] = code;
		form[2] = "random";
		form[3] = String.valueOf(System.nanoTime());
		System.arraycopy(changes, 0, form, 4, changes.length);
		String confirm = merchant.post("/servlet/CreditIndRequestServlet", fields(merchant.get("/jsp/creditIndRequest.jsp"), form));
		// When no confirm page comes back, the first reply is returned as the result.
		if (!confirm.contains("ConfirmCreditIndRequestServlet"))
			return confirm;
		return merchant.post("/servlet/ConfirmCreditIndRequestServlet", fields(confirm));
	}

	/** The BALANCETOTAL of an account, of all (medium null) or of the cash (C) or product (P) balance. */
	public static double balance(String accountId, String medium) throws Exception
	{
		// With medium null the account's total is read; otherwise the balance row of that medium.
		return ((Number) query(medium == null ? "SELECT BALANCETOTAL FROM TBLEAACCOUNT WHERE ACCOUNTID = '" + accountId + "'"
			: "SELECT BALANCETOTAL FROM TBLEABALANCETYPE WHERE ACCOUNTID = '" + accountId + "' AND BALANCETYPE = '" + medium + "'"))
			.doubleValue();
	}

	/** The last SMS the SMS-gateway stand-in got for this mobile number. */
	public static String lastSms(String mobileNo) throws Exception
	{
		// Empty when no message went to this number; the last matching line wins.
		String last = "";
		for (String line : new Browser().get("/servlet/PushSMSServlet").split("\n"))
			if (line.startsWith(mobileNo + ": "))
				last = line;
		return last;
	}

	/** The first column of the first row of a query on the application's database. */
	public static Object query(String sql) throws Exception
	{
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(System.getProperty("ItzEAS.DatabaseURL"), "sa", ""))
		{
			java.sql.ResultSet rs = c.createStatement().executeQuery(sql);
			// Null when the query returns no row.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** The name, value pairs the first form of a page posts, with the values of some names changed. */
	public static String[] fields(String page, String... changes)
	{
		// Only the first form; a page without a form makes substring throw.
		String form = page.substring(page.indexOf("<form"), page.indexOf("</form>"));
		java.util.List<String> fields = new java.util.ArrayList<String>();
		// Submit buttons are skipped; an input without a value gives "". Names must be word
		// characters.
		Matcher input = Pattern.compile("<input (?![^>]*type=\"submit\")[^>]*name=\"(\\w+)\"[^>]*>").matcher(form);
		while (input.find())
		{
			Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group());
			fields.add(input.group(1));
			fields.add(value.find() ? value.group(1) : "");
		}
		// Only selects written exactly as <select name="x">; the selected option wins, else the
		// first, else "".
		Matcher select = Pattern.compile("<select name=\"(\\w+)\">(.*?)</select>", Pattern.DOTALL).matcher(form);
		while (select.find())
		{
			Matcher selected = Pattern.compile("<option value=\"(\\w*)\" ?selected").matcher(select.group(2));
			Matcher first = Pattern.compile("<option value=\"(\\w*)\"").matcher(select.group(2));
			fields.add(select.group(1));
			fields.add(selected.find() ? selected.group(1) : first.find() ? first.group(1) : "");
		}
		// Changes replace values of names the form has; names it lacks are dropped.
		for (int i = 0; i < fields.size(); i += 2)
			for (int j = 0; j < changes.length; j += 2)
				if (changes[j].equals(fields.get(i)))
					fields.set(i + 1, changes[j + 1]);
		return fields.toArray(new String[0]);
	}

	/** The number a list page links with param=<number> in the table row that shows text. */
	public static int rowIndex(String page, String param, String text)
	{
		// Rows are split on a bare "<tr>"; a row tag with attributes is not split off.
		for (String row : page.split("<tr>"))
			if (row.contains(text))
			{
				Matcher m = Pattern.compile(param + "=(\\d+)").matcher(row);
				if (m.find())
					return Integer.parseInt(m.group(1));
			}
		throw new AssertionError(text + " is not listed");
	}

	/** The reply to a form POSTed from 127.0.0.2, an address of this machine outside every allow-list. */
	public static String postFromOutside(String path, String body) throws Exception
	{
		URL url = new URL(base() + path);
		try (java.net.Socket socket = new java.net.Socket())
		{
			socket.bind(new java.net.InetSocketAddress("127.0.0.2", 0));
			socket.connect(new java.net.InetSocketAddress("127.0.0.1", url.getPort()));
			// HTTP/1.0 makes the server close after replying, so the read loop ends.
			// Content-Length counts characters, right only for ASCII bodies.
			socket.getOutputStream().write(("POST " + url.getPath() + " HTTP/1.0\r\nHost: localhost\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
				.getBytes("UTF-8"));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			String text = reply.toString("UTF-8");
			// Drops the status line and headers.
			return text.substring(text.indexOf("\r\n\r\n") + 4).trim();
		}
	}

	/** The URL of a peer on this machine (an SMS gateway or a merchant system) that answers every request with reply. */
	public static String peerAnswering(final String reply) throws Exception
	{
		com.sun.net.httpserver.HttpServer peer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		peer.createContext("/", exchange -> {
			byte[] body = reply.getBytes("UTF-8");
			// -1 tells HttpServer there is no body; 0 would mean a chunked one.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		peer.start();
		return "http://localhost:" + peer.getAddress().getPort() + "/";
	}

	/** The message a page shows, or null. */
	public static String message(String page)
	{
		// DOTALL lets the message span lines; only the first message is read.
		Matcher m = Pattern.compile("class=\"message\">(.*?)</p>", Pattern.DOTALL).matcher(page);
		return m.find() ? m.group(1).trim() : null;
	}
}
