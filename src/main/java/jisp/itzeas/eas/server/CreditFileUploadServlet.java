/*
 * Takes a multipart upload of comma-separated credit records, saves it under the configured upload
 * location, then reads it back line by line and credits valid records to a dealer or distributor.
 * Each line becomes a LedgerInfo that must pass field validation and four helper checks (active
 * recipient, unused request id, amount within the maximum, merchant credit flag). Only then is
 * commission calculated and the ledger row inserted. Per-line outcomes are written to a .log file
 * beside the uploaded file. After an inserted credit the recipient is emailed and, when enabled,
 * sent an SMS. The request ends by forwarding to a result, upload or login page, with a message
 * set on the WebSession.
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
import java.util.Iterator;
import java.util.List;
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

/**
 * This servlet is used for uploading files.
 */
public class CreditFileUploadServlet extends HttpServlet {

	/**
	 * Logger handed to println; when it is null, messages go to standard output instead.
	 */
	ILogger ilogger;

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		RequestProcessing reqprocess=new RequestProcessing();
		PaymentGatewayMerchantProperties pgmp1 = new PaymentGatewayMerchantProperties("SMS");
		PaymentGatewayMerchantProperties pgmp2 = new PaymentGatewayMerchantProperties("Email");
		String resp = "";
		String forwardPath = null;
		String Datestring = null;
		String logFileRef ="";
		String merchantName="";
		String recreditType="";
		int errorCode=-3004;
		// Starting file name taken from the plain "file" parameter; an uploaded part or a
		// "fileName" form field replaces it below.
		String fileName = FilenameUtils.getName(request.getParameter("file"));

		IReportContext webContext = (IReportContext) this.getServletContext().getAttribute("WebContext");
		HttpSession session = request.getSession(false);
		Date Convdate = webContext.getDBDateTime();
		if (session==null) session = request.getSession(true);
		WebSession webSession = WebSession.getWebSession(session);
		String userName = webSession.getCommonSess().getUserName();
		String userKey = webSession.getCommonSess().getUserKey();
		CreditFileUploadHelper fih=new CreditFileUploadHelper(webContext);

		// All work needs a logged-in session; without LOGININFORMATION the user is sent to the
		// login page.
		if( session.getValue("LOGININFORMATION") != null )
		{
			int count =0;
			
			try {

				// Create a factory for disk-based file items
				if (ServletFileUpload.isMultipartContent(request)) {
					ServletFileUpload upload = new ServletFileUpload(
							new DiskFileItemFactory());
					FileItem item = null;
					// Parse the request
					List /* FileItem */items = upload.parseRequest(request);
					String fileUploadName = "";
					
					FileItem usrfile=null;

					// Process the uploaded items
					Iterator iter = items.iterator();
					// Form fields are scanned for "fileName"; if several file parts are sent, the
					// last one wins.
					while (iter.hasNext()) {
						item = (FileItem) iter.next();

						if (item.isFormField()) {
							
							if(item.getFieldName().equals("fileName")){
								fileUploadName = item.getString();}
							
						} else {
							// remember the uploaded file item
							usrfile=item;
						}
					}// End of while
					
					if(usrfile!=null){
						
						fileName = usrfile.getName();
						if(usrfile.getSize()>0){
									
							// A non-blank "fileName" field overrides the browser's name;
							// FilenameUtils.getName keeps only the last path segment, so
							// "C:\docs\credit.csv" becomes "credit.csv".
							if(fileUploadName.trim().equals("")){
								fileName = FilenameUtils.getName(fileName);
							}else{
								fileName=FilenameUtils.getName(fileUploadName);
							}
							
							String uplocation = new PaymentGatewayMerchantProperties("ItzBillPayURL").getResource("ItzBillPayUploadLocation", "");
							// Location and name are joined by plain concatenation, so the
							// configured location must end with its own separator.
							usrfile.write(new File(new StringBuffer().append(uplocation).append(fileName).toString()));
						}else{
							// count = 1 marks a zero-byte upload; it skips all processing and
							// shows "Provided File Is Empty".
							count = 1;
							System.err.println("file is empty");
						}
						
					}else
					{
						System.err.println("file is empty1");
						println(ilogger, "Error in Uploading 1", LogType.LOG);
					}
					
				}
				else {
					System.err.println("file is empty3");
					println(ilogger, "Error in Uploading File 2", LogType.LOG);
				}if(count!=1){
				boolean flag = false;
				
				String mobNo=null;
				String merEmail="";
				String amt="";
				String toType="";
				double balance =0;
				boolean flg = false;
				int result1 = 0;
				boolean result2 = false;
				boolean result3 = false;
				
				String fromEmail=null;
				String subject=null;
				
				String host=null;
				String port=null;
				String mobileMsg="";
				int itzRetCode = 0;
				
				LedgerInfo LInfo=new LedgerInfo();
				LedgerHelper ledgerhelper = new LedgerHelper(webContext);
				String[] arr=null;
				
				CreditFileProcessing cfp=new CreditFileProcessing();
				Date systemDate = webContext.getDBDateTime();
				
				String location= new PaymentGatewayMerchantProperties("ItzBillPayURL").getResource("ItzBillPayUploadLocation", "");
				String localfileName=new StringBuffer().append(location).append(fileName).toString();
				File uf=new File(localfileName);
				new FileReader(localfileName);
				// Drops the last four characters (a three-letter extension and its dot), so
				// "credit.csv" gives the log file "credit.log".
				String logFileLoc=localfileName.substring(0, localfileName.length()-4);
				PrintWriter pw=new PrintWriter(new FileWriter(new StringBuffer().append(logFileLoc).append(".log").toString()));
				BufferedReader br=new BufferedReader(new FileReader(uf));
				String fileStr=br.readLine();
				while(fileStr!=null)
					{
				      // two more empty fields keep a short line from running past the end of arr
				      arr=(fileStr+",,").split(",",-1);
				      // Each line gets a fresh LedgerInfo with fixed defaults: quantity 1, product
				      // "1", status "S", and credit transaction and trail types.
				      LedgerInfo li=new LedgerInfo();
						li.setProductQuanity(1);
						li.setMedium("C");
						li.setProductId("1");
						li.setTransactionDate(systemDate);
						li.setTransactionStatus("S");
						li.setTransactionMode("I");
						li.setCreatedBy(userName);
						li.setFrom(userKey);
						li.setTransVia("U");
						li.setTrailType("C");
						li.setTransactionType("C");
						
					    if(!(arr[0].length()==0))
					    {
					    	li.setTransactionId(arr[0]);
					    }
					    if(!(arr[1].length()==0))
					    {
					    	li.setTo(arr[1]);
					    }
					    // An invalid amount leaves the LedgerInfo default; validateData below
					    // rejects such a record anyway.
					    if(new DataValidation().validateAmount(arr[2]))
					    {
					    	li.setAmount(Double.parseDouble(arr[2]));
					    }
					    
						amt=NumberUtil.getFormattedAmount(li.getAmount(),2);
						String str1="bill  "+ li.getTransactionId()+"  "+li.getTo()+"  "+ li.getAmount();
						String str2="Successfully added  Request Id - " + li.getTransactionId()+ "  Dealer/Distributor Code- "+li.getTo()+" Amount- "+amt;
						
						println(ilogger,str1,LogType.LOG);
						// Only records whose raw fields pass validateData reach the helper checks;
						// others get one "Invalid Record" log line.
						if((validateData(arr[0],arr[1],arr[2])))
						{
							  
							  flag = fih.checkDstrDlrActive(li.getTo());
							    
							    result2=fih.checkRequestID(li.getTransactionId());
							    
							    result3=fih.checkMaxRequestAmount(userKey,li.getAmount());

								// crediting is refused unless the merchant's credit flag allows it
								flg = false;
							     
							 MerchantInfo flg2 = null;
							     
							 flg2 = fih.checkMerchantCreditFlag(userKey,li.getTo());
							
								if(flg2!=null)
								{
									String creditDstr=flg2.getCreditDstr();
									String creditDlr=flg2.getCreditDlr();
									String merType=flg2.getType();
									// Merchant type "D" is governed by the distributor credit flag
									// and "L" by the dealer flag; any other type, or a null
									// result, leaves flg false.
									if(merType.trim().equalsIgnoreCase("D"))
									{
										if(creditDstr.trim().equalsIgnoreCase("Y"))
										{
											flg=true;
											
										}else
										{
										   flg = false;
										   recreditType="Distributor";
											}
									}else if(merType.trim().equalsIgnoreCase("L"))
									{
										if(creditDlr.trim().equalsIgnoreCase("Y"))
										{
											flg=true;
										}
										else
										{
											flg = false;
											recreditType="Dealer";
											}
										}
									}
								
							    // All four checks must hold: active recipient, request id not yet
							    // used, amount within the maximum, and crediting allowed by the
							    // merchant flag.
							    if(flag==true && result2==false && result3==true && flg==true )
							    {
									try
									{
										double tcomm=0;
										DstrDlrInfo resultant = new DstrDlrInfo();
										
										// The commission is stored on the ledger row, and the
										// recipient type picks the transfer type: "D" gives M-DST
										// and "L" gives M-DLR.
										DstrDlrInfo DstrInfo=fih.calculateCommission(userKey,li.getAmount(),li.getTo());
										tcomm=DstrInfo.getCommission();
										li.setCommAmt(DstrInfo.getCommission());
										li.setCommRate(DstrInfo.getCommissionRate());
										toType=DstrInfo.getType();
										
										  if(toType.equalsIgnoreCase("D"))
							              {
										    li.setTransferType("M-DST");
							               }
										if(toType.equalsIgnoreCase("L"))
										 {
										    li.setTransferType("M-DLR");
										 }
										
									
										result1 = ledgerhelper.insertLedgerDetails(li);
										// Only a return of 1 counts as success; any other value
										// logs "Not Inserted in Table" and sends no notices.
										if(result1 ==1)
										{
										 // The success line is written before the notices, so a
										 // notice failure caught below still leaves this line in
										 // the log.
										 pw.println(str2);
										  BalanceHelper balance_helper = new BalanceHelper(webContext);
										  Object ob1=null;
										  AccountInfo ai=balance_helper.getSMSInformation(li.getTo());
									      merEmail=ai.getEmail();
									      merchantName=ai.getMerchantName();
									      balance=ai.getBalance();
										  // SMS is sent only when NotifySMS is "Y"; the email
										  // further down is sent after every successful insert
										  // that reaches it.
										  if(ai.getNotifySMS().equalsIgnoreCase("Y"))
										{
										  mobNo=ai.getMobileNo();
										  // The credited figure is amount plus commission, so 1000
										  // and 20 are shown as 1020 at two decimals.
										  String smsMesg= new StringBuffer().append("You have been credited Rs.").append(NumberUtil.getFormattedAmount(li.getAmount()+tcomm,2) ).append(" by ").append(merchantName ).append(". Your Account Balance with ").append(merchantName).append(" is Rs.").append(NumberUtil.getFormattedAmount(balance,2)).append("").toString();
										  
										  String url = pgmp1.getResource("SMSPaymentURL","http://sms.gateway.example/sms/servlet/PushSMSServlet");
							              // Both the mobile number and the message are URL-encoded
							              // as UTF-8 for the form-style request body.
							              String requestTemp= new StringBuffer().append("mobileno=").append(URLEncoder.encode(mobNo, "UTF-8")).append("&message=").append(URLEncoder.encode(smsMesg, "UTF-8")).toString();
							              resp = reqprocess.processRequest(url,requestTemp);

							              // The first comma-separated token of the gateway reply
							              // is read as its status code.
							              String errCd = (String) new StringTokenizer(resp,",").nextElement();
							              
							              // A token of up to five characters is parsed as a
							              // numeric code; a longer one sets -3021 and appends a
							              // note to logFileRef.
							              if(errCd.length() <= 5)
							              {
							                  try
							                  {
							                     int errorCd = Integer.parseInt(errCd);
							                  
							                     // Math.min keeps substring in range when the reply
							                     // holds no comma.
							                     String responseString=resp.substring(Math.min(errCd.length()+1, resp.length()));
							                     String  errorDesc;
							                     if (errorCd == 0)
							                     {
							                     	errorDesc = "Message Send Successfully";
							                     }
							                     else {
							                     	errorDesc = "Error in Message Sending";
							                     }
							                  }
							                  catch(NumberFormatException en)
							                  {
							                    	
							                  }
							                }
							                else
							                {
							                	itzRetCode = -3021;
							                	logFileRef = new StringBuffer().append(logFileRef).append(" Error sending message to dealer").toString();
							                }
										   }

										  // Sender, SMTP host and port come from the "Email"
										  // properties, with the given defaults when a key is
										  // absent.
										  fromEmail= pgmp2.getResource("EmailFrom","help@payments.example");
										  host= pgmp2.getResource("SmtpHost","localhost");
										  port= pgmp2.getResource("SmtpPort","25");
									      subject= new StringBuffer().append(merchantName).append(" Electronic Account Credit Notification").toString();
									      mobileMsg= new StringBuffer().append("You have been credited Rs.").append(NumberUtil.getFormattedAmount(li.getAmount()+tcomm,2)).append(" by ").append(merchantName ).append(". Your Account Balance with ").append(merchantName).append(" is Rs.").append(NumberUtil.getFormattedAmount(balance,2)).append("").toString();
									      
									     balance_helper.sendmail(merEmail,fromEmail,subject,mobileMsg,host,port);
									    
										}else
										{
											pw.println(new StringBuffer().append("Request ID ").append(li.getTransactionId()).append(" Not Inserted in Table").append("\t").toString());
										}
										}
										catch(Exception e){
											e.printStackTrace();
										}
							    }else
									{
							    	// Each failed check writes its own line, so one record can
							    	// produce up to four log entries.
							    	if(flag==false)
							    	{
								     pw.println(new StringBuffer().append("For Request ID ").append(li.getTransactionId()).append(" Dealer/Distributor not Active or Not Present").append("\t").toString());
							    	}
							    	if(result2==true)
							    	{
								     pw.println(new StringBuffer().append("Duplicate ").append(li.getTransactionId()).append(" Request ID ").append("\t").toString());
							    	}
							    	if((result3==false))
							    	{
								     pw.println(new StringBuffer().append("For Request ID ").append(li.getTransactionId()).append(" Amount is greater than Maximum Credit Amount").append("\t").toString());
								    }
							    	if(flg==false)
							    	{
								     pw.println(new StringBuffer().append("For Request ID ").append(li.getTransactionId()).append(" Crediting ").append(recreditType).append(" is not allowed").append("\t").toString());
							    	}
								    println(ilogger,"Record not Valid",LogType.LOG);
									}
						}
							else{
						    	// Unset request id or key are shown as "blank" so the log line
						    	// still names the rejected record.
						    	pw.println(new StringBuffer().append("Invalid Record Request ID :").append(li.getTransactionId()==null?" blank ":li.getTransactionId()).append(" Key :").append(li.getTo()==null?" blank ":li.getTo()).append(" Amount : ").append(li.getAmount()).append("\t").toString());
							   }
						 fileStr=br.readLine();
				}//End of while
				// The log path without extension is passed to the result page as LogFileRef.
				request.setAttribute("LogFileRef",logFileLoc);
				br.close();
				pw.close();
				
				
				   forwardPath = "../jsp/creditFileUploadResult.jsp"; 
				webSession.setException(new Exception("File Uploaded Successfully"));
				}
				else
				{
				webSession.setException(new Exception("Provided File Is Empty"));
				forwardPath = "/jsp/creditFileUpload.jsp";
				}

			} catch (Exception e) {
				e.printStackTrace();
				webSession.setException(new Exception("Please Provide Proper File."));
				forwardPath = "/jsp/creditFileUpload.jsp";
				
			}//End of catch
			
		}else{
			webSession.setException(new Exception("Session has Expired. Please Login Again."));
			forwardPath = "/jsp/login.jsp";
		}
		// Every branch sets forwardPath before this forward.
		request.getRequestDispatcher(forwardPath).forward(request,response);
	}
	
	/**
	 * Checks the request id, merchant key and amount of one uploaded record.
	 * @return true if all fields are valid
	 */
	private boolean validateData(String rIdStr,String mcKey,String amt )
	{
	  	// All four checks must pass; the key goes through both the merchant-key check and the
	  	// string check with limit 15.
	  	DataValidation dv=new DataValidation();
	    	return dv.validateStringData(rIdStr,15) && dv.validateMerchantKey(mcKey)
	    			&& dv.validateStringData(mcKey,15) && dv.validateAmount(amt);
	}
	    /**
	     * utility function to print data to the logger, or to the console if there is none
	     */
	private void println(ILogger logger, String str, LogType type) {
	    		
		 // Falls back to standard output when no logger is given.
		 if (logger != null) logger.println(str,type);
		 else System.out.println(str);
	
	}
	    		 	
}
