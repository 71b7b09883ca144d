/*
 * Holds one sales order record: its key, the merchant key, a dstDlr key and name, cheque number,
 * date and bank, and a total amount. Every field is an independent mutable property with no
 * validation, so unset strings and the date read as null and totalAmount as 0.0.
 */
package jisp.itzeas;

import java.util.Date;

import jisp.base.AbstractInfo;

public class SalesOrderInfo extends AbstractInfo
{
    private String salesOrdKey;
    private String merchantKey;
    private String dstDlrKey;
    private String dstDlrName;
    /**
     * Stored and returned by reference, so a caller that mutates the Date it passed in or got back
     * also changes this order.
     */
    private Date chequeDate;
    private String chequeNo;
    private String bankName;
    /**
     * A double, so totals can carry binary rounding error; round with NumberUtil before display or
     * comparison.
     */
    private double totalAmount;

    
    public String getBankName()
    {
        return bankName;
    }
    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }
    public Date getChequeDate()
    {
        return chequeDate;
    }
    public void setChequeDate(Date chequeDate)
    {
        this.chequeDate = chequeDate;
    }
    public String getChequeNo()
    {
        return chequeNo;
    }
    public void setChequeNo(String chequeNo)
    {
        this.chequeNo = chequeNo;
    }
    public String getDstDlrKey()
    {
        return dstDlrKey;
    }
    public void setDstDlrKey(String dstDlrKey)
    {
        this.dstDlrKey = dstDlrKey;
    }
    public String getMerchantKey()
    {
        return merchantKey;
    }
    public void setMerchantKey(String merchantKey)
    {
        this.merchantKey = merchantKey;
    }
    public String getSalesOrdKey()
    {
        return salesOrdKey;
    }
    public void setSalesOrdKey(String salesOrdKey)
    {
        this.salesOrdKey = salesOrdKey;
    }
    public double getTotalAmount()
    {
        return totalAmount;
    }
    public void setTotalAmount(double totalAmount)
    {
        this.totalAmount = totalAmount;
    }
    public String getDstDlrName()
    {
        return dstDlrName;
    }
    public void setDstDlrName(String dstDlrName)
    {
        this.dstDlrName = dstDlrName;
    }
    
   
}
