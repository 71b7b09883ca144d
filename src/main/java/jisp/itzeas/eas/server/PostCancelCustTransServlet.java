/*
 * Reverses all or part of a recorded customer transaction, identified by an order id, and reports
 * the result as a small XML document. init loads an allow-list of client IP addresses. doPost
 * reads the orderId, amount and userName parameters and rejects callers whose remote address is
 * not on that list. It then validates the inputs, checks the order and the user, and books a
 * reversal ledger entry that swaps the original from and to parties. On success it writes a
 * success XML with the new balance and sends SMS and email notices; each failure instead sets a
 * negative response code that the end of doPost turns into an error XML.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

/**
 * This servlet is used to Reverse transaction for Customer
 */
public class PostCancelCustTransServlet extends HttpServlet
{
	Logger ilogger;
    DataValidation dv;
    RequestProcessing rp;
    /**
     * Comma-separated list of allowed remote addresses, read in init; being static, it is shared
     * across instances of this class and cleared by destroy.
     */
    private static String ips;
    PaymentGatewayMerchantProperties pgmp;

	/**
	 * Initializes the servlet
	 * @throws ServletException
	 */
	public void init() throws ServletException
	{
		pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
		dv = new DataValidation();
        rp = new RequestProcessing();
        // The second argument supplies a single-address list for when the ItzCashIPList resource
        // gives none.
        ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}

	/**
	 * To handle the post request
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String SmtpHost = "";
		String SmtpPort = "";

		RequestProcessing rp = new RequestProcessing();
		PaymentGatewayMerchantProperties pgmpSMS = new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties pgmpEmail = new PaymentGatewayMerchantProperties("Email");
		// Stays 0 on the success path; any negative value makes the block at the end of doPost
		// write the error XML.
		int responseCode = 0;
		String responseDescription = "";
		boolean flag = false;
		String userName = "";
		String orderId="";
		String amount = "";
		double presentBal = 0;
		PrintWriter out = response.getWriter();
		// The shared report context supplies the database clock and is passed to each helper; its
		// date stamps both the reversal and transaction dates.
		IReportContext context =(IReportContext) getServletContext().getAttribute("WebContext");
		Date date = context.getDBDateTime();

		try
		{
			// Only the first value of a repeated parameter is kept, and a missing parameter leaves
			// an empty string for validateData or validateAmount to judge.
			Enumeration parameters=request.getParameterNames();
			while(parameters.hasMoreElements())
			{
				String parameter=(String)parameters.nextElement();
				String[]values=request.getParameterValues(parameter);
				if(parameter.equals("orderId"))
					orderId=values[0];
				if(parameter.equals("amount"))
					amount=values[0];
				if(parameter.equals("userName"))
					userName=values[0];
			}
			StringTokenizer st=new StringTokenizer(ips,",");
			String ip=request.getRemoteAddr();
			while(st.hasMoreElements())
			{
				if(ip.equals(st.nextElement()))
				{
					flag=true;
					break;
				}
			}

			println(ilogger,"Post Cancel Customer Transaction Servlet : "+userName+""+ip,LogType.INFO);
			if(flag)
			{
				if(validateData(userName,orderId))
				{
					MerchantHelper mh = new MerchantHelper(context);
					LedgerHelper lh = new LedgerHelper(context);
					BalanceHelper bh = new BalanceHelper(context);
					DataValidation dv = new DataValidation();
					LedgerInfo toLedgerInfo = new LedgerInfo();

						// The order is checked before the user, so an unknown order reports -2017
						// even when the user name is also invalid.
						if(lh.checkOrderID(orderId))		// if order id exist
						{
							if(mh.isUserKeyExist(userName))	// check if user is valid
							{
								toLedgerInfo.setTransactionId(orderId);
								LedgerInfo lInfo = lh.getReverseTransDetails(toLedgerInfo);

								// The reversal runs the original transfer backwards, so the
								// original receiver becomes the sender.
								String merFrom = lInfo.getTo();
								String merTo = lInfo.getFrom();
								String productid = lInfo.getSubProductId();
								double inputAmount =0;

								// Only sub-product "1" uses the caller's amount, which must pass
								// validateAmount; any other sub-product reverses the full recorded
								// amount and ignores the amount parameter.
								if(!dv.validateAmount(amount) && lInfo.getSubProductId().equalsIgnoreCase("1"))
								{
									responseCode =-2026;
									responseDescription="Invalid Amount.";
								}
								else
								{
									if(lInfo.getSubProductId().equalsIgnoreCase("1"))
										inputAmount =Double.parseDouble(amount);
									else
										inputAmount =lInfo.getAmount();

									// A recorded amount of zero is reported the same way as a
									// missing order (-2017).
									if(lInfo.getAmount() != 0.0D)
									{
										// Partial reversals accumulate in reverseAmount. With
										// amount 100 and 60 already reversed, a request of 50
										// gives 110 > 100, so -2019 quotes "40.00". A request of
										// 40 gives exactly 100 and proceeds. Once 100 has been
										// reversed, any request gets -2018.
										if(lInfo.getAmount() <= lInfo.getReverseAmount())
										{
											responseCode =-2018;
											responseDescription="Transaction is Already Reversed For Order Id "+orderId;
										}
										else if(lInfo.getAmount() < (lInfo.getReverseAmount()+inputAmount))
										{
											responseCode =-2019;
											responseDescription="You can not Reverse more than Rs. "+NumberUtil.getFormattedAmount((lInfo
												.getAmount() - lInfo.getReverseAmount()), 2)+"";
										}
										else
										{
											// lInfo is reused as the new reversal record; both
											// reverseAmount and amount are set to this reversal's
											// amount only, not the running total.
											lInfo.setReversalDate( date);
											lInfo.setTransactionDate( date);
											lInfo.setReversedBy(userName);
											lInfo.setTo(merTo);	//now mercahnt is from and customer is to
											lInfo.setFrom(merFrom );
											lInfo.setTrailType( "R" );	//Transaction Trail type = R
											lInfo.setSubProductId( productid );
											lInfo.setReverseAmount(inputAmount);
											lInfo.setAmount(inputAmount);
											lInfo.setSubProductQuantity( 1);
											lInfo.setTransactionStatus( "R");

											int updateLedger=0;

											// Cash reversals are marked medium C and go through
											// updateLedgerReversal; product reversals are marked P
											// and use the product ledger update.
											if(lInfo.getSubProductId().equalsIgnoreCase("1"))
											{
												lInfo.setMedium("C");
												updateLedger = lh.updateLedgerReversal(lInfo);
											}
											else
											{
												lInfo.setMedium("P");
												updateLedger = lh.updateProductLedgerReversal(lInfo);
											}

											// Any result other than 1 yields -2008; after success
											// responseCode stays 0, so the closing error block
											// writes nothing.
											if(updateLedger == 1) 				// if its successfull
											{
												// The balance is read after the ledger update and
												// belongs to the party now receiving the money, the
												// original sender.
												presentBal = bh.fetchBalance(lInfo.getTo()).getBalance();

												// prepare response & send
												out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
												out.print("<ReverseCutomerTransactionOutput>");			//open root tag
												out.print("<responseCode>0</responseCode>");
												out.print("<responseDescription>success</responseDescription>");

												out.print("<Output transactionId=\""
													+ lInfo.getTransactionId() +
													"\" totalBalance=\""+ NumberUtil.getFormattedAmount(presentBal, 2) +"\" ></Output>");

												out.print("</ReverseCutomerTransactionOutput>");

												// The success XML is already written here, so an
												// exception during notification still reaches the
												// catch block, which sets -3000 and leads the
												// closing block to print a second, error document.
												AccountInfo ainfo=bh.getSMSInformation(lInfo.getTo());

												String merName=ainfo.getMerchantName();
												String msgBody = "";

												if(ainfo.getNotifySMS().equalsIgnoreCase("Y"))
												{
													String mobileno = ainfo.getMobileNo();
													String smsResponse = "";
													String status = "";
													String msgStatus = "";
													int msgStatusCode = 0;
													String msg = "";

													if(lInfo.getMedium().equalsIgnoreCase("C"))
														msgBody="Your Transaction has been reversed of Rs."+NumberUtil.getFormattedAmount(lInfo.getAmount(), 2)+". Your Account Balance with "+merName+" is Rs."+NumberUtil.getFormattedAmount(presentBal, 2)+"";
													else
														msgBody="Your Transaction has been reversed for "+lInfo.getSubProductName()+" SubProduct of Amount Rs."+NumberUtil.getFormattedAmount(inputAmount, 2)+". Your Account Balance with "+merName+" is Rs."+NumberUtil.getFormattedAmount(presentBal, 2)+"";

													// Mobile number and message are URL-encoded in UTF-8
													// into a form-style body, which is passed to
													// processRequest along with the SMS gateway URL
													// resource.
													msgBody= "mobileno="+URLEncoder.encode(String.valueOf(mobileno), "UTF-8")+"&message="+URLEncoder.encode(msgBody, "UTF-8");
													smsResponse = rp.processRequest(pgmpSMS.getResource("SMSPaymentURL",
																"http://sms.example/sms/servlet/PushSMSServlet"), msgBody);
													StringTokenizer st24 = new StringTokenizer(smsResponse,",");

													// first token of the gateway reply is its status code
													status =(String)st24.nextElement();

													// A first token of at most five characters is parsed
													// as an integer, with 0 meaning sent; a longer one
													// gives -3021, and a short non-numeric one leaves
													// the defaults.
													if(status.length() <= 5)
													{
														try
														{
																msgStatusCode = Integer.parseInt(status);
																// Math.min keeps the index in range when the reply
																// has no comma; for a reply of "0" the index equals
																// the length and yields an empty string.
																msgStatus = smsResponse.substring(Math.min(status.length()+1, smsResponse.length()));
																if(msgStatusCode ==0)
																{
																	msg="Message Send Successfully";
																}
																else
																{
																	msg="Error in Message Sending";
																}
														}
														catch(java.lang.NumberFormatException nfe)
														{

														}
													}
													else
													{
														msgStatusCode = -3021;
														msg = msg+" Error sending message to dealer";
													}
												}

											    String from     ="";
												String to      = "";
												String subject = "";
												String message = "";

												// The email goes out whether or not SMS notification
												// is enabled; SMTP host and port default to
												// localhost and 25.
												to = ainfo.getEmail();
												from = pgmpEmail.getResource("EmailFrom","help@mailer.example");

												subject=merName+" Electronic Account Credit Notification";

												if(lInfo.getMedium().equalsIgnoreCase("C"))
													message="Your Transaction has been reversed of Rs."+NumberUtil.getFormattedAmount(lInfo.getAmount(), 2)+". Your Account Balance with "+merName+" is Rs."+NumberUtil.getFormattedAmount(presentBal, 2)+"";
												else
													message="Your Transaction has been reversed for "+lInfo.getSubProductName()+" SubProduct of Amount Rs."+NumberUtil.getFormattedAmount(inputAmount, 2)+". Your Account Balance with "+merName+" is Rs."+NumberUtil.getFormattedAmount(presentBal, 2)+"";

												SmtpHost = pgmpEmail.getResource("SmtpHost", "localhost");
												SmtpPort = pgmpEmail.getResource("SmtpPort", "25");
												bh.sendmail(to, from, subject, message, SmtpHost, SmtpPort);

											}
											else
											{
												responseCode = -2008;
												responseDescription="Error while doing Transaction";
											}
										}
									}
									else
									{
										responseCode =-2017;
										responseDescription="No Record Found For Order Id "+orderId;
									}
								}
							}
							else
							{
								responseCode =-2013;
								responseDescription="Invalid User Name.";
							}
						}
						else
						{
							responseCode =-2017;
							responseDescription="No Record Found For Order Id "+orderId;
						}
				}
				else
				{
					responseCode = -2001;
					responseDescription = "Invalid Input Details";
				}
			}
			else
			{
				responseCode = -2000;
				responseDescription = "You are not authorised to access this page";
			}
		}
		catch(Exception e)
		{
			responseCode = -3000;
			responseDescription = "Error In Server";
			e.printStackTrace();
		}

		// Only negative codes reach this block, which writes the same root element as the success
		// response but with the code and description and no Output element.
		if(responseCode < 0)
		{
			println(ilogger,"View Product Inventory : "+responseCode+","+responseDescription,LogType.INFO);
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.print("<ReverseCutomerTransactionOutput>");			//open root tag
			out.print("<responseCode>"+responseCode+"</responseCode>");
			out.print("<responseDescription>"+responseDescription+"</responseDescription>");
			out.print("</ReverseCutomerTransactionOutput>");
		}
	}

	/**
	 * Logs through the given logger, or to standard output when it is null.
	 */
	private void println(ILogger logger,String description,LogType logtype)
	{
		if(logger!=null)
			logger.println(description,logtype);
		else
			System.out.println(description);
	}

	/**
	 * Returns the servlet context attribute "contextname" cast to String.
	 */
	public	String 	getContextName()
	{
		return (String)getServletContext().getAttribute("contextname");
	}

    /**
     * merchantKey receives the userName parameter; both the key check and the order id check must
     * pass.
     */
    private boolean validateData(String merchantKey, String orderId)
    {
        DataValidation dv=new DataValidation();
        return dv.validateMerchantKey(merchantKey)
        && dv.validateOrderID(orderId);
    }

	/**
	 * When destroying the servlet
	 */
	public void destroy()
	{
		// ips is static, so clearing it here clears it for the whole class, not just this
		// instance.
		dv = null;
		ilogger = null;
        ips = null;
	}
}
