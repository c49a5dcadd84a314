package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a medical procedure or surgery.
 */
public class UMMedicalProcedureSurgery implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 1854884098509347403L;
	
	/**
	 * Specifies the procedureid.
	 */
	private int procedureID = 0;
	
	/**
	 * The profile this procedure belongs to, 0 until set.
	 */
	private int profileID = 0;
	
	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;
	
	/**
	 * Specifies the procedurename.
	 */
	private String procedureName = null;
	
	/**
	 * Specifies the reason id.
	 */
	private int reasonID = 0;
	
	/**
	 * Specifies the doctorid.
	 */
	private int doctorID = 0;
	
	/**
	 * Specifies the date of performing this procedure.
	 */
	private String performedDate = null;
	
	/**
	 * Specifies the next scheduled date.
	 */
	private String nextScheduledDate = null;
	
	/**
	 * Specifies notes.
	 */
	private String notes = null;
	
	/**
	 * @return the procedureID
	 */
	public int getProcedureID()
	{
		// Instances are Serializable with a fixed serialVersionUID, so renaming or retyping a
		// field changes the stored form that older serialized copies must match.
		return procedureID;
	}

	/**
	 * @param procedureID the procedureID to set
	 */
	public void setProcedureID(int procedureID)
	{
		this.procedureID = procedureID;
	}

	/**
	 * @return the createdDate
	 */
	public String getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the profileID
	 */
	public int getProfileID()
	{
		return profileID;
	}

	/**
	 * @param profileID the profileID to set
	 */
	public void setProfileID(int profileID)
	{
		this.profileID = profileID;
	}

	/**
	 * @return the procedureName
	 */
	public String getProcedureName()
	{
		return procedureName;
	}

	/**
	 * @param procedureName the procedureName to set
	 */
	public void setProcedureName(String procedureName)
	{
		this.procedureName = procedureName;
	}

	/**
	 * @return the reasonID
	 */
	public int getReasonID()
	{
		return reasonID;
	}

	/**
	 * @param reasonID the reasonID to set
	 */
	public void setReasonID(int reasonID)
	{
		// reasonID and doctorID are plain ints with 0 as the unset value. This class does not
		// check that they refer to existing records.
		this.reasonID = reasonID;
	}

	/**
	 * @return the doctorID
	 */
	public int getDoctorID()
	{
		return doctorID;
	}

	/**
	 * @param doctorID the doctorID to set
	 */
	public void setDoctorID(int doctorID)
	{
		this.doctorID = doctorID;
	}

	/**
	 * @return the performedDate
	 */
	public String getPerformedDate()
	{
		return performedDate;
	}

	/**
	 * @param performedDate the performedDate to set
	 */
	public void setPerformedDate(String performedDate)
	{
		// The performed date is a string in whatever format the caller used.
		this.performedDate = performedDate;
	}

	/**
	 * @return the nextScheduledDate
	 */
	public String getNextScheduledDate()
	{
		return nextScheduledDate;
	}

	/**
	 * @param nextScheduledDate the nextScheduledDate to set
	 */
	public void setNextScheduledDate(String nextScheduledDate)
	{
		// null until set, so a procedure with no next date keeps null here.
		this.nextScheduledDate = nextScheduledDate;
	}

	/**
	 * @return the notes
	 */
	public String getNotes()
	{
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	
}
