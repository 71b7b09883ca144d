/*
 * Stand-in for the maker's jisp.base server framework (not available): opens the database that the setting
 * <name>.DatabaseURL names, and creates its tables from <name>.sql on the classpath when it has none.
 */
package jisp.base.server;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Scanner;

import org.h2.jdbcx.JdbcConnectionPool;

public class DefaultServerContext implements IServerContext
{
	private final JdbcConnectionPool pool;

	public DefaultServerContext(String name)
	{
		String url = new PaymentGatewayMerchantProperties(name).getResource("DatabaseURL", "jdbc:h2:./data/" + name
			+ ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE;AUTO_SERVER=TRUE");
		pool = JdbcConnectionPool.create(url, "sa", "");
		try (Connection connection = getConnection(); Statement statement = connection.createStatement())
		{
			ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
			rs.next();
			if (rs.getInt(1) == 0)
			{
				InputStream in = DefaultServerContext.class.getClassLoader().getResourceAsStream(name + ".sql");
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)");
				while (scanner.hasNext())
				{
					String sql = scanner.next().trim();
					if (sql.length() > 0)
						statement.execute(sql);
				}
				in.close();
			}
		}
		catch (SQLException | IOException e)
		{
			throw new IllegalStateException("Cannot open the database " + url, e);
		}
	}

	public Connection getConnection() throws SQLException
	{
		return pool.getConnection();
	}

	public Date getDBDateTime()
	{
		try (Connection connection = getConnection(); Statement statement = connection.createStatement())
		{
			ResultSet rs = statement.executeQuery("SELECT SYSDATE FROM DUAL");
			rs.next();
			return new Date(rs.getTimestamp(1).getTime());
		}
		catch (SQLException e)
		{
			System.out.println("getDBDateTime: " + e);
			return new Date();
		}
	}
}
