/*
 * Stand-in for the maker's jisp.base report framework (not available): the web application's context.
 */
package jisp.base.report.server;

import eleclipse.util.log.ILogger;
import jisp.base.server.IServerContext;

public interface IReportContext extends IServerContext
{
	ILogger getLogger();
}
