package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for a medication report.
 */
public class UMMedicationReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -4938544080335858106L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the medication name; null means any.
	 */
	private String medicationName = null;

	/**
	 * Specifies the id of the medical condition it is taken for; 0 means any.
	 */
	private int intakeReasonID = 0;

	/**
	 * Specifies the id of the prescribing doctor; 0 means any.
	 */
	private int prescribedByID = 0;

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
	 * @return the medicationName
	 */
	public String getMedicationName()
	{
		return medicationName;
	}

	/**
	 * @param medicationName the medicationName to set
	 */
	public void setMedicationName ( String medicationName )
	{
		this.medicationName = medicationName;
	}

	/**
	 * @return the intakeReasonID
	 */
	public int getIntakeReasonID()
	{
		return intakeReasonID;
	}

	/**
	 * @param intakeReasonID the intakeReasonID to set
	 */
	public void setIntakeReasonID ( int intakeReasonID )
	{
		this.intakeReasonID = intakeReasonID;
	}

	/**
	 * @return the prescribedByID
	 */
	public int getPrescribedByID()
	{
		return prescribedByID;
	}

	/**
	 * @param prescribedByID the prescribedByID to set
	 */
	public void setPrescribedByID ( int prescribedByID )
	{
		this.prescribedByID = prescribedByID;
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
}
