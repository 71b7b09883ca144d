/*
 * Runs validation and pricing lookups for an uploaded credit request against the merchant,
 * distributor/dealer, product and ledger tables. Every method builds one SQL string, passing its
 * values through the inherited str helper, and runs it with fireSqlQuery. It then walks the
 * returned Vector of rows, where each row is a Collection of column values in SELECT order. The
 * count checks turn the counted value into a boolean, the two lookups fill and return a
 * MerchantInfo or ProductInfo (null when no row matches), and the two calculators always return a
 * DstrDlrInfo, left unfilled when nothing matches. The class declares no fields, so the methods do
 * not depend on each other or on call order.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.ProductInfo;

public class CreditFileUploadHelper extends JISPTranHelper{
    /**
     * Hands the server context to JISPTranHelper, which supplies the str and fireSqlQuery methods
     * used by every query below.
     */
    public CreditFileUploadHelper(IServerContext context)
    {
        super(context);
    }
    
	/**
	 * Reports whether tblreconprocque already has a row for this file name and user key. It
	 * returns false both when the count is 0 and when the query gives back null or no rows.
	 */
	public boolean isFileExists(String strFileName,String userkey) {
		boolean isExist = false;
				
		String strSql = "select count(*) "
	  		 			+ "From tblreconprocque "
	    		 		+ "where filename = "
	    		 		+ str(strFileName)
	    		 		+ " and userkey ="
	    		 		+ str(userkey); 
	                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		int rowcount = 0;
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {

						// A count(*) query yields one row with one column, so this loop leaves
						// rowcount holding that count; if there were more values, the last one
						// read would win.
						rowcount = ((Number) iteColList.next())
								.intValue();										
					}
				}
			}

			if (rowcount == 0) {
				isExist = false; //File does not exist
			}
			else {
					isExist = true;//File exists
			}
		}
		
				
		return isExist;
	}
	
	/**
	 * True only when TBLEADSTRDLR has a row whose DSTRDLRCODE equals the user key and whose STATUS
	 * is A; any other status, or no row at all, gives false.
	 */
	public boolean checkDstrDlrActive(String userkey) {
		boolean isExist = false;
			
		String strSql = "select count(*) "
  		 			+ "From TBLEADSTRDLR "
    		 		+ "where DSTRDLRCODE = "
    		 		+ str(userkey)    		 			    		
    		 		+ " and STATUS = "
    		 		+ str("A")
     		 		+ " ";    		 			    		 	
                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		int rowcount = 0;
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {

						rowcount = ((Number) iteColList.next())
								.intValue();										
					}
				}
			}

			if (rowcount == 0) {
				isExist = false; //userkey is not active
			}
			else {
					isExist = true;//userkey is active
			}
		}
		
				
		return isExist;
	}
	
	/**
	 * Reads the merchant's CREDITDSTR and CREDITDLR flags together with the TYPE of the given
	 * user's TBLEADSTRDLR row, joining the two tables on MERCHANTKEY. Returns null when the join
	 * finds nothing.
	 */
	public MerchantInfo checkMerchantCreditFlag(String strMerchantkey,String strUserId) {
		MerchantInfo merchantInfo = null;
			
		String strSql = "select m.CREDITDSTR"
						+ ",m.CREDITDLR,t.type"
  		 			+ " From "
  		 			+ "TBLEAMERCHANT m"
  		 			+ ",TBLEADSTRDLR t "
    		 		+ "where  m.MERCHANTKEY = "
    		 		+ str(strMerchantkey)    		 			    		 	
    		 		+ " and m.MERCHANTKEY" 
    		 		+ " = t.MERCHANTKEY and DSTRDLRCODE = "
    		 		+ str(strUserId)
    		 		+ " "; 
     		 		    		 			    		 	    		 		                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {
						// Each pass of the column loop consumes all three selected columns, so one
						// MerchantInfo is built per row; when several rows match, the one built
						// last is returned.
						merchantInfo = new MerchantInfo();
						merchantInfo.setCreditDstr((String) iteColList.next());
						merchantInfo.setCreditDlr((String) iteColList.next());
						merchantInfo.setType((String) iteColList.next());																														
					}
				}
			}			
		}
		return merchantInfo;
	}
	
	/**
	 * Counts TBLEALEDGER rows whose TRANSACTIONDID equals the request id, so a result of true
	 * means the id is already recorded in the ledger.
	 */
	public boolean checkRequestID(String strRequestID) {
		boolean isExist = false;
			
		String strSql = "SELECT COUNT(*) FROM TBLEALEDGER"
						+ " WHERE TRANSACTIONDID = "
						+ str(strRequestID)
						+ "";
     		 		    		 			    		 	    		 		                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		int rowcount = 0;
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {

						rowcount = ((Number) iteColList.next())
								.intValue();										
					}
				}
			}

			if (rowcount == 0) {
				isExist = false; //request id does not exist
			}
			else {
					isExist = true;//request id exists
			}
		}
		
		return isExist;
	}
	
	/**
	 * Compares the request against the merchant's MAXREQCREDITAMT and returns true when it is
	 * within the limit, equality included. For example, a limit of 5000 accepts 5000 and rejects
	 * 5000.01. An unknown merchant key gives false.
	 */
	public boolean checkMaxRequestAmount(String strMerchantKey,double dblRequestAmount) {
		boolean isExist = false;
			
		String strSql = "select MAXREQCREDITAMT From TBLEAMERCHANT where " 
	    		 		+ "MERCHANTKEY "			
	    		 		+ "= "
	    		 		+ str(strMerchantKey); 
	                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		double dbMaxReqAmount = 0;
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {

						Number nmbMaxReqAmount = (Number) iteColList
								.next();
						// A null MAXREQCREDITAMT leaves the limit at 0, so any positive request is
						// then rejected while a request of 0 still passes.
						if (nmbMaxReqAmount != null)
							dbMaxReqAmount = nmbMaxReqAmount
									.doubleValue();																				
					}
				}
			}

			if (dbMaxReqAmount < dblRequestAmount) {
				isExist = false;//requested amount exceeded
			}
			else {
					isExist = true;//requested amount not exceeded
			}
		}
		
				
		return isExist;
	}
	
	/**
	 * True when the product id is registered under this merchant in TBLEAPRODUCT, so a product
	 * belonging to another merchant counts as invalid. STATUS is not checked here, unlike in
	 * getProductValueProduct.
	 */
	public boolean checkValidProduct(String strMerchantkey,String strProductId) {
		boolean isExist = false;
			
		String strSql = "select count(*) "  
  		 			+ " From "
  		 			+ "TBLEAPRODUCT "
    		 		+ "where MERCHANTKEY = "
    		 		+ str(strMerchantkey)
	    		 	+ " and "
    		 		+ " PRODUCTID = "
    		 		+ str(strProductId)
     		 		+ " "; 
	                 
		Vector vtrFileExist = fireSqlQuery(strSql);
		int rowcount = 0;
		
		if (vtrFileExist != null && !vtrFileExist.isEmpty()) {
			for (Iterator iteRowList = vtrFileExist.iterator(); iteRowList
					.hasNext();) {
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {
						rowcount = ((Number) iteColList.next())
						.intValue();
					}
				}
			}

			if (rowcount == 0) {
				isExist = false; //Invalid product id
			}
			else {
					isExist = true;
			}
		}
		
		return isExist;
	}
	
	/**
	 * Prices an active product as the sum, over its TBLEAPRODUCTDETAILS lines, of QUANTITY times
	 * the sub-product VALUE, counting only sub-products of the given merchant. For example, lines
	 * of 2 x 10 and 1 x 50 give a value of 70. Returns null when the product is missing, not
	 * active, or has no matching sub-products.
	 */
	public ProductInfo getProductValueProduct(String strProductId, String strMerchantKey) {
		
		String strSql = "SELECT PD.PRODUCTID,P.PRODUCTNAME," +
				" SUM (PD.QUANTITY * SP.VALUE) AS TOTAL " +
				"FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP,TBLEAPRODUCT P " +
				"WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID " +
                "AND   PD.PRODUCTID = P.PRODUCTID  " +
                "AND PD.PRODUCTID = " + str(strProductId) +
                " AND SP.MERCHANTKEY = " + str(strMerchantKey) +
                " AND P.STATUS = " + str("A") + "" +
                " GROUP BY PD.PRODUCTID,P.PRODUCTNAME ";
                 
		Vector vtrProductValue = fireSqlQuery(strSql);
		ProductInfo product = null;
		int rowcount = 0;
		
		if (vtrProductValue != null && !vtrProductValue.isEmpty()) {
			Object prdvalue = null;
			
			for (Iterator iteRowList = vtrProductValue.iterator(); iteRowList
					.hasNext();) {
				
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {
					
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {							

							product = new ProductInfo();
							
							product.setProductID((String)iteColList.next());
							product.setProductname((String) iteColList.next());
							// A null TOTAL leaves the ProductInfo value unset instead of failing
							// the cast to double.
							Number dbValue = (Number) iteColList.next();
							if(dbValue != null)
								product.setValue(dbValue.doubleValue());				
							
					}
				}
			}														
		}
		
		return product;
	}
	
	/**
	 * Works out the commission on an amount using the merchant's DSTRCOMMISSION or DLRCOMMISSION,
	 * chosen by the user's TYPE. The returned DstrDlrInfo is never null, but it stays unfilled
	 * when the merchant and user do not match.
	 */
	public DstrDlrInfo calculateCommission(String strMKey, 
			double dblAmount,
			String strUserId) {
		
		String strQuery = "SELECT m.DSTRCOMMISSION,m.DLRCOMMISSION,d.TYPE " +
				"FROM TBLEAMERCHANT m, TBLEADSTRDLR d " +
				"WHERE d.MERCHANTKEY=m.MERCHANTKEY " +
				"and d.MERCHANTKEY = " + str(strMKey) + " " +
				" and " + " d.DSTRDLRCODE = " + str(strUserId) + "";
                
		DstrDlrInfo prdCommission  = new DstrDlrInfo();
		
		Vector vtrCommission = fireSqlQuery(strQuery);
		double dblDstrComision = 0;
		double dblDlrComision = 0;
		double dblFinalCommRate = 0;
		String strType = null;
		
		if (vtrCommission != null && !vtrCommission.isEmpty()) {					
			for (Iterator iteRowList = vtrCommission.iterator(); iteRowList
					.hasNext();) {
				
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {					
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {							

						Number dstrcms = (Number) iteColList.next();
						if(dstrcms != null)
							dblDstrComision = dstrcms.doubleValue();
						
						Number dlrcms = (Number) iteColList.next();
						if(dlrcms != null)
							dblDlrComision = dlrcms.doubleValue();							
						strType = (String) iteColList.next();
						
						double dblTemp = 0;
						
						// Type D, in any case, takes the distributor rate; every other type takes
						// the dealer rate.
						if(strType.equalsIgnoreCase("D")){
							// Grosses the amount up so that the commission is the given percent of
							// the grossed-up total. At 5 percent, 1000 gives 1000 / 0.95 - 1000 =
							// 52.63, and 52.63 is 5 percent of 1052.63.
							dblTemp = (dblAmount/((100 - dblDstrComision)/100)) - dblAmount;
							prdCommission.setCommissionRate(dblDstrComision);
						}
						else{
							dblTemp = (dblAmount/((100 - dblDlrComision)/100)) - dblAmount;
							prdCommission.setCommissionRate(dblDlrComision);
						}
						prdCommission.setCommission(dblTemp);											
						prdCommission.setType((strType).trim());
					}
				}
			}														
		}		
		return prdCommission;
	}

	/**
	 * Follows the same steps as calculateCommission, but reads the DISTRIBUTORDISCOUNT or
	 * DEALERDISCOUNT of the given product, matched to the user through MERCHANTKEY, and applies it
	 * as a plain percentage of the amount.
	 */
	public DstrDlrInfo calculateDiscount(String strMKey, 
			double dblAmount,
			String strUserId,
			String strProductId) {
		
		String strQuery = "SELECT P.DISTRIBUTORDISCOUNT, P.DEALERDISCOUNT , D.TYPE " + 
				"FROM  TBLEADSTRDLR D, TBLEAPRODUCT P " +
				"WHERE D.MERCHANTKEY = P.MERCHANTKEY AND D.MERCHANTKEY = " + str(strMKey) +
				" AND D.DSTRDLRCODE = " + str(strUserId) + "" + 
	        	" AND P.PRODUCTID = " + str(strProductId) + "";

                 
		DstrDlrInfo prdCommission  = new DstrDlrInfo();
		
		Vector vtrCommission = fireSqlQuery(strQuery);
		double dblDstrComision = 0;
		double dblDlrComision = 0;
		double dblFinalCommRate = 0;
		String strType = null;
		
		if (vtrCommission != null && !vtrCommission.isEmpty()) {					
			for (Iterator iteRowList = vtrCommission.iterator(); iteRowList
					.hasNext();) {
				
				Collection colRow = (Collection) iteRowList.next();
				if (colRow != null && !colRow.isEmpty()) {					
					for (Iterator iteColList = colRow.iterator(); iteColList
							.hasNext();) {							

						Number dstrcms = (Number) iteColList.next();
						if(dstrcms != null)
							dblDstrComision = dstrcms.doubleValue();
						
						Number dlrcms = (Number) iteColList.next();
						if(dlrcms != null)
							dblDlrComision = dlrcms.doubleValue();							
						strType = (String) iteColList.next();
						
						double dblTemp = 0;
						
						if(strType.equalsIgnoreCase("D")){
							// Plain percentage with no gross-up: 1000 at 5 percent gives 50,
							// against 52.63 from calculateCommission.
							dblTemp = (dblDstrComision * dblAmount)/ 100;
							prdCommission.setCommissionRate(dblDstrComision);
						}
						else{
							dblTemp = (dblDlrComision * dblAmount)/ 100;
							prdCommission.setCommissionRate(dblDlrComision);
						}
						// The discount is stored in the same commission and commission-rate fields
						// of DstrDlrInfo that calculateCommission fills.
						prdCommission.setCommission(dblTemp);						
																			
						prdCommission.setType((strType).trim());
					}
				}
			}														
		}
		
		return prdCommission;
	}
}
