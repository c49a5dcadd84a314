package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for an allergy report.
 */
public class UMAllergyReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 8207149185742652601L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the allergy name; null means any.
	 */
	private String allergyName = null;

	/**
	 * Specifies the allergy type; null means any.
	 */
	private String allergyType = null;

	/**
	 * Specifies the lower bound of the start date.
	 */
	private String startDateFrom = null;

	/**
	 * Specifies the upper bound of the start date.
	 */
	private String startDateTo = null;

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
	 * @return the startDateFrom
	 */
	public String getStartDateFrom()
	{
		return startDateFrom;
	}

	/**
	 * @param startDateFrom the startDateFrom to set
	 */
	public void setStartDateFrom ( String startDateFrom )
	{
		this.startDateFrom = startDateFrom;
	}

	/**
	 * @return the startDateTo
	 */
	public String getStartDateTo()
	{
		return startDateTo;
	}

	/**
	 * @param startDateTo the startDateTo to set
	 */
	public void setStartDateTo ( String startDateTo )
	{
		this.startDateTo = startDateTo;
	}
}
