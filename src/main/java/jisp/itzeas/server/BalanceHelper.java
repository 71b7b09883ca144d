/*
 * Reads account balances, statements and bulk transfer summaries from the ledger and account
 * tables, and maps each result row onto AccountInfo, MerchantInfo or LedgerInfo objects; it also
 * sends plain-text mail. Every query method follows the same path: it builds an SQL string with
 * request values embedded through the inherited str helper, runs it with fireSqlQuery, then walks
 * the returned Vector of rows and reads each row's Collection strictly in select-list order.
 * Because columns are read by position, the select list of a query and the sequence of next()
 * calls that reads it must change together. The methods keep no state of their own between calls.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.MessagingException;

import jisp.base.report.server.MailSend;
import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;

public class BalanceHelper extends JISPTranHelper
{
	public BalanceHelper(IServerContext context)
	{
		super(context);
	}

	/**
	 * Returns one account's debit, credit and balance totals plus its cash (type C) and product
	 * (type P) balance entries, read as six columns of one row. A fresh AccountInfo is returned
	 * even when no row matches, so callers get default values rather than null; if several rows
	 * came back, later rows would overwrite earlier values.
	 */
	public AccountInfo fetchBalance(String key)
	{
		AccountInfo info = new AccountInfo();

		// Each scalar subquery yields null when the account has no balance entry of that type, and
		// the null checks below then leave that field at its default.
		String query = " SELECT DEBITTOTAL,CREDITTOTAL,BALANCETOTAL,TYPE, "
				+ "(SELECT BALANCETOTAL FROM TBLEABALANCETYPE  "
				+ " WHERE ACCOUNTID = " + str(key) + " " + " AND BALANCETYPE = "
				+ str("C") + "),"
				+ "(SELECT BALANCETOTAL FROM TBLEABALANCETYPE "
				+ "WHERE ACCOUNTID = " + " " + str(key)
				+ " AND BALANCETYPE = " + str("P")
				+ ") FROM TBLEAACCOUNT WHERE ACCOUNTID = " + str(key) + " ";

		Vector vec = fireSqlQuery(query);
			if(vec != null && !vec.isEmpty())		
		{
			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					// One pass consumes all six columns in select order: debit, credit, balance
					// total, type, cash, product.
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							info.setDebit(numAmount.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							info.setCredit(numAmount.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							info.setBalance(numAmount.doubleValue());
						}

						// TYPE is stored without a null check, so a null column leaves the account
						// type null.
						info.setAccountType((String) iterator.next());

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							info.setCashBalance(numAmount.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							info.setProductBalance(numAmount.doubleValue());
						}
					}
				}
			}
			return info;
		}
		return info;
	}

	/**
	 * Builds a statement for one user between two dates, with one AccountInfo per report row,
	 * ordered by transaction date and then transaction key.
	 */
	public AccountInfo[] getAccountStatementReport(AccountInfo info)
	{
		Vector vec = null;

		String query = null;
		int index = 0;
		AccountInfo[] accInfo = null;

		// A type of Dealer, in any letter case, reads the dealer report; every other value reads
		// the distributor report. The type must be non-null for the comparison.
		if (info.getDistdlrType().equalsIgnoreCase("Dealer"))
		{
			// TRUNC drops the time part, so the range covers whole days inclusively: with both
			// dates on the same day, a transaction at 17:30 on that day is included.
			query = " SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
					+ "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY,RP.PRODUCTID "
					+ "FROM DLRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " AND TRUNC (transactiondate) " + "BETWEEN "
					+ str(info.getFromDate()) + " AND "
					+ str(info.getToDate())
					+ " order by RP.TRANSACTIONDATE,RP.TRANSACTIONKEY ";
		}
		else
		{
			query = " SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
					+ "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY,RP.PRODUCTID "
					+ "FROM DSTRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " AND TRUNC (transactiondate) " + "BETWEEN "
					+ str(info.getFromDate()) + " AND "
					+ str(info.getToDate())
					+ " order by RP.TRANSACTIONDATE,RP.TRANSACTIONKEY";

		}
		vec = fireSqlQuery(query);
		if(vec != null && !vec.isEmpty())		
		{
			// The array has one slot per returned row. index advances only when a row is mapped,
			// so a null or empty row leaves a null slot at the end.
			accInfo = new AccountInfo[vec.size()];

			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					// Each pass reads exactly the seventeen select columns, so this loop runs once
					// per row.
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						accInfo[index] = new AccountInfo();
						accInfo[index].setReqOrdId((String) iterator.next());
						accInfo[index]
								.setTransactiondate((Date) iterator.next());

						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index]
									.setAmount(numAmount.doubleValue());
						}
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setCommission(numAmount
									.doubleValue());
						}

						// RP.TYPE becomes the transfer type, while RP.FLAG further down becomes
						// the transaction type.
						accInfo[index].setPartyName((String) iterator.next());
						accInfo[index].setTransferType((String) iterator.next());
						accInfo[index]
								.setCustfield1((String) iterator.next());
						accInfo[index]
								.setCustfield2((String) iterator.next());
						accInfo[index]
								.setCustfield3((String) iterator.next());
						accInfo[index]
								.setCustvalue1((String) iterator.next());
						accInfo[index]
								.setCustvalue2((String) iterator.next());
						accInfo[index]
								.setCustvalue3((String) iterator.next());

						accInfo[index].setTransactionType((String) iterator.next());

						// TA.BALANCETOTAL is the account's current total and fills balance; the
						// report row's own BALANCE fills the outstanding balance.
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setBalance(numAmount
									.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setOutstandingBalance(numAmount
									.doubleValue());
						}
						// skip TRANSACTIONKEY
						iterator.next();

						// PRODUCTID is the seventeenth and last column, read after TRANSACTIONKEY
						// is skipped.
						accInfo[index].setProductId((String) iterator.next());

						index++;
					}
				}
			}
		}
		else
		{
			accInfo = new AccountInfo[vec.size()];
		}
		return accInfo;
	}

	/**
	 * Lists the cash, product and overall account balances of distributor or dealer records,
	 * either under a merchant or under a parent code, ordered by name.
	 */
	public AccountInfo[] getBulkBalanceReport(AccountInfo info)
	{
		Vector vec = null;

		String query = null;
		int index = 0;
		AccountInfo[] accInfo = null;

		// A non-empty type lists every record of that type whose merchant key equals the user key.
		// An empty type treats the user key as a parent code: it lists type L records with that
		// parent, restricted to the merchant on the parent's own record.
		if (!info.getDistdlrType().equalsIgnoreCase(""))
		{
			// The left join keeps records that have no account row; their balance columns come
			// back null and the matching setters are skipped.
			query = " SELECT (SELECT BALANCETOTAL FROM TBLEABALANCETYPE   WHERE ACCOUNTID = TA.ACCOUNTID AND BALANCETYPE = "
					+ str("C")
					+ ")"
					+ " AS CASHBALANCE, "
					+ "(SELECT BALANCETOTAL FROM TBLEABALANCETYPE   WHERE ACCOUNTID = TA.ACCOUNTID AND BALANCETYPE = "
					+ str("P")
					+ ")"
					+ " AS PRODUCTBALANCE,"
					+ " TA.BALANCETOTAL, TD.DSTRDLRCODE, TD.NAME, TD.TYPE"
					+ " FROM TBLEADSTRDLR TD LEFT JOIN TBLEAACCOUNT TA ON TA.ACCOUNTID = TD.DSTRDLRCODE "
					+ " WHERE TD.TYPE =" + str(info.getDistdlrType())
					+ " AND TD.MERCHANTKEY =" + str(info.getUserKey()) + " "
					+ " ORDER BY TD.NAME " ;
		}
		
		else
		{
			query = " SELECT (SELECT BALANCETOTAL FROM TBLEABALANCETYPE   WHERE ACCOUNTID = TA.ACCOUNTID AND BALANCETYPE = "
				+ str("C")
				+ ")"
				+ " AS CASHBALANCE, "
				+ "(SELECT BALANCETOTAL FROM TBLEABALANCETYPE   WHERE ACCOUNTID = TA.ACCOUNTID AND BALANCETYPE = "
				+ str("P")
				+ ")"
				+ " AS PRODUCTBALANCE,"
				+ " TA.BALANCETOTAL, TD.DSTRDLRCODE, TD.NAME, TD.TYPE"
				+ " FROM TBLEADSTRDLR TD LEFT JOIN TBLEAACCOUNT TA ON TA.ACCOUNTID = TD.DSTRDLRCODE "
				+ " WHERE TD.TYPE = "+ str("L") +" AND "
				+ " TD.MERCHANTKEY = "
				+ "(SELECT MERCHANTKEY FROM TBLEADSTRDLR WHERE DSTRDLRCODE  = "+ str(info.getUserKey())+") "
				+ " AND  TD.PARENETKEY = "+ str(info.getUserKey())+""
				+ " ORDER BY TD.NAME ";

		}

		vec = fireSqlQuery(query);
		if (vec != null && !vec.isEmpty())
		{
			accInfo = new AccountInfo[vec.size()];

			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						accInfo[index] = new AccountInfo();

						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setCashBalance(numAmount.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setProductBalance(numAmount.doubleValue());
						}

						// The overall account total is stored in amount, not in balance.
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setAmount(numAmount.doubleValue());
						}

						accInfo[index].setDstrdlrCode((String) iterator.next());
						
						accInfo[index].setPartyName((String) iterator.next());
						
						accInfo[index].setDistdlrType((String) iterator.next());

						
						index++;
					}

				}
			}
		}
		else
		{
			accInfo = new AccountInfo[vec.size()];
		}
		return accInfo;
	}
	
	/**
	 * Summarises successful (S) transfers (T) received by the user in the date range, giving one
	 * entry per sender with the summed amount and the number of transfers.
	 */
	public AccountInfo[] getBulkTransactionReport(AccountInfo info)
	{
		Vector vec = null;

		String query = null;
		int index = 0;

		AccountInfo[] accInfo = null;
	
		// Medium C keeps only sub-product 1, and any other medium keeps every other sub-product,
		// so the two forms split the ledger rows between them.
		if (info.getMedium().equalsIgnoreCase("C"))
		{
			query = " SELECT SUM(L.AMOUNT) AS TOTAL,"
				+ "L.TRANSFROM, TD.NAME,COUNT (L.TRANSFROM) AS COUNT, TD.TYPE FROM TBLEALEDGER L, TBLEADSTRDLR TD"
				+ " WHERE L.TRANSACTIONSTATUS = "
				+ str("S")
				+ " "
				+ " AND L.TRANSTO = "
				+ str(info.getUserKey())
				+ " AND TRUNC (L.TRANSACTIONDATE) "
				+ " BETWEEN "
				+ str(info.getFromDate())
				+ " AND "
				+ str(info.getToDate())
				+ " "
				+ " AND TD.DSTRDLRCODE = L.TRANSFROM and l.SUBPRODUCTID = '1' "
				+ " AND l.TRANSACTIONTYPE = "
				+ str("T")
				+ " "
				+ " GROUP BY L.TRANSFROM, TD.NAME, TD.TYPE";
		}
		else
		{
			query = " SELECT SUM(L.AMOUNT) AS TOTAL,"
				+ "L.TRANSFROM, TD.NAME,COUNT (L.TRANSFROM) AS COUNT, TD.TYPE FROM TBLEALEDGER L, TBLEADSTRDLR TD"
				+ " WHERE L.TRANSACTIONSTATUS = "
				+ str("S")
				+ " "
				+ " AND L.TRANSTO = "
				+ str(info.getUserKey())
				+ " AND TRUNC (L.TRANSACTIONDATE) "
				+ " BETWEEN "
				+ str(info.getFromDate())
				+ " AND "
				+ str(info.getToDate())
				+ " "
				+ " AND TD.DSTRDLRCODE = L.TRANSFROM and L.SUBPRODUCTID != '1' "
				+ " AND L.TRANSACTIONTYPE = "
				+ str("T")
				+ " "
				+ " GROUP BY L.TRANSFROM, TD.NAME, TD.TYPE";
		}

		// Grouping by sender, name and type makes each sender appear once, e.g. three transfers of
		// 100 from one sender give TOTAL 300 and COUNT 3.
		vec = fireSqlQuery(query);
		if (vec != null && !vec.isEmpty())
		{
			accInfo = new AccountInfo[vec.size()];

			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						accInfo[index] = new AccountInfo();

						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setAmount(numAmount.doubleValue());
						}

						accInfo[index].setDstrdlrCode((String) iterator.next());

						accInfo[index].setPartyName((String) iterator.next());

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							// COUNT arrives as a Number and is narrowed with intValue.
							accInfo[index].setCount(numAmount.intValue());
						}

						accInfo[index].setDistdlrType((String) iterator.next());

						// The request's medium is copied onto each result so the caller can tell
						// which sub-product split the row belongs to.
						accInfo[index].setMedium(info.getMedium());

						index++;
					}

				}
			}
		}
		else
		{
			accInfo = new AccountInfo[vec.size()];
		}
		return accInfo;
	}


	/**
	 * Lists the individual successful transfers that one sender (dstrdlrCode) made to the user in
	 * the date range, newest first.
	 */
	public AccountInfo[] getBulkTransactionDetailReport(AccountInfo info)
	{
		Vector vec = null;

		String query = null;

		AccountInfo[] accInfo = null;
		
		String tempQry = "";
		int index = 0;
		
		// Medium C selects eleven columns for sub-product 1. The other form adds sub-product id,
		// name and quantity for all other sub-products, and joins the sub-product table to get the
		// name.
		if (info.getMedium().equalsIgnoreCase("C"))
		{
			query = " SELECT A.TRANSACTIONDID, A.TRANSACTIONDATE, C.NAME, C.TYPE, A.AMOUNT, B.CUSTOMFIELD1, "
					+ "B.CUSTOMFIELD2,B.CUSTOMFIELD3, A.CUSTOMFIELD1,A.CUSTOMFIELD2,A.CUSTOMFIELD3 "
					+ " FROM TBLEALEDGER A, TBLEAMERCHANT B, TBLEADSTRDLR C WHERE A.TRANSTO = B.MERCHANTKEY AND "
					+ "A.TRANSFROM = C.DSTRDLRCODE AND TRUNC(A.TRANSACTIONDATE)  " + "BETWEEN "
					+ str(info.getFromDate()) + " AND " + str(info.getToDate()) + " " + " AND A.TRANSTO = "
					+ str(info.getUserKey()) + " " + " AND A.TRANSACTIONSTATUS = "
					+ str("S") + "" + " AND A.TRANSACTIONTYPE = "
					+ str("T") + "" + " AND A.SUBPRODUCTID = '1'"
					+ " AND A.TRANSFROM = " + str(info.getDstrdlrCode()) + " " + " ORDER BY TRANSACTIONDATE DESC";
		}
		else
		{
		 query = " SELECT A.TRANSACTIONDID, A.TRANSACTIONDATE, C.NAME, C.TYPE, A.AMOUNT, B.CUSTOMFIELD1, "
			+ "B.CUSTOMFIELD2,B.CUSTOMFIELD3, A.CUSTOMFIELD1,A.CUSTOMFIELD2,A.CUSTOMFIELD3, A.SUBPRODUCTID,"
			+ " TS.SUBPRODUCTNAME , A.SUBPROQUANTITY " 
			+ " FROM TBLEALEDGER A, TBLEAMERCHANT B, TBLEADSTRDLR C, TBLEASUBPRODUCT TS "
			+ " WHERE A.TRANSTO = B.MERCHANTKEY AND A.TRANSFROM = C.DSTRDLRCODE AND TS.SUBPRODUCTID = A.SUBPRODUCTID AND TRUNC(A.TRANSACTIONDATE) "
			+ "BETWEEN " + str(info.getFromDate()) + " AND " + str(info.getToDate()) + "" + " AND A.TRANSTO = "
			+ str(info.getUserKey()) + "" + " AND A.TRANSACTIONSTATUS = "
			+ str("S") + "" + " AND A.TRANSACTIONTYPE = "
			+ str("T") + ""
			+ " AND A.SUBPRODUCTID != '1' AND A.TRANSFROM = " + str(info.getDstrdlrCode()) + " "
			+ " ORDER BY TRANSACTIONDATE DESC";
		}

		

		vec = fireSqlQuery(query);
		if (vec != null && !vec.isEmpty())
		{
			accInfo = new AccountInfo[vec.size()];

			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						accInfo[index] = new AccountInfo();

						// TRANSACTIONDID is stored as the order id here, and the sender's TYPE as
						// the distributor/dealer type.
						accInfo[index].setOrderId((String) iterator.next());
						accInfo[index].setTransactiondate((Date)iterator.next());
						accInfo[index].setPartyName((String) iterator.next());
						accInfo[index].setDistdlrType((String) iterator.next());
						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setAmount(numAmount.doubleValue());
						}

						// The first three custom columns are the merchant's field labels (B), and
						// the next three are the ledger row's own values (A).
						accInfo[index].setCustfield1((String) iterator.next());
						accInfo[index].setCustfield2((String) iterator.next());
						accInfo[index].setCustfield3((String) iterator.next());
						accInfo[index].setCustvalue1((String) iterator.next());
						accInfo[index].setCustvalue2((String) iterator.next());
						accInfo[index].setCustvalue3((String) iterator.next());
						// The three sub-product columns are read only for medium P, which matches
						// the longer select list of the non-C form.
						if(info.getMedium().equalsIgnoreCase("P")){
							accInfo[index].setSubProductId((String) iterator.next());
							accInfo[index].setSubProductName((String) iterator.next());
							numAmount = (Number) iterator.next();
							if (numAmount != null)
							{
								accInfo[index].setSubProductQuanity(numAmount.intValue());
							}
						}
						accInfo[index].setMedium(info.getMedium());
						index++;
					}
				}
			}
		}
		else
		{
			accInfo = new AccountInfo[vec.size()];
		}
		return accInfo;
	}

	/**
	 * Collects what is needed to notify one distributor or dealer: mobile number, email,
	 * verification flag, the merchant's SMS setting, the account balance and the merchant name.
	 * Returns null when the code matches no row, because the merchant and account joins are inner
	 * joins.
	 */
	public AccountInfo getSMSInformation(String dstrdlrCode)
	{
		AccountInfo cInfo=null;
		String query=null;
		Vector vec = null;
		query = "SELECT TD.DSTRDLRCODE,NAME,TD.TYPE,TD.MOBILENO,TD.EMAIL,TD.MOBVERIFIED,TM.NOTIFYSMS,TE.BALANCETOTAL,TM.MERCHANTNAME FROM TBLEADSTRDLR TD,TBLEAMERCHANT TM,TBLEAACCOUNT TE WHERE  TD.DSTRDLRCODE = "
				+ str(dstrdlrCode) + " AND TD.MERCHANTKEY = TM.MERCHANTKEY "
				+" AND TD.DSTRDLRCODE = TE.ACCOUNTID";
		vec = fireSqlQuery(query);
		if (vec != null && !vec.isEmpty())
		{
			cInfo = new AccountInfo();
			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						// A new object is created per row, so the last matching row wins.
						cInfo = new AccountInfo();
						
						cInfo.setDstrdlrCode((String)iterator.next());
						
						cInfo.setPartyName((String)iterator.next());
						
						cInfo.setDistdlrType((String)iterator.next());

						cInfo.setMobileNo((String)iterator.next());
						
						cInfo.setEmail((String)iterator.next());
					
						cInfo.setMobileVerfied((String)iterator.next());
						
						cInfo.setNotifySMS((String)iterator.next());						
						
						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							cInfo.setBalance(numAmount.doubleValue());
						}
												
						cInfo.setMerchantName((String) iterator.next());
							
					}
				}
			}
			return cInfo;
		}		
		return cInfo;
	}
	
	/**
	 * Sends one plain-text message through the given SMTP host and returns true only when send()
	 * completes without throwing. A failure is printed to standard output and yields false.
	 */
	public boolean sendmail(String to, String from, String subject, String msg,
			String smtp, String sender)
	{
		boolean sentflag = false;
		boolean alertflag = false;
		boolean connectFlag = false;
		try
		{
			MailSend mailSend = new MailSend(smtp, sender);
			mailSend.setFrom(from);
			mailSend.setTo(to);
			mailSend.setSubject(subject);
			mailSend.setMsgText(msg);
			mailSend.setContentType("text/plain");
			mailSend.send();
			sentflag = true;
			alertflag = false;
		}
		catch (MessagingException ex)
		{
			System.out.println("Could not send mail because: ");
			System.out.println(ex);

			// The loop below inspects nested exceptions and compares the string form of each one's
			// package with javax.mail and java.net.
			Exception lastException;
			lastException = ex.getNextException();

			while (true)
			{
				// walk the chain of nested exceptions
				if (lastException != null)
				{
					String clsName = lastException.getClass().getPackage()
							.toString();
					if (clsName.equals("javax.mail"))
					{
						// A javax.mail match is cast to MessagingException to go one level deeper;
						// any other package ends the walk.
						lastException = ((MessagingException) lastException)
								.getNextException();
						System.out.println("exec" + lastException);
					}
					else
					{
						if (clsName.equals("java.net"))
						{
							// Marks a java.net cause so that a connection failure gets its own
							// message below.
							connectFlag = true;
						}
						break;
					}
				}
				else
					break;
			}
		}

		catch (Exception e)
		{
			System.out.println("Some other problem in sending mail: " + e);
			System.out
					.println("Emailserver reports: Could not send mail due to some unspecified reason.");
		}
		// This branch prints the connection message and writes alert text into the local msg
		// variable only; the return value is still decided by sentflag.
		if (connectFlag == true)
		{
			System.out.println("Could not connect to SMTP SERVER");
			if (alertflag == false)
			{
				msg = "Alert: Emailserver could not contact SMTP SERVER at "
						+ new java.util.Date(System.currentTimeMillis())
						+ " May be a network error. ";
				alertflag = true;
			}
		}
		return sentflag;
	}

	/**
	 * Returns statement rows in one of three forms: a single transaction, the newest count rows
	 * within a date range, or the newest count rows overall.
	 */
	public AccountInfo[] getAccountStatementCountReport(AccountInfo info, int count)
	{
		Vector vec = null;

		String query = null;
		int index = 0;
		AccountInfo[] accInfo = null;

		if (info.getDistdlrType().equalsIgnoreCase("Dealer"))
		{
			// A transaction key takes precedence over dates and count: only rows whose
			// TRANSACTIONDID equals it are returned, whatever count is.
			if(info.getTransactionKey() != null){
			// The empty-string dummy column pads this form to seventeen columns, the same number
			// the other forms get from the DUAL join, so one mapping reads all three forms.
			query = " SELECT  RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
				    + "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY,'' as dummy "
				    + "FROM DLRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
				    + str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
				    + " AND RP.TRANSACTIONDID = " + str(info.getTransactionKey()) + "";
			}
			else if(info.getFromDate() != null && info.getToDate() != null && count !=0){
				// Ordering happens inside the subquery and ROWNUM is applied outside it, so count
				// 20 gives the 20 newest rows of the range. A count of 0 skips this form and falls
				// through to the last one.
				query = " SELECT * FROM (SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
					+ "TA.BALANCETOTAL,rp.BALANCE, RP.TRANSACTIONKEY "
					+ "FROM DLRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " AND TRUNC (transactiondate) " + "BETWEEN "
					+ str(info.getFromDate()) + " AND "
					+ str(info.getToDate())
					+ " order by RP.TRANSACTIONDATE DESC ,RP.TRANSACTIONKEY ) P,DUAL WHERE ROWNUM <= " + str(count) + " ";
			}
			else{
				// With no key and without both dates, or with a zero count, this form takes the
				// newest rows regardless of date, limited by count.
				query = " SELECT * FROM (SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
					+ "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY "
					+ " FROM DLRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " order by RP.TRANSACTIONDATE DESC, RP.TRANSACTIONKEY ) P,DUAL WHERE ROWNUM <= " + str(count) + " ";
				}
		}
		
		else
		{
			if(info.getTransactionKey() != null){
			query = " SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
				    + "TA.BALANCETOTAL, rp.BALANCE,RP.TRANSACTIONKEY,'' as dummy "
					+ "FROM DSTRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " AND RP.TRANSACTIONDID = " + str(info.getTransactionKey()) + "";

			}
			else if(info.getFromDate() != null && info.getToDate() != null && count !=0){
				// The distributor forms sort the transaction key descending within a date, whereas
				// the dealer forms sort it ascending.
				query = " SELECT * FROM (SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
					+ "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY "
					+ "FROM DSTRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " AND TRUNC (transactiondate) " + "BETWEEN "
					+ str(info.getFromDate()) + " AND "
					+ str(info.getToDate())
					+ " order by RP.TRANSACTIONDATE DESC,RP.TRANSACTIONKEY DESC ) P,DUAL WHERE ROWNUM <= " + str(count) + " ";
			}
			else{
					query = " SELECT * FROM (SELECT   RP.TRANSACTIONDID, RP.TRANSACTIONDATE, RP.AMOUNT, RP.COMMISSION, RP.PARTYNAME, RP.TYPE, RP.CUSTOMFIELD1, RP.CUSTOMFIELD2, RP.CUSTOMFIELD3, RP.CUSTOMDATA1, RP.CUSTOMDATA2, RP.CUSTOMDATA3, RP.FLAG,"
						+ "TA.BALANCETOTAL,rp.BALANCE,RP.TRANSACTIONKEY "
					+ "FROM DSTRACCOUNTREPORT RP, TBLEAACCOUNT TA WHERE  RP.KEY = "
					+ str(info.getUserKey()) + " AND TA.ACCOUNTID = RP.KEY"
					+ " order by RP.TRANSACTIONDATE DESC,RP.TRANSACTIONKEY DESC ) P,DUAL WHERE ROWNUM <= " + str(count) + " ";
			}
		}
			

		vec = fireSqlQuery(query);
		if(vec != null && !vec.isEmpty())		
		{
			accInfo = new AccountInfo[vec.size()];

			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						accInfo[index] = new AccountInfo();
						accInfo[index].setReqOrdId((String) iterator.next());
						accInfo[index]
								.setTransactiondate((Date) iterator.next());

						Number numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index]
									.setAmount(numAmount.doubleValue());
						}
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setCommission(numAmount
									.doubleValue());
						}

						accInfo[index].setPartyName((String) iterator.next());
						accInfo[index].setTransferType((String) iterator.next());
						accInfo[index]
								.setCustfield1((String) iterator.next());
						accInfo[index]
								.setCustfield2((String) iterator.next());
						accInfo[index]
								.setCustfield3((String) iterator.next());
						accInfo[index]
								.setCustvalue1((String) iterator.next());
						accInfo[index]
								.setCustvalue2((String) iterator.next());
						accInfo[index]
								.setCustvalue3((String) iterator.next());

						accInfo[index].setTransactionType((String) iterator.next());

						// As in the full statement, the account total fills balance and the row's
						// balance fills outstanding balance; no product id is read in this method.
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setBalance(numAmount
									.doubleValue());
						}

						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							accInfo[index].setOutstandingBalance(numAmount
									.doubleValue());
						}
						// skip TRANSACTIONKEY and the trailing dummy/DUAL column
						iterator.next();
						iterator.next();

						index++;
					}
				}
			}
		}
		else
		{
			accInfo = new AccountInfo[vec.size()];
		}
		return accInfo;
	}

	/**
	 * Returns the merchant's transfer, notification and verification settings together with the
	 * status and type of one distributor or dealer. Returns null when that pair does not match or
	 * the merchant's status is not A.
	 */
	public MerchantInfo fetchDealerDistributorOfMerchant(String merchantKey, String dstrdlrCode)
	{
		MerchantInfo mInfo = null;
		String query = null;

		query =" SELECT TM.CREDITDSTR, TM.CREDITDLR, TM.DLRTODSTRTRANSFER, TM.DSTRTOCUSTTRANSFER , "
				+"TM.INTERNETTRANS, TM.NOTIFYSMS,TD.STATUS,TD.TYPE,TM.VERIFYFIELD,TM.VERIFIYURL,TM.MERCHANTTRANSURL"
				+" FROM TBLEAMERCHANT TM, TBLEADSTRDLR TD WHERE TM.MERCHANTKEY = TD.MERCHANTKEY"
				+" AND TD.DSTRDLRCODE = "+str(dstrdlrCode)+" AND TD.MERCHANTKEY = "+str(merchantKey)+" "
				+" AND TM.STATUS = "+str("A")+"";
		
		Vector vec = fireSqlQuery(query);
		
		if(vec != null && !vec.isEmpty())		
		{
			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						// Eleven string columns are read in select order; a new object per row
						// means the last row wins.
						mInfo = new MerchantInfo();
						
						mInfo.setCreditDstr((String) iterator.next());
						
						mInfo.setCreditDlr((String)iterator.next());
						
						mInfo.setDlrToDstr((String)iterator.next());
						
						mInfo.setDstrToCustomer((String) iterator.next());
						
						mInfo.setInternetTrans((String) iterator.next());
						
						mInfo.setNotifySMS((String) iterator.next());
						
						mInfo.setStatus((String) iterator.next());
						
						mInfo.setType((String) iterator.next());
						
						mInfo.setVerifyCustomField((String) iterator.next());
						
						mInfo.setVerifyURL((String) iterator.next());
						
						mInfo.setMerchantURL((String) iterator.next());
												
					}
				}
			}
			
			return mInfo;
		}		
		return mInfo;
	}
	
	
	/**
	 * Gathers invoice fields for one ledger transaction: merchant name, sender and receiver names,
	 * product, quantity, amount, commission rate and amount, and date. Returns null when the
	 * transaction id is not found.
	 */
	public LedgerInfo getInvoiceData(String transactionKey)
	{
	    LedgerInfo lInfo = null;

		String query = null;
		
		// The merchant is found through the sender's record (TRANSFROM). Each name subquery
		// returns null when its code has no distributor/dealer record.
		query = " SELECT M.MERCHANTNAME,L.TRANSACTIONDID, (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = L.TRANSFROM) " +
				"AS B, (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = L.TRANSTO ) AS C, L.PRODUCTID,L.PROQUANTITY," +
				"L.AMOUNT,L.COMMISSION,L.COMMISSIONAMT,L.TRANSACTIONDATE" +
				" FROM TBLEALEDGER L,TBLEADSTRDLR D,TBLEAMERCHANT M "+
				" WHERE L.TRANSACTIONDID = "+str(transactionKey)+" AND L.TRANSFROM = D.DSTRDLRCODE AND" +
				" D.MERCHANTKEY = M.MERCHANTKEY ";
		
		Vector vec = fireSqlQuery(query);
		
		if(vec != null && !vec.isEmpty())		
		{
			for (Iterator iter = vec.iterator(); iter.hasNext();)
			{
				Collection col = (Collection) iter.next();
				if (col != null && !col.isEmpty())
				{
					Number numAmount;
					for (Iterator iterator = col.iterator(); iterator.hasNext();)
					{
						lInfo = new LedgerInfo();						
						
						// The merchant name is stored in the user type field.
						lInfo.setUserType((String) iterator.next());						
						
						lInfo.setTransactionKey((String)iterator.next());
						
						lInfo.setFromName((String)iterator.next());
						
						lInfo.setToName((String) iterator.next());
						
						lInfo.setProductId((String) iterator.next());
						
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							// intValue drops any fraction of the quantity, so 2.5 becomes 2.
							lInfo.setProductQuanity(numAmount.intValue());
						}
						
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							lInfo.setAmount(numAmount.doubleValue());
						}
						
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							// COMMISSION is stored as the rate and COMMISSIONAMT as the amount.
							lInfo.setCommRate(numAmount.doubleValue());
						}
						
						numAmount = (Number) iterator.next();
						if (numAmount != null)
						{
							lInfo.setCommAmt(numAmount.doubleValue());
						}						
						lInfo.setTransactionDate((Date) iterator.next());			
					}
				}
			}
			return lInfo;
		}		
		return lInfo;
	}
}
