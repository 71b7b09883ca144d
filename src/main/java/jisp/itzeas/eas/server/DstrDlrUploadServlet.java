/*
 * Takes a multipart upload of a comma-separated file of distributor and dealer rows, saves it
 * under the configured upload location, and adds each valid row as a new record. Rows are checked
 * in a fixed order: column count, required fields, validateData, parent, duplicate code, mobile,
 * email and terminal checks through DstrDlrHelper, then insertion. One line per row is written to
 * a ".log" file beside the upload. A second pass walks the same array and, for every record marked
 * "ADD", emails and texts the new user; when the new record is a dealer with a parent, it also
 * notifies that parent distributor. The log path goes into a request attribute and control
 * forwards to the result page, or to the upload page on any exception.
 */
package jisp.itzeas.eas.server;

import au.com.bytecode.opencsv.CSVReader;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.servlet.RequestDispatcher;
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
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.common.AmeyaDataValidation;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.DstrDlrHelper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class DstrDlrUploadServlet extends HttpServlet {

	/**
	 * Passed to println, which writes to standard output whenever this is null.
	 */
	ILogger ilogger;

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		RequestProcessing requestProcessing = new RequestProcessing();
		PaymentGatewayMerchantProperties gatewayMerchantProperties = new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties gatewayMerchantProperties1 = new PaymentGatewayMerchantProperties("Email");
		String smsMessage = "";
		File file = null;
		PrintWriter printWriter = null;
		String errorMessages = "";
		String forwardTo = "";
		// Set to -3021 whenever an SMS reply status is longer than five characters.
		int code = -3004;
		// Only a starting value; a multipart upload replaces it with the uploaded item's name.
		String filename = request.getParameter("file");
		IReportContext context = (IReportContext)this.getServletContext().getAttribute("WebContext");
                DstrDlrHelper dstrDlrHelper;
		HttpSession session = request.getSession(false);
		context.getDBDateTime();
		// Creating the session lets WebSession hold the message shown next; a new session lacks
		// LOGININFORMATION, so it lands on the expired-session branch.
		if (session == null) {
			session = request.getSession(true);
		}
		WebSession webSession = WebSession.getWebSession(session);
		// The logged-in user's key becomes the merchant key of every record inserted from the file
		// and is used for the parent-distributor check.
		String merchantKey = webSession.getCommonSess().getUserKey();
		String uploadFilePath = "";
		String resFile = "";
		String logFileRef = "";
		DstrDlrInfo[] dstrDlrInfo = null;
		DstrDlrInfo dstrDlrInfoR = null;
		if (session.getValue("LOGININFORMATION") != null) {
			// Becomes 1 only when a file part arrived with zero bytes; a non-multipart request or
			// one with no file part leaves it 0, so reading still goes ahead with whatever
			// filename holds.
			int fileNullCheck = 0;
			try {
				if (ServletFileUpload.isMultipartContent(request)) {
					// Create a factory for disk-based file items
					FileItemFactory factory = new DiskFileItemFactory();
					// Create a new file upload handler
					ServletFileUpload upload = new ServletFileUpload(factory);
					FileItem item = null;
					List items = null;
					String fileName = "";
					items = upload.parseRequest(request);
					Iterator iter = items.iterator();
					// If several file parts are sent, the last one wins; the "fileName" form
					// field, when not blank, overrides the name the browser gave.
					while (iter.hasNext()) {
						FileItem item1 = (FileItem)iter.next();
						if (item1.isFormField()) {
							if (item1.getFieldName().equals("fileName")) {
								fileName = item1.getString();
							}
						} else {
							item = item1;
						}
					}
					if (item != null) {
						filename = item.getName();
						if (item.getSize() > 0) {
							// Example: a browser name of "C:\\docs\\list.csv" with a blank
							// fileName field gives "list.csv", since FilenameUtils.getName drops
							// any Windows or Unix directory part.
							if (fileName.trim().equals("")) {
								filename = FilenameUtils.getName(filename);
							} else {
								filename = FilenameUtils.getName(fileName);
							}
                                                        PaymentGatewayMerchantProperties merchantURL = new PaymentGatewayMerchantProperties("ItzBillPayURL");
                                                        String uploadPath = merchantURL.getResource("ItzBillPayUploadLocation", "");
							// The configured location is joined to the name with no separator
							// added, so the setting must already end in one.
							item.write(new File(uploadPath + filename));
						} else {
							fileNullCheck = 1;
							System.err.println("file is empty");
						}
					} else {
						System.err.println("file is empty1");
						println(ilogger, "Error in Uploading 1", LogType.LOG);
					}
				} else {
					System.err.println("file is empty3");
					println(ilogger, "Error in Uploading File 2", LogType.LOG);
				}
				if (fileNullCheck != 1) {
					dstrDlrHelper = new DstrDlrHelper(context);
					Date date = context.getDBDateTime();
                                        PaymentGatewayMerchantProperties merchantURL = new PaymentGatewayMerchantProperties("ItzBillPayURL");
					String uploadLocationPath = merchantURL.getResource("ItzBillPayUploadLocation", "");
                                        // Rebuilt from the same setting and name, so it points at
                                        // the file just written.
                                        String uploadFilePathLocation = uploadLocationPath + FilenameUtils.getName(filename);
					// Two readers over one file: csvreader counts all rows to size the array and
					// is closed at once, while fisCsvReader streams the rows for the main loop.
					CSVReader fisCsvReader = new CSVReader(new FileReader(uploadFilePathLocation));
					CSVReader csvreader = new CSVReader(new FileReader(uploadFilePathLocation));
					dstrDlrInfoR = new DstrDlrInfo();
					// The array has one slot per row, valid or not, so cntr (incremented once per
					// row) never runs past its end.
					dstrDlrInfo = new DstrDlrInfo[csvreader.readAll().size()];                                        
					csvreader.close();
					
					// Drops the last four characters before adding ".log"; for example,
					// "/up/list.csv" gives "/up/list" and a log at "/up/list.log".
					String logFileName = uploadFilePathLocation.substring(0, uploadFilePathLocation.length() - 4);
					FileReader fr = new FileReader(uploadFilePathLocation);
					String errorString = "";
					String data[] = null;
					printWriter = new PrintWriter(new FileWriter(logFileName + ".log"));
					// Supplies the merchant name used in the messages and the flag deciding
					// whether the terminal column is required.
					DstrDlrInfo merchDstrDlrInfo = dstrDlrHelper.getMerchantName(merchantKey);
					String merchName = merchDstrDlrInfo.getMerchantName();
					String terFlag = merchDstrDlrInfo.getEnbTerminal();
					int cntr = 0;
					
					// Each pass handles one row; any failed check writes one line to the log and
					// leaves the row out of the inserts.
					while ((data = fisCsvReader.readNext()) != null) {
						int index = 0;
						int dlrValChk = 1;
						int typeFlag = 0;
						// Rows with any column count other than 16 are logged as invalid, and
						// their slot stays null.
						if(data.length == 16) {
							// Every column except index 1 (parent key) must be non-empty; index 11
							// (terminal) may be empty only when the merchant's terminal flag is
							// not "Y".
							if (data[0].length() != 0 && data[2].length() != 0 && data[3].length() != 0 && data[4].length() != 0 && data[5].length() != 0 && data[6].length() != 0 && data[7].length() != 0 && data[8].length() != 0 && data[9].length() != 0 && data[10].length() != 0 && (!terFlag
									.equalsIgnoreCase("Y") || data[11].length() != 0) && data[12].length() != 0 && data[13].length() != 0 && data[14].length() != 0 && data[15].length() != 0) {                                                                
							   // A slot is filled only for rows passing the presence check; null
							   // slots are skipped in the notification pass.
							   dstrDlrInfo[cntr] = new DstrDlrInfo();
								// Fixed column order: code, parent key, name, type, address 1,
								// address 2, city, state, pin code, email, mobile, terminal, PAN,
								// pin, pin-required flag, mobile-verified flag.
								String dstrDlrCode = data[index++];
								String parentKey = data[index++];
								String dstrDlrName = data[index++];
								String type = data[index++];
								String address1 = data[index++];
								String address2 = data[index++];
								String city = data[index++];
								String state = data[index++];
								String pinCode = data[index++];
								String email = data[index++];
								String mobileNo = data[index++];
								String terminalNo = data[index++];
								String panNo = data[index++];
								String pin = data[index++];
								String reqPin = data[index++];
								String mobVerified = data[index++];
								dstrDlrInfo[cntr].setMerchantKey(merchantKey);
								dstrDlrInfo[cntr].setDstrdlrCode(dstrDlrCode);
								dstrDlrInfo[cntr].setParentKey(parentKey);
								dstrDlrInfo[cntr].setDstrdlrName(dstrDlrName);
								dstrDlrInfo[cntr].setType(type);
								dstrDlrInfo[cntr].setAddress1(address1);
								dstrDlrInfo[cntr].setAddress2(address2);
								dstrDlrInfo[cntr].setCity(city);
								dstrDlrInfo[cntr].setState(state);
								dstrDlrInfo[cntr].setPincode(pinCode);
								dstrDlrInfo[cntr].setEmail(email);
								dstrDlrInfo[cntr].setMobileNo(mobileNo);
								dstrDlrInfo[cntr].setTerminalNo(terminalNo);
								dstrDlrInfo[cntr].setPanNo(panNo);
								dstrDlrInfo[cntr].setPin(pin);
								dstrDlrInfo[cntr].setReqpin(reqPin);
								dstrDlrInfo[cntr].setMobverified(mobVerified);
								// Every record starts active with action "NOACTION"; only a
								// successful insert changes the action to "ADD".
								dstrDlrInfo[cntr].setStatus("A");
								dstrDlrInfo[cntr].setAction("NOACTION");
								dstrDlrInfo[cntr].setCreatedBy(webSession.getCommonSess().getUserName());
								dstrDlrInfo[cntr].setCreatedDate(date);                                                                
								dlrValChk = validateData(dstrDlrCode, parentKey, dstrDlrName, type, address1, address2, city, state, pinCode, email, mobileNo, terminalNo, panNo, pin, reqPin, mobVerified) ? 1 : 0;
								if (dlrValChk == 1) {
									// Type "L" is reported as Dealer, and anything else, which
									// validateData limits to "D", as Distributor.
									typeFlag = type.equalsIgnoreCase("L") ? 1 : 0;
									String strType = typeFlag == 1 ? "Dealer" : "Distributor";                                                                        
									// The row goes on only if the helper reports parentKey as a
									// distributor of this merchant; it is called even when the
									// parent column is blank.
									int parentKeyFlag = dstrDlrHelper.isDistributorExistForMerchant(merchantKey, parentKey) ? 1 : 0;
									if (parentKeyFlag == 1) {
										// A code the helper already knows stops the row with an
										// "already exist" line.
										int duplicityFlag = dstrDlrHelper.isDstrDlrExist(dstrDlrCode) ? 1 : 0;
                                                                                if (duplicityFlag != 1) {
											// A true result from isValidMobileNo stops the row
											// with the "Mobile No is not valid" line; the row
											// continues only on false, and the email and terminal
											// checks below work the same way.
											int mobileNoFlag = dstrDlrHelper.isValidMobileNo(dstrDlrInfo[cntr]) ? 1 : 0;
											if (mobileNoFlag != 1) {
												int emailFlag = dstrDlrHelper.isValidEmail(dstrDlrInfo[cntr]) ? 1 : 0;
                                                                                                if (emailFlag != 1) {
													int termFlag = dstrDlrHelper.isValidTerminalNo(dstrDlrInfo[cntr]) ? 1 : 0;
                                                                                                        if (termFlag !=1) {
														// Only a result of exactly 1 counts as success and
														// marks the record "ADD" for notification.
														int resulCode = dstrDlrHelper.insertDstrDlr(dstrDlrInfo[cntr]);
                                                                                                                if (resulCode == 1) {
															dstrDlrInfo[cntr].setAction("ADD");
															printWriter.println("" + strType + " " + dstrDlrName + " Added Successfully" + "\t");
														} else {
															printWriter.println("Error in Adding " + strType + " " + dstrDlrName + "\t");
														}
													} else {
														printWriter.println("For " + strType + " " + dstrDlrName + " Terminal is not valid" + "\t");
													}
												} else {
													printWriter.println("For " + strType + " " + dstrDlrName + " Email-Address is not valid" + "\t");
												}
											} else {
												printWriter.println("For " + strType + " " + dstrDlrName + " Mobile No is not valid" + "\t");
											}
										} else {
											printWriter.println("" + strType + " " + dstrDlrName + " alredy exist\t");
										}
									} else {
										printWriter.println("Distributor not Exist for this Merchant\t");
									}
								} else {
									errorString = "Invalid Input Details";
									printWriter.println(errorString);
									println(ilogger, errorString, LogType.LOG);
								}
							} else {
								errorString = "Invalid Input Details";
								printWriter.println(errorString);
								println(ilogger, errorString, LogType.LOG);
							}
						}
						else{
							errorString = "Invalid Input Details";
							printWriter.println(errorString);
							println(ilogger, errorString, LogType.LOG);
						}
						
						
						// Counts every row, rejected ones included, so slot numbers match row
						// numbers: with three rows where the second fails, slots 0 and 2 are
						// filled and slot 1 stays null.
						cntr++;
					}
					fisCsvReader.close();
					fr.close();
                                        // Notification pass; the table entries and the "ADD" marks
                                        // set above decide who is contacted.
                                        for (int cntr2 = 0; cntr2 < dstrDlrInfo.length; cntr2++) {
						String mobileNoDet = "";
						String emailDet = "";
						String dstrName = "";
						String parentDstrDetails = "";
						if (dstrDlrInfo[cntr2] != null && dstrDlrInfo[cntr2].getAction().equalsIgnoreCase("ADD")) {
							String strType = dstrDlrInfo[cntr2].getType().equalsIgnoreCase("L") ? "Dealer" : "Distributor";
							String parentKey = dstrDlrInfo[cntr2].getParentKey();
                                                        
							// Parent details come from BalanceHelper only when a parent code was
							// given; otherwise the messages leave them out.
							if (!parentKey.equalsIgnoreCase("")) {
								BalanceHelper balanceHelper = new BalanceHelper(context);
								AccountInfo accountInfo = balanceHelper.getSMSInformation(parentKey);
								mobileNoDet = accountInfo.getMobileNo();
								emailDet = accountInfo.getEmail();                                                                
								dstrName = accountInfo.getPartyName();
								parentDstrDetails = "Distributor Name is: " + dstrName + "\n" + "Distributor Code is: " + parentKey + "\n" + "Distributor Mobile No is: " + mobileNoDet + "\n";
							}
							String email = dstrDlrInfo[cntr2].getEmail();
							// Sender, SMTP host and port come from the "SMS" merchant properties,
							// with built-in defaults when a key is absent.
							String from = gatewayMerchantProperties.getResource("EmailFrom", "help@walletpay.example");
							String host = gatewayMerchantProperties.getResource("SmtpHost", "localhost");
							String port = gatewayMerchantProperties.getResource("SmtpPort", "25");
							String subject = "walletpay.example Registeration";
							// User name and password are read from the record after insertion;
							// this servlet never sets them itself.
							String msgTxt = "Dear " + dstrDlrInfo[cntr2].getDstrdlrName() + "," + "\n" + "\n" + "Your Account has been created by " + merchName + " on walletpay.example as a " + strType + ".\n" + "Your User name is: " + dstrDlrInfo[cntr2].getUserName() + "\n" + "Your Password is: " + dstrDlrInfo[cntr2].getPassWord() + "\n" + parentDstrDetails + "\n" + "Regards,\n" + "WalletPay Operations";
                                                        // The result of sendmail is not checked, so a failed
                                                        // email does not stop the SMS below.
                                                        sendmail(email, from, subject, msgTxt, host, port);
							String message = "Your Account has been created By " + merchName + " On walletpay.example as a " + strType + ". Your User name is: " + dstrDlrInfo[cntr2].getUserName() + " Your Password is: " + dstrDlrInfo[cntr2].getPassWord() + ".";
                                                                                                                    
							if (!parentKey.equalsIgnoreCase("")) {
								message = message + " Distributor Name: " + dstrName + " Distributor Code: " + parentKey + " Distributor Mobile No: " + mobileNoDet;                                                                
							}                                                        
                                                        
							// Both values are URL-encoded as UTF-8 so spaces and punctuation in
							// the message survive as query parameters.
							String urlParams = "mobileno=" + URLEncoder.encode(dstrDlrInfo[cntr2].getMobileNo(), "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8");
							String smsURL = gatewayMerchantProperties.getResource("SMSPaymentURL", "http://demo.walletpay.example/sms/servlet/PushSMSServlet");
                                                        String smsCode = requestProcessing.processRequest(smsURL, urlParams);
                                                        // The reply's first comma-separated token is its
                                                        // status; an empty reply makes nextElement throw,
                                                        // which ends the request on the upload page.
                                                        StringTokenizer smsStringTokenizer = new StringTokenizer(smsCode, ",");
							String smsStatus = (String) smsStringTokenizer.nextElement();
                                                        
							// A status of at most five characters is read as a number, with 0
							// meaning sent; a non-numeric short status is ignored by the empty
							// catch, while a longer one sets code -3021 and adds to errorMessages.
							if (smsStatus.length() <= 5) {
								try {
									int errCode = Integer.parseInt(smsStatus);
									// Math.min keeps the start within bounds when the reply has no
									// comma: for the reply "0", the start is min(2, 1) = 1, giving
									// an empty string.
									String errMessage = smsCode.substring(Math.min(smsStatus.length() + 1, smsCode.length()));
									if (errCode == 0) {
										errMessage = "Message Send Successfully";
									} else {
										errMessage = "Error in Message Sending ";
									}
								} catch (NumberFormatException e) {
								}
							} else {
								code = -3021;
								errorMessages += " Error sending message";
							}
							// Link to Parent Distributor
							if (dstrDlrInfo[cntr2].getType().equalsIgnoreCase("L") && !parentKey.equalsIgnoreCase("")) {
								String dlrMessage = "Dealer " + dstrDlrInfo[cntr2].getDstrdlrName() + " has been linked to You. Dealer Code: " + dstrDlrInfo[cntr2].getDstrdlrCode() + ". Dealer Mobile No is: " + dstrDlrInfo[cntr2].getMobileNo();
								String dlrURLParams = "mobileno=" + URLEncoder.encode(String.valueOf(mobileNoDet), "UTF-8") + "&message=" + URLEncoder.encode(dlrMessage, "UTF-8");
								smsCode = requestProcessing.processRequest(smsURL, dlrURLParams);
								smsStringTokenizer = new StringTokenizer(smsCode, ",");
								smsStatus = (String) smsStringTokenizer.nextElement();
								if (smsStatus.length() <= 5) {
									try {
										int errCode = Integer.parseInt(smsStatus);
										String errMessage = smsCode.substring(Math.min(smsStatus.length() + 1, smsCode.length()));
										if (errCode == 0) {
											errMessage = "Message Send To Parent Distributor Successfully";
										} else {
											errMessage = "Error in Message Sending to Parent Distributor";
										}
									} catch (NumberFormatException e) {
									}
								} else {
									code = -3021;
									errorMessages += " Error sending Link Message to Distributor";
								}
								subject = "walletpay.example Registeration";
								String toParent = emailDet;
								msgTxt = "Dear " + dstrName + "," + "\n" + "\n" + "Dealer " + dstrDlrInfo[cntr2].getDstrdlrName() + " has been linked to You." + "\n" + "Dealer Code is: " + dstrDlrInfo[cntr2].getDstrdlrCode() + "\n" + "Dealer Mobile No is: " + dstrDlrInfo[cntr2].getMobileNo() + "\n" + "\n" + "Regards,\n" + "WalletPay Operations";
                                                                sendmail(toParent, from, subject, msgTxt, host, port);
							}
						}
					}
					// The request attribute holds the log path without its ".log" ending.
					request.setAttribute("LogFileRef", logFileName);
					// Closing the writer flushes every row's line before the result page is shown.
					printWriter.close();
					forwardTo = "../jsp/dstrDlrUploadResult.jsp";
					// The success text travels through setException, the same slot the error
					// messages use.
					webSession.setException(new Exception("File Uploaded Successfully"));
				} else {
					webSession.setException(new Exception("Provided File Is Empty"));
					forwardTo = "/jsp/dstrDlrUpload.jsp";
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (printWriter != null) {
					printWriter.close();
				}
				webSession.setException(new Exception("Please Provide Proper File."));
				forwardTo = "/jsp/dstrDlrUpload.jsp";
			}
		} else {
			webSession.setException(new Exception("Session has Expired. Please Login Again."));
			forwardTo = "/jsp/login.jsp";
		}
		RequestDispatcher rd = request.getRequestDispatcher(forwardTo);
		rd.forward(request, response);
	}
	
        // Validates the fields of one uploaded record
	private boolean validateData(String dstrDlrCode, String parentDstrKey, String dstrDlrName, String type, String add1, String add2, String city, String state, String pinCode, String email, String mobileNo, String terminalNo,
			String panNo, String pin, String reqPin, String mobVerified) {
		// Each check is joined with &&, so the first failure stops the rest; parent key, terminal
		// and PAN may be blank, while every other field must pass its validator.
		AmeyaDataValidation valid = new AmeyaDataValidation();
                // ================Validation For Distributor ID=============================  
		boolean bState = valid.validateDealerKey(dstrDlrCode);
                // =================Validation for parent Dealer/Distributor==================== 
                bState = bState && (parentDstrKey.equalsIgnoreCase("") || valid.validateDealerKey(parentDstrKey));
                // =================Validation for Dealer/Distributor name====================
                bState = bState && valid.validateStringData(dstrDlrName, 60);
                // ==================Validation for type of data to be inserted=========================
                bState = bState && (type.equalsIgnoreCase("L") || type.equalsIgnoreCase("D"));
		// Together with the check above, type must be a single "L" or "D", in either case.
		bState = bState && valid.validateBasicStringData(type, 1);
                // ====================validation for address 1 of dealer and distibutor===============
		bState = bState && valid.validateAddressData(add1, 60);
                // ====================validation for address 2 of dealer and distibutor===============
		bState = bState && valid.validateAddressData(add2, 60);
                // ====================validation for City ===============
		bState = bState && valid.validateStringData(city, 30);
                // ====================validation for State===============
                bState = bState && valid.validateStringData(state, 30);
                // =======================validation for PinCode==================
		bState = bState && valid.validateNumber(pinCode, 6, 10);
                // =====================validation for Email ID =====================
		bState = bState && valid.validateEmailID(email);
                // ====================Validation for MobileNumber===================
		bState = bState && valid.validateMobileNumber(mobileNo);
                // ==========Validation for Terminal No======================
		bState = bState && (terminalNo.equalsIgnoreCase("") || valid.validateNumber(terminalNo, 4, 15));
                // ================Validation for PAN===================
		bState = bState && (panNo.equalsIgnoreCase("") || valid.validateBasicStringData(panNo, 15));
                // ==================Validation for Pin of Dealer and Distributor========================
		bState = bState && valid.validateNumber(pin, 4);
                // ================Validation for Pin Required flag==========================
		bState = bState && valid.validateBasicStringData(reqPin.trim(), 1);
                // =================Validation for Verified Code============================= 
		bState = bState && valid.validateBasicStringData(mobVerified.trim(), 1);
		// True only when every field passed; the caller then runs the database checks.
		return bState;
	}
        
	/**
	 * Returns true only when MailSend.send finishes without throwing; every failure is caught and
	 * gives false, so mail trouble never reaches doPost.
	 */
	private boolean sendmail(String to, String from, String subject, String msgTxt, String host, String port) {
		boolean isSuccess = false;
		String alert = "";
		int mailServerError = 0;
		int connectError = 0;
         
		try {
			MailSend mailSend = new MailSend(host, port);
			mailSend.setFrom(from);
			mailSend.setTo(to);
			mailSend.setSubject(subject);
			mailSend.setMsgText(msgTxt);
			mailSend.setContentType("text/plain");
			mailSend.send();
			isSuccess = true;
			mailServerError = 0;
		} catch (MessagingException mex) {
			Exception ex = null;
			if ((ex = mex.getNextException()) != null) {
				while (ex != null) {
					String exec = ex.getClass().getPackage().toString();
					if (exec.equals("javax.mail")) {
						ex = ((MessagingException) ex).getNextException();
						System.out.println("exec" + ex);                                                
					} else if (exec.equals("java.net")) {
						connectError = 1;
						break;
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Some other problem in sending mail: " + e);
			System.out.println("Emailserver reports: Could not send mail due to some unspecified reason.");
		}
		if (connectError != 0) {
			System.out.println("Could not connect to SMTP SERVER");
			if (mailServerError == 0) {
				alert = "Alert: Emailserver could not contact SMTP SERVER at " + new Date(System.currentTimeMillis()) + " May be a network error. ";                                                                        
			}
		}
		return isSuccess;
	}

	/**
	 * Writes msg to the given logger, or to standard output when the logger is null.
	 */
	private void println(ILogger ilogger, String msg, LogType logType) {
		if (ilogger != null) {
			ilogger.println(msg, logType);
		} else {
			System.out.println(msg);
		}
	}
}
