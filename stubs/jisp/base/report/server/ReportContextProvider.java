/*
 * Stand-in for the maker's jisp.base report framework (not available): makes a DefaultReportContext
 * for the named application.
 */
package jisp.base.report.server;

import jisp.base.web.server.WebContextProvider;

public class ReportContextProvider extends WebContextProvider
{
	private final String contextName;

	public ReportContextProvider(String contextName)
	{
		this.contextName = contextName;
	}

	public Object createContext()
	{
		return new DefaultReportContext(contextName);
	}
}
