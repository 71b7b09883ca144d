/*
 * Stand-in for the maker's jisp.base server framework (not available): the base of the database helpers.
 * It renders SQL literals, runs queries and updates over JDBC, makes prefixed keys, and keeps one nestable
 * transaction per thread, so that helpers made inside a transaction write in it too.
 */
package jisp.base.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import eleclipse.util.ResultObject;
import eleclipse.util.log.LogType;

public class JISPTranHelper
{
	private static final ThreadLocal<Transaction> TRANSACTION = new ThreadLocal<Transaction>();

	private final IServerContext context;

	private static class Transaction
	{
		Connection connection;
		int depth;
		boolean failed;
	}

	public JISPTranHelper(IServerContext context)
	{
		this.context = context;
	}

	public IServerContext getServerContext()
	{
		return context;
	}

	public void println(String message, LogType type)
	{
		System.out.println("[" + type + "] " + message);
	}

	protected String str(String value)
	{
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	protected String str(double value)
	{
		return BigDecimal.valueOf(value).toPlainString();
	}

	protected String str(int value)
	{
		return String.valueOf(value);
	}

	protected String str(Date value)
	{
		return value == null ? "NULL" : "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value)
			+ "','YYYY-MM-DD HH24:MI:SS')";
	}

	/** Every row of the query, each a Vector of its column values in order; empty on error. */
	protected Vector fireSqlQuery(String sql)
	{
		Vector rows = new Vector();
		Connection connection = null;
		try
		{
			connection = open();
			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				Vector row = new Vector();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					int type = meta.getColumnType(i);
					row.add(type == Types.DATE || type == Types.TIMESTAMP ? rs.getTimestamp(i) : rs.getObject(i));
				}
				rows.add(row);
			}
			statement.close();
		}
		catch (SQLException e)
		{
			fail(sql, e);
		}
		finally
		{
			close(connection);
		}
		return rows;
	}

	/** The number of rows the statement changed; 0 on error. */
	protected int fireUpdate(String sql)
	{
		Connection connection = null;
		try
		{
			connection = open();
			Statement statement = connection.createStatement();
			int count = statement.executeUpdate(sql);
			statement.close();
			return count;
		}
		catch (SQLException e)
		{
			fail(sql, e);
			return 0;
		}
		finally
		{
			close(connection);
		}
	}

	/** prefix followed by one more than the highest number after prefix in column, zero-padded to length. */
	protected String getNextPrimaryKey(String table, String column, String prefix, int length)
	{
		synchronized (JISPTranHelper.class)
		{
			String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			Vector rows = fireSqlQuery("SELECT " + column + " FROM " + table + " WHERE " + column + " LIKE "
				+ str(pattern) + " ESCAPE '\\'");
			long max = 0;
			for (Iterator it = rows.iterator(); it.hasNext();)
			{
				String suffix = ((String) ((Vector) it.next()).get(0)).substring(prefix.length());
				if (suffix.matches("\\d+"))
					max = Math.max(max, Long.parseLong(suffix));
			}
			String number = String.valueOf(max + 1);
			StringBuilder key = new StringBuilder(prefix);
			for (int i = prefix.length() + number.length(); i < length; i++)
				key.append('0');
			return key.append(number).toString();
		}
	}

	public void beginTransaction()
	{
		Transaction transaction = TRANSACTION.get();
		if (transaction == null)
		{
			transaction = new Transaction();
			try
			{
				transaction.connection = context.getConnection();
				transaction.connection.setAutoCommit(false);
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
			TRANSACTION.set(transaction);
		}
		transaction.depth++;
	}

	/** Ends the innermost transaction; the outermost commits unless any level ended without commit. */
	public void endTransaction(boolean commit)
	{
		Transaction transaction = TRANSACTION.get();
		if (transaction == null)
			return;
		transaction.failed |= !commit;
		if (--transaction.depth > 0)
			return;
		TRANSACTION.remove();
		try
		{
			if (transaction.failed)
				transaction.connection.rollback();
			else
				transaction.connection.commit();
			transaction.connection.setAutoCommit(true);
		}
		catch (SQLException e)
		{
			fail("end of transaction", e);
		}
		finally
		{
			try
			{
				transaction.connection.close();
			}
			catch (SQLException e)
			{
				fail("close", e);
			}
		}
	}

	public void endTransaction(int status)
	{
		endTransaction(status == 1);
	}

	public ResultObject insert(Object info)
	{
		return execute(info, true);
	}

	public ResultObject update(Object info)
	{
		return execute(info, false);
	}

	/** Runs the helper's insert or update statements as one transaction; each must change a row. */
	private ResultObject execute(Object info, boolean insert)
	{
		boolean ok = false;
		beginTransaction();
		try
		{
			Collection sqls = insert ? getInsertSqls(info) : getUpdateSqls(info);
			ok = sqls != null && !sqls.isEmpty();
			for (Iterator it = ok ? sqls.iterator() : null; ok && it.hasNext();)
				ok = fireUpdate((String) it.next()) > 0;
		}
		finally
		{
			endTransaction(ok);
		}
		return new ResultObject(!ok);
	}

	protected Collection getInsertSqls(Object info)
	{
		return new Vector();
	}

	protected Collection getUpdateSqls(Object info)
	{
		return new Vector();
	}

	protected Object getKey(Object info)
	{
		return null;
	}

	protected Object getNewObject()
	{
		return null;
	}

	protected Object makeObject(Object info, Iterator values)
	{
		return null;
	}

	private Connection open() throws SQLException
	{
		Transaction transaction = TRANSACTION.get();
		return transaction != null ? transaction.connection : context.getConnection();
	}

	private void close(Connection connection)
	{
		try
		{
			if (connection != null && TRANSACTION.get() == null)
				connection.close();
		}
		catch (SQLException e)
		{
			fail("close", e);
		}
	}

	private void fail(String sql, SQLException e)
	{
		println(e + " in: " + sql, LogType.ERROR);
	}
}
