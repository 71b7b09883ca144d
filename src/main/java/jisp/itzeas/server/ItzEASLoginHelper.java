package jisp.itzeas.server;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.UserInfo;
import jisp.itzeas.common.SHAPasswordEncoder;

/**
 * Finds the users of every kind (admin, merchant, distributor, dealer, FOS) through LOGIN_VIEW.
 */
public class ItzEASLoginHelper extends JISPTranHelper
{
	public ItzEASLoginHelper(IServerContext context)
	{
		super(context);
	}

	/**
	 * @return the user with this name and password, or null
	 */
	public UserInfo loginItzEASUser(String userName, String password)
	{
		String digest;
		try
		{
			digest = new SHAPasswordEncoder().digestPassword(password);
		}
		catch (NoSuchAlgorithmException | IOException e)
		{
			return null;
		}
		return getUser("USERNAME = " + str(userName) + " AND PASSWORD = " + str(digest));
	}

	/**
	 * @param userType A, M, D or L
	 * @return the user with this name and type, or null
	 */
	public UserInfo getUserInfo(String userName, String userType)
	{
		return getUser("USERNAME = " + str(userName) + " AND USERTYPE = " + str(userType));
	}

	/**
	 * @return the distributor, dealer or FOS user of the merchant with this mobile number, or null
	 */
	public UserInfo getUserInfoByMobileNo(String mobileNo, String merchantKey)
	{
		return getUser("MOBILENO = " + str(mobileNo) + " AND MERCHANTKEY = " + str(merchantKey));
	}

	private UserInfo getUser(String condition)
	{
		Vector results = fireSqlQuery("SELECT USERNAME, KEY, USERTYPE, STATUS FROM LOGIN_VIEW WHERE " + condition);
		if (results.isEmpty())
			return null;
		Iterator col = ((Collection) results.get(0)).iterator();
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID((String) col.next());
		userInfo.setUserKey((String) col.next());
		userInfo.setUserType((String) col.next());
		userInfo.setStatus((String) col.next());
		return userInfo;
	}
}
