/*
 * Holds one merchant's settings as a mutable bean: address and contact, login credentials, status
 * and type, commission values, a credit cap, custom-field settings, URLs, and a set of String
 * settings for transaction and credit paths. Getters return stored values and setters replace
 * them, with no parsing, checks or defaults beyond Java's initial field values. Any rule the
 * values express, such as a credit cap, is not enforced anywhere in this class.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

/**
 * maxCreditAmount, dlrCommission and dstrCommission start at 0.0 and noFields at 0 until they are
 * set, so a fresh bean cannot be told apart from one explicitly set to zero.
 */
public class MerchantInfo extends AbstractInfo
{
    private String addr1;
    private String merchantKey;
    private String addr2;
    private String merchantName;
    private String city;
    /**
     * merchantURL and verifyURL are plain Strings with no URL parsing, so any text is stored as
     * given.
     */
    private String merchantURL;
    private String createdBy;
    /**
     * mobileTrans, terminalTrans and internetTrans, like creditDlr, creditDstr, dlrToDstr and
     * dstrToCustomer, are Strings rather than booleans. This class does not define which values
     * mean on.
     */
    private String mobileTrans;
    private Date createdDate;
    private String modifiedBy;
    private String creditDlr;
    /**
     * An int kept apart from customField1 to customField3. Setting noFields to 2 does not clear
     * customField3, and filling all three custom fields does not change noFields.
     */
    private int noFields;
    private String creditDstr;
    private String notifySMS;
    private String customField1;
    /**
     * Stored exactly as passed to setPassword and returned unchanged by getPassword.
     */
    private String password;
    private String customField2;
    private String pincode;
    private String customField3;
    private String state;
    /**
     * dlrCommission and dstrCommission are separate doubles with no combined limit. Values of 3.0
     * and 2.0 are both stored as given, and nothing sums or compares them.
     */
    private double dlrCommission;
    private String status;
    private String dlrToDstr;
    private String terminalTrans;
    private double dstrCommission;
    private String type;
    private String dstrToCustomer;
    private String username;
    private String internetTrans;
    /**
     * A String like the other settings, with no link to the custom fields or to verifyURL enforced
     * here.
     */
    private String verifyCustomField;
    /**
     * createdDate and lastModified share the caller's Date objects and are never stamped
     * automatically.
     */
    private Date lastModified;
    private String verifyURL;
    /**
     * Stored only: no method in this class compares any amount against it, and negative values are
     * accepted.
     */
    private double maxCreditAmount;
    
    public String getAddr1()
    {
        return addr1;
    }
    public void setAddr1(String addr1)
    {
        this.addr1 = addr1;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getAddr2()
    {
        return addr2;
    }
    public void setAddr2(String addr2)
    {
        this.addr2 = addr2;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public String getCity()
    {
        return city;
    }
    public void setCity(String city)
    {
        this.city = city;
    }
    public String getMerchantURL()
    {
        return merchantURL;
    }
    public void setMerchantURL(String merchantURL)
    {
        this.merchantURL = merchantURL;
    }
    public String getCreatedBy()
    {
        return createdBy;
    }
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
    public String getMobileTrans()
    {
        return mobileTrans;
    }
    public void setMobileTrans(String mobileTrans)
    {
        this.mobileTrans = mobileTrans;
    }
    public Date getCreatedDate()
    {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }
    public String getModifiedBy()
    {
        return modifiedBy;
    }
    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
    public String getCreditDlr()
    {
        return creditDlr;
    }
    public void setCreditDlr(String creditDlr)
    {
        this.creditDlr = creditDlr;
    }
    public int getNoFields()
    {
        return noFields;
    }
    public void setNoFields(int noFields)
    {
        this.noFields = noFields;
    }
    public String getCreditDstr()
    {
        return creditDstr;
    }
    public void setCreditDstr(String creditDstr)
    {
        this.creditDstr = creditDstr;
    }
    public String getNotifySMS()
    {
        return notifySMS;
    }
    public void setNotifySMS(String notifySMS)
    {
        this.notifySMS = notifySMS;
    }
    public String getCustomField1()
    {
        return customField1;
    }
    public void setCustomField1(String customField1)
    {
        this.customField1 = customField1;
    }
    public String getPassword()
    {
        return password;
    }
    public void setPassword(String password)
    {
        this.password = password;
    }
    public String getCustomField2()
    {
        return customField2;
    }
    public void setCustomField2(String customField2)
    {
        this.customField2 = customField2;
    }
    public String getPincode()
    {
        return pincode;
    }
    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }
    public String getCustomField3()
    {
        return customField3;
    }
    public void setCustomField3(String customField3)
    {
        this.customField3 = customField3;
    }
    public String getState()
    {
        return state;
    }
    public void setState(String state)
    {
        this.state = state;
    }
    public double getDlrCommission()
    {
        return dlrCommission;
    }
    public void setDlrCommission(double dlrCommission)
    {
        this.dlrCommission = dlrCommission;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getDlrToDstr()
    {
        return dlrToDstr;
    }
    public void setDlrToDstr(String dlrToDstr)
    {
        this.dlrToDstr = dlrToDstr;
    }
    public String getTerminalTrans()
    {
        return terminalTrans;
    }
    public void setTerminalTrans(String terminalTrans)
    {
        this.terminalTrans = terminalTrans;
    }
    public double getDstrCommission()
    {
        return dstrCommission;
    }
    public void setDstrCommission(double dstrCommission)
    {
        this.dstrCommission = dstrCommission;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getDstrToCustomer()
    {
        return dstrToCustomer;
    }
    public void setDstrToCustomer(String dstrToCustomer)
    {
        this.dstrToCustomer = dstrToCustomer;
    }
    public String getUsername()
    {
        return username;
    }
    public void setUsername(String username)
    {
        this.username = username;
    }
    public String getInternetTrans()
    {
        return internetTrans;
    }
    public void setInternetTrans(String internetTrans)
    {
        this.internetTrans = internetTrans;
    }
    public String getVerifyCustomField()
    {
        return verifyCustomField;
    }
    public void setVerifyCustomField(String verifyCustomField)
    {
        this.verifyCustomField = verifyCustomField;
    }
    public Date getLastModified()
    {
        return lastModified;
    }
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }
    public String getVerifyURL()
    {
        return verifyURL;
    }
    public void setVerifyURL(String verifyURL)
    {
        this.verifyURL = verifyURL;
    }
    public double getMaxCreditAmount()
    {
        return maxCreditAmount;
    }
    public void setMaxCreditAmount(double maxCreditAmount)
    {
        this.maxCreditAmount = maxCreditAmount;
    }
}
