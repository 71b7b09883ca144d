/*
 * Serves an account statement as XML to callers whose remote address appears in a configured
 * comma-separated list. After collecting parameters it checks, in order, the caller address, the
 * key and optional field formats, the dates, that the merchant exists, and that the distributor or
 * dealer key belongs to that merchant. The first failed check sets a negative errCode and a
 * message. BalanceHelper then returns either a date-range report or a count-limited report,
 * written as one accountStatementList element per record. Any negative errCode, including -3000
 * after an exception, produces a short XML envelope holding only the code and description.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import jisp.itzeas.common.DateUtil;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.XmlUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

public class ViewAccountStatementServlet extends HttpServlet
{
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so every instance of this class shares the list set by the latest init and cleared
	 * by destroy.
	 */
	private static  String ips;
	PaymentGatewayMerchantProperties pgmp;
	
	public void init() throws ServletException 
	{
		// The allowed address list is read from the ItzEASURL properties under ItzCashIPList, with
		// a one-address fallback value passed in.
		pgmp = new PaymentGatewayMerchantProperties("ItzEASURL");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");

	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		int status = 0;
		String merchantKey = "";
		String dstDlrKey = "";
		int errCode = 0;
		String fromDate = "";
		String toDate = "";
		String noOfTransaction="";
		int noOfTransactionCount=0;
		String transactionId = "";

		String errMsg = "";
		
		PrintWriter wrprep = response.getWriter();
		IReportContext wCtx = (IReportContext)getServletContext().getAttribute("WebContext");

		try 
		{
			// Only the first value of each named parameter is kept; an omitted parameter stays an
			// empty string, which later checks treat as not supplied.
			Enumeration etr = request.getParameterNames();
			while(etr.hasMoreElements())
			{
				String str = (String)etr.nextElement();
				String[] value =request. getParameterValues(str);
				if(str.equals("merchantKey"))
					merchantKey = value[0];
				if(str.equals("dstDlrKey"))
					dstDlrKey = value[0];
				if(str.equals("fromDate"))
					fromDate = value[0];
				else if(str.equals("toDate"))
					toDate = value[0];
				if(str.equals("noOfTransaction"))
					noOfTransaction=value[0];
				if(str.equals("transactionId"))
					transactionId = value[0];
			
			}
			/********************************************************************
			 *    Check For Authority Of User Start
			 ********************************************************************/
			StringTokenizer st = new StringTokenizer(ips, ",");
			// Access is granted only when the remote address equals one whole comma-separated
			// entry; there is no prefix or range matching.
			String requestIP = request.getRemoteAddr();
			while(st.hasMoreElements())
			{
				String ipStr = (String)st.nextElement();
				if(requestIP.equals(ipStr))
				{
					status = 1;
					break;
				}
			}
			println(ilogger,"View Account Statement Servlet : "+merchantKey+""+requestIP,LogType.INFO);
			/********************************************************************
			 *    Check For Authority Of User End
			 ********************************************************************/
				
			if(status != 0)
			{
				if(validateData(merchantKey,dstDlrKey,transactionId,noOfTransaction))
				{
					// Accepted when both dates parse as dd/MM/yyyy or both are empty; a single
					// date, or an empty value beside a valid one, gives -2025.
					if((isValidDate(fromDate) && isValidDate(toDate)) || fromDate.equalsIgnoreCase("") && toDate.equalsIgnoreCase("") )
					{	
						{	
						AccountInfo info = new AccountInfo();
						AccountInfo accArr[] = null;
						MerchantHelper merHelper = new MerchantHelper(wCtx);
						BalanceHelper balHelper = new BalanceHelper(wCtx);
						SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
					
						if(merHelper.isMerchantExist(merchantKey))
						{ 
							// A null result means the distributor or dealer key is not linked to
							// this merchant, which gives -2020.
							if(balHelper.fetchDealerDistributorOfMerchant(merchantKey, dstDlrKey)!=null)
							{
								// The type code maps D to Distributor and L to Dealer; any other
								// code leaves the type unset on the request info.
								AccountInfo smsInfo=balHelper.getSMSInformation(dstDlrKey);
								if(!(fromDate.equalsIgnoreCase("")))
								{
									
									// Incoming dd/MM/yyyy dates are reformatted to dd-MMM-yyyy
									// before the report query.
									info.setFromDate(DateUtil.formatDate(sdf.parse(fromDate), "dd-MMM-yyyy"));
								}
								if(!(toDate.equalsIgnoreCase("")))
									info.setToDate(DateUtil.formatDate(sdf.parse(toDate), "dd-MMM-yyyy"));
								info.setUserKey(dstDlrKey);
								if(smsInfo.getDistdlrType().equalsIgnoreCase("D"))
									info.setDistdlrType("Distributor");
								if(smsInfo.getDistdlrType().equalsIgnoreCase("L"))
									info.setDistdlrType("Dealer");
								if(!transactionId.equalsIgnoreCase(""))
									info.setTransactionKey(transactionId);
								
								// Both dates with no count select the date-range report; in every
								// other case the count report runs, with a count of 0 when
								// noOfTransaction is empty.
								if(((!fromDate.equalsIgnoreCase("")) && (!toDate.equalsIgnoreCase(""))) && noOfTransaction.equalsIgnoreCase(""))
								{	
									accArr = balHelper.getAccountStatementReport(info);
								}
								else
								{
									if(!(noOfTransaction.equalsIgnoreCase("")))
										noOfTransactionCount=Integer.parseInt(noOfTransaction);
									accArr = balHelper.getAccountStatementCountReport(info, noOfTransactionCount);
								}
							
								if((accArr != null) && (accArr.length > 0))
								{
									wrprep.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
									
									wrprep.print("<AccountStatementOutput>"); 
									wrprep.print("<responseCode>0</responseCode>");
									wrprep.print("<responseDescription>success</responseDescription>");
									for(int i=0; i<accArr.length; i++)
									{ 
										
										// OpeningBalance comes from the first record only, as its
										// outstanding balance minus its amount and commission, and
										// repeats on every row; for example, outstanding 500,
										// amount 100 and commission 5 give 395.00. Text fields are
										// XML-escaped, and numbers are printed as they are.
										wrprep.print(" <accountStatementList"+"  OpeningBalance="+"\""+NumberUtil.getFormattedAmount(((accArr[0].getOutstandingBalance())-(accArr[0].getAmount()+accArr[0].getCommission())), 2)+"\""+
												 " AvailableBalance="+"\""+NumberUtil.getFormattedAmount(accArr[i].getBalance(), 2)+"\""+
												 " transactionId="+"\""+XmlUtil.escape(accArr[i].getReqOrdId())+"\""+
												 " transactionDate="+"\""+accArr[i].getTransactiondate()+"\""+
												 " transactionType="+"\""+accArr[i].getTransactionType()+"\""+
												 " transferType="+"\""+accArr[i].getTransferType()+"\""+
												 " transactionAmt="+"\""+accArr[i].getAmount()+"\""+
												 " commissionAmt="+"\""+accArr[i].getCommission()+"\""+
												 " otherParty="+"\""+XmlUtil.escape(accArr[i].getPartyName())+"\" "+
												 " customField1="+"\""+XmlUtil.escape(accArr[i].getCustfield1())+"\""+
												 " customField2="+"\""+XmlUtil.escape(accArr[i].getCustfield2())+"\""+
												 " customField3="+"\""+XmlUtil.escape(accArr[i].getCustfield3())+"\""+
												 " customValue1="+"\""+XmlUtil.escape(accArr[i].getCustvalue1())+"\""+
												 " customValue2="+"\""+XmlUtil.escape(accArr[i].getCustvalue2())+"\""+
												 " customValue3="+"\""+XmlUtil.escape(accArr[i].getCustvalue3())+"\""+
												 " outstandingBalance="+"\""+accArr[i].getOutstandingBalance()+"\""+
												 ">"+
												 " </accountStatementList>");
									 }
									wrprep.print("</AccountStatementOutput>");
								}
								
								else
								{
									errMsg = "Record Not Found";
									errCode = -2005;
								}
							}
							else
							{
								errMsg = "Invalid Distributor/Dealer Key.";
								errCode = -2020;
							}
						}	
						else 
							{
								errMsg = "Invalid Merchant key.";
								errCode = -2002;
							}
						}	
					}
					else
					{
						errMsg = "Invalid Date format.";
						errCode = -2025;
					}
				}
				else
				{
					errMsg = "Invalid Input Details";
					errCode = -2001;
				}			
			}        
			else
			{
				errMsg ="You are not authorised to access this page";
				errCode = -2000;
			}
		}
		catch (Exception exception) 
		{
			errCode = -3000;
			errMsg ="Error In Server";
			exception.printStackTrace();
		}
		// Success leaves errCode at 0 because the report is already written, so this envelope is
		// written only for a failed check or an exception.
		if(errCode < 0)
		{
			println(ilogger,"View Account Statement Servlet : "+errCode+","+errMsg,LogType.INFO);
			wrprep.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			wrprep.print("<AccountStatementOutput>");
			wrprep.print("<responseCode>"+errCode+"</responseCode>");
			wrprep.print("<responseDescription>"+errMsg+"</responseDescription>");
			wrprep.print("</AccountStatementOutput>");			
		}	
	}
	
	/**
	 * Writes to the given logger, or to standard output when that logger is null.
	 */
	private void println(ILogger ilogger,String str, LogType logtype)
	{
		if(ilogger != null)
			ilogger.println(str, logtype);
		else
			System.out.println(str);
	}
	/**
	 * Returns the servlet context's contextname attribute cast to a String.
	 */
	public String getContextName()
	{
		return((String)getServletContext().getAttribute("contextname"));
	}
	
	/**
	 * Both keys must pass the merchant-key format check; the transaction id and count are checked
	 * only when supplied, and an empty value counts as valid.
	 */
	private boolean validateData(String merchantKey,String dstDlrKey, String transactionId, String noOfTransaction)
	{
		DataValidation dataVal = new DataValidation();
		int retStatusCode = 0;
		int errorCode = 0;
		boolean transactionKey=true;
		boolean transactionCount=true;
		if(!transactionId.equalsIgnoreCase(""))
			 transactionKey = dataVal.validateOrderID(transactionId);
		if(!noOfTransaction.equalsIgnoreCase("")) 	      
			 transactionCount = dataVal.validateNumber(noOfTransaction);
		return (dataVal.validateMerchantKey(merchantKey)&&dataVal.validateMerchantKey(dstDlrKey)&&transactionKey&&transactionCount);
	}
	private boolean isValidDate(String dateVal)
	{
		if(dateVal == null)
		{
			return false;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Strict parsing rejects out-of-range parts such as month 13 instead of rolling them into
		// the next year.
		dateFormat.setLenient(false);
		// The pattern is 10 characters, so this length test requires a two-digit day and month and
		// a four-digit year; a single-digit day fails here before any parsing.
		if(dateVal.trim().length() != dateFormat.toPattern().length())
			return false;

		try
		{
			dateFormat.parse(dateVal.trim());
		}
		catch (ParseException pe)
		{
			return false;
		
		}
		return true;
	}
	/**
	 * Drops references at shutdown; because ips is static, this clears it for the whole class.
	 */
	public void destroy() 
	{
		dv = null;
		ilogger = null;
		ips=null;
		
	}	
}
