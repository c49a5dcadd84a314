package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for a medical condition report.
 */
public class UMMedicationConditionsReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 4137548931218129695L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the condition name; null means any.
	 */
	private String conditionName = null;

	/**
	 * Specifies the condition status; 0 means any.
	 */
	private int conditionStatus = 0;

	/**
	 * Specifies the lower bound of the start date.
	 */
	private String startDateFrom = null;

	/**
	 * Specifies the upper bound of the start date.
	 */
	private String startDateTo = null;

	/**
	 * Specifies the lower bound of the end date.
	 */
	private String endDateFrom = null;

	/**
	 * Specifies the upper bound of the end date.
	 */
	private String endDateTo = null;

	/**
	 * Specifies the doctor name; null means any.
	 */
	private String doctorName = null;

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
	 * @return the conditionName
	 */
	public String getConditionName()
	{
		return conditionName;
	}

	/**
	 * @param conditionName the conditionName to set
	 */
	public void setConditionName ( String conditionName )
	{
		this.conditionName = conditionName;
	}

	/**
	 * @return the conditionStatus
	 */
	public int getConditionStatus()
	{
		return conditionStatus;
	}

	/**
	 * @param conditionStatus the conditionStatus to set
	 */
	public void setConditionStatus ( int conditionStatus )
	{
		this.conditionStatus = conditionStatus;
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

	/**
	 * @return the endDateFrom
	 */
	public String getEndDateFrom()
	{
		return endDateFrom;
	}

	/**
	 * @param endDateFrom the endDateFrom to set
	 */
	public void setEndDateFrom ( String endDateFrom )
	{
		this.endDateFrom = endDateFrom;
	}

	/**
	 * @return the endDateTo
	 */
	public String getEndDateTo()
	{
		return endDateTo;
	}

	/**
	 * @param endDateTo the endDateTo to set
	 */
	public void setEndDateTo ( String endDateTo )
	{
		this.endDateTo = endDateTo;
	}

	/**
	 * @return the doctorName
	 */
	public String getDoctorName()
	{
		return doctorName;
	}

	/**
	 * @param doctorName the doctorName to set
	 */
	public void setDoctorName ( String doctorName )
	{
		this.doctorName = doctorName;
	}
}
