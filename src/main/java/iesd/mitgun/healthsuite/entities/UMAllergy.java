package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates an allergy.
 */
public class UMAllergy implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -2592248984325584969L;

	/**
	 * Specifies the allergy id.
	 */
	private int allergyID = 0;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the allergy name.
	 */
	private String allergyName = null;

	/**
	 * Specifies the allergy type.
	 */
	private String allergyType = null;

	/**
	 * Specifies the reaction.
	 */
	private String reaction = null;

	/**
	 * Specifies the start date, in the user's date format.
	 */
	private String startDate = null;

	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;

	/**
	 * @return the allergyID
	 */
	public int getAllergyID()
	{
		return allergyID;
	}

	/**
	 * @param allergyID the allergyID to set
	 */
	public void setAllergyID ( int allergyID )
	{
		this.allergyID = allergyID;
	}

	/**
	 * @param profileID the profileID to set
	 */
	public void setProfileID ( int profileID )
	{
		this.profileID = profileID;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate ( String createdDate )
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the allergyName
	 */
	public String getAllergyName()
	{
		return allergyName;
	}

	/**
	 * @param allergyName the allergyName to set
	 */
	public void setAllergyName ( String allergyName )
	{
		this.allergyName = allergyName;
	}

	/**
	 * @return the allergyType
	 */
	public String getAllergyType()
	{
		return allergyType;
	}

	/**
	 * @param allergyType the allergyType to set
	 */
	public void setAllergyType ( String allergyType )
	{
		this.allergyType = allergyType;
	}

	/**
	 * @return the reaction
	 */
	public String getReaction()
	{
		return reaction;
	}

	/**
	 * @param reaction the reaction to set
	 */
	public void setReaction ( String reaction )
	{
		this.reaction = reaction;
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
	public void setStartDate ( String startDate )
	{
		this.startDate = startDate;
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
