/*
 * Returns a distributor's or dealer's product stock as XML to callers whose remote address is in a
 * configured comma-separated list. It checks the caller address, the format of both keys, that the
 * merchant exists, and that the distributor or dealer key belongs to it, setting a negative
 * errCode at the first failure. LedgerHelper then supplies the stock records, which are listed
 * with product fields for a distributor and sub-product fields for a dealer. A negative errCode,
 * including -3000 after an exception, yields a short envelope with only the code and description.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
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
import jisp.itzeas.common.XmlUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.LedgerHelper;
import jisp.itzeas.server.MerchantHelper;
import jisp.paymentgw.DataValidation;

public class ViewProductInventory extends HttpServlet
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
		// The address list here comes from the SMS properties, not the ItzEASURL set used by the
		// account statement servlet.
		pgmp = new PaymentGatewayMerchantProperties("SMS");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		System.err.println("in side View Product Inventory");
	   
		int status = 0;
		String merchantKey = "";
		String dstDlrKey = "";
		int errCode = 0;
		String errMsg = "";
		
		PrintWriter wrprep = response.getWriter();
		IReportContext wCtx = (IReportContext)getServletContext().getAttribute("WebContext");

		try 
		{
			Enumeration etr = request.getParameterNames();
			while(etr.hasMoreElements())
			{
				String str = (String)etr.nextElement();
				String[] value =request. getParameterValues(str);
				// Only the first value of merchantKey and dstDlrKey is kept; an omitted key stays
				// empty and then fails validateData with -2001.
				if(str.equals("merchantKey"))
					merchantKey = value[0];
				if(str.equals("dstDlrKey"))
					dstDlrKey = value[0];
			
			}
			/********************************************************************
			 *    Check For Authority Of User Start
			 ********************************************************************/
			StringTokenizer st = new StringTokenizer(ips, ",");
			String requestIP = request.getRemoteAddr();
			// Access is granted only when the remote address equals one whole comma-separated
			// entry.
			while(st.hasMoreElements())
			{
				String ipStr = (String)st.nextElement();
				if(requestIP.equals(ipStr))
				{
					status = 1;
					break;
				}
			}
			println(ilogger,"View Product Inventory : "+merchantKey+""+requestIP,LogType.INFO);
			if(status != 0)
			{
				if(validateData(merchantKey,dstDlrKey))
				{
					LedgerHelper ledgerHelper = new LedgerHelper(wCtx);
					BalanceHelper balHelper = new BalanceHelper(wCtx);
					MerchantHelper merHelper = new MerchantHelper(wCtx);
					LedgerInfo ledgerInfo[] = null;
					String distDlrType = null;
					AccountInfo distdlrInfo = null;

					if(merHelper.isMerchantExist(merchantKey))
					{ 
						if(balHelper.fetchDealerDistributorOfMerchant(merchantKey, dstDlrKey)!=null)
						{
							distdlrInfo = balHelper.getSMSInformation(dstDlrKey);
							// Only D gives Distributor; every other type code is treated as
							// Dealer, and this label also selects the stock query and the row
							// layout.
							if(distdlrInfo.getDistdlrType().equalsIgnoreCase("D"))
							{	
								distDlrType="Distributor";
							}
							else
							{
								distDlrType="Dealer";
							}
							ledgerInfo = ledgerHelper.getProductStockReport(dstDlrKey, distDlrType);
							if((ledgerInfo != null) && (ledgerInfo.length>0))
							{	
								wrprep.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
								wrprep.print("<ProductInventoryOutput>"); 
								wrprep.print("<responseCode>0</responseCode>");
								wrprep.print("<responseDescription>success</responseDescription>");
								
								for(int i=0; i<ledgerInfo.length; i++)
								{ 
									// Distributor rows use the product fields; dealer rows use the
									// sub-product fields and also repeat responseCode 0 and
									// success as attributes on every element.
									if(distDlrType.equalsIgnoreCase("Distributor"))
									{
										wrprep.print("<productInventoryList"+
											 "   productId="+"\""+ledgerInfo[i].getProductId()+"\""+
											 " productName="+"\""+XmlUtil.escape(ledgerInfo[i].getProductName())+"\""+
											 " productQuantity="+"\""+ledgerInfo[i].getProductQuanity()+"\""+
											 " eachProductValue="+"\""+ledgerInfo[i].getProductValue()+"\""+
											 ">"+
											 "</productInventoryList>");
										}
										else
										{
											wrprep.print("<productInventoryList"+
											 "   responseCode="+"\"0\""+" responseDescription="+"\"success\""+" productId="+"\""+ledgerInfo[i].getSubProductId()+"\""+
											 " productName="+"\""+XmlUtil.escape(ledgerInfo[i].getSubProductName())+"\""+
											 " productQuantity="+"\""+ledgerInfo[i].getSubProductQuantity()+"\""+
											 " eachProductValue="+"\""+ledgerInfo[i].getSubProductValue()+"\""+
											 ">"+
											 "</productInventoryList>");
										}	
								} 			
									// Closes the root element after all rows; a null or empty
									// result gives -2005 instead.
									wrprep.print("</ProductInventoryOutput>");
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
			errMsg = "Error In Server";
			exception.printStackTrace();
		}		
		// Success leaves errCode at 0, so this envelope is written only after a failed check or an
		// exception.
		if(errCode < 0)
		{
			println(ilogger,"View Product Inventory : "+errCode+","+errMsg,LogType.INFO);
			wrprep.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			wrprep.print("<ProductInventoryOutput>");
			wrprep.print("<responseCode>"+errCode+"</responseCode>");
			wrprep.print("<responseDescription>"+errMsg+"</responseDescription>");
			wrprep.print("</ProductInventoryOutput>");			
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
	public String getContextName()
	{
		return((String)getServletContext().getAttribute("contextname"));
	}
	
	/**
	 * Both keys must pass the merchant-key format check; no other parameter is validated.
	 */
	private boolean validateData(String merchantKey,String dstDlrKey)
	{
		DataValidation dataVal = new DataValidation();
		return (dataVal.validateMerchantKey(merchantKey)&&dataVal.validateMerchantKey(dstDlrKey));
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
