/*
 * Robolectric tests for the weight report. viewJanuary opens Ann's criteria screen from the main
 * screen, optionally stores four weight records, picks 1 to 31 January 2020 and builds the viewer.
 * The tests check the listed rows, the refusal of a reversed range, the workbook that export and
 * share write, and the single message row and refused export when nothing matches.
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
import iesd.mitgun.healthsuite.entities.UMWeightRecord;
import iesd.mitgun.healthsuite.repo.UMWeightRepository;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMWeightReportTest
{
	/**
	 * Every record is stored in kg. A null note is listed and exported as Not specified.
	 */
	private static void store(int profileID, String date, double weight, String notes)
	{
		UMWeightRecord r = new UMWeightRecord();
		r.setProfileID(profileID);
		r.setWeightDate(date);
		r.setWeight(weight);
		r.setUnit("kg");
		r.setNotes(notes);
		UMWeightRepository.addWeightRecord(r, RuntimeEnvironment.getApplication());
	}

	/** Ann's records of 10 and 20 January 2020 lie in the range; her March record and Bob's do not. */
	private static UMViewWeightReport viewJanuary(boolean withRecords)
	{
		UMWeightReportCriteriaScreen s = openFromMain("Ann", "Health Reports", "Weight Reports");
		// The records are stored after the criteria screen is open and still appear, so the
		// listing reads them when the viewer is built.
		if (withRecords)
		{
			store(selected().getProfileID(), "10/01/2020", 72.4, null);
			store(selected().getProfileID(), "20/01/2020", 71, "after a run");
			store(selected().getProfileID(), "10/03/2020", 70, null);
			store(storeProfile("Bob", false).getProfileID(), "10/01/2020", 90, null);
		}
		// Months count from 0, so this is 01/01/2020 to 31/01/2020. Ann's 10/03/2020 record falls
		// outside, and Bob's is another profile's.
		pickDate(s.findViewById(R.id.dateFromButton), 2020, 0, 1);
		pickDate(s.findViewById(R.id.dateToButton), 2020, 0, 31);
		return view(s);
	}

	/**
	 * Joins one list row's weight, date and notes labels with commas, so a whole row can be
	 * compared in one assertion.
	 */
	private static String row(View r)
	{
		return ((TextView) r.findViewById(R.id.weightLabel)).getText() + ", " + ((TextView) r.findViewById(R.id.weightDateTimeLabel)).getText()
				+ ", " + ((TextView) r.findViewById(R.id.notesLabel)).getText();
	}

	@Test
	public void viewerListsTheProfilesRecordsInTheRange()
	{
		List<View> rows = listRows((ListView) viewJanuary(true).findViewById(R.id.listView));
		assertEquals(2, rows.size());
		// 72.4 is listed as 72 kg, so weights are shown as whole numbers.
		assertEquals("Weight: 72 kg, Date recorded: 10/01/2020, Notes: Not specified", row(rows.get(0)));
		assertEquals("Weight: 71 kg, Date recorded: 20/01/2020, Notes: after a run", row(rows.get(1)));
	}

	@Test
	public void fromLaterThanToIsRefused()
	{
		UMWeightReportCriteriaScreen s = openFromMain("Ann", "Health Reports", "Weight Reports");
		// From 1 February lies after to 31 January, so the range is refused and no viewer starts.
		pickDate(s.findViewById(R.id.dateFromButton), 2020, 1, 1);
		pickDate(s.findViewById(R.id.dateToButton), 2020, 0, 31);
		s.findViewById(R.id.viewReportButton).performClick();
		assertEquals("The date range does not seem right. Please check the dates you have selected in the date range", dialogMessage());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void exportWritesTheListedRecordsToTheMemoryCard() throws Exception
	{
		UMViewWeightReport v = viewJanuary(true);
		mountStorage(true);
		menuAction(v, "Export to Excel");
		saveReportAs(" ");
		assertEquals("Please enter the file name for the report", dialogMessage());
		saveReportAs("weights");
		assertEquals("Report saved as excel file in the Health Suite folder of the memory card.", dialogMessage());
		HSSFSheet sheet = readReport(Environment.getExternalStorageDirectory(), "weights.xls");
		// The title row has one cell, and row 1 begins with the from-date label and date. Records
		// start at row 5, with the weight written as it is on screen.
		assertEquals("Body Weight Report", cells(sheet.getRow(0)));
		assertEquals("From Date:|01/01/2020", cells(sheet.getRow(1)));
		assertEquals("Weight|Date Recorded|Notes", cells(sheet.getRow(4)));
		assertEquals("Weight: 72 kg|10/01/2020|Not specified", cells(sheet.getRow(5)));
		assertEquals("Weight: 71 kg|20/01/2020|after a run", cells(sheet.getRow(6)));
		assertNull(sheet.getRow(7));

		// Unmounting after a successful export makes the next export fail with the removed media
		// state.
		mountStorage(false);
		menuAction(v, "Export to Excel");
		assertEquals("Unable to write to SD card.\nError: Media state: removed", dialogMessage());
	}

	@Test
	public void emptyReportShowsNoRecordsAndExportsNothing()
	{
		UMViewWeightReport v = viewJanuary(false);
		// With no records the list holds a single TextView carrying the message, not record rows.
		TextView only = (TextView) listRows((ListView) v.findViewById(R.id.listView)).get(0);
		assertEquals("No records found for selected criteria.", only.getText().toString());
		mountStorage(true);
		menuAction(v, "Export to Excel");
		assertEquals("No records to export", dialogMessage());
	}

	@Test
	public void shareFromTheOptionsMenuOffersTheWorkbook() throws Exception
	{
		UMViewWeightReport v = viewJanuary(true);
		mountStorage(true);
		// The share item's title is Share Report. With no filters both January records are
		// included, the second one at row 6 of the cached workbook.
		assertEquals("Share Report", optionsMenu(v, R.id.shareReportMenu).getTitle().toString());
		saveReportAs("shared.XLS");
		assertEquals("Weight: 71 kg|20/01/2020|after a run", cells(readReport(v.getExternalCacheDir(), "shared.XLS").getRow(6)));
		assertShared(v, "shared.XLS");
		assertSaveFailureShown(v);
	}
}
