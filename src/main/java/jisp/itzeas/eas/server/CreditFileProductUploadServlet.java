/*
 * Handles a multipart upload of a comma-separated file of product credit requests for a logged-in
 * user, and writes the outcome of each line to a report. The upload is saved under the configured
 * upload location, then read back line by line. Each line is checked with CreditFileUploadHelper
 * (dealer/distributor active, request ID not used before, maximum credit amount, the merchant's
 * credit flag, product value) and is then inserted through LedgerHelper. After an insert,
 * BalanceHelper supplies the receiver's balance for an SMS and an email notification. The result
 * or upload page gets its message through WebSession.setException, and the report path goes in the
 * request attribute "LogFileRef".
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.ProductInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.paymentgw.DataValidation;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class CreditFileProductUploadServlet extends HttpServlet{
	
	/**
	 * When null, println writes to System.out instead of the logger.
	 */
	ILogger ilogger;

	
	/**
	 * Saves the file first and processes it only afterwards, because the reading step opens the
	 * saved copy, not the request stream; every branch ends in the single forward at the bottom.
	 */
	public void doPost(HttpServletRequest request,HttpServletResponse response)

			throws ServletException, IOException 
			{
				RequestProcessing requestProcessing = new RequestProcessing();
				// Property groups read later for the SMS gateway URL and the email sender and SMTP
				// settings.
				PaymentGatewayMerchantProperties pGSMSMProp = new PaymentGatewayMerchantProperties("SMS");
				PaymentGatewayMerchantProperties pGEmailMProp = new PaymentGatewayMerchantProperties("Email");

				String key ="";
				String notifications = "";
				String logFile ="";
				String logFileSt ="";
				String origionalFileName = "";
				String errorMessage =  "";
				FileItem fi = null;
				int cnt  = 0;
				int errorCode = -3004;
				// Initial name from a request parameter; it is replaced by the uploaded part's
				// name whenever a file part is present.
				String fileName = FilenameUtils.getName(request.getParameter("file"));
				
				

				//Login Validation
				IReportContext context = (IReportContext) this.getServletContext()
				.getAttribute("WebContext");
				// The session is fetched without being created and is only created if absent so
				// that WebSession can wrap it; whether the user is logged in is decided by the
				// LOGININFORMATION check, not here.
				HttpSession session = request.getSession(false);
				Date date = context.getDBDateTime();
				
				if ( session == null )
				{
					session = request.getSession(true);
				}
				WebSession sess = WebSession.getWebSession(session);
				
				// get User Name From WEB Session
				String userName = sess.getCommonSess().getUserName();
				
				// get User Key From Web Session
				String userKey = sess.getCommonSess().getUserKey();
				
				String errorURL = null;
				
				ProductInfo productInfo = new ProductInfo();
				// Helper Class
				CreditFileUploadHelper helper = new CreditFileUploadHelper(context);
				
				// Presence of this attribute is the login test; without it the request is sent to
				// the login page with an expiry message.
				if ( session.getValue("LOGININFORMATION")!=null )
				{
					// Set to 1 only for a file part of zero size; a missing file part or a
					// non-multipart request leaves it 0, so processing still goes on to read path
					// plus fileName.
					int isFileEmpty = 0;
					try
					{
						//Check that we have a file upload request
						boolean isMultipart = ServletFileUpload.isMultipartContent(request);

						if (isMultipart) 
						{
							
				                // Create a factory for disk-based file items
				                DiskFileItemFactory factory = new DiskFileItemFactory();

				                // Create a new file upload handler
				                ServletFileUpload upload = new ServletFileUpload(factory);

				                // Name supplied in the "fileName" form field, if any
				                String uploadFileName = "";

				                // Parse the request
				                for(org.apache.commons.fileupload.FileItem item:upload.parseRequest(request)) 
				                {
									if (item.isFormField()) 
									{
				            			 String name = item.getFieldName();
		            			 		 if(name.equals("fileName")!= false)
		            			 		 {
		            			 			 uploadFileName= item.getString();
										 }

				                	}
									else 
				                	{
										fi = item;
									}
				                }
				                if(fi!=null)
				                {
				                	fileName=fi.getName();
				                	if(fi.getSize() >0)
				                	{
				                		// For example, a part named "C:\data\req.csv" with an
				                		// empty fileName field is stored as "req.csv", because
				                		// FilenameUtils.getName drops any leading path with either
				                		// separator.
				                		if(uploadFileName.trim().equals("") == true)
				                		{
				                			fileName = FilenameUtils.getName(fileName);
				                		}
				                		else
				                		{
				                			fileName=FilenameUtils.getName(uploadFileName);
				                		}
				            			
					                	// The location and name are concatenated directly, so the
					                	// configured location must end with a separator.
					                	String path = (new PaymentGatewayMerchantProperties("ItzBillPayURL")).getResource("ItzBillPayUploadLocation", "");
					                	fi.write(new File(path+fileName));
				                	}
				                	else
				                	{
				                		isFileEmpty = 1;
				                		System.err.println("file is empty");
				                	}
				                }
				                else
				                {
				                	System.err.println("file is empty1");
				                	println(ilogger, "Error in Uploading 1", LogType.LOG);
				                }
				            } 
				            else 
							{
				            	System.err.println("file is empty3");
								println(ilogger, "Error in Uploading File 2", LogType.LOG);
							}
				            
							if(isFileEmpty != 1)
							{
								
								LedgerInfo ledgerInfo = new LedgerInfo();
								LedgerHelper ledgerHelper = new LedgerHelper(context);
								
								Date dateToday = context.getDBDateTime();
								String line;
				                
				                String path = (new PaymentGatewayMerchantProperties("ItzBillPayURL")).getResource("ItzBillPayUploadLocation", "");
				                File fileNameParam = new File(path+fileName);
								
				     			// Drops the last four characters to get the report base name, e.g.
				     			// "/up/req.csv" becomes "/up/req" and the report is "/up/req.log";
				     			// this assumes a three-letter extension.
				     			String reportFile = (path+fileName).substring(0,(path+fileName).length()-4);
				                PrintWriter pw = new java.io.PrintWriter(new FileWriter(reportFile+".log"));
				                BufferedReader brNameFile = new BufferedReader(new FileReader(fileNameParam));
				                line = brNameFile.readLine();
								while (line != null)
								{
									// Expected columns: request ID, dealer/distributor code,
									// product ID, quantity.
									String[] parts = line.split(",");

									
									// A fresh LedgerInfo for each line keeps fields from the
									// previous record from carrying over; an empty column leaves
									// its field null, which the invalid-record message prints as "
									// blank ".
									ledgerInfo = new LedgerInfo();
									ledgerInfo.setMedium("P");
									ledgerInfo.setTransactionMode("I");
									ledgerInfo.setTransactionDate(dateToday);
									ledgerInfo.setTransactionStatus("S");
									ledgerInfo.setTransactionMode("I");
									ledgerInfo.setCreatedBy(userName);
									ledgerInfo.setFrom(userKey);
									ledgerInfo.setTransVia("U");
									if(parts[0].length() !=0)
									{
										ledgerInfo.setTransactionId(parts[0]);
									}
									if(parts[1].length() !=0)
									{
										ledgerInfo.setTo(parts[1]);
									}
									if(parts[2].length() !=0)
									{
										ledgerInfo.setProductId(parts[2]);
									}
									if(parts[3].length() !=0)
									{
										ledgerInfo.setProductQuanity(Integer.parseInt(parts[3]));
									}
									
									ledgerInfo.setProductQuanity(Integer.parseInt(parts[3]));

									String recordName = "Record  "+ledgerInfo.getTransactionId()+"  "+ledgerInfo.getTo()+"  "+ledgerInfo.getProductId()+"  "+ledgerInfo.getProductQuanity();
									String successMessage = "Successfully added  Request Id - "+ledgerInfo.getTransactionId()+"  Dealer/Distributor Code- "+ledgerInfo.getTo()+"  ProductId- "+ledgerInfo.getProductId()+"  Quantity- "+ledgerInfo.getProductQuanity();
									println(ilogger,recordName, LogType.LOG);
									// All checks run before validateData is consulted, so the
									// helper queries happen even for lines that fail format
									// validation.
									boolean isDstrDlrActive = helper.checkDstrDlrActive(ledgerInfo.getTo());
									boolean isDuplicateRequestId = helper.checkRequestID(ledgerInfo.getTransactionId());
									ProductInfo productValueProduct = helper.getProductValueProduct(ledgerInfo.getProductId(),userKey);
									// The amount checked is value times quantity, e.g. 50.0 × 4 =
									// 200.0; an unknown product checks 0.
									boolean isValidMaxCreditAmount = helper.checkMaxRequestAmount(userKey,productValueProduct==null?0:productValueProduct.getValue()*ledgerInfo.getProductQuanity());
									boolean isValidCredit = false;
									MerchantInfo merchantInfo = helper.checkMerchantCreditFlag(userKey, ledgerInfo.getTo());
									// isValidCredit becomes true only for type D with the
									// distributor credit flag "Y" or type L with the dealer credit
									// flag "Y". key names the refused type for the report line and
									// is not reset between lines.
									if (merchantInfo!= null)
									{
										String isCreditDst = merchantInfo.getCreditDstr();
										String isCreditDlr = merchantInfo.getCreditDlr();
										String type = merchantInfo.getType();
										if (type.trim().equalsIgnoreCase("D"))
											if(isCreditDst.trim().equalsIgnoreCase("Y"))
												isValidCredit = true;
											else
											{
												isValidCredit = false;
												key = "Distributor";
											}
										
										else if(type.trim().equalsIgnoreCase("L"))
											if(isCreditDlr.trim().equalsIgnoreCase("Y"))
												isValidCredit = true;
											else
											{
												isValidCredit = false;
												key = "Dealer";
											}
									}
									
									boolean isValidProduct = false;
									boolean isValueGt0 = false;
									if (productValueProduct!= null)
									{
										isValidProduct = true;
										if(productValueProduct.getValue()>0)
											isValueGt0 = true;
									}
									
									// Lines that fail format validation are reported with whatever
									// fields were parsed and are not inserted.
									if(validateData(parts[0],parts[1],parts[2],parts[3]) == true)
									{
										// If any condition fails, only the first failing one, in
										// the order of the else-if chain below, is written to the
										// report.
										if(isDstrDlrActive == true && isDuplicateRequestId == false && isValidMaxCreditAmount == true && isValidCredit == true && isValidProduct == true && isValueGt0 == true)
										{
											try
											{
												
												String productName = productValueProduct.getProductname();
												int qty =  ledgerInfo.getProductQuanity();
												DstrDlrInfo dstrInfo = new DstrDlrInfo();
												double d = productValueProduct.getValue();
												int qty1 = ledgerInfo.getProductQuanity();
												// Same product as for the limit check, e.g. 50.0 × 4
												// = 200.0; this amount drives calculateDiscount,
												// which returns the commission and the receiver's
												// type.
												ledgerInfo.setAmount(d*qty1);
												dstrInfo = helper.calculateDiscount(userKey,ledgerInfo.getAmount(),ledgerInfo.getTo(),ledgerInfo.getProductId());
												ledgerInfo.setCommAmt(dstrInfo.getCommission());
												ledgerInfo.setCommRate(dstrInfo.getCommissionRate());
												 
												ledgerInfo.setTransactionStatus("S");
												ledgerInfo.setTrailType("C");
												ledgerInfo.setTransactionType("C");
												
												// A type other than D or L leaves the transfer type
												// unset.
												if(dstrInfo.getType().equalsIgnoreCase("D"))
												{
													ledgerInfo.setTransferType("M-DST");
												}
												else if(dstrInfo.getType().equalsIgnoreCase("L"))
												{
													ledgerInfo.setTransferType("M-DLR");
												}
												// Notifications follow only when exactly one row was
												// inserted; any other count is reported as not
												// inserted.
												int row = ledgerHelper.insertProductLedgerDetails(ledgerInfo);
												if (row ==1)
												{
													pw.println(successMessage);
													BalanceHelper balanceHelper = new BalanceHelper(context);
													AccountInfo accountInfo = null;
													accountInfo = balanceHelper.getSMSInformation(ledgerInfo.getTo());
													String merchantName = accountInfo.getMerchantName();
													double updatedBalance = accountInfo.getBalance();
													// The SMS is sent only if the receiver's notify flag
													// is "Y"; mobile number and text are URL-encoded as
													// form parameters for the gateway.
													if(accountInfo.getNotifySMS().equalsIgnoreCase("Y"))
													{
														
														String smsmsg1 = "You have been credited " +qty+ " no. of " +productName+ " Product of Rs. "+ NumberUtil.getFormattedAmount(ledgerInfo.getAmount(), 2) +" by "+ merchantName+ ". Your Account Balance with "+ merchantName +" is Rs."+ NumberUtil.getFormattedAmount(updatedBalance, 2)+"";
														String mobileNo = accountInfo.getMobileNo();
														String url = "mobileno="+ URLEncoder.encode(mobileNo, "UTF-8") + "&message=" + URLEncoder.encode(smsmsg1, "UTF-8");
														String smsurl = pGSMSMProp.getResource("SMSPaymentURL",
																"http://sms-gateway.example/sms/servlet/PushSMSServlet");
														String resp = requestProcessing.processRequest(smsurl, url);
														// The gateway reply's first comma-separated token is
														// read as a status: up to five characters is parsed
														// as a number, with 0 meaning sent; a longer token
														// records an SMS error in errorCode and
														// errorMessage.
														StringTokenizer stToken = new StringTokenizer(resp, ",");
														Object token = stToken.nextElement();
														if (token.toString().length() <= 5)
														{
															try {
																int tokenParseInt = Integer.parseInt(token.toString());
																resp.substring(Math.min(token.toString().length()+1, resp.length()));
																String smsStatus = "";
																if (tokenParseInt == 0)
																{
																	smsStatus = "Message Send Successfully";
																}
																else
																	smsStatus = "Error in Message Sending";
															}
															catch (NumberFormatException e) {
															}
														} else 
														{
															errorCode = -3021;
															errorMessage = errorMessage + " Error sending message to dealer";
														}
													}
													
													// Email Integration.
													String dstEmail = accountInfo.getEmail();
													String fromEmail = pGEmailMProp.getResource("EmailFrom","help@mailer.example");
													String smtphost = pGEmailMProp.getResource("SmtpHost","localhost");
													String smtpport = pGEmailMProp.getResource("SmtpPort","25");
													
													String smsmsg1 = "You have been credited " +qty+ " no. of " +productName+ " Product of Rs. "+ NumberUtil.getFormattedAmount(ledgerInfo.getAmount(), 2) +" by "+ merchantName+ ". Your Account Balance with "+ merchantName +" is Rs."+ NumberUtil.getFormattedAmount(updatedBalance, 2)+"";
							
													balanceHelper.sendmail(dstEmail,fromEmail,merchantName+" Electronic Account Credit Notification",smsmsg1,smtphost,smtpport);
												}
												else
												{
													pw.println("Request ID "+ ledgerInfo.getTransactionId()+" Not Inserted in Table"+"\t");
												}
										
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										
											
										}
										else
										{
											if(isDstrDlrActive == false)
												pw.println("For Request ID "+ ledgerInfo.getTransactionId() +" Dealer/Distributor not Active or Not Present"+"\t");
											else if(isDuplicateRequestId == true)
												pw.println("Duplicate "+ledgerInfo.getTransactionId()  +" Request ID "+"\t");
											else if(isValidMaxCreditAmount == false)
												pw.println("For Request ID "+ ledgerInfo.getTransactionId() +" Amount is greater than Maximum Credit Amount"+"\t");
											else if(isValidCredit == false)
												pw.println("For Request ID "+ ledgerInfo.getTransactionId() +" Crediting "+key+" is not allowed"+"\t");
											else if(isValidProduct == false)
												pw.println("For Request ID "+ ledgerInfo.getTransactionId() +" Invalid Product ID "+ ledgerInfo.getProductId()+" "+"\t");
											else if(isValueGt0 == false)
												pw.println("For Request ID "+ ledgerInfo.getTransactionId() +" Product ID "+ ledgerInfo.getProductId()+" has Value Rs. 0 "+"\t");
											
											println(ilogger, "Record not Valid", LogType.LOG);
											
										}
									}
									else
									{
										
										String RequestId = ledgerInfo.getTransactionId() ;
										pw.println("Invalid Record Request ID :"+(RequestId ==null?" blank ":RequestId)+" Key :"+(ledgerInfo.getTo() ==null?" blank ":ledgerInfo.getTo())+" Product ID :"+(ledgerInfo.getProductId() ==null?" blank ":ledgerInfo.getProductId())+" Quantity : "+ledgerInfo.getProductQuanity()+"\t");

									}
									line = brNameFile.readLine();
								}
								brNameFile.close();
								pw.close();
								// The attribute holds the report path without its ".log" suffix.
								request.setAttribute("LogFileRef", reportFile);
								errorURL = "../jsp/creditFileUploadResult.jsp";
								// The success text travels as an Exception object because
								// WebSession carries page messages that way.
								Exception ex = new Exception("File Uploaded Successfully");
								sess.setException(ex);
							}
							else
							{
							    Exception ex = new Exception("Provided File Is Empty");		
							    sess.setException(ex);
							    errorURL ="/jsp/creditFileUpload.jsp";
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							Exception ex = new Exception("Please Provide Proper File.");		
						    sess.setException(ex);
						    errorURL ="/jsp/creditFileUpload.jsp";
						}
					}
					else
					{
						Exception ex = new Exception("Session has Expired. Please Login Again.");		
						sess.setException(ex);
						errorURL ="/jsp/login.jsp";
					}

		// Each branch sets errorURL; the result page path is relative, the other two start at the
		// context root.
		request.getRequestDispatcher(errorURL).forward(request, response);	
	}
	/**
	 * Checks the four columns in order and stops at the first failure: request ID with limit 15,
	 * the key as a merchant key and then with limit 15, product ID with limit 6, and quantity as a
	 * number.
	 */
	private boolean validateData(String TxnId, String key, String prodId, String qty)
	{
		DataValidation dv = new DataValidation();
		if (dv.validateStringData(TxnId, 15) != true) 
		{
			return false;
		}
		else if (dv.validateMerchantKey(key) != true) 
		{
			return false;
		}
		else if (dv.validateStringData(key, 15) != true) 
		{
			return false;
		}
		else if (dv.validateStringData(prodId, 6) != true) 
		{
			return false;
		}
		else if (dv.validateNumber(qty) != true) 
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	/**
	 * Sends a message to the given logger, or to standard output when none is set.
	 */
	private void println(ILogger ilogger,String msg,LogType logType)
	{
		if(ilogger!=null){
			ilogger.println(msg,logType);
		}else{
			System.out.println(msg);
		}
	}

}
