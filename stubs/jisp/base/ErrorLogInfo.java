/*
 * Stand-in for the maker's jisp.base framework (not available): one error a batch agent records, with the
 * program that met it.
 */
package jisp.base;

public class ErrorLogInfo extends AbstractInfo
{
	private String errorDescription;
	private String programeName;

	public String getErrorDescription()
	{
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}

	public String getProgrameName()
	{
		return programeName;
	}

	public void setProgrameName(String programeName)
	{
		this.programeName = programeName;
	}
}
