package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a body weight record.
 */
public class UMWeightRecord implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -3509176714768515867L;

	/**
	 * Specifies the entry id.
	 */
	private int entryID = 0;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the date of the weight, in the user's date format.
	 */
	private String weightDate = null;

	/**
	 * Specifies the weight.
	 */
	private double weight = 0.0;

	/**
	 * Specifies the weight unit.
	 */
	private String unit = null;

	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;

	/**
	 * @return the entryID
	 */
	public int getEntryID()
	{
		return entryID;
	}

	/**
	 * @param entryID the entryID to set
	 */
	public void setEntryID ( int entryID )
	{
		this.entryID = entryID;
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
	public void setProfileID ( int profileID )
	{
		this.profileID = profileID;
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
	public void setCreatedDate ( String createdDate )
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the weightDate
	 */
	public String getWeightDate()
	{
		return weightDate;
	}

	/**
	 * @param weightDate the weightDate to set
	 */
	public void setWeightDate ( String weightDate )
	{
		this.weightDate = weightDate;
	}

	/**
	 * @return the weight
	 */
	public double getWeight()
	{
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight ( double weight )
	{
		this.weight = weight;
	}

	/**
	 * @return the unit
	 */
	public String getUnit()
	{
		return unit;
	}

	/**
	 * @param unit the unit to set
	 */
	public void setUnit ( String unit )
	{
		this.unit = unit;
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
	public void setNotes ( String notes )
	{
		this.notes = notes;
	}
}
