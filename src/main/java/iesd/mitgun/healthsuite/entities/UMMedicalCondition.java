package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a medical condition.
 */
public class UMMedicalCondition implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 245592613654150637L;
	
	/**
	 * Specifies current status.
	 */
	public static final int STATUS_CURRENT = 1;
	
	/**
	 * Specifies recurring status.
	 */
	public static final int STATUS_RECURRING = 2;
	
	/**
	 * Specifies occured in past status.
	 */
	public static final int STATUS_OCCURED_IN_PAST = 3;
	
	/**
	 * Specifies the medical condition id.
	 */
	private int conditionID = 0;

	/**
	 * Holds the profile id.
	 */
	private int profileID = 0;
	
	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;
	
	/**
	 * Specifies the condition name.
	 */
	private String conditionName = null;
	
	/**
	 * Specifies the status of this condition.
	 */
	private int conditionStatus = STATUS_CURRENT;
	
	/**
	 * Specifies the start date.
	 */
	private String startDate = null;
	
	/**
	 * Specifies the end date.
	 */
	private String endDate = null;
	
	/**
	 * Specifies notes.
	 */
	private String notes = null;
	
	/**
	 * @return the conditionID
	 */
	public int getConditionID()
	{
		// Instances are Serializable with a fixed serialVersionUID, so renaming or retyping a
		// field changes the stored form that older serialized copies must match.
		return conditionID;
	}

	/**
	 * @param conditionID the conditionID to set
	 */
	public void setConditionID(int conditionID)
	{
		this.conditionID = conditionID;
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
	 * @return the conditionName
	 */
	public String getConditionName()
	{
		return conditionName;
	}

	/**
	 * @param conditionName the conditionName to set
	 */
	public void setConditionName(String conditionName)
	{
		this.conditionName = conditionName;
	}

	/**
	 * @return the conditionStatus
	 */
	public int getConditionStatus()
	{
		// Status values are kept as these ints, so renumbering the constants changes the meaning
		// of existing data.
		return conditionStatus;
	}

	/**
	 * @param conditionStatus the conditionStatus to set
	 */
	public void setConditionStatus(int conditionStatus)
	{
		// Meant to hold STATUS_CURRENT (1), STATUS_RECURRING (2) or STATUS_OCCURED_IN_PAST (3),
		// with current as the default. Any other int is accepted without a check.
		this.conditionStatus = conditionStatus;
	}

	/**
	 * @return the startDate
	 */
	public String getStartDate()
	{
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public String getEndDate()
	{
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate)
	{
		// Start and end dates are strings, and nothing here checks that the end follows the start.
		this.endDate = endDate;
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
