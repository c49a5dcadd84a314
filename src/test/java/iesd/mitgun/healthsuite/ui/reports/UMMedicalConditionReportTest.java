/*
 * Robolectric tests for the medical condition report. Criteria choose the selected profile's
 * conditions by name, status and optional start and end date ranges, and the viewer lists each
 * with its medications and consulting doctor. The viewer can also export or share them as Excel.
 * criteria() opens the app as Ann and stores three conditions, a doctor and a medication linking
 * them. It keeps the main activity in main, so reports() can reach the criteria screen again after
 * the selected profile changes.
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicationsRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMMedicalConditionReportTest
{
	/**
	 * Expected list entries: status 1 reads Current and 2 Recurring. A condition shows a
	 * medication and doctor only through a stored medication whose intake reason is its id.
	 */
	private static final String ASTHMA = "Condition: Asthma|Status: Current|Date started: 05/03/2012|Date ended: Not specified"
			+ "|Notes: Inhaler|Medications: Ventolin|Doctor consulted: Dr Grey";
	private static final String ECZEMA = "Condition: Eczema|Status: Current|Date started: 20/07/2018|Date ended: Not specified"
			+ "|Notes: Not specified|Medications: Not specified|Doctor consulted: Not specified";
	private static final String MIGRAINE = "Condition: Migraine|Status: Recurring|Date started: 10/06/2015|Date ended: 01/01/2016"
			+ "|Notes: Not specified|Medications: Not specified|Doctor consulted: Not specified";

	/**
	 * Main activity of the current test, set by criteria() and used by reports().
	 */
	private Activity main;

	/** Stores a condition for the selected profile and returns its id. */
	private static int condition(String name, int status, String started, String ended, String notes)
	{
		UMMedicalCondition c = new UMMedicalCondition();
		c.setConditionName(name);
		c.setConditionStatus(status);
		c.setStartDate(started);
		c.setEndDate(ended);
		c.setNotes(notes);
		c.setProfileID(selected().getProfileID());
		UMMedicalConditionsRepository.addNewMedicalCondition(c, RuntimeEnvironment.getApplication());
		// The new id is read back as the largest conditionid in the table.
		return Integer.parseInt(rows("select max(conditionid) from medical_conditions").get(0));
	}

	/** Starts the app as Ann with three conditions, Asthma treated with Ventolin by Dr Grey, and opens the criteria screen. */
	private UMMedicalConditionReportCriteriaScreen criteria()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		main = openFromMain("Ann");
		// Asthma's id is kept so the medication below can name it as its reason.
		int asthma = condition("Asthma", 1, "05/03/2012", null, "Inhaler");
		condition("Migraine", 2, "10/06/2015", "01/01/2016", null);
		condition("Eczema", 1, "20/07/2018", null, null);
		UMDoctor doctor = new UMDoctor();
		doctor.setDoctorName("Dr Grey");
		doctor.setDoctorType("Doctor");
		UMDoctorRepository.addDoctor(doctor, ctx);
		UMMedication medication = new UMMedication();
		medication.setMedicationName("Ventolin");
		medication.setProfileID(selected().getProfileID());
		medication.setIntakeReason(asthma);
		// Dr Grey is the one doctor stored here for the profile, so index 0 holds his id.
		medication.setDoctorID(UMDoctorRepository.getDoctorsForCurrentProfile(ctx)[0].getDoctorID());
		UMMedicationsRepository.addMedication(medication, ctx);
		return reports();
	}

	private UMMedicalConditionReportCriteriaScreen reports()
	{
		// Navigates from the kept main activity, so it also works after the profile is switched.
		return navigate(main, "Health Reports", "Medical Condition Reports");
	}

	@Test
	public void viewListsTheMatchingConditionsWithTheirMedicationAndDoctor()
	{
		UMMedicalConditionReportCriteriaScreen s = criteria();
		((Spinner) s.findViewById(R.id.medicalConditionStatusField)).setSelection(1);
		// Status position 1 picks Current, so Asthma and Eczema are listed and Migraine is not.
		assertEquals(List.of(ASTHMA, ECZEMA), shown(view(s)));

		((Spinner) s.findViewById(R.id.medicalConditionStatusField)).setSelection(0);
		// With the status back at position 0, the start range runs 5 March 2012 to 10 June 2015,
		// months zero-based. It takes in Asthma and Migraine at its two ends and leaves out
		// Eczema, started in 2018.
		s.findViewById(R.id.showAdvancedButton).performClick();
		s.findViewById(R.id.specifyStartDateBox).performClick();
		pickDate(s.findViewById(R.id.startDateFromButton), 2012, 2, 5);
		pickDate(s.findViewById(R.id.startDateToButton), 2015, 5, 10);
		assertEquals(List.of(ASTHMA, MIGRAINE), shown(view(s)));

		// The start range stays on while the end range is added.
		s.findViewById(R.id.specifyEndDateBox).performClick();
		pickDate(s.findViewById(R.id.endDateFromButton), 2016, 0, 1);
		// A one-day range on 1 January 2016 matches only Migraine's end date; conditions with no
		// end date drop out.
		pickDate(s.findViewById(R.id.endDateToButton), 2016, 0, 1);
		assertEquals(List.of(MIGRAINE), shown(view(s)));
	}

	@Test
	public void eachProfileSeesOnlyItsOwnConditions()
	{
		assertEquals(List.of(ASTHMA, MIGRAINE, ECZEMA), shown(view(criteria())));
		// Switching to a new profile, Bob, hides Ann's three conditions.
		UMHealthSuiteUtility.setSelectedProfile(storeProfile("Bob", false));
		// Stored with every optional value null, which the list shows as Not specified.
		condition("Gout", 1, null, null, null);
		assertEquals(List.of("Condition: Gout|Status: Current|Date started: Not specified|Date ended: Not specified"
				+ "|Notes: Not specified|Medications: Not specified|Doctor consulted: Not specified"), shown(view(reports())));
	}

	@Test
	public void exportWritesTheListedConditionsToExcel() throws Exception
	{
		UMViewMedicalConditionReport v = view(criteria());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		saveReportAs("conditions");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "conditions.xls");
		assertEquals("Medical Conditions Report", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Condition Name|Condition Status|Date Started|Date Ended|Notes|Medication taken|Doctors Consulted",
				cells(sheet.getRow(4)));
		// Unlike the list, the sheet leaves the missing end date as an empty cell rather than Not
		// specified.
		assertEquals("Asthma|Current|05/03/2012||Inhaler|Ventolin|Dr Grey", cells(sheet.getRow(5)));
		assertEquals("Migraine", sheet.getRow(6).getCell(0).getStringCellValue());
		assertEquals("Eczema", sheet.getRow(7).getCell(0).getStringCellValue());
		// The header is at row 4 and the three conditions at rows 5 to 7, in the same order as the
		// list.
		assertNull(sheet.getRow(8));
	}

	@Test
	public void shareWritesTheWorkbookAndOffersTheChooser() throws Exception
	{
		UMViewMedicalConditionReport v = view(criteria());
		mountStorage(true);
		optionsMenu(v, R.id.shareReportMenu);
		saveReportAs("shared");
		HSSFSheet sheet = readReport(v.getExternalCacheDir(), "shared.xls");
		assertEquals("Medical Conditions Report", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Eczema", sheet.getRow(7).getCell(0).getStringCellValue());
		assertShared(v, "shared.xls");
		assertSaveFailureShown(v);
	}

	@Test
	public void exportRefusesNoMemoryCardABlankFileNameAndAnEmptyReport()
	{
		UMMedicalConditionReportCriteriaScreen s = criteria();
		UMViewMedicalConditionReport v = view(s);
		mountStorage(false);
		menuAction(v, "Export to Excel");
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		saveReportAs(" ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		// The blank name left the Reports folder empty.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Health Suite/Reports").list().length);

		((Spinner) s.findViewById(R.id.conditionNameField)).setSelection(2);
		((Spinner) s.findViewById(R.id.medicalConditionStatusField)).setSelection(1);
		// Name position 2 with Current matches no stored condition, so the viewer shows only the
		// no-records line.
		v = view(s);
		assertEquals(List.of("No records found for selected criteria."), shown(v));
		menuAction(v, "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}
}
