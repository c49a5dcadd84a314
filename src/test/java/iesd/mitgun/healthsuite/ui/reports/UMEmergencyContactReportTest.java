/*
 * Robolectric tests for the emergency contacts report. Its criteria pick a contact name and a
 * country from spinners, and its viewer lists, exports and shares the selected profile's matching
 * contacts. criteria() stores one contact for Bob and three for Ann, and view() sets the spinners
 * and opens the viewer that the View Report button starts.
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.repo.UMEmergencyContactRepository;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMEmergencyContactReportTest
{
	private static void contact(int profileID, String name, String country, boolean primary)
	{
		UMEmergencyContact c = new UMEmergencyContact();
		c.setProfileID(profileID);
		c.setContactName(name);
		// Only the primary contact gets a relation, so the others show Not specified for it.
		c.setRelation(primary ? "Sister" : null);
		c.setCountry(country);
		c.setPrimary(primary);
		UMEmergencyContactRepository.addEmergencyContact(c, RuntimeEnvironment.getApplication());
	}

	/** Bob has Zoe (Canada); Ann, who is selected, has Amy (Canada, primary), Ben (France) and Cat (Canada). */
	private static UMEmergencyContactReportCriteriaScreen criteria()
	{
		// Bob's contact is stored under his own profile id before Ann is opened and selected.
		contact(storeProfile("Bob", false).getProfileID(), "Zoe", "Canada", false);
		Activity reports = openFromMain("Ann", "Health Reports");
		int ann = selected().getProfileID();
		contact(ann, "Cat", "Canada", false);
		contact(ann, "Amy", "Canada", true);
		contact(ann, "Ben", "France", false);
		return navigate(reports, "Emergency Contacts Reports");
	}

	/** Picks a name position and a country by its text, taps View Report and returns the viewer. */
	private static UMViewEmergencyContactReport view(UMEmergencyContactReportCriteriaScreen c, int name, String country)
	{
		((Spinner) c.findViewById(R.id.emergencyContactNameField)).setSelection(name);
		// The country is found by its text, since its position in the list depends on the stored
		// countries.
		Spinner countries = (Spinner) c.findViewById(R.id.emergencyContactCountryField);
		for (int i = 0; i < countries.getCount(); i++)
		{
			// If the text is absent the spinner keeps its current choice.
			if (country.equals(countries.getItemAtPosition(i))) countries.setSelection(i);
		}
		c.findViewById(R.id.viewReportButton).performClick();
		return open(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void criteriaFilterTheViewerByNameAndCountry()
	{
		UMEmergencyContactReportCriteriaScreen c = criteria();
		// Name 0 with Canada gives Amy and Cat, and leaves out Bob's Zoe and Ann's Ben.
		assertEquals("[Contact Name: Amy, Contact Name: Cat]", labels(view(c, 0, "Canada"), R.id.emergencyContactNameLabel).toString());
		// Name position 2 with all countries gives only Ben.
		assertEquals("[Contact Name: Ben]", labels(view(c, 2, "-All-"), R.id.emergencyContactNameLabel).toString());
		// Ben's country is France, so his name with Canada matches nothing.
		assertEquals("[No records found for selected criteria.]", labels(view(c, 2, "Canada"), R.id.emergencyContactNameLabel).toString());
	}

	@Test
	public void exportWritesTheListedContactsToTheMemoryCard() throws Exception
	{
		mountStorage(true);
		UMViewEmergencyContactReport viewer = view(criteria(), 0, "Canada");
		menuAction(viewer, "Export to Excel");
		saveReportAs("contacts");
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "contacts.xls");
		assertEquals("Emergency Contacts Report", cells(sheet.getRow(0)));
		assertEquals("Contact Name|Relation|Home Phone|Mobile|Work Phone|Email|Address Line 1|Address Line 2|Address Line 3|"
				+ "State / Province|Postal Code|Country|Primary Contact|Notes", cells(sheet.getRow(2)));
		// Amy is primary, so Relation is Sister and Primary Contact is Yes.
		assertEquals("Amy|Sister|Not specified|Not specified|Not specified|Not specified|Not specified|Not specified|"
				+ "Not specified|Not specified|Not specified|Canada|Yes|Not specified", cells(sheet.getRow(3)));
		// Cat has no relation, so the cell after her name is Not specified.
		assertTrue(cells(sheet.getRow(4)).startsWith("Cat|Not specified|"));
		assertNull(sheet.getRow(5));
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
	}

	@Test
	public void exportRefusesABlankNameAMissingCardAndNoRecords()
	{
		mountStorage(true);
		UMEmergencyContactReportCriteriaScreen c = criteria();
		UMViewEmergencyContactReport viewer = view(c, 0, "Canada");
		menuAction(viewer, "Export to Excel");
		saveReportAs("");
		assertEquals("Please enter the file name for the report", dialogMessage());

		mountStorage(false);
		optionsMenu(viewer, R.id.exportToExcelMenu);
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());

		// A viewer for a name and country with no match refuses to export.
		menuAction(view(c, 2, "Canada"), "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareWritesTheReportToTheCacheAndOffersAChooser() throws Exception
	{
		mountStorage(true);
		UMViewEmergencyContactReport viewer = view(criteria(), 0, "Canada");
		optionsMenu(viewer, R.id.shareReportMenu);
		// The name mine has .xls added, so the workbook is mine.xls in the external cache
		// directory.
		saveReportAs("mine");
		File root = viewer.getExternalCacheDir();
		HSSFSheet sheet = readReport(root, "mine.xls");
		assertEquals("Amy", sheet.getRow(3).getCell(0).getStringCellValue());
		assertEquals("Cat", sheet.getRow(4).getCell(0).getStringCellValue());
		assertShared(viewer, "mine.xls");
		assertSaveFailureShown(viewer);
	}
}
