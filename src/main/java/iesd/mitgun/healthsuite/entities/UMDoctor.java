package iesd.mitgun.healthsuite.entities;

import java.io.Serializable;

/**
 * This class encapsulates a doctor.
 */
public class UMDoctor implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 3526037133023651023L;

	/**
	 * Specifies the doctor id.
	 */
	private int doctorID = 0;

	/**
	 * Specifies the date of this entry.
	 */
	private String createdDate = null;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the doctor name.
	 */
	private String doctorName = null;

	/**
	 * Specifies the doctor type.
	 */
	private String doctorType = null;

	/**
	 * Specifies the speciality.
	 */
	private String speciality = null;

	/**
	 * Specifies the hospital or clinic.
	 */
	private String hospitalOrClinic = null;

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
	 * Specifies the phone number.
	 */
	private String phone = null;

	/**
	 * Specifies the fax number.
	 */
	private String fax = null;

	/**
	 * Specifies the email address.
	 */
	private String email = null;

	/**
	 * Specifies any notes about this entry.
	 */
	private String notes = null;

	/**
	 * Specifies whether this is the primary doctor.
	 */
	private boolean primaryDoctor = false;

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

	/**
	 * @return the doctorType
	 */
	public String getDoctorType()
	{
		return doctorType;
	}

	/**
	 * @param doctorType the doctorType to set
	 */
	public void setDoctorType ( String doctorType )
	{
		this.doctorType = doctorType;
	}

	/**
	 * @return the speciality
	 */
	public String getSpeciality()
	{
		return speciality;
	}

	/**
	 * @param speciality the speciality to set
	 */
	public void setSpeciality ( String speciality )
	{
		this.speciality = speciality;
	}

	/**
	 * @return the hospitalOrClinic
	 */
	public String getHospitalOrClinic()
	{
		return hospitalOrClinic;
	}

	/**
	 * @param hospitalOrClinic the hospitalOrClinic to set
	 */
	public void setHospitalOrClinic ( String hospitalOrClinic )
	{
		this.hospitalOrClinic = hospitalOrClinic;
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
	 * @return the phone
	 */
	public String getPhone()
	{
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone ( String phone )
	{
		this.phone = phone;
	}

	/**
	 * @return the fax
	 */
	public String getFax()
	{
		return fax;
	}

	/**
	 * @param fax the fax to set
	 */
	public void setFax ( String fax )
	{
		this.fax = fax;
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
	 * @return the primaryDoctor
	 */
	public boolean isPrimaryDoctor()
	{
		return primaryDoctor;
	}

	/**
	 * @param primaryDoctor the primaryDoctor to set
	 */
	public void setPrimaryDoctor ( boolean primaryDoctor )
	{
		this.primaryDoctor = primaryDoctor;
	}
}
