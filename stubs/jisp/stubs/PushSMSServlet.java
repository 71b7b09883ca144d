/*
 * Stand-in for the SMS gateway (a peer that can't be had here): takes each message the application pushes
 * (mobileno, message), keeps it, and answers "0,<text>". GET lists every message kept, one per line as
 * "<mobileno>: <message>", so a person (or a test) can read what the users were sent.
 */
package jisp.stubs;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PushSMSServlet extends HttpServlet
{
	private static final List MESSAGES = new Vector();

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String message = request.getParameter("mobileno") + ": " + request.getParameter("message");
		MESSAGES.add(message);
		System.out.println("SMS to " + message);
		response.setContentType("text/plain");
		response.getWriter().println("0,Message sent");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/plain");
		for (Object message : MESSAGES.toArray())
			response.getWriter().println(message);
	}
}
