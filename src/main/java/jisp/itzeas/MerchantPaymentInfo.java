/*
 * Carries one merchant payment record, plus the from/to dates used to search for such records, as
 * get/set properties on top of AbstractInfo. Most properties are stored and returned unchanged.
 * fromDate and toDate are different: they are set as text and read back as a Date, parsed with the
 * pattern dd-MMM-yyyy on every read. transactiondate is stored and returned as a Date with no
 * conversion. WebSession.MerchantPaymentSess keeps arrays of these between requests.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;
import jisp.itzeas.common.DateUtil;

public class MerchantPaymentInfo extends AbstractInfo
{
    /**
     * amount and balance are primitive doubles, so an unset value reads as 0.0, not null, and this
     * class applies no rounding or sign check to either.
     */
    private double amount;
    private String orderId;
    private double balance;
    private String paymentmode;
    /**
     * custfield1 to custfield3 and custvalue1 to custvalue3 are six independent strings; nothing
     * in this class links field N to value N or checks them.
     */
    private String custfield1;
    private int quantity;
    private String custfield2;
    private String subProductId;
    private String custfield3;
    private String subProductName;
    private String custvalue1;
    /**
     * Kept as the text the caller set, not as a Date, so badly formatted text is accepted here and
     * only reaches DateUtil when getToDate is called.
     */
    private String toDate;
    private String custvalue2;
    private String trailType;
    private String custvalue3;
    private Date transactiondate;
    private String dstrToCustomer;
    private String transactionKey;
    private String fromDate;
    private String transstatus;
    private String medium;
    private String userId;
    private String merchantKey;
    private String userName;
    private String merchantName;
    private String userType;
    
    public double getAmount()
    {
        return amount;
    }
    public void setAmount(double amount)
    {
        this.amount = amount;
    }
    public String getOrderId()
    {
        return orderId;
    }
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
    public double getBalance()
    {
        return balance;
    }
    public void setBalance(double balance)
    {
        this.balance = balance;
    }
    public String getPaymentmode()
    {
        return paymentmode;
    }
    public void setPaymentmode(String paymentmode)
    {
        this.paymentmode = paymentmode;
    }
    public String getCustfield1()
    {
        return custfield1;
    }
    public void setCustfield1(String custfield1)
    {
        this.custfield1 = custfield1;
    }
    /**
     * An int, so an unset quantity reads as 0 rather than as absent.
     */
    public int getQuantity()
    {
        return quantity;
    }
    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
    public String getCustfield2()
    {
        return custfield2;
    }
    public void setCustfield2(String custfield2)
    {
        this.custfield2 = custfield2;
    }
    public String getSubProductId()
    {
        return subProductId;
    }
    public void setSubProductId(String subProductId)
    {
        this.subProductId = subProductId;
    }
    public String getCustfield3()
    {
        return custfield3;
    }
    public void setCustfield3(String custfield3)
    {
        this.custfield3 = custfield3;
    }
    public String getSubProductName()
    {
        return subProductName;
    }
    public void setSubProductName(String subProductName)
    {
        this.subProductName = subProductName;
    }
    public String getCustvalue1()
    {
        return custvalue1;
    }
    public void setCustvalue1(String custvalue1)
    {
        this.custvalue1 = custvalue1;
    }
    public Date getToDate()
    {
        // Null or zero-length text returns null without calling DateUtil; any other text is parsed
        // afresh on each call with the pattern string dd-MMM-yyyy.
        return toDate == null || toDate.length() == 0 ? null : DateUtil.parseSqlDate(toDate, "dd-MMM-yyyy");
    }
    /**
     * Takes text although getToDate returns a Date, so a value read with the getter must be
     * formatted back into text before it can be passed here.
     */
    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }
    public String getCustvalue2()
    {
        return custvalue2;
    }
    public void setCustvalue2(String custvalue2)
    {
        this.custvalue2 = custvalue2;
    }
    public String getTrailType()
    {
        return trailType;
    }
    public void setTrailType(String trailType)
    {
        this.trailType = trailType;
    }
    public String getCustvalue3()
    {
        return custvalue3;
    }
    public void setCustvalue3(String custvalue3)
    {
        this.custvalue3 = custvalue3;
    }
    public Date getTransactiondate()
    {
        return transactiondate;
    }
    public void setTransactiondate(Date transactiondate)
    {
        this.transactiondate = transactiondate;
    }
    public String getDstrToCustomer()
    {
        return dstrToCustomer;
    }
    public void setDstrToCustomer(String dstrToCustomer)
    {
        this.dstrToCustomer = dstrToCustomer;
    }
    public String getTransactionKey()
    {
        return transactionKey;
    }
    public void setTransactionKey(String transactionKey)
    {
        this.transactionKey = transactionKey;
    }
    public Date getFromDate()
    {
        // Same rule as getToDate: null or empty gives null, and anything else goes through
        // DateUtil.parseSqlDate with dd-MMM-yyyy on each call.
        return fromDate == null || fromDate.length() == 0 ? null : DateUtil.parseSqlDate(fromDate, "dd-MMM-yyyy");
    }
    /**
     * Stores the text as given; an empty string set here reads back as null from getFromDate, not
     * as an error.
     */
    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }
    public String getTransstatus()
    {
        return transstatus;
    }
    public void setTransstatus(String transstatus)
    {
        this.transstatus = transstatus;
    }
    public String getMedium()
    {
        return medium;
    }
    public void setMedium(String medium)
    {
        this.medium = medium;
    }
    public String getUserId()
    {
        return userId;
    }
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public String getUserType()
    {
        return userType;
    }
    public void setUserType(String userType)
    {
        this.userType = userType;
    }
}
