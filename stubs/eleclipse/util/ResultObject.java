/*
 * Stand-in for the maker's eleclipse utility (not available): the outcome of JISPTranHelper.insert/update.
 */
package eleclipse.util;

public class ResultObject
{
	private final boolean error;

	public ResultObject(boolean error)
	{
		this.error = error;
	}

	public boolean isError()
	{
		return error;
	}
}
