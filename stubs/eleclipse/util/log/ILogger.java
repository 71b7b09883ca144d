/*
 * Stand-in for the maker's eleclipse logging framework (not available): the logger interface the servlets print to.
 */
package eleclipse.util.log;

public interface ILogger
{
	LogType ERROR = LogType.ERROR;

	void println(String message, LogType type);
}
