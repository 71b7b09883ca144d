/*
 * Builds and runs SQL for merchant rows in TBLEAMERCHANT on top of JISPTranHelper, which supplies
 * str(), fireSqlQuery, fireUpdate and the transaction calls used here. Creating a merchant first
 * inserts its account and its "C" and "P" balance types through AccountHelper inside a
 * transaction, and only then returns the INSERT text; updates likewise return UPDATE text instead
 * of running it. The list methods run a SELECT and copy each row's values by position onto
 * MerchantInfo setters, so each query's column order must match its setter order. The existence
 * checks read one COUNT(*) value, and every stored password first passes through pwdEncryption.
 */
package jisp.itzeas.server;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.SHAPasswordEncoder;

public class MerchantHelper extends JISPTranHelper
{
   /**
    * These three fields hold the state of the latest pwdEncryption call, and each call replaces
    * all three, so two threads hashing through one instance would overwrite each other's values.
    */
   SHAPasswordEncoder shaPasswordEncoder ;
   String password ;
   String hashedPassword ;
    /**
     * The context goes to the base helper; getInsertSqls reads it back through getServerContext()
     * to build the AccountHelper that creates the account rows.
     */
    public MerchantHelper(IServerContext gic)
    {
        super(gic);
    }

    /**
     * Returns a collection holding one INSERT statement when the account setup succeeds, or an
     * empty collection when any account step fails; the merchant INSERT itself is returned, not
     * executed here.
     */
    protected Collection getInsertSqls(Object poObject)
    {
        Vector lvInsertSqls  = new Vector();
        MerchantInfo loAcct = (MerchantInfo) poObject;
       // Stays false on every early return, so the finally block hands false to endTransaction; it
       // becomes true only after the INSERT text is built.
       boolean tcommited = false;
       // Called before the try block, so the finally block and its endTransaction run only once a
       // transaction has been begun.
       beginTransaction();
       try{     
       // the account and its "C" and "P" balance types must exist before the merchant row is inserted
       AccountHelper loAccountHelper = new AccountHelper(getServerContext());
       // A result of exactly 1 counts as success; any other value, such as 0, ends the method with
       // an empty collection.
       int liResult = loAccountHelper.insertAccount(loAcct.getMerchantKey(), loAcct.getType());
       if (liResult == 1)
       {
            // The "C" balance type is attempted only after the account insert returned 1, and the
            // "P" type only after "C" returned 1.
            liResult = loAccountHelper.insertBalanceType(loAcct.getMerchantKey(),"C", loAcct.getType());
            if (liResult == 1)
            {
                liResult = loAccountHelper.insertBalanceType(loAcct.getMerchantKey(), "P", loAcct.getType());
            }
            else
            {
                // The "C" insert failed, so the method returns the empty collection and no
                // merchant row is built.
                return lvInsertSqls;
            }
        }
       else{
           // The account insert failed, so neither balance type is attempted.
           return lvInsertSqls;          
       }
       // Catches a failed "P" insert, the one step not handled inside the if/else above.
       if (liResult != 1)
       {
           return lvInsertSqls;
       }
       // This local shadows the password field; pwdEncryption sets that field as well. If hashing
       // fails, the value returned is the previous hashedPassword, which is null on the first
       // call.
       String password = pwdEncryption(loAcct.getPassword());
     StringBuffer lsInsertSql = new StringBuffer();
        // The column list names 31 columns, and the appends below supply 31 values in the same
        // order, from MERCHANTKEY through CREATEBY; adding or moving a column means changing both
        // sides together.
        lsInsertSql.append("INSERT INTO TBLEAMERCHANT(MERCHANTKEY,MERCHANTNAME,USERNAME,  PASSWORD,ADDR1,ADDR2,CITY,STATE,PINCODE,CREDITDSTR,CREDITDLR,DSTRCOMMISSION,  DLRCOMMISSION,DLRTODSTRTRANSFER,DSTRTOCUSTTRANSFER,MOBILETRANS,TERMINALTRANS,INTERNETTRANS,NOTIFYSMS,"  );
        lsInsertSql.append(" MAXREQCREDITAMT,MERCHANTTRANSURL,NOCUSTOMFIELD,CUSTOMFIELD1,CUSTOMFIELD2,CUSTOMFIELD3,  VERIFYFIELD,VERIFIYURL,STATUS,TYPE,CREATEDATETIME,CREATEBY)");
        lsInsertSql.append(" VALUES (  ");
        // Text values are wrapped with the base class's str(), and the hashed password is written,
        // not the plain one from loAcct.
        lsInsertSql.append(str(loAcct.getMerchantKey()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getMerchantName()));lsInsertSql.append(" ,");lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getUsername()));lsInsertSql.append(",");lsInsertSql.append(str(password));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getAddr1()));lsInsertSql.append(",");
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getAddr2()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getCity()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getState()));lsInsertSql.append(","); lsInsertSql.append(str(loAcct.getPincode()));lsInsertSql.append(", ");
        // DSTRCOMMISSION and, on the next line, DLRCOMMISSION are appended as raw numbers without
        // str(), as is MAXREQCREDITAMT further down.
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getCreditDstr()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getCreditDlr()));lsInsertSql.append(",");lsInsertSql.append(loAcct.getDstrCommission()); lsInsertSql.append(", ");
        lsInsertSql.append(" ");lsInsertSql.append(loAcct.getDlrCommission()); lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getDlrToDstr()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getDstrToCustomer()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getMobileTrans()));lsInsertSql.append(","); 
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getTerminalTrans()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getInternetTrans()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getNotifySMS()));lsInsertSql.append(",");
        lsInsertSql.append(" ");lsInsertSql.append(loAcct.getMaxCreditAmount());lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getMerchantURL()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getNoFields()));lsInsertSql.append(",");
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getCustomField1()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getCustomField2())); lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getCustomField3()));lsInsertSql.append(","); 
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getVerifyCustomField()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getVerifyURL()));lsInsertSql.append(",");
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getStatus()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getType()));lsInsertSql.append(",");
        // CREATEDATETIME and CREATEBY come from the MerchantInfo values, not from the database
        // clock.
        lsInsertSql.append(" ");lsInsertSql.append(str(loAcct.getCreatedDate()));lsInsertSql.append(",");lsInsertSql.append(str(loAcct.getCreatedBy()));
        lsInsertSql.append(")  ");
        lvInsertSqls.add(lsInsertSql.toString());
        // Reached only when the account and both balance types returned 1 and the SQL string is
        // complete.
        tcommited =true;
        }
       finally{
       // Receives true only on the full success path; this runs before the caller gets the INSERT,
       // so the merchant row is written outside this transaction.
       endTransaction(tcommited);
       }
        return lvInsertSqls;
    }

    /**
     * Returns null for any input object.
     */
    protected Object getKey(Object poObject)
    {
        return null;
    }

    /**
     * Supplies a new, empty MerchantInfo.
     */
    protected Object getNewObject()
    {
        return new MerchantInfo();
    }

    /**
     * Builds one UPDATE keyed on MERCHANTKEY. USERNAME, PASSWORD, TYPE, CREATEDATETIME and
     * CREATEBY are left out, so this never changes them; passwords change through updatePassword.
     */
    protected Collection getUpdateSqls(Object poObject)
    {
      Vector v = new Vector() ;
     MerchantInfo loAcct = (MerchantInfo) poObject ; 
     StringBuffer sql  = new StringBuffer();
     sql.append("UPDATE TBLEAMERCHANT SET MERCHANTNAME = ") ;
     sql.append(this.str(loAcct.getMerchantName()));
     sql.append(", "); 
     sql.append(" ADDR1 = ") ;
     sql.append(this.str(loAcct.getAddr1()));
     sql.append(" ,ADDR2 = ") ;
     sql.append(this.str(loAcct.getAddr2()));
     sql.append(", CITY = ") ;
     sql.append(this.str(loAcct.getCity()));
     sql.append(" ,");
     sql.append(" STATE = ") ;
     sql.append(this.str(loAcct.getState()));
     sql.append(",PINCODE = "); 
     sql.append(this.str(loAcct.getPincode())); 
     sql.append(" , CREDITDSTR = ") ;
     sql.append(this.str(loAcct.getCreditDstr()));
     sql.append(" , ");
     sql.append(" CREDITDLR = ") ;
     sql.append(this.str(loAcct.getCreditDlr()));
     sql.append(", DSTRCOMMISSION = "); 
     // The two commissions and MAXREQCREDITAMT are appended unwrapped, like in the INSERT, while
     // every other value goes through str().
     sql.append(loAcct.getDstrCommission()); 
     sql.append(" ,  ");
     sql.append(" DLRCOMMISSION = "); 
     sql.append(loAcct.getDlrCommission()); 
     sql.append(", DLRTODSTRTRANSFER = ") ;
     sql.append(this.str(loAcct.getDlrToDstr()));
     sql.append(", DSTRTOCUSTTRANSFER = ") ;
     sql.append(this.str(loAcct.getDstrToCustomer()));
     sql.append(", "); 
     sql.append(" MOBILETRANS = ") ;
     sql.append(this.str(loAcct.getMobileTrans()));
     sql.append(", TERMINALTRANS = ") ;
     sql.append(this.str(loAcct.getTerminalTrans()));
     sql.append(", INTERNETTRANS = ") ;
     sql.append(this.str(loAcct.getInternetTrans()));
     sql.append(" ,");
     sql.append(" NOTIFYSMS = ") ;
     sql.append(this.str(loAcct.getNotifySMS()));
     sql.append(",MAXREQCREDITAMT = ") ;
     sql.append(loAcct.getMaxCreditAmount());
     sql.append(",MERCHANTTRANSURL = ") ;
     sql.append(this.str(loAcct.getMerchantURL()));
     sql.append(","); 
     sql.append(" NOCUSTOMFIELD ="); 
     sql.append(this.str(loAcct.getNoFields()));
     sql.append(", CUSTOMFIELD1 = ") ;
     sql.append(this.str(loAcct.getCustomField1()));
     sql.append(", CUSTOMFIELD2 = ") ;
     sql.append(this.str(loAcct.getCustomField2()));
     sql.append(", "); 
     sql.append(" CUSTOMFIELD3 = ") ;
     sql.append(this.str(loAcct.getCustomField3()));
     sql.append(", VERIFYFIELD = ") ;
     sql.append(this.str(loAcct.getVerifyCustomField()));
     sql.append(", VERIFIYURL = ") ;
     sql.append(this.str(loAcct.getVerifyURL()));
     sql.append(", "); 
     sql.append(" STATUS = ") ;
     sql.append(this.str(loAcct.getStatus()));
     // LASTMODIFIED and MODIFIEDBY record the change, taking their values from the MerchantInfo.
     sql.append(",LASTMODIFIED = ") ;
     sql.append(this.str(loAcct.getLastModified()));
     sql.append(", MODIFIEDBY = ") ;
     sql.append(this.str(loAcct.getModifiedBy()));
     sql.append(" ");
     // The key sits only in the WHERE clause, so an UPDATE can never change a merchant's key.
     sql.append(" where MERCHANTKEY = ") ;
     sql.append(this.str(loAcct.getMerchantKey()));
     sql.append(" ");
     v.add(sql.toString()) ;
     return v ;
    }

    /**
     * Returns the given object cast to MerchantInfo without reading the iterator; a
     * non-MerchantInfo argument throws ClassCastException.
     */
    protected Object makeObject(Object poObject, Iterator piIterator)
    {
    return (MerchantInfo)poObject;
    }
    
    /**
     * Returns every merchant, sorted by name ignoring case. Each row's 29 columns are read in
     * query order: key, name, username, stored password hash, address, credit and commission
     * values, transfer and channel flags, custom fields, status and type.
     */
    public MerchantInfo[] getMerchantList() 
    {
        MerchantInfo[] laInfo = null ;
        int liIndex = 0 ;
        Collection loCollection = null ;
        Vector lvColumns  = null;
       lvColumns = this.fireSqlQuery("SELECT MERCHANTKEY,MERCHANTNAME,USERNAME,PASSWORD,ADDR1,ADDR2,CITY,STATE,PINCODE, "+
       "CREDITDSTR,CREDITDLR,DSTRCOMMISSION,DLRCOMMISSION,DLRTODSTRTRANSFER,DSTRTOCUSTTRANSFER,MOBILETRANS,TERMINALTRANS,INTERNETTRANS, "
       +"NOTIFYSMS,MAXREQCREDITAMT,MERCHANTTRANSURL,NOCUSTOMFIELD,CUSTOMFIELD1,CUSTOMFIELD2,CUSTOMFIELD3,VERIFYFIELD, "
       +"VERIFIYURL,STATUS,TYPE FROM TBLEAMERCHANT ORDER BY UPPER(MERCHANTNAME)") ;
       // A null or empty result gives a zero-length array, so callers get an array back for an
       // empty table.
       if(lvColumns == null || lvColumns.isEmpty())
       {
           laInfo = new MerchantInfo[0] ;
           return laInfo;
       }
       // The array has one slot per result row. Example: with 3 rows where the second is empty,
       // the array has length 3, the two filled rows go to indexes 0 and 1, and index 2 stays
       // null.
       laInfo = new MerchantInfo[lvColumns.size()];
        Iterator loIterator = null;
        loCollection=null;
       Iterator liColumn = lvColumns.iterator();
        while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
               
               
            // Empty or null rows are skipped without advancing liIndex, which is why unused null
            // slots collect at the end of the array.
            if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
            }             
            loIterator = loCollection.iterator();
            // Each pass reads 29 values into one new MerchantInfo; a row with fewer values makes
            // next() throw NoSuchElementException partway through.
            while (loIterator.hasNext()) {
            laInfo[liIndex]= new MerchantInfo();
            laInfo[liIndex].setMerchantKey((String) loIterator.next());
            laInfo[liIndex].setMerchantName((String) loIterator.next());
            laInfo[liIndex].setUsername((String) loIterator.next());
            laInfo[liIndex].setPassword((String) loIterator.next());
            laInfo[liIndex].setAddr1((String) loIterator.next());
            laInfo[liIndex].setAddr2((String) loIterator.next());
            laInfo[liIndex].setCity((String)loIterator.next());
            laInfo[liIndex].setState((String) loIterator.next());
            laInfo[liIndex].setPincode((String) loIterator.next());
            laInfo[liIndex].setCreditDstr((String) loIterator.next());
            laInfo[liIndex].setCreditDlr((String)loIterator.next());
            // Numeric columns arrive as Number; a null value skips the setter, so the MerchantInfo
            // keeps its own default for that field.
            Number lnam = (Number)loIterator.next() ;
           if(lnam!=null)
            laInfo[liIndex].setDstrCommission(lnam.doubleValue());
           Number lnam1 = (Number)loIterator.next() ;
           if(lnam1!=null)
            laInfo[liIndex].setDlrCommission(lnam1.doubleValue());
           laInfo[liIndex].setDlrToDstr((String) loIterator.next());
           laInfo[liIndex].setDstrToCustomer((String) loIterator.next());
           laInfo[liIndex].setMobileTrans((String) loIterator.next());
           laInfo[liIndex].setTerminalTrans((String) loIterator.next());
           laInfo[liIndex].setInternetTrans((String) loIterator.next());
           laInfo[liIndex].setNotifySMS((String) loIterator.next());
           Number lnum = (Number)loIterator.next() ;
           if(lnum!=null)
                laInfo[liIndex].setMaxCreditAmount(lnum.doubleValue());
            laInfo[liIndex].setMerchantURL((String) loIterator.next());
            // NOCUSTOMFIELD is narrowed with intValue(), so a value of 2.0 becomes 2 and any
            // fraction is dropped.
            Number lnum1 = (Number)loIterator.next() ;
            if(lnum1!=null)
            laInfo[liIndex].setNoFields(lnum1.intValue());
            laInfo[liIndex].setCustomField1((String)loIterator.next());
            laInfo[liIndex].setCustomField2((String) loIterator.next());
            laInfo[liIndex].setCustomField3((String) loIterator.next());
            laInfo[liIndex].setVerifyCustomField((String) loIterator.next());
            laInfo[liIndex].setVerifyURL((String)loIterator.next());
            laInfo[liIndex].setStatus((String) loIterator.next());
            laInfo[liIndex].setType((String) loIterator.next());
            // Moves to the next slot only after a complete MerchantInfo is built.
            liIndex++;

            }

        }

        return laInfo;

    }
    
    
    
    /**
     * Same row mapping as getMerchantList, but only rows with STATUS 'A'. This query reads 28
     * columns and leaves out DSTRTOCUSTTRANSFER, so setDstrToCustomer is never called here.
     */
    public MerchantInfo[] getActiveMerchantList() 
    {
        MerchantInfo[] laInfo = null ;
        int liIndex = 0 ;
        Collection loCollection = null ;
        Vector lvColumns  = null;
       lvColumns = this.fireSqlQuery("SELECT MERCHANTKEY,MERCHANTNAME,USERNAME,PASSWORD,ADDR1,ADDR2,CITY,STATE,PINCODE, "+
       "CREDITDSTR,CREDITDLR,DSTRCOMMISSION,DLRCOMMISSION,DLRTODSTRTRANSFER,MOBILETRANS,TERMINALTRANS,INTERNETTRANS, "
       +"NOTIFYSMS,MAXREQCREDITAMT,MERCHANTTRANSURL,NOCUSTOMFIELD,CUSTOMFIELD1,CUSTOMFIELD2,CUSTOMFIELD3,VERIFYFIELD, "
       +"VERIFIYURL,STATUS,TYPE FROM TBLEAMERCHANT WHERE STATUS = 'A' ORDER BY UPPER(MERCHANTNAME)") ;
       if(lvColumns == null || lvColumns.isEmpty())
       {
           laInfo = new MerchantInfo[0] ;
           return laInfo;
       }
       laInfo = new MerchantInfo[lvColumns.size()];
        Iterator loIterator = null;
        loCollection=null;
       Iterator liColumn = lvColumns.iterator();
        while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
               
               
            if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
            }             
            loIterator = loCollection.iterator();
            while (loIterator.hasNext()) {
            laInfo[liIndex]= new MerchantInfo();
            laInfo[liIndex].setMerchantKey((String) loIterator.next());
            laInfo[liIndex].setMerchantName((String) loIterator.next());
            laInfo[liIndex].setUsername((String) loIterator.next());
            laInfo[liIndex].setPassword((String) loIterator.next());
            laInfo[liIndex].setAddr1((String) loIterator.next());
            laInfo[liIndex].setAddr2((String) loIterator.next());
            laInfo[liIndex].setCity((String)loIterator.next());
            laInfo[liIndex].setState((String) loIterator.next());
            laInfo[liIndex].setPincode((String) loIterator.next());
            laInfo[liIndex].setCreditDstr((String) loIterator.next());
            laInfo[liIndex].setCreditDlr((String)loIterator.next());
            Number lnam = (Number)loIterator.next() ;
           if(lnam!=null)
            laInfo[liIndex].setDstrCommission(lnam.doubleValue());
           Number lnam1 = (Number)loIterator.next() ;
           if(lnam1!=null)
            laInfo[liIndex].setDlrCommission(lnam1.doubleValue());
           // MobileTrans follows DlrToDstr directly because this query has no DSTRTOCUSTTRANSFER
           // column; adding that column back means adding its setter at this point too.
           laInfo[liIndex].setDlrToDstr((String) loIterator.next());
           laInfo[liIndex].setMobileTrans((String) loIterator.next());
           laInfo[liIndex].setTerminalTrans((String) loIterator.next());
           laInfo[liIndex].setInternetTrans((String) loIterator.next());
           laInfo[liIndex].setNotifySMS((String) loIterator.next());
           Number lnum = (Number)loIterator.next() ;
           if(lnum!=null)
                laInfo[liIndex].setMaxCreditAmount(lnum.doubleValue());
            laInfo[liIndex].setMerchantURL((String) loIterator.next());
            Number lnum1 = (Number)loIterator.next() ;
            if(lnum1!=null)
            laInfo[liIndex].setNoFields(lnum1.intValue());
            laInfo[liIndex].setCustomField1((String)loIterator.next());
            laInfo[liIndex].setCustomField2((String) loIterator.next());
            laInfo[liIndex].setCustomField3((String) loIterator.next());
            laInfo[liIndex].setVerifyCustomField((String) loIterator.next());
            laInfo[liIndex].setVerifyURL((String)loIterator.next());
            laInfo[liIndex].setStatus((String) loIterator.next());
            laInfo[liIndex].setType((String) loIterator.next());
            liIndex++;

            }

        }

        return laInfo;

    }
    
    /**
     * True when LOGIN_VIEW holds at least one user with this name, compared without regard to
     * case; a null argument throws NullPointerException from toUpperCase.
     */
    public boolean isUserNameExist(String lsUserName)
    {
        boolean lstop = false ;
        // Single quotes are doubled so the name stays one SQL literal. Example: O'Neil becomes
        // 'O''NEIL', which matches a stored "o'neil" through UPPER.
        Vector lvStocks = this.fireSqlQuery("SELECT COUNT(*) From LOGIN_VIEW WHERE UPPER(USERNAME) = '"+lsUserName.toUpperCase().replace("'", "''")+"' ");
        int ln = 0 ;
         if(lvStocks== null || lvStocks.isEmpty())
       {
           return false ;
       }
        
       Iterator loIterator = null;
       Collection loCollection = null ;
       Iterator liColumn = lvStocks.iterator();
       // A COUNT(*) query returns one row with one value; if more came back, the last value read
       // would decide the result.
       while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
                                        
                if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
                }             
                loIterator = loCollection.iterator();
              Number l = null ;
              while(loIterator.hasNext())
             {
            l = (Number)loIterator.next(); 
            ln =   l.intValue() ;       
              }

        }
         // Any count of 1 or more gives true, and 0 gives false; a null or empty result returned
         // false earlier.
         if(ln==0)
         {
             return false ;
         }
        else
        {
            lstop=true ;
        }
        
        return lstop ; 
    }
    
    /**
     * Same count-and-compare steps as isUserNameExist, matching the KEY column of LOGIN_VIEW
     * without regard to case.
     */
    public boolean isUserKeyExist(String lsKey)
    {
        boolean lstop = false  ;
        // The key is upper-cased and its single quotes doubled before it is placed in the literal.
        Vector lvKey = this.fireSqlQuery("SELECT COUNT(*) From LOGIN_VIEW WHERE UPPER(KEY) = '"+lsKey.toUpperCase().replace("'", "''")+"' ");
        int ln = 0 ;
         if(lvKey== null || lvKey.isEmpty())
       {
           return false ;
       }
        
       Iterator loIterator = null;
       Collection loCollection = null ;
       Iterator liColumn = lvKey.iterator();
       while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
                                        
                if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
                }             
                loIterator = loCollection.iterator();
              Number l = null ;
              while(loIterator.hasNext())
             {
            l = (Number)loIterator.next(); 
            ln = l.intValue() ;
              }

        }
         if(ln==0)
         {
             return false ;
         }
        else
        {
            lstop=true ;
        }
        return lstop ; 
    }
    
    /**
     * Returns active merchants linked to the given code through TBLEADSTRDLR, mapped with the same
     * 28-column layout as getActiveMerchantList.
     */
    public MerchantInfo[] getMerchantListDealerWise(String dealerCode) 
    {
        MerchantInfo[] laInfo = null ;
        int liIndex = 0 ;
        Collection loCollection = null ;
        Vector lvColumns  = null;
       // This is an inner join, so a merchant with two mapping rows for this code shows up twice.
       // With no ORDER BY, row order is whatever the database returns.
       lvColumns = this.fireSqlQuery(" SELECT m.MERCHANTKEY,m.MERCHANTNAME,m.USERNAME,m.PASSWORD,m.ADDR1, "+
    "m.ADDR2,m.CITY,m.STATE,m.PINCODE,m.CREDITDSTR,m.CREDITDLR,m.DSTRCOMMISSION, "+
    "m.DLRCOMMISSION,m.DLRTODSTRTRANSFER,m.MOBILETRANS,m.TERMINALTRANS,m.INTERNETTRANS, "+
    "m.NOTIFYSMS,m.MAXREQCREDITAMT,m.MERCHANTTRANSURL,m.NOCUSTOMFIELD,m.CUSTOMFIELD1, "+
     "m.CUSTOMFIELD2,m.CUSTOMFIELD3,m.VERIFYFIELD,m.VERIFIYURL,m.STATUS,m.TYPE FROM  "+
    "TBLEAMERCHANT m,TBLEADSTRDLR d where m.MERCHANTKEY = d.MERCHANTKEY and d.DSTRDLRCODE = "+this.str(dealerCode)+" and m.STATUS ="+this.str("A")+" ");      
       if(lvColumns == null || lvColumns.isEmpty())
       {
           laInfo = new MerchantInfo[0] ;
           return laInfo;
       }
       laInfo = new MerchantInfo[lvColumns.size()];
        Iterator loIterator = null;
        loCollection=null;
       Iterator liColumn = lvColumns.iterator();
        while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
               
               
            if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
            }             
            loIterator = loCollection.iterator();
            while (loIterator.hasNext()) {
            laInfo[liIndex]= new MerchantInfo();
            laInfo[liIndex].setMerchantKey((String) loIterator.next());
            laInfo[liIndex].setMerchantName((String) loIterator.next());
            laInfo[liIndex].setUsername((String) loIterator.next());
            laInfo[liIndex].setPassword((String) loIterator.next());
            laInfo[liIndex].setAddr1((String) loIterator.next());
            laInfo[liIndex].setAddr2((String) loIterator.next());
            laInfo[liIndex].setCity((String)loIterator.next());
            laInfo[liIndex].setState((String) loIterator.next());
            laInfo[liIndex].setPincode((String) loIterator.next());
            laInfo[liIndex].setCreditDstr((String) loIterator.next());
            laInfo[liIndex].setCreditDlr((String)loIterator.next());
            Number lnam = (Number)loIterator.next() ;
           if(lnam!=null)
            laInfo[liIndex].setDstrCommission(lnam.doubleValue());
           Number lnam1 = (Number)loIterator.next() ;
           if(lnam1!=null)
            laInfo[liIndex].setDlrCommission(lnam1.doubleValue());
           laInfo[liIndex].setDlrToDstr((String) loIterator.next());
           laInfo[liIndex].setMobileTrans((String) loIterator.next());
           laInfo[liIndex].setTerminalTrans((String) loIterator.next());
           laInfo[liIndex].setInternetTrans((String) loIterator.next());
           laInfo[liIndex].setNotifySMS((String) loIterator.next());
           Number lnum = (Number)loIterator.next() ;
           if(lnum!=null)
                laInfo[liIndex].setMaxCreditAmount(lnum.doubleValue());
            laInfo[liIndex].setMerchantURL((String) loIterator.next());
            Number lnum1 = (Number)loIterator.next() ;
            if(lnum1!=null)
            laInfo[liIndex].setNoFields(lnum1.intValue());
            laInfo[liIndex].setCustomField1((String)loIterator.next());
            laInfo[liIndex].setCustomField2((String) loIterator.next());
            laInfo[liIndex].setCustomField3((String) loIterator.next());
            laInfo[liIndex].setVerifyCustomField((String) loIterator.next());
            laInfo[liIndex].setVerifyURL((String)loIterator.next());
            laInfo[liIndex].setStatus((String) loIterator.next());
            laInfo[liIndex].setType((String) loIterator.next());
            liIndex++;

            }

        }

        return laInfo;

    }
    /**
     * Like getMerchantListDealerWise, but it also needs DSTRTOCUSTTRANSFER = 'Y', so only active
     * merchants that allow distributor-to-customer transfer are listed.
     */
    public MerchantInfo[] getMerchantListDistributorWise(String distributorCode) 
    {
        MerchantInfo[] laInfo = null ;
        int liIndex = 0 ;
        Collection loCollection = null ;
        Vector lvColumns  = null;
       // The select list still leaves out DSTRTOCUSTTRANSFER even though the WHERE clause filters
       // on it, so the 28-value mapping below stays valid.
       lvColumns = this.fireSqlQuery(" SELECT m.MERCHANTKEY,m.MERCHANTNAME,m.USERNAME,m.PASSWORD,m.ADDR1, "+
       "m.ADDR2,m.CITY,m.STATE,m.PINCODE,m.CREDITDSTR,m.CREDITDLR,m.DSTRCOMMISSION, "+
       "m.DLRCOMMISSION,m.DLRTODSTRTRANSFER,m.MOBILETRANS,m.TERMINALTRANS,m.INTERNETTRANS, "+
       "m.NOTIFYSMS,m.MAXREQCREDITAMT,m.MERCHANTTRANSURL,m.NOCUSTOMFIELD,m.CUSTOMFIELD1, "+
       "m.CUSTOMFIELD2,m.CUSTOMFIELD3,m.VERIFYFIELD,m.VERIFIYURL,m.STATUS,m.TYPE FROM  "+
      "TBLEAMERCHANT m,TBLEADSTRDLR d where m.MERCHANTKEY = d.MERCHANTKEY and "+
      " d.DSTRDLRCODE = "+this.str(distributorCode)+" and m.STATUS ="+this.str("A")+" "+" and M.DSTRTOCUSTTRANSFER ='Y'");
       if(lvColumns == null || lvColumns.isEmpty())
       {
           laInfo = new MerchantInfo[0] ;
           return laInfo;
       }
       laInfo = new MerchantInfo[lvColumns.size()];
        Iterator loIterator = null;
        loCollection=null;
       Iterator liColumn = lvColumns.iterator();
        while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
               
               
            if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
            }             
            loIterator = loCollection.iterator();
            while (loIterator.hasNext()) {
            laInfo[liIndex]= new MerchantInfo();
            laInfo[liIndex].setMerchantKey((String) loIterator.next());
            laInfo[liIndex].setMerchantName((String) loIterator.next());
            laInfo[liIndex].setUsername((String) loIterator.next());
            laInfo[liIndex].setPassword((String) loIterator.next());
            laInfo[liIndex].setAddr1((String) loIterator.next());
            laInfo[liIndex].setAddr2((String) loIterator.next());
            laInfo[liIndex].setCity((String)loIterator.next());
            laInfo[liIndex].setState((String) loIterator.next());
            laInfo[liIndex].setPincode((String) loIterator.next());
            laInfo[liIndex].setCreditDstr((String) loIterator.next());
            laInfo[liIndex].setCreditDlr((String)loIterator.next());
            Number lnam = (Number)loIterator.next() ;
           if(lnam!=null)
            laInfo[liIndex].setDstrCommission(lnam.doubleValue());
           Number lnam1 = (Number)loIterator.next() ;
           if(lnam1!=null)
            laInfo[liIndex].setDlrCommission(lnam1.doubleValue());
           laInfo[liIndex].setDlrToDstr((String) loIterator.next());
           laInfo[liIndex].setMobileTrans((String) loIterator.next());
           laInfo[liIndex].setTerminalTrans((String) loIterator.next());
           laInfo[liIndex].setInternetTrans((String) loIterator.next());
           laInfo[liIndex].setNotifySMS((String) loIterator.next());
           Number lnum = (Number)loIterator.next() ;
           if(lnum!=null)
                laInfo[liIndex].setMaxCreditAmount(lnum.doubleValue());
            laInfo[liIndex].setMerchantURL((String) loIterator.next());
            Number lnum1 = (Number)loIterator.next() ;
            if(lnum1!=null)
            laInfo[liIndex].setNoFields(lnum1.intValue());
            laInfo[liIndex].setCustomField1((String)loIterator.next());
            laInfo[liIndex].setCustomField2((String) loIterator.next());
            laInfo[liIndex].setCustomField3((String) loIterator.next());
            laInfo[liIndex].setVerifyCustomField((String) loIterator.next());
            laInfo[liIndex].setVerifyURL((String)loIterator.next());
            laInfo[liIndex].setStatus((String) loIterator.next());
            laInfo[liIndex].setType((String) loIterator.next());
            liIndex++;

            }

        }

        return laInfo;

    }
    
    
    /**
     * True when TBLEAMERCHANT has a row with this username. Unlike isUserNameExist, there is no
     * UPPER here, so whether case matters depends on the database's collation.
     */
    public boolean isMarchantExist(String lsUserName)
    {
        boolean lstop = false ;
        // Only TBLEAMERCHANT is checked, not LOGIN_VIEW, so a name used by another kind of login
        // gives false here.
        Vector lvStocks = this.fireSqlQuery("select count(*) From TBLEAMERCHANT where USERNAME = '"+lsUserName.replace("'", "''")+"' ");
        int ln = 0 ;
         if(lvStocks== null || lvStocks.isEmpty())
       {
           return false ;
       }
        
       Iterator loIterator = null;
       Collection loCollection = null ;
       Iterator liColumn = lvStocks.iterator();
       while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
                                        
                if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
                }             
                loIterator = loCollection.iterator();
              Number l = null ;
              while(loIterator.hasNext())
             {
            l = (Number)loIterator.next(); 
            ln =   l.intValue() ;       
              }

        }
         if(ln==0)
         {
             return false ;
         }
        else
        {
            lstop=true ;
        }
        
        return lstop ; 
    }
    
    /**
     * Stores the SHA hash of the MerchantInfo's password on the row whose USERNAME matches, and
     * returns fireUpdate's result, which the caller can use as the outcome of the update.
     */
    public int updatePassword(Object poObject)
    {
        int lnval =-1 ;
      MerchantInfo loAcct = (MerchantInfo)poObject ; 
      StringBuffer lsQuery = new StringBuffer();
      lsQuery.append("update TBLEAMERCHANT ") ; 
      lsQuery.append(" ") ;
      lsQuery.append(" set PASSWORD = ") ; 
      // The same pwdEncryption used by getInsertSqls hashes the password, so passwords set here
      // and at creation are encoded the same way.
      lsQuery.append(this.str(pwdEncryption(loAcct.getPassword()))) ;
      lsQuery.append(" ") ;
      lsQuery.append(" WHERE (") ;
      lsQuery.append("  USERNAME = ") ; 
      lsQuery.append(this.str(loAcct.getUsername())) ;
      lsQuery.append(") ") ;
      
       // The starting value of -1 is always replaced by fireUpdate's return value.
       lnval = this.fireUpdate(lsQuery.toString()) ;
      return lnval ;
    }
    
    /**
     * True when a merchant row with this exact MERCHANTKEY exists; single quotes in the key are
     * doubled as in the other checks.
     */
    public boolean isMerchantExist(String lsMerchantKey)
    {
        boolean lstop = false ;
        Vector lvStocks = this.fireSqlQuery("select count(*) From TBLEAMERCHANT where MERCHANTKEY = '"+lsMerchantKey.replace("'", "''")+"' ");
        int ln = 0 ;
         if(lvStocks== null || lvStocks.isEmpty())
       {
           return false ;
       }
        
       Iterator loIterator = null;
       Collection loCollection = null ;
       Iterator liColumn = lvStocks.iterator();
       while (liColumn.hasNext()) {
               loCollection = (Collection) liColumn.next();
                                        
                if ((loCollection == null) || (loCollection.isEmpty())) {
                continue;
                }             
                loIterator = loCollection.iterator();
              Number l = null ;
              while(loIterator.hasNext())
             {
            l = (Number)loIterator.next(); 
            ln =   l.intValue() ;       
              }

        }
         if(ln==0)
         {
             return false ;
         }
        else
        {
            lstop=true ;
        }
        
        return lstop ; 
    }
    /**
     * Hashes the password with a new SHAPasswordEncoder on each call, keeping the input and the
     * result in the instance fields, and returns the hash.
     */
    protected String pwdEncryption(String password)
    {
            try{
                // A new encoder is made on every call, so no encoder state carries over between
                // passwords.
                shaPasswordEncoder = new  SHAPasswordEncoder() ;
                this.password= password ; 
                // If digestPassword throws, this assignment never happens, and hashedPassword
                // keeps the value from the previous successful call.
                hashedPassword = shaPasswordEncoder.digestPassword(this.password);
             }
             catch(NoSuchAlgorithmException nae)
             {                               
             }
              catch(IOException nae)
             {                               
             }
           // After an exception the return is the previous hash, or null on an instance that has
           // not hashed anything yet; callers write that value into PASSWORD.
           return hashedPassword ; 
    }

}
