/*
 * Robolectric tests for the medical procedures and surgeries report. Each test runs setUp, which
 * stores three records, two for Ann and one for Bob, and opens Ann's criteria screen. The test
 * then sets filters on that screen and builds a viewer from it with view. It checks the listed
 * labels, the Excel workbook that export or share writes, and the dialogs for a reversed range,
 * unmounted storage, a blank file name and an empty result. Filters stay set on the screen until a
 * test resets them, so each check sees all the settings made before it.
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMMedicalProcedureSurgery;
import iesd.mitgun.healthsuite.repo.UMMedicalProcedureSurgeryRepository;
import iesd.mitgun.healthsuite.ui.UMMainScreen;

import java.io.File;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMMedicalProcedureSurgeryReportTest
{
	/**
	 * Ann had Knee surgery (Injury, Dr Lee, 10/05/2022, next 01/07/2024) and an Appendectomy
	 * (Pain, Dr Kim, 03/02/2023); Bob had Knee surgery too. Returns Ann's criteria screen.
	 */
	private static UMMedicalProceduresSurgeriesCriteriaScreen setUp()
	{
		UMMainScreen main = open(launchWithProfile("Ann"));
		storeConditionAndDoctor("Injury", "Dr Lee");
		storeConditionAndDoctor("Pain", "Dr Kim");
		// Ids are read back by name because the repository assigns them. The Appendectomy record
		// uses Injury's and Dr Lee's ids plus one for Pain and Dr Kim, which the viewer confirms
		// by listing Pain and Dr Kim for it.
		int injury = Integer.parseInt(rows("select conditionid from medical_conditions where conditionname = 'Injury'").get(0));
		int lee = Integer.parseInt(rows("select doctorid from doctors where doctorname = 'Dr Lee'").get(0));
		store(selected().getProfileID(), "Knee surgery", injury, lee, "10/05/2022", "01/07/2024");
		store(selected().getProfileID(), "Appendectomy", injury + 1, lee + 1, "03/02/2023", null);
		// Bob's Knee surgery has no reason, doctor or dates and never shows in a listing, because
		// the report covers only the selected profile.
		store(storeProfile("Bob", false).getProfileID(), "Knee surgery", 0, 0, null, null);
		return navigate(main, "Health Reports", "Medical Procedures/Surgeries Reports");
	}

	private static void store(int profile, String name, int reason, int doctor, String performed, String next)
	{
		UMMedicalProcedureSurgery p = new UMMedicalProcedureSurgery();
		p.setProfileID(profile);
		p.setProcedureName(name);
		p.setReasonID(reason);
		p.setDoctorID(doctor);
		p.setPerformedDate(performed);
		p.setNextScheduledDate(next);
		UMMedicalProcedureSurgeryRepository.addMedicalProcedureSurgery(p, RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a fresh viewer from the criteria as they stand and returns its name labels, so each
	 * call reflects every filter set so far.
	 */
	private static List<String> names(Activity criteria)
	{
		return labels(view(criteria), R.id.procedureNameLabel);
	}

	/**
	 * Ticks a date-range box and spans a whole year. Months count from 0, so (0, 1) and (11, 31)
	 * give 01/01 and 31/12, as the exported sheet's 01/01/2022 and 31/12/2022 show.
	 */
	private static void range(Activity c, int box, int from, int to, int year)
	{
		((CheckBox) c.findViewById(box)).setChecked(true);
		pickDate(c.findViewById(from), year, 0, 1);
		pickDate(c.findViewById(to), year, 11, 31);
	}

	@Test
	public void viewerListsTheProfilesRecordsThatMatchEachFilter()
	{
		UMMedicalProceduresSurgeriesCriteriaScreen c = setUp();
		assertEquals("[Procedure Name: Knee surgery, Procedure Name: Appendectomy]", names(c).toString());
		// Reason index 2 leaves only Appendectomy, the Pain record, and its missing next date is
		// listed as Not specified.
		select(c, R.id.performedReasonField, 2);
		UMViewMedicalProcedureSurgeryReport v = view(c);
		assertEquals("[Procedure Name: Appendectomy]", labels(v, R.id.procedureNameLabel).toString());
		assertEquals("[Reason performed: Pain]", labels(v, R.id.performedReasonLabel).toString());
		assertEquals("[Performed by: Dr Kim]", labels(v, R.id.performedByLabel).toString());
		assertEquals("[Scheduled Date: Not specified]", labels(v, R.id.procedureFutureDateLabel).toString());
		// Index 0 clears a filter: the next check passes only once the Pain filter is gone, since
		// Knee surgery's reason is Injury.
		select(c, R.id.performedReasonField, 0);
		select(c, R.id.performedByField, 2);
		assertEquals("[Procedure Name: Knee surgery]", names(c).toString());
		select(c, R.id.performedByField, 0);
		select(c, R.id.procedureNameField, 2);
		assertEquals("[Procedure Name: Appendectomy]", names(c).toString());
		select(c, R.id.procedureNameField, 0);
		c.findViewById(R.id.showAdvancedButton).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.advancedOptionsPane).getVisibility());
		// Performed within 2023 matches Appendectomy (03/02/2023) but not Knee surgery
		// (10/05/2022).
		range(c, R.id.specifyProcedureDateBox, R.id.performedDateFromButton, R.id.performedDateToButton, 2023);
		assertEquals("[Procedure Name: Appendectomy]", names(c).toString());
		((CheckBox) c.findViewById(R.id.specifyProcedureDateBox)).setChecked(false);
		// Only Knee surgery has a scheduled date, 01/07/2024, inside 2024, while Appendectomy has
		// none.
		range(c, R.id.specifyScheduledDateBox, R.id.scheduledDateFromButton, R.id.scheduledDateToButton, 2024);
		assertEquals("[Procedure Name: Knee surgery]", names(c).toString());
		// Name index 2 is Appendectomy, which has no scheduled date, so together with the 2024
		// range nothing matches and the list shows a single message line.
		select(c, R.id.procedureNameField, 2);
		assertEquals("[No records found for selected criteria.]", names(c).toString());
		// From 01/01/2025 now lies after to 31/12/2024, so the button shows the range error and
		// starts no viewer.
		pickDate(c.findViewById(R.id.scheduledDateFromButton), 2025, 0, 1);
		c.findViewById(R.id.viewReportButton).performClick();
		assertEquals("The scheduled date range does not seem right. Please check the dates you have selected in the scheduled date range",
				dialogMessage());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void exportWritesTheListedRecordsToTheMemoryCard() throws Exception
	{
		UMMedicalProceduresSurgeriesCriteriaScreen c = setUp();
		c.findViewById(R.id.showAdvancedButton).performClick();
		range(c, R.id.specifyProcedureDateBox, R.id.performedDateFromButton, R.id.performedDateToButton, 2022);
		UMViewMedicalProcedureSurgeryReport v = view(c);
		menuAction(v, "Export to Excel");
		// Storage starts out unmounted, so the first export fails and the message names the media
		// state.
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		// A name of only a space is refused like an empty one, and the export menu is opened again
		// before the next name.
		saveReportAs(" ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		menuAction(v, "Export to Excel");
		saveReportAs("procedures");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		// Row 1 holds the performed range, from in cell 1 and to in cell 5, and row 4 the headers.
		// The 2022 range keeps only Knee surgery at row 5, so row 6 is empty and the footer lies
		// three rows after the last record.
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "procedures.xls");
		assertEquals("Medical Procedures / Surgeries Report", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("01/01/2022", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("31/12/2022", sheet.getRow(1).getCell(5).getStringCellValue());
		assertEquals("Procedure / Surgery Name|Reason Performed|Performed By|Performed Date|Scheduled Date|Notes", cells(sheet.getRow(4)));
		assertEquals("Knee surgery|Injury|Dr Lee|10/05/2022|01/07/2024|Not specified", cells(sheet.getRow(5)));
		assertNull(sheet.getRow(6));
		assertTrue(sheet.getRow(8).getCell(0).getStringCellValue().startsWith("--Created using Health Suite"));

		// Name index 2 is Appendectomy, performed in 2023, outside the 2022 range still set, so
		// the export is refused.
		select(c, R.id.procedureNameField, 2);
		menuAction(view(c), "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareWritesTheWorkbookToTheCacheAndOffersIt() throws Exception
	{
		UMMedicalProceduresSurgeriesCriteriaScreen c = setUp();
		UMViewMedicalProcedureSurgeryReport v = view(c);
		mountStorage(true);
		optionsMenu(v, R.id.shareReportMenu);
		saveReportAs("shared");
		// Sharing writes to the viewer's external cache folder. With no filters set, both records
		// are included, and Appendectomy is the second one, at row 6.
		HSSFSheet sheet = readReport(v.getExternalCacheDir(), "shared.xls");
		assertEquals("Appendectomy|Pain|Dr Kim|03/02/2023|Not specified|Not specified", cells(sheet.getRow(6)));
		assertShared(v, "shared.xls");
		assertSaveFailureShown(v);

		optionsMenu(v, R.id.exportToExcelMenu);
		saveReportAs("menu");
		// Export from the options menu appends .xls to the name and writes under Health
		// Suite/Reports on the memory card.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Health Suite/Reports/menu.xls").isFile());
		// Reason index 1 is Injury and doctor index 1 is Dr Kim, a pair that no record has, so
		// there is nothing to share.
		select(c, R.id.performedReasonField, 1);
		select(c, R.id.performedByField, 1);
		menuAction(view(c), "Share Report");
		assertEquals("No records to share", dialogMessage());
	}
}
