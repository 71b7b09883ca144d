/*
 * Keeps per-merchant service charges (initial and monthly amounts for distributors and dealers)
 * and posts them as ledger entries. getInsertSqls and getUpdateSqls return SQL text for the base
 * class to run, keyed by merchant. getServiceChargeList and getServiceCharge read every merchant
 * or one merchant, with zeros where no charge row exists. deductMonthlyCharge walks that list and,
 * inside one transaction, writes a monthly ledger entry from each distributor or dealer to its
 * merchant through LedgerHelper, while deductInitialCharge writes a single initial-charge entry.
 * getServiceChargeReport reads those ledger entries back for a merchant and date range.
 */
package jisp.itzeas.server;

import eleclipse.util.log.ILogger;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.ServiceChargeInfo;

public class ServiceChargeHelper extends JISPTranHelper
{
	public ServiceChargeHelper(IServerContext cx)
	{
		super(cx);
	}

	/**
	 * Builds the INSERT for a merchant that has no service-charge row yet; all four charge amounts
	 * and the modifier fields come from the passed ServiceChargeInfo.
	 */
	protected Collection getInsertSqls(Object o)
	{
		Vector sqls = new Vector();
		ServiceChargeInfo serviceChargeInfo = (ServiceChargeInfo)o;

		String sql = new StringBuffer()
		.append("INSERT INTO TBLEASERVICECHARGE (MERCHANTKEY, DISTINITIAL, DISTMONTHLY, DLRINITIAL, DLRMONTHLY,MODIFIEDBY, MODIFIEDON) values( ")
		.append(str(serviceChargeInfo.getMerchantKey())).append(",")
		.append(str(serviceChargeInfo.getDistributorInitial())).append(",")
		.append(str(serviceChargeInfo.getDistributorMonthly())).append(",")
		.append(str(serviceChargeInfo.getDealerInitial())).append(",")
		.append(str(serviceChargeInfo.getDealerMonthly())).append(",")
		.append(str(serviceChargeInfo.getModifiedBy())).append(",")
		.append(str(serviceChargeInfo.getModifiedOn())).append(")")
		.toString();
		
		sqls.add(sql);
		return sqls;
	}

	/**
	 * Builds the UPDATE for an existing row; the merchant key only selects the row and is never
	 * changed.
	 */
	protected Collection getUpdateSqls(Object o)
	{
		Vector sqls = new Vector();
		ServiceChargeInfo serviceChargeInfo = (ServiceChargeInfo)o;

		String sql = new StringBuffer()
		.append("UPDATE TBLEASERVICECHARGE   SET DISTINITIAL = ").append(str(serviceChargeInfo.getDistributorInitial())).append(",")
		.append(" DISTMONTHLY = ").append(str(serviceChargeInfo.getDistributorMonthly())).append(", ")
		.append(" DLRINITIAL = ").append(str(serviceChargeInfo.getDealerInitial())).append(", ")
		.append(" DLRMONTHLY = ").append(str(serviceChargeInfo.getDealerMonthly())).append(", ")
		.append(" MODIFIEDON = ").append(str(serviceChargeInfo.getModifiedOn())).append(", ")
		.append(" MODIFIEDBY = ").append(str(serviceChargeInfo.getModifiedBy())).append(" ")
		.append(" WHERE MERCHANTKEY = ").append(str(serviceChargeInfo.getMerchantKey())).append(" ")
		.toString();

		sqls.add(sql);
		return sqls;
	}

	/**
	 * Returns one entry per merchant, including merchants without a charge row, and a zero-length
	 * array when the query finds no merchants.
	 */
	public ServiceChargeInfo[] getServiceChargeList()
	{
		Vector vector = null;
		ServiceChargeInfo[] serviceChargeInfo = null;
		int i1 = 0;


		// NVL turns missing charges into 0, so such merchants read as having no charge. ACTION is
		// 'A' when no TBLEASERVICECHARGE row joined and otherwise the joined merchant key, which
		// lets callers tell a merchant without a stored charge from one with a row.
		String sql = new StringBuffer()
		.append("SELECT M.MERCHANTKEY,M.MERCHANTNAME, NVL(SC.DISTINITIAL,0) AS DISTINITIAL ,")
		.append(" NVL(SC.DISTMONTHLY,0) AS DISTMONTHLY, NVL(SC.DLRINITIAL,0) AS DLRINITIAL,")
		.append(" NVL(SC.DLRMONTHLY,0)AS DLRMONTHLY, NVL (SC.MERCHANTKEY, 'A') AS ACTION,SC.MODIFIEDBY,SC.MODIFIEDON")
		.append(" FROM TBLEAMERCHANT M LEFT JOIN TBLEASERVICECHARGE SC ON SC.MERCHANTKEY = M.MERCHANTKEY")
		.toString();

		vector = fireSqlQuery(sql);
		
		if(vector != null && !vector.isEmpty())
		{
			serviceChargeInfo = new ServiceChargeInfo[vector.size()];
			for(Iterator i_It = vector.iterator(); i_It.hasNext();)
			{
				Collection allServiceChargeDetails = (Collection)i_It.next();
				if(allServiceChargeDetails != null && !allServiceChargeDetails.isEmpty())
				{
					Number nmValue = null;
					// Nine columns are read with one next() each, in SELECT order; the casts and
					// setters must stay in that order.
					for (Iterator i = allServiceChargeDetails.iterator(); i.hasNext();)
					{
						serviceChargeInfo[i1] = new ServiceChargeInfo();
						serviceChargeInfo[i1].setMerchantKey((String) i.next());
						serviceChargeInfo[i1].setMerchantName((String) i.next());
					
						nmValue = (Number) i.next();
						if(nmValue != null)
							serviceChargeInfo[i1].setDistributorInitial(nmValue.doubleValue());
					
						nmValue = (Number) i.next();
						if(nmValue != null)
							serviceChargeInfo[i1].setDistributorMonthly(nmValue.doubleValue());
					
						nmValue = (Number) i.next();
						if(nmValue != null)
							serviceChargeInfo[i1].setDealerInitial(nmValue.doubleValue());
					
						
						nmValue = (Number) i.next();
						if(nmValue != null)
							serviceChargeInfo[i1].setDealerMonthly(nmValue.doubleValue());
					
						serviceChargeInfo[i1].setAction((String) i.next());
						serviceChargeInfo[i1].setModifiedBy((String) i.next());
						serviceChargeInfo[i1].setModifiedOn((Date) i.next());
						i1++;
						
					}
				}
			}
		}
		else
		{
			serviceChargeInfo = new ServiceChargeInfo[vector.size()];
		}
		return serviceChargeInfo;
	}

	/**
	 * Runs the same query for one merchant key and returns null when no row comes back; if several
	 * rows came back, the last one read would be returned.
	 */
	public ServiceChargeInfo getServiceCharge(String merchantKey)
	{
		ServiceChargeInfo serviceCharge = null;
		Vector vector = null;
		int i = 0;
		

		String sql = new StringBuffer()
		.append("SELECT M.MERCHANTKEY,M.MERCHANTNAME, NVL(SC.DISTINITIAL,0) AS DISTINITIAL ,")
		.append(" NVL(SC.DISTMONTHLY,0) AS DISTMONTHLY, NVL(SC.DLRINITIAL,0) AS DLRINITIAL,")
		.append(" NVL(SC.DLRMONTHLY,0)AS DLRMONTHLY,NVL (SC.MERCHANTKEY, 'A') AS ACTION ,SC.MODIFIEDBY,SC.MODIFIEDON")
		.append(" FROM TBLEAMERCHANT M LEFT JOIN TBLEASERVICECHARGE SC ON SC.MERCHANTKEY = M.MERCHANTKEY")
		.append(" WHERE M.MERCHANTKEY = ").append(str(merchantKey)).append("")
		.toString();
		vector = fireSqlQuery(sql);
		if(vector != null && !vector.isEmpty())
		{
			for(Iterator i_It = vector.iterator(); i_It.hasNext();)
			{
				Collection rCollection= (Collection)i_It.next();
				if(rCollection!= null && !rCollection.isEmpty())
				{
					Number nmValue = null;
					for (Iterator j_It = rCollection.iterator(); j_It.hasNext();)
					{
						serviceCharge = new ServiceChargeInfo();
						serviceCharge.setMerchantKey((String) j_It.next());
						serviceCharge.setMerchantName((String) j_It.next());
					
						nmValue = (Number) j_It.next();
						if(nmValue != null)
							serviceCharge.setDistributorInitial(nmValue.doubleValue());
					
						nmValue = (Number) j_It.next();
						if(nmValue != null)
							serviceCharge.setDistributorMonthly(nmValue.doubleValue());
					
						nmValue = (Number) j_It.next();
						if(nmValue != null)
							serviceCharge.setDealerInitial(nmValue.doubleValue());
					
						
						nmValue = (Number) j_It.next();
						if(nmValue != null)
							serviceCharge.setDealerMonthly(nmValue.doubleValue());
					
						serviceCharge.setAction((String) j_It.next());
						serviceCharge.setModifiedBy((String) j_It.next());
						serviceCharge.setModifiedOn((Date) j_It.next());
						i++;
						
					}
				}
			}
		}
		return serviceCharge;
	}

	/**
	 * Posts a monthly charge for every distributor or dealer of every merchant in one transaction
	 * and returns 1 when every posting succeeded. If there are no merchants or no distributors or
	 * dealers, val stays 0.
	 */
	public int deductMonthlyCharge()
	{
		// Takes the time from the database once, so all entries of one run carry the same
		// transaction date.
		Date date = getServerContext().getDBDateTime();
		DstrDlrInfo[] dstdlr;
		ServiceChargeInfo[] serviceCharge = getServiceChargeList();
		LedgerInfo[] ledgerInfo = new LedgerInfo[serviceCharge.length];
		DstrDlrHelper dstrHelper = new DstrDlrHelper(getServerContext());
		LedgerHelper ledgerHelper = new LedgerHelper(getServerContext());
		String msgSQL = "";
		String pkey = "";
		int val = 0;
		double monthlyCharge = 0;
		// beginTransaction must come before the loop and endTransaction in finally is handed val,
		// so the early return, an exception and the normal end all close the transaction with the
		// last result.
		beginTransaction();
		try
		{
			for(int i = 0; i<serviceCharge.length; i++)
			{
				String merchantKey = serviceCharge[i].getMerchantKey();
				dstdlr = dstrHelper.getDstrDlrListMerchantWise(merchantKey);
				for(int j = 0; j<dstdlr.length; j++)
				{
					pkey = ledgerHelper.getOrderID();
					// Slot i is reused for each distributor or dealer of merchant i, so after the
					// loop the array holds only the last entry built per merchant.
					ledgerInfo[i] = new LedgerInfo();
					ledgerInfo[i].setTransactionId(pkey);
					ledgerInfo[i].setTo(merchantKey);
					ledgerInfo[i].setFrom(dstdlr[j].getDstrdlrCode());
					// Type "L" is charged the dealer monthly amount as "DLR-M" and any other type
					// the distributor monthly amount as "DST-M". For example, with a dealer amount
					// of 50 and a distributor amount of 100, a type "L" code is posted 50.
					if(dstdlr[j].getType().equalsIgnoreCase("L"))
					{
						monthlyCharge = serviceCharge[i].getDealerMonthly();
						ledgerInfo[i].setAmount(serviceCharge[i].getDealerMonthly());
						ledgerInfo[i].setTransferType("DLR-M");
					}
					else
					{
						monthlyCharge = serviceCharge[i].getDistributorMonthly();
						ledgerInfo[i].setAmount(serviceCharge[i].getDistributorMonthly());
						ledgerInfo[i].setTransferType("DST-M");
					}
					ledgerInfo[i].setUserType(dstdlr[j].getType());
					ledgerInfo[i].setTransactionDate(date);
					ledgerInfo[i].setTransactionStatus("S");
					ledgerInfo[i].setTransactionMode("I");
					ledgerInfo[i].setTrailType("M");
					ledgerInfo[i].setMedium("C");
					ledgerInfo[i].setSubProductId("1");
					ledgerInfo[i].setSubProductQuantity(1);
					ledgerInfo[i].setTransactionType("M");
					// A zero charge writes no ledger entry but counts as success by setting val to
					// 1. Any insert result other than 1 returns at once, and finally still passes
					// that value to endTransaction.
					if(monthlyCharge != 0)
					{
						val = ledgerHelper.insertLedgerDetails(ledgerInfo[i]);
					}
					else
					{
						val = 1;
					}
					if(val != 1)
					{
						return val;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors are logged and val is forced to 0, so the transaction is ended with 0 and 0
			// is returned.
			println(e.toString(), ILogger.ERROR);
			val = 0;
		}
        finally
        {
        	endTransaction(val);
        }
		return val;

	}

	/**
	 * Writes one initial-charge ledger entry from the distributor or dealer to its merchant and
	 * returns the insert result. It returns 0 without touching the ledger when initialCharge is
	 * zero or negative. It opens no transaction of its own.
	 */
	public int deductInitialCharge(DstrDlrInfo dstDlrInfo, double initialCharge)
	{
		String pkey = "";
		String transferType = "";

		LedgerInfo ledgerInfo = new LedgerInfo();
		LedgerHelper ledgerHelper = new LedgerHelper(getServerContext());
		int val = 0;

		String merchantKey = dstDlrInfo.getMerchantKey();
		String dealerCode = dstDlrInfo.getDstrdlrCode();
		String modifiedBy = "";

		// The transfer types are the same "-M" codes as in the monthly run; initial entries are
		// told apart by trail type and transaction type "I".
		if(dstDlrInfo.getType().equalsIgnoreCase("L"))
		{
			transferType = "DLR-M";
		}
		else
		{
			transferType = "DST-M";
		}

		if(initialCharge > 0)
		{
			pkey = ledgerHelper.getOrderID();
			ledgerInfo = new LedgerInfo();
			ledgerInfo.setTransactionId(pkey);
			ledgerInfo.setTo(merchantKey);
			ledgerInfo.setFrom(dealerCode);
			ledgerInfo.setAmount(initialCharge);
			ledgerInfo.setTransferType(transferType);
			ledgerInfo.setUserType(dstDlrInfo.getType());
			// The entry is dated with the distributor's or dealer's creation date rather than the
			// current time, so it falls on the day the account was created.
			ledgerInfo.setTransactionDate(dstDlrInfo.getCreatedDate());
			ledgerInfo.setTransactionStatus("S");
			ledgerInfo.setTransactionMode("I");
			ledgerInfo.setTrailType("I");
			ledgerInfo.setMedium("C");
			ledgerInfo.setSubProductId("1");
			ledgerInfo.setSubProductQuantity(1);
			ledgerInfo.setCreatedBy(dstDlrInfo.getCreatedBy());
			ledgerInfo.setTransactionType("I");
			val = ledgerHelper.insertLedgerDetails(ledgerInfo);
		}

		return val;
	}
	
	/**
	 * Lists the ledger entries paid to one merchant within a date range, newest first, with payer
	 * and merchant names.
	 */
	public LedgerInfo[] getServiceChargeReport(AccountInfo accountInfo)
	{
		Vector vector = null;
		LedgerInfo[] ledger = null;
		int i1 = 0;

		// TRANSACTIONTYPE is compared with accountInfo's medium value, so passing "M" lists the
		// entries from deductMonthlyCharge and "I" those from deductInitialCharge. TRUNC drops the
		// time of day, so entries late on the to-date still fall inside the BETWEEN range.
		String sql = new StringBuffer()
		.append("SELECT TL.TRANSACTIONDID, TD.NAME ,TM.MERCHANTNAME , TL.TRANSACTIONDATE, TL.AMOUNT")
		.append(" FROM TBLEAMERCHANT TM, TBLEADSTRDLR TD, TBLEALEDGER TL")
		.append(" WHERE TL.TRANSFROM = TD.DSTRDLRCODE AND TM.MERCHANTKEY = TL.TRANSTO ")
		.append(" AND TL.TRANSACTIONTYPE = ").append(str(accountInfo.getMedium())).append(" ")
		.append(" AND TM.MERCHANTKEY = ").append(str(accountInfo.getMerchantKey()))
		.append(" AND TRUNC(TL.TRANSACTIONDATE) BETWEEN ").append(str(accountInfo.getFromDate())).append(" AND ").append(str(accountInfo.getToDate()))
		.append(" ORDER BY TL.TRANSACTIONDATE DESC")
		.toString();
		vector = fireSqlQuery(sql);
		
		if(vector != null && !vector.isEmpty())
		{
			ledger = new LedgerInfo[vector.size()];
			for(Iterator i_It = vector.iterator(); i_It.hasNext();)
			{
				Collection allLedgerDetails = (Collection)i_It.next();
				if(allLedgerDetails != null && !allLedgerDetails.isEmpty())
				{
					Number nmValue = null;
					// Five columns are read in SELECT order; a null AMOUNT leaves the amount at
					// its default, and an empty result yields a zero-length array.
					for (Iterator i = allLedgerDetails.iterator(); i.hasNext();)
					{
						ledger[i1] = new LedgerInfo();
						ledger[i1].setTransactionId((String) i.next());
						ledger[i1].setFromName((String) i.next());
						ledger[i1].setToName((String) i.next());
						ledger[i1].setTransactionDate((Date) i.next());
						
						nmValue = (Number) i.next();
						if(nmValue != null)
							ledger[i1].setAmount(nmValue.doubleValue());
						i1++;
					}
				}
			}
		}
		else
		{
			ledger = new LedgerInfo[vector.size()];
		}
		return ledger;
	}
}
