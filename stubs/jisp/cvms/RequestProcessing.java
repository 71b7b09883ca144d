/*
 * Stand-in for the maker's CVMS product (not available): sends a request to another system (the SMS gateway,
 * a merchant's system, this application) as an HTTP POST of the given form text, and returns its "code,text"
 * reply, or "-1,<reason>" when the peer can't be reached.
 */
package jisp.cvms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestProcessing
{
	public String processRequest(String url, String request)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			String text = reply.toString("UTF-8").trim();
			return text.length() > 0 ? text : "-1,No reply from " + url;
		}
		catch (IOException e)
		{
			return "-1," + e;
		}
	}
}
