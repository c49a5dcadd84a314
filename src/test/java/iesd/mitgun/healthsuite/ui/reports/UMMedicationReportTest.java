/*
 * Robolectric tests for the medication report. setUp stores two medications for Ann and one for
 * Bob through the repository, then opens Ann's criteria screen from the main screen. The tests set
 * the name, reason and doctor lists and the start and end date ranges, and build a fresh viewer
 * with view for each check. They check the listed rows, the Excel workbook that export or share
 * writes, and the dialogs for a reversed range, unmounted storage, a blank name and an empty
 * result. Filters stay set on the screen until a test resets them to index 0 or unticks them.
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.repo.UMMedicationsRepository;
import iesd.mitgun.healthsuite.ui.UMMainScreen;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMMedicationReportTest
{
	/**
	 * Ann has Aspirin (Flu, Dr Lee, started 05/01/2023) and Ibuprofen (Pain, Dr Kim, started
	 * 10/03/2023, ended 20/03/2023); Bob has Aspirin too. Returns Ann's criteria screen.
	 */
	private static UMMedicationReportCriteriaScreen setUp()
	{
		UMMainScreen main = open(launchWithProfile("Ann"));
		storeConditionAndDoctor("Flu", "Dr Lee");
		storeConditionAndDoctor("Pain", "Dr Kim");
		// Ids are read back by name. Ibuprofen gets Flu's and Dr Lee's ids plus one, which the
		// workbook shows as Pain and Dr Kim.
		int flu = Integer.parseInt(rows("select conditionid from medical_conditions where conditionname = 'Flu'").get(0));
		int lee = Integer.parseInt(rows("select doctorid from doctors where doctorname = 'Dr Lee'").get(0));
		store(selected().getProfileID(), "Aspirin", flu, lee, "05/01/2023", null);
		store(selected().getProfileID(), "Ibuprofen", flu + 1, lee + 1, "10/03/2023", "20/03/2023");
		// Bob's Aspirin never appears in a listing, because only the selected profile's records
		// are shown.
		store(storeProfile("Bob", false).getProfileID(), "Aspirin", 0, 0, null, null);
		return navigate(main, "Health Reports", "Medication Reports");
	}

	/**
	 * Every record gets strength 500 with unit mg, which the viewer shows as 500/mg. Dose and the
	 * other workbook columns stay unset.
	 */
	private static void store(int profile, String name, int reason, int doctor, String start, String end)
	{
		UMMedication m = new UMMedication();
		m.setProfileID(profile);
		m.setMedicationName(name);
		m.setStrength("500");
		m.setStrengthUnit("mg");
		m.setIntakeReason(reason);
		m.setDoctorID(doctor);
		m.setStartDate(start);
		m.setEndDate(end);
		UMMedicationsRepository.addMedication(m, RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the advanced pane, ticks the start-date box and picks day 1 of month from to day 28 of
	 * month to in 2023, with months counting from 0. Day 28 exists in every month, so (0, 2) gives
	 * 01/01/2023 to 28/03/2023, as the exported sheet shows.
	 */
	private static void startedBetween(Activity c, int from, int to)
	{
		c.findViewById(R.id.showAdvancedButton).performClick();
		((CheckBox) c.findViewById(R.id.specifyStartDateBox)).setChecked(true);
		pickDate(c.findViewById(R.id.startDateFromButton), 2023, from, 1);
		pickDate(c.findViewById(R.id.startDateToButton), 2023, to, 28);
	}

	@Test
	public void viewerListsTheProfilesRecordsThatMatchEachFilter()
	{
		UMMedicationReportCriteriaScreen c = setUp();
		assertEquals("[Medication Name: Aspirin, Medication Name: Ibuprofen]", labels(view(c), R.id.medicationNameLabel).toString());
		// Reason index 1 keeps only Aspirin, the Flu record. Its row is read from the list view
		// itself to check the reason, doctor and strength labels.
		select(c, R.id.intakeReasonField, 1);
		View row = listRows((ListView) view(c).findViewById(R.id.listView)).get(0);
		assertEquals("Reason for intake: Flu", ((TextView) row.findViewById(R.id.intakeReasonLabel)).getText().toString());
		assertEquals("Prescribed by: Dr Lee", ((TextView) row.findViewById(R.id.prescribedByLabel)).getText().toString());
		assertEquals("Medication Strength/Unit: 500/mg", ((TextView) row.findViewById(R.id.medicationStrengthLabel)).getText().toString());
		assertEquals(1, labels(view(c), R.id.medicationNameLabel).size());
		// Index 0 clears the reason filter, and doctor index 1 then keeps only Ibuprofen, Dr Kim's
		// record.
		select(c, R.id.intakeReasonField, 0);
		select(c, R.id.prescribedByField, 1);
		assertEquals("[Medication Name: Ibuprofen]", labels(view(c), R.id.medicationNameLabel).toString());
		select(c, R.id.prescribedByField, 0);
		select(c, R.id.medicationNameField, 2);
		assertEquals("[Medication Name: Ibuprofen]", labels(view(c), R.id.medicationNameLabel).toString());
		select(c, R.id.medicationNameField, 0);
		// 1 to 28 January catches Aspirin (05/01) but not Ibuprofen (10/03).
		startedBetween(c, 0, 0);
		assertEquals("[Medication Name: Aspirin]", labels(view(c), R.id.medicationNameLabel).toString());
		((CheckBox) c.findViewById(R.id.specifyStartDateBox)).setChecked(false);
		((CheckBox) c.findViewById(R.id.specifyEndDateBox)).setChecked(true);
		assertEquals(View.VISIBLE, c.findViewById(R.id.endDateRangeBox).getVisibility());
		// Month 2 is March. A one-day range on 20/03/2023 still matches Ibuprofen's end date, so
		// both ends of a range are included.
		pickDate(c.findViewById(R.id.endDateFromButton), 2023, 2, 20);
		pickDate(c.findViewById(R.id.endDateToButton), 2023, 2, 20);
		assertEquals("[Medication Name: Ibuprofen]", labels(view(c), R.id.medicationNameLabel).toString());
		// Name index 1 is Aspirin, which has no end date, so nothing matches the end-date range.
		select(c, R.id.medicationNameField, 1);
		assertEquals("[No records found for selected criteria.]", labels(view(c), R.id.medicationNameLabel).toString());
		// From 21 March is after to 20 March, so the range is refused and no viewer starts.
		pickDate(c.findViewById(R.id.endDateFromButton), 2023, 2, 21);
		c.findViewById(R.id.viewReportButton).performClick();
		assertEquals("The end date range does not seem right. Please check the dates you have selected in the end date range", dialogMessage());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void exportWritesTheListedRecordsToTheMemoryCard() throws Exception
	{
		UMMedicationReportCriteriaScreen c = setUp();
		startedBetween(c, 0, 2);
		UMViewMedicationReport v = view(c);
		menuAction(v, "Export to Excel");
		// Storage starts out unmounted, so the first export fails and names the media state.
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		saveReportAs("  ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		menuAction(v, "Export to Excel");
		saveReportAs("meds");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		// Row 1 holds the start range, from in cell 1 and to in cell 10. Both of Ann's records
		// started in that range and fill rows 5 and 6, and the footer lies three rows after the
		// last one.
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "meds.xls");
		assertEquals("Medications Report", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("01/01/2023", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("28/03/2023", sheet.getRow(1).getCell(10).getStringCellValue());
		assertEquals("Not specified", sheet.getRow(2).getCell(1).getStringCellValue());
		String[] headers = {"Medication Name", "Intake Reason", "Prescribed by", "Medication Strength/Unit", "Dose/Unit", "How taken",
				"How often taken", "Date Started", "Date Ended", "Prescription Instructions", "Notes"};
		for (int i = 0; i < headers.length; i++) assertEquals(headers[i], sheet.getRow(4).getCell(i).getStringCellValue());
		// Columns 0, 1, 2 and 7 are name, reason, doctor and start date, per the header row
		// checked above.
		assertEquals("Aspirin|Flu|Dr Lee|05/01/2023", cells(sheet.getRow(5), 0, 1, 2, 7));
		assertEquals("Ibuprofen|Pain|Dr Kim|10/03/2023", cells(sheet.getRow(6), 0, 1, 2, 7));
		assertNull(sheet.getRow(7));
		assertTrue(sheet.getRow(9).getCell(0).getStringCellValue().startsWith("--Created using Health Suite"));

		// Aspirin was taken for Flu, not Pain, so the two filters leave nothing to export.
		select(c, R.id.medicationNameField, 1);
		select(c, R.id.intakeReasonField, 2);
		menuAction(view(c), "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareWritesTheWorkbookToTheCacheAndOffersIt() throws Exception
	{
		UMMedicationReportCriteriaScreen c = setUp();
		// Doctor index 2 is Dr Lee, so the shared sheet has only Aspirin, at row 5.
		select(c, R.id.prescribedByField, 2);
		UMViewMedicationReport v = view(c);
		mountStorage(true);
		optionsMenu(v, R.id.shareReportMenu);
		// The name already ends in .XLS in capitals, and the file is found under exactly that
		// name, so no second extension is added.
		saveReportAs("shared.XLS");
		assertEquals("Aspirin|Flu|Dr Lee|05/01/2023", cells(readReport(v.getExternalCacheDir(), "shared.XLS").getRow(5), 0, 1, 2, 7));
		assertShared(v, "shared.XLS");
		assertSaveFailureShown(v);

		optionsMenu(v, R.id.exportToExcelMenu);
		saveReportAs("menu");
		// Export from the options menu appends .xls and writes under Health Suite/Reports.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Health Suite/Reports/menu.xls").isFile());
		// Ibuprofen with the Dr Lee filter still set matches nothing, so sharing is refused.
		select(c, R.id.medicationNameField, 2);
		menuAction(view(c), "Share Report");
		assertEquals("No records to share", dialogMessage());
	}
}
