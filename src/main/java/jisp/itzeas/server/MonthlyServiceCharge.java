/*
 * Runs once from the command line: it sends an empty request to the configured monthly service
 * charge URL and logs the numeric code and message from the comma-separated reply.
 */
package jisp.itzeas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.util.StringTokenizer;

import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;

public class MonthlyServiceCharge {

	private static String monthlyServiceChargeUrl;
	private static Logger ilogger;

	public static void main(String[] args) throws Exception 
	{
		RequestProcessing process = new RequestProcessing();

		PaymentGatewayMerchantProperties pgmp = new PaymentGatewayMerchantProperties(
				"ItzEASURL");
		monthlyServiceChargeUrl = pgmp.getResource("MonthlyServiceChargeUrl",
				"127.0.0.10");

		String request = "";
		int errorCode = -1;
		String response = process.processRequest(monthlyServiceChargeUrl,
				request);

		StringTokenizer st = new StringTokenizer(response, ",");
		String firstToken = (String) st.nextElement();

		// A first token of at most five characters is taken as the code; for example "0,Done" logs
		// code 0 with message Done, while a longer token logs the generic text with code -1.
		if (firstToken.length() <= 5) {
			try {

				errorCode = Integer.parseInt(firstToken);
				String errorMessage = response
						.substring(Math.min(firstToken.length() + 1, response.length()));

				if (errorCode != 0) {
					println(ilogger,
							"MonthlyServiceCharge Error: " + errorCode + ","
									+ errorMessage, LogType.INFO);
				} else {
					println(ilogger,
							"MonthlyServiceCharge Log: " + errorCode + ","
									+ errorMessage, LogType.INFO);
				}

			} catch (NumberFormatException nfe) {
				// response does not start with a numeric code; ignored
			}
		} else {
			println(ilogger,
					"MonthlyServiceCharge Error: " + errorCode + ","
							+ "Error processing your request. Please try again later.", LogType.INFO);
		}
	}

	/**
	 * ilogger is never assigned in this class, so messages from main go to standard output.
	 */
	public static void println(ILogger l, String msg, LogType type) {
		if (l != null)
			l.println(msg, type);
		else
			System.out.println(msg);
	}
}
