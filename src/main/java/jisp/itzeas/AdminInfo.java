/*
 * Holds one administrator record as a mutable bean; getters return the stored fields unchanged and
 * setters overwrite them with no checks.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

public class AdminInfo extends AbstractInfo
{
    private String adminName;
    /**
     * Kept as exactly the String passed to setPassword and returned as is by getPassword; this
     * class applies no transformation to it.
     */
    private String password;
    private String createdBy;
    private String status;
    /**
     * Both createdDate and lastModified are set only by callers, and nothing here stamps them when
     * another field changes. The Date objects are shared by reference with the caller, not copied.
     */
    private Date createdDate;
    private String type;
    private Date lastModified;
    private String userName;
    private String modifiedBy;
    
    public String getAdminName()
    {
        return adminName;
    }
    public void setAdminName(String adminName)
    {
        this.adminName = adminName;
    }
    public String getPassword()
    {
        return password;
    }
    public void setPassword(String password)
    {
        this.password = password;
    }
    public String getCreatedBy()
    {
        return createdBy;
    }
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public Date getCreatedDate()
    {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public Date getLastModified()
    {
        return lastModified;
    }
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    public String getModifiedBy()
    {
        return modifiedBy;
    }
    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
}
