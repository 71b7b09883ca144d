/*
 * Stand-in for the maker's jisp.base server framework (not available): what a helper gets from its context,
 * the database clock and a connection to the database.
 */
package jisp.base.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public interface IServerContext
{
	Date getDBDateTime();

	Connection getConnection() throws SQLException;
}
