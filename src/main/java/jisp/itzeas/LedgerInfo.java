/*
 * Represents one ledger entry as a mutable bean. It holds amount and commission, product and
 * sub-product quantities and values, the from and to sides, transaction identifiers, mode, type
 * and status, reversal details and custom fields. Every getter returns its field as stored and
 * every setter overwrites it, with no parsing, checks or derived values. Unlike the account and
 * transfer beans, its dates are held and returned as Date objects, not text.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

/**
 * No constructor is declared, so doubles start at 0.0, the two quantity ints at 0 and all other
 * fields at null.
 */
public class LedgerInfo extends AbstractInfo
{
    /**
     * A binary double, so totals built from it carry floating-point rounding; for example, 0.1
     * added to 0.2 gives 0.30000000000000004.
     */
    private double amount;
    private String reversedBy;
    /**
     * commAmt is stored on its own: setting amount to 1000 and commRate to 2 leaves commAmt at 0.0
     * until setCommAmt is called.
     */
    private double commAmt;
    private String subProductId;
    private double commRate;
    private String subProductName;
    private String createdBy;
    /**
     * The accessor names follow the field spellings exactly, getSubProductQuantity here and
     * getProductQuanity for the product count. Callers must use each spelling as written.
     */
    private int subProductQuantity;
    private String custfield1;
    /**
     * Not computed from subProductQuantity: with the quantity set to 3, this still reads 0.0 until
     * setSubProductValue runs.
     */
    private double subProductValue;
    private String custfield2;
    /**
     * to and from are plain Strings, and toName and fromName are never filled from them, so each
     * pair must be set together by the caller.
     */
    private String to;
    private String custfield3;
    private String toName;
    private String from;
    /**
     * Free text; this class defines no allowed values for trailType, medium, transVia or userType.
     */
    private String trailType;
    private String fromName;
    /**
     * Stored and returned as the caller's own Date object, so later changes to that object show
     * through.
     */
    private Date transactionDate;
    private String medium;
    /**
     * transactionId and transactionKey are separate Strings, and nothing here requires either to
     * be set or unique.
     */
    private String transactionId;
    private String narration;
    private String transactionKey;
    private String productId;
    private String transactionMode;
    private String productName;
    private String transactionStatus;
    /**
     * An int that starts at 0, like subProductQuantity, so an unset quantity and a quantity of
     * zero look the same.
     */
    private int productQuanity;
    private String transactionType;
    /**
     * Like subProductValue, this is not derived from its quantity and changes only through its
     * setter.
     */
    private double productValue;
    private String transferType;
    /**
     * The reversal fields stand apart from the main amount; nothing bounds reverseAmount by amount
     * or ties reversalDate to reversedBy.
     */
    private Date reversalDate;
    private String transVia;
    private double reverseAmount;
    private String userType;
    
    public double getAmount()
    {
        return amount;
    }
    public void setAmount(double amount)
    {
        this.amount = amount;
    }
    public String getReversedBy()
    {
        return reversedBy;
    }
    public void setReversedBy(String reversedBy)
    {
        this.reversedBy = reversedBy;
    }
    public double getCommAmt()
    {
        return commAmt;
    }
    public void setCommAmt(double commAmt)
    {
        this.commAmt = commAmt;
    }
    public String getSubProductId()
    {
        return subProductId;
    }
    public void setSubProductId(String subProductId)
    {
        this.subProductId = subProductId;
    }
    public double getCommRate()
    {
        return commRate;
    }
    public void setCommRate(double commRate)
    {
        this.commRate = commRate;
    }
    public String getSubProductName()
    {
        return subProductName;
    }
    public void setSubProductName(String subProductName)
    {
        this.subProductName = subProductName;
    }
    public String getCreatedBy()
    {
        return createdBy;
    }
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
    public int getSubProductQuantity()
    {
        return subProductQuantity;
    }
    public void setSubProductQuantity(int subProductQuantity)
    {
        this.subProductQuantity = subProductQuantity;
    }
    public String getCustfield1()
    {
        return custfield1;
    }
    public void setCustfield1(String custfield1)
    {
        this.custfield1 = custfield1;
    }
    public double getSubProductValue()
    {
        return subProductValue;
    }
    public void setSubProductValue(double subProductValue)
    {
        this.subProductValue = subProductValue;
    }
    public String getCustfield2()
    {
        return custfield2;
    }
    public void setCustfield2(String custfield2)
    {
        this.custfield2 = custfield2;
    }
    public String getTo()
    {
        return to;
    }
    public void setTo(String to)
    {
        this.to = to;
    }
    public String getCustfield3()
    {
        return custfield3;
    }
    public void setCustfield3(String custfield3)
    {
        this.custfield3 = custfield3;
    }
    public String getToName()
    {
        return toName;
    }
    public void setToName(String toName)
    {
        this.toName = toName;
    }
    public String getFrom()
    {
        return from;
    }
    public void setFrom(String from)
    {
        this.from = from;
    }
    public String getTrailType()
    {
        return trailType;
    }
    public void setTrailType(String trailType)
    {
        this.trailType = trailType;
    }
    public String getFromName()
    {
        return fromName;
    }
    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }
    public Date getTransactionDate()
    {
        return transactionDate;
    }
    public void setTransactionDate(Date transactionDate)
    {
        this.transactionDate = transactionDate;
    }
    public String getMedium()
    {
        return medium;
    }
    public void setMedium(String medium)
    {
        this.medium = medium;
    }
    public String getTransactionId()
    {
        return transactionId;
    }
    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }
    public String getNarration()
    {
        return narration;
    }
    public void setNarration(String narration)
    {
        this.narration = narration;
    }
    public String getTransactionKey()
    {
        return transactionKey;
    }
    public void setTransactionKey(String transactionKey)
    {
        this.transactionKey = transactionKey;
    }
    public String getProductId()
    {
        return productId;
    }
    public void setProductId(String productId)
    {
        this.productId = productId;
    }
    public String getTransactionMode()
    {
        return transactionMode;
    }
    public void setTransactionMode(String transactionMode)
    {
        this.transactionMode = transactionMode;
    }
    public String getProductName()
    {
        return productName;
    }
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    public String getTransactionStatus()
    {
        return transactionStatus;
    }
    public void setTransactionStatus(String transactionStatus)
    {
        this.transactionStatus = transactionStatus;
    }
    public int getProductQuanity()
    {
        return productQuanity;
    }
    public void setProductQuanity(int productQuanity)
    {
        this.productQuanity = productQuanity;
    }
    public String getTransactionType()
    {
        return transactionType;
    }
    public void setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
    }
    public double getProductValue()
    {
        return productValue;
    }
    public void setProductValue(double productValue)
    {
        this.productValue = productValue;
    }
    public String getTransferType()
    {
        return transferType;
    }
    public void setTransferType(String transferType)
    {
        this.transferType = transferType;
    }
    public Date getReversalDate()
    {
        return reversalDate;
    }
    public void setReversalDate(Date reversalDate)
    {
        this.reversalDate = reversalDate;
    }
    public String getTransVia()
    {
        return transVia;
    }
    public void setTransVia(String transVia)
    {
        this.transVia = transVia;
    }
    public double getReverseAmount()
    {
        return reverseAmount;
    }
    public void setReverseAmount(double reverseAmount)
    {
        this.reverseAmount = reverseAmount;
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
