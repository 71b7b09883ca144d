/*
 * Stand-in for the maker's eleclipse logging framework (not available): the kinds of log line.
 */
package eleclipse.util.log;

public enum LogType
{
	INFO, LOG, ERROR
}
