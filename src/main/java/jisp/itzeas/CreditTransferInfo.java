/*
 * Describes one credit transfer and its reversal as a mutable bean: the amount and commission, the
 * sending and receiving sides, product, merchant and status, plus a pair of report filter dates.
 * Values pass through the setters and getters unchanged, except the from and to date-range fields,
 * which are stored as text and returned as parsed Date values. The class computes nothing from its
 * own fields, so commAmt is not derived from amount and commRate.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;
import jisp.itzeas.common.DateUtil;

/**
 * With no declared constructor, a new instance has amount, commAmt, commRate and reverseAmount at
 * 0.0, quantity at 0 and every object field null.
 */
public class CreditTransferInfo extends AbstractInfo
{
    private double amount;
    private String productID;
    /**
     * Independent of amount and commRate: with amount set to 1000 and commRate to 2, commAmt still
     * reads whatever it was last set to, or 0.0 if it was never set.
     */
    private double commAmt;
    private String productName;
    private double commRate;
    /**
     * An int count that starts at 0. Values above 2147483647 cannot be held and would wrap in int
     * arithmetic.
     */
    private int quantity;
    private String dstrDlrCode;
    private String reportType;
    private String dstrdlrName;
    private String requestID;
    /**
     * from and to are plain Strings. fromName and toName are separate fields that this class never
     * fills from them, so a caller must set both sides to keep them matched.
     */
    private String from;
    /**
     * The reversal fields are independent of the transfer fields, and nothing here bounds
     * reverseAmount by amount or requires reversalDate when reversedBy is set.
     */
    private Date reversalDate;
    /**
     * Raw text for the report start date. It is accepted unchecked here and parsed only in
     * getFromDate.
     */
    private String fromDate;
    private double reverseAmount;
    private String fromName;
    private String reversedBy;
    private String medium;
    private String status;
    private String merchantKey;
    private String to;
    private String merchantName;
    /**
     * Raw text for the report end date, parsed only in getToDate.
     */
    private String toDate;
    private String merchantStatus;
    private String toName;
    private String mobileVerified;
    /**
     * Stored and returned as the caller's own Date object, not a copy.
     */
    private Date transferDate;
    private String mode;
    private String type;
    private String notifySMS;
    private String user;
    
    public double getAmount()
    {
        return amount;
    }
    public void setAmount(double amount)
    {
        this.amount = amount;
    }
    public String getProductID()
    {
        return productID;
    }
    public void setProductID(String productID)
    {
        this.productID = productID;
    }
    public double getCommAmt()
    {
        return commAmt;
    }
    public void setCommAmt(double commAmt)
    {
        this.commAmt = commAmt;
    }
    public String getProductName()
    {
        return productName;
    }
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    public double getCommRate()
    {
        return commRate;
    }
    public void setCommRate(double commRate)
    {
        this.commRate = commRate;
    }
    public int getQuantity()
    {
        return quantity;
    }
    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
    public String getDstrDlrCode()
    {
        return dstrDlrCode;
    }
    public void setDstrDlrCode(String dstrDlrCode)
    {
        this.dstrDlrCode = dstrDlrCode;
    }
    public String getReportType()
    {
        return reportType;
    }
    public void setReportType(String reportType)
    {
        this.reportType = reportType;
    }
    public String getDstrdlrName()
    {
        return dstrdlrName;
    }
    public void setDstrdlrName(String dstrdlrName)
    {
        this.dstrdlrName = dstrdlrName;
    }
    public String getRequestID()
    {
        return requestID;
    }
    public void setRequestID(String requestID)
    {
        this.requestID = requestID;
    }
    public String getFrom()
    {
        return from;
    }
    public void setFrom(String from)
    {
        this.from = from;
    }
    public Date getReversalDate()
    {
        return reversalDate;
    }
    public void setReversalDate(Date reversalDate)
    {
        this.reversalDate = reversalDate;
    }
    /**
     * Yields null for null or zero-length text. Any other text, including spaces only, goes to
     * DateUtil.parseSqlDate with the pattern dd-MMM-yyyy: a two-digit day, an abbreviated month
     * and a four-digit year joined by hyphens. The parse repeats on each call rather than being
     * cached.
     */
    public Date getFromDate()
    {
        return fromDate == null || fromDate.length() == 0 ? null : DateUtil.parseSqlDate(fromDate, "dd-MMM-yyyy");
    }
    /**
     * Stores text while getFromDate returns a Date, so the written form and the read form differ
     * in type.
     */
    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }
    public double getReverseAmount()
    {
        return reverseAmount;
    }
    public void setReverseAmount(double reverseAmount)
    {
        this.reverseAmount = reverseAmount;
    }
    public String getFromName()
    {
        return fromName;
    }
    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }
    public String getReversedBy()
    {
        return reversedBy;
    }
    public void setReversedBy(String reversedBy)
    {
        this.reversedBy = reversedBy;
    }
    public String getMedium()
    {
        return medium;
    }
    public void setMedium(String medium)
    {
        this.medium = medium;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getTo()
    {
        return to;
    }
    public void setTo(String to)
    {
        this.to = to;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    /**
     * Mirrors getFromDate for the stored toDate text. The two are parsed separately, so one can be
     * null while the other holds a date, giving an open-ended range.
     */
    public Date getToDate()
    {
        return toDate == null || toDate.length() == 0 ? null : DateUtil.parseSqlDate(toDate, "dd-MMM-yyyy");
    }
    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }
    public String getMerchantStatus()
    {
        return merchantStatus;
    }
    public void setMerchantStatus(String merchantStatus)
    {
        this.merchantStatus = merchantStatus;
    }
    public String getToName()
    {
        return toName;
    }
    public void setToName(String toName)
    {
        this.toName = toName;
    }
    public String getMobileVerified()
    {
        return mobileVerified;
    }
    public void setMobileVerified(String mobileVerified)
    {
        this.mobileVerified = mobileVerified;
    }
    public Date getTransferDate()
    {
        return transferDate;
    }
    public void setTransferDate(Date transferDate)
    {
        this.transferDate = transferDate;
    }
    public String getMode()
    {
        return mode;
    }
    public void setMode(String mode)
    {
        this.mode = mode;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getNotifySMS()
    {
        return notifySMS;
    }
    public void setNotifySMS(String notifySMS)
    {
        this.notifySMS = notifySMS;
    }
    public String getUser()
    {
        return user;
    }
    public void setUser(String user)
    {
        this.user = user;
    }
}
