/*
 * Robolectric tests for the doctor report, where a name spinner and a type spinner choose which of
 * the selected profile's doctors the viewer lists. The viewer can also export or share them as
 * Excel. criteria() stores one doctor for Bob and three for Ann, and view() sets both spinners and
 * opens the viewer the button starts.
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMDoctorReportTest
{
	/**
	 * The doctor carries no profile id, so each is stored while the intended profile is selected.
	 */
	private static void doctor(String name, String type, boolean primary)
	{
		UMDoctor d = new UMDoctor();
		d.setDoctorName(name);
		d.setDoctorType(type);
		d.setPrimaryDoctor(primary);
		UMDoctorRepository.addDoctor(d, RuntimeEnvironment.getApplication());
	}

	/** Bob has Zed (Surgeon); Ann, who is selected, has Adams (Surgeon), Baker (Doctor) and Cole (Surgeon). */
	private static UMDoctorReportCriteriaScreen criteria()
	{
		// Bob is selected first so Zed is stored for him; opening the app as Ann then selects Ann
		// for the remaining doctors.
		UMHealthSuiteUtility.setSelectedProfile(storeProfile("Bob", false));
		doctor("Zed", "Surgeon", false);
		Activity reports = openFromMain("Ann", "Health Reports");
		// Cole is stored before Adams, yet the list and the sheet put Adams first.
		doctor("Cole", "Surgeon", false);
		doctor("Adams", "Surgeon", true);
		doctor("Baker", "Doctor", false);
		return navigate(reports, "Doctor / Surgeon Reports");
	}

	/** Picks the name and type spinner positions, taps View Report and returns the viewer. */
	private static UMViewDoctorReport view(UMDoctorReportCriteriaScreen c, int name, int type)
	{
		((Spinner) c.findViewById(R.id.doctorNameField)).setSelection(name);
		((Spinner) c.findViewById(R.id.doctorTypeField)).setSelection(type);
		c.findViewById(R.id.viewReportButton).performClick();
		return open(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void criteriaFilterTheViewerByNameAndType()
	{
		UMDoctorReportCriteriaScreen c = criteria();
		// Name 0 with type 2 gives Ann's two surgeons without Bob's Zed; name 2 alone gives Baker;
		// name 2 with type 2 matches nobody.
		assertEquals("[Doctor Name: Adams, Doctor Name: Cole]", labels(view(c, 0, 2), R.id.doctorNameLabel).toString());
		assertEquals("[Doctor Name: Baker]", labels(view(c, 2, 0), R.id.doctorNameLabel).toString());
		assertEquals("[No records found for selected criteria.]", labels(view(c, 2, 2), R.id.doctorNameLabel).toString());
	}

	@Test
	public void exportWritesTheListedDoctorsToTheMemoryCard() throws Exception
	{
		mountStorage(true);
		UMViewDoctorReport viewer = view(criteria(), 0, 2);
		menuAction(viewer, "Export to Excel");
		saveReportAs("doctors");
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "doctors.xls");
		// The sheet name holds a hyphen where the title has a slash, since sheet names may not
		// contain /.
		assertEquals("Doctor-Surgeon Report", sheet.getSheetName());
		assertEquals("Doctor / Surgeon Report", cells(sheet.getRow(0)));
		// Here the header is at row 2 and the doctors start at row 3; Adams is the primary doctor,
		// hence Yes.
		assertEquals("Doctor Name|Type|Speciality|Hospital / Clinic|Address 1|Address 2|Address 3|Phone|Fax|Email|Notes|Primary",
				cells(sheet.getRow(2)));
		assertEquals("Adams|Surgeon|Not specified|Not specified|Not specified|Not specified|Not specified|Not specified|"
				+ "Not specified|Not specified|Not specified|Yes", cells(sheet.getRow(3)));
		assertTrue(cells(sheet.getRow(4)).startsWith("Cole|Surgeon|"));
		assertNull(sheet.getRow(5));
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
	}

	@Test
	public void exportRefusesABlankNameAMissingCardAndNoRecords()
	{
		mountStorage(true);
		UMDoctorReportCriteriaScreen c = criteria();
		UMViewDoctorReport viewer = view(c, 0, 2);
		menuAction(viewer, "Export to Excel");
		saveReportAs(" ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		// No file named just .xls is written for the blank name.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Health Suite/Reports/.xls").exists());

		mountStorage(false);
		// The same export through the options menu now fails on the removed card.
		optionsMenu(viewer, R.id.exportToExcelMenu);
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());

		menuAction(view(c, 2, 2), "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareWritesTheReportToTheCacheAndOffersAChooser() throws Exception
	{
		mountStorage(true);
		UMViewDoctorReport viewer = view(criteria(), 0, 2);
		optionsMenu(viewer, R.id.shareReportMenu);
		// A name already ending in .XLS, in capitals, is kept as it is rather than given a second
		// extension.
		saveReportAs("mine.XLS");
		File root = viewer.getExternalCacheDir();
		HSSFSheet sheet = readReport(root, "mine.XLS");
		assertEquals("Adams", sheet.getRow(3).getCell(0).getStringCellValue());
		assertEquals("Cole", sheet.getRow(4).getCell(0).getStringCellValue());
		assertShared(viewer, "mine.XLS");
		assertSaveFailureShown(viewer);
	}
}
