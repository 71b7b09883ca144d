/*
 * Holds the contact, address, commission, credential, terminal, parent and merchant details of one
 * record as a mutable bean. Getters return what the setters stored, with no parsing, validation or
 * defaults beyond Java's initial field values. The parentKey and merchantKey fields are plain
 * Strings, so any link to another record is kept by callers and not checked here.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

/**
 * With no declared constructor, commission and commissionRate start at 0.0 and every String and
 * Date field starts at null.
 */
public class DstrDlrInfo extends AbstractInfo
{
    /**
     * A free-form String; no method in this class reads it or gives it a meaning.
     */
    private String action;
    private String mobileNo;
    private String address1;
    /**
     * Kept as text rather than a boolean, with no allowed values defined here.
     */
    private String mobverified;
    private String address2;
    private String modifiedBy;
    private String city;
    /**
     * Stored exactly as given, with no format or length check.
     */
    private String panNo;
    /**
     * commission and commissionRate are unrelated doubles here. Setting commissionRate to 2.5 does
     * not change commission, which stays 0.0 until it is set itself.
     */
    private double commission;
    /**
     * parentName is not looked up from parentKey, so both must be set by the caller to stay
     * consistent.
     */
    private String parentKey;
    private double commissionRate;
    private String parentName;
    private String createdBy;
    /**
     * passWord, pin and reqpin are stored as given, and their getters return them unchanged.
     */
    private String passWord;
    /**
     * createdDate and lastModified hold the caller's Date objects by reference, and neither is
     * updated automatically when other fields change.
     */
    private Date createdDate;
    private String pin;
    private String dstrdlrCode;
    /**
     * A separate field from pin. The two names share a prefix, so a swapped setter call would
     * store one value in the other's place without any error.
     */
    private String pincode;
    private String dstrdlrName;
    private String reqpin;
    private String email;
    private String state;
    private String enbTerminal;
    /**
     * status and type are free text with no allowed set defined in this class.
     */
    private String status;
    private Date lastModified;
    /**
     * enbTerminal and terminalNo are independent Strings; changing enbTerminal neither clears nor
     * requires terminalNo.
     */
    private String terminalNo;
    /**
     * merchantName is not derived from merchantKey; both come only from their setters.
     */
    private String merchantKey;
    private String type;
    private String merchantName;
    private String userName;
    
    public String getAction()
    {
        return action;
    }
    public void setAction(String action)
    {
        this.action = action;
    }
    public String getMobileNo()
    {
        return mobileNo;
    }
    public void setMobileNo(String mobileNo)
    {
        this.mobileNo = mobileNo;
    }
    public String getAddress1()
    {
        return address1;
    }
    public void setAddress1(String address1)
    {
        this.address1 = address1;
    }
    public String getMobverified()
    {
        return mobverified;
    }
    public void setMobverified(String mobverified)
    {
        this.mobverified = mobverified;
    }
    public String getAddress2()
    {
        return address2;
    }
    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }
    public String getModifiedBy()
    {
        return modifiedBy;
    }
    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
    public String getCity()
    {
        return city;
    }
    public void setCity(String city)
    {
        this.city = city;
    }
    public String getPanNo()
    {
        return panNo;
    }
    public void setPanNo(String panNo)
    {
        this.panNo = panNo;
    }
    public double getCommission()
    {
        return commission;
    }
    public void setCommission(double commission)
    {
        this.commission = commission;
    }
    public String getParentKey()
    {
        return parentKey;
    }
    public void setParentKey(String parentKey)
    {
        this.parentKey = parentKey;
    }
    public double getCommissionRate()
    {
        return commissionRate;
    }
    public void setCommissionRate(double commissionRate)
    {
        this.commissionRate = commissionRate;
    }
    public String getParentName()
    {
        return parentName;
    }
    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }
    public String getCreatedBy()
    {
        return createdBy;
    }
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
    public String getPassWord()
    {
        return passWord;
    }
    public void setPassWord(String passWord)
    {
        this.passWord = passWord;
    }
    public Date getCreatedDate()
    {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }
    public String getPin()
    {
        return pin;
    }
    public void setPin(String pin)
    {
        this.pin = pin;
    }
    public String getDstrdlrCode()
    {
        return dstrdlrCode;
    }
    public void setDstrdlrCode(String dstrdlrCode)
    {
        this.dstrdlrCode = dstrdlrCode;
    }
    public String getPincode()
    {
        return pincode;
    }
    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }
    public String getDstrdlrName()
    {
        return dstrdlrName;
    }
    public void setDstrdlrName(String dstrdlrName)
    {
        this.dstrdlrName = dstrdlrName;
    }
    public String getReqpin()
    {
        return reqpin;
    }
    public void setReqpin(String reqpin)
    {
        this.reqpin = reqpin;
    }
    public String getEmail()
    {
        return email;
    }
    public void setEmail(String email)
    {
        this.email = email;
    }
    public String getState()
    {
        return state;
    }
    public void setState(String state)
    {
        this.state = state;
    }
    public String getEnbTerminal()
    {
        return enbTerminal;
    }
    public void setEnbTerminal(String enbTerminal)
    {
        this.enbTerminal = enbTerminal;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public Date getLastModified()
    {
        return lastModified;
    }
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }
    public String getTerminalNo()
    {
        return terminalNo;
    }
    public void setTerminalNo(String terminalNo)
    {
        this.terminalNo = terminalNo;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
