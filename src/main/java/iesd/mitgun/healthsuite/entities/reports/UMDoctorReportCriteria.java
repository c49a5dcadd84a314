package iesd.mitgun.healthsuite.entities.reports;

import java.io.Serializable;

/**
 * Filter values for a doctor report.
 */
public class UMDoctorReportCriteria implements Serializable
{
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -8399271960907009484L;

	/**
	 * Specifies the profile id.
	 */
	private int profileID = 0;

	/**
	 * Specifies the doctor name; null means any.
	 */
	private String doctorName = null;

	/**
	 * Specifies the doctor type; null means any.
	 */
	private String doctorType = null;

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
}
