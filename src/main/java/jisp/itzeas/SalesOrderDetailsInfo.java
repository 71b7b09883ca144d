/*
 * Holds one line of a sales order as get/set properties over AbstractInfo: the product, its
 * quantity and values, the order date, a status and a type. Every getter returns the stored field
 * unchanged, and every setter replaces it with no check or conversion. WebSession.SalesOrderSess
 * keeps an array of these and one selected row between requests.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

public class SalesOrderDetailsInfo extends AbstractInfo
{
    /**
     * amount and productValue are independent doubles; nothing here computes one from the other or
     * from productQuantity.
     */
    private double amount;
    private double productValue;
    private Date orderDate;
    private String salesOrdDetKey;
    private String productid;
    private String salesOrdKey;
    private String productname;
    private String status;
    /**
     * A primitive int, so an unset quantity reads as 0.
     */
    private int productQuantity;
    private String type;
    
    public double getAmount()
    {
        return amount;
    }
    public void setAmount(double amount)
    {
        this.amount = amount;
    }
    public double getProductValue()
    {
        return productValue;
    }
    public void setProductValue(double productValue)
    {
        this.productValue = productValue;
    }
    public Date getOrderDate()
    {
        return orderDate;
    }
    public void setOrderDate(Date orderDate)
    {
        this.orderDate = orderDate;
    }
    public String getSalesOrdDetKey()
    {
        return salesOrdDetKey;
    }
    public void setSalesOrdDetKey(String salesOrdDetKey)
    {
        this.salesOrdDetKey = salesOrdDetKey;
    }
    public String getProductid()
    {
        return productid;
    }
    public void setProductid(String productid)
    {
        this.productid = productid;
    }
    public String getSalesOrdKey()
    {
        return salesOrdKey;
    }
    public void setSalesOrdKey(String salesOrdKey)
    {
        this.salesOrdKey = salesOrdKey;
    }
    public String getProductname()
    {
        return productname;
    }
    public void setProductname(String productname)
    {
        this.productname = productname;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public int getProductQuantity()
    {
        return productQuantity;
    }
    public void setProductQuantity(int productQuantity)
    {
        this.productQuantity = productQuantity;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
}
