/*
 * Stand-in for the maker's jisp.base server framework (not available): the context of a batch agent, a server
 * context (the database) that also knows the name of the agent's settings and reads them.
 */
package jisp.base.server;

public interface IAgentContext extends IServerContext
{
	String getInitServerPropertyName();

	ConfigurationContext getConfigurationContext();
}
