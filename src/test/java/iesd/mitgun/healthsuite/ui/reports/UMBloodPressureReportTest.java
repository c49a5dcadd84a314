/*
 * Robolectric tests for the blood pressure report, which lists the selected profile's readings
 * between two picked dates and can export or share them as Excel. viewJanuary() opens the criteria
 * screen, can store four readings, picks 1 to 31 January 2020 and opens the viewer. The tests then
 * read list rows through row() or workbook rows through cells().
 */
package iesd.mitgun.healthsuite.ui.reports;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMBloodPressure;
import iesd.mitgun.healthsuite.repo.UMBloodPressureRepository;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMBloodPressureReportTest
{
	/**
	 * Diastole, pulse and time are fixed, so rows differ only by profile, date, systole and notes.
	 */
	private static void store(int profileID, String date, double systole, String notes)
	{
		UMBloodPressure p = new UMBloodPressure();
		p.setProfileID(profileID);
		p.setSystole(systole);
		p.setDiastole(80);
		p.setPulseRate(70);
		p.setReadingDate(date);
		p.setReadingTime("08:30 AM");
		p.setNotes(notes);
		UMBloodPressureRepository.addBloodPressure(p, RuntimeEnvironment.getApplication());
	}

	/** Ann's readings of 10 and 20 January 2020 lie in the range; her March reading and Bob's do not. */
	private static UMViewBloodPressureReport viewJanuary(boolean withRecords)
	{
		UMBloodPressureReportCriteriaScreen s = openFromMain("Ann", "Health Reports", "Blood Pressure Reports");
		if (withRecords)
		{
			// Ann's readings go under the selected profile's id. Bob's uses a new profile, so only
			// the profile filter keeps his 10 January reading out of the range.
			store(selected().getProfileID(), "10/01/2020", 120.6, null);
			store(selected().getProfileID(), "20/01/2020", 118, "at rest");
			store(selected().getProfileID(), "10/03/2020", 130, null);
			store(storeProfile("Bob", false).getProfileID(), "10/01/2020", 140, null);
		}
		// Month 0 is January, so the range is 1 to 31 January 2020.
		pickDate(s.findViewById(R.id.dateFromButton), 2020, 0, 1);
		pickDate(s.findViewById(R.id.dateToButton), 2020, 0, 31);
		return view(s);
	}

	/**
	 * Joins the six labels of one list row with ", " in a fixed order.
	 */
	private static String row(View r)
	{
		int[] ids = { R.id.systolicMeasurementLabel, R.id.diastolicMeasurementLabel, R.id.bloodPressureDateRecordedLabel,
				R.id.bloodPressureTimeRecordedLabel, R.id.bloodPressurePulseRateLabel, R.id.notesLabel };
		StringBuilder b = new StringBuilder();
		for (int id : ids)
		{
			b.append(b.length() > 0 ? ", " : "").append(((TextView) r.findViewById(id)).getText());
		}
		return b.toString();
	}

	@Test
	public void viewerListsTheProfilesReadingsInTheRange()
	{
		List<View> rows = listRows((ListView) viewJanuary(true).findViewById(R.id.listView));
		assertEquals(2, rows.size());
		// The stored 120.6 is shown rounded as 121, and the null notes show as Not specified.
		assertEquals("Systole: 121, Diastole: 80, Date Recorded: 10/01/2020, Time Recorded: 08:30 AM, Pulse Rate: 70, Notes: Not specified",
				row(rows.get(0)));
		assertEquals("Systole: 118, Diastole: 80, Date Recorded: 20/01/2020, Time Recorded: 08:30 AM, Pulse Rate: 70, Notes: at rest",
				row(rows.get(1)));
	}

	@Test
	public void fromLaterThanToIsRefused()
	{
		UMBloodPressureReportCriteriaScreen s = openFromMain("Ann", "Health Reports", "Blood Pressure Reports");
		// Month 1 makes the start 1 February, after the 31 January end, so the screen refuses and
		// starts no viewer.
		pickDate(s.findViewById(R.id.dateFromButton), 2020, 1, 1);
		pickDate(s.findViewById(R.id.dateToButton), 2020, 0, 31);
		s.findViewById(R.id.viewReportButton).performClick();
		assertEquals("The date range does not seem right. Please check the dates you have selected in the date range", dialogMessage());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void exportWritesTheListedReadingsToTheMemoryCard() throws Exception
	{
		UMViewBloodPressureReport v = viewJanuary(true);
		mountStorage(true);
		menuAction(v, "Export to Excel");
		// A name of only a space counts as blank.
		saveReportAs(" ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		// The name gets .xls added, so the file is pressure.xls.
		saveReportAs("pressure");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "pressure.xls");
		assertEquals("Blood Pressure Report", cells(sheet.getRow(0)));
		// Row 2 holds the end of the range; the header is at row 4 and the two January readings at
		// rows 5 and 6, with nothing after.
		assertEquals("To Date:|31/01/2020", cells(sheet.getRow(2)));
		assertEquals("Systolic Measurement|Diastolic Measurement|Date Recorded|Time Recorded|Pulse Rate|Notes", cells(sheet.getRow(4)));
		assertEquals("121|80|10/01/2020|08:30 AM|70|Not specified", cells(sheet.getRow(5)));
		assertEquals("118|80|20/01/2020|08:30 AM|70|at rest", cells(sheet.getRow(6)));
		assertNull(sheet.getRow(7));

		// With the card removed, export stops before asking for a name.
		mountStorage(false);
		menuAction(v, "Export to Excel");
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
	}

	@Test
	public void emptyReportShowsNoRecordsAndExportsNothing()
	{
		UMViewBloodPressureReport v = viewJanuary(false);
		// With no readings the list holds a single text row instead of reading rows.
		TextView only = (TextView) listRows((ListView) v.findViewById(R.id.listView)).get(0);
		assertEquals("No records found for selected criteria.", only.getText().toString());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareFromTheOptionsMenuOffersTheWorkbook() throws Exception
	{
		UMViewBloodPressureReport v = viewJanuary(true);
		mountStorage(true);
		// optionsMenu returns the item it triggered, so its title can be checked.
		assertEquals("Share Report", optionsMenu(v, R.id.shareReportMenu).getTitle().toString());
		saveReportAs("shared");
		assertEquals("118|80|20/01/2020|08:30 AM|70|at rest", cells(readReport(v.getExternalCacheDir(), "shared.xls").getRow(6)));
		assertShared(v, "shared.xls");
		assertSaveFailureShown(v);
	}
}
