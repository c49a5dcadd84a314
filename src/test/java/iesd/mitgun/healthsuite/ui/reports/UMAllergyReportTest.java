/*
 * Robolectric tests for the allergy report. The criteria screen filters stored allergies, the
 * viewer lists them, and its menu exports or shares them as an Excel workbook. Each test seeds
 * three allergies for Ann through criteria(), then reads the list through shown() or the written
 * sheet through readReport().
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMAllergy;
import iesd.mitgun.healthsuite.repo.UMAllergyRepository;

import java.io.File;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMAllergyReportTest
{
	/**
	 * Expected list entries with fields joined by |; absent values appear as Not specified, as the
	 * null fields of Cats and Shellfish show.
	 */
	private static final String PEANUTS = "Allergy: Peanuts|Allergy Type: Food|Reaction: Hives|Date started: 05/03/2012|Notes: Injector";
	private static final String CATS = "Allergy: Cats|Allergy Type: Animal|Reaction: Sneezing|Date started: 10/06/2015|Notes: Not specified";
	private static final String SHELLFISH = "Allergy: Shellfish|Allergy Type: Food|Reaction: Not specified|Date started: Not specified|Notes: Not specified";

	private static void allergy(String name, String type, String reaction, String started, String notes)
	{
		UMAllergy a = new UMAllergy();
		a.setAllergyName(name);
		a.setAllergyType(type);
		a.setReaction(reaction);
		a.setStartDate(started);
		a.setNotes(notes);
		UMAllergyRepository.addNewAllergy(a, RuntimeEnvironment.getApplication());
	}

	/** Starts the app as Ann with three allergies and opens the allergy report criteria screen. */
	private static UMAllergyReportCriteriaScreen criteria()
	{
		Activity main = openFromMain("Ann");
		allergy("Peanuts", "Food", "Hives", "05/03/2012", "Injector");
		allergy("Cats", "Animal", "Sneezing", "10/06/2015", null);
		allergy("Shellfish", "Food", null, null, null);
		return navigate(main, "Health Reports", "Allergy Reports");
	}

	@Test
	public void viewListsTheAllergiesOfTheChosenTypeAndStartDates()
	{
		UMAllergyReportCriteriaScreen s = criteria();
		((Spinner) s.findViewById(R.id.allergyTypeField)).setSelection(3);
		// Position 3 of the type spinner selects the Food allergies, so Cats is left out.
		assertEquals(List.of(PEANUTS, SHELLFISH), shown(view(s)));

		((Spinner) s.findViewById(R.id.allergyTypeField)).setSelection(0);
		// The type is back at position 0, so only the start-date range filters; the advanced
		// section is shown before its box and date buttons are used.
		s.findViewById(R.id.showAdvancedButton).performClick();
		s.findViewById(R.id.specifyStartDateBox).performClick();
		// Months are zero-based, so (2012, 2, 5) is 5 March 2012, the start of Peanuts, and the
		// range ends on 10 June 2015, the start of Cats. Both ends count, while Shellfish has no
		// start date and drops out.
		pickDate(s.findViewById(R.id.startDateFromButton), 2012, 2, 5);
		pickDate(s.findViewById(R.id.startDateToButton), 2015, 5, 10);
		assertEquals(List.of(PEANUTS, CATS), shown(view(s)));
	}

	@Test
	public void exportWritesTheListedAllergiesToExcel() throws Exception
	{
		UMViewAllergyReport v = view(criteria());
		mountStorage(true);
		optionsMenu(v, R.id.exportToExcelMenu);
		saveReportAs("allergies.xls");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "allergies.xls");
		assertEquals("Allergy Report", sheet.getRow(0).getCell(0).getStringCellValue());
		// Rows 0 to 3 hold the title and criteria; the header sits at row 4 and the three
		// allergies follow in the order listed.
		assertEquals("Allergy Name|Allergy Type|Reaction|Date Started|Notes", cells(sheet.getRow(4)));
		assertEquals("Peanuts|Food|Hives|05/03/2012|Injector", cells(sheet.getRow(5)));
		assertEquals("Cats", sheet.getRow(6).getCell(0).getStringCellValue());
		assertEquals("Shellfish|Food|Not specified|Not specified|Not specified", cells(sheet.getRow(7)));
		// No row exists past the last allergy.
		assertNull(sheet.getRow(8));
	}

	@Test
	public void shareWritesTheWorkbookAndOffersTheChooser() throws Exception
	{
		UMViewAllergyReport v = view(criteria());
		mountStorage(true);
		menuAction(v, "Share Report");
		saveReportAs("shared");
		// Shared reports go to the external cache directory, with .xls added to the name.
		HSSFSheet sheet = readReport(v.getExternalCacheDir(), "shared.xls");
		assertEquals("Allergy Report", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Shellfish", sheet.getRow(7).getCell(0).getStringCellValue());
		assertShared(v, "shared.xls");
		assertSaveFailureShown(v);
	}

	@Test
	public void exportRefusesNoMemoryCardABlankFileNameAndAnEmptyReport()
	{
		UMAllergyReportCriteriaScreen s = criteria();
		UMViewAllergyReport v = view(s);
		mountStorage(false);
		menuAction(v, "Export to Excel");
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		saveReportAs("");
		assertEquals("Please enter the file name for the report", dialogMessage());
		// The blank name wrote nothing into the Reports folder.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Health Suite/Reports").list().length);

		((Spinner) s.findViewById(R.id.allergyNameField)).setSelection(2);
		((Spinner) s.findViewById(R.id.allergyTypeField)).setSelection(3);
		// The name and type now chosen match no stored allergy, so the viewer shows only the
		// no-records line and export refuses.
		v = view(s);
		assertEquals(List.of("No records found for selected criteria."), shown(v));
		menuAction(v, "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}
}
