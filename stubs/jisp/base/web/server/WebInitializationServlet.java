/*
 * Stand-in for the maker's jisp.base web framework (not available): at start-up it builds the application's
 * context, publishes it as "WebContext", then lets the application finish with postinit().
 */
package jisp.base.web.server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public abstract class WebInitializationServlet extends HttpServlet
{
	protected abstract WebContextProvider getWebContextProvider();

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		getServletContext().setAttribute("WebContext", getWebContextProvider().createContext());
		postinit();
	}

	public void postinit()
	{
	}
}
