package iesd.mitgun.healthsuite.util;

/**
 * Groups the report criteria keys by record type; each value carries the package prefix so keys
 * stay unique, and neither this class nor its nested classes can be instantiated.
 */
public final class UMHealthSuiteConstants  {
	/**
	 * Defines the medications read from database
	 * 
	 */
	public static final class UMMedications
	{
		public static final String MEDICATION_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.medicationReportCriteria";
		
		private UMMedications(){}
	}
	
	/**
	 * Defines the medical conditiion read from database
	 * 
	 */
	public static final class UMMedicationConditions
	{
		/**
		 * Lookups match this value character for character, so its text must stay exactly as
		 * written.
		 */
		public static final String MEDICAL_CONDITION_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.MedicalCondtionReportCriteria";
		
		private UMMedicationConditions(){}
	}
	
	/**
	 * Defines the medical procedures adn surgeries read from database
	 * 
	 */
	public static final class UMMedicalProceduresSurgeries
	{
		public static final String MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.medicalProcedureSurgeryReportCriteria";
		
		private UMMedicalProceduresSurgeries(){}
	}
	
	/**
	 * Defines the doctors read from database
	 * 
	 */
	public static final class UMDoctors
	{
		public static final String DOCTOR_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.doctorReportCriteria";
		
		private UMDoctors(){}
	}
	
	/**
	 * Defines the emergency contacts read from database
	 * 
	 */
	public static final class UMEmergencyContacts
	{
		public static final String EMERGENCY_CONTACT_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.emergencyContactReportCriteria";
		
		private UMEmergencyContacts()
		{
			super();
		}
	}
	
	/**
	 * Defines the allergies read from database
	 * 
	 */
	public static final class UMAllergies
	{
		public static final String ALLERGY_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.allergyReportCriteria";
		
		private UMAllergies()
		{
			super();
		}
	}
	
	/**
	 * Defines the weight data points read from database
	 * 
	 */
	public static final class UMWeight
	{
		public static final String WEIGHT_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.weightReportCriteria";
		
		private UMWeight(){}
	}
	
	/**
	 * Defines the blood pressure data readings  read from database
	 * 
	 */
	public static final class UMBloodPressure
	{
		public static final String BLOOD_PRESSURE_REPORT_CRITERIA = "iesd.mitgun.healthsuite.reports.bloodPressureReportCriteria";
		
		private UMBloodPressure(){}
	}
	
	
	/**
	 * Private constructor keeps this a pure holder of constants.
	 */
	private UMHealthSuiteConstants()
	{
		super();
	}
}
