/*
 * Unchecked exception with the four standard RuntimeException constructors, so it can be thrown
 * without a throws clause and can carry a message, a cause, or both.
 */
package iesd.mitgun.healthsuite.errors;

public class UMDuplicateRecordException
extends RuntimeException
{
	private static final long serialVersionUID = 7005413499790711501L;

	public UMDuplicateRecordException()
	{
		super();
	}

	public UMDuplicateRecordException(String msg)
	{
		super(msg);
	}

	public UMDuplicateRecordException(Throwable inner)
	{
		super(inner);
	}

	public UMDuplicateRecordException(String msg,Throwable inner)
	{
		super(msg , inner);
	}
}
