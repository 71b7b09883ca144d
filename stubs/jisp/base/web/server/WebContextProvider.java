/*
 * Stand-in for the maker's jisp.base web framework (not available): makes the context a web application publishes.
 */
package jisp.base.web.server;

public abstract class WebContextProvider
{
	public abstract Object createContext();
}
