/*
 * Stand-in for the maker's jisp.base server framework (not available): the settings named <name>, read from
 * <name>.properties on the classpath. A system property <name>.<key> takes the place of the file's value.
 */
package jisp.base.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PaymentGatewayMerchantProperties
{
	private final String name;
	private final Properties properties = new Properties();

	public PaymentGatewayMerchantProperties(String name)
	{
		this.name = name;
		InputStream in = PaymentGatewayMerchantProperties.class.getClassLoader().getResourceAsStream(name + ".properties");
		if (in != null)
		{
			try
			{
				properties.load(in);
				in.close();
			}
			catch (IOException e)
			{
				System.out.println("Cannot read " + name + ".properties: " + e);
			}
		}
	}

	public String getResource(String key, String defaultValue)
	{
		String value = System.getProperty(name + "." + key, properties.getProperty(key));
		return value == null ? defaultValue : value;
	}
}
