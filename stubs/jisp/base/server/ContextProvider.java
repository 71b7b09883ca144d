/*
 * Stand-in for the maker's jisp.base server framework (not available): builds the context of a batch agent
 * started on its own. It opens the application's database (DefaultServerContext("ItzEAS"), so the
 * ItzEAS.DatabaseURL setting names it for the web application and the agents alike); the agent's own settings
 * are named by the setting ItzEAS.InitServerPropertyName (EASFOSProcessing unless set).
 */
package jisp.base.server;

public class ContextProvider
{
	public IAgentContext getAgentContext()
	{
		return new AgentContext(new PaymentGatewayMerchantProperties("ItzEAS").getResource("InitServerPropertyName",
			"EASFOSProcessing"));
	}

	private static class AgentContext extends DefaultServerContext implements IAgentContext
	{
		private final String initServerPropertyName;
		private final ConfigurationContext configuration = new ConfigurationContext();

		AgentContext(String initServerPropertyName)
		{
			super("ItzEAS");
			this.initServerPropertyName = initServerPropertyName;
		}

		public String getInitServerPropertyName()
		{
			return initServerPropertyName;
		}

		public ConfigurationContext getConfigurationContext()
		{
			return configuration;
		}
	}
}
