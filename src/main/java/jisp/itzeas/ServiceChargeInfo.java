/*
 * Holds the service charges set for one merchant, with an initial and a monthly amount for dealers
 * and for distributors. It also records who last changed them and when, plus an action string.
 * Each accessor reads or replaces a field with no check or conversion.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

public class ServiceChargeInfo extends AbstractInfo
{
    private String action;
    private String merchantKey;
    /**
     * The four charge amounts are primitive doubles, so an unset charge reads as 0.0, not null; no
     * rounding or range check is applied.
     */
    private double dealerInitial;
    private String merchantName;
    private double dealerMonthly;
    /**
     * modifiedBy and modifiedOn change only through their own setters; nothing here stamps them
     * when a charge setter runs.
     */
    private String modifiedBy;
    private double distributorInitial;
    private Date modifiedOn;
    private double distributorMonthly;
    
    public String getAction()
    {
        return action;
    }
    public void setAction(String action)
    {
        this.action = action;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public double getDealerInitial()
    {
        return dealerInitial;
    }
    public void setDealerInitial(double dealerInitial)
    {
        this.dealerInitial = dealerInitial;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public double getDealerMonthly()
    {
        return dealerMonthly;
    }
    public void setDealerMonthly(double dealerMonthly)
    {
        this.dealerMonthly = dealerMonthly;
    }
    public String getModifiedBy()
    {
        return modifiedBy;
    }
    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
    public double getDistributorInitial()
    {
        return distributorInitial;
    }
    public void setDistributorInitial(double distributorInitial)
    {
        this.distributorInitial = distributorInitial;
    }
    public Date getModifiedOn()
    {
        return modifiedOn;
    }
    public void setModifiedOn(Date modifiedOn)
    {
        this.modifiedOn = modifiedOn;
    }
    public double getDistributorMonthly()
    {
        return distributorMonthly;
    }
    public void setDistributorMonthly(double distributorMonthly)
    {
        this.distributorMonthly = distributorMonthly;
    }
}
