/*
 * Stand-in for the maker's jisp.base report framework (not available): a JSP factory that hands every call
 * to the container's own factory.
 */
package jisp.base.report.server;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class ReportJspFactory extends JspFactory
{
	private final JspFactory factory;

	public ReportJspFactory(JspFactory factory)
	{
		this.factory = factory;
	}

	public PageContext getPageContext(Servlet servlet, ServletRequest request, ServletResponse response,
		String errorPageURL, boolean needsSession, int buffer, boolean autoflush)
	{
		return factory.getPageContext(servlet, request, response, errorPageURL, needsSession, buffer, autoflush);
	}

	public void releasePageContext(PageContext pageContext)
	{
		factory.releasePageContext(pageContext);
	}

	public JspEngineInfo getEngineInfo()
	{
		return factory.getEngineInfo();
	}

	public JspApplicationContext getJspApplicationContext(ServletContext context)
	{
		return factory.getJspApplicationContext(context);
	}
}
