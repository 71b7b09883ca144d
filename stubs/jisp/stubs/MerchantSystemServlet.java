/*
 * Stand-in for a merchant's own system (a peer that can't be had here): the verification and transaction URLs
 * that the application calls when a dealer or distributor pays a merchant. It keeps every request, and answers
 * "0,<text>" when the request names the merchant, the payer, the amount, the order and the customer's first
 * field, else "-1,<what is missing>". GET lists every request kept, one per line.
 */
package jisp.stubs;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MerchantSystemServlet extends HttpServlet
{
	private static final String[] REQUIRED = {"merchanttypekey", "dsdlid", "amount", "orderid", "customfield1"};
	private static final List REQUESTS = new Vector();

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		REQUESTS.add(request.getRequestURI() + "?" + request.getQueryString() + " " + request.getParameterMap().keySet()
			+ " orderid=" + request.getParameter("orderid") + " dsdlid=" + request.getParameter("dsdlid")
			+ " amount=" + request.getParameter("amount") + " customfield1=" + request.getParameter("customfield1")
			+ " transactionid=" + request.getParameter("transactionid"));
		String reply = "0,Accepted";
		for (int i = 0; i < REQUIRED.length; i++)
			if (request.getParameter(REQUIRED[i]) == null || request.getParameter(REQUIRED[i]).trim().length() == 0)
				reply = "-1,Missing " + REQUIRED[i];
		response.setContentType("text/plain");
		response.getWriter().println(reply);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/plain");
		for (Object line : REQUESTS.toArray())
			response.getWriter().println(line);
	}
}
