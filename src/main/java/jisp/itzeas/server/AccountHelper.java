/*
 * Builds SQL text for account totals and per-type balances, with values embedded through str, and
 * runs it with fireUpdate, returning that call's int result. The insert methods create rows whose
 * totals start at 0.0. The update methods add the given amounts to the stored totals instead of
 * replacing them. An update matches only rows that already exist, so for a given account the
 * insert must come first.
 */
package jisp.itzeas.server;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;

public class AccountHelper extends JISPTranHelper {
	
	
    public AccountHelper (IServerContext context) {
		super(context);
	}
	
	/**
	 * @desc 		: Insert into account table
	 * @param accountId	: AccountID
	 * @return 		: Integer
	 */
	public int insertAccount(String accountId, String account_Type){
		
		// All three totals start at 0.0; only the id and the type come from the caller.
		String insertQry = " INSERT INTO TBLEAACCOUNT " +
							"( " +
								"ACCOUNTID, " +
								"DEBITTOTAL, " +
								"CREDITTOTAL," +
								"BALANCETOTAL," +
								"TYPE" +
							") " +
							" VALUES ( " +
							str(accountId) + "," +
							str(0.0) + "," +
							str(0.0) + "," +
							str(0.0) + "," +
							str(account_Type) +
							")";
		
		return fireUpdate(insertQry);
	}
	
	/**
	 * @desc 		: Update Account Table
	 * @param accObj
	 * @return Integer
	 */
	public int updateAccount(Object accObj){

		// Throws ClassCastException if the argument is not an AccountInfo.
		AccountInfo accInfo = (AccountInfo) accObj;
		
		
		// NVL counts a null column as 0, so DEBITTOTAL 100 with a debit of 25 becomes 125, and a
		// null DEBITTOTAL becomes 25; negative amounts lower the totals.
		String updateQry = " UPDATE TBLEAACCOUNT SET " +
							" DEBITTOTAL = NVL(DEBITTOTAL,0) + " + str(accInfo.getDebit()) + "," +
							" CREDITTOTAL = NVL(CREDITTOTAL,0) +" + str(accInfo.getCredit()) + "," +
							"BALANCETOTAL = NVL(BALANCETOTAL,0)+" + str(accInfo.getBalance()) + "" +
							" WHERE  ACCOUNTID = " + str(accInfo.getAccountID()) + "";
		
		return fireUpdate(updateQry);
	}
	
	
	/**
	 * @desc 		: Insert into Balance Type table
	 * @param accountId	: AccountID
	 * @return 		: Integer
	 */
	public int insertBalanceType(String accountId, String balanceType, String userType){
		
		// Creates one row per account and balance type, starting at 0.0, tagged with the user
		// type.
		String insertQry = " INSERT INTO TBLEABALANCETYPE " +
							"( " +
								"ACCOUNTID," +
								"BALANCETOTAL, " +
								"BALANCETYPE," +
								" USERTYPE" +
							") " +
							" VALUES ( " +
							str(accountId) + "," +
							str(0.0) + "," +
							str(balanceType) + "," +
							str(userType) +
							")";
		
		return fireUpdate(insertQry);
	}
	
	/**
	 * @desc 		: Update Balance Type 
	 * @param accObj	: account info with AccountID, medium and separate balance
	 * @return 		: Integer
	 */
	public int updateBalanceType(Object accObj){

		AccountInfo accInfo = (AccountInfo) accObj;
		
		// Changes only the row whose BALANCETYPE equals the account's medium, adding the separate
		// balance with null counted as 0; other balance types of the account are untouched.
		String updateQry = " UPDATE TBLEABALANCETYPE SET " +
							" BALANCETOTAL = NVL(BALANCETOTAL,0) + " + str(accInfo.getSeparateBalance()) + " " +
							" WHERE ACCOUNTID = " + str(accInfo.getAccountID()) + "" +
							"AND BALANCETYPE= " + str(accInfo.getMedium()) + "";
		
		
		return fireUpdate(updateQry);
	}


}
