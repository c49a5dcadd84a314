/*
 * Serializable holder for report filter values: a profile ID, a procedure or surgery name, two
 * integer IDs, and two from/to date ranges (performed and scheduled) kept as strings. Each value
 * has a plain getter and setter, and nothing here validates, parses or links the values.
 */
package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

public class UMMedicalProcedureSurgeryReportCriteria implements Serializable
{
	private static final long serialVersionUID = 6178796084378293997L;
	/**
	 * The int fields start at 0 and the String fields start at null until a setter is called.
	 */
	private int profileID = 0;
	private String procedureSurgeryName = null;
	private int performedReasonID = 0;
	private int performedByID = 0;
	/**
	 * The dates are stored exactly as given, so their text format and whether from precedes to are
	 * left to the code that fills and reads this object.
	 */
	private String performedDateFrom = null;
	private String performedDateTo = null;
	private String scheduledDateFrom = null;
	private String scheduledDateTo = null;
	public int getProfileID()
	{
		return profileID;
	}
	public void setProfileID ( int profileID )
	{
		this.profileID = profileID;
	}
	public String getProcedureSurgeryName()
	{
		return procedureSurgeryName;
	}
	public void setProcedureSurgeryName ( String procedureSurgeryName )
	{
		this.procedureSurgeryName = procedureSurgeryName;
	}
	public int getPerformedReasonID()
	{
		return performedReasonID;
	}
	public void setPerformedReasonID ( int performedReasonID )
	{
		this.performedReasonID = performedReasonID;
	}
	public int getPerformedByID()
	{
		return performedByID;
	}
	public void setPerformedByID ( int performedByID )
	{
		this.performedByID = performedByID;
	}
	public String getPerformedDateFrom()
	{
		return performedDateFrom;
	}
	public void setPerformedDateFrom ( String performedDateFrom )
	{
		this.performedDateFrom = performedDateFrom;
	}
	public String getPerformedDateTo()
	{
		return performedDateTo;
	}
	public void setPerformedDateTo ( String performedDateTo )
	{
		this.performedDateTo = performedDateTo;
	}
	public String getScheduledDateFrom()
	{
		return scheduledDateFrom;
	}
	public void setScheduledDateFrom ( String scheduledDateFrom )
	{
		this.scheduledDateFrom = scheduledDateFrom;
	}
	public String getScheduledDateTo()
	{
		return scheduledDateTo;
	}
	public void setScheduledDateTo ( String scheduledDateTo )
	{
		this.scheduledDateTo = scheduledDateTo;
	}
}
