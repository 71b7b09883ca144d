/*
 * Builds and runs SQL against the TBLEASUBPRODUCT table for sub-products that belong to a
 * merchant. The insert and update methods only build SQL strings and return them in a Vector
 * without running them. The lookup methods run their queries through the inherited fireSqlQuery
 * and read each result row, a Collection of column values in SELECT order, into a count or into
 * SubProductInfo objects. Values are placed in the SQL text through the inherited str, except the
 * LIKE patterns, which go through escapeQuotes.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.SubProductInfo;

public class SubProductHelper extends JISPTranHelper {

	public SubProductHelper(IServerContext ctx) {
		super(ctx);
	}

	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds a single INSERT for a new sub-product; STATUS is not in the column list, so this
	 * method never sets it.
	 */
	protected Collection getInsertSqls(Object obj) {//parameter is object type
		Vector v=new Vector();
		SubProductInfo info=(SubProductInfo)obj;
		
		//generating sub product id
		String subproductId;
		// The key comes from the inherited getNextPrimaryKey, given the table, its key column, "S"
		// and 6, and the same key is written into the INSERT.
		subproductId=getNextPrimaryKey("TBLEASUBPRODUCT","SUBPRODUCTID","S",6);
		String sql=" INSERT INTO TBLEASUBPRODUCT ( SUBPRODUCTID, SUBPRODUCTNAME, VALUE,MERCHANTKEY ) "+
		           " VALUES ( "+str(subproductId)+", "+str(info.getSubProductname())+","+
		           " "+str(info.getValue())+","+str(info.getMerchantKey())+")"; 
		v.add(sql);
		return v;
	}


	/**
	 * Rewrites name, value and status of the row whose id matches the info's id; MERCHANTKEY is
	 * not touched, so the row stays with its merchant.
	 */
	protected Collection getUpdateSqls(Object obj) {
		Vector v=new Vector();
		SubProductInfo info=(SubProductInfo)obj;
		String sql="UPDATE TBLEASUBPRODUCT "+
		           "  SET SUBPRODUCTNAME = "+str(info.getSubProductname())+","+
		           " VALUE = "+str(info.getValue())+", "+
		           " STATUS = "+str(info.getStatus())+" "+
		           " WHERE ("+
		           "  SUBPRODUCTID = "+str(info.getSubproductID())+") ";
		
		v.add(sql);
		return v;
}

	/**
	 * Matches the name exactly, unlike the LIKE searches below, and only within the given
	 * merchant.
	 */
	public boolean isSubProductExist(String subProductName, String merchantKey){
		
		boolean subProductExist=false;
		int count=0;
		String sql=" SELECT COUNT(*) FROM TBLEASUBPRODUCT WHERE SUBPRODUCTNAME = "+str(subProductName)+" "+
					" AND MERCHANTKEY ="+str(merchantKey)+" ";
		Vector qryResult=fireSqlQuery(sql);
		
		// With no result rows the count is never read, so the answer is false.
		if(qryResult==null||qryResult.isEmpty())
			return subProductExist;
		
		for(Iterator iter1=qryResult.iterator(); iter1.hasNext();){
			Collection rec=(Collection)iter1.next();
			if(rec==null||rec.isEmpty())
				continue;
			
			// Each column is read as a Number and the last one read wins; for the single COUNT(*)
			// column, a count of 3 sets count to 3 and the method returns true.
			for (Iterator iterator = rec.iterator(); iterator.hasNext();) {
					Number cntVal = (Number)iterator.next();
					count=cntVal.intValue();
			}
		
		}
		if(count==0)
				return false;
			else
				return true;
	}
	
	
	/**
	 * Checks by id alone, across every merchant and status; the overload further down also needs
	 * the merchant and status A, and returns the row itself.
	 */
	public boolean isValidSubProduct(String subProductId){
		boolean subProductExist=false;
		int count=0;
		
		String sql = "select count(*) "+
		                 "From TBLEASUBPRODUCT "+
		                 "where SUBPRODUCTID = "+str(subProductId)+" ";
		 Vector qryResult=fireSqlQuery(sql);
		
		if(qryResult==null||qryResult.isEmpty())
			return subProductExist;
		
		for(Iterator iter1=qryResult.iterator(); iter1.hasNext();){
			Collection rec=(Collection)iter1.next();
			if(rec==null||rec.isEmpty())
				continue;
			
			for (Iterator iterator = rec.iterator(); iterator.hasNext();) {
					Number cntVal = (Number)iterator.next();
					count=cntVal.intValue();
			}
		
		}
		if(count==0)
				return false;
			else
				return true;
	}
	
	
	/**
	 * Lists every sub-product of the merchant whatever its status, sorted by name without regard
	 * to case.
	 */
	public SubProductInfo[] getSubProductList(String merchantKey){
		SubProductInfo[] subProductInfos=null;
		String sql="select SUBPRODUCTID,SUBPRODUCTNAME,VALUE,STATUS from TBLEASUBPRODUCT WHERE merchantKey = "+str(merchantKey)+" order by UPPER(SUBPRODUCTNAME)";
		Vector qryResult=fireSqlQuery(sql);
		if(qryResult==null||qryResult.isEmpty())
				return new SubProductInfo[0];
		else
		{
			// One slot per result row; a null or empty row is skipped, and its slot stays null at
			// the end of the array.
			subProductInfos=new SubProductInfo[qryResult.size()];;
			int count=0;
			for(Iterator iter=qryResult.iterator(); iter.hasNext();){
				Collection rec=(Collection)iter.next();
				if(rec==null||rec.isEmpty())
					continue;
				
				// Each pass consumes four columns in SELECT order, so a four-column row yields
				// exactly one object.
				for (Iterator iterator = rec.iterator(); iterator.hasNext();) 
				{
					subProductInfos[count]=new SubProductInfo();
					subProductInfos[count].setSubproductID((String)iterator.next());
					subProductInfos[count].setSubProductname((String)iterator.next());
					
					Number number2 = (Number) iterator.next();
			        // A null VALUE column leaves the object's value as it was after construction.
			        if (number2 != null) {
			        	subProductInfos[count].setValue(number2.doubleValue());
			        }
					subProductInfos[count].setStatus((String)iterator.next());
					count++;	
				}
			}
		}
		return subProductInfos;
	}
	
	/**
	 * Returns the merchant's sub-products with status A whose name contains the text anywhere; a
	 * search for O'Brien becomes O''Brien inside the pattern.
	 */
	public SubProductInfo[] getActiveSubProducts(String subProductName, String merchantKey){
			SubProductInfo[] subProductInfos=null;
			String sql = "SELECT SUBPRODUCTID,SUBPRODUCTNAME,VALUE from TBLEASUBPRODUCT "+
										"WHERE SUBPRODUCTNAME  "+
									  "LIKE  '%"+escapeQuotes(subProductName)+"%' "+
									  "AND STATUS = "+str("A")+" "+
									  " AND MERCHANTKEY = "+str(merchantKey)+" "+
									  " order by UPPER(SUBPRODUCTNAME) ";
			Vector qryResult=fireSqlQuery(sql);
			if(qryResult==null||qryResult.isEmpty())
					return new SubProductInfo[0];
			else
			{
				subProductInfos=new SubProductInfo[qryResult.size()];;
				int count=0;
				for(Iterator iter=qryResult.iterator(); iter.hasNext();){
					Collection rec=(Collection)iter.next();
					if(rec==null||rec.isEmpty())
						continue;
					
					// Only three columns are read per pass here, so status and quantity stay
					// unset.
					for (Iterator iterator = rec.iterator(); iterator.hasNext();) 
					{
						subProductInfos[count]=new SubProductInfo();
						subProductInfos[count].setSubproductID((String)iterator.next());
						subProductInfos[count].setSubProductname((String)iterator.next());
						
						Number number2 = (Number) iterator.next();
				        if (number2 != null) {
				        	subProductInfos[count].setValue(number2.doubleValue());
				        }
						count++;	
					}
				}
			}
			return subProductInfos;
	
	}
	
	/**
	 * Returns active sub-products that this dealer holds stock of, using stock rows with user type
	 * L and a quantity other than '0', and matching the name by substring.
	 */
	public SubProductInfo[] getDealerSubProducts(String dealerId, String subProductName){
			SubProductInfo[] subProductInfos=null;
			// The GROUP BY lists every selected column, so identical joined rows collapse into one
			// result row.
			String sql = 	" SELECT SP.SUBPRODUCTID,SP.SUBPRODUCTNAME,SP.VALUE,PSD.SUBPROQUANTITY"+
									" FROM TBLEASUBPRODUCT SP,TBLEAPRODUCTSTOCK PSD"+
									" WHERE SP.SUBPRODUCTID = PSD.SUBPRODUCTID "+
									" AND SP.STATUS = "+str("A")+""+
									" AND PSD.USERID ="+str(dealerId)+""+
									" AND PSD.USERTYPE = "+str("L")+" "+
									" AND PSD.SUBPROQUANTITY != '0' "+
									" AND SP.SUBPRODUCTNAME LIKE '%"+escapeQuotes(subProductName)+"%'"+
									" GROUP BY SP.SUBPRODUCTID,SP.SUBPRODUCTNAME,SP.VALUE,PSD.SUBPROQUANTITY";
											  
			Vector qryResult=fireSqlQuery(sql);
			if(qryResult==null||qryResult.isEmpty())
					return new SubProductInfo[0];
			else
			{
				subProductInfos=new SubProductInfo[qryResult.size()];;
				int count=0;
				for(Iterator iter=qryResult.iterator(); iter.hasNext();){
					Collection rec=(Collection)iter.next();
					if(rec==null||rec.isEmpty())
						continue;
					
					for (Iterator iterator = rec.iterator(); iterator.hasNext();) 
					{
						subProductInfos[count]=new SubProductInfo();
						subProductInfos[count].setSubproductID((String)iterator.next());
						subProductInfos[count].setSubProductname((String)iterator.next());
						
						Number number2 = (Number) iterator.next();
				        if (number2 != null) {
				        	subProductInfos[count].setValue(number2.doubleValue());
				        }
				        
				        // The fourth column is the stock quantity, cut to an int.
				        Number number3 = (Number) iterator.next();
				        if (number3 != null) {
				        	subProductInfos[count].setSubProductQuantity(number3.intValue());
				        }
						count++;	
						
					}
				}
			}
			return subProductInfos;
	
	}
	
	/**
	 * Returns the name and value of the merchant's active sub-product with this id, or null when
	 * none matches; the id itself is not set on the returned object.
	 */
	public SubProductInfo isValidSubProduct(String subProductId, String merchantKey){
		
		String sql = "select SUBPRODUCTNAME,VALUE  "+
                 					 "From TBLEASUBPRODUCT "+
                 					 "where SUBPRODUCTID = "+str(subProductId)+""+
                 					 " and MERCHANTKEY = "+str(merchantKey)+""+
		                 " and STATUS = "+str("A")+""+
		                 "";
 			Vector qryResult=fireSqlQuery(sql);
			SubProductInfo subproductInfo=null;
			if(qryResult==null||qryResult.isEmpty())
					return subproductInfo;
			else
			{
				for(Iterator iter=qryResult.iterator(); iter.hasNext();){
					Collection rec=(Collection)iter.next();
					if(rec==null||rec.isEmpty())
						continue;
					
					// If several rows match, each one replaces the previous object and the last
					// one is returned.
					for (Iterator iterator = rec.iterator(); iterator.hasNext();) 
					{
						subproductInfo=new SubProductInfo();
						subproductInfo.setSubProductname((String)iterator.next());
						Number number2 = (Number) iterator.next();
				        if (number2 != null) {
				        	subproductInfo.setValue(number2.doubleValue());
				        }
					}
				}
			}
			return subproductInfo;
	}
 
	
}
