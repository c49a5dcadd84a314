package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates an emergency contact.
 */
public class UMEmergencyContact implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 5384027242471417060L;

	/**
	 * Specifies the contact id.
	 */
	private int contactID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the contact name.
	 */
	private String contactName = null;

	/**
	 * Specifies the relation.
	 */
	private String relation = null;

	/**
	 * Specifies the home phone.
	 */
	private String homePhone = null;

	/**
	 * Specifies the mobile.
	 */
	private String mobile = null;

	/**
	 * Specifies the work phone.
	 */
	private String workPhone = null;

	/**
	 * Specifies the email address.
	 */
	private String email = null;

	/**
	 * Specifies the first address line.
	 */
	private String address1 = null;

	/**
	 * Specifies the second address line.
	 */
	private String address2 = null;

	/**
	 * Specifies the third address line.
	 */
	private String address3 = null;

	/**
	 * Specifies the state.
	 */
	private String state = null;

	/**
	 * Specifies the postal code.
	 */
	private String postal = null;

	/**
	 * Specifies the country.
	 */
	private String country = null;

	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;

	/**
	 * Specifies whether this is the primary contact.
	 */
	private boolean primary = false;

	/**
	 * @return the contactID
	 */
	public int getContactID()
	{
		return contactID;
	}

	/**
	 * @param contactID the contactID to set
	 */
	public void setContactID ( int contactID )
	{
		this.contactID = contactID;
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
	 * @return the relation
	 */
	public String getRelation()
	{
		return relation;
	}

	/**
	 * @param relation the relation to set
	 */
	public void setRelation ( String relation )
	{
		this.relation = relation;
	}

	/**
	 * @return the homePhone
	 */
	public String getHomePhone()
	{
		return homePhone;
	}

	/**
	 * @param homePhone the homePhone to set
	 */
	public void setHomePhone ( String homePhone )
	{
		this.homePhone = homePhone;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile()
	{
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile ( String mobile )
	{
		this.mobile = mobile;
	}

	/**
	 * @return the workPhone
	 */
	public String getWorkPhone()
	{
		return workPhone;
	}

	/**
	 * @param workPhone the workPhone to set
	 */
	public void setWorkPhone ( String workPhone )
	{
		this.workPhone = workPhone;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail ( String email )
	{
		this.email = email;
	}

	/**
	 * @return the address1
	 */
	public String getAddress1()
	{
		return address1;
	}

	/**
	 * @param address1 the address1 to set
	 */
	public void setAddress1 ( String address1 )
	{
		this.address1 = address1;
	}

	/**
	 * @return the address2
	 */
	public String getAddress2()
	{
		return address2;
	}

	/**
	 * @param address2 the address2 to set
	 */
	public void setAddress2 ( String address2 )
	{
		this.address2 = address2;
	}

	/**
	 * @return the address3
	 */
	public String getAddress3()
	{
		return address3;
	}

	/**
	 * @param address3 the address3 to set
	 */
	public void setAddress3 ( String address3 )
	{
		this.address3 = address3;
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
	 * @return the postal
	 */
	public String getPostal()
	{
		return postal;
	}

	/**
	 * @param postal the postal to set
	 */
	public void setPostal ( String postal )
	{
		this.postal = postal;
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
	 * @return the primary
	 */
	public boolean isPrimary()
	{
		return primary;
	}

	/**
	 * @param primary the primary to set
	 */
	public void setPrimary ( boolean primary )
	{
		this.primary = primary;
	}
}
