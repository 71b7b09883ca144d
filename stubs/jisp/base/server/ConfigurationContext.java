/*
 * Stand-in for the maker's jisp.base server framework (not available): the settings an agent reads by
 * <name>.<key>, that is the key <key> of the settings named <name> (PaymentGatewayMerchantProperties: the
 * file <name>.properties, or the system property <name>.<key>).
 */
package jisp.base.server;

public class ConfigurationContext
{
	/** The setting, or defaultValue when it is missing. */
	public String getStringResource(String name, String defaultValue)
	{
		int dot = name.indexOf('.');
		if (dot < 0)
			return defaultValue;
		return new PaymentGatewayMerchantProperties(name.substring(0, dot)).getResource(name.substring(dot + 1), defaultValue);
	}
}
