/*
 * Adds one row to the account trail for each account movement, recording the transaction key,
 * debit, credit, change date and type. The key comes from getNextPrimaryKey, and the resulting
 * balance is computed inside the same INSERT statement rather than in Java.
 */
package jisp.itzeas.server;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;

public class AccountTrailHelper extends JISPTranHelper {
	
	
    public AccountTrailHelper (IServerContext context) {
		super(context);
	}
	
	/**
	 * @desc 		: Insert into account trail table
	 * @param accInfo	: account info of the trail entry
	 * @return 		: Integer
	 */
	public int insertAccountTrailDetails(AccountInfo accInfo){
		
		// Asks for the next key in TRAILKEY of TBLEAACCOUNTTRAIL, built from the prefix "TRL" and
		// the length 15.
		String crntPrimaryKey = getNextPrimaryKey("TBLEAACCOUNTTRAIL","TRAILKEY","TRL",15);
		
		// new balance is the latest trail balance of the account plus the change
		String insertQry = " INSERT INTO TBLEAACCOUNTTRAIL" +
							" ( " +
								"TRAILKEY," +
								"TRANSACTIONKEY," +
								"ACCOUNTID," +
								" DEBIT," +
								" CREDIT," +
								"BALANCE," +
								"BALANCECHANGEDATE," +
								"TYPE" +
							") " +
							" VALUES (" +
							str(crntPrimaryKey) + "," +
							"" +
							str(accInfo.getTransactionKey()) + "," +
							str(accInfo.getAccountID()) + "," +
							" " +
							str(accInfo.getDebit()) + "," +
							" " +
							str(accInfo.getCredit()) + "," +
							" NVL((select BALANCE from TBLEAACCOUNTTRAIL where TRAILKEY =  (select max(TRAILKEY) from " +
							" TBLEAACCOUNTTRAIL where ACCOUNTID = " + str(accInfo.getAccountID()) + " )  " + 
							" and ACCOUNTID = " + str(accInfo.getAccountID()) + "),0) " +
							" + " + str(accInfo.getBalance()) + "," +
							str(accInfo.getBalanceChangeDate()) + "," +
							str(accInfo.getTransactionType()) + 
							")";
		
		// The account's row with the highest TRAILKEY counts as the previous balance, so a prior
		// 500 with a change of -200 stores 300, and an account's first row stores just the change,
		// since NVL gives 0.
		return fireUpdate(insertQry);
	}
	
}
