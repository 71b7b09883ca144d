/*
 * Carries a member key, one bill issuer's key and name, a customer ID and a bill-pay URL as plain
 * mutable strings. Setters store values unchecked and getters return them unchanged, so any field
 * never set is null.
 */
package jisp.itzeas;

import jisp.base.AbstractInfo;

public class HomeInfo extends AbstractInfo
{
    private String memberKey;
    private String billIssKey;
    private String billIssName;
    private String customerID;
    /**
     * Kept as a raw string; nothing here checks that it is a well-formed URL.
     */
    private String billPayURL;
    
    public String getBillIssName()
    {
        return billIssName;
    }
    public void setBillIssName(String billIssName)
    {
        this.billIssName = billIssName;
    }
    public String getBillIssKey()
    {
        return billIssKey;
    }
    public void setBillIssKey(String billIssKey)
    {
        this.billIssKey = billIssKey;
    }
    public String getMemberKey()
    {
        return memberKey;
    }
    public void setMemberKey(String memberKey)
    {
        this.memberKey = memberKey;
    }
    public String getCustomerID()
    {
        return customerID;
    }
    public void setCustomerID(String customerID)
    {
        this.customerID = customerID;
    }
    public String getBillPayURL()
    {
        return billPayURL;
    }
    public void setBillPayURL(String billPayURL)
    {
        this.billPayURL = billPayURL;
    }
    
    
}
