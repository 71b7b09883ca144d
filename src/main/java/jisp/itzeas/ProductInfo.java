/*
 * Describes a product offered by a merchant: identifiers and names for the product and a
 * sub-product, two discounts, a value, a status and a quantity. Every field is an independent
 * mutable property that no method relates to another or checks, so numeric fields stay 0 and
 * strings null until set.
 */
package jisp.itzeas;

import jisp.base.AbstractInfo;

public class ProductInfo extends AbstractInfo
{
    private String productID;
    private String productname;
    private String merchantKey;
    private String merchantName;
    /**
     * Plain doubles with no range check.
     */
    private double dealerDiscount;
    private double distrubutorDiscount;
    /**
     * A binary double, so decimal values such as 0.1 are held inexactly;
     * NumberUtil.getRoundedAmount can round them to a fixed scale.
     */
    private double value;
    /**
     * A free-form string; nothing here limits it to the status codes in ITZEASConstants.
     */
    private String status;
    private String subProductID;
    private String subProductName;
    private int quantity;
    
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getProductID()
    {
        return productID;
    }
    /**
     * The parameter is spelled productId while the field and getter use productID; the getter name
     * sets the bean property name.
     */
    public void setProductID(String productId)
    {
        this.productID = productId;
    }
    public String getProductname()
    {
        return productname;
    }
    public void setProductname(String productName)
    {
        this.productname = productName;
    }
    public double getValue()
    {
        return value;
    }
    public void setValue(double value)
    {
        this.value = value;
    }
    public double getDealerDiscount()
    {
        return dealerDiscount;
    }
    public void setDealerDiscount(double dealerDiscount)
    {
        this.dealerDiscount = dealerDiscount;
    }
    public double getDistrubutorDiscount()
    {
        return distrubutorDiscount;
    }
    public void setDistrubutorDiscount(double distrubutorDiscount)
    {
        this.distrubutorDiscount = distrubutorDiscount;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public int getQuantity()
    {
        return quantity;
    }
    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
    public String getSubProductID()
    {
        return subProductID;
    }
    public void setSubProductID(String subProductID)
    {
        this.subProductID = subProductID;
    }
    public String getSubProductName()
    {
        return subProductName;
    }
    public void setSubProductName(String subProductName)
    {
        this.subProductName = subProductName;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    
}
