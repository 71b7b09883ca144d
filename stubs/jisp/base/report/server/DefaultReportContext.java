/*
 * Stand-in for the maker's jisp.base report framework (not available): the web application's context,
 * with its database, its logger, its named caches and the services it selects.
 */
package jisp.base.report.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.Logger;
import jisp.base.server.DefaultServerContext;

public class DefaultReportContext extends DefaultServerContext implements IReportContext
{
	private final ILogger logger = new Logger();
	private final Map caches = new HashMap();
	private Vector selectedServices = new Vector();
	private String loginPath;

	public DefaultReportContext(String name)
	{
		super(name);
	}

	public ILogger getLogger()
	{
		return logger;
	}

	public synchronized Object getCacheManager(String name)
	{
		Object cache = caches.get(name);
		if (cache == null)
		{
			cache = new HashMap();
			caches.put(name, cache);
		}
		return cache;
	}

	public Collection getLoadedServices()
	{
		return new Vector();
	}

	public void setSelectedServices(Vector services)
	{
		selectedServices = services;
	}

	public void setLoginPath(String loginPath)
	{
		this.loginPath = loginPath;
	}
}
