package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * One row of a medical condition report.
 */
public class UMMedicalConditionReportResult implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 3795732650215054255L;

	/**
	 * Specifies the condition id.
	 */
	private int conditionID = 0;

	/**
	 * Specifies the condition name.
	 */
	private String conditionName = null;

	/**
	 * Specifies the condition status as a label, such as "Current".
	 */
	private String conditionStatus = null;

	/**
	 * Specifies the start date, in the user's date format.
	 */
	private String startDate = null;

	/**
	 * Specifies the end date, in the user's date format.
	 */
	private String endDate = null;

	/**
	 * Specifies any notes.
	 */
	private String notes = null;

	/**
	 * Specifies the medications taken for this condition.
	 */
	private String medication = null;

	/**
	 * Specifies the doctor name, or null.
	 */
	private String doctor = null;

	/**
	 * @param conditionID the conditionID to set
	 */
	public void setConditionID ( int conditionID )
	{
		this.conditionID = conditionID;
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
	public String getConditionStatus()
	{
		return conditionStatus;
	}

	/**
	 * @param conditionStatus the conditionStatus to set
	 */
	public void setConditionStatus ( String conditionStatus )
	{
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
	public void setStartDate ( String startDate )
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
	public void setEndDate ( String endDate )
	{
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
	public void setNotes ( String notes )
	{
		this.notes = notes;
	}

	/**
	 * @return the medication
	 */
	public String getMedication()
	{
		return medication;
	}

	/**
	 * @param medication the medication to set
	 */
	public void setMedication ( String medication )
	{
		this.medication = medication;
	}

	/**
	 * @return the doctor
	 */
	public String getDoctor()
	{
		return doctor;
	}

	/**
	 * @param doctor the doctor to set
	 */
	public void setDoctor ( String doctor )
	{
		this.doctor = doctor;
	}
}
