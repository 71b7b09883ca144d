/*
 * Reads and updates merchant payment data by building SQL text and passing it to the inherited
 * fireSqlQuery and fireUpdate calls. Each query result is used as a Vector of rows, each row a
 * Collection whose iterator yields the selected columns in SELECT order, and the methods map those
 * columns onto MerchantInfo or MerchantPaymentInfo by position. Single-record lookups keep the
 * last row read and return null when nothing matches, while list methods fill an array sized to
 * the row count. The two AccountInfo builders fetch the current account through BalanceHelper and
 * return it with the payment amount applied, and the stock update moves a sub-product quantity by
 * one unit.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.MerchantPaymentInfo;

public class MerchantPaymentHelper extends JISPTranHelper 
{

	/**
	 * The context passed here is what getServerContext hands to each BalanceHelper built by the
	 * account builders below.
	 */
	public MerchantPaymentHelper(IServerContext context) {
		super(context);
	}
	
	/**
	 * Returns the result of fireUpdate for a one-unit stock move: status R, matched
	 * case-insensitively, adds one to the merchant key's row, and any other status takes one from
	 * the user id's row. For example, status "r" builds SUBPROQUANTITY = SUBPROQUANTITY+ with
	 * str(1) for the merchant key. The status must be non-null because equalsIgnoreCase is called
	 * on it.
	 */
	protected int updateSubProductStockDetails(MerchantPaymentInfo minfo){
			
			String transtatus = minfo.getTransstatus();
			int quantity = 0;
			
			
			Collection resultSet = null;
			String merKey = null;
			String query="";
			int exit;
			
			if (transtatus.equalsIgnoreCase("R")){
				quantity = 1;
				merKey = minfo.getMerchantKey();
			} else {
				quantity = -1;
				merKey = minfo.getUserId();
			}
			
			query = "UPDATE TBLEAPRODUCTSTOCK" 
								+ " SET   "
								+"SUBPROQUANTITY  = SUBPROQUANTITY+"+str(quantity)+ "" 
			                    +" WHERE  "
								+"USERID = "+str(merKey)+" "
								+" AND " +" SUBPRODUCTID = "+str(minfo.getSubProductId())+""; 
			
			exit = fireUpdate(query);
			
		return(exit);
	}
	
	/**
	 * Builds the credited side of a payment: the merchant's fetched balance and credit both grow
	 * by the amount, and debit is kept. For example, balance 100, credit 40 and amount 25 give
	 * balance 125 and credit 65. The returned object is the one fetchBalance produced, now stamped
	 * with the payment's transaction key, date and trail type.
	 */
	protected AccountInfo createToAccountInfo(MerchantPaymentInfo minfo) 
	{
	    BalanceHelper bal = new BalanceHelper(getServerContext());
		AccountInfo toAccount = new AccountInfo();
	    
	    toAccount = bal.fetchBalance(minfo.getMerchantKey());
		double total = toAccount.getBalance() + minfo.getAmount();
		double credit = toAccount.getCredit() + minfo.getAmount();
		
		toAccount.setAccountID(minfo.getMerchantKey());
		toAccount.setTransactionKey(minfo.getTransactionKey());
		toAccount.setDebit(toAccount.getDebit());
		toAccount.setCredit(credit);
		toAccount.setBalance(total);
		toAccount.setBalanceChangeDate(minfo.getTransactiondate());
		toAccount.setTransactionType(minfo.getTrailType());
		
		return(toAccount);

	}
	
	/**
	 * Builds the paying side, mirroring createToAccountInfo: balance falls by the amount, debit
	 * rises by it, and credit is kept. For example, balance 100, debit 10 and amount 25 give
	 * balance 75 and debit 35. A balance smaller than the amount yields a negative total.
	 */
	protected AccountInfo createFromAccountInfo(MerchantPaymentInfo minfo) 
	{
	    BalanceHelper bal = new BalanceHelper(getServerContext());
	    AccountInfo fromAccount = new AccountInfo();
	    
	    fromAccount = bal.fetchBalance(minfo.getUserId());
		double total = fromAccount.getBalance() - minfo.getAmount();
		double debit = fromAccount.getDebit() + minfo.getAmount();
		
		fromAccount.setAccountID(minfo.getUserId());
		fromAccount.setTransactionKey(minfo.getTransactionKey());
		fromAccount.setDebit(debit);
		fromAccount.setCredit(fromAccount.getCredit());
		fromAccount.setBalance(total);
		fromAccount.setBalanceChangeDate(minfo.getTransactiondate());
		fromAccount.setTransactionType(minfo.getTrailType());
		return(fromAccount);

	}

	/**
	 * Fetches the merchant's mobile-transaction flag, status, verify URL, transaction URL and
	 * verify field. If several rows match, each one replaces the previous merchant object, so only
	 * the last is returned.
	 */
	public MerchantInfo getMerchantSMSEnable(String merchantKey) {
		
		String query= "";
		Collection resultSet = null;
		Collection col =null;
		MerchantInfo merchant = null;
		Vector result = null;
		
		query="SELECT MOBILETRANS,STATUS,VERIFIYURL,MERCHANTTRANSURL,VERIFYFIELD"+
			  " FROM TBLEAMERCHANT WHERE MERCHANTKEY = "+str(merchantKey)+" ";
		
		result = fireSqlQuery(query);
		
		if(result != null && !result.isEmpty()){
			Iterator itr =null;
			
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				col = (Collection) iterator.next();
				itr = col.iterator();
				
				// Each pass consumes exactly five columns in SELECT order, so any change to the
				// SELECT list has to be matched by the setters here.
				while(itr.hasNext()){
					merchant = new MerchantInfo();
					merchant.setMobileTrans((String)itr.next());
					merchant.setStatus((String)itr.next());
					merchant.setVerifyURL((String)itr.next());
					merchant.setMerchantURL((String)itr.next());
					merchant.setVerifyCustomField((String)itr.next());
				}
			}
		}
		return merchant;
	}
	
	
	/**
	 * Finds an active dealer (status A) of the merchant by mobile number, joined to the merchant
	 * row for its DSTRTOCUSTTRANSFER value. The dealer's DSTRDLRCODE is stored as the user id.
	 */
	public MerchantPaymentInfo getDealerInformation(String merchantKey,String mobileNo)
	{
		
		String query= "";
		
		Collection resultSet = null;
		Collection col =null;
		MerchantPaymentInfo mpaymentinfo = null;
		Vector result = null;
		
		query = "SELECT D.USERNAME, D.DSTRDLRCODE"+
       			",M.DSTRTOCUSTTRANSFER,D.TYPE "+	
		" FROM TBLEADSTRDLR D,TBLEAMERCHANT M WHERE D.MERCHANTKEY = "+str(merchantKey)+""+
		" AND D.MOBILENO = "+str(mobileNo)+"  " +
		" AND M.MERCHANTKEY = D.MERCHANTKEY"+
		" AND D.STATUS = "+str("A")+" ";

		result = fireSqlQuery(query);
		
		if(result != null && !result.isEmpty()){
			Iterator itr =null;
			
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				col = (Collection) iterator.next();
				itr = col.iterator();		
				while(itr.hasNext()){
					mpaymentinfo = new MerchantPaymentInfo();
					mpaymentinfo.setUserName((String)itr.next());
					mpaymentinfo.setUserId((String)itr.next());
					mpaymentinfo.setDstrToCustomer((String)itr.next());
					mpaymentinfo.setUserType((String)itr.next());
				}
			}
		}	
		return(mpaymentinfo);
	
	}
	
	/**
	 * Returns up to three of the dealer's latest successful (S) type T ledger entries, newest
	 * first, each carrying the account's BALANCETOTAL. Sorting happens in the inner query and
	 * ROWNUM is applied outside it, which is what keeps the three newest rather than any three
	 * rows.
	 */
	public MerchantPaymentInfo[] getLast3transactions(String dealerKey)
	{
		String query= "";
		Collection resultSet = null;
		Collection col =null;
		Vector result = null;
		MerchantPaymentInfo[] transarray = null;
		int count = 0;
		
		query = "SELECT * FROM (SELECT L.TRANSACTIONDID,L.TRANSACTIONDATE,L.TRANSACTIONSTATUS"+
				", L.amount,L.SUBPRODUCTID,L.customfield1 AS data1"+
				",L.customfield2 AS data2, L.customfield3 AS data3"+
				",ta.BALANCETOTAL FROM TBLEALEDGER L,TBLEAACCOUNT ta"+
				" where L.transactionstatus = "+str("S")+""+
				" AND L.TRANSFROM = "+str(dealerKey)+""+
				" AND L.TRANSACTIONTYPE = "+str("T")+""+
				" and ta.ACCOUNTID = L.TRANSFROM"+
				" ORDER BY L.TRANSACTIONDATE DESC) p,DUAL WHERE ROWNUM <= 3";
				
		result = fireSqlQuery(query);
		
		if(result != null && !result.isEmpty()){
			Iterator itr =null;
			// The array length equals the row count, so at most three entries.
			transarray = new MerchantPaymentInfo[result.size()];
			
			for (Iterator iterator = result.iterator(); iterator.hasNext();) 
			{
				col = (Collection) iterator.next();
				if(col != null && !col.isEmpty()){
					
					itr = col.iterator();
				
					// Amount and balance arrive as Number and are copied only when non-null, so a
					// null column leaves the bean's own default in place.
					while(itr.hasNext()){
						transarray[count] = new MerchantPaymentInfo();
						transarray[count].setOrderId((String)itr.next());
						transarray[count].setTransactiondate((Date)itr.next());
						transarray[count].setTransstatus((String)itr.next());
						Number amount = (Number)itr.next();
						if(amount != null) transarray[count].setAmount(amount.doubleValue());
						transarray[count].setSubProductId((String)itr.next());
						transarray[count].setCustvalue1((String)itr.next());
						transarray[count].setCustvalue2((String)itr.next());
						transarray[count].setCustvalue3((String)itr.next());
						Number totbal = (Number)itr.next();
						if(totbal != null) transarray[count].setBalance(totbal.doubleValue());
						// skip the column contributed by DUAL
						itr.next();
						count++;
				}
			}
		}
	}else {
		 // With an empty result this yields a zero-length array rather than null.
		 transarray = new MerchantPaymentInfo[result.size()];
		 }
		return transarray;
		
	}
	
	
	/**
	 * Same lookup and column mapping as getDealerInformation, but matches the dealer by terminal
	 * number instead of mobile number.
	 */
	public MerchantPaymentInfo getDealerInformationofPOS(String merchantKey,String terminalNo)
	{
		
		String query= "";
		Collection resultSet = null;
		Collection col =null;
		MerchantPaymentInfo mpaymentinfo = null;
		Vector result = null;
		
		query = "SELECT D.USERNAME, D.DSTRDLRCODE"+
					",M.DSTRTOCUSTTRANSFER,D.TYPE "+	
					" FROM TBLEADSTRDLR D,TBLEAMERCHANT M WHERE D.MERCHANTKEY = "+str(merchantKey)+""+
					" AND D.TERMINALNO = "+str(terminalNo)+"  "+
					" AND M.MERCHANTKEY = D.MERCHANTKEY AND D.STATUS = "+str("A")+" ";

		result = fireSqlQuery(query);
		
		if(result != null && !result.isEmpty())
		{
			Iterator itr =null;
			
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				col = (Collection) iterator.next();
				itr = col.iterator();
				
				while(itr.hasNext()){
					mpaymentinfo = new MerchantPaymentInfo();
					mpaymentinfo.setUserName((String)itr.next());
					mpaymentinfo.setUserId((String)itr.next());
					mpaymentinfo.setDstrToCustomer((String)itr.next());
					mpaymentinfo.setUserType((String)itr.next());
				}
			}
		}	
		return mpaymentinfo;
	}
	
	
	/**
	 * Reads only the merchant's terminal-transaction flag and status; null when no row has this
	 * merchant key.
	 */
	public MerchantInfo getMerchantPOSEnable(String merchantKey)
	{
		
		String query="";
		Collection resultSet = null;
		Collection col =null;
		MerchantInfo merchant = null;
		Vector result = null;
		
		query ="SELECT TERMINALTRANS,STATUS FROM TBLEAMERCHANT WHERE MERCHANTKEY = "+str(merchantKey)+" ";
		
		result = fireSqlQuery(query);
		
		if(result != null && !result.isEmpty())
		{
			Iterator itr =null;
			
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				col = (Collection) iterator.next();
				itr = col.iterator();
				
				while(itr.hasNext()){
					merchant = new MerchantInfo();
					merchant.setTerminalTrans((String)itr.next());
					merchant.setStatus((String)itr.next());
				}
			}
		}	
		return merchant;
	}
	
	
	/**
	 * Lists type T ledger entries received by the merchant in the date range, newest first. Medium
	 * C restricts to sub-product '1'; any other medium takes every other sub-product joined to its
	 * name and carries the quantity. Medium must be non-null since it is compared with
	 * equalsIgnoreCase.
	 */
	public MerchantPaymentInfo[] getTransactionReport(MerchantPaymentInfo minfo) 
	{
		String query= "";
		
		Collection col = null;
		Iterator itr = null;
		Vector result = null;
		Vector vecTransDate = null;
		MerchantPaymentInfo[] paymentinfo = null;
		int count = 0;
		String subproordername = "";
		
		// TRUNC drops the time of day, so entries on both the from date and the to date fall
		// inside BETWEEN.
		if (minfo.getMedium().equalsIgnoreCase("C")) 
		{
			query = " SELECT A.TRANSACTIONDID,A.TRANSACTIONDATE,A.TRANSACTIONSTATUS, B.MERCHANTNAME,C.NAME,A.AMOUNT,A.TRANSFROM"+
			" ,A.TRANSMODE"+
			" FROM TBLEALEDGER A,TBLEAMERCHANT B,  TBLEADSTRDLR C"+
			" WHERE A.TRANSTO = B.MERCHANTKEY AND A.TRANSFROM = C.DSTRDLRCODE "+  
			" AND A.TRANSTO = "+str(minfo.getMerchantKey())+" AND A.SUBPRODUCTID = '1'  "+
			" AND A.TRANSACTIONTYPE = "+str("T")+" AND TRUNC (A.TRANSACTIONDATE) "+
			" BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+" "+
			" ORDER BY A.TRANSACTIONDATE DESC";

		} else 
		{
			query = " SELECT A.TRANSACTIONDID,A.TRANSACTIONDATE,A.TRANSACTIONSTATUS,B.MERCHANTNAME," +
			" C.NAME,A.AMOUNT,A.TRANSFROM,A.SUBPRODUCTID,TSP.SUBPRODUCTNAME, A.SUBPROQUANTITY"+ 
			" ,A.TRANSMODE"+
			" FROM TBLEALEDGER A,TBLEAMERCHANT B,TBLEADSTRDLR C, TBLEASUBPRODUCT TSP"+
			" WHERE A.TRANSTO = B.MERCHANTKEY  AND A.TRANSFROM = C.DSTRDLRCODE"+
			" AND TSP.SUBPRODUCTID = A.SUBPRODUCTID  AND A.TRANSTO = "+str(minfo.getMerchantKey())+""+
			" AND A.SUBPRODUCTID != '1'  AND A.TRANSACTIONTYPE = "+str("T")+" "+
			" AND TRUNC (A.TRANSACTIONDATE)  BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+" "+
			" ORDER BY A.TRANSACTIONDATE DESC ";
		}
		
		result = fireSqlQuery(query);
		if(result != null && !result.isEmpty())
		{
			paymentinfo = new MerchantPaymentInfo[result.size()];
			for (Iterator i = result.iterator(); i.hasNext();) {
				col = (Collection) i.next();
				
				if(col != null && !col.isEmpty()){
				itr = col.iterator();
				
				while (itr.hasNext()) 
				{
					paymentinfo[count] = new MerchantPaymentInfo();
					paymentinfo[count].setOrderId((String) itr.next());
					paymentinfo[count].setTransactiondate((Date) itr.next());
					paymentinfo[count].setTransstatus((String) itr.next());
					paymentinfo[count].setMerchantName((String) itr.next());
					paymentinfo[count].setUserName((String) itr.next());
					Number amount = (Number) itr.next();
					if(amount != null)
						paymentinfo[count].setAmount(amount.doubleValue());
					paymentinfo[count].setUserId((String) itr.next());
					// The second query has three extra columns between TRANSFROM and TRANSMODE;
					// reading them here keeps TRANSMODE aligned with the payment mode setter.
					if(minfo.getMedium().equalsIgnoreCase("P"))
					{
						paymentinfo[count].setSubProductId((String) itr.next());
						paymentinfo[count].setSubProductName((String) itr.next());
						Number qty = (Number) itr.next();
						if(qty != null)
							paymentinfo[count].setQuantity(qty.intValue());	
					}
					paymentinfo[count].setMedium(minfo.getMedium());
					paymentinfo[count].setPaymentmode((String)itr.next());
					count++;
				}
			}
		}
	} else {
		// An empty result gives a zero-length array.
		paymentinfo = new MerchantPaymentInfo[result.size()];
	   }
		return paymentinfo;
	}
	
	/**
	 * Like getTransactionReport, but each row also carries the merchant's three custom field
	 * columns and the ledger entry's three custom field columns.
	 */
	public MerchantPaymentInfo[] getTransactionReportForMerchant(MerchantPaymentInfo minfo) 
	{
		String query= "";
		Collection col = null;
		Iterator itr = null;
		Vector result = null;
		Vector vecTransDate = null;
		MerchantPaymentInfo[] paymentinfo = null;
		int count = 0;
		String subproordername = "";

		if (minfo.getMedium().equalsIgnoreCase("C")) {
			query = " SELECT A.TRANSACTIONDID,A.TRANSACTIONDATE,A.TRANSACTIONSTATUS,B.MERCHANTNAME, C.NAME,A.AMOUNT,A.TRANSFROM"+
		    ", B.CUSTOMFIELD1,B.CUSTOMFIELD2, B.CUSTOMFIELD3, A.CUSTOMFIELD1, A.CUSTOMFIELD2,A.CUSTOMFIELD3"+
		    ",A.TRANSMODE "+
		    " FROM TBLEALEDGER A,TBLEAMERCHANT B,TBLEADSTRDLR C WHERE  A.TRANSTO = B.MERCHANTKEY"+
		    " AND A.TRANSFROM = C.DSTRDLRCODE  " +
		    " AND A.TRANSACTIONTYPE = "+str("T")+" AND TRUNC (A.TRANSACTIONDATE)"+
			" BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+"" +
		    " AND A.TRANSTO = "+str(minfo.getMerchantKey())+" "+
			" AND A.SUBPRODUCTID = '1'ORDER BY A.TRANSACTIONDATE DESC";

		} else {
			query = " SELECT A.TRANSACTIONDID,A.TRANSACTIONDATE,A.TRANSACTIONSTATUS,B.MERCHANTNAME, C.NAME,A.AMOUNT,A.TRANSFROM"+
			", B.CUSTOMFIELD1,B.CUSTOMFIELD2, B.CUSTOMFIELD3, A.CUSTOMFIELD1, A.CUSTOMFIELD2,A.CUSTOMFIELD3"+
			",A.SUBPRODUCTID, TSP.SUBPRODUCTNAME,A.SUBPROQUANTITY"+
			", A.TRANSMODE"+
			" FROM TBLEALEDGER A, TBLEAMERCHANT B, TBLEADSTRDLR C,TBLEASUBPRODUCT TSP "+ 
			" WHERE A.TRANSTO = B.MERCHANTKEY AND A.TRANSFROM = C.DSTRDLRCODE   AND A.TRANSACTIONTYPE = "+str("T")+""+
			" AND TRUNC (A.TRANSACTIONDATE) "+
			" BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+" "+
			" AND A.TRANSTO = "+str(minfo.getMerchantKey())+" "+
			" AND TSP.SUBPRODUCTID = A.SUBPRODUCTID AND "+
			" A.SUBPRODUCTID != '1' ORDER BY A.TRANSACTIONDATE DESC";
		   
			}
		
		result = fireSqlQuery(query);
		if(result != null && !result.isEmpty())
		{
			paymentinfo = new MerchantPaymentInfo[result.size()];
			
			for (Iterator i = result.iterator(); i.hasNext();) {
				col = (Collection) i.next();
				
				if(col != null && !col.isEmpty()){
				itr = col.iterator();
				
				while (itr.hasNext()) 
				{
					paymentinfo[count] = new MerchantPaymentInfo();
					paymentinfo[count].setOrderId((String) itr.next());
					paymentinfo[count].setTransactiondate((Date) itr.next());
					paymentinfo[count].setTransstatus((String) itr.next());
					paymentinfo[count].setMerchantName((String) itr.next());
					paymentinfo[count].setUserName((String) itr.next());
					Number amount = (Number) itr.next();
					if(amount != null)
						paymentinfo[count].setAmount(amount.doubleValue());
					paymentinfo[count].setUserId((String) itr.next());
					// Merchant columns B.CUSTOMFIELD1 to 3 go into custfield and ledger columns
					// A.CUSTOMFIELD1 to 3 into custvalue, following the SELECT order.
					paymentinfo[count].setCustfield1((String) itr.next());
					paymentinfo[count].setCustfield2((String) itr.next());
					paymentinfo[count].setCustfield3((String) itr.next());
					paymentinfo[count].setCustvalue1((String) itr.next());
					paymentinfo[count].setCustvalue2((String) itr.next());
					paymentinfo[count].setCustvalue3((String) itr.next());
					if(minfo.getMedium().equalsIgnoreCase("P"))
					{
						paymentinfo[count].setSubProductId((String) itr.next());
						paymentinfo[count].setSubProductName((String) itr.next());
						Number qty = (Number) itr.next();
						if(qty != null)
							paymentinfo[count].setQuantity(qty.intValue());	
					}
					paymentinfo[count].setMedium(minfo.getMedium());
					paymentinfo[count].setPaymentmode((String)itr.next());
					count++;
				}
			}
		}
	} else {
		paymentinfo = new MerchantPaymentInfo[result.size()];
		}
		return paymentinfo;
	}

	
	/**
	 * Same columns and mapping as getTransactionReportForMerchant, but filters on the paying
	 * dealer (TRANSFROM equals the user id) instead of the receiving merchant, so one dealer's
	 * payments to every merchant are listed.
	 */
	public MerchantPaymentInfo[] getTransactionReportForDealer(MerchantPaymentInfo minfo) 
	{
		String query= "";
		Collection col = null;
		Iterator itr = null;
		Vector result = null;
		Vector vecTransDate = null;
		MerchantPaymentInfo[] paymentinfo = null;
		int count = 0;
		String subproordername = "";
		
		if (minfo.getMedium().equalsIgnoreCase("C")) {
			query = " SELECT A.TRANSACTIONDID, A.TRANSACTIONDATE,A.TRANSACTIONSTATUS,B.MERCHANTNAME, C.NAME,A.AMOUNT,A.TRANSFROM" +
					",B.CUSTOMFIELD1,B.CUSTOMFIELD2, B.CUSTOMFIELD3" +
					",A.CUSTOMFIELD1, A.CUSTOMFIELD2,A.CUSTOMFIELD3 " +
					",A.TRANSMODE FROM TBLEALEDGER A,TBLEAMERCHANT B,TBLEADSTRDLR C  WHERE A.TRANSTO = B.MERCHANTKEY"+
					" AND A.TRANSFROM = C.DSTRDLRCODE  AND A.TRANSACTIONTYPE = "+str("T")+""+
					" AND TRUNC (A.TRANSACTIONDATE) "+
					" BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+" "+
					" AND A.TRANSFROM = "+str(minfo.getUserId())+" "+
					" AND A.SUBPRODUCTID= '1' ORDER BY A.TRANSACTIONDATE DESC";

		} else {
			query = " SELECT A.TRANSACTIONDID,A.TRANSACTIONDATE,A.TRANSACTIONSTATUS,B.MERCHANTNAME, C.NAME,A.AMOUNT,A.TRANSFROM" +
			 	    ",B.CUSTOMFIELD1,B.CUSTOMFIELD2, B.CUSTOMFIELD3, A.CUSTOMFIELD1, A.CUSTOMFIELD2,A.CUSTOMFIELD3" +
					",A.SUBPRODUCTID, TSP.SUBPRODUCTNAME,A.SUBPROQUANTITY " +
					",A.TRANSMODE FROM TBLEALEDGER A, TBLEAMERCHANT B, TBLEADSTRDLR C,TBLEASUBPRODUCT TSP  "+ 
					" WHERE A.TRANSTO = B.MERCHANTKEY AND A.TRANSFROM = C.DSTRDLRCODE  AND A.TRANSACTIONTYPE = "+str("T")+""+
					" AND TRUNC (A.TRANSACTIONDATE) "+
					" BETWEEN "+str(minfo.getFromDate())+" AND "+str(minfo.getToDate())+" "+
					" AND A.TRANSFROM = "+str(minfo.getUserId())+" "+
					" AND A.SUBPRODUCTID != '1' AND TSP.SUBPRODUCTID = A.SUBPRODUCTID"+
					" ORDER BY A.TRANSACTIONDATE DESC";
			}
			result = fireSqlQuery(query);
			if(result != null && !result.isEmpty())
			{
				paymentinfo = new MerchantPaymentInfo[result.size()];
				
				for (Iterator i = result.iterator(); i.hasNext();) {
					col = (Collection) i.next();
					
					if(col != null && !col.isEmpty()){
					itr = col.iterator();
					
					while (itr.hasNext()) 
					{
						paymentinfo[count] = new MerchantPaymentInfo();
						paymentinfo[count].setOrderId((String) itr.next());
						paymentinfo[count].setTransactiondate((Date) itr.next());
						paymentinfo[count].setTransstatus((String) itr.next());
						paymentinfo[count].setMerchantName((String) itr.next());
						paymentinfo[count].setUserName((String) itr.next());
						Number amount = (Number) itr.next();
						if(amount != null)
							paymentinfo[count].setAmount(amount.doubleValue());
						paymentinfo[count].setUserId((String) itr.next());
						paymentinfo[count].setCustfield1((String) itr.next());
						paymentinfo[count].setCustfield2((String) itr.next());
						paymentinfo[count].setCustfield3((String) itr.next());
						paymentinfo[count].setCustvalue1((String) itr.next());
						paymentinfo[count].setCustvalue2((String) itr.next());
						paymentinfo[count].setCustvalue3((String) itr.next());
						if(minfo.getMedium().equalsIgnoreCase("P"))
						{
							paymentinfo[count].setSubProductId((String) itr.next());
							paymentinfo[count].setSubProductName((String) itr.next());
							Number qty = (Number) itr.next();
							if(qty != null)
							paymentinfo[count].setQuantity(qty.intValue());	
						}
						paymentinfo[count].setMedium(minfo.getMedium());
						paymentinfo[count].setPaymentmode((String)itr.next());
						count++;
					}
				}
			}
		} else {
			// An empty result gives a zero-length array.
			paymentinfo = new MerchantPaymentInfo[result.size()];
		}
		return paymentinfo;
	}
	
}
