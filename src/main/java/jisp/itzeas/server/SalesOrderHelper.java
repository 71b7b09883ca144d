/*
 * Reads and writes cheque-paid sales orders and their detail lines for a distributor or dealer
 * code, building SQL text and running it through the inherited fireSqlQuery and fireUpdate. Order
 * headers are added and changed by getInsertSqls and getUpdateSqls, which only return statement
 * text for the base class to run, while detail lines are inserted, updated and approved here
 * directly. getSalesOrderDetailsList shows only details with status 'W', and
 * ApproveSalesOrderDetails sets a detail to 'A', which also drops it from the status filter used
 * by getSalesOrderList.
 */
package jisp.itzeas.server;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.SalesOrderDetailsInfo;
import jisp.itzeas.SalesOrderInfo;

public class SalesOrderHelper extends JISPTranHelper
{

	public SalesOrderHelper(IServerContext cx)
    {
    	super(cx);
    }

	/**
	 * Lists the order headers of one distributor or dealer code, newest key first, each with the
	 * code's name from TBLEADSTRDLR, and returns a zero-length array when the query finds nothing.
	 */
	public SalesOrderInfo[] getSalesOrderList(String dlrCode)
	{
		SalesOrderInfo [] salesOrdInfo = null;
		Vector vtResult = null;
		int i1 = 0;
		// The LEFT JOIN keeps orders with no detail lines (their SOD.STATUS is null), while orders
		// whose only details are 'A' fall out. Because SOD.STATUS is in the GROUP BY, an order
		// with details in statuses 'W' and 'R' comes back as two rows, one per distinct status.
		String sql =  new StringBuffer()
							.append(" SELECT SO.SALESORDERKEY, SO.MERCHANTKEY ,SO.DSTRDLRCODE, SO.CHEQUEDATE, SO.CHEQUENO, SO.BANKNAME, SO.AMOUNT, DD.NAME")
							.append(" FROM TBLEASALESORDER SO JOIN TBLEADSTRDLR DD ON DD.DSTRDLRCODE = SO.DSTRDLRCODE LEFT JOIN TBLEASALESORDERDET SOD ON SO.SALESORDERKEY = SOD.SALESORDERKEY ")
							.append(" WHERE SO.DSTRDLRCODE = ").append(str(dlrCode)).append(" ")
							.append(" AND DD.DSTRDLRCODE = SO.DSTRDLRCODE")
							.append(" AND (SOD.STATUS <> ").append(str("A")).append(" OR  SOD.STATUS IS NULL)")
							.append(" GROUP BY SO.SALESORDERKEY, SO.MERCHANTKEY ,SO.DSTRDLRCODE, SO.CHEQUEDATE,")
							.append(" SO.CHEQUENO, SO.BANKNAME, SO.AMOUNT, DD.NAME ,SOD.STATUS")
							.append(" ORDER BY SO.SALESORDERKEY DESC")
							.toString();
		vtResult = fireSqlQuery(sql);


		if(vtResult != null && !vtResult.isEmpty())
		{
			salesOrdInfo = new SalesOrderInfo[vtResult.size()];
			// The array is sized to the row count and filled through the running index i1, so each
			// row fills exactly one slot.
			for(Iterator i_It =  vtResult.iterator(); i_It.hasNext();)
			{
				Collection resultRow1 = (Collection)i_It.next();
				if(resultRow1 != null && !resultRow1.isEmpty())
				{
					Number nmValue = null;
					// Columns are taken with one next() per column in SELECT order, so the casts
					// and setters must stay aligned with the column list above. A null AMOUNT
					// leaves the total amount at its default.
					for (Iterator i = resultRow1.iterator(); i.hasNext();)
					{
						salesOrdInfo[i1] = new SalesOrderInfo();
						salesOrdInfo[i1].setSalesOrdKey((String) i.next());
						salesOrdInfo[i1].setMerchantKey((String) i.next());
						salesOrdInfo[i1].setDstDlrKey((String) i.next());
						salesOrdInfo[i1].setChequeDate((Date) i.next());
						salesOrdInfo[i1].setChequeNo((String) i.next());
						salesOrdInfo[i1].setBankName((String) i.next());
						nmValue = (Number) i.next();
						if(nmValue != null)
							salesOrdInfo[i1].setTotalAmount(nmValue.doubleValue());
						salesOrdInfo[i1].setDstDlrName((String) i.next());
						i1++;
					}
				}
			}
		}
		else
		{
			// For an empty result this yields a zero-length array rather than null, so callers can
			// loop over it directly.
			salesOrdInfo = new SalesOrderInfo[vtResult.size()];
		}
		return salesOrdInfo;
	}

	/**
	 * Returns true when another order already uses the cheque number, compared without regard to
	 * case since both sides are uppercased; false means the number is free or the query returned
	 * no rows.
	 */
	public boolean isValidChequeNo(String dstDlrKey, String strChequeNo, String mode , String salesOrdKey)
	{
		Vector vtResult = null;
		boolean status = false;
		String sql = null;
		int val = 0;

		// Any mode other than "ADD" (for example an edit) excludes the order's own key, so
		// re-saving an order with its unchanged cheque number does not count as a clash.
		if(mode.equalsIgnoreCase("ADD"))
		{
			sql = new StringBuffer()
			.append(" SELECT COUNT(*) From TBLEASALESORDER WHERE UPPER(CHEQUENO) = ").append(str(strChequeNo.toUpperCase())).append(" ")
			.toString();
		}
		else
		{
			sql = new StringBuffer()
			.append(" SELECT COUNT(*) From TBLEASALESORDER WHERE UPPER(CHEQUENO) = ").append(str(strChequeNo.toUpperCase())).append(" ")
			.append(" AND SALESORDERKEY != ").append(str(salesOrdKey)).append("")
			.toString();
		}

		vtResult = fireSqlQuery(sql);

		if(vtResult != null && !vtResult.isEmpty())
		{
			for(Iterator i_It =  vtResult.iterator(); i_It.hasNext();)
			{
				Collection resultRow = (Collection)i_It.next();
				if(resultRow != null && !resultRow.isEmpty())
				{
					for (Iterator distIt = resultRow.iterator(); distIt.hasNext();)
					{
						// COUNT(*) yields one row with one numeric column; val ends up holding
						// that count.
						val = ((Number) distIt.next()).intValue();
					}
				}
			}
			if(val == 0)
			{
				status = false;
			}
			else
			{
				status = true;
			}
		}
		return status;
	}


	/**
	 * Builds the single INSERT for a new order header; the generated key is written back into the
	 * passed SalesOrderInfo so the caller can see it after the insert.
	 */
	public Collection getInsertSqls(Object obj)
	{
		Vector sqlCollection = new Vector();
		try
		{
			SalesOrderInfo salesOrdInfo = (SalesOrderInfo)obj;
			// Asks the base class for the next key of TBLEASALESORDER.SALESORDERKEY using the
			// "SREQ" prefix and length 15.
			String pkey = getNextPrimaryKey("TBLEASALESORDER","SALESORDERKEY", "SREQ", 15);
			salesOrdInfo.setSalesOrdKey(pkey);
			// MERCHANTKEY is not taken from the info object but looked up by sub-select from
			// TBLEADSTRDLR using the order's distributor or dealer code.
			String sql = new StringBuffer()
							.append(" INSERT INTO TBLEASALESORDER ( SALESORDERKEY, MERCHANTKEY, DSTRDLRCODE, ") 
							.append(" CHEQUENO, CHEQUEDATE, BANKNAME, AMOUNT) VALUES ( ")
							.append(str(pkey))
							.append(", (SELECT MERCHANTKEY FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ").append(str(salesOrdInfo.getDstDlrKey())).append(") , ")
							.append(" ").append(str(salesOrdInfo.getDstDlrKey())).append(" , ")
							.append(str(salesOrdInfo.getChequeNo())).append(",")
							.append(" ").append(str(salesOrdInfo.getChequeDate())).append(" , ")
							.append(str(salesOrdInfo.getBankName())).append(",")
							.append(" ").append(str(salesOrdInfo.getTotalAmount())).append(")")
							.toString();
			sqlCollection.add(sql);
		}
		catch (Exception e)
		{
			// On any exception the trace is printed and an empty collection is returned, so
			// nothing is run for this order.
			e.printStackTrace();
		}
		return sqlCollection;
	}

	/**
	 * Changes only cheque number, cheque date, bank name and amount; the merchant and distributor
	 * or dealer code of an existing order stay as inserted.
	 */
	protected Collection getUpdateSqls(Object obj)
	{
		Vector sqlCollection = new Vector();
		SalesOrderInfo saleOrder = (SalesOrderInfo)obj;
		String sql = new StringBuffer()
						.append(" UPDATE TBLEASALESORDER  SET CHEQUENO = ").append(str(saleOrder.getChequeNo())).append(",")
						.append(" CHEQUEDATE = ").append(str(saleOrder.getChequeDate())).append(",")
						.append(" BANKNAME = ").append(str(saleOrder.getBankName())).append(",")
						.append(" AMOUNT = ").append(str(saleOrder.getTotalAmount())).append("")
						.append(" WHERE (")
						.append("  SALESORDERKEY = ").append(str(saleOrder.getSalesOrdKey())).append(") ")
						.toString();
		sqlCollection.add(sql);
		return sqlCollection;

	}

	/**
	 * Lists the detail lines of one order whose status is 'W', newest request id first, with
	 * product name and product value.
	 */
	public SalesOrderDetailsInfo[] getSalesOrderDetailsList(String salesOrderId)
	{
		SalesOrderDetailsInfo [] salesOrdDetInfo = null;
		Vector vtResult = null;
		int i1 = 0;
		
		// PV.TOTAL is the product's value as the sum of quantity times sub-product value, e.g. 2
		// of a sub-product worth 10 plus 1 worth 5 gives 25. Both joins are LEFT, so a detail
		// whose product has no row or no parts still appears with null name and value.
		String sql  = new StringBuffer()
						.append(" SELECT SRD.SALESORDERKEY, SRD.SALESREQID, SRD.AMOUNT, SRD.PRODUCTID,PV.TOTAL, ") 
						.append(" SRD.QUANTITY, SRD.TYPE, SRD.STATUS, SRD.ORDERDATE , TP.PRODUCTNAME") 
						.append(" FROM TBLEASALESORDERDET SRD LEFT JOIN TBLEAPRODUCT TP ON TP.PRODUCTID = SRD.PRODUCTID LEFT JOIN")
						.append(" ((SELECT   PD.PRODUCTID, SUM (PD.QUANTITY * SP.VALUE)  AS TOTAL")
						.append(" FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP")
						.append(" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID")
						.append(" GROUP BY PD.PRODUCTID)) PV ON PV.PRODUCTID = SRD.PRODUCTID")
						.append(" WHERE SRD.SALESORDERKEY = ").append(str(salesOrderId)).append(" AND SRD.STATUS = ")
						.append(str("W")).append("")
						.append(" ORDER BY  SRD.SALESREQID DESC")
						.toString();

		vtResult = fireSqlQuery(sql);

		if(vtResult != null && !vtResult.isEmpty())
		{
			salesOrdDetInfo = new SalesOrderDetailsInfo[vtResult.size()];
			for(Iterator i_It =  vtResult.iterator(); i_It.hasNext();)
			{
				Collection resultRow = (Collection)i_It.next();
				if(resultRow != null && !resultRow.isEmpty())
				{
					Number nmValue = null;
					// Ten columns are read in SELECT order. QUANTITY is truncated to int through
					// intValue, and null numbers leave their fields at the defaults.
					for (Iterator i = resultRow.iterator(); i.hasNext();)
					{
						salesOrdDetInfo[i1] = new SalesOrderDetailsInfo();
						salesOrdDetInfo[i1].setSalesOrdKey((String) i.next());
						salesOrdDetInfo[i1].setSalesOrdDetKey((String) i.next());
						nmValue = (Number) i.next();
						if(nmValue != null)
							salesOrdDetInfo[i1].setAmount(nmValue.doubleValue());
						salesOrdDetInfo[i1].setProductid((String) i.next());
						nmValue = (Number) i.next();
						if(nmValue != null)
							salesOrdDetInfo[i1].setProductValue(nmValue.doubleValue());
						nmValue = (Number) i.next();
						if(nmValue != null)
							salesOrdDetInfo[i1].setProductQuantity((nmValue.intValue()));
						
						salesOrdDetInfo[i1].setType((String) i.next());
						salesOrdDetInfo[i1].setStatus((String) i.next());
						salesOrdDetInfo[i1].setOrderDate((Date) i.next());
						salesOrdDetInfo[i1].setProductname((String) i.next());
						i1++;
					}
				}
			}
		}
		else
		{
			salesOrdDetInfo = new SalesOrderDetailsInfo[vtResult.size()];
		}
		return salesOrdDetInfo;
	}
	
	/**
	 * Inserts one detail line directly under a new "DREQ"-prefixed key that is also set on the
	 * passed object; returns fireUpdate's result, or 0 when building or running the statement
	 * throws.
	 */
	public int insertSalesOrderDetails(SalesOrderDetailsInfo salesOrdDetInfo)
	{
		int val = 0;
		try
		{
			String pkey = getNextPrimaryKey("TBLEASALESORDERDET","SALESREQID", "DREQ", 15);
			salesOrdDetInfo.setSalesOrdDetKey(pkey);
			String sql = new StringBuffer()
							.append(" INSERT INTO TBLEASALESORDERDET ")
							.append("(SALESORDERKEY, SALESREQID,AMOUNT, PRODUCTID, QUANTITY, TYPE, STATUS, ORDERDATE ) VALUES ( ")
							.append(str(salesOrdDetInfo.getSalesOrdKey())).append(", ")
							.append(str(pkey)).append(", ")
							.append(" ").append(str(salesOrdDetInfo.getAmount())).append(" , ")
							.append(str(salesOrdDetInfo.getProductid())).append(",")
							.append(" ").append(str(salesOrdDetInfo.getProductQuantity())).append(" , ")
							.append(str(salesOrdDetInfo.getType())).append(",")
							.append(" ").append(str(salesOrdDetInfo.getStatus())).append(", ")
							.append(str(salesOrdDetInfo.getOrderDate())).append(")")
							.toString();
			val = fireUpdate(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Rewrites amount, product, quantity and order date of one detail by its request id; TYPE,
	 * STATUS and the owning order key are left unchanged.
	 */
	public int updateSalesOrderDetails(SalesOrderDetailsInfo salesOrdDetInfo)
	{
		int val = 0;
		String sql = null;
			sql = new StringBuffer()
							.append(" UPDATE TBLEASALESORDERDET  SET AMOUNT = ").append(str(salesOrdDetInfo.getAmount())).append(",")
							.append(" PRODUCTID = ").append(str(salesOrdDetInfo.getProductid())).append(",")
							.append(" QUANTITY = ").append(str(salesOrdDetInfo.getProductQuantity())).append(",")
							.append(" ORDERDATE = ").append(str(salesOrdDetInfo.getOrderDate())).append("")
							.append(" WHERE (")
							.append("  SALESREQID = ").append(str(salesOrdDetInfo.getSalesOrdDetKey())).append(") ")
							.toString();
			val = fireUpdate(sql);
		return val;

	}

	/**
	 * Marks one detail line as 'A' by its request id, which removes it from
	 * getSalesOrderDetailsList and from the status filter in getSalesOrderList.
	 */
	public int ApproveSalesOrderDetails(SalesOrderDetailsInfo salesOrdDetInfo)
	{
		int val = 0;
		String sql = null;
			sql = new StringBuffer()
						.append(" UPDATE TBLEASALESORDERDET  SET STATUS = ")
						.append("").append(str("A"))
						.append("").append(" WHERE (")
						.append("  SALESREQID = ").append(str(salesOrdDetInfo.getSalesOrdDetKey())).append(") ")
						.toString();
			val = fireUpdate(sql);
		return val;

	}
}
