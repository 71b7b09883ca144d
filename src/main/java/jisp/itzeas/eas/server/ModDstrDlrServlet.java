/*
 * Handles the form post that modifies a distributor or dealer record. It copies request parameters
 * into a DstrDlrInfo and rejects the change if the mobile number, email or terminal number clashes
 * with another record; otherwise it updates the record and writes an audit entry. After a
 * successful update it sends SMS and mail notices when the parent distributor or the mobile number
 * changed, including a chunked bulk SMS to all dealers of a distributor. The result text is stored
 * on the WebSession as an exception, and the request is forwarded to a JSP.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.report.server.MailSend;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.AuditLogInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.AuditLogHelper;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.DstrDlrHelper;

public class ModDstrDlrServlet extends HttpServlet
{

	/**
	 * Read only by the println helper; while it is null, log text goes to standard output instead.
	 */
	ILogger ilogger;

	/**
	 * Every path through the try, its nested branches and the catch assigns forwardURL, so the
	 * single forward at the end always has a target. Failures are reported to the page through
	 * ws.setException, not by writing to the response.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{

		String errorCode = null;
		HttpSession session = request.getSession(false);
		IReportContext context = (IReportContext)getServletContext().getAttribute("WebContext");
		WebSession ws = null;
		String properties = null;

		String merchantKey = null;
		String merchantName = null;
		String dstrdlrName =null;
		String dstrdlrCode = null;
		String type = null;
		String viewName = null;
		String password = null;
		String addr1 = null;
		String addr2 = null;
		String city = null;
		String state = null;
		String pincode = null;
		String email = null;
		String mobileNo = null;
		String terminalNo = null;
		String pin = null;
		String reqPin = null;
		String mobVerified = null;
		String status = null;
		String posEnb = null;
		String distributorKey = null;
		String distributorName = null;
		String panNo = null;

		// Stays -3004 unless an SMS gateway reply has a first token longer than five characters,
		// which sets it to -3021.
		int msgid = -3004;
		String msg = "";
		String msgText="";
		String oldmobileNo = "";
		String parentMobileNo  = "";
		String parent = "";
		RequestProcessing pr = new RequestProcessing();
		String smsResponse = "";
		String smsResponseCode = "";
		String parentEmail = "";

		// These property lookups run before the try, so an exception thrown here leaves doPost
		// directly instead of reaching the catch that forwards to the login page.
		PaymentGatewayMerchantProperties emailprb = new PaymentGatewayMerchantProperties("Email");
		PaymentGatewayMerchantProperties smsprb = new PaymentGatewayMerchantProperties("SMS");
		smsprb.getResource("SMSPaymentURL", "http://sms.example/sms/servlet/PushSMSServlet");

		String	bulkSMSURL = smsprb.getResource("BulkSMSURL", "http://sms.example/sms/servlet/PushSMSServlet");

		String paymenturl  = "";
		String from = emailprb.getResource("EmailFrom", "help@mail.example");
		String smtpHost=emailprb.getResource("SmtpHost", "localhost");
		String smtpPort=emailprb.getResource("SmtpPort", "25");
		PaymentGatewayMerchantProperties easprb = new PaymentGatewayMerchantProperties("ItzEASURL");
		String url = easprb.getResource("LoginUrl", "127.0.0.10");
		String forwardURL;

		try
		{
			// A session created here has no LOGININFORMATION attribute yet, so the request ends in
			// the session-expired branch and goes to the login page.
			if(session == null)
				session = request.getSession(true);

			ws = WebSession.getWebSession(session);

			// The old parent key and mobile number are read from the session before the selected
			// record is replaced after the update, so the later comparisons see the values from
			// before this change.
			String oldparent2 = ws.getDstrDlrSess().getSelectedDstrDlrInfo().getParentKey();
			String oldmob = ws.getDstrDlrSess().getSelectedDstrDlrInfo().getMobileNo();

			// Normalised to an empty string so that the parent comparison works when the record
			// had no parent, and so it matches parent, which is also "" when no distributorKey
			// parameter was posted.
			if(oldparent2==null){
				oldparent2 = "";
			}

			// The same database time stamps both the record's last-modified field and the audit
			// entry, so the two agree.
			Date dt=context.getDBDateTime();

			// Only a session carrying LOGININFORMATION may modify records; any other session is
			// sent back to login.
			if(session.getValue("LOGININFORMATION")!=null)
			{
				SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy");
				// Only the first value of each parameter is used; unknown names are ignored, and
				// absent ones leave their field null. merchantKey is tested by its own if, and the
				// remaining names form one else-if chain.
				for (Enumeration e = request.getParameterNames() ; e.hasMoreElements() ;)
				{
					String temp = (String)e.nextElement();

					String[] temp2 = request.getParameterValues(temp);

					if(temp.equals("merchantKey"))
						merchantKey = temp2[0];
					if(temp.equals("merchantName"))
						merchantName = temp2[0];
					else if(temp.equals("dstrdlrName"))
						dstrdlrName = temp2[0];
					else if(temp.equals("dstrdlrCode"))
						dstrdlrCode = temp2[0];
					else if(temp.equals("type"))
						type = temp2[0];
					else if(temp.equals("addr1"))
						addr1 = temp2[0];
					else if(temp.equals("addr2"))
						addr2 = temp2[0];
					else if(temp.equals("city"))
						city = temp2[0];
					else if(temp.equals("state"))
						state = temp2[0];
					else if(temp.equals("pincode"))
						pincode = temp2[0];
					else if(temp.equals("email"))
						email = temp2[0];
					else if(temp.equals("mobileNo"))
						mobileNo = temp2[0];
					else if(temp.equals("terminalNo"))
						terminalNo = temp2[0];
					else if(temp.equals("pin"))
						pin = temp2[0];
					else if(temp.equals("reqPIN"))
						reqPin = temp2[0];
					else if(temp.equals("mobVerified"))
						mobVerified = temp2[0];
					else if(temp.equals("status"))
						status = temp2[0];
					else if(temp.equals("viewName"))
						viewName=temp2[0];
					else if(temp.equals("posEnb"))
						posEnb = temp2[0];
					else if(temp.equals("distributorKey")){
						// The distributor key also becomes the parent used for the link and
						// balance notices further down.
						distributorKey = temp2[0];
						parent = distributorKey;
					}
					else if(temp.equals("distributorName"))
						distributorName = temp2[0];
					else if(temp.equals("panNo"))
						panNo = temp2[0];
				}
				AuditLogInfo auditlog = new AuditLogInfo();
				AuditLogHelper audithelper = new AuditLogHelper(context);

				DstrDlrInfo dsinfo = new DstrDlrInfo();
				DstrDlrHelper dhlp = new DstrDlrHelper(context);

				dsinfo.setMerchantKey(merchantKey);
				dsinfo.setMerchantName(merchantName);
				dsinfo.setDstrdlrName(dstrdlrName);
				dsinfo.setDstrdlrCode(dstrdlrCode);
				dsinfo.setType(type);
				dsinfo.setUserName(viewName);
				dsinfo.setPassWord(password);

				dsinfo.setAddress1(addr1);
				dsinfo.setAddress2(addr2);
				dsinfo.setCity(city);
				dsinfo.setState(state);
				dsinfo.setPincode(pincode);
				dsinfo.setEmail(email);
				dsinfo.setMobileNo(mobileNo);
				dsinfo.setTerminalNo(terminalNo);
				dsinfo.setPanNo(panNo);
				dsinfo.setMobverified(mobVerified);
				dsinfo.setReqpin(reqPin);
				dsinfo.setPin(pin);
				dsinfo.setStatus(status);
				dsinfo.setType(type);
				// The modifier is the logged-in user held in the common session, not a posted
				// value.
				dsinfo.setModifiedBy(ws.getCommonSess().getUserName());
				dsinfo.setLastModified(dt);
				dsinfo.setEnbTerminal(posEnb);
				dsinfo.setParentKey(distributorKey);
				dsinfo.setParentName(distributorName);
				dsinfo.setAction("MOD");

				// the PIN itself is not written to the audit log
				String activity = "values(MerchantKey="+dsinfo.getMerchantKey()+", MerchantName="+dsinfo.getMerchantName()+", DistName="+dsinfo.getDstrdlrName()+", DistCode="+dsinfo.getDstrdlrCode()+", Type="+dsinfo.getType()+", UserName="+dsinfo.getUserName()+", PWD="+dsinfo.getPassWord()+", Email="+dsinfo.getEmail()+", Mobile="+dsinfo.getMobileNo()+", TerminalNo="+dsinfo.getTerminalNo()+", PanNo="+dsinfo.getPanNo()+", MobileVerify="+dsinfo.getMobverified()+", ReqPin="+dsinfo.getReqpin()+", Pin="+(dsinfo.getPin()==null ? null : "****")+")";

				auditlog.setTableName("TBLEADSTRDLR");
				auditlog.setSystemDate(dt);
				auditlog.setUserId(ws.getCommonSess().getUserName());
				auditlog.setActivity(activity);
				auditlog.setMachineId(request.getRemoteAddr());

				// The checks run in a fixed order: mobile, then email, then terminal number. A
				// true result is handled as a clash with another record, and the first clash stops
				// processing with its own message, so nothing is updated or audited.
				if(!dhlp.isValidMobileNo(dsinfo))
				{
					if(!dhlp.isValidEmail(dsinfo))
					{
						if(!dhlp.isValidTerminalNo(dsinfo))
						{
							// The audit row is inserted only after update reports no error.
							if(!dhlp.update(dsinfo).isError())
							{
								audithelper.insertAuditLogUpdate(auditlog);

								msg="Record Modified Successfully";
								// The success text is set before any SMS or mail is sent, and the
								// updated record replaces the session's selection so the form
								// shows the new values.
								ws.setException(new Exception(msg));
								ws.getDstrDlrSess().setSelectedDstrDlrInfo(dsinfo);

								forwardURL = "/jsp/modDstrDlr.jsp";

								// The link notices are sent only when the posted parent key
								// differs from the stored one, ignoring case. For example, "D01"
								// against "d01" sends nothing.
								if(!oldparent2.equalsIgnoreCase(parent)){

									BalanceHelper balHelper = new BalanceHelper(context);
									AccountInfo ai;
									// The record's own balance is quoted in its notice. The
									// parent's balance and contact details are fetched only when a
									// parent is set; otherwise parentMobileNo and parentEmail keep
									// their earlier values.
									double oldbal =  balHelper.fetchBalance(dstrdlrCode).getBalance();
									double parentOldBal=0;
									paymenturl  = smsprb.getResource("SMSPaymentURL","http://sms.example/sms/servlet/PushSMSServlet");
									if(!parent.equalsIgnoreCase("")){
										parentOldBal = balHelper.fetchBalance(parent).getBalance();
										ai = balHelper.getSMSInformation(parent);
										parentMobileNo = ai.getMobileNo();
										parentEmail = ai.getEmail();
									}

									// For Dealer
									if(type.equalsIgnoreCase("L") && !parent.equalsIgnoreCase("")){
										// The dealer is told which distributor is now linked,
										// together with the dealer's balance formatted to two
										// decimals.
										msgText = "Distributor "+distributorName+" has been linked to You. Distributor Code: " +parent+". Distributor Mobile No is: "+parentMobileNo+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2);
										// Both values are URL-encoded as UTF-8 so that spaces and
										// punctuation survive in the form-encoded request body.
										msg = "mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(msgText, "UTF-8");
										smsResponse = pr.processRequest(paymenturl,msg);
										// The gateway reply is read up to its first comma. A code
										// of five characters or fewer that parses as 0 counts as
										// sent, and any other number counts as failed. For
										// example, "0,abc" gives code "0" and the success text. A
										// non-numeric short code is silently ignored. An empty
										// reply makes nextElement throw, which ends in the outer
										// catch.
										StringTokenizer st3 = new StringTokenizer(smsResponse, ",");
										smsResponseCode = (String)st3.nextElement();
										if(smsResponseCode.length() <=5)
										{
											try
											{
												int iotp = Integer.parseInt(smsResponseCode);
												smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
												if(iotp == 0)
												{
													msg = "Message Send To Dealer Successfully";
												}
												else
												{
													msg = "Error in Message Sending to Dealer";
												}
											}
											catch(NumberFormatException ne)
											{}
										}
										else
										{
											// A first token longer than five characters is handled
											// as a gateway failure.
											msgid = -3021;
											msg=msg+" Error sending Link Message to Dealer";

										}

										// Mail failures are handled inside sendmail, and its
										// result is not checked here, so the flow continues either
										// way.
										sendmail(email, from, "payments.example Registeration", "Dear "+dstrdlrName+",\n"+"\n"+"Distributor "+distributorName+" has been linked to You.\n"+
												"Distributor Code is: "+parent+"\n"+"Distributor Mobile No is: "+parentMobileNo+"\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2)+"\n"+"\n"+"Regards,\n"+"Example Operations",smtpHost,smtpPort);


									}
									// For Distributor
									if(type.equalsIgnoreCase("L") && !parent.equalsIgnoreCase("")){
										// The same type and parent condition as the block above.
										// This message goes to the parent's mobile number and
										// quotes the parent's balance.
										msgText = "Dealer "+dstrdlrName+" has been linked to You. Dealer Code: " +dstrdlrCode+". Dealer Mobile No is: "+mobileNo+". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(parentOldBal,2) ;
										msg = "mobileno="+URLEncoder.encode(String.valueOf(parentMobileNo), "UTF-8")+"&message="+URLEncoder.encode(msgText, "UTF-8");
										smsResponse = pr.processRequest(paymenturl,msg);
										StringTokenizer st3 = new StringTokenizer(smsResponse, ",");
										smsResponseCode = (String)st3.nextElement();
										if(smsResponseCode.length() <=5)
										{
											try
											{
												int iotp = Integer.parseInt(smsResponseCode);
												smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
												if(iotp == 0)
												{
													msg = "Message Send To Parent Distributor Successfully";
												}
												else
												{
													msg = "Error in Message Sending to Parent Distributor";
												}
											}
											catch(NumberFormatException ne)
											{}
										}
										else
										{
											msgid = -3021;
											msg=msg+" Error sending Link Message to Distributor";

										}

										// Unlike the dealer's mail, this one also carries the
										// login URL read from the ItzEASURL properties.
										sendmail(parentEmail, from, "payments.example Registeration",
												"Dear "+distributorName+",\n"+"\n"+"Dealer "+dstrdlrName+" has been linked to You.\n"+
												"Dealer Code is: "+dstrdlrCode+"\n"+"Dealer Mobile No is: "+mobileNo+"\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(parentOldBal,2)+"\n"+"\n"+
												"URL is: "+url+"\n"+"Regards,\n"+"Example Operations",smtpHost,smtpPort);


									}
								}

								// notify about a changed mobile number
								if(!oldmob.equalsIgnoreCase(mobileNo)){

									BalanceHelper balHelper = new BalanceHelper(context);
									AccountInfo ai;
									// This block runs independently of the parent-change block, so
									// one request can send both sets of notices.
									double oldbal =  balHelper.fetchBalance(dstrdlrCode).getBalance();
									double parentOldBal=0;
									if(!parent.equalsIgnoreCase("")){
										parentOldBal = balHelper.fetchBalance(parent).getBalance();
										ai = balHelper.getSMSInformation(parent);
										parentMobileNo = ai.getMobileNo();
										parentEmail = ai.getEmail();
										balHelper.fetchBalance(parent);
									}

									// For Dealer
									if(type.equalsIgnoreCase("L") && !parent.equalsIgnoreCase("")){
										BalanceHelper balHelper1 = new BalanceHelper(context);
										paymenturl  = smsprb.getResource("SMSPaymentURL","http://sms.example/sms/servlet/PushSMSServlet");
										// The dealer gets the new number and the dealer's own
										// balance; the parent is then told about the change with
										// the parent's balance.
										msgText = "Mobile No has been changed. New Mobile No is: " + mobileNo + ". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2)+"";
										msg = "mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(msgText, "UTF-8");
										smsResponse = pr.processRequest(paymenturl,msg);
										StringTokenizer st3 = new StringTokenizer(smsResponse, ",");
										smsResponseCode = (String)st3.nextElement();
										if(smsResponseCode.length() <=5)
										{
											try
											{
												int iotp = Integer.parseInt(smsResponseCode);
												smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
												if(iotp == 0)
												{
													msg = "Message Send To Dealer Successfully";
												}
												else
												{
													msg = "Error in Message Sending to Dealer";
												}
											}
											catch(NumberFormatException ne)
											{}
										}
										else
										{
											msgid = -3021;
											msg=msg+" Error sending Link Message to Dealer";

										}

										sendmail(email, from, "payments.example Registeration", "Dear "+dstrdlrName+",\n"+"\n"+"Mobile No has been changed.\n"+
												"New Mobile No is: "+mobileNo+"\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2)+"\n"+"\n"+"Regards,\n"+"Example Operations",smtpHost,smtpPort);
										// The parent's text reuses msgText and msg, so this
										// overwrites the dealer notice built earlier.
										msgText = "Dealer "+dstrdlrName+" has changed Mobile No. Dealer Code is: " +dstrdlrCode+". Dealer New Mobile No is: "+mobileNo+" Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(parentOldBal,2)+"";

										msg = "mobileno="+URLEncoder.encode(String.valueOf(parentMobileNo), "UTF-8")+"&message="+URLEncoder.encode(msgText, "UTF-8");
										smsResponse = pr.processRequest(paymenturl,msg);
										st3 = new StringTokenizer(smsResponse, ",");
										smsResponseCode = (String)st3.nextElement();
										if(smsResponseCode.length() <=5)
										{
											try
											{
												int iotp = Integer.parseInt(smsResponseCode);
												smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
												if(iotp == 0)
												{
													msg = "Message Send To Parent Distributor Successfully";
												}
												else
												{
													msg = "Error in Message Sending to Parent Distributor";
												}
											}
											catch(NumberFormatException ne)
											{}
										}
										else
										{
											msgid = -3021;
											msg=msg+" Error sending Link Message to Distributor";

										}

										sendmail(parentEmail, from, "payments.example Registeration",
												"Dear "+distributorName+",\n"+"\n"+"Dealer "+dstrdlrName+" has changed Mobile No.\n"+
												"Dealer Code is: "+dstrdlrCode+"\n"+"Dealer New Mobile No is: "+mobileNo+"\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(parentOldBal,2)+"\n"+"\n"+
												"Regards,\n"+"Example Operations",smtpHost,smtpPort);


									}
									// For a distributor, only the distributor and all of its
									// dealers are notified; there is no parent notice.
									if(type.equalsIgnoreCase("D")){

										paymenturl  = smsprb.getResource("SMSPaymentURL","http://sms.example/sms/servlet/PushSMSServlet");
										msgText = "Mobile No has been changed. New Mobile No is: " + mobileNo + ". Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2)+"";
										msg = "mobileno="+URLEncoder.encode(mobileNo, "UTF-8")+"&message="+URLEncoder.encode(msgText, "UTF-8");
										smsResponse = pr.processRequest(paymenturl,msg);
										StringTokenizer st3 = new StringTokenizer(smsResponse, ",");
										smsResponseCode = (String)st3.nextElement();
										if(smsResponseCode.length() <=5)
										{
											try
											{
												int iotp = Integer.parseInt(smsResponseCode);
												smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
												if(iotp == 0)
												{
													msg = "Message Send To Distributor Successfully";
												}
												else
												{
													msg = "Error in Message Sending to Distributor";
												}
											}
											catch(NumberFormatException ne)
											{}
										}
										else
										{
											msgid = -3021;
											msg=msg+" Error sending Link Message to Distributor";

										}

										sendmail(email, from, "payments.example Registeration", "Dear "+dstrdlrName+",\n"+"\n"+"Mobile No has been changed.\n"+
												"New Mobile No is: "+mobileNo+"\n"+"Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(oldbal,2)+"\n"+"\n"+"Regards,\n"+"Example Operations",smtpHost,smtpPort);

										// notify all dealers of this distributor
										String transactionbody = "Distributor "+dstrdlrName+" has changed Mobile No. Distributor Code: " +dstrdlrCode+"." +
												" Distributor New Mobile No is: "+mobileNo;

										// Entry 2 of the returned list is sent as the
										// comma-separated mobile number list, and entry 3 is used
										// as the mail recipient.
										ArrayList dealerlist = dhlp.getDealerCSVString(merchantKey,dstrdlrCode);
										if(dealerlist!=null){

											String dealerlist1 = (String)dealerlist.get(2);
											String dlremail = (String)dealerlist.get(3);

											int smsCount = 0, emlCount = 0;

											final int max_dstr = 100;
											int smslimit = 10;

											int j=0;
											int i=0;

											// The chunk count is the ceiling of the number of
											// comma-separated entries over 100. For example, 250
											// entries give ceil(2.5) = 3 chunks, and 100 or fewer
											// give 1.
											float temp = (float)max_dstr;
											float noOfChunks = (float)dealerlist1.split(",").length/temp;

											noOfChunks =(float)Math.ceil(noOfChunks);
											// send the mobile number list to the bulk SMS service in chunks
											int tm = 0;
											// All chunks except the last are sent in this loop.
											// With a single chunk the loop is skipped, j stays 0,
											// and the whole list goes out in the final call below.
											for(i=0;i<noOfChunks-1;i++){

												// Each chunk covers 10 * 100 + 100 = 1100 characters
												// of the list, which is 100 entries of 10 characters
												// plus a comma each. Chunk i starts at i * 1100, so
												// chunk 0 starts at 0 and chunk 1 at 1100.
												tm  = i * (smslimit * max_dstr+ max_dstr);

												// j is the exclusive end for substring, 1099
												// characters after tm, so chunk 0 is characters 0 to
												// 1098. If the list is shorter than this, substring
												// throws and the request ends in the outer catch.
												j = (smslimit * max_dstr)+max_dstr - 1 +tm;
												String bulksms = "mobileno="+URLEncoder.encode(dealerlist1.substring(tm,j), "UTF-8")+"&message="+URLEncoder.encode(transactionbody, "UTF-8");
												smsResponse = pr.processRequest(bulkSMSURL,bulksms);
												st3 = new StringTokenizer(smsResponse, ",");
												smsResponseCode = (String)st3.nextElement();

												if(smsResponseCode.length() <=5)
												{
													try
													{
														int iotp = Integer.parseInt(smsResponseCode);
														smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
														if(iotp == 0)
														{
															msg = "Message Send To Dealer Successfully";
														}
														else
														{
															msg = "Error in Message Sending to Dealer";
														}
													}
													catch(NumberFormatException ne)
													{}
												}
												else
												{
													msgid = -3021;
													msg=msg+" Error sending Link Message to Dealer";

												}



												// Moves j to tm + 1100, the start of the next chunk,
												// so after the loop it marks where the remainder
												// begins. For example, with 3 chunks j ends at 2200.
												j++;
											}
											// Sends everything from j to the end of the list,
											// which is the last chunk, or the whole list when the
											// loop did not run.
											String bulksms = "mobileno="+URLEncoder.encode(dealerlist1.substring(j), "UTF-8")+"&message="+URLEncoder.encode(transactionbody, "UTF-8");
											smsResponse = pr.processRequest(bulkSMSURL,bulksms);
											st3 = new StringTokenizer(smsResponse, ",");
											smsResponseCode = (String)st3.nextElement();

											if(smsResponseCode.length() <=5)
											{
												try
												{
													int iotp = Integer.parseInt(smsResponseCode);
													smsResponse.substring(Math.min(smsResponseCode.length()+1, smsResponse.length()));
													if(iotp == 0)
													{
														msg = "Message Send To Dealer Successfully";
													}
													else
													{
														msg = "Error in Message Sending to Dealer";
													}
												}
												catch(NumberFormatException ne)
												{}
											}
											else
											{
												msgid = -3021;
												msg=msg+" Error sending Link Message to Dealer";

											}

											// A single mail goes to the recipient string from the
											// dealer list.
											sendmail(dlremail, from, "payments.example Registeration",
													"Dear All Dealers,\n" + "\n" + "Distributor "+dstrdlrName+" has changed Mobile No.\n" +
													"Distributor Code is: " + dstrdlrCode + "\n" + "Distributor New Mobile No is: " + mobileNo + "\n" +"\n"+
													"Regards,\n" + "Example Operations", smtpHost, smtpPort);
										}

									}
								}

							}
							else
							{
								// Uses the println helper so the message reaches the logger when
								// one is set.
								println(ilogger, "Error in  Updating Distributor/Dealer Record", LogType.LOG);
								ws.setException(new Exception("Error in  Updating Distributor/Dealer Record"));
								forwardURL = "/jsp/modDstrDlr.jsp";
							}
						}
						else
						{
							// Each clash keeps the user on the modify page with a message naming
							// the conflicting field.
							ws.setException(new Exception("Terminal No. is Already Exist For Other Distributor/Dealer."));
							forwardURL = "/jsp/modDstrDlr.jsp";
						}
					}
					else
					{
						ws.setException(new Exception("Email ID. is Already Exist For Other Distributor/Dealer."));
						forwardURL = "/jsp/modDstrDlr.jsp";
					}
				}
				else
				{
					ws.setException(new Exception("Mobile No. is Already Exist For Other Distributor/Dealer."));
					forwardURL = "/jsp/modDstrDlr.jsp";
				}
			}
			else
			{
				// Without login information the user is sent to the login page instead of the
				// modify page.
				ws.setException(new Exception("Session has Expired. Please Login Again."));
				forwardURL = "/jsp/login.jsp";
			}
		}
		catch(Exception e)
		{
			// Any failure inside the try, including a parsing or substring exception in the
			// notices, replaces the result with a generic server error and goes to the login page,
			// even after the record was already updated.
			e.printStackTrace();
			ws.setException(new Exception("Error in Server"));
			forwardURL = "/jsp/login.jsp";
		}
		// Forwarding needs the response to be uncommitted; nothing in this method writes to it
		// before this call.
		request.getRequestDispatcher(forwardURL).forward(request,response);
	}
	/**
	 * Returns true only when MailSend.send completes. Every exception is caught here, so callers
	 * never see a mail failure as an exception.
	 */
	private boolean sendmail(String to,String from,String subject,String body,String emailhost,String emailport)
	{
		boolean success = false;
		int smscount=0,emcount=1;
		boolean exectemp2 = false;
		int connectError =0;
		try
		{
			MailSend mserver = new MailSend( emailhost,emailport);
			mserver.setFrom(from);
			mserver.setTo(to);
			mserver.setSubject(subject);
			mserver.setMsgText(body);
			mserver.setContentType("text/plain");
			mserver.send();
			success = true;
			smscount+=1;
		}
		catch(MessagingException ex)
		{
			// Walks the chain of nested exceptions. javax.mail entries are followed further, and a
			// java.net entry marks a connection problem; any other package stops the walk.
			Exception sexc = ex.getNextException();
			while (sexc != null)
			{
				String exectemp = sexc.getClass().getPackage().getName();
				if (exectemp.equals("javax.mail"))
				{
					// The cast depends on the entry coming from the javax.mail package, which the
					// test above checks by package name.
					sexc = ((MessagingException)sexc).getNextException();
					System.out.println("exec" +sexc);
				}
				else if (exectemp.equals("java.net"))
				{
					// Flags a network-level cause so that the SMTP connection message is printed
					// below.
					connectError = 1;
					break;
				}
				else
					break;
			}
		}
		catch(Exception ex )
		{
			System.out.println("Some other problem in sending mail: " + ex);
			System.out.println("Emailserver reports: Could not send mail due to some unspecified reason." );

		}
		// This branch is reached only through the MessagingException path, when a java.net cause
		// was found.
		if (connectError != 0)
		{
			System.out.println("Could not connect to SMTP SERVER");
			String abc = null;
			if (exectemp2==false)
			{
				abc = "Alert: Emailserver could not contact SMTP SERVER at " + new Date(System.currentTimeMillis()) + " May be a network error. " ;
				exectemp2 = true;
			}
		}
		return success;
	}

	/**
	 * Sends text to the given logger with its log type, or prints it to standard output when the
	 * logger is null.
	 */
	private void println(ILogger ilogger, String s,LogType logtype)
	{
		if(ilogger != null)
			ilogger.println(s, logtype);
		else
			System.out.println(s);
	}
}
