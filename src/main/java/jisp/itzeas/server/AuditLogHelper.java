/*
 * Writes one row to TBLEAAUDITLOG per call. Each public entry point first labels the activity with
 * CREATE:, MODIFY: or DELETE:, then a shared private insert builds and runs the statement.
 */
package jisp.itzeas.server;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AuditLogInfo;

public class AuditLogHelper extends JISPTranHelper{

	/**
	 * Creates the helper for the given server context
	 */
	public AuditLogHelper(IServerContext context){
		super(context);
	}
	
	/**
	 *
	 * @param jobject Object
	 * @return int
	 */
	public int insertAuditLogCreate(Object jobject){
		AuditLogInfo auditLogInfo = (AuditLogInfo) jobject;
		// The prefix is written back into the caller's object, so "Login" becomes "CREATE:Login".
		// Passing the same object again adds a second prefix.
		auditLogInfo.setActivity("CREATE:" + auditLogInfo.getActivity());
		return insertAuditLog(auditLogInfo);
	}

	/**
	 *
	 * @param jobject Object
	 * @return int
	 */
	public int insertAuditLogUpdate(Object jobject){
		AuditLogInfo auditLogInfo = (AuditLogInfo) jobject;
		auditLogInfo.setActivity("MODIFY:" + auditLogInfo.getActivity());
		return insertAuditLog(auditLogInfo);
	}

	/**
	 *
	 * @param jobject Object
	 * @return int
	 */
	private int insertAuditLogDelete(Object jobject){
		AuditLogInfo auditLogInfo = (AuditLogInfo) jobject;
		// Prefixes the activity like the public variants, but is private, so only this class can
		// log deletions.
		auditLogInfo.setActivity("DELETE:" + auditLogInfo.getActivity());
		return insertAuditLog(auditLogInfo);
	}

	/**
	 *
	 * @param auditLogInfo AuditLogInfo
	 * @return int
	 */
	private int insertAuditLog(AuditLogInfo auditLogInfo){

		// A new AUDITKEY comes from the inherited key generator for this table and column, called
		// with "ADT" and 15.
		String key = getNextPrimaryKey("TBLEAAUDITLOG", "AUDITKEY", "ADT", 15);

		String qry = " INSERT INTO TBLEAAUDITLOG(AUDITKEY, TABLENAME, SYSTEMDATE, ACTIVITY, USERID, MACHINEID) VALUES (" +
		str(key) + ", " +
		str(auditLogInfo.getTableName()) + ", " +
		str(auditLogInfo.getSystemDate()) + ", " +
		str(auditLogInfo.getActivity()) + ", " +
		str(auditLogInfo.getUserId()) + ", " +
		str(auditLogInfo.getMachineId()) + ")";

		// Returns whatever fireUpdate reports for the insert.
		return fireUpdate(qry);
	}

}
