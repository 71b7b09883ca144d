/*
 * Stand-in for the maker's jisp.base server framework (not available): a server context that hands every call
 * to the context it wraps.
 */
package jisp.base.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public class ServerContextWrapper implements IServerContext
{
	private final IServerContext context;

	public ServerContextWrapper(IServerContext context)
	{
		this.context = context;
	}

	public Date getDBDateTime()
	{
		return context.getDBDateTime();
	}

	public Connection getConnection() throws SQLException
	{
		return context.getConnection();
	}
}
