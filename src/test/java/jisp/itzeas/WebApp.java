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
	private static String base;

	public static synchronized String base() throws Exception
	{
		if (base == null)
		{
			File dir = Files.createTempDirectory("itzeas").toFile();
			System.setProperty("ItzEAS.DatabaseURL", "jdbc:h2:" + dir + "/itzeas;MODE=Oracle;NON_KEYWORDS=KEY,VALUE");
			Server server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/itzeas");
			context.setParentLoaderPriority(true);
			context.setAttribute("javax.servlet.context.tempdir", dir);
			context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(context), true);
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/itzeas";
		}
		return base;
	}

	/** A browser: one session, GET and POST forms, the text of each page. */
	public static class Browser
	{
		private String cookie;

		public String get(String path) throws Exception
		{
			return send(path, null);
		}

		/** POSTs a form; fields are name, value, name, value, ... */
		public String post(String path, String... fields) throws Exception
		{
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			return send(path, body.toString());
		}

		public String login(String userName, String password) throws Exception
		{
			return post("/servlet/ItzEASLoginServlet", "username", userName, "password", password);
		}

		private String send(String path, String body) throws Exception
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			if (body != null)
			{
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				page.write(buffer, 0, n);
			return page.toString("UTF-8");
		}
	}

	/** The message a page shows, or null. */
	public static String message(String page)
	{
		Matcher m = Pattern.compile("class=\"message\">(.*?)</p>", Pattern.DOTALL).matcher(page);
		return m.find() ? m.group(1).trim() : null;
	}
}
