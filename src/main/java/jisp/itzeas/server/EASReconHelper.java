/*
 * Collects, for one merchant, what its active accounts of type F still hold: cash balances from
 * TBLEABALANCETYPE, and product stock valued from the product tables. Both methods run one query
 * through the inherited fireSqlQuery and size a LedgerInfo array to the number of rows returned.
 * They fill one entry per row, with the account code as from and its PARENETKEY as to. Both return
 * null when the query gives no rows.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.LedgerInfo;

public class EASReconHelper extends JISPTranHelper {	
	
	public EASReconHelper(IServerContext context)
	{
		super(context);
	}

	/**
	 * Lists the merchant's active type F accounts whose type C balance is above zero, each as a
	 * LedgerInfo whose amount is BALANCETOTAL.
	 */
	public LedgerInfo[] getAllFosBalanceOfMerchant(String strMerchantkey)
	{
		LedgerInfo ledgerInfoObjs[] = null;
		
		String strSql = " SELECT TD.DSTRDLRCODE, TD.PARENETKEY, BT.BALANCETOTAL " + 
						" FROM TBLEADSTRDLR TD,  TBLEABALANCETYPE BT " +
						"WHERE  TD.DSTRDLRCODE = BT.ACCOUNTID  " +
						"AND  TD.MERCHANTKEY = " + str(strMerchantkey) + " " +
						" AND BT.USERTYPE = TD.TYPE AND " +
						" TD.TYPE = " + str("F") + " AND BT.BALANCETYPE = " + str("C") + " " +
						" AND BT.BALANCETOTAL > 0 AND TD.STATUS = " + str("A") + "";

		Vector vtrLedgerInfo = fireSqlQuery(strSql);
		
		int intRowCount = 0;			
		if (vtrLedgerInfo != null && !vtrLedgerInfo.isEmpty())
		{						
			Iterator iteRowList = null;
			Collection colRow = null;
			Iterator iteColList = null;																
			
			// The array is sized to the row count before filling; a row that comes back empty is
			// skipped and leaves a null slot at the end of the array.
			ledgerInfoObjs = new LedgerInfo[vtrLedgerInfo.size()];
			for (iteRowList = vtrLedgerInfo.iterator(); iteRowList.hasNext();) {

				colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (iteColList = colRow.iterator(); iteColList.hasNext();) {

						ledgerInfoObjs[intRowCount] = new LedgerInfo();						
						ledgerInfoObjs[intRowCount].setFrom((String)iteColList.next());															    
						ledgerInfoObjs[intRowCount].setTo((String)iteColList.next());
						
						Number dblTotalAmount = (Number) iteColList.next();						
						if (dblTotalAmount != null) {
						    ledgerInfoObjs[intRowCount].setAmount(dblTotalAmount.doubleValue());
						}																											
						intRowCount = intRowCount+1;
					}
				}
			}
			
		}
		return ledgerInfoObjs;
	}
	
	/**
	 * Lists each active type F account's stock of each product held in a quantity above zero.
	 * Subquery A prices one unit of a product as the sum of QUANTITY times sub-product VALUE over
	 * all its detail lines, with no merchant filter on the sub-products.
	 */
	public LedgerInfo[] getAllFosProductOfMerchant(String strMerchantkey)
	{
		LedgerInfo ledgerInfoObjs[]= null;
		
		String strSql = " SELECT TP.PRODUCTID,A.TOTAL, TS.PROQUANTITY, TD.DSTRDLRCODE, TD.PARENETKEY " +
				"FROM TBLEAPRODUCT TP, TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP , TBLEAPRODUCTSTOCK TS," +
				"TBLEADSTRDLR TD, (SELECT PD.PRODUCTID,SUM(PD.QUANTITY*SP.VALUE) AS TOTAL  " +
				"FROM TBLEAPRODUCTDETAILS PD,TBLEASUBPRODUCT SP " +
				" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID GROUP BY PD.PRODUCTID) A " +
                "WHERE TP.PRODUCTID = PD.PRODUCTID AND SP.SUBPRODUCTID = PD.SUBPRODUCTID AND " +
                "A.PRODUCTID = TP.PRODUCTID AND " +
                "TS.PRODUCTID = PD.PRODUCTID AND TD.DSTRDLRCODE = TS.USERID AND TS.USERTYPE = TD.TYPE  AND " +
                " TD.TYPE = " + str("F") + " " +
                " AND  TD.MERCHANTKEY = " + str(strMerchantkey) + "" +
                " AND TS.PROQUANTITY > 0 AND TD.STATUS = " + str("A") + "" +                
                " GROUP BY TP.PRODUCTID , A.TOTAL, TS.PROQUANTITY, TD.DSTRDLRCODE, TD.PARENETKEY";


		Vector vtrLedgerInfo = fireSqlQuery(strSql);
		
		int intRowCount = 0;			
		if (vtrLedgerInfo != null && !vtrLedgerInfo.isEmpty())
		{						
			Iterator iteRowList = null;
			Collection colRow = null;
			Iterator iteColList = null;																
			
			ledgerInfoObjs = new LedgerInfo[vtrLedgerInfo.size()];
			for (iteRowList = vtrLedgerInfo.iterator(); iteRowList.hasNext();) {

				colRow = (Collection) iteRowList.next();				
				if (colRow != null && !colRow.isEmpty()) {
					for (iteColList = colRow.iterator(); iteColList.hasNext();) {

						ledgerInfoObjs[intRowCount] = new LedgerInfo(); 
						ledgerInfoObjs[intRowCount].setProductId((String)iteColList.next());
						
						Number dblAmount = (Number) iteColList.next();						
						if (dblAmount != null) {
							ledgerInfoObjs[intRowCount].setProductValue(dblAmount.doubleValue());
						}

						// PROQUANTITY is read as an int, so any fractional part is dropped before
						// the amount is computed.
						Number intQuantity = (Number) iteColList.next();						
						if (intQuantity != null) {
							ledgerInfoObjs[intRowCount].setProductQuanity(intQuantity.intValue());
						}
						
						ledgerInfoObjs[intRowCount].setFrom((String)iteColList.next());															    
						ledgerInfoObjs[intRowCount].setTo((String)iteColList.next());
					
						// The amount is unit value times quantity held; for example, a product
						// worth 70 held 3 times gives 210.
						double dblTotal = ledgerInfoObjs[intRowCount].getProductValue() * ledgerInfoObjs[intRowCount].getProductQuanity(); 
						ledgerInfoObjs[intRowCount].setAmount(dblTotal);
							
						intRowCount = intRowCount+1;
					}
				}
			}
			
		}
		return ledgerInfoObjs;
	}
	
}
