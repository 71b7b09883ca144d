/*
 * Builds SQL text for credit-transfer reports, reversal reports, lookups of TBLEADSTRDLR party
 * rows and yes/no membership checks. It runs each query through the inherited fireSqlQuery and
 * maps the result into CreditTransferInfo objects or a boolean. Every method follows the same
 * path: pick a query by the caller's report type and medium, splice the caller's keys and dates
 * into it through the inherited str helper, run it, then walk the returned Vector row by row and
 * read each row's Collection in column order. Columns are read by position, so a SELECT list and
 * its sequence of next() calls must always change together. The only ordering between methods is
 * that getCreditDistByDlrList runs hasParentDistributor first to choose its query.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.common.ITZEASConstants;

/**
 * Every method here relies on fireSqlQuery and str from JISPTranHelper. The class declares no
 * fields, so one call's results never affect another's.
 */
public class CreditTransferHelper extends JISPTranHelper {
	/**
	 * Hands the server context straight to JISPTranHelper; nothing else is prepared, so the query
	 * methods can be called right after construction.
	 */
	public CreditTransferHelper(IServerContext p_serverCntx) {
		super(p_serverCntx);
	}
          
	/**
	 * Returns reversal records that touch the merchant in p_info.getMerchantKey(), with reverse
	 * dates between p_info.getFromDate() and getToDate(). Three UNION ALL legs cover ledger rows
	 * of type 'M-%' sent by the merchant, rows of type '%-M' received by the merchant, and all
	 * other types whose receiving TBLEADSTRDLR row belongs to the merchant. The date filter and
	 * sort sit on the wrapping SELECT, so they apply to all three legs alike.
	 */
	public CreditTransferInfo[] getCreditReversal(CreditTransferInfo p_info) {
		// Every return path assigns an array before returning, so callers never get null from this
		// method.
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		// Next free slot in the result array. It advances only when a row is mapped, so it can end
		// below the array length.
		int k = 0;
		
		StringBuffer reversalBuffer = new StringBuffer();
		
		// Each leg must select the same thirteen columns in the same order for UNION ALL to work.
		// The first two legs pad the last slot with null where the third returns TD.MERCHANTKEY.
		// The mapping loop below reads by position, so it must follow this list exactly.
		reversalBuffer.append("SELECT * FROM (")
		.append("SELECT TL.TRANSACTIONDID, TL.TRANSFROM,")
		.append("(SELECT MERCHANTNAME FROM  TBLEAMERCHANT WHERE MERCHANTKEY = TL.TRANSFROM) AS FROMNAME, TL.TRANSTO, ")
		.append("(SELECT NAME FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = TL.TRANSTO) AS TONAME, ")
		.append("TL.TRANSFERTYPE, TL.AMOUNT,").append("TRANSACTIONTYPE, ")
		.append("TRT.TRANSACTIONKEY, TRT.REVERSEAMOUNT,TRT.REVERSEBY,TRT.REVERSEDATE,null ")
		.append(" FROM TBLEAREVERSETRAIL TRT, TBLEALEDGER TL ")
		.append("WHERE TRT.TRANSACTIONKEY = TL.TRANSACTIONKEY AND  TL.TRANSFERTYPE LIKE 'M-%' ")
		.append(" AND TL.TRANSFROM = ").append(str(p_info.getMerchantKey())).append(" ")
		.append(" UNION ALL")
		.append(" SELECT TL.TRANSACTIONDID, TL.TRANSFROM,")
		.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ")
		.append(" TL.TRANSFROM) AS FROMNAME, TL.TRANSTO,")
		.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE ")
		.append(" MERCHANTKEY = TL.TRANSTO) AS TONAME, TL.TRANSFERTYPE,")
		.append("TL.AMOUNT, TRANSACTIONTYPE,")
		.append("TRT.TRANSACTIONKEY, ")
		.append("TRT.REVERSEAMOUNT,TRT.REVERSEBY,TRT.REVERSEDATE,null")
		.append(" FROM TBLEAREVERSETRAIL TRT,")
		.append(" TBLEALEDGER TL WHERE TRT.TRANSACTIONKEY = TL.TRANSACTIONKEY AND")
		.append(" TL.TRANSFERTYPE LIKE '%-M' ")
		.append(" AND TL.TRANSTO = ").append(str(p_info.getMerchantKey())).append("")
		.append(" UNION ALL ")
		.append(" SELECT TL.TRANSACTIONDID, TL.TRANSFROM,")
		.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ")
		.append(" TL.TRANSFROM) AS FROMNAME, TL.TRANSTO,")
		.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ")
		.append(" TL.TRANSTO) AS TONAME, TL.TRANSFERTYPE,")
		.append("TL.AMOUNT, TRANSACTIONTYPE,")
		.append("TRT.TRANSACTIONKEY, TRT.REVERSEAMOUNT, ")
		.append("TRT.REVERSEBY,TRT.REVERSEDATE,td.merchantkey")
		.append(" FROM TBLEAREVERSETRAIL TRT, TBLEALEDGER TL,TBLEADSTRDLR TD WHERE TRT.TRANSACTIONKEY = TL.TRANSACTIONKEY AND")
		.append(" TL.TRANSFERTYPE NOT LIKE 'M-%' AND ")
		.append(" TD.DSTRDLRCODE = TL.TRANSTO AND TD.MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append(" AND ")	
		.append(" TL.TRANSFERTYPE NOT LIKE '%-M')")
		.append("WHERE TRUNC(REVERSEDATE) BETWEEN ")
		.append(" ").append(str(p_info.getFromDate())).append(" AND ")
		.append(str(p_info.getToDate())).append(" order by 12 desc");
			
		// fireSqlQuery yields one element per result row, each element a Collection of that row's
		// values in SELECT order; the loops below rely on that shape.
		vecResultSet = fireSqlQuery(reversalBuffer.toString());
		// A null result and an empty result both give a zero-length array.
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		// The array is sized by row count before empty rows are skipped. For example, three rows
		// where the second is an empty Collection give an array of length 3 with slots 0 and 1
		// filled and slot 2 left null.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			// Skipping an empty row leaves k unchanged, which is why trailing slots can stay null.
			if (collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			// Each pass consumes all thirteen columns of the row, so this body runs once per row
			// and hasNext is false afterwards.
			for (Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				// Columns 1 to 5 are the ledger id, sender code, sender name, receiver code and
				// receiver name. The names come from TBLEAMERCHANT or TBLEADSTRDLR depending on
				// the leg. Here From and To hold codes, unlike the report methods below, which put
				// names there.
				arrCreditTransfer[k].setRequestID((String) itrResultSetLine.next());
				arrCreditTransfer[k].setFrom((String) itrResultSetLine.next());
				arrCreditTransfer[k].setFromName((String) itrResultSetLine.next());
				arrCreditTransfer[k].setTo((String) itrResultSetLine.next());
				arrCreditTransfer[k].setToName((String) itrResultSetLine.next());
				// Skips column 6, TRANSFERTYPE, which is selected but not stored.
				itrResultSetLine.next();
				// The cast to Number accepts whichever numeric class the driver returns, and
				// doubleValue converts it. A null AMOUNT leaves setAmount uncalled instead of
				// storing zero.
				Number nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setAmount(nAmount.doubleValue());
				}			
				// Skips TRANSACTIONTYPE (column 8) and then TRANSACTIONKEY (column 9) to reach
				// REVERSEAMOUNT.
				itrResultSetLine.next();
				itrResultSetLine.next();
				// Reuses nAmount for REVERSEAMOUNT. For example, a row with AMOUNT 500 and
				// REVERSEAMOUNT null sets the amount to 500 and never calls setReverseAmount.
				nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setReverseAmount(nAmount.doubleValue());
				}
				arrCreditTransfer[k].setReversedBy((String) itrResultSetLine.next());
				// REVERSEDATE is column 12, the column named by the outer ORDER BY 12 DESC, so the
				// array runs from the most recent reversal backwards.
				arrCreditTransfer[k].setReversalDate((Date) itrResultSetLine.next());
				// Consumes column 13, the null or TD.MERCHANTKEY padding, so the iterator ends
				// exactly at the end of the row.
				itrResultSetLine.next();
				k++;
			}
		}
		// Entries follow the query's row order because k advances in step with the rows.
		return arrCreditTransfer;
	}
	
	/**
	 * Builds one of eight ledger queries from p_info.getReportType() ('Admin', 'Merchant',
	 * 'Distributor' or 'Dealer', case-insensitive) and p_info.getMedium(). Medium 'C' limits rows
	 * to PRODUCTID '1'. Any other medium excludes PRODUCTID '1' and adds product columns. All
	 * eight keep TRANSACTIONTYPE equal to str("C"), filter TRUNC(TRANSACTIONDATE) to the from and
	 * to dates, and end with ORDER BY TRANSACTIONKEY DESC, which sorts the whole UNION ALL result.
	 */
	public CreditTransferInfo[] getCreditReport(CreditTransferInfo p_info) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		// Stays empty when the report type matches none of the four branches, and that empty text
		// is what reaches fireSqlQuery.
		String reportBuffer = "";
		// A null report type makes the first equalsIgnoreCase below throw NullPointerException; a
		// null medium does the same inside a matched branch.
		String strReportType = p_info.getReportType();
		
		// Admin scope has two legs keyed by p_info.getMerchantKey(): transfers sent by the
		// merchant itself (TRANSFROM joined to TBLEAMERCHANT), and transfers sent by any
		// TBLEADSTRDLR row whose MERCHANTKEY is that merchant.
		if(strReportType.equalsIgnoreCase("Admin")) {       	
			// Only 'C', ignoring case, selects the PRODUCTID '1' query. Every other medium, 'P'
			// included, gets the product query with three extra columns.
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				// Each leg has ten columns: id, status, mode, transfer type, sender name, receiver
				// name, amount, commission amount, date and key. The mapping loop reads them in
				// that order.
				StringBuffer adminCashSB = new StringBuffer();
				adminCashSB.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,  TRANSMODE,  TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("), AMOUNT,COMMISSIONAMT,")
				.append(" TRANSACTIONDATE, TRANSACTIONKEY FROM TBLEALEDGER,TBLEAMERCHANT WHERE TRANSFROM = MERCHANTKEY ")
				.append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("  ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append(" ")
				.append(" AND PRODUCTID = '1' ")
				.append(" AND TRANSACTIONTYPE = ").append(str("C")).append("").append(" UNION ALL SELECT")
				.append(" TRANSACTIONDID,TRANSACTIONSTATUS,  TRANSMODE,  TRANSFERTYPE,")
				.append("(SELECT NAME FROM tbleadstrdlr WHERE DSTRDLRCODE = TRANSFROM ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), amount,COMMISSIONAMT,TRANSACTIONDATE, ")
				.append(" TRANSACTIONKEY FROM TBLEALEDGER, TBLEADSTRDLR" +
							"   WHERE TRANSFROM = DSTRDLRCODE ")
				.append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("  ").append(" AND PRODUCTID = '1' ")
				.append(" AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" ORDER BY TRANSACTIONKEY DESC ");
				
				reportBuffer = adminCashSB.toString();
			} else {
				// Same two legs as the 'C' query, joined to TBLEAPRODUCT for PRODUCTNAME. This
				// gives thirteen columns, with PRODUCTID, PRODUCTNAME and PROQUANTITY after
				// TRANSACTIONKEY.
				StringBuffer adminProdSB = new StringBuffer();				
				adminProdSB.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,  TL.TRANSMODE,  TL.TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT  WHERE MERCHANTKEY =")
				.append(str(p_info.getMerchantKey())).append("),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("),")
				.append(" TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY,TL.PRODUCTID,")
				.append(" TP.PRODUCTNAME ,TL.PROQUANTITY FROM TBLEALEDGER TL ,TBLEAMERCHANT TM, TBLEAPRODUCT TP")
				.append(" WHERE TL.TRANSFROM = TM.MERCHANTKEY " +
							" AND TP.PRODUCTID = TL.PRODUCTID")
				.append(" AND TRUNC (TL.TRANSACTIONDATE)").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TM.MERCHANTKEY =").append(str(p_info.getMerchantKey())).append(" AND TL.PRODUCTID != '1'")
				.append(" AND TL.TRANSACTIONTYPE = ").append(str("C")).append(" ").append(" UNION ALL")
				.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE,")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM ")
				.append(" AND MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append("),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO),")
				.append(" TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY,TL.PRODUCTID,")
				.append(" TP.PRODUCTNAME ,TL.PROQUANTITY FROM TBLEALEDGER TL, TBLEADSTRDLR TD, TBLEAPRODUCT TP")
				.append(" WHERE TRANSFROM = DSTRDLRCODE " +
							"AND TP.PRODUCTID = TL.PRODUCTID")
				.append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TD.MERCHANTKEY = ").append(str(p_info.getMerchantKey())).append(" ")
				.append(" AND TL.PRODUCTID != '1'  AND TL.TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" ORDER BY TRANSACTIONKEY DESC ");		
			
				reportBuffer = adminProdSB.toString();
			}
		} else if(strReportType.equalsIgnoreCase("Merchant")) {
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				StringBuffer merCashSB = new StringBuffer();
				merCashSB.append(" SELECT L.TRANSACTIONDID,L.TRANSACTIONSTATUS,L.TRANSMODE,  L.TRANSFERTYPE,")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT  WHERE MERCHANTKEY = TRANSFROM),")
				.append("(SELECT NAME FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = TRANSTO), L.AMOUNT,L.COMMISSIONAMT,")
				.append("L.TRANSACTIONDATE, L.TRANSACTIONKEY  FROM TBLEALEDGER L, TBLEAMERCHANT M, TBLEADSTRDLR D  ")
				.append("WHERE L.TRANSFROM = ").append(str(p_info.getUser())).append(" ")
				.append(" AND L.TRANSFROM = M.MERCHANTKEY AND L.TRANSTO = D.DSTRDLRCODE AND ")
				.append(" TRUNC (L.TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND L.PRODUCTID = '1' ").append(" AND TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" ORDER BY L.TRANSACTIONKEY DESC");	
				
				reportBuffer = merCashSB.toString();								
			} else {
				StringBuffer merProdSB = new StringBuffer();
				merProdSB.append(" SELECT L.TRANSACTIONDID,L.TRANSACTIONSTATUS,L.TRANSMODE,  L.TRANSFERTYPE,")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT  WHERE MERCHANTKEY = TRANSFROM),")
				.append("(SELECT NAME FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = TRANSTO), L.AMOUNT,L.COMMISSIONAMT,")
				.append("L.TRANSACTIONDATE, L.TRANSACTIONKEY, L.PRODUCTID,TP.PRODUCTNAME,L.PROQUANTITY ")
				.append(" FROM TBLEALEDGER L, TBLEAMERCHANT M, TBLEADSTRDLR D , TBLEAPRODUCT TP ")
				.append(" WHERE L.TRANSFROM = ").append(str(p_info.getUser())).append("")
				.append(" AND TP.PRODUCTID = L.PRODUCTID AND L.TRANSFROM = M.MERCHANTKEY ")
				.append(" AND L.TRANSTO = D.DSTRDLRCODE AND TRUNC (L.TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND L.PRODUCTID != '1' AND TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" ORDER BY L.TRANSACTIONKEY DESC ");   
				
				reportBuffer = merProdSB.toString();
			}
    	} else if(strReportType.equalsIgnoreCase("Distributor")) {
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				// Only the first leg looks up the sender in TBLEAMERCHANT, matching its 'M-DST'
				// filter; the other two legs look up both names in TBLEADSTRDLR.
				StringBuffer distCashSB = new StringBuffer();
				distCashSB.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,TRANSMODE,TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME  FROM TBLEAMERCHANT  WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = TRANSTO),  AMOUNT,COMMISSIONAMT,TRANSACTIONDATE, ")
				.append("TRANSACTIONKEY FROM TBLEALEDGER  WHERE TRANSTO = ")
				.append(str(p_info.getUser())).append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("")
				.append(" AND TRANSFERTYPE = 'M-DST' AND PRODUCTID = '1'").append(" AND TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" UNION ALL ")
				.append(" SELECT  TRANSACTIONDID,TRANSACTIONSTATUS,TRANSMODE,TRANSFERTYPE,")
				.append(" (SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM),")
				.append(" (SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), AMOUNT,COMMISSIONAMT,")
				.append(" TRANSACTIONDATE,TRANSACTIONKEY  FROM TBLEALEDGER   ")
				.append(" WHERE TRANSFROM = ").append(str(p_info.getUser())).append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TRANSFERTYPE = 'DST-DLR' AND PRODUCTID = '1'").append(" AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" UNION ALL ")
				.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,  TRANSMODE,  TRANSFERTYPE, ")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM), ")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), AMOUNT,COMMISSIONAMT, ")
				.append(" TRANSACTIONDATE, TRANSACTIONKEY FROM TBLEALEDGER   ")
				.append(" WHERE TRANSTO = ").append(str(p_info.getUser())).append("  AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TRANSFERTYPE = 'DLR-DST'  ").append(" AND TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" AND PRODUCTID = '1' ORDER BY TRANSACTIONKEY DESC");
							
				reportBuffer = distCashSB.toString();				
			} else {
				// Product form of the three distributor legs. The inner join to TBLEAPRODUCT in
				// each leg drops ledger rows whose PRODUCTID has no product row.
				StringBuffer distProdSB = new StringBuffer();
				distProdSB.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME  FROM TBLEAMERCHANT  WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = TRANSTO),  TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, ")
				.append("TL.TRANSACTIONKEY, TL. PRODUCTID, TP.PRODUCTNAME,  TL.PROQUANTITY")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP")
				.append(" WHERE TL.TRANSTO = ").append(str(p_info.getUser())).append(" ")
				.append(" AND TP.PRODUCTID = TL.PRODUCTID AND TRUNC (TL.TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("")
				.append(" AND TL.TRANSFERTYPE = 'M-DST'  AND TL.PRODUCTID != '1' ").append(" AND TL.TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" UNION ALL")
				.append(" SELECT  TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE,")
				.append(" (SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM),")
				.append(" (SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), TL.AMOUNT,TL.COMMISSIONAMT,")
				.append(" TL.TRANSACTIONDATE,TL.TRANSACTIONKEY , TL. PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP ")
				.append(" WHERE TL.TRANSFROM = ").append(str(p_info.getUser())).append(" ")
				.append(" AND TP.PRODUCTID = TL.PRODUCTID AND TRUNC (TL.TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TL.TRANSFERTYPE = 'DST-DLR' AND TL.PRODUCTID != '1'").append(" AND TL.TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" UNION ALL ")
				.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE,")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), AMOUNT,COMMISSIONAMT, ")
				.append(" TL.TRANSACTIONDATE, TL.TRANSACTIONKEY, TL. PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY")
				.append(" FROM TBLEALEDGER TL,TBLEAPRODUCT TP ")
				.append(" WHERE TL.TRANSTO = ").append(str(p_info.getUser())).append(" ")
				.append(" AND TP.PRODUCTID = TL.PRODUCTID AND TRUNC (TL.TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TL.TRANSFERTYPE = 'DLR-DST' AND TL.TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND TL.PRODUCTID != '1' ORDER BY TRANSACTIONKEY DESC");						
			
				reportBuffer = distProdSB.toString();				
			}
    	} else if(strReportType.equalsIgnoreCase("Dealer")) {
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				StringBuffer dlrCashSB = new StringBuffer();
				dlrCashSB.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,TRANSMODE,TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), AMOUNT,COMMISSIONAMT, ")
				.append("TRANSACTIONDATE,TRANSACTIONKEY FROM TBLEALEDGER  ")
				.append("WHERE TRANSTO = ").append(str(p_info.getUser())).append(" ")           	
				.append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TRANSFERTYPE = 'M-DLR' AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND PRODUCTID = '1'")
				.append(" UNION ALL ")
				.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,  TRANSMODE,  ")
				.append("TRANSFERTYPE,(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), AMOUNT,COMMISSIONAMT,")
				.append(" TRANSACTIONDATE, TRANSACTIONKEY  FROM TBLEALEDGER   ")
				.append(" WHERE TRANSFROM = ").append(str(p_info.getUser())).append(" AND TRUNC (TRANSACTIONDATE) ").append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("")
				.append(" AND TRANSFERTYPE = 'DLR-DST' AND PRODUCTID = '1'").append(" AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" UNION ALL")
				.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS,")
				.append(" TRANSMODE,  TRANSFERTYPE,(SELECT NAME FROM TBLEADSTRDLR ")
				.append(" WHERE DSTRDLRCODE = TRANSFROM),(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO),")
				.append(" AMOUNT,COMMISSIONAMT,TRANSACTIONDATE, TRANSACTIONKEY FROM TBLEALEDGER ")
				.append(" WHERE TRANSTO = ").append(str(p_info.getUser())).append(" AND TRUNC (TRANSACTIONDATE)")
				.append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("  ")
				.append(" AND TRANSFERTYPE = 'DST-DLR'  AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND PRODUCTID = '1'").append(" ORDER BY TRANSACTIONKEY DESC");
			
				reportBuffer = dlrCashSB.toString();
			} else {
				// Same three dealer legs with TBLEAPRODUCT joined on PRODUCTID and PRODUCTID '1'
				// excluded, giving the thirteen-column product layout.
				StringBuffer dlrProdSB = new StringBuffer();
				dlrProdSB.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE, ")
				.append("(SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO),TL.AMOUNT,TL.COMMISSIONAMT, ")
				.append("TL.TRANSACTIONDATE,TL.TRANSACTIONKEY, TL. PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY ")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP ")
				.append(" WHERE TL.TRANSTO = ").append(str(p_info.getUser())).append(" ")	           	
				.append(" AND TP.PRODUCTID = TL.PRODUCTID  AND TRUNC (TL.TRANSACTIONDATE) ").append(" BETWEEN ")
				.append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TL.TRANSFERTYPE = 'M-DLR' AND TL.TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND TL.PRODUCTID != '1'")
				.append(" UNION ALL ")
				.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE, ")
				.append(" TL.TRANSFERTYPE,(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSFROM),")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), TL.AMOUNT,TL.COMMISSIONAMT,")
				.append(" TL.TRANSACTIONDATE, TL.TRANSACTIONKEY, TL. PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP ")
				.append(" WHERE TL.TRANSFROM = ").append(str(p_info.getUser())).append(" ")
				.append(" AND TP.PRODUCTID = TL.PRODUCTID  AND TRUNC (TL.TRANSACTIONDATE) ").append(" BETWEEN ")
				.append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("")
				.append(" AND TL.TRANSFERTYPE = 'DLR-DST' AND TL.PRODUCTID != '1'")
				.append(" AND TL.TRANSACTIONTYPE = ").append(str("C")).append("") 
				.append(" UNION ALL ")
				.append(" SELECT  TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,")
				.append(" TL.TRANSMODE, TL.TRANSFERTYPE,(SELECT NAME FROM TBLEADSTRDLR ")
				.append(" WHERE DSTRDLRCODE = TRANSFROM),(SELECT NAME  FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO),")
				.append(" TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY,")
				.append(" TL. PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY  ")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP ")
				.append(" WHERE TRANSTO = ").append(str(p_info.getUser())).append(" ")
				.append(" AND TP.PRODUCTID = TL.PRODUCTID AND TRUNC (TL.TRANSACTIONDATE)")
				.append(" BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append(" ")
				.append(" AND TL.TRANSFERTYPE = 'DST-DLR'  AND TL.TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND TL.PRODUCTID != '1' ORDER BY TRANSACTIONKEY DESC");	
				
				reportBuffer = dlrProdSB.toString();
			}
    	}
		
		// All eight queries run through this one call and share the mapping loop below. Their
		// layouts differ only by the three trailing product columns.
		vecResultSet = fireSqlQuery(reportBuffer);
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		// Sized by row count, so empty rows leave trailing null slots, as in getCreditReversal.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			// One pass per row. setFrom and setTo here receive the names produced by the
			// subselects, not party codes.
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				// TRANSACTIONDID becomes the request id. The next three columns are stored as raw
				// strings for status, mode and transfer type.
				arrCreditTransfer[k].setRequestID((String) itrResultSetLine.next());
				arrCreditTransfer[k].setStatus((String) itrResultSetLine.next());
				arrCreditTransfer[k].setMode((String) itrResultSetLine.next());   
				arrCreditTransfer[k].setType((String) itrResultSetLine.next());
				arrCreditTransfer[k].setFrom((String) itrResultSetLine.next());
				arrCreditTransfer[k].setTo((String) itrResultSetLine.next());    
				Number nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setAmount(nAmount.doubleValue());
				}			
				// A null COMMISSIONAMT leaves setCommAmt uncalled, the same rule as AMOUNT.
				Number nCommAmt = (Number)itrResultSetLine.next();
				if(nCommAmt != null) {
					arrCreditTransfer[k].setCommAmt(nCommAmt.doubleValue());
				}
				// TRANSACTIONDATE is cast to java.util.Date, which java.sql.Date and
				// java.sql.Timestamp both extend.
				arrCreditTransfer[k].setTransferDate((Date) itrResultSetLine.next());
				// skip TRANSACTIONKEY
				itrResultSetLine.next();
				// Reads the three trailing product columns only when the medium is 'P', ignoring
				// case. For 'C' the row ends at TRANSACTIONKEY.
				if(p_info.getMedium().equalsIgnoreCase("P")) {
					arrCreditTransfer[k].setProductID((String) itrResultSetLine.next());
					arrCreditTransfer[k].setProductName((String) itrResultSetLine.next());
					// PROQUANTITY is narrowed with intValue, which drops any fraction; for
					// example, 2.5 becomes 2.
					Number nQty = (Number)itrResultSetLine.next();
					if(nQty != null) {
						arrCreditTransfer[k].setQuantity(nQty.intValue());
					}
				}
				// The caller's medium is copied onto every row, so consumers can tell which column
				// layout filled it.
				arrCreditTransfer[k].setMedium(p_info.getMedium());				
				k++;
			}
		}
		// Order follows TRANSACTIONKEY descending from the query.
		return arrCreditTransfer;
	}

	/**
	 * Lists ledger transfers between p_info.getUser() and the single code p_info.getDstrDlrCode().
	 * For 'Merchant' these are transfers the user sent to that code. For 'Distributor' they are
	 * 'DST-DLR' rows sent to it and 'DLR-DST' rows received from it. No date filter is applied, so
	 * every matching transfer returns, highest TRANSACTIONKEY first. Medium handling and mapping
	 * match getCreditReport.
	 */
	public CreditTransferInfo[] getCreditReportDistDlrWise(CreditTransferInfo p_info) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		// Remains empty for report types other than 'Merchant' and 'Distributor', and that empty
		// text is then passed to fireSqlQuery.
		String reportBuffer = "";
		String strReportType = p_info.getReportType();
		
		if(strReportType.equalsIgnoreCase("Merchant")) { 
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				// The joins to TBLEAMERCHANT and TBLEADSTRDLR mean rows appear only when the user
				// is a merchant key and the code names an existing TBLEADSTRDLR row.
				StringBuffer merCashSB = new StringBuffer();
				merCashSB.append(" SELECT   TL.TRANSACTIONDID, TL.TRANSACTIONSTATUS, TL.TRANSMODE,")
				.append("TL.TRANSFERTYPE, (SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), ")
				.append("TL.AMOUNT,TL.COMMISSIONAMT,  TL.TRANSACTIONDATE, TL.TRANSACTIONKEY  FROM TBLEALEDGER TL,")
				.append("TBLEAMERCHANT M, TBLEADSTRDLR D  WHERE TL.TRANSFROM = ").append(str(p_info.getUser())).append("")
				.append(" AND TL.PRODUCTID = '1'  AND TRANSACTIONTYPE = ").append(str("C")).append("")
				.append(" AND TL.TRANSFROM = M.MERCHANTKEY AND TL.TRANSTO = D.DSTRDLRCODE")
				.append(" AND DSTRDLRCODE = ").append(str(p_info.getDstrDlrCode())).append(" ORDER BY TRANSACTIONKEY DESC");
				
				reportBuffer = merCashSB.toString();
			} else {
				StringBuffer merProdSB = new StringBuffer();
				merProdSB.append(" SELECT  TL.TRANSACTIONDID, TL.TRANSACTIONSTATUS, TL.TRANSMODE,")
				.append("TL.TRANSFERTYPE, (SELECT MERCHANTNAME FROM TBLEAMERCHANT WHERE MERCHANTKEY = TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE = TRANSTO), ")
				.append("TL.AMOUNT,TL.COMMISSIONAMT, TL.TRANSACTIONDATE, TL.TRANSACTIONKEY,")
				.append(" TL.PRODUCTID, TP.PRODUCTNAME, TL.PROQUANTITY FROM TBLEALEDGER TL,")
				.append("TBLEAMERCHANT M,TBLEAPRODUCT TP, TBLEADSTRDLR D  WHERE TL.TRANSFROM = ")
				.append(str(p_info.getUser())).append("").append(" AND TL.PRODUCTID != '1'  AND TRANSACTIONTYPE = ")
				.append(str("C")).append(" ")
				.append(" AND TL.PRODUCTID = TP.PRODUCTID AND TL.TRANSFROM = M.MERCHANTKEY AND ")
				.append(" TL.TRANSTO = D.DSTRDLRCODE AND DSTRDLRCODE = ").append(str(p_info.getDstrDlrCode())).append(" ")
				.append(" ORDER BY TRANSACTIONKEY DESC");
			
				reportBuffer = merProdSB.toString();
			}					
		} else if(strReportType.equalsIgnoreCase("Distributor")) {
			// Covers both directions between the same pair: the user as sender with 'DST-DLR' and
			// the user as receiver with 'DLR-DST'. Both name lookups use TBLEADSTRDLR.
			if(p_info.getMedium().equalsIgnoreCase("C")) {
				StringBuffer distCashSB = new StringBuffer();
				distCashSB.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS, TRANSMODE,TRANSFERTYPE, ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")				
				.append("AMOUNT,COMMISSIONAMT,TRANSACTIONDATE,  TRANSACTIONKEY   FROM ")
				.append("TBLEALEDGER WHERE  TRANSFROM =").append(str(p_info.getUser())).append("  AND  ")
				.append("TRANSTO = ").append(str(p_info.getDstrDlrCode())).append("") 
				.append(" AND PRODUCTID = '1' AND TRANSFERTYPE='DST-DLR' AND TRANSACTIONTYPE = " ).append(str("C")).append("")  
				.append(" UNION ALL ")            
				.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS, TRANSMODE,TRANSFERTYPE,")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")
				.append(" AMOUNT,COMMISSIONAMT,TRANSACTIONDATE, TRANSACTIONKEY FROM TBLEALEDGER")
				.append(" WHERE TRANSTO = ").append(str(p_info.getUser())).append("   AND  TRANSFROM =")
				.append(str(p_info.getDstrDlrCode())).append("") 
				.append(" AND PRODUCTID = '1' AND TRANSFERTYPE ='DLR-DST' AND TRANSACTIONTYPE = ") 
				.append(str("C")).append("") 
				.append(" ORDER BY TRANSACTIONKEY DESC");				
			
				reportBuffer = distCashSB.toString();
			} else {
				StringBuffer distProdSB = new StringBuffer();
				distProdSB.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE, ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
				.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO), ")				
				.append("TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY ,")
				.append(" TL.PRODUCTID,  TP.PRODUCTNAME,TL.PROQUANTITY ")
				.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP")
				.append(" WHERE  TL.TRANSFROM =").append(str(p_info.getUser())).append("  AND  ")
				.append("TL.TRANSTO = ").append(str(p_info.getDstrDlrCode())).append("")
				.append(" AND TL.PRODUCTID = TP.PRODUCTID AND TL.TRANSFERTYPE='DST-DLR' AND TRANSACTIONTYPE = " ).append(str("C")).append("")
				.append(" AND TL.PRODUCTID != '1'")  
				.append(" UNION ALL ") 
				.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS, TL.TRANSMODE,TL.TRANSFERTYPE,")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
				.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")
				.append(" TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY, TL.PRODUCTID, TP.PRODUCTNAME,")
				.append(" TL.PROQUANTITY  FROM TBLEALEDGER TL ,TBLEAPRODUCT TP")
				.append(" WHERE TL.TRANSTO = ").append(str(p_info.getUser())).append("   AND  TL.TRANSFROM =")
				.append(str(p_info.getDstrDlrCode())).append("") 
				.append(" AND TL.PRODUCTID = TP.PRODUCTID AND TL.TRANSFERTYPE ='DLR-DST' AND TL.TRANSACTIONTYPE = ").append(str("C")).append(" ")
				.append(" AND TL.PRODUCTID != '1'")
				.append(" ORDER BY TRANSACTIONKEY DESC");
			
				reportBuffer = distProdSB.toString();
			}					
		}
		// Mapped the same way as in getCreditReport: ten shared columns, then product columns for
		// medium 'P'.
		vecResultSet = fireSqlQuery(reportBuffer);
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		// Row-count sizing again, with null trailing slots for any skipped empty rows.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				arrCreditTransfer[k].setRequestID((String) itrResultSetLine.next());
				arrCreditTransfer[k].setStatus((String) itrResultSetLine.next());
				arrCreditTransfer[k].setMode((String) itrResultSetLine.next());   
				arrCreditTransfer[k].setType((String) itrResultSetLine.next());
				arrCreditTransfer[k].setFrom((String) itrResultSetLine.next());
				arrCreditTransfer[k].setTo((String) itrResultSetLine.next());    
				Number nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setAmount(nAmount.doubleValue());
				}			
				Number nCommAmt = (Number)itrResultSetLine.next();
				if(nCommAmt != null) {
					arrCreditTransfer[k].setCommAmt(nCommAmt.doubleValue());
				}
				arrCreditTransfer[k].setTransferDate((Date) itrResultSetLine.next());
				// skip TRANSACTIONKEY
				itrResultSetLine.next();
				// Only 'P' reads PRODUCTID, PRODUCTNAME and PROQUANTITY; for 'C' nothing follows
				// the skipped key.
				if(p_info.getMedium().equalsIgnoreCase("P")) {
					arrCreditTransfer[k].setProductID((String) itrResultSetLine.next());
					arrCreditTransfer[k].setProductName((String) itrResultSetLine.next());
					Number nQty = (Number)itrResultSetLine.next();
					if(nQty != null) {
						arrCreditTransfer[k].setQuantity(nQty.intValue());
					}
				}
				arrCreditTransfer[k].setMedium(p_info.getMedium());				
				k++;
			}
		}
		return arrCreditTransfer;
	}

	// Credit transfers between a distributor and one of its FOS
	public CreditTransferInfo[] getDistCreditRptForFos(CreditTransferInfo p_info) {
		// Both legs are limited by TRUNC(TRANSACTIONDATE) between p_info.getFromDate() and
		// getToDate(). The user is the sender in 'DST-FOS' rows and the receiver in 'FOS-DST'
		// rows, with p_info.getDstrDlrCode() as the other side.
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		String reportBuffer = "";
		
		// Medium 'C' keeps PRODUCTID '1'. Any other medium selects the thirteen-column product
		// form with PRODUCTID '1' excluded.
		if(p_info.getMedium().equalsIgnoreCase("C")) {
			StringBuffer distCashSB = new StringBuffer();
			distCashSB.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS, TRANSMODE,TRANSFERTYPE, ")
			.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
			.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")				
			.append("AMOUNT,COMMISSIONAMT,TRANSACTIONDATE,  TRANSACTIONKEY   FROM ")
			.append("TBLEALEDGER WHERE  TRANSFROM =").append(str(p_info.getUser())).append("  AND  ")
			.append("TRANSTO = ").append(str(p_info.getDstrDlrCode())).append("") 
			.append(" AND PRODUCTID = '1' AND TRANSFERTYPE='DST-FOS' AND TRANSACTIONTYPE = " ).append(str("C")).append("")  
			.append(" AND TRUNC(TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 
			.append(" UNION ALL ")            
			.append(" SELECT TRANSACTIONDID,TRANSACTIONSTATUS, TRANSMODE,TRANSFERTYPE,")
			.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
			.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")
			.append(" AMOUNT,COMMISSIONAMT,TRANSACTIONDATE, TRANSACTIONKEY FROM TBLEALEDGER")
			.append(" WHERE TRANSTO = ").append(str(p_info.getUser())).append("   AND  TRANSFROM =")
			.append(str(p_info.getDstrDlrCode())).append("") 
			.append(" AND PRODUCTID = '1' AND TRANSFERTYPE ='FOS-DST' AND TRANSACTIONTYPE = ") 
			.append(str("C")).append("") 
			.append(" AND TRUNC(TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 				
			.append(" ORDER BY TRANSACTIONKEY DESC");				
			
			reportBuffer = distCashSB.toString();
		} else {
			// In the second leg the TBLEAPRODUCT join condition comes after the type filters; its
			// place in the WHERE clause does not change which rows match.
			StringBuffer distProdSB = new StringBuffer();
			distProdSB.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS,TL.TRANSMODE,TL.TRANSFERTYPE, ")
			.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
			.append("(SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO), ")				
			.append("TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY ," )
			.append(" TL.PRODUCTID,  TP.PRODUCTNAME,TL.PROQUANTITY ")
			.append(" FROM TBLEALEDGER TL, TBLEAPRODUCT TP")
			.append(" WHERE  TL.TRANSFROM =").append(str(p_info.getUser())).append("  AND  ")
			.append("TL.TRANSTO = ").append(str(p_info.getDstrDlrCode())).append("")
			.append(" AND TL.PRODUCTID = TP.PRODUCTID AND TL.TRANSFERTYPE='DST-FOS' AND TRANSACTIONTYPE = " ).append(str("C")).append("")
			.append(" AND TL.PRODUCTID != '1'") 
			.append(" AND TRUNC(TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 
			.append(" UNION ALL ") 
			.append(" SELECT TL.TRANSACTIONDID,TL.TRANSACTIONSTATUS, TL.TRANSMODE,TL.TRANSFERTYPE,")
			.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSFROM), ")
			.append(" (SELECT NAME FROM TBLEADSTRDLR WHERE DSTRDLRCODE =TRANSTO),")
			.append(" TL.AMOUNT,TL.COMMISSIONAMT,TL.TRANSACTIONDATE, TL.TRANSACTIONKEY, TL.PRODUCTID, TP.PRODUCTNAME,")
			.append(" TL.PROQUANTITY  FROM TBLEALEDGER TL ,TBLEAPRODUCT TP")
			.append(" WHERE TL.TRANSTO = ").append(str(p_info.getUser())).append("   AND  TL.TRANSFROM =")
			.append(str(p_info.getDstrDlrCode())).append("") 
			.append(" AND TL.TRANSFERTYPE ='FOS-DST' AND TL.TRANSACTIONTYPE = ").append(str("C")).append(" ")
			.append(" AND TL.PRODUCTID != '1'")
			.append(" AND TL.PRODUCTID = TP.PRODUCTID")
			.append(" AND TRUNC(TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 
			.append(" ORDER BY TRANSACTIONKEY DESC");				
			
			reportBuffer = distProdSB.toString();
		}					
		// Shares getCreditReport's ten-plus-three column mapping; only the WHERE clauses differ.
		vecResultSet = fireSqlQuery(reportBuffer);
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		// Sized by row count; skipped empty rows leave null slots at the end.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				arrCreditTransfer[k].setRequestID((String) itrResultSetLine.next());
				arrCreditTransfer[k].setStatus((String) itrResultSetLine.next());
				arrCreditTransfer[k].setMode((String) itrResultSetLine.next());   
				arrCreditTransfer[k].setType((String) itrResultSetLine.next());
				arrCreditTransfer[k].setFrom((String) itrResultSetLine.next());
				arrCreditTransfer[k].setTo((String) itrResultSetLine.next());    
				Number nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setAmount(nAmount.doubleValue());
				}			
				Number nCommAmt = (Number)itrResultSetLine.next();
				if(nCommAmt != null) {
					arrCreditTransfer[k].setCommAmt(nCommAmt.doubleValue());
				}
				arrCreditTransfer[k].setTransferDate((Date) itrResultSetLine.next());
				// skip TRANSACTIONKEY
				itrResultSetLine.next();
				// The product columns are read only for 'P', so a 'C' row stops at TRANSACTIONKEY.
				if(p_info.getMedium().equalsIgnoreCase("P")) {
					arrCreditTransfer[k].setProductID((String) itrResultSetLine.next());
					arrCreditTransfer[k].setProductName((String) itrResultSetLine.next());
					Number nQty = (Number)itrResultSetLine.next();
					if(nQty != null) {
						arrCreditTransfer[k].setQuantity(nQty.intValue());
					}
				}
				arrCreditTransfer[k].setMedium(p_info.getMedium());				
				k++;
			}
		}
		return arrCreditTransfer;
	}
	
	/**
	 * Looks up TBLEADSTRDLR rows for one merchant by mobile number and p_type, joined to
	 * TBLEAMERCHANT for its NOTIFYSMS, STATUS and MERCHANTNAME. Returns null when the query yields
	 * nothing. Otherwise it returns a CreditTransferInfo built from the last non-empty row.
	 */
	public CreditTransferInfo getDlrDistFromMoblieNo(String p_merchantKey, String p_mobileNo, String p_type) {
		CreditTransferInfo creditTransferInfo = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		StringBuffer queryStrBuf = new StringBuffer();
		// Seven columns: party code, party status, type and mobile-verified flag, then the
		// merchant's NOTIFYSMS, STATUS and MERCHANTNAME. The setters below take them in this
		// order.
		queryStrBuf.append("SELECT TD.DSTRDLRCODE, TD.STATUS, TD.TYPE, TD.MOBVERIFIED,TM.NOTIFYSMS,TM.STATUS,TM.MERCHANTNAME ");		
		queryStrBuf.append(" FROM TBLEADSTRDLR TD,TBLEAMERCHANT TM ");
		queryStrBuf.append(" WHERE TD.MERCHANTKEY = ").append(str(p_merchantKey)).append(" AND TD.MOBILENO = ").append(str(p_mobileNo));
		queryStrBuf.append(" AND TD.TYPE = ").append(str(p_type)).append("");
		queryStrBuf.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY ");
		
		vecResultSet = fireSqlQuery(queryStrBuf.toString());

		if(vecResultSet == null||vecResultSet.isEmpty()){
			return creditTransferInfo;
		}
		// Created before the loop, so a result whose rows are all empty Collections returns an
		// empty object rather than null.
		creditTransferInfo = new CreditTransferInfo();
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext(); k++) {
			collResultSetLine = (Collection) itrResultSet.next();
			if (collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for (Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				// A fresh object per row means that if two rows match, only the second one
				// survives.
				creditTransferInfo = new CreditTransferInfo();
				// The party code is stored as From for type 'D' and as To for types 'L' and 'F',
				// matched case-insensitively.
				if(p_type.equalsIgnoreCase("D")) {
					creditTransferInfo.setFrom((String) itrResultSetLine.next());
				}
				if(p_type.equalsIgnoreCase("L") || p_type.equalsIgnoreCase("F")) {
					creditTransferInfo.setTo((String) itrResultSetLine.next());
				}  
				// Status and the five columns after it are read for every type, after the code
				// column.
				creditTransferInfo.setStatus((String) itrResultSetLine.next());
				creditTransferInfo.setType((String) itrResultSetLine.next());
				creditTransferInfo.setMobileVerified((String) itrResultSetLine.next());
				creditTransferInfo.setNotifySMS((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantStatus((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantName((String) itrResultSetLine.next());
			}
		}
		// Null only when the query result itself was null or empty.
		return creditTransferInfo;
	}
	
	/**
	 * Returns true when dlrCode is an active ('A') type 'L' row that has an active merchant,
	 * shares distKey's MERCHANTKEY, and has PARENETKEY equal to distKey or null. An unknown
	 * distKey makes the MERCHANTKEY subquery return no row, so nothing matches and the answer is
	 * false.
	 */
	public boolean checkValidDealer(String distKey, String dlrCode) {
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		boolean bValidDlr = false;
		int nCount = 0;		
		StringBuffer strToCheckDlrBuf = new StringBuffer();
		strToCheckDlrBuf.append("SELECT count(*) FROM TBLEADSTRDLR TD, TBLEAMERCHANT TM WHERE TD.TYPE = ").append(str("L"))
		.append(" AND TD.STATUS = ").append(str("A")).append("   ")
		.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY  AND TM.STATUS = ").append(str("A")).append("") 
		.append(" AND (TD.PARENETKEY = ").append(str(distKey)).append(" OR TD.PARENETKEY IS NULL)") 
		.append(" AND TD.MERCHANTKEY = (SELECT MERCHANTKEY FROM TBLEADSTRDLR ")
		.append(" WHERE DSTRDLRCODE = ").append(str(distKey)).append(")")
		.append("   AND TD.DSTRDLRCODE = ").append(str(dlrCode)).append("");
		
		vecResultSet = fireSqlQuery(strToCheckDlrBuf.toString());
		
		// A null or empty result gives false without reading a count.
		if(vecResultSet == null||vecResultSet.isEmpty()){
			return bValidDlr;
		}
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				// COUNT(*) is never null, so the cast and intValue always get a value; the single
				// count row sets nCount.
				nCount = ((Number)itrResultSetLine.next()).intValue();																												
			}
		}

		// Any count of one or more gives true; zero gives false.
		if(nCount == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same lookup as getDlrDistFromMoblieNo but matched on TERMINALNO. Here the code column is
	 * stored only for type 'D' (as From) and type 'L' (as To).
	 */
	public CreditTransferInfo getDlrDistFromPosNo(String p_merchantKey, String p_terminalNo, String p_type) {
		CreditTransferInfo creditTransferInfo = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		StringBuffer queryStrBuf = new StringBuffer();
		queryStrBuf.append("SELECT TD.DSTRDLRCODE, TD.STATUS, TD.TYPE, TD.MOBVERIFIED,TM.NOTIFYSMS,TM.STATUS,TM.MERCHANTNAME");
		queryStrBuf.append(" FROM TBLEADSTRDLR TD,TBLEAMERCHANT TM ");
		queryStrBuf.append(" WHERE TD.MERCHANTKEY = ").append(str(p_merchantKey)).append(" AND  TD.TERMINALNO = ");
		queryStrBuf.append(str(p_terminalNo)).append(" AND TD.TYPE = ").append(str(p_type)).append("");
		queryStrBuf.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY ");
		
		vecResultSet = fireSqlQuery(queryStrBuf.toString());

		if(vecResultSet == null||vecResultSet.isEmpty()){
			return creditTransferInfo;
		}
		// Returned as an empty object if every row turns out to be an empty Collection.
		creditTransferInfo = new CreditTransferInfo();
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext(); k++) {
			collResultSetLine = (Collection) itrResultSet.next();
			if (collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for (Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				// Replaced per row, so the last non-empty row wins.
				creditTransferInfo = new CreditTransferInfo();
				if(p_type.equalsIgnoreCase("D")) {
					creditTransferInfo.setFrom((String) itrResultSetLine.next());
				}
				if(p_type.equalsIgnoreCase("L")) {
					creditTransferInfo.setTo((String) itrResultSetLine.next());
				}  
				creditTransferInfo.setStatus((String) itrResultSetLine.next());
				creditTransferInfo.setType((String) itrResultSetLine.next());
				creditTransferInfo.setMobileVerified((String) itrResultSetLine.next());
				creditTransferInfo.setNotifySMS((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantStatus((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantName((String) itrResultSetLine.next());
			}
		}
		return creditTransferInfo;
	}
	
	/**
	 * Lists the code and name of every active type 'L' row that has an active merchant, shares
	 * p_distKey's MERCHANTKEY, and has PARENETKEY equal to p_distKey or null. This is the filter
	 * checkValidDealer applies to one code, so a listed code passes that check at query time.
	 * There is no ORDER BY, so rows come in whatever order the database returns.
	 */
	public CreditTransferInfo[] getCreditDlrByDistList(String p_distKey) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;		
		StringBuffer strToDlrListBuf = new StringBuffer();
		strToDlrListBuf.append(" SELECT TD.DSTRDLRCODE, TD.NAME FROM TBLEADSTRDLR TD, TBLEAMERCHANT TM  WHERE TD.TYPE = ")
		.append(str("L")).append("  AND TD.STATUS = ").append(str("A")).append("")
		.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY  AND TM.STATUS = ").append(str("A")).append("  ")
		.append(" AND (TD.PARENETKEY = ").append(str(p_distKey)).append(" OR TD.PARENETKEY IS NULL)")
		.append(" AND TD.MERCHANTKEY = (SELECT MERCHANTKEY")
		.append(" FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ")
		.append(str(p_distKey)).append(")");
		
		vecResultSet = fireSqlQuery(strToDlrListBuf.toString());
				
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
				
		// Sized by row count, with null trailing slots for skipped empty rows.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				// Codes go into To and names into ToName, two columns per row.
				arrCreditTransfer[k].setTo((String)itrResultSetLine.next());										
				arrCreditTransfer[k].setToName((String)itrResultSetLine.next());
				k++;
			}
		}
		return arrCreditTransfer;
	}

	/**
	 * Chooses between two distributor lists by calling hasParentDistributor first. A dealer with
	 * no parent gets every active type 'D' row of its merchant. A dealer with a parent gets only
	 * the row whose code equals that PARENETKEY. Both lists require an active merchant with
	 * DLRTODSTRTRANSFER 'Y', so any other flag value gives an empty list.
	 */
	public CreditTransferInfo[] getCreditDistByDlrList(String p_dlrKey) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;		
		StringBuffer strToDistListBuf = null;

		// This extra query runs before the list query. Its false result also covers codes with no
		// TBLEADSTRDLR row at all; those take this branch, where the MERCHANTKEY subquery finds
		// nothing and the list comes back empty.
		if(!hasParentDistributor(p_dlrKey)) {    		
			strToDistListBuf = new StringBuffer();
			strToDistListBuf.append("SELECT TD.DSTRDLRCODE, TD.NAME FROM TBLEADSTRDLR TD,TBLEAMERCHANT TM WHERE  TD.TYPE =")
			.append(str("D")).append(" AND TD.STATUS = ").append(str("A")).append(" ") 
			.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY  AND TM.STATUS = ").append(str("A")).append(" AND ")
			.append(" TD.MERCHANTKEY = (SELECT MERCHANTKEY FROM TBLEADSTRDLR WHERE ")
			.append(" DSTRDLRCODE = ").append(str(p_dlrKey)).append(") AND TM.DLRTODSTRTRANSFER = 'Y'"); 						
		}
		else
		{
			// The PARENETKEY subquery limits the result to rows whose code equals the dealer's
			// parent key, still subject to type 'D', active status and the same merchant.
			strToDistListBuf = new StringBuffer();    		
			strToDistListBuf.append("SELECT TD.DSTRDLRCODE, TD.NAME ")
			.append(" FROM TBLEADSTRDLR TD, TBLEAMERCHANT TM WHERE TD.TYPE = ")
			.append(str("D")).append(" AND TD.STATUS = ").append(str("A")).append(" ")
			.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY AND TM.STATUS = ").append(str("A")).append(" ")
			.append(" AND TD.MERCHANTKEY = (SELECT MERCHANTKEY FROM TBLEADSTRDLR")
			.append(" WHERE DSTRDLRCODE = ").append(str(p_dlrKey)).append(") AND TD.DSTRDLRCODE = (SELECT PARENETKEY")
			.append(" FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ")
			.append(str(p_dlrKey)).append(")").append(" AND TM.DLRTODSTRTRANSFER = 'Y'");
		}    	
		
		vecResultSet = fireSqlQuery(strToDistListBuf.toString());
		
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		
		// Each row fills To with the code and ToName with the name; the array is sized by row
		// count.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {										
				arrCreditTransfer[k] = new CreditTransferInfo();
				arrCreditTransfer[k].setTo((String)itrResultSetLine.next());
				arrCreditTransfer[k].setToName((String)itrResultSetLine.next());
				k++;
			}
		}
		return arrCreditTransfer;
	}
	
	/**
	 * Counts TBLEADSTRDLR rows with code p_dlrCode and a non-null PARENETKEY; any count above zero
	 * means true. It checks only that some parent key is set, not that parent's type or status.
	 */
	private boolean hasParentDistributor(String p_dlrCode) {
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		boolean bValidDlr = false;
		int nCount = 0;		
		StringBuffer strFreeDlrCheckBuf = new StringBuffer();
		strFreeDlrCheckBuf.append("SELECT COUNT(*) From TBLEADSTRDLR WHERE  DSTRDLRCODE = ")
		.append(str(p_dlrCode)).append(" AND PARENETKEY IS NOT NULL ");
		
		vecResultSet = fireSqlQuery(strFreeDlrCheckBuf.toString());
		
		// A null or empty result is treated as having no parent.
		if(vecResultSet == null||vecResultSet.isEmpty()){
			return bValidDlr;
		}
		
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				nCount = ((Number)itrResultSetLine.next()).intValue();																												
			}
		}

		if(nCount == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reports transfers that p_info.getMerchantKey() sent to any TBLEADSTRDLR row within the date
	 * range, with commission rate and amount, newest date first and TRANSACTIONKEY breaking ties.
	 * Medium 'C' keeps PRODUCTID equal to str(ITZEASConstants.PRODUCT_CASH); any other medium
	 * excludes that id and adds product columns. There is no TRANSACTIONTYPE filter, and the
	 * receiver's code and name are both returned.
	 */
	public CreditTransferInfo[] getCommissionReportForMerchant(CreditTransferInfo p_info) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		String reportBuffer = "";
		if(p_info.getMedium().equalsIgnoreCase("C")) {
			StringBuffer adminCashSB = new StringBuffer();
			// TRANSACTIONKEY comes last in both layouts, after the product columns in the product
			// query, so the mapping loop skips it with one call at the end.
			adminCashSB.append(" SELECT L.TRANSACTIONDID,L.TRANSMODE,L.AMOUNT,L.COMMISSION, L.COMMISSIONAMT,")
			.append(" L.TRANSACTIONDATE,L.TRANSTO,TD.NAME,L.TRANSACTIONKEY ")
			.append("FROM TBLEALEDGER L,TBLEADSTRDLR TD  WHERE TD.DSTRDLRCODE = L.TRANSTO ") 
			.append("  AND L.TRANSFROM = ").append(str(p_info.getMerchantKey())).append("") 
			.append(" AND L.PRODUCTID = ").append(str(ITZEASConstants.PRODUCT_CASH)).append("")
			.append(" AND TRUNC(L.TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 
			.append(" ORDER BY  L.TRANSACTIONDATE DESC,L.TRANSACTIONKEY DESC");				
			
			reportBuffer = adminCashSB.toString();
		} else {
			StringBuffer adminProdSB = new StringBuffer();				
			// Twelve columns: the eight shared ones, then PRODUCTID, PRODUCTNAME and PROQUANTITY,
			// then TRANSACTIONKEY.
			adminProdSB.append(" SELECT L.TRANSACTIONDID,L.TRANSMODE,L.AMOUNT,L.COMMISSION, L.COMMISSIONAMT,")
			.append(" L.TRANSACTIONDATE,L.TRANSTO, TD.NAME,L.PRODUCTID,TP.PRODUCTNAME,L.PROQUANTITY,L.TRANSACTIONKEY ")
			.append(" FROM TBLEALEDGER L,TBLEAPRODUCT TP, TBLEADSTRDLR TD WHERE TP.PRODUCTID = L.PRODUCTID  ")
			.append("AND TD.DSTRDLRCODE = L.TRANSTO  AND L.TRANSFROM = ")
			.append(str(p_info.getMerchantKey())).append(" AND L.PRODUCTID != ").append(str(ITZEASConstants.PRODUCT_CASH)).append("")
			.append(" AND TRUNC(L.TRANSACTIONDATE) BETWEEN ").append(str(p_info.getFromDate())).append(" AND ").append(str(p_info.getToDate())).append("") 
			.append(" ORDER BY  L.TRANSACTIONDATE DESC,L.TRANSACTIONKEY DESC");		
			
			reportBuffer = adminProdSB.toString();
		}
		
		// Rows from the 'C' query have nine columns and product rows twelve; one loop body reads
		// both.
		vecResultSet = fireSqlQuery(reportBuffer);
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		// Sized by row count; skipped empty rows leave null slots at the end.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				arrCreditTransfer[k] = new CreditTransferInfo();
				arrCreditTransfer[k].setRequestID((String) itrResultSetLine.next());
				arrCreditTransfer[k].setMode((String) itrResultSetLine.next());
				Number nAmount = (Number)itrResultSetLine.next();
				if(nAmount != null) {
					arrCreditTransfer[k].setAmount(nAmount.doubleValue());
				}
				// COMMISSION is stored as the rate and COMMISSIONAMT as the amount. A null in
				// either leaves its setter uncalled.
				Number nCommRate = (Number)itrResultSetLine.next();
				if(nCommRate != null) {
					arrCreditTransfer[k].setCommRate(nCommRate.doubleValue());
				}
				Number nCommAmt = (Number)itrResultSetLine.next();
				if(nCommAmt != null) {
					arrCreditTransfer[k].setCommAmt(nCommAmt.doubleValue());
				}						
				arrCreditTransfer[k].setTransferDate((Date) itrResultSetLine.next());	
				// The receiver's code and name go into separate fields here, unlike
				// getCreditReport, which puts only a name in To.
				arrCreditTransfer[k].setDstrDlrCode((String) itrResultSetLine.next());
				arrCreditTransfer[k].setDstrdlrName((String) itrResultSetLine.next());
				// Product columns are read only for medium 'P'; in a 'C' row TRANSACTIONKEY comes
				// right after the name.
				if(p_info.getMedium().equalsIgnoreCase("P")) {
					arrCreditTransfer[k].setProductID((String) itrResultSetLine.next());
					arrCreditTransfer[k].setProductName((String) itrResultSetLine.next());
					Number nProQuantity = (Number)itrResultSetLine.next();
					if(nProQuantity != null) {
						arrCreditTransfer[k].setQuantity(nProQuantity.intValue());
					}								
				}
				arrCreditTransfer[k].setMedium(p_info.getMedium());
				// skip TRANSACTIONKEY
				itrResultSetLine.next();
				k++;
			}
		}
		// Entries keep the query's order: TRANSACTIONDATE descending, then TRANSACTIONKEY
		// descending.
		return arrCreditTransfer;
	}
	
	/**
	 * Returns true when fosCode is an active type 'F' row that has an active merchant, belongs to
	 * distKey's merchant, and has PARENETKEY exactly equal to distKey. Unlike checkValidDealer, a
	 * null parent does not qualify. A null or empty result and a zero count all give false.
	 */
	public boolean checkValidFos(String distKey, String fosCode) {
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		boolean bValidFos = false;
		int nCount = 0;		
		StringBuffer strToCheckFosBuf = new StringBuffer();
		strToCheckFosBuf.append("SELECT COUNT(*) FROM TBLEADSTRDLR TD, TBLEAMERCHANT TM WHERE  TD.TYPE = ")
		.append(str("F")).append(" AND TD.STATUS = ").append(str("A")).append("")
		.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY  AND TM.STATUS = ")
		.append(str("A")).append("")
		.append(" AND TD.PARENETKEY = ").append(str(distKey))
		.append(" AND TD.MERCHANTKEY = ")
		.append(" (SELECT MERCHANTKEY FROM TBLEADSTRDLR  WHERE DSTRDLRCODE = ")
		.append(str(distKey)).append(") ").append(" AND TD.DSTRDLRCODE = ")
		.append(str(fosCode)).append("");
		
		vecResultSet = fireSqlQuery(strToCheckFosBuf.toString());
		
		if(vecResultSet == null||vecResultSet.isEmpty()){
			return bValidFos;
		}
		
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				// COUNT(*) yields one non-null value, so the single row sets nCount.
				nCount = ((Number)itrResultSetLine.next()).intValue();																												
			}
		}

		if(nCount == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same lookup as getDlrDistFromMoblieNo, except the code column goes to From for type 'F' and
	 * to To for type 'L'.
	 */
	public CreditTransferInfo getDlrFOSFromMoblieNo(String merchantKey, String mobileNo, String type) {
		CreditTransferInfo creditTransferInfo = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;
		StringBuffer queryStrBuf = new StringBuffer();
		queryStrBuf.append("SELECT TD.DSTRDLRCODE, TD.STATUS, TD.TYPE, TD.MOBVERIFIED,TM.NOTIFYSMS,TM.STATUS,TM.MERCHANTNAME");
		queryStrBuf.append(" FROM TBLEADSTRDLR TD,TBLEAMERCHANT TM ");
		queryStrBuf.append(" WHERE TD.MERCHANTKEY = ").append(str(merchantKey)).append(" AND TD.MOBILENO = ").append(str(mobileNo));
		queryStrBuf.append(" AND TD.TYPE = ").append(str(type)).append("");
		queryStrBuf.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY ");
		
		vecResultSet = fireSqlQuery(queryStrBuf.toString());
		
		if(vecResultSet == null||vecResultSet.isEmpty()){
			return creditTransferInfo;
		}
		// Returned as an empty object if every row turns out to be an empty Collection.
		creditTransferInfo = new CreditTransferInfo();
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext(); k++) {
			collResultSetLine = (Collection) itrResultSet.next();
			if (collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for (Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				// Replaced on every row, so the last non-empty row is what is returned.
				creditTransferInfo = new CreditTransferInfo();
				if(type.equalsIgnoreCase("F")) {
					creditTransferInfo.setFrom((String) itrResultSetLine.next());
				}
				if(type.equalsIgnoreCase("L")) {
					creditTransferInfo.setTo((String) itrResultSetLine.next());
				}  
				creditTransferInfo.setStatus((String) itrResultSetLine.next());
				creditTransferInfo.setType((String) itrResultSetLine.next());
				creditTransferInfo.setMobileVerified((String) itrResultSetLine.next());
				creditTransferInfo.setNotifySMS((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantStatus((String) itrResultSetLine.next());
				creditTransferInfo.setMerchantName((String) itrResultSetLine.next());
			}
		}
		return creditTransferInfo;
	}
	
	/**
	 * Lists active type 'F' rows whose PARENETKEY is distKey, without joining TBLEAMERCHANT, so
	 * the merchant's status is not checked here as it is in checkValidFos. Each entry carries the
	 * row's MERCHANTKEY, its code in To and its name in ToName.
	 */
	public CreditTransferInfo[] getCreditFOSByDistList(String distKey) {
		CreditTransferInfo[] arrCreditTransfer = null;
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		int k = 0;		
		StringBuffer strToDistListBuf = null;
		
		strToDistListBuf = new StringBuffer(); 
		strToDistListBuf.append(" SELECT MERCHANTKEY, DSTRDLRCODE, NAME FROM TBLEADSTRDLR WHERE  TYPE = ")
		.append(str("F")).append(" AND STATUS = ").append(str("A")).append(" ")
		.append(" AND PARENETKEY = ").append(str(distKey)).append("");
		
		vecResultSet = fireSqlQuery(strToDistListBuf.toString());
		
		if(vecResultSet == null||vecResultSet.isEmpty()){
			arrCreditTransfer = new CreditTransferInfo[vecResultSet == null ? 0 : vecResultSet.size()];
			return arrCreditTransfer;
		}
		
		// Sized by row count, with null trailing slots if any row is empty.
		arrCreditTransfer = new CreditTransferInfo[vecResultSet.size()];
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {										
				arrCreditTransfer[k] = new CreditTransferInfo();				
				// Three columns read in order: MERCHANTKEY, DSTRDLRCODE, NAME.
				arrCreditTransfer[k].setMerchantKey((String)itrResultSetLine.next());
				arrCreditTransfer[k].setTo((String)itrResultSetLine.next());
				arrCreditTransfer[k].setToName((String)itrResultSetLine.next());
				k++;
			}			
		}
		return arrCreditTransfer;
	}
	
	/**
	 * Returns true when p_fosKey is a type 'F' row whose PARENETKEY equals the PARENETKEY of
	 * p_dlrKey's type 'L' row, meaning both share one parent. Status is not checked. If the dealer
	 * row is missing or its parent is null, the comparison is against null, which matches nothing
	 * in SQL, so the result is false.
	 */
	public boolean checkValidDealerForFos(String p_fosKey, String p_dlrKey) {
		Vector vecResultSet = null;
		Collection collResultSetLine = null;
		boolean bValidDlr = false;
		int nCount = 0;		
		StringBuffer strValidDlrForFosBuf = new StringBuffer();
		strValidDlrForFosBuf.append("SELECT  COUNT(*)  FROM TBLEADSTRDLR WHERE DSTRDLRCODE= ")
		.append(str(p_fosKey)).append(" AND TYPE=")
		.append(str("F")).append(" ").append(" AND PARENETKEY = (SELECT  PARENETKEY FROM TBLEADSTRDLR WHERE ")		
		.append(" DSTRDLRCODE=").append(str(p_dlrKey)).append(" AND TYPE=")
		.append(str("L")).append(")");						
				
		vecResultSet = fireSqlQuery(strValidDlrForFosBuf.toString());		
		
		// A null or empty result gives false without reading a count.
		if(vecResultSet == null||vecResultSet.isEmpty()){
			return bValidDlr;
		}
		
		for(Iterator itrResultSet = vecResultSet.iterator(); itrResultSet.hasNext();) {
			collResultSetLine = (Collection) itrResultSet.next();
			if(collResultSetLine == null || collResultSetLine.isEmpty()) {
				continue;
			}
			for(Iterator itrResultSetLine = collResultSetLine.iterator(); itrResultSetLine.hasNext();) {
				nCount = ((Number)itrResultSetLine.next()).intValue();																												
			}
		}

		// A zero count means the two codes do not share a parent, so the check fails.
		if(nCount == 0) {
			return false;
		}
		return true;
	}
}
