/*
 * Carries account, balance, product and transaction values between callers as a mutable bean:
 * callers fill it through setters and read it back through getters. There is no validation and no
 * defaulting, and no rule links one field to another. Most getters return the stored field
 * unchanged. The two date-range fields differ: they are stored as text and parsed into a Date each
 * time they are read. Nothing here derives one value from another, so for example balance is not
 * computed from credit and debit.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;
import jisp.itzeas.common.DateUtil;

/**
 * No constructor is declared, so the implicit no-argument one leaves every double at 0.0, every
 * int at 0 and every String or Date at null until a setter runs. A zero amount and an amount that
 * was never set therefore read back the same.
 */
public class AccountInfo extends AbstractInfo
{
    private String accountID;
    private String merchantKey;
    private String accountType;
    private String merchantName;
    /**
     * Held as a binary double, so sums built from it carry floating-point rounding: adding 0.1 and
     * 0.2 gives 0.30000000000000004, not 0.3.
     */
    private double amount;
    private String mobileNo;
    private double balance;
    /**
     * Kept as a String rather than a boolean, so whatever text the caller sets is stored, and this
     * class defines no allowed values for it.
     */
    private String mobileVerfied;
    /**
     * The setter keeps the caller's Date reference and the getter hands back the same object.
     * Changing that Date later through either reference changes what this bean reports.
     */
    private Date balanceChangeDate;
    private String notifySMS;
    private double cashBalance;
    private String orderId;
    private double commission;
    private double outstandingBalance;
    /**
     * An int that starts at 0; it is only ever changed through setCount.
     */
    private int count;
    private String partyName;
    /**
     * credit, debit, balance, cashBalance, outstandingBalance, productBalance and separateBalance
     * are independent doubles. Setting credit to 500 leaves balance at whatever it last held, or
     * 0.0.
     */
    private double credit;
    private double productBalance;
    /**
     * custfield1 to custfield3 and custvalue1 to custvalue3 are six separate Strings with no link
     * in this class. Keeping field 1 paired with value 1 is left to the caller.
     */
    private String custfield1;
    private String productId;
    private String custfield2;
    private String reqOrdId;
    private String custfield3;
    private double separateBalance;
    private String custvalue1;
    private String subProductId;
    private String custvalue2;
    private String subProductName;
    private String custvalue3;
    /**
     * Whole counts only, up to 2147483647; int arithmetic past that wraps around to negative
     * numbers before the result ever reaches the setter.
     */
    private int subProductQuanity;
    private double debit;
    /**
     * Holds the raw text given to setToDate. No format check happens on set; the text is parsed
     * only when getToDate runs.
     */
    private String toDate;
    private String distdlrType;
    /**
     * Shares the caller's Date object in the same way as balanceChangeDate, so later changes to
     * that object show through here.
     */
    private Date transactiondate;
    private String dstrdlrCode;
    private String transactionKey;
    private String email;
    private String transactionType;
    /**
     * Raw text for the start of a range; like toDate, it is parsed only on read, by getFromDate.
     */
    private String fromDate;
    private String transferType;
    private String medium;
    private String userKey;
    
    public String getAccountID()
    {
        return accountID;
    }
    public void setAccountID(String accountID)
    {
        this.accountID = accountID;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getAccountType()
    {
        return accountType;
    }
    public void setAccountType(String accountType)
    {
        this.accountType = accountType;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public double getAmount()
    {
        return amount;
    }
    public void setAmount(double amount)
    {
        this.amount = amount;
    }
    public String getMobileNo()
    {
        return mobileNo;
    }
    public void setMobileNo(String mobileNo)
    {
        this.mobileNo = mobileNo;
    }
    public double getBalance()
    {
        return balance;
    }
    public void setBalance(double balance)
    {
        this.balance = balance;
    }
    public String getMobileVerfied()
    {
        return mobileVerfied;
    }
    public void setMobileVerfied(String mobileVerfied)
    {
        this.mobileVerfied = mobileVerfied;
    }
    public Date getBalanceChangeDate()
    {
        return balanceChangeDate;
    }
    public void setBalanceChangeDate(Date balanceChangeDate)
    {
        this.balanceChangeDate = balanceChangeDate;
    }
    public String getNotifySMS()
    {
        return notifySMS;
    }
    public void setNotifySMS(String notifySMS)
    {
        this.notifySMS = notifySMS;
    }
    public double getCashBalance()
    {
        return cashBalance;
    }
    public void setCashBalance(double cashBalance)
    {
        this.cashBalance = cashBalance;
    }
    public String getOrderId()
    {
        return orderId;
    }
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
    public double getCommission()
    {
        return commission;
    }
    public void setCommission(double commission)
    {
        this.commission = commission;
    }
    public double getOutstandingBalance()
    {
        return outstandingBalance;
    }
    public void setOutstandingBalance(double outstandingBalance)
    {
        this.outstandingBalance = outstandingBalance;
    }
    public int getCount()
    {
        return count;
    }
    public void setCount(int count)
    {
        this.count = count;
    }
    public String getPartyName()
    {
        return partyName;
    }
    public void setPartyName(String partyName)
    {
        this.partyName = partyName;
    }
    public double getCredit()
    {
        return credit;
    }
    public void setCredit(double credit)
    {
        this.credit = credit;
    }
    public double getProductBalance()
    {
        return productBalance;
    }
    public void setProductBalance(double productBalance)
    {
        this.productBalance = productBalance;
    }
    public String getCustfield1()
    {
        return custfield1;
    }
    public void setCustfield1(String custfield1)
    {
        this.custfield1 = custfield1;
    }
    public String getProductId()
    {
        return productId;
    }
    public void setProductId(String productId)
    {
        this.productId = productId;
    }
    public String getCustfield2()
    {
        return custfield2;
    }
    public void setCustfield2(String custfield2)
    {
        this.custfield2 = custfield2;
    }
    public String getReqOrdId()
    {
        return reqOrdId;
    }
    public void setReqOrdId(String reqOrdId)
    {
        this.reqOrdId = reqOrdId;
    }
    public String getCustfield3()
    {
        return custfield3;
    }
    public void setCustfield3(String custfield3)
    {
        this.custfield3 = custfield3;
    }
    public double getSeparateBalance()
    {
        return separateBalance;
    }
    public void setSeparateBalance(double separateBalance)
    {
        this.separateBalance = separateBalance;
    }
    public String getCustvalue1()
    {
        return custvalue1;
    }
    public void setCustvalue1(String custvalue1)
    {
        this.custvalue1 = custvalue1;
    }
    public String getSubProductId()
    {
        return subProductId;
    }
    public void setSubProductId(String subProductId)
    {
        this.subProductId = subProductId;
    }
    public String getCustvalue2()
    {
        return custvalue2;
    }
    public void setCustvalue2(String custvalue2)
    {
        this.custvalue2 = custvalue2;
    }
    public String getSubProductName()
    {
        return subProductName;
    }
    public void setSubProductName(String subProductName)
    {
        this.subProductName = subProductName;
    }
    public String getCustvalue3()
    {
        return custvalue3;
    }
    public void setCustvalue3(String custvalue3)
    {
        this.custvalue3 = custvalue3;
    }
    public int getSubProductQuanity()
    {
        return subProductQuanity;
    }
    public void setSubProductQuanity(int subProductQuanity)
    {
        this.subProductQuanity = subProductQuanity;
    }
    public double getDebit()
    {
        return debit;
    }
    public void setDebit(double debit)
    {
        this.debit = debit;
    }
    /**
     * Returns null when the stored text is null or has length zero. Otherwise it passes the text
     * to DateUtil.parseSqlDate with the pattern dd-MMM-yyyy, which in the usual Java pattern
     * notation is a two-digit day, an abbreviated month and a four-digit year joined by hyphens. A
     * string of only spaces is not empty, so it goes to the parser rather than yielding null.
     */
    public Date getToDate()
    {
        return toDate == null || toDate.length() == 0 ? null : DateUtil.parseSqlDate(toDate, "dd-MMM-yyyy");
    }
    /**
     * Takes text while the matching getter returns a Date. Callers write the string form and read
     * back the parsed form; no getter returns the raw string.
     */
    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }
    public String getDistdlrType()
    {
        return distdlrType;
    }
    public void setDistdlrType(String distdlrType)
    {
        this.distdlrType = distdlrType;
    }
    public Date getTransactiondate()
    {
        return transactiondate;
    }
    public void setTransactiondate(Date transactiondate)
    {
        this.transactiondate = transactiondate;
    }
    public String getDstrdlrCode()
    {
        return dstrdlrCode;
    }
    public void setDstrdlrCode(String dstrdlrCode)
    {
        this.dstrdlrCode = dstrdlrCode;
    }
    public String getTransactionKey()
    {
        return transactionKey;
    }
    public void setTransactionKey(String transactionKey)
    {
        this.transactionKey = transactionKey;
    }
    public String getEmail()
    {
        return email;
    }
    public void setEmail(String email)
    {
        this.email = email;
    }
    public String getTransactionType()
    {
        return transactionType;
    }
    public void setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
    }
    /**
     * Applies the same null-or-empty check and dd-MMM-yyyy parse as getToDate, but to the stored
     * fromDate text. Nothing here checks that fromDate comes before toDate.
     */
    public Date getFromDate()
    {
        return fromDate == null || fromDate.length() == 0 ? null : DateUtil.parseSqlDate(fromDate, "dd-MMM-yyyy");
    }
    /**
     * Stores the text unchecked; the parse in getFromDate is where its format first matters.
     */
    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }
    public String getTransferType()
    {
        return transferType;
    }
    public void setTransferType(String transferType)
    {
        this.transferType = transferType;
    }
    public String getMedium()
    {
        return medium;
    }
    public void setMedium(String medium)
    {
        this.medium = medium;
    }
    public String getUserKey()
    {
        return userKey;
    }
    public void setUserKey(String userKey)
    {
        this.userKey = userKey;
    }
}
