/*
 * Builds and runs SQL for admin accounts in TBLEAADMIN. Insert and update statements are returned
 * as collections of strings. The password change, the listing and both existence checks run their
 * own statements through the inherited fireSqlQuery and fireUpdate. Passwords go through
 * pwdEncryption before any statement stores them, so the table holds SHA digests rather than plain
 * text. Query results are walked as a vector with one collection per row.
 */
package jisp.itzeas.server;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.common.SHAPasswordEncoder;

public class AdminHelper extends JISPTranHelper {
	
	/**
	 * Encoder, input and digest live in fields that every pwdEncryption call overwrites, so they
	 * are shared across calls on one instance.
	 */
	SHAPasswordEncoder shaPasswordEncoder;
	String password;
	String passwordendcode;
	
 
	
    public AdminHelper (IServerContext context) {
		super(context);
	}
	
	/**
	 * @param obj
	 * @return Collection
	 */
	protected Collection getInsertSqls(Object obj){
		
		Vector sqlCol = new Vector ();
		
		AdminInfo adminInfo = (AdminInfo) obj;
		
		// The digest, not the typed password, goes into the PASSWORD column.
		String encodedPassword = pwdEncryption(adminInfo.getPassword());
		
		String insertQry = " INSERT INTO TBLEAADMIN " +
							"( " +
								"ADMINNAME, " +
								"USERNAME, " +
								"PASSWORD, " +
								" STATUS, " +
								" CREATEDATETIME," +
								" CREATEBY," +
								"TYPE" +
							" ) " +
							" VALUES ( " +
							str(adminInfo.getAdminName()) + ", " +
							str(adminInfo.getUserName()) + ", " +
							str(encodedPassword) + "," +
							" " + str(adminInfo.getStatus()) + ", " +
							" " + str(adminInfo.getCreatedDate()) + ", " +
							str(adminInfo.getCreatedBy()) + "," +
							str(adminInfo.getType()) + 
							")";
		
		// Only one statement is built, so the returned collection always has exactly one element.
		sqlCol.add(insertQry);
		
		return sqlCol;
	}

	/**
	 * method for update Admin Master
	 * @param obj
	 * @return Collection
	 */
	protected Collection getUpdateSqls(Object obj){
		
		Vector sqlCol = new Vector ();
		String qry;

		AdminInfo adminInfo = (AdminInfo) obj;
		
		// PASSWORD, CREATEDATETIME and CREATEBY are left untouched here; passwords change only
		// through updatePassword.
		qry = 	 "update TBLEAADMIN  " +
				 " set ADMINNAME = " + str(adminInfo.getAdminName()) + "," +
				 " STATUS = " + str(adminInfo.getStatus()) + ",";
		
			
		// USERNAME selects the row, so this update cannot rename an account.
		qry = qry +	 " LASTMODIFIED = " + str(adminInfo.getLastModified()) + ", " +
					 " MODIFIEDBY = " + str(adminInfo.getModifiedBy()) + ", " +
				     " TYPE = " + str(adminInfo.getType()) + " " +
				     " WHERE (" + 
				     "  USERNAME = " + str(adminInfo.getUserName()) + ") ";
		
		sqlCol.add(qry);
		
		return sqlCol;		 

	}
	
	/**
	 * Password encryption method
	 * @param pwd
	 * @return the SHA digest of the password
	 */
	protected String pwdEncryption(String pwd){
		
		try {
			// A new encoder is made on each call, and the result is returned from the
			// passwordendcode field rather than a local.
			shaPasswordEncoder = new SHAPasswordEncoder(); 
			password = pwd;
			passwordendcode = shaPasswordEncoder.digestPassword(password);
		} catch (NoSuchAlgorithmException e) {
			return passwordendcode;
		} catch (IOException e) {
			return passwordendcode;
		}
		
		return passwordendcode;
	}

	
	/**
	 * 
	 * @param String userName
	 * @return boolean
	 */
	public boolean isAdminExist(String userName){
		
		Vector results;
		Collection collection;
		int count =0;
		boolean isExist = false;
		
		// count(*) gives one row holding one numeric column.
		String sqlQry = "select count(*) From TBLEAADMIN where USERNAME = " +  str(userName) + " ";
		
		results = fireSqlQuery(sqlQry);
		
		if(results !=null && !results.isEmpty()){
			// The last number read wins: a count of 2 returns true, and a count of 0 returns
			// false. A null or empty result skips the check and also returns false.
			for (Iterator iter = results.iterator(); iter.hasNext();) {
				collection = (Collection) iter.next();
				if(collection !=null && !collection.isEmpty()){
					for (Iterator col = collection.iterator(); col
							.hasNext();) {
						Number number = (Number) col.next();
						count =number.intValue();
					}
				}
			}
			if(count==0){
				isExist = false;
			}
			else{
				isExist = true;
			}
		}
		
		return isExist;	 
	}
	
	public int updatePassword(Object obj) {
		
		String qry;
		AdminInfo adminInfo = (AdminInfo) obj;
		String oldPassword = null;
			
		// Digested the same way as at insert, so both paths store the password in the same form.
		qry = "update TBLEAADMIN  " +
			  " set PASSWORD = " + str(pwdEncryption(adminInfo.getPassword())) + " " +
		      " WHERE (" +
	          "  USERNAME = " + str(adminInfo.getUserName()) + ") ";
		
		return fireUpdate(qry);
		
	}
	
	public AdminInfo[] getAdminList(){
		
		AdminInfo[] adminInfo = null;
		Vector results;
		Collection collection;
		int count =0;
		
		// UPPER makes the ordering case-insensitive, so "bob" and "Bob" sort together.
		String sqlQry = "select ADMINNAME,USERNAME,STATUS,TYPE " +
				"from TBLEAADMIN order by UPPER(ADMINNAME)";
		
		results = fireSqlQuery(sqlQry);
		
		if(results !=null && !results.isEmpty()){
			
			// One array slot per row. Each row collection is read as four values in the select's
			// column order, so the casts and setters must follow ADMINNAME, USERNAME, STATUS,
			// TYPE.
			adminInfo = new AdminInfo[results.size()];
			for (Iterator iter = results.iterator(); iter.hasNext();) {
				collection = (Collection) iter.next();
				if(collection !=null && !collection.isEmpty()){
					
					for (Iterator col = collection.iterator(); col.hasNext();) {
						
						adminInfo[count] = new AdminInfo();
						adminInfo[count]. setAdminName((String)col.next());
						adminInfo[count]. setUserName((String)col.next());
						adminInfo[count].setStatus((String)col.next());
						adminInfo[count]. setType((String)col.next());
						
						
						count ++;
					}
				}
			}
		}
		else{
			// No rows yields a zero-length array rather than null.
			return new AdminInfo[0];
		}
		
		return adminInfo;
	}
	
	
	/**
	 * 
	 * @param String userName
	 * @return boolean
	 */
	public boolean isUserNameExist(String userName){
		
		Vector results;
		Collection collection;
		int count =0;
		boolean isExist = false;
		
		// Both sides are upper-cased, so "Bob" matches "BOB". userName must not be null, since
		// toUpperCase is called on it. The check runs against LOGIN_VIEW, not TBLEAADMIN.
		String sqlQry = "SELECT COUNT(*) From LOGIN_VIEW WHERE UPPER(USERNAME) = "+  str(userName.toUpperCase()) + " ";
		
		results = fireSqlQuery(sqlQry);
		
		// Counts the same way as isAdminExist: any non-zero count returns true.
		if(results !=null && !results.isEmpty()){
			for (Iterator iter = results.iterator(); iter.hasNext();) {
				collection = (Collection) iter.next();
				if(collection !=null && !collection.isEmpty()){
					for (Iterator col = collection.iterator(); col
							.hasNext();) {
						Number number = (Number) col.next();
						count = number.intValue();
					}
				}
			}
			if(count==0){
				isExist = false;
			}
			else{
				isExist = true;
			}
		}
		
		return isExist;	 
	}

	
}
