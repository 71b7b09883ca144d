/*
 * Holds the four columns that ItzEASLoginHelper.getUser reads from LOGIN_VIEW: userID gets
 * USERNAME, userKey gets KEY, then userType and status, each stored as returned.
 */
package jisp.itzeas;

import jisp.base.AbstractInfo;

public class UserInfo extends AbstractInfo
{
    private String status;
    private String userKey;
    private String userID;
    /**
     * getUserInfo documents the values A, M, D or L, but this class accepts any string.
     */
    private String userType;
    
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getUserKey()
    {
        return userKey;
    }
    public void setUserKey(String userKey)
    {
        this.userKey = userKey;
    }
    public String getUserID()
    {
        return userID;
    }
    public void setUserID(String userID)
    {
        this.userID = userID;
    }
    public String getUserType()
    {
        return userType;
    }
    public void setUserType(String userType)
    {
        this.userType = userType;
    }
}
