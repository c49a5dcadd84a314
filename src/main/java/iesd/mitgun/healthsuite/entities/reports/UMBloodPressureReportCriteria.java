package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for a blood pressure report.
 */
public class UMBloodPressureReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -6755990712615478034L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the lower bound of the reading date.
	 */
	private String dateFrom = null;

	/**
	 * Specifies the upper bound of the reading date.
	 */
	private String dateTo = null;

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
	 * @return the dateFrom
	 */
	public String getDateFrom()
	{
		return dateFrom;
	}

	/**
	 * @param dateFrom the dateFrom to set
	 */
	public void setDateFrom ( String dateFrom )
	{
		this.dateFrom = dateFrom;
	}

	/**
	 * @return the dateTo
	 */
	public String getDateTo()
	{
		return dateTo;
	}

	/**
	 * @param dateTo the dateTo to set
	 */
	public void setDateTo ( String dateTo )
	{
		this.dateTo = dateTo;
	}
}
