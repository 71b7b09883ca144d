/*
 * Stand-in for the maker's eleclipse logging framework (not available): a logger writing to standard output.
 */
package eleclipse.util.log;

public class Logger implements ILogger
{
	public void println(String message, LogType type)
	{
		System.out.println("[" + type + "] " + message);
	}
}
