/*
 * Carries login values, namely user name, password, user type, user key and a current date,
 * through plain getters and setters with no checks.
 */
package jisp.itzeas;

import java.util.Date;
import jisp.base.AbstractInfo;

public class ItzEASLoginInfo extends AbstractInfo
{
    /**
     * Not filled automatically: it stays null until setCurrentDate runs, and the getter returns
     * the same Date object the caller passed in.
     */
    private Date currentDate;
    private String userName;
    private String password;
    private String userType;
    private String userKey;
    
    public Date getCurrentDate()
    {
        return currentDate;
    }
    public void setCurrentDate(Date currentDate)
    {
        this.currentDate = currentDate;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    public String getPassword()
    {
        return password;
    }
    public void setPassword(String password)
    {
        this.password = password;
    }
    public String getUserType()
    {
        return userType;
    }
    public void setUserType(String userType)
    {
        this.userType = userType;
    }
    public String getUserKey()
    {
        return userKey;
    }
    public void setUserKey(String userKey)
    {
        this.userKey = userKey;
    }
}
