/*
 * Stand-in for the maker's jisp.base server framework (not available): records an error a batch agent met.
 * The project's schema has no error-log table, so the record is a line on standard output.
 */
package jisp.base.server;

import eleclipse.util.ResultObject;
import jisp.base.ErrorLogInfo;

public class ErrorLogHelper
{
	public ErrorLogHelper(IServerContext context)
	{
	}

	public ResultObject insert(ErrorLogInfo info)
	{
		System.out.println("[ERROR] Error log of " + info.getProgrameName() + ": " + info.getErrorDescription());
		return new ResultObject(false);
	}
}
