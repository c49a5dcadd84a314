package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulate insurance details.
 */
public class UMInsurance implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -6785099514783700542L;

	/**
	 * Specifies the insuranceid.
	 */
	private int insuranceID = 0;
	
	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;
	
	/**
	 * Specifies the profile id.
	 */
	private int profileID  = 0;
	
	/**
	 * Specifies the plan name.
	 */
	private String planName = null;
	
	/**
	 * Specifies the insurance coverage type.
	 */
	private String coverageType = null;
	
	/**
	 * Specifies the policy no.
	 */
	private String policyNo = null;
	
	/**
	 * Specifies the group no.
	 */
	private String groupNo = null;
	
	/**
	 * Specifies the plan code.
	 */
	private String planCode = null;
	
	/**
	 * Specifies the date started.
	 */
	private String dateStarted = null;
	
	/**
	 * Specifies the expiry date.
	 */
	private String expiryDate = null;
	
	/**
	 * Specifies the deductible amount.
	 */
	private double deductibleAmount = 0.0;
	
	/**
	 * Specifies the insurance company name.
	 */
	private String insuranceCompany = null;
	
	/**
	 * Specifies the insurance company address.
	 */
	private String insuranceCompanyAddress1 = null;
	
	/**
	 * Specifies the insurance company address.
	 */
	private String insuranceCompanyAddress2 = null;
	
	/**
	 * Specifies the insurance company address.
	 */
	private String insuranceCompanyAddress3 = null;
	
	/**
	 * Specifies the insurance company phone.
	 */
	private String insuranceCompanyPhone = null;
	
	/**
	 * Specifies the insurance company email.
	 */
	private String insuranceCompanyEmail = null;
	
	/**
	 * Specifies the insurance company contact person.
	 */
	private String insuranceCompanyContactPerson = null;
	
	/**
	 * Specifies whether this is the primary insurance.
	 */
	private boolean primaryInsurance = false;
	
	/**
	 * Specifies the notes.
	 */
	private String notes = null;
	
	/**
	 * @return the insuranceID
	 */
	public int getInsuranceID()
	{
		// Instances are Serializable with a fixed serialVersionUID, so renaming or retyping a
		// field changes the stored form that older serialized copies must match.
		return insuranceID;
	}

	/**
	 * @param insuranceID the insuranceID to set
	 */
	public void setInsuranceID(int insuranceID)
	{
		// The id starts at 0 and stays 0 until set.
		this.insuranceID = insuranceID;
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
	public void setProfileID(int profileID)
	{
		// profileID ties the policy to a profile and keeps its default of 0 until set.
		this.profileID = profileID;
	}

	/**
	 * @return the planName
	 */
	public String getPlanName()
	{
		return planName;
	}

	/**
	 * @param planName the planName to set
	 */
	public void setPlanName(String planName)
	{
		this.planName = planName;
	}

	/**
	 * @return the coverageType
	 */
	public String getCoverageType()
	{
		return coverageType;
	}

	/**
	 * @param coverageType the coverageType to set
	 */
	public void setCoverageType(String coverageType)
	{
		// Coverage type is free text, and no value is checked or restricted here.
		this.coverageType = coverageType;
	}

	/**
	 * @return the policyNo
	 */
	public String getPolicyNo()
	{
		return policyNo;
	}

	/**
	 * @param policyNo the policyNo to set
	 */
	public void setPolicyNo(String policyNo)
	{
		this.policyNo = policyNo;
	}

	/**
	 * @return the groupNo
	 */
	public String getGroupNo()
	{
		return groupNo;
	}

	/**
	 * @param groupNo the groupNo to set
	 */
	public void setGroupNo(String groupNo)
	{
		this.groupNo = groupNo;
	}

	/**
	 * @return the planCode
	 */
	public String getPlanCode()
	{
		return planCode;
	}

	/**
	 * @param planCode the planCode to set
	 */
	public void setPlanCode(String planCode)
	{
		this.planCode = planCode;
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(String expiryDate)
	{
		// Dates are plain strings. Any ordering or expiry check must parse them with the format
		// they were written in.
		this.expiryDate = expiryDate;
	}

	/**
	 * @return the deductibleAmount
	 */
	public double getDeductibleAmount()
	{
		return deductibleAmount;
	}

	/**
	 * @param deductibleAmount the deductibleAmount to set
	 */
	public void setDeductibleAmount(double deductibleAmount)
	{
		// Held as a double, so amounts such as 0.1 are not exact, and 0.0 is also the value when
		// nothing was set.
		this.deductibleAmount = deductibleAmount;
	}

	/**
	 * @return the insuranceCompany
	 */
	public String getInsuranceCompany()
	{
		return insuranceCompany;
	}

	/**
	 * @param insuranceCompany the insuranceCompany to set
	 */
	public void setInsuranceCompany(String insuranceCompany)
	{
		this.insuranceCompany = insuranceCompany;
	}

	/**
	 * @return the insuranceCompanyAddress1
	 */
	public String getInsuranceCompanyAddress1()
	{
		return insuranceCompanyAddress1;
	}

	/**
	 * @param insuranceCompanyAddress1 the insuranceCompanyAddress1 to set
	 */
	public void setInsuranceCompanyAddress1(String insuranceCompanyAddress1)
	{
		// The three address lines are independent, and any of them may stay null.
		this.insuranceCompanyAddress1 = insuranceCompanyAddress1;
	}

	/**
	 * @return the insuranceCompanyAddress2
	 */
	public String getInsuranceCompanyAddress2()
	{
		return insuranceCompanyAddress2;
	}

	/**
	 * @param insuranceCompanyAddress2 the insuranceCompanyAddress2 to set
	 */
	public void setInsuranceCompanyAddress2(String insuranceCompanyAddress2)
	{
		this.insuranceCompanyAddress2 = insuranceCompanyAddress2;
	}

	/**
	 * @return the insuranceCompanyAddress3
	 */
	public String getInsuranceCompanyAddress3()
	{
		return insuranceCompanyAddress3;
	}

	/**
	 * @param insuranceCompanyAddress3 the insuranceCompanyAddress3 to set
	 */
	public void setInsuranceCompanyAddress3(String insuranceCompanyAddress3)
	{
		this.insuranceCompanyAddress3 = insuranceCompanyAddress3;
	}

	/**
	 * @return the insuranceCompanyPhone
	 */
	public String getInsuranceCompanyPhone()
	{
		return insuranceCompanyPhone;
	}

	/**
	 * @param insuranceCompanyPhone the insuranceCompanyPhone to set
	 */
	public void setInsuranceCompanyPhone(String insuranceCompanyPhone)
	{
		this.insuranceCompanyPhone = insuranceCompanyPhone;
	}

	/**
	 * @return the insuranceCompanyEmail
	 */
	public String getInsuranceCompanyEmail()
	{
		return insuranceCompanyEmail;
	}

	/**
	 * @param insuranceCompanyEmail the insuranceCompanyEmail to set
	 */
	public void setInsuranceCompanyEmail(String insuranceCompanyEmail)
	{
		this.insuranceCompanyEmail = insuranceCompanyEmail;
	}

	/**
	 * @return the insuranceCompanyContactPerson
	 */
	public String getInsuranceCompanyContactPerson()
	{
		return insuranceCompanyContactPerson;
	}

	/**
	 * @param insuranceCompanyContactPerson the insuranceCompanyContactPerson to set
	 */
	public void setInsuranceCompanyContactPerson(String insuranceCompanyContactPerson)
	{
		this.insuranceCompanyContactPerson = insuranceCompanyContactPerson;
	}

	/**
	 * @return the primaryInsurance
	 */
	public boolean isPrimaryInsurance()
	{
		return primaryInsurance;
	}

	/**
	 * @param primaryInsurance the primaryInsurance to set
	 */
	public void setPrimaryInsurance(boolean primaryInsurance)
	{
		// This class does not enforce a single primary policy per profile, so more than one policy
		// can carry this flag.
		this.primaryInsurance = primaryInsurance;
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
		// Notes are free text, and null means none were given.
		this.notes = notes;
	}

	/**
	 * @return the dateStarted
	 */
	public String getDateStarted()
	{
		return dateStarted;
	}

	/**
	 * @param dateStarted the dateStarted to set
	 */
	public void setDateStarted(String dateStarted)
	{
		// dateStarted is a string like expiryDate, and nothing here checks that it comes before
		// expiryDate.
		this.dateStarted = dateStarted;
	}	
}
