/*
 * Holds one audit entry as mutable properties: a key, a table name, a timestamp, an activity text
 * and user and machine identifiers. Each getter returns exactly what its setter last stored, with
 * no validation, so fields never set read as null.
 */
package jisp.itzeas;

import java.util.Date;

import jisp.base.AbstractInfo;

public class AuditLogInfo extends AbstractInfo
{
    private String auditKey;
    private String tableName;
    /**
     * Stored and returned by reference, so changing the Date after calling setSystemDate also
     * changes this entry.
     */
    private Date systemDate;
    private String activity;
    private String userId;
    private String machineId;
    
    public String getActivity()
    {
        return activity;
    }
    public void setActivity(String activity)
    {
        this.activity = activity;
    }
    public String getAuditKey()
    {
        return auditKey;
    }
    public void setAuditKey(String auditKey)
    {
        this.auditKey = auditKey;
    }
    public String getMachineId()
    {
        return machineId;
    }
    public void setMachineId(String machineId)
    {
        this.machineId = machineId;
    }
    public Date getSystemDate()
    {
        return systemDate;
    }
    public void setSystemDate(Date systemDate)
    {
        this.systemDate = systemDate;
    }
    public String getTableName()
    {
        return tableName;
    }
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    public String getUserId()
    {
        return userId;
    }
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
}
