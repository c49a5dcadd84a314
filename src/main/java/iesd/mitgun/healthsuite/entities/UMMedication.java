package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a medication.
 */
public class UMMedication implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 157206201822734053L;

	/**
	 * Specifies the medication id.
	 */
	private int medicationID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the medication name.
	 */
	private String medicationName = null;

	/**
	 * Specifies the strength.
	 */
	private String strength = null;

	/**
	 * Specifies the strength unit.
	 */
	private String strengthUnit = null;

	/**
	 * Specifies the dose.
	 */
	private String dose = null;

	/**
	 * Specifies the dose unit.
	 */
	private String doseUnit = null;

	/**
	 * Specifies the intake method.
	 */
	private String intakeMethod = null;

	/**
	 * Specifies how often it is taken.
	 */
	private String intakeCount = null;

	/**
	 * Specifies the id of the medical condition it is taken for.
	 */
	private int intakeReason = 0;

	/**
	 * Specifies the start date, in the user's date format.
	 */
	private String startDate = null;

	/**
	 * Specifies the end date, in the user's date format.
	 */
	private String endDate = null;

	/**
	 * Specifies the prescription instructions.
	 */
	private String prescriptionInstructions = null;

	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;

	/**
	 * Specifies the id of the prescribing doctor.
	 */
	private int doctorID = 0;

	/**
	 * @return the medicationID
	 */
	public int getMedicationID()
	{
		return medicationID;
	}

	/**
	 * @param medicationID the medicationID to set
	 */
	public void setMedicationID ( int medicationID )
	{
		this.medicationID = medicationID;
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
	 * @return the strength
	 */
	public String getStrength()
	{
		return strength;
	}

	/**
	 * @param strength the strength to set
	 */
	public void setStrength ( String strength )
	{
		this.strength = strength;
	}

	/**
	 * @return the strengthUnit
	 */
	public String getStrengthUnit()
	{
		return strengthUnit;
	}

	/**
	 * @param strengthUnit the strengthUnit to set
	 */
	public void setStrengthUnit ( String strengthUnit )
	{
		this.strengthUnit = strengthUnit;
	}

	/**
	 * @return the dose
	 */
	public String getDose()
	{
		return dose;
	}

	/**
	 * @param dose the dose to set
	 */
	public void setDose ( String dose )
	{
		this.dose = dose;
	}

	/**
	 * @return the doseUnit
	 */
	public String getDoseUnit()
	{
		return doseUnit;
	}

	/**
	 * @param doseUnit the doseUnit to set
	 */
	public void setDoseUnit ( String doseUnit )
	{
		this.doseUnit = doseUnit;
	}

	/**
	 * @return the intakeMethod
	 */
	public String getIntakeMethod()
	{
		return intakeMethod;
	}

	/**
	 * @param intakeMethod the intakeMethod to set
	 */
	public void setIntakeMethod ( String intakeMethod )
	{
		this.intakeMethod = intakeMethod;
	}

	/**
	 * @return the intakeCount
	 */
	public String getIntakeCount()
	{
		return intakeCount;
	}

	/**
	 * @param intakeCount the intakeCount to set
	 */
	public void setIntakeCount ( String intakeCount )
	{
		this.intakeCount = intakeCount;
	}

	/**
	 * @return the intakeReason
	 */
	public int getIntakeReason()
	{
		return intakeReason;
	}

	/**
	 * @param intakeReason the intakeReason to set
	 */
	public void setIntakeReason ( int intakeReason )
	{
		this.intakeReason = intakeReason;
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
	 * @return the prescriptionInstructions
	 */
	public String getPrescriptionInstructions()
	{
		return prescriptionInstructions;
	}

	/**
	 * @param prescriptionInstructions the prescriptionInstructions to set
	 */
	public void setPrescriptionInstructions ( String prescriptionInstructions )
	{
		this.prescriptionInstructions = prescriptionInstructions;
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
	 * @return the doctorID
	 */
	public int getDoctorID()
	{
		return doctorID;
	}

	/**
	 * @param doctorID the doctorID to set
	 */
	public void setDoctorID ( int doctorID )
	{
		this.doctorID = doctorID;
	}
}
