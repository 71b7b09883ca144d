/*
 * Reads a merchant key from the server property file, then copies that merchant's FOS cash
 * balances and product balances into the ledger, one entry per record, all stamped with the
 * database time. main builds the agent context, loads the key, runs the processing and exits. The
 * key is state shared between getValuesFromPropertyFile and processReconFile, so it must be loaded
 * first. A null key skips all ledger work. Cash entries use a fixed product "1" and quantity 1,
 * while product entries copy the product id and quantity from each record.
 */
package jisp.itzeas.server;

import eleclipse.util.log.ILogger;

import java.util.Date;

import jisp.base.ErrorLogInfo;
import jisp.base.server.ContextProvider;
import jisp.base.server.DefaultAgentHelper;
import jisp.base.server.ErrorLogHelper;
import jisp.base.server.IAgentContext;
import jisp.base.server.ServerContextWrapper;
import jisp.itzeas.LedgerInfo;

public class EASFOSProcessing extends DefaultAgentHelper
{

	/**
	 * Built on first use by getErrorLogHelper, so read it through that getter rather than
	 * directly.
	 */
	private ErrorLogHelper m_hlpErrorLog;
	private EASReconHelper reconHelper;
	private LedgerHelper ledgerHelper;
	/**
	 * Stays null when the property is missing, and processReconFile then writes nothing.
	 */
	private String strMerchantKey = null;
	
	private ErrorLogHelper getErrorLogHelper()
	{
		if (m_hlpErrorLog == null)
		{
			m_hlpErrorLog = new ErrorLogHelper(new ServerContextWrapper(getServerContext()));
		}
		return m_hlpErrorLog;
	}
	
	public EASFOSProcessing(IAgentContext context)
	{
		super(context);
		setAgentName("EAS FOS Processing agent");
	}
	
	/**
	 * The property name is the init server property name plus ".MERCHANTKEY", so a prefix "srv"
	 * gives "srv.MERCHANTKEY". The "NotFound" default also serves as the missing marker. Because
	 * the check ignores case, a configured value of "notfound" also counts as missing.
	 */
	private void getValuesFromPropertyFile()
	{
		String strConfigurationParamValue = "NotFound";
		String strConfigurationParamName = ".MERCHANTKEY";
		String strServerpropertyName = getServerContext().getInitServerPropertyName();
		strConfigurationParamValue = getServerContext().getConfigurationContext().getStringResource(strServerpropertyName + strConfigurationParamName, "NotFound");
		if (strConfigurationParamValue.equalsIgnoreCase("NotFound"))
		{
			println("MERCHANTKEY not found in " + strServerpropertyName + " property file",ILogger.ERROR);
			println("Will not start EAS FOS Processing agent ",ILogger.ERROR);
			
			//Record the error in the error log
			insertErrorLog("MERCHANTKEY not found in " + strServerpropertyName + " property file");
			this.strMerchantKey=null;
		}else
		{
			this.strMerchantKey=strConfigurationParamValue;
		}
		
	}
	
	/**
	 * Writes one error log row tagged with this program's name.
	 */
	private void insertErrorLog(String strErrorDescription)
	{
		ErrorLogInfo ErrorLog = new ErrorLogInfo();
		ErrorLog.setErrorDescription(strErrorDescription);
		ErrorLog.setProgrameName("EASFOSProcessing");
		getErrorLogHelper().insert(ErrorLog);	
	}
	
	public static void main(String[] args)
	{
		IAgentContext l_objContextProvider = new ContextProvider().getAgentContext();
		EASFOSProcessing l_objAgent = new EASFOSProcessing(l_objContextProvider);
		l_objAgent.getValuesFromPropertyFile();
		l_objAgent.processReconFile();		
		// Exits with status 0 whether or not the key was found or any insert failed.
		System.exit(0);
	}
		
	private void processReconFile()
	{
		try
		{
			reconHelper = new EASReconHelper(getServerContext());
			ledgerHelper = new LedgerHelper(getServerContext());
			// The date is fetched once before both loops, so every ledger row from one run carries
			// the same transaction date.
			currentdate = getServerContext().getDBDateTime();
			LedgerInfo[] fosCashObjsFromDatabase = null;
			LedgerInfo[] fosProductObjsFromDatabase = null;
			if(strMerchantKey==null){
				println("Invalid Merchant Key.",ILogger.ERROR);								
			}
			else{				
				fosCashObjsFromDatabase = reconHelper.getAllFosBalanceOfMerchant(strMerchantKey);
				if (fosCashObjsFromDatabase != null)
				{										
					//Insert into Ledger table for cash
					for(int intTemp = 0; intTemp < fosCashObjsFromDatabase.length; intTemp++)
					{
					    // A fresh request id is drawn for each record and stored as its
					    // transaction id.
					    String requestID = ledgerHelper.getRequestID();
					    LedgerInfo ledgerinfo = new LedgerInfo();	
					    ledgerinfo.setFrom(fosCashObjsFromDatabase[intTemp].getFrom());
					    ledgerinfo.setTo(fosCashObjsFromDatabase[intTemp].getTo());
						ledgerinfo.setAmount(fosCashObjsFromDatabase[intTemp].getAmount());
					    ledgerinfo.setTransactionId(requestID);	    	
						ledgerinfo.setTransactionStatus("S");
					    ledgerinfo.setTransactionMode("I");
					    ledgerinfo.setTransactionType("FOS-DST");
						ledgerinfo.setTrailType("C");
						ledgerinfo.setTransactionDate(currentdate);
						ledgerinfo.setTransactionType("C");
						ledgerinfo.setCreatedBy("EOD");
						ledgerinfo.setTransferType("FOS-DST");
						ledgerinfo.setProductId("1");
						ledgerinfo.setProductQuanity(1);
						ledgerinfo.setMedium("C");
						// Only a return of exactly 1 counts as success. A failure is logged, the
						// loop moves on to the next record, and rows already inserted remain.
						if (ledgerHelper.insertLedgerDetails(ledgerinfo)==1)
						{	
							System.out.println("Cash Reverse Back From " + fosCashObjsFromDatabase[intTemp].getFrom());										
						}
						else
						{
							println("Error In Insering Cash Record. Please try again later.",ILogger.ERROR);
						}
					}
				}
				else {
					println("No Record Found for Cash.",ILogger.ERROR);
				}			
				
				// The product pass runs even when the cash query returned null or some cash
				// inserts failed.
				fosProductObjsFromDatabase = reconHelper.getAllFosProductOfMerchant(strMerchantKey);
				if (fosProductObjsFromDatabase != null)
				{										
					//Insert into Ledger table for product
					for(int intTemp = 0; intTemp < fosProductObjsFromDatabase.length; intTemp++)
					{
					    String requestID = ledgerHelper.getRequestID();
					    LedgerInfo ledgerinfo = new LedgerInfo();	
					    ledgerinfo.setFrom(fosProductObjsFromDatabase[intTemp].getFrom());
					    ledgerinfo.setTo(fosProductObjsFromDatabase[intTemp].getTo());
					    ledgerinfo.setProductId(fosProductObjsFromDatabase[intTemp].getProductId());
					    ledgerinfo.setProductQuanity(fosProductObjsFromDatabase[intTemp].getProductQuanity());
					    ledgerinfo.setAmount(fosProductObjsFromDatabase[intTemp].getAmount());
					    ledgerinfo.setTransactionId(requestID);	    	
						ledgerinfo.setTransactionStatus("S");
					    ledgerinfo.setTransactionMode("I");
					    ledgerinfo.setTransactionType("FOS-DST");
						ledgerinfo.setTrailType("C");
						ledgerinfo.setTransactionDate(currentdate);
						ledgerinfo.setTransactionType("C");
						ledgerinfo.setCreatedBy("EOD");
						ledgerinfo.setTransferType("FOS-DST");
						// Medium "P" marks product rows, while cash rows use "C".
						ledgerinfo.setMedium("P");
						if (ledgerHelper.insertProductLedgerDetails(ledgerinfo)==1)
						{	
							System.out.println("Product Reverse Back From " + fosProductObjsFromDatabase[intTemp].getFrom());										
						}
						else
						{
							println("Error In Insering Product Record. Please try again later.",ILogger.ERROR);
						}
					}
				}
				else {
					println("No Record Found for Product.",ILogger.ERROR);
				}										
			}
		
		}
		catch(Exception ex) {
			System.out.println(ex);
		}		
	}
	
	/**
	 * Set at the start of processReconFile and null before that.
	 */
	Date currentdate = null;
}
