/*
 * Describes a sub-product of a merchant: its ID, name, value, status and quantity, as independent
 * mutable fields with no validation.
 */
package jisp.itzeas;

import jisp.base.AbstractInfo;

public class SubProductInfo extends AbstractInfo
{
    /**
     * The accessors are named getSubproductID with a lowercase p, unlike ProductInfo's
     * getSubProductID, so the bean property names differ between the two classes.
     */
    private String subproductID;
    private String subProductname;
    private double value;
    private String status;
    private String merchantKey;
    /**
     * An int that defaults to 0; negative values are accepted as given.
     */
    private int subProductQuantity;
    
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getSubproductID()
    {
        return subproductID;
    }
    public void setSubproductID(String subproductID)
    {
        this.subproductID = subproductID;
    }
    public String getSubProductname()
    {
        return subProductname;
    }
    public void setSubProductname(String subProductname)
    {
        this.subProductname = subProductname;
    }
    public double getValue()
    {
        return value;
    }
    public void setValue(double value)
    {
        this.value = value;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public int getSubProductQuantity()
    {
        return subProductQuantity;
    }
    public void setSubProductQuantity(int subProductQuantity)
    {
        this.subProductQuantity = subProductQuantity;
    }
    
}
