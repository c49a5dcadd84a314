package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for an emergency contact report.
 */
public class UMEmergencyContactReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -6508393520841981071L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the contact name; null means any.
	 */
	private String contactName = null;

	/**
	 * Specifies the contact country; null means any.
	 */
	private String contactCountry = null;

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
	 * @return the contactName
	 */
	public String getContactName()
	{
		return contactName;
	}

	/**
	 * @param contactName the contactName to set
	 */
	public void setContactName ( String contactName )
	{
		this.contactName = contactName;
	}

	/**
	 * @return the contactCountry
	 */
	public String getContactCountry()
	{
		return contactCountry;
	}

	/**
	 * @param contactCountry the contactCountry to set
	 */
	public void setContactCountry ( String contactCountry )
	{
		this.contactCountry = contactCountry;
	}
}
