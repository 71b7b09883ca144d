/*
 * Stand-in for the maker's jisp.base server framework (not available): the base of a batch agent, which keeps
 * its context and name and logs to standard output.
 */
package jisp.base.server;

import eleclipse.util.log.LogType;

public class DefaultAgentHelper
{
	private final IAgentContext context;
	private String agentName;

	public DefaultAgentHelper(IAgentContext context)
	{
		this.context = context;
	}

	public IAgentContext getServerContext()
	{
		return context;
	}

	public void setAgentName(String agentName)
	{
		this.agentName = agentName;
	}

	public void println(String message, LogType type)
	{
		System.out.println("[" + type + "] " + agentName + ": " + message);
	}
}
