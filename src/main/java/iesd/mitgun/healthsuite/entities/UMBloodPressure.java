package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a blood pressure reading.
 */
public class UMBloodPressure implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -5773599956339353684L;

	/**
	 * Specifies the entryid.
	 */
	private int entryID = 0;
	
	/**
	 * Specifies the profileid.
	 */
	private int profileid = 0;
	
	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;
	
	/**
	 * Specifies the systole for this blood pressure reading.
	 */
	private double systole = 0.0;
	
	/**
	 * Specifies the diastole for this blood pressure reading.
	 */
	private double diastole = 0.0;
	
	/**
	 * Specifies the pulse rate for this blood pressure reading.
	 */
	private double pulseRate = 0.0;
	
	/**
	 * Specifies the date of reading.
	 */
	private String readingDate = null;
	
	/**
	 * Specifies the time of reading.
	 */
	private String readingTime = null;
	
	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;
	
	/**
	 * @return the entryID
	 */
	public int getEntryID()
	{
		// Instances are Serializable with a fixed serialVersionUID, so renaming or retyping a
		// field changes the stored form that older serialized copies must match.
		return entryID;
	}

	/**
	 * @param entryID the entryID to set
	 */
	public void setEntryID(int entryID)
	{
		// The id starts at 0 and stays 0 until set.
		this.entryID = entryID;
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
		// Dates and times are plain strings, and no format is checked here.
		this.createdDate = createdDate;
	}

	/**
	 * @return the profileid
	 */
	public int getProfileID()
	{
		return profileid;
	}

	/**
	 * @param profileid the profileid to set
	 */
	public void setProfileID(int profileid)
	{
		this.profileid = profileid;
	}

	/**
	 * @return the systole
	 */
	public double getSystole()
	{
		return systole;
	}

	/**
	 * @param systole the systole to set
	 */
	public void setSystole(double systole)
	{
		// Readings are doubles with no range check. 0.0 is also the starting value, so an unset
		// reading and a stored zero look the same.
		this.systole = systole;
	}

	/**
	 * @return the diastole
	 */
	public double getDiastole()
	{
		return diastole;
	}

	/**
	 * @param diastole the diastole to set
	 */
	public void setDiastole(double diastole)
	{
		this.diastole = diastole;
	}

	/**
	 * @return the pulseRate
	 */
	public double getPulseRate()
	{
		return pulseRate;
	}

	/**
	 * @param pulseRate the pulseRate to set
	 */
	public void setPulseRate(double pulseRate)
	{
		this.pulseRate = pulseRate;
	}

	/**
	 * @return the readingDate
	 */
	public String getReadingDate()
	{
		return readingDate;
	}

	/**
	 * @param readingDate the readingDate to set
	 */
	public void setReadingDate(String readingDate)
	{
		// The reading date and time are kept as two separate strings, and nothing here ties them
		// to createdDate.
		this.readingDate = readingDate;
	}

	/**
	 * @return the readingTime
	 */
	public String getReadingTime()
	{
		return readingTime;
	}

	/**
	 * @param readingTime the readingTime to set
	 */
	public void setReadingTime(String readingTime)
	{
		this.readingTime = readingTime;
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
