/*
 * Reads and writes product records for the TBLEAPRODUCT table and the sub-product lines in
 * TBLEAPRODUCTDETAILS, building each SQL statement as text from ProductInfo values and a merchant,
 * user or product key. Inserts and updates of the product row are returned as statement
 * collections from getInsertSqls and getUpdateSqls for the JISPTranHelper base to run. Detail rows
 * are written at once through fireUpdate. Lookups run through fireSqlQuery, which returns one
 * collection per row, and copy each row's columns by position into ProductInfo objects or reduce a
 * count(*) to a boolean. Several queries derive a product's value as the sum of quantity times
 * sub-product value over its detail lines.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.ProductInfo;

/**
 * Every method reads the columns of a result row in SELECT order, so a change to a column list
 * must be matched by the setter calls that read it.
 */
public class ProductHelper extends JISPTranHelper {

	public ProductHelper(IServerContext context) {
		super(context);

	}

	/**
	 * Builds one INSERT for a new product, with its ID taken from getNextPrimaryKey rather than
	 * from the ProductInfo.
	 */
	protected Collection getInsertSqls(Object object) {
		Vector sqls = new Vector();
		ProductInfo productInfo = (ProductInfo) object;
		// The key is asked of the base helper with the table, the key column, "P" and 6, so a
		// value set on productInfo's ID is ignored here.
		String productID = getNextPrimaryKey("TBLEAPRODUCT",
				"PRODUCTID", "P", 6);
		// STATUS is not in the column list, so the new row's status is whatever the table gives
		// it.
		String sql = " INSERT INTO TBLEAPRODUCT"
				+ " ( PRODUCTID, PRODUCTNAME, MERCHANTKEY,DEALERDISCOUNT,DISTRIBUTORDISCOUNT) "
				+ " VALUES ( " + str(productID) + ", "
				+ str(productInfo.getProductname()) + ","
				+ str(productInfo.getMerchantKey()) + ", "
				+ str(productInfo.getDealerDiscount()) + ", "+
				 str(productInfo.getDistrubutorDiscount()) + ")";
		sqls.add(sql);
		return sqls;
	}
	/**
	 * Builds one UPDATE matched on PRODUCTID that rewrites the name, both discounts and status;
	 * MERCHANTKEY is left as it was.
	 */
	protected Collection getUpdateSqls(Object object) {
		Vector sqls = new Vector();
		ProductInfo productInfo = (ProductInfo) object;
		String sql = "UPDATE TBLEAPRODUCT "
				+ "  SET PRODUCTNAME = " + str(productInfo.getProductname()) + ","
				+ " DEALERDISCOUNT = "  + str(productInfo.getDealerDiscount()) + ", "
				+ " DISTRIBUTORDISCOUNT = "  + str(productInfo.getDistrubutorDiscount()) + ", "
				+ " STATUS = "   + str(productInfo.getStatus()) + " "
				+ " WHERE ("
				+ "  PRODUCTID = "  + str(productInfo.getProductID()) + ") ";
		sqls.add(sql);
		return sqls;
	}
	
	/**
	 * Counts products with this exact name under this merchant and reports whether the count is
	 * nonzero.
	 */
	public boolean isProductExist(String product,  String merchantKey){
		boolean isExist = false;
		String sql = " select count(*) From TBLEAPRODUCT where PRODUCTNAME = "+str(product)+" " +
				" and MERCHANTKEY = "+str(merchantKey)+" ";
		Vector cVector = fireSqlQuery(sql);
		int total=0;
		if (cVector == null || cVector.isEmpty()) {
			return isExist;
		} else {
			// count(*) yields one row with one number; total keeps the last number read, so a
			// count of 2 gives true and 0 gives false.
			for (Iterator rowIterator = cVector.iterator(); rowIterator.hasNext();) {
				Collection row = (Collection) rowIterator.next();
				if (row == null || row.isEmpty()) {
					continue;
				}

				for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {
					Number number = (Number) columnIterator.next();
					total =  (number).intValue();

				}
			}
			if(total == 0){
				isExist = false;
			}else{
				isExist = true;
			}
			return isExist;
		}
		
		
	}
	/**
	 * Same count pattern as isProductExist, matching on PRODUCTID alone and with no check of
	 * status or merchant.
	 */
	public boolean isValidProduct(String productID){
		boolean isExist = false;
		String sql = "select count(*) From TBLEAPRODUCT where PRODUCTID = "+str(productID)+" ";
		Vector cVector = fireSqlQuery(sql);
		int total=0;
		if (cVector == null || cVector.isEmpty()) {
			return isExist;
		} else {
			for (Iterator rowIterator = cVector.iterator(); rowIterator.hasNext();) {
				Collection row = (Collection) rowIterator.next();
				if (row == null || row.isEmpty()) {
					continue;
				}

				for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {
					Number number = (Number) columnIterator.next();
					total =  (number).intValue();

				}
			}
			if(total == 0){
				isExist = false;
			}else{
				isExist = true;
			}
			return isExist;
		}
		
		
	}
	
	/**
	 * Lists one merchant's products, sorted by name without regard to case, with each product's
	 * total value and both discounts.
	 */
	public ProductInfo[] getProductList(String merchantKey) {
		ProductInfo[] productInfo = null;
		Vector resultVector       = null;

		int index=0;

		// The derived table A sums QUANTITY times VALUE per product; for lines of 2 × 50 and 1 ×
		// 20 TOTAL is 120. Because of the LEFT JOIN, a product with no detail lines still appears,
		// with TOTAL null.
		String sql = "SELECT P.PRODUCTID, P.PRODUCTNAME, P.MERCHANTKEY, M.MERCHANTNAME,"
			+" A.TOTAL, P.DEALERDISCOUNT, P.DISTRIBUTORDISCOUNT, P.STATUS"
			+" FROM TBLEAPRODUCT P JOIN TBLEAMERCHANT M ON P.MERCHANTKEY = M.MERCHANTKEY LEFT JOIN"
			+" (SELECT PD.PRODUCTID,SUM(PD.QUANTITY*SP.VALUE) AS TOTAL"
			+" FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP"
			+" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID GROUP BY PD.PRODUCTID) A ON A.PRODUCTID = P.PRODUCTID"
			+" WHERE P.MERCHANTKEY = M.MERCHANTKEY"
			+" AND M.MERCHANTKEY = "+str(merchantKey)
			+" ORDER BY UPPER (PRODUCTNAME)";
		
		resultVector = fireSqlQuery(sql);
		
		
		if (resultVector == null || resultVector.isEmpty()) {
			// An empty result gives a zero-length array.
			return new ProductInfo[resultVector.size()];
		} 
		else{
		// The array is sized by row count, and index only moves for rows that are read, so slots
		// for rows skipped as empty stay null at the end.
		productInfo  = new ProductInfo[resultVector.size()];



			for (Iterator rowIterator = resultVector.iterator(); rowIterator.hasNext();) {
				Collection row = (Collection) rowIterator.next();
				if (row == null || row.isEmpty()) {
					continue;
				}

				Object columnValue = null;

				for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {

					productInfo[index]  = new ProductInfo();
					productInfo[index].setProductID(  (String) columnIterator.next());
					productInfo[index].setProductname(  (String) columnIterator.next() );
					productInfo[index].setMerchantKey(  (String) columnIterator.next());
					productInfo[index].setMerchantName(  (String) columnIterator.next() );
					// Numeric columns may be null, such as TOTAL for a product with no lines; a
					// null leaves that field unset on the ProductInfo.
					Number number = (Number) columnIterator.next();
					if( number != null )
					productInfo[index].setValue( number.doubleValue() );
					number = (Number) columnIterator.next();
					if( number != null )
					productInfo[index].setDealerDiscount( number.doubleValue() );
					number = (Number) columnIterator.next();
					if( number != null )
					productInfo[index].setDistrubutorDiscount( number.doubleValue() );					
					productInfo[index].setStatus(  (String) columnIterator.next() );
					index++;
				}
			}
		}
		return productInfo;
	}
	
	/**
	 * Returns a merchant's products with status "A" whose names contain productName, each with its
	 * ID, name and total value.
	 */
	public ProductInfo[] getActiveProducts(String productName,  String merchantKey) {
		ProductInfo[] productInfo = null;
		Vector resultVector       = null;

		int index=0;

		// product name is placed inside a quoted LIKE pattern, so single quotes are doubled
		String sql = "SELECT P.PRODUCTID, P.PRODUCTNAME,A.TOTAL"
			+" FROM TBLEAPRODUCT P JOIN TBLEAMERCHANT M ON P.MERCHANTKEY = M.MERCHANTKEY LEFT JOIN"
			+" (SELECT PD.PRODUCTID,SUM(PD.QUANTITY*SP.VALUE) AS TOTAL"
			+" FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP"
			+" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID GROUP BY PD.PRODUCTID) A ON A.PRODUCTID = P.PRODUCTID"
			+" WHERE P.MERCHANTKEY = M.MERCHANTKEY"
			+" AND M.MERCHANTKEY = "+str(merchantKey)+" AND "
			+" P.STATUS = "+str("A")+" "
			+" AND A.TOTAL !=0 AND P.PRODUCTNAME LIKE  '%"+String.valueOf(productName).replace("'", "''")+"%'"
			+" ORDER BY UPPER (PRODUCTNAME)";
		
		resultVector = fireSqlQuery(sql);
		
		
		if (resultVector == null || resultVector.isEmpty()) {
			return new ProductInfo[resultVector.size()];
		} 
		else{
		productInfo  = new ProductInfo[resultVector.size()];

		for (Iterator rowIterator = resultVector.iterator(); rowIterator.hasNext();) {
				Collection row = (Collection) rowIterator.next();
				if (row == null || row.isEmpty()) {
					continue;
				}

				Object columnValue = null;

				for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {

					productInfo[index]  = new ProductInfo();
					productInfo[index].setProductID(  (String) columnIterator.next());
					productInfo[index].setProductname(  (String) columnIterator.next() );
					Number number = (Number) columnIterator.next();
					if( number != null )
						productInfo[index].setValue( number.doubleValue() );
					index++;
				}
			}
		}
		return productInfo;
	}

	/**
	 * Returns products with status "A" whose names contain productName and that have a nonzero
	 * stock row for this user with user type "D", each with its stock quantity and total value.
	 */
	public ProductInfo[] getDistributorProducts(String userID,String productName) {
		ProductInfo[] productInfo = null;
		Vector resultVector       = null;

		int index=0;

		// product name is placed inside a quoted LIKE pattern, so single quotes are doubled
		String sql = " SELECT TP.PRODUCTID,TP.PRODUCTNAME, PSD.PROQUANTITY, A.TOTAL"
		+" FROM TBLEAPRODUCT TP,TBLEAPRODUCTDETAILS PD,TBLEASUBPRODUCT SP,TBLEAPRODUCTSTOCK PSD LEFT JOIN"
		+" (SELECT PD.PRODUCTID,SUM(PD.QUANTITY*SP.VALUE) AS TOTAL"
		+" FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP"
		+" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID GROUP BY PD.PRODUCTID) A ON A.PRODUCTID = PSD.PRODUCTID"
		+" WHERE TP.PRODUCTID =  PD.PRODUCTID AND SP.SUBPRODUCTID = PD.SUBPRODUCTID"
		+" AND PSD.PRODUCTID = PD.PRODUCTID"
		+" AND TP.STATUS = "+ str("A")+""
		+" AND PSD.USERID ="+str(userID)+""
		+" AND PSD.USERTYPE = "+str("D")+""
		+" AND PSD.PROQUANTITY != '0' "
		+" AND TP.PRODUCTNAME LIKE '%"+String.valueOf(productName).replace("'", "''")+"%'"
		+" GROUP BY  TP.PRODUCTID,TP.PRODUCTNAME,PSD.PROQUANTITY, A.TOTAL";
			
		resultVector = fireSqlQuery(sql);
		
		
		if (resultVector == null || resultVector.isEmpty()) {
			return new ProductInfo[resultVector.size()];
		} 
		else{
		productInfo  = new ProductInfo[resultVector.size()];
		for (Iterator rowIterator = resultVector.iterator(); rowIterator.hasNext();) {
				Collection row = (Collection) rowIterator.next();
				if (row == null || row.isEmpty()) {
					continue;
				}
	
				Object columnValue = null;
	
				for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {
	
					productInfo[index]  = new ProductInfo();
					productInfo[index].setProductID(  (String) columnIterator.next());
					productInfo[index].setProductname(  (String) columnIterator.next() );
					Number number = (Number) columnIterator.next();
					if( number != null )
						productInfo[index].setQuantity( number.intValue() );
					number = (Number) columnIterator.next();
					if( number != null )
						productInfo[index].setValue( number.doubleValue() );	
					index++;
				}
			}
		}
		return productInfo;
	}

	

	/**
	 * Writes one sub-product line (product, sub-product, quantity) for a product and returns the
	 * count from fireUpdate.
	 */
	public int  insertProductDetails(Object object) {
		
		String updateSql = null ;
		ProductInfo productInfo = (ProductInfo) object;
				
		String sql = " INSERT INTO TBLEAPRODUCTDETAILS"
			+ " ( PRODUCTID, SUBPRODUCTID, QUANTITY) "
			+ " VALUES ( " + str( productInfo.getProductID())+"," + str(productInfo.getSubProductID()) + ", "	
			+ str(productInfo.getQuantity()) + ")";

		updateSql = sql;
		return fireUpdate( updateSql );
	}
	/**
	 * Changes only the quantity of the line matched by the product and sub-product pair;
	 * isSubProductExist tests whether that pair is present.
	 */
	public int  updateProductDetails(Object object) {
		
		String updateSql = null ;
		ProductInfo productInfo = (ProductInfo) object;
						
		String sql = "UPDATE TBLEAPRODUCTDETAILS"
		  +" SET  QUANTITY = "+ str(productInfo.getQuantity())+" "
		  +" WHERE  PRODUCTID = "+ str(productInfo.getProductID())+" "
		  +" AND SUBPRODUCTID = "+str(productInfo.getSubProductID())+" ";

		updateSql = sql;
		
		return fireUpdate( updateSql );
	}
/**
 * Lists every sub-product line of one product, with the sub-product's name, the line's quantity
 * and the per-unit VALUE, not the summed total.
 */
public ProductInfo[] getProductDetailsList(String productID) {
	ProductInfo[] productInfo = null;
	Vector resultVector       = null;

	int index=0;

	// All rows share one PRODUCTID, so ordering by product name leaves the order of the lines
	// unspecified by this query.
	String sql = "SELECT D.PRODUCTID,P.PRODUCTNAME, D.SUBPRODUCTID,S.SUBPRODUCTNAME, D.QUANTITY,S.VALUE "
		+" FROM TBLEAPRODUCT P, TBLEAPRODUCTDETAILS D,TBLEASUBPRODUCT S"
		+" WHERE P.PRODUCTID = D.PRODUCTID"
		+" AND S.SUBPRODUCTID = D.SUBPRODUCTID"
		+" AND P.PRODUCTID = "+str(productID)+""
		+" ORDER BY UPPER (PRODUCTNAME)";
	
	resultVector = fireSqlQuery(sql);
	
	
	if (resultVector == null || resultVector.isEmpty()) {
		return new ProductInfo[resultVector.size()];
	} 
	else{
	productInfo  = new ProductInfo[resultVector.size()];



		for (Iterator rowIterator = resultVector.iterator(); rowIterator.hasNext();) {
			Collection row = (Collection) rowIterator.next();
			if (row == null || row.isEmpty()) {
				continue;
			}

			Object columnValue = null;

			for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {

				productInfo[index]  = new ProductInfo();
				productInfo[index].setProductID(  (String) columnIterator.next());
				productInfo[index].setProductname(  (String) columnIterator.next() );
				
				productInfo[index].setSubProductID(  (String) columnIterator.next());
				productInfo[index].setSubProductName(  (String) columnIterator.next() );
				Number number = (Number) columnIterator.next();
				if( number != null )
				productInfo[index].setQuantity( number.intValue() );
				number = (Number) columnIterator.next();
				if( number != null )
				productInfo[index].setValue( number.doubleValue() );
				index++;
			}
		}
	}
	return productInfo;
}
/**
 * Counts detail lines for the product and sub-product pair; a nonzero count means the line exists.
 */
public boolean isSubProductExist(String productID,String subProductID){
	boolean isExist = false;
	String sql = "select count(*) From TBLEAPRODUCTDETAILS where PRODUCTID = "+str(productID)+" " +
			" and SUBPRODUCTID = "+str(subProductID)+"";
	Vector cVector = fireSqlQuery(sql);
	int total=0;
	if (cVector == null || cVector.isEmpty()) {
		return isExist;
	} else {
		for (Iterator rowIterator = cVector.iterator(); rowIterator.hasNext();) {
			Collection row = (Collection) rowIterator.next();
			if (row == null || row.isEmpty()) {
				continue;
			}

			for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {
				Number number = (Number) columnIterator.next();
				total =  (number).intValue();

			}
		}
		if(total == 0){
			isExist = false;
		}else{
			isExist = true;
		}
		return isExist;
	}
	
	
}
/**
 * Returns the name and summed value of one product with status "A" under the given merchant, or
 * null when no such row is found. The product ID is not copied into the result.
 */
public ProductInfo isValidProduct(String productID,String merchantKey) {
	ProductInfo productInfo = null;
	Vector resultVector       = null;

	
	String sql = "SELECT   P.PRODUCTNAME, A.TOTAL FROM TBLEAPRODUCT P"
		+" JOIN TBLEAMERCHANT M ON P.MERCHANTKEY = M.MERCHANTKEY LEFT JOIN"
		+"(SELECT   PD.PRODUCTID, SUM (PD.QUANTITY * SP.VALUE) AS TOTAL"
		+" FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP"
		+" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID"
		+"   GROUP BY PD.PRODUCTID) A ON A.PRODUCTID = P.PRODUCTID"
		+" WHERE P.MERCHANTKEY = M.MERCHANTKEY "
		+" AND M.MERCHANTKEY = "+str(merchantKey)+""
		+" AND P.PRODUCTID = "+str(productID)+""
		+" and P.STATUS = "+str("A")+"";
	
	resultVector = fireSqlQuery(sql);
	
	
	int total=0;
	if (resultVector == null || resultVector.isEmpty()) {
		return productInfo;
	} 
	else{
	


		for (Iterator rowIterator = resultVector.iterator(); rowIterator.hasNext();) {
			Collection row = (Collection) rowIterator.next();
			if (row == null || row.isEmpty()) {
				continue;
			}


			// A new ProductInfo is built per row read, so with several rows the last one wins; a
			// null TOTAL leaves the value unset.
			for (Iterator columnIterator = row.iterator(); columnIterator.hasNext();) {

				productInfo = new ProductInfo();
				productInfo.setProductname(  (String) columnIterator.next() );
				Number number = (Number) columnIterator.next();
				if( number != null )
				productInfo.setValue( number.doubleValue() );
				
			}
		}
	}
	return productInfo;
}
}
