/*
 * Server-side data access for distributor, dealer and FOS records in TBLEADSTRDLR, built on the
 * inherited transaction and query helpers. Every write is assembled as SQL text. insertDstrDlr
 * creates the account, its two balance types and the record between beginTransaction and
 * endTransaction. getUpdateSqls supplies the edit statement, and separate methods change the
 * password, the PIN or the mobile-verified flag. Read methods run a query through fireSqlQuery and
 * walk the returned rows, each a collection of column values in SELECT order, into counts,
 * DstrDlrInfo or CreditTransferInfo arrays, or joined strings. Password hashing goes through
 * pwdEncryption, which keeps its encoder, last input and last result in instance fields shared by
 * all calls on the same helper.
 */
package jisp.itzeas.server;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.common.SHAPasswordEncoder;

/**
 * Extends JISPTranHelper for beginTransaction, endTransaction, fireSqlQuery, fireUpdate,
 * getNextPrimaryKey and str, which the methods below call. An instance is bound to the server
 * context given to its constructor.
 */
public class DstrDlrHelper extends JISPTranHelper{
	
	/**
	 * Working state for pwdEncryption. Each call replaces all three values, so between calls they
	 * hold the last plain password passed in and its hash.
	 */
	SHAPasswordEncoder shaPasswordEncoder ;
	String password;
	String hashedPassword;

    public DstrDlrHelper(IServerContext e_CTX)
    {
        // The context is handed to the superclass. insertDstrDlr reads it back through
        // getServerContext to build its AccountHelper, so account rows are written through the
        // same context.
        super(e_CTX);
    }

    /**
     * Creates a record and its account and returns the status of the last step that ran, which is
     * 1 when each step returned 1. The argument must be a DstrDlrInfo and is changed in place:
     * afterwards the caller holds the generated user name and the plain generated password, while
     * only the password's hash is stored.
     */
    public int insertDstrDlr(Object o_TD)
    {
    	Vector v_Accounts = new Vector();
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	int iResult       = 0;
    	
    	String password = null;
    	String dstrdlrcode = null;
    	
    	// The transaction opens before the key lookup, so the key generation, the account inserts
    	// and the row insert below all fall between it and the endTransaction call in the finally
    	// block.
    	beginTransaction();
    	
		String type = o_DstrDlrInfo.getType();
		String dlrdstrFor ="";
		
		// Maps the type letter, case-insensitively, to the two-letter part of the user-name
		// prefix. Any letter other than D or L, including F, falls to "fs". A null type throws
		// NullPointerException here.
		if(type.equalsIgnoreCase("D")){
			dlrdstrFor  = "ds";//DISTRIBUTOR
		}else if(type.equalsIgnoreCase("L")){
			dlrdstrFor  = "dl";//DEALER
		}else{
			dlrdstrFor = "fs";//FOS
		}
		int itemTypeSeq = 0;
		// The prefix is the first three characters of the merchant key plus the two-letter code.
		// For example, merchant key "MER001" with type "L" gives "MERdl". The next key for column
		// USERNAME is requested with 10 as the last argument. A merchant key shorter than three
		// characters makes substring throw.
		dstrdlrcode=getNextPrimaryKey("TBLEADSTRDLR","USERNAME",o_DstrDlrInfo.getMerchantKey().substring(0, 3).concat(dlrdstrFor),10);
    	
    	// a new login always gets a generated password
    	password = getRandomPassword(8);
    	// The generated name and password are set before the FOS check below. A type F record
    	// therefore still carries the generated password, while its user name is cleared to an
    	// empty string.
    	o_DstrDlrInfo.setUserName(dstrdlrcode);
    	o_DstrDlrInfo.setPassWord(password);
    	
    	// FOS users have no login name
    	if(type.equalsIgnoreCase("F"))
    	{
    		o_DstrDlrInfo.setUserName("");
    	}
    	
        try
        {
        	
        	AccountHelper o_AccountHelper = new AccountHelper(getServerContext()); 
        	
        	// The account and its "C" and "P" balance types are keyed by the code already in the
        	// DstrDlrInfo, not by the generated user name. Each later step runs only when the one
        	// before returned 1. The first non-1 result skips the rest and is the value
        	// endTransaction and the caller receive.
        	iResult = o_AccountHelper.insertAccount(o_DstrDlrInfo.getDstrdlrCode(), o_DstrDlrInfo.getType());
            if(iResult==1){
            	iResult = o_AccountHelper.insertBalanceType(o_DstrDlrInfo.getDstrdlrCode(), "C", o_DstrDlrInfo.getType());
            	if(iResult==1){
                	iResult = o_AccountHelper.insertBalanceType(o_DstrDlrInfo.getDstrdlrCode(), "P", o_DstrDlrInfo.getType());
                	if(iResult==1){
			        	// Only the hash of the generated password reaches the database. The plain
			        	// value stays in the object for the caller.
			        	String enpwd=pwdEncryption(o_DstrDlrInfo.getPassWord()); 
			
			        	StringBuffer    strBuff = new StringBuffer();
			            
			            // The 22 columns listed here must stay in the same order as the 22 values
			            // appended below, each passed through str. Adding a column means adding
			            // its value at the matching position, or every later value shifts into the
			            // wrong column.
			            strBuff.append(" INSERT INTO TBLEADSTRDLR (MERCHANTKEY,DSTRDLRCODE,PARENETKEY,NAME,STATUS,TYPE,USERNAME,PASSWORD,  ADDR1,ADDR2,CITY,STATE,PINCODE,EMAIL,MOBILENO,TERMINALNO,PANNO,PIN,REQPIN,MOBVERIFIED,  CREATEDATETIME,CREATEBY) VALUES ( "); 
			            strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));     
			            strBuff.append(",");    
			            strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode()));  		            
			            strBuff.append(", ");          
			            strBuff.append(str(o_DstrDlrInfo.getParentKey())); 
			            strBuff.append(", ");         
			            strBuff.append(str(o_DstrDlrInfo.getDstrdlrName()));   
			            strBuff.append(",");         
			            strBuff.append(" ");         
			            strBuff.append(str(o_DstrDlrInfo.getStatus()));  
			            strBuff.append(", ");          
			            strBuff.append(str(o_DstrDlrInfo.getType()));  
			            
			            strBuff.append(",");          
			            strBuff.append(str(o_DstrDlrInfo.getUserName()));   
			            strBuff.append(",");         
			            strBuff.append(" ");         
			            strBuff.append(str(enpwd));  
			            strBuff.append(", ");          
			            strBuff.append(str(o_DstrDlrInfo.getAddress1()));
			            strBuff.append(",");          
			            strBuff.append(str(o_DstrDlrInfo.getAddress2()));  
			            strBuff.append(",");          
			            strBuff.append(" ");          
			            strBuff.append(str(o_DstrDlrInfo.getCity()));  
			            strBuff.append(", ");          
			            strBuff.append(str(o_DstrDlrInfo.getState()));  
			            strBuff.append(",");
			            strBuff.append(str(o_DstrDlrInfo.getPincode()));
			            strBuff.append(",");          
			            strBuff.append(" ");          
			            strBuff.append(str(o_DstrDlrInfo.getEmail()));  
			            strBuff.append(", ");          
			            strBuff.append(str(o_DstrDlrInfo.getMobileNo()));			            
			            strBuff.append(",");
			            strBuff.append(str(o_DstrDlrInfo.getTerminalNo()));
			            strBuff.append(",");          
			            strBuff.append(str(o_DstrDlrInfo.getPanNo()));  
			            strBuff.append(",");          
			            strBuff.append(" ");          
			            strBuff.append(str(o_DstrDlrInfo.getPin()));	
			            strBuff.append(",");          
			            strBuff.append(str(o_DstrDlrInfo.getReqpin())); 
			            strBuff.append(","); 
			            strBuff.append(str(o_DstrDlrInfo.getMobverified())); 
			            strBuff.append(",");          
			            strBuff.append(" ");          
			            strBuff.append(str(o_DstrDlrInfo.getCreatedDate()));		            
			            strBuff.append(",");
			            strBuff.append(str(o_DstrDlrInfo.getCreatedBy()));
			            strBuff.append(")  ");
			            
			   			
			   			// The row insert's result replaces the balance-type result, so the method
			   			// reports 1 only when this insert also returned 1.
			   			iResult = fireUpdate(strBuff.toString());
			            strBuff = null;
                	}
            	}
            }
        }
        finally
        {
        	// Runs both on normal exit and when a step inside the try throws, passing whatever
        	// iResult held at that moment.
        	endTransaction(iResult);
        }
        
        return iResult;
    }

    /**
     * Builds the edit statement for an existing record and returns it as a Vector holding exactly
     * one SQL string. TYPE, USERNAME and PASSWORD are not in the SET list, so an edit leaves the
     * login and type untouched. PIN, however, is overwritten with whatever the object carries.
     */
    protected Collection getUpdateSqls(Object o_TD)
    {      
    	Vector v_UpdateSqls = new Vector();
    	      
    	DstrDlrInfo    o_DstrDlrInfo=(DstrDlrInfo)o_TD;
       
        
        StringBuffer        strBuff  = new StringBuffer();

        strBuff.append("update TBLEADSTRDLR  ");        
        strBuff.append(" set ");
        strBuff.append(" MERCHANTKEY = ");          
        strBuff.append(str(o_DstrDlrInfo.getMerchantKey())); 
        strBuff.append(",");
        strBuff.append(" PARENETKEY = ");
		strBuff.append(str(o_DstrDlrInfo.getParentKey()));
		strBuff.append(","); 		
		strBuff.append(" NAME = ");
		strBuff.append(str(o_DstrDlrInfo.getDstrdlrName()));
		strBuff.append(","); 
		strBuff.append(" STATUS = ");          
        strBuff.append(str(o_DstrDlrInfo.getStatus())); 
        strBuff.append(" ,");
		strBuff.append(" ADDR1 = "); 
		strBuff.append(str(o_DstrDlrInfo.getAddress1()));
		strBuff.append(" ,");
		strBuff.append(" ADDR2 = "); 
        strBuff.append(str(o_DstrDlrInfo.getAddress2()));
		strBuff.append(", ");         
		strBuff.append(" CITY = "); 
		strBuff.append(str(o_DstrDlrInfo.getCity()));
		strBuff.append(", ");         
		strBuff.append(" STATE= "); 
		strBuff.append(str(o_DstrDlrInfo.getState()));		
		strBuff.append(", ");  
		strBuff.append(" PINCODE= "); 
		strBuff.append(str(o_DstrDlrInfo.getPincode()));
		strBuff.append(", ");         
		strBuff.append(" EMAIL= "); 
		strBuff.append(str(o_DstrDlrInfo.getEmail())); 
		strBuff.append(" ,");
		strBuff.append(" MOBILENO= "); 
		strBuff.append(str(o_DstrDlrInfo.getMobileNo())); 
		strBuff.append(", ");   
		strBuff.append(" TERMINALNO= "); 
		strBuff.append(str(o_DstrDlrInfo.getTerminalNo()));
		strBuff.append(", ");   
		strBuff.append(" PANNO = "); 
		strBuff.append(str(o_DstrDlrInfo.getPanNo()));		
		strBuff.append(", ");
		strBuff.append(" PIN= ");
		strBuff.append(str(o_DstrDlrInfo.getPin())); 
		strBuff.append(", ");   
		strBuff.append(" REQPIN= "); 
		strBuff.append(str(o_DstrDlrInfo.getReqpin())); 
		strBuff.append(", ");   
		strBuff.append(" MOBVERIFIED= "); 
		strBuff.append(str(o_DstrDlrInfo.getMobverified())); 
		strBuff.append(", ");   
		strBuff.append(" LASTMODIFIED= "); 
		strBuff.append(str(o_DstrDlrInfo.getLastModified()));
		strBuff.append(", ");         
		strBuff.append(" MODIFIEDBY= "); 
		strBuff.append(str(o_DstrDlrInfo.getModifiedBy())); 
		strBuff.append(" ");   
      
        // The row is chosen by DSTRDLRCODE alone, so the object must carry the code of the row
        // being edited. A code that matches no row yields a statement that changes nothing.
        strBuff.append(" WHERE ("); 
        strBuff.append("  DSTRDLRCODE = "); 
        strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode()));         
        strBuff.append(") ");   
        
        v_UpdateSqls.add(strBuff.toString());        
        
        strBuff = null;
        return v_UpdateSqls;
    }

    /**
     * Returns the argument itself, cast to AdminInfo, and never reads the iterator. An argument of
     * any other type raises ClassCastException.
     */
    protected Object makeObject(Object o_TD, Iterator ite)
    {
        return (AdminInfo)o_TD;
    }
    
    /**
     * Hashes a password with SHAPasswordEncoder.digestPassword, creating a new encoder on each
     * call. On NoSuchAlgorithmException or IOException it returns the value left in hashedPassword
     * by an earlier call, or null on a helper that has not hashed before.
     */
    protected String pwdEncryption(String pwd)
    {
   	  try {
			shaPasswordEncoder = new SHAPasswordEncoder();
			password = pwd;
			hashedPassword = shaPasswordEncoder.digestPassword(password);
		} catch (NoSuchAlgorithmException | IOException e) {
			return hashedPassword;
		}
   	  return hashedPassword;
    }
    
    /**
     * Returns true when LOGIN_VIEW holds at least one row whose USERNAME equals usrName ignoring
     * case. Both sides are upper-cased, so "Ram" and "RAM" count as the same name.
     */
    public boolean isUserNameExist(String usrName)
    {
    	boolean bRetFlag = false;
    	
    	Vector v_Result;
    	Collection v_Temp;    
    	int iResult = 0;
    	
    	StringBuffer strBuff = new StringBuffer();
    	
    	strBuff.append("SELECT COUNT(*) From LOGIN_VIEW WHERE UPPER(USERNAME) = '");
    	// Single quotes are doubled because the value goes into a literal quoted here rather than
    	// through str; for example, O'Neil becomes 'O''NEIL'. A null usrName throws
    	// NullPointerException at toUpperCase.
    	strBuff.append(usrName.toUpperCase().replace("'", "''"));	
    	strBuff.append("' ");
    	
    	// The result is read as a Vector of rows, each a Collection of column values. For a
    	// COUNT(*) there is one row with one number, and the loops keep the last number seen.
    	v_Result = fireSqlQuery(strBuff.toString());
    	
        // A null or empty result is reported as no match, the same as a count of 0.
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    	
    }
    
    /**
     * Returns true when TBLEADSTRDLR has any row with this DSTRDLRCODE, reading the COUNT(*) the
     * same way as isUserNameExist. The code is compared as given, without upper-casing.
     */
    public boolean isDstrDlrExist(String dstrdlrCode)
    {
    	boolean bRetFlag = false;
    	
    	Vector v_Result;
    	Collection v_Temp;    
    	int iResult = 0;
    	
    	StringBuffer strBuff = new StringBuffer();
    	
    	strBuff.append("SELECT COUNT(*) From TBLEADSTRDLR WHERE DSTRDLRCODE = ");
    	strBuff.append(str(dstrdlrCode));
    	strBuff.append(" ");
    	
    	v_Result = fireSqlQuery(strBuff.toString());
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    	
    }
/**
 * Returns true when the merchant has a type D record with the given code, so a dealer or FOS code
 * gives false even if the code exists.
 */
public boolean isDistributorExistForMerchant(String merchantKey,String distributorCode)
    
    {
    	// A blank code returns true with no query, so a record without a parent passes the check.
    	// The first test compares references and the second catches any other empty string. A null
    	// code reaches equalsIgnoreCase and throws NullPointerException.
    	if((distributorCode =="" )|| distributorCode.equalsIgnoreCase(""))
        {
    		return true;
        }
       
    	boolean bRetFlag = false;
    	
    	Vector v_Result;
    	Collection v_Temp;    
    	int iResult = 0;
    	
    	StringBuffer strBuff = new StringBuffer();
    	
    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
    	strBuff.append(str(merchantKey));
    	strBuff.append(" ");
    	strBuff.append(" AND DSTRDLRCODE =");
    	strBuff.append(str(distributorCode));
    	strBuff.append(" AND TYPE = ");
    	strBuff.append(str("D")); 
    	strBuff.append("");
    	v_Result = fireSqlQuery(strBuff.toString());
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    	
    }
    
    /**
     * Despite the name, returns true when the mobile number is already used by a record of the
     * same merchant, so true means taken. The argument must be a DstrDlrInfo whose action is not
     * null.
     */
    public boolean isValidMobileNo(Object o_TD){
    	
    	boolean bRetFlag = false;
    	Vector v_Result = null;
    	Collection v_Temp;   
    	int iResult = 0;    	
    	StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	
    	// For action ADD, any existing row with the number counts. For any other action the
    	// record's own code is excluded. Saving an edit that keeps its own number gives a count of
    	// 0 and false; a number already held by a second record gives 1 and true.
    	if(o_DstrDlrInfo.getAction().equalsIgnoreCase("ADD")){
    	
	    	strBuff = new StringBuffer();
	    	
	    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
	    	strBuff.append(" AND   MOBILENO =");
	    	strBuff.append(str(o_DstrDlrInfo.getMobileNo())); 	    
	    	strBuff.append(" ");
    	}
    	else{

	    	strBuff = new StringBuffer();
	    	
	    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
	    	strBuff.append(" ");
	    	strBuff.append(" AND   MOBILENO =");
	    	strBuff.append(str(o_DstrDlrInfo.getMobileNo())); 
	    	strBuff.append("  AND DSTRDLRCODE != ");
	    	strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode())); 
	    	strBuff.append("");
    	}
    	v_Result = fireSqlQuery(strBuff.toString());
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    }
    
    /**
     * Same pattern as isValidMobileNo on EMAIL: true means the address is already used within the
     * merchant. On ADD any record counts; otherwise only a record other than this one does. No
     * upper-casing is applied, so case handling is the database's own comparison of the column.
     */
    public boolean isValidEmail(Object o_TD){
    	
    	boolean bRetFlag = false;
    	Vector v_Result = null;
    	Collection v_Temp;   
    	int iResult = 0;    	
    	StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;    	    	
    	
    	if(o_DstrDlrInfo.getAction().equalsIgnoreCase("ADD")){
    	
    	strBuff = new StringBuffer();
    	
    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
    	strBuff.append(" AND  EMAIL =");
    	strBuff.append(str(o_DstrDlrInfo.getEmail())); 
    	strBuff.append(" ");
    	}
    	else{
    		strBuff = new StringBuffer();
        	
        	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
        	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
        	strBuff.append(" ");
        	strBuff.append(" AND   EMAIL  =");
        	strBuff.append(str(o_DstrDlrInfo.getEmail())); 
        	strBuff.append("  AND DSTRDLRCODE != ");
        	strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode())); 
        	strBuff.append("");
    		
    	}
    	    	
    	v_Result = fireSqlQuery(strBuff.toString());
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    }
    
    /**
     * Same pattern on TERMINALNO: true when the terminal number is already taken in the merchant,
     * excluding the record's own code unless the action is ADD.
     */
    public boolean isValidTerminalNo(Object o_TD)
    {
    	boolean bRetFlag = false;        	
    	Vector v_Result = null;
    	Collection v_Temp;    
    	int iResult = 0; 
    	
    	StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	
    	if(o_DstrDlrInfo.getAction().equalsIgnoreCase("ADD")){
	    	strBuff = new StringBuffer();
	    	
	    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
	    	strBuff.append(" AND TERMINALNO = ");
	    	strBuff.append(str(o_DstrDlrInfo.getTerminalNo())); 
	    	strBuff.append(" ");
    	}else{
    		strBuff = new StringBuffer();
	    	strBuff.append("SELECT COUNT(*) FROM TBLEADSTRDLR WHERE MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
	    	strBuff.append(" ");
	    	strBuff.append(" AND   TERMINALNO =");
	    	strBuff.append(str(o_DstrDlrInfo.getTerminalNo())); 
	    	strBuff.append("  AND DSTRDLRCODE != ");
	    	strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode())); 
	    	strBuff.append("");
    	}
	    	v_Result = fireSqlQuery(strBuff.toString());
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            if(iResult==0)
            {
            	 bRetFlag = false;
            }
            else{
            	bRetFlag = true;
            }            	
            
        }
        else{
        	
        	bRetFlag = false;        	
        }
    	return bRetFlag;
    	
    }
    
    /**
     * Hashes the object's password with pwdEncryption and writes it to the row matched by
     * USERNAME, returning fireUpdate's result. The user name, not the code, selects the row, so
     * the object must carry the login name.
     */
    public int updatePassword(Object o_TD)
    {
    	int iResult = 0;
    	StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	
    	
    	strBuff = new StringBuffer();
        
        strBuff.append("update TBLEADSTRDLR  ");        
        strBuff.append(" set PASSWORD = ");
        // The hashing happens while the statement is built. After this call, pwdEncryption's
        // fields hold this password and its hash.
        strBuff.append(str(pwdEncryption(o_DstrDlrInfo.getPassWord()))); 
        strBuff.append(" ");
        strBuff.append(" WHERE (");
        strBuff.append("  USERNAME = "); 
        strBuff.append(str(o_DstrDlrInfo.getUserName()));         
        strBuff.append(") ");   
        
        iResult= fireUpdate(strBuff.toString());        
        
        strBuff = null;

    	return iResult;
    }
    
   /**
    * Writes the object's PIN, as given and without hashing, to the row matched by USERNAME, and
    * returns fireUpdate's result.
    */
   public int updatePIN(Object o_TD)
   {
	   int iResult = 0;
   	   StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	
    	
    	strBuff = new StringBuffer();
        
        strBuff.append("update TBLEADSTRDLR  ");        
        strBuff.append(" set PIN = ");
        strBuff.append(str(o_DstrDlrInfo.getPin())); 
        strBuff.append(" ");
        strBuff.append(" WHERE (");
        strBuff.append("  USERNAME = "); 
        strBuff.append(str(o_DstrDlrInfo.getUserName()));         
        strBuff.append(") ");   
        
        iResult= fireUpdate(strBuff.toString());        
        
        strBuff = null;
       
        return iResult;   	   
   }
    
    // returns false when exactly one row matches the user name and PIN
    public boolean isInvalidOldPIN(String userName, String pin){
    	// Starts true, so any count other than exactly 1, whether no rows or several, marks the
    	// PIN as invalid.
    	boolean isinvalidpin = true;
    	Vector v_Result = null;
    	Collection v_Temp;   
    	int iResult = 0;    	
    	StringBuffer strBuff = null;
    	
    	strBuff = new StringBuffer();
	    	
	    strBuff.append("select count(*) From TBLEADSTRDLR where USERNAME ='");
	    // Both values are placed in quoted literals with single quotes doubled. String.valueOf
	    // turns a null into the text "null", so a null argument is compared against that text
	    // rather than throwing.
	    strBuff.append(String.valueOf(userName).replace("'", "''"));
	    strBuff.append("' and PIN = '");
	    strBuff.append(String.valueOf(pin).replace("'", "''"));
	    strBuff.append("' ");
    	
    	v_Result = fireSqlQuery(strBuff.toString());    	
    	
        if(v_Result!=null && !v_Result.isEmpty())
        {
            
        	for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp = (Collection) v_Result.get(i);
            	
            	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
            }
            // Example: a correct user name and PIN give a count of 1 and return false; a wrong PIN
            // gives 0 and returns true.
            if(iResult==1)
            {
            	 isinvalidpin = false;
            }
            else{
            	isinvalidpin = true;
            }            	
            
        }
        else{
        	
        	// A null or empty result, unlike a zero count, leaves the PIN reported as valid.
        	isinvalidpin = false;        	
    	}    	
    	return isinvalidpin;
    }


    /**
     * Lists every non-FOS record across all merchants, ordered by name ignoring case. Each entry
     * carries its merchant's name and TERMINALTRANS flag, plus the parent distributor's name from
     * the LEFT JOIN on type D records. That name is null when the parent key matches no
     * distributor.
     */
    public DstrDlrInfo[] getDstrDlrList()
    {
    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp[]=null;
    	DstrDlrInfo o_DstrDlrInfo = null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        
        strBuff.append(" SELECT D.MERCHANTKEY,M.MERCHANTNAME, D.DSTRDLRCODE,D.NAME, D.PARENETKEY, A.NAME AS PARENTNAME,D.STATUS,D.TYPE, " +
        		"D.USERNAME,D.PASSWORD,D.ADDR1,D.ADDR2,D.CITY,D.STATE, D.PINCODE,D.EMAIL,D.MOBILENO, D.TERMINALNO, D.PANNO,D.PIN,D.REQPIN,D.MOBVERIFIED," +
        		"M.TERMINALTRANS FROM TBLEADSTRDLR D JOIN TBLEAMERCHANT M ON D.MERCHANTKEY = M.MERCHANTKEY LEFT JOIN (SELECT DSTRDLRCODE, NAME  FROM TBLEADSTRDLR WHERE TYPE = ");
        strBuff.append(str("D"));
        strBuff.append(") A ON D.PARENETKEY = A.DSTRDLRCODE WHERE ");
        strBuff.append(" D.MERCHANTKEY = M.MERCHANTKEY ");
        strBuff.append(" AND D.TYPE <> ");
        strBuff.append(str("F"));
        strBuff.append(" ORDER BY  UPPER(D.NAME) ");
        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
            
        	    // One slot is allocated per row. Each pass of the inner loop reads all 23 columns
        	    // of a row, so each pass fills one object and iIndex counts filled slots. A row
        	    // that comes back null or empty is skipped, which leaves the last slot null.
        	    v_Temp         = new DstrDlrInfo[v_Result.size()];
            	o_DstrDlrInfo  = null;
            	   
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty())
              for(ite=v_Temp1.iterator();ite.hasNext();)
              {
            	  
            	  v_Temp[iIndex]  = new DstrDlrInfo();
          		  
            	  // The setter order must match the SELECT column order, from MERCHANTKEY first to
            	  // TERMINALTRANS last, which becomes the enable-terminal flag. Each value is cast
            	  // to String, so a non-string column value throws ClassCastException. PASSWORD
            	  // holds whatever is stored, and what this class writes there is the hash.
            	  v_Temp[iIndex].setMerchantKey((String) ite.next());	          		
          		  v_Temp[iIndex].setMerchantName((String) ite.next());
          		  v_Temp[iIndex].setDstrdlrCode((String) ite.next());  		
          		  v_Temp[iIndex].setDstrdlrName((String) ite.next()); 
          		  v_Temp[iIndex].setParentKey((String) ite.next());
          		  v_Temp[iIndex].setParentName((String) ite.next());
          		  v_Temp[iIndex].setStatus((String) ite.next());  		
          		  v_Temp[iIndex].setType((String) ite.next());  
          		  v_Temp[iIndex].setUserName((String) ite.next());
          		  v_Temp[iIndex].setPassWord((String) ite.next());  		
          		  v_Temp[iIndex].setAddress1((String) ite.next());
          		  v_Temp[iIndex].setAddress2((String) ite.next()); 
          		  v_Temp[iIndex].setCity((String) ite.next());
          		  v_Temp[iIndex].setState((String) ite.next());
          		  v_Temp[iIndex].setPincode((String) ite.next());  		
          		  v_Temp[iIndex].setEmail((String) ite.next());
          		  v_Temp[iIndex].setMobileNo((String) ite.next());
          		  v_Temp[iIndex].setTerminalNo((String) ite.next());
          		  v_Temp[iIndex].setPanNo((String) ite.next());  		
          		  v_Temp[iIndex].setPin((String) ite.next());
          		  v_Temp[iIndex].setReqpin((String) ite.next());
          		  v_Temp[iIndex].setMobverified((String) ite.next());
          		  v_Temp[iIndex].setEnbTerminal((String) ite.next());
          		  
				  ++iIndex;
          		
              }
        	          	
                
           }        	
        }
        else{
        	v_Temp=null;
        	// An empty result gives a zero-length array rather than null.
        	v_Temp = new DstrDlrInfo[v_Result.size()];
        }
        
         
        return v_Temp;
    	
    }
    
    /**
     * Same query and mapping as getDstrDlrList, limited to one merchant by the extra MERCHANTKEY
     * condition. The 23 setters below must keep the same order as the SELECT list.
     */
    public DstrDlrInfo[] getDstrDlrListMerchantWise(String merchantKey)
    {
    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp[]=null;
    	DstrDlrInfo o_DstrDlrInfo = null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        
        strBuff.append(" SELECT D.MERCHANTKEY,M.MERCHANTNAME, D.DSTRDLRCODE,D.NAME, D.PARENETKEY, A.NAME AS PARENTNAME,D.STATUS,D.TYPE, " +
        		"D.USERNAME,D.PASSWORD,D.ADDR1,D.ADDR2,D.CITY,D.STATE, D.PINCODE,D.EMAIL,D.MOBILENO, D.TERMINALNO,D.PANNO,D.PIN,D.REQPIN,D.MOBVERIFIED," +
        		"M.TERMINALTRANS FROM TBLEADSTRDLR D JOIN TBLEAMERCHANT M ON D.MERCHANTKEY = M.MERCHANTKEY LEFT JOIN (SELECT DSTRDLRCODE, NAME  FROM TBLEADSTRDLR WHERE TYPE = ");
        strBuff.append(str("D"));
        strBuff.append(") A ON D.PARENETKEY = A.DSTRDLRCODE WHERE ");
        strBuff.append(" D.MERCHANTKEY = M.MERCHANTKEY ");
        strBuff.append(" and M.MERCHANTKEY = ");
        strBuff.append(str(merchantKey));
        strBuff.append(" AND D.TYPE <> ");
        strBuff.append(str("F"));
        strBuff.append(" ORDER BY  UPPER(D.NAME) ");
        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
            
        	    v_Temp         = new DstrDlrInfo[v_Result.size()];
            	o_DstrDlrInfo  = null;
            	   
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty())
              for(ite=v_Temp1.iterator();ite.hasNext();)
              {
            	  
            	  v_Temp[iIndex]  = new DstrDlrInfo();
          		  
            	  v_Temp[iIndex].setMerchantKey((String) ite.next());	          		
          		  v_Temp[iIndex].setMerchantName((String) ite.next());
          		  v_Temp[iIndex].setDstrdlrCode((String) ite.next());  		
          		  v_Temp[iIndex].setDstrdlrName((String) ite.next()); 
          		  v_Temp[iIndex].setParentKey((String) ite.next());
          		  v_Temp[iIndex].setParentName((String) ite.next());
          		  v_Temp[iIndex].setStatus((String) ite.next());  		
          		  v_Temp[iIndex].setType((String) ite.next());  
          		  v_Temp[iIndex].setUserName((String) ite.next());
          		  v_Temp[iIndex].setPassWord((String) ite.next());  		
          		  v_Temp[iIndex].setAddress1((String) ite.next());
          		  v_Temp[iIndex].setAddress2((String) ite.next()); 
          		  v_Temp[iIndex].setCity((String) ite.next());
          		  v_Temp[iIndex].setState((String) ite.next());
          		  v_Temp[iIndex].setPincode((String) ite.next());  		
          		  v_Temp[iIndex].setEmail((String) ite.next());
          		  v_Temp[iIndex].setMobileNo((String) ite.next());
          		  v_Temp[iIndex].setTerminalNo((String) ite.next());
          		  v_Temp[iIndex].setPanNo((String) ite.next());  		
          		  v_Temp[iIndex].setPin((String) ite.next());
          		  v_Temp[iIndex].setReqpin((String) ite.next());
          		  v_Temp[iIndex].setMobverified((String) ite.next());
          		  v_Temp[iIndex].setEnbTerminal((String) ite.next());
          		  
				  ++iIndex;
          		
              }
        	          	
                
           }        	
        }
        else{
        	v_Temp=null;
        	// As in getDstrDlrList, an empty result becomes a zero-length array.
        	v_Temp = new DstrDlrInfo[v_Result.size()];
        }
        
         
        return v_Temp;
    	
    }

    
    /**
     * Returns a DstrDlrInfo carrying only the merchant key, the merchant name and the
     * TERMINALTRANS value as the enable-terminal flag. With several rows, the last one read wins.
     */
    public DstrDlrInfo getMerchantName(String merchantKey)
    {
    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp=null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        

        strBuff.append("SELECT m.MERCHANTKEY,m.MERCHANTNAME, M.TERMINALTRANS from ");
        strBuff.append("TBLEAMERCHANT m ");
        strBuff.append("where  m.MERCHANTKEY = ");
        strBuff.append(str(merchantKey));
        strBuff.append(" ");
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
             
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	// Each pass of the inner loop consumes the three columns of one row and makes a
            	// new object, so earlier rows are dropped. iIndex is counted but not used for the
            	// result.
            	if(v_Temp1!=null && !v_Temp1.isEmpty()){
            		for(ite=v_Temp1.iterator();ite.hasNext();)
            		{
            	  
            				v_Temp  = new DstrDlrInfo();
          		  
            				v_Temp.setMerchantKey((String) ite.next()); 				
            				v_Temp.setMerchantName((String) ite.next());
            				v_Temp.setEnbTerminal((String) ite.next());          		  
            				++iIndex;
          		
            		}
            	}      	
                
           }        	
        }
        else{
        	// An empty result gives a new DstrDlrInfo with nothing set, not null.
        	v_Temp=new DstrDlrInfo();
        }
                 
        return v_Temp;
    	
    }
    
    /**
     * Returns the code and name of active records of the given type in the merchant, but only when
     * that merchant has CREDITDSTR 'Y'. Names match when NAME contains the search text, ignoring
     * case.
     */
    public DstrDlrInfo[] getDstrDlrListForMerchant(String merchantKey,String name,String type)
    {
    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp[]=null;
    	DstrDlrInfo o_DstrDlrInfo = null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        
        // The search text is upper-cased to match UPPER(D.NAME). A null name is left as it is, and
        // String.valueOf below turns it into the text "null", so the pattern becomes '%null%'.
        if(name != null){
        	name = name.toUpperCase() ;
        }
        
        strBuff.append(" SELECT  D.DSTRDLRCODE,D.NAME FROM TBLEADSTRDLR D,TBLEAMERCHANT M WHERE D.MERCHANTKEY = M.MERCHANTKEY  AND D.STATUS = ");
        strBuff.append(str("A"));
        strBuff.append(" AND  ");
        strBuff.append(" M.MERCHANTKEY = ");
        strBuff.append(str(merchantKey));
        
        strBuff.append(" and M.CREDITDSTR = 'Y' and D.TYPE= ");
        strBuff.append(str(type));
        strBuff.append(" ");
        // Example: name "ram" becomes '%RAM%' and matches "SHRIRAM TRADERS". Single quotes are
        // doubled, but % and _ in the input keep their LIKE wildcard meaning.
        strBuff.append(" and UPPER(D.NAME) like '%");        
        strBuff.append(String.valueOf(name).replace("'", "''"));
        strBuff.append("%' ");        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
            
        	    v_Temp         = new DstrDlrInfo[v_Result.size()];
            	o_DstrDlrInfo  = null;
            	   
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty())
              for(ite=v_Temp1.iterator();ite.hasNext();)
              {
            	  
            	  // Each row supplies exactly two columns, code then name, consumed in one pass.
            	  v_Temp[iIndex]  = new DstrDlrInfo();
          		  
            	  v_Temp[iIndex].setDstrdlrCode((String) ite.next());
          		  v_Temp[iIndex].setDstrdlrName((String) ite.next()); 
          		  ++iIndex;
          		
              }
        	          	
                
           }        	
        }
        else{
        	v_Temp=null;
        	// An empty result gives a zero-length array.
        	v_Temp = new DstrDlrInfo[v_Result.size()];
        }
        
         
        return v_Temp;
    	
    }
    
    /**
     * Looks up the code of the record with this user name, type and merchant and returns a
     * DstrDlrInfo holding only that code. With several matches, the last row read wins.
     */
    public DstrDlrInfo getUserInfo(String merchantKey,String userName,String type)throws Exception
    {
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp=null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = new StringBuffer();
        
        int iIndex = 0;
        
        Iterator ite = null; 
        
        strBuff.append("select DSTRDLRCODE From TBLEADSTRDLR  where USERNAME= ");
        strBuff.append(str(userName));
        strBuff.append(" AND TYPE = ");
        strBuff.append(str(type));
        strBuff.append(" and  MERCHANTKEY = ");
        strBuff.append(str(merchantKey));
        strBuff.append(" ");
        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
             
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty()){
            		for(ite=v_Temp1.iterator();ite.hasNext();)
            		{
            	  
            				v_Temp  = new DstrDlrInfo();
          		  
            				v_Temp.setDstrdlrCode((String) ite.next());        		  
            				++iIndex;
          		
            		}
            	}      	
                
           }        	
        }
        else{
        	// No result is reported as null here, unlike getMerchantName, which returns an empty
        	// object.
        	v_Temp=null;
        }
                 
        return v_Temp;
    }

  /**
   * Returns true when the record with this code and merchant has exactly this MOBILENO stored. The
   * count is read as in the other checks, and a null or empty result gives false.
   */
  public boolean checkMobileNo(Object o_TD){
    	
    	boolean bRetFlag = false;
    	Vector v_Result = null;
    	Collection v_Temp;   
    	int iResult = 0;    	
    	StringBuffer strBuff = null;
    	
    	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
    	
	    	strBuff = new StringBuffer();	    	
	    	strBuff.append("SELECT COUNT(*) From TBLEADSTRDLR WHERE DSTRDLRCODE = ");
	    	strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode()));
	    	strBuff.append(" AND MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
	    	strBuff.append(" AND MOBILENO = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMobileNo()));  
	    	strBuff.append(" ");
	    	
	    v_Result = fireSqlQuery(strBuff.toString());
	    	
	        if(v_Result!=null && !v_Result.isEmpty())
	        {
	            
	        	for(int i=0;i<v_Result.size();i++)
	            {
	            	v_Temp = (Collection) v_Result.get(i);
	            	
	            	if(v_Temp!=null && !v_Temp.isEmpty())
		              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
		              {
		            	  iResult = ((Number) ite.next()).intValue();
		              }
	            }
	            
	            if(iResult==0)
	            {
	            	 bRetFlag = false;
	            }
	            else{
	            	bRetFlag = true;
	            }            	
	            
	        }
	        else{
	        	
	        	bRetFlag = false;        	
	        }
    	
    	return bRetFlag;
    }
  
  /**
   * Sets MOBVERIFIED to 'Y' on the row with this merchant and code and returns fireUpdate's
   * result. Nothing here compares the mobile number; checkMobileNo is the method that does.
   */
  public int verifyMobileNo(Object o_TD){
  
	  int iResult = 0;    	
	  StringBuffer strBuff = null;
	    	
	  DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
	    	
		    strBuff = new StringBuffer();	    	
		    strBuff.append("UPDATE TBLEADSTRDLR SET MOBVERIFIED = 'Y' WHERE MERCHANTKEY = ");
		    strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));
		    strBuff.append(" AND DSTRDLRCODE = ");
		    strBuff.append(str(o_DstrDlrInfo.getDstrdlrCode()));
		    strBuff.append(" ");
		    	
		    iResult = fireUpdate(strBuff.toString());
		    
		    
		return iResult;
	 }
  
  /**
   * Returns true when the object's merchant exists with MOBILETRANS 'Y' and status 'A'. A merchant
   * failing either condition gives a count of 0 and false.
   */
  public boolean checkMerchantEnable(Object o_TD){
  	
  	boolean bRetFlag = false;
  	Vector v_Result = null;
  	Collection v_Temp;   
  	int iResult = 0;    	
  	StringBuffer strBuff = null;
  	
  	DstrDlrInfo o_DstrDlrInfo = (DstrDlrInfo)o_TD;
  	
	    	strBuff = new StringBuffer();	    	
	    	strBuff.append("SELECT COUNT(*) From TBLEAMERCHANT WHERE  MERCHANTKEY = ");
	    	strBuff.append(str(o_DstrDlrInfo.getMerchantKey()));	    	
	    	strBuff.append(" and MOBILETRANS= 'Y' and status ='A' ");	    		    	
	    	v_Result = fireSqlQuery(strBuff.toString());
  	
      if(v_Result!=null && !v_Result.isEmpty())
      {
          
      	for(int i=0;i<v_Result.size();i++)
          {
          	v_Temp = (Collection) v_Result.get(i);
          	
          	if(v_Temp!=null && !v_Temp.isEmpty())
	              for(Iterator ite=v_Temp.iterator();ite.hasNext();)
	              {
	            	  iResult = ((Number) ite.next()).intValue();
	              }
          }
          
          if(iResult==0)
          {
          	 bRetFlag = false;
          }
          else{
          	bRetFlag = true;
          }            	
          
      }
      else{
      	
      	bRetFlag = false;        	
      }
  	
  	return bRetFlag;
  }
  
  	/**
  	 * Returns the merchant's active distributors, ordered by name ignoring case, as
  	 * CreditTransferInfo entries with the code as To and the name as ToName. An empty result gives
  	 * a zero-length array.
  	 */
  	public CreditTransferInfo[] getDistributorList(String merchantKey)
	    {
	    
	    	Vector v_Result = null;
	    	CreditTransferInfo v_Temp[]=null;
	    	CreditTransferInfo o_DlrDstrMapInfo = null;
	    	Collection v_Temp1;   
	    	
	    	StringBuffer strBuff = null;
	        
	        int iIndex = 0;
	        
	        Iterator ite = null;
	               
	        
	        strBuff   = new StringBuffer();        
	        strBuff.append("SELECT D.DSTRDLRCODE,D.NAME FROM TBLEADSTRDLR D WHERE  D.MERCHANTKEY = ");
	        strBuff.append(str(merchantKey));
	        strBuff.append(" AND D.TYPE = ");
	        strBuff.append(str("D"));
	        strBuff.append(" ");
	        strBuff.append(" AND STATUS = ");
	        strBuff.append(str("A"));
	        strBuff.append(" ORDER BY UPPER(D.NAME)"); 
	        
	        
	        v_Result = fireSqlQuery(strBuff.toString());
	        
	        
	        if(v_Result!=null && !v_Result.isEmpty())
	        {            
	            
	        	    v_Temp  = new CreditTransferInfo[v_Result.size()];
	            	o_DlrDstrMapInfo = null;
	            	   
	            
	            for(int i=0;i<v_Result.size();i++)
	            {
	            	v_Temp1 = (Collection) v_Result.get(i);
	            	
	            	
	            	
	            	if(v_Temp1!=null && !v_Temp1.isEmpty())
	              for(ite=v_Temp1.iterator();ite.hasNext();)
	              {
	            	  
	            	  v_Temp[iIndex]  = new CreditTransferInfo();
	          		          	  
	          		  v_Temp[iIndex].setTo((String) ite.next());
	          		  v_Temp[iIndex].setToName((String) ite.next()); 
	          		 
					  ++iIndex;
	          		
	              }
	        	          	
	                
	           }        	
	        }
	        else{
	        	v_Temp=null;
	        	v_Temp = new CreditTransferInfo[v_Result.size()];
	        }
	        
	         
	        return v_Temp;
	    	
	    }
  /**
   * Returns a four-element list of comma-joined strings for the merchant's records whose parent is
   * parentKey. All four strings follow the same row order, so the n-th item of each belongs to the
   * same record.
   */
  public ArrayList getDealerCSVString(String merchantKey,String parentKey) throws Exception{
	  
	  Vector v_List;   
	  Collection v_Row;
	  ArrayList arrayList = null;
	  StringBuffer strBuff = null;	
	        
	   strBuff   = new StringBuffer();        
	   strBuff.append("SELECT DSTRDLRCODE,NAME,MOBILENO,EMAIL FROM TBLEADSTRDLR WHERE  MERCHANTKEY = ");
	   strBuff.append(str(merchantKey));
	   strBuff.append(" AND PARENETKEY = ");
	   strBuff.append(str(parentKey));
	   strBuff.append("");
	   
	   v_List = fireSqlQuery(strBuff.toString());
	   
	        String dstrdlrCodes = "";
	        String names ="";
	        String mobileNos = "";
	        String emails ="";
	        
	        
	        
	        if(v_List!=null && !v_List.isEmpty())
	        {            
	            // The list is created only when rows came back, so a null or empty query result
	            // makes the method return null.
	            arrayList = new ArrayList();
	               	   
	            for(int i=0;i<v_List.size();i++)
	            {
	            	v_Row = (Collection) v_List.get(i);
	            	
	            	
	            	
	            	if(v_Row!=null && !v_Row.isEmpty())
	              for(Iterator ite=v_Row.iterator();ite.hasNext();)
	              {
	            	  	
	            	   	
	            	   	// Each value is added with a leading comma, and substring(1) below drops
	            	   	// the first one. For example, codes D1 and D2 give ",D1,D2" and then
	            	   	// "D1,D2". A null column value is appended as the text "null".
	            	   	dstrdlrCodes = dstrdlrCodes + ","+ (String) ite.next();
		          		names = names + ","+(String) ite.next(); 
		          		mobileNos = mobileNos + ","+(String) ite.next();
		          		emails = emails + ","+(String) ite.next();
		          		
	              }
	        	          	
	                
	           }    
	            
	            // Explicit indexes fix the positions callers read: 0 codes, 1 names, 2 mobile
	            // numbers, 3 emails.
	            arrayList.add(0, dstrdlrCodes.substring(1));
	            arrayList.add(1, names.substring(1));
	            arrayList.add(2, mobileNos.substring(1));
	            arrayList.add(3, emails.substring(1));	            
	            
	        }
	            
	        
	        return arrayList;
	        }

 
	/**
	 * Returns the raw query rows, each holding NAME, STATUS, MOBILENO, EMAIL and BALANCETOTAL in
	 * that order. Each row joins the record to the account whose ACCOUNTID equals its code. No
	 * match gives whatever fireSqlQuery returns for an empty result.
	 */
	public Collection getDlrDstrBasicDetails(String merchantKey, String dstrDlrCode){
		
		 StringBuffer strBuff = null;  
	     strBuff   = new StringBuffer();        
	     strBuff.append("SELECT TD.NAME,TD.STATUS,TD.MOBILENO,TD.EMAIL,TA.BALANCETOTAL FROM TBLEADSTRDLR TD, ");
	     strBuff.append("TBLEAACCOUNT TA  WHERE TD.MERCHANTKEY = ");
	     strBuff.append(str(merchantKey));	        
	     strBuff.append(" AND ");
	     strBuff.append(" TD.DSTRDLRCODE = ");
	     strBuff.append(str(dstrDlrCode));
	     strBuff.append(" AND TD.DSTRDLRCODE = TA.ACCOUNTID");		
	      
	     return fireSqlQuery(strBuff.toString());
	}
	
	/**
	 * Lists the merchant's FOS users ordered by name ignoring case, each with mobile number,
	 * status, parent key and parent distributor name. The join to type D records is an inner join,
	 * so an FOS user whose parent key matches no distributor is left out.
	 */
	public DstrDlrInfo[] getFosUserList(String merchantKey)
    {    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp[]=null;
    	DstrDlrInfo o_DstrDlrInfo = null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        
        strBuff.append(" SELECT D.DSTRDLRCODE, D.NAME, D.MOBILENO,  D.PARENETKEY, A.NAME, D.STATUS FROM TBLEADSTRDLR D, ");
        strBuff.append("(SELECT DSTRDLRCODE, NAME  FROM TBLEADSTRDLR  WHERE TYPE = ");
        strBuff.append(str("D"));
        strBuff.append(" )  A");
        strBuff.append(" WHERE D.TYPE = ");
        strBuff.append(str("F")); 
        strBuff.append("");
        strBuff.append(" AND D.MERCHANTKEY = ");
        strBuff.append(str(merchantKey)); 
        strBuff.append(" AND D.PARENETKEY = A.DSTRDLRCODE"); 
        strBuff.append(" ORDER BY UPPER(D.NAME)");
        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
            
        	    v_Temp         = new DstrDlrInfo[v_Result.size()];
            	o_DstrDlrInfo  = null;
            	   
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty())
              for(ite=v_Temp1.iterator();ite.hasNext();)
              {
            	  
            	  v_Temp[iIndex]  = new DstrDlrInfo();
          		  
            	  // Six columns per row, consumed in SELECT order. The fifth, A.NAME, is the
            	  // parent distributor's name, not the user's.
            	  v_Temp[iIndex].setDstrdlrCode((String) ite.next());  		
          		  v_Temp[iIndex].setDstrdlrName((String) ite.next()); 
          		  v_Temp[iIndex].setMobileNo((String) ite.next()); 
          		  v_Temp[iIndex].setParentKey((String) ite.next()); 
          		  v_Temp[iIndex].setParentName((String) ite.next());
          		  v_Temp[iIndex].setStatus((String) ite.next());   		          		  
          		  
				  ++iIndex;
          		
              }
        	          	
                
           }        	
        }
        else{
        	v_Temp=null;
        	// An empty result gives a zero-length array.
        	v_Temp = new DstrDlrInfo[v_Result.size()];
        }
        
         
        return v_Temp;
    	
    }
	
	/**
	 * Returns active dealers of active merchants that either belong to this distributor or have no
	 * parent. The subquery limits them to the distributor's own merchant. Each entry carries code,
	 * name, both address lines and mobile number.
	 */
	public DstrDlrInfo[] getDealerListForDistributor(String dstrdlrCode)
    {    
    	Vector v_Result = null;
    	DstrDlrInfo v_Temp[]=null;
    	DstrDlrInfo o_DstrDlrInfo = null;
    	Collection v_Temp1;   
    	
    	StringBuffer strBuff = null;
        
        int iIndex = 0;
        
        Iterator ite = null;
               
        
        strBuff   = new StringBuffer();        
        strBuff.append(" SELECT TD.DSTRDLRCODE, TD.NAME, TD.ADDR1, TD.ADDR2, TD.MOBILENO FROM TBLEADSTRDLR TD, TBLEAMERCHANT TM  ");
        strBuff.append("WHERE TD.TYPE = ");
        strBuff.append(str("L"));
        strBuff.append("  AND TD.STATUS = ");
        strBuff.append(str("A")); 
        strBuff.append("");
        strBuff.append(" AND TD.MERCHANTKEY = TM.MERCHANTKEY  AND TM.STATUS = ");
        strBuff.append(str("A")); 
        strBuff.append("  ");
        // The OR lets dealers without a parent appear in the list of every distributor of the same
        // merchant. The parentheses keep the OR from bypassing the other conditions.
        strBuff.append(" AND (TD.PARENETKEY = ");
        strBuff.append(str(dstrdlrCode)); 
        strBuff.append(" OR TD.PARENETKEY IS NULL)");        
        // When the code matches no record, the subquery yields no value and the equality matches
        // nothing, so the result is empty.
        strBuff.append(" AND TD.MERCHANTKEY = (SELECT MERCHANTKEY");
        strBuff.append(" FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ");
        strBuff.append(str(dstrdlrCode));
        strBuff.append(")");
        
        v_Result = fireSqlQuery(strBuff.toString());
        
        
        if(v_Result!=null && !v_Result.isEmpty())
        {            
            
        	    v_Temp         = new DstrDlrInfo[v_Result.size()];
            	o_DstrDlrInfo  = null;
            	   
            
            for(int i=0;i<v_Result.size();i++)
            {
            	v_Temp1 = (Collection) v_Result.get(i);
            	
            	
            	
            	if(v_Temp1!=null && !v_Temp1.isEmpty())
              for(ite=v_Temp1.iterator();ite.hasNext();)
              {
            	  
            	  v_Temp[iIndex]  = new DstrDlrInfo();
          		  
            	  v_Temp[iIndex].setDstrdlrCode((String) ite.next());  		
          		  v_Temp[iIndex].setDstrdlrName((String) ite.next()); 
          		  v_Temp[iIndex].setAddress1((String) ite.next()); 
          		  v_Temp[iIndex].setAddress2((String) ite.next()); 
          		  v_Temp[iIndex].setMobileNo((String) ite.next());   		          		  
          		  
				  ++iIndex;
          		
              }
        	          	
                
           }        	
        }
        else{
        	v_Temp=null;
        	v_Temp = new DstrDlrInfo[v_Result.size()];
        }
        
         
        return v_Temp;
    	
    }
		/**
		 * Returns the merchant key of the record with this code, or null when no row matches. With
		 * several rows, the last value read wins.
		 */
		public String getMerchantKeyForDlrDst(String dstrdlrCode)
	    {
	    	
	    	Vector v_Result = null;    	
	    	Collection v_Temp1;   
	    	String merchantKey = null;
	    	StringBuffer strBuff = null;
	        
	        Iterator ite = null;
	               
	        
	        strBuff   = new StringBuffer();        
	        strBuff.append(" SELECT MERCHANTKEY FROM TBLEADSTRDLR WHERE DSTRDLRCODE = ");
	        strBuff.append(str(dstrdlrCode));
	        strBuff.append(" ");	      
	        
	        v_Result = fireSqlQuery(strBuff.toString());
	        
	        
	        if(v_Result!=null && !v_Result.isEmpty())
	        {            
	            	   
	            
	            for(int i=0;i<v_Result.size();i++)
	            {
	            	v_Temp1 = (Collection) v_Result.get(i);
	            	            	
	            	if(v_Temp1!=null && !v_Temp1.isEmpty())
	                  for(ite=v_Temp1.iterator();ite.hasNext();)
	                  {
	          		    merchantKey = (String) ite.next();	          		 
	                  }
	        	          	
	                
	           }        	
	        }
	        
	         
	        return merchantKey;
	    	
	    }
	
		/**
		 * Builds a password of passwordLength characters, each picked from cPwd by an index drawn
		 * from SecureRandom. The result holds only lowercase letters and digits; insertDstrDlr
		 * asks for 8.
		 */
		private String getRandomPassword(int passwordLength)
	       {
	           StringBuffer sbPwd = new StringBuffer();
	           
	           Random randomGenerator = new SecureRandom();
	           
	           char[] cPwd =  {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
	                    'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z','1','2','3','4','5','6','7','8','9','0'};

	            int index;
	           
	           for(int i=0;i<passwordLength;i++)
	           {
	            // nextInt(cPwd.length) gives 0 to length minus 1, so the index always fits the
	            // array. A passwordLength of 0 or less skips the loop and gives an empty string.
	            index = randomGenerator.nextInt(cPwd.length);
	            sbPwd.append(cPwd[index]);
	           }
	          return sbPwd.toString();
	                    
	       }
}
