package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a user profile.
 */
public class UMUserProfile implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -3341966554684264877L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the profile name.
	 */
	private String profileName = null;

	/**
	 * Specifies the first name.
	 */
	private String firstName = null;

	/**
	 * Specifies the middle name.
	 */
	private String middleName = null;

	/**
	 * Specifies the last name.
	 */
	private String lastName = null;

	/**
	 * Specifies the date of birth.
	 */
	private String dateOfBirth = null;

	/**
	 * Specifies the country.
	 */
	private String country = null;

	/**
	 * Specifies the state.
	 */
	private String state = null;

	/**
	 * Specifies the postal code.
	 */
	private String postalCode = null;

	/**
	 * Specifies the gender.
	 */
	private String gender = null;

	/**
	 * Specifies the email address.
	 */
	private String emailAddress = null;

	/**
	 * Specifies the contact phone.
	 */
	private String contactPhone = null;

	/**
	 * Specifies the blood type.
	 */
	private String bloodType = null;

	/**
	 * Specifies whether this is the default profile.
	 */
	private boolean defaultProfile = false;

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
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate ( String createdDate )
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the profileName
	 */
	public String getProfileName()
	{
		return profileName;
	}

	/**
	 * @param profileName the profileName to set
	 */
	public void setProfileName ( String profileName )
	{
		this.profileName = profileName;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName ( String firstName )
	{
		this.firstName = firstName;
	}

	/**
	 * @return the middleName
	 */
	public String getMiddleName()
	{
		return middleName;
	}

	/**
	 * @param middleName the middleName to set
	 */
	public void setMiddleName ( String middleName )
	{
		this.middleName = middleName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName ( String lastName )
	{
		this.lastName = lastName;
	}

	/**
	 * @return the dateOfBirth
	 */
	public String getDateOfBirth()
	{
		return dateOfBirth;
	}

	/**
	 * @param dateOfBirth the dateOfBirth to set
	 */
	public void setDateOfBirth ( String dateOfBirth )
	{
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * @return the country
	 */
	public String getCountry()
	{
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry ( String country )
	{
		this.country = country;
	}

	/**
	 * @return the state
	 */
	public String getState()
	{
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState ( String state )
	{
		this.state = state;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode()
	{
		return postalCode;
	}

	/**
	 * @param postalCode the postalCode to set
	 */
	public void setPostalCode ( String postalCode )
	{
		this.postalCode = postalCode;
	}

	/**
	 * @return the gender
	 */
	public String getGender()
	{
		return gender;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender ( String gender )
	{
		this.gender = gender;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress()
	{
		return emailAddress;
	}

	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress ( String emailAddress )
	{
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the contactPhone
	 */
	public String getContactPhone()
	{
		return contactPhone;
	}

	/**
	 * @param contactPhone the contactPhone to set
	 */
	public void setContactPhone ( String contactPhone )
	{
		this.contactPhone = contactPhone;
	}

	/**
	 * @return the bloodType
	 */
	public String getBloodType()
	{
		return bloodType;
	}

	/**
	 * @param bloodType the bloodType to set
	 */
	public void setBloodType ( String bloodType )
	{
		this.bloodType = bloodType;
	}

	/**
	 * @return the defaultProfile
	 */
	public boolean isDefaultProfile()
	{
		return defaultProfile;
	}

	/**
	 * @param defaultProfile the defaultProfile to set
	 */
	public void setDefaultProfile ( boolean defaultProfile )
	{
		this.defaultProfile = defaultProfile;
	}
}
