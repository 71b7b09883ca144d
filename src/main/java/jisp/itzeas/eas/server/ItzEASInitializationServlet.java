/*
 * Sets up the application's web context through a ReportContextProvider named ItzEAS. Once
 * initialised, it marks every loaded service as selected, sets the login path and installs a
 * report-aware JSP factory as the platform default.
 */
package jisp.itzeas.eas.server;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;

import jisp.base.report.server.DefaultReportContext;
import jisp.base.report.server.ReportContextProvider;
import jisp.base.report.server.ReportJspFactory;
import jisp.base.web.server.WebContextProvider;
import jisp.base.web.server.WebInitializationServlet;

public class ItzEASInitializationServlet extends WebInitializationServlet
{

	public ItzEASInitializationServlet()
	{
	}

	protected WebContextProvider getWebContextProvider()
	{
		return new ReportContextProvider("ItzEAS");
	}

	public void init(ServletConfig servletconfig)
		throws ServletException
	{
		super.init(servletconfig);
	}

	public void postinit()
	{
		DefaultReportContext webcontext = (DefaultReportContext)getServletContext().getAttribute("WebContext");
		webcontext.getCacheManager("ITZEAS_CVMSPROXY_CACHE_MANAGER");
		Iterator iterator = webcontext.getLoadedServices().iterator();
		Vector vector = new Vector();
		do
		{
			if(!iterator.hasNext())
				break;
			vector.add(iterator.next());
		} while(true);
		webcontext.setSelectedServices(vector);
		webcontext.setLoginPath("/billeradmin/Login.jsp");
		// Wraps the current default factory instead of discarding it, so ReportJspFactory is
		// handed the previous default. Running postinit a second time would wrap the wrapper.
		JspFactory jspfactory = new ReportJspFactory(JspFactory.getDefaultFactory());
		JspFactory.setDefaultFactory(jspfactory);
	}
}
