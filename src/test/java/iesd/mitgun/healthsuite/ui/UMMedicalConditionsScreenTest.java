/*
 * Tests the current medical conditions screen under Robolectric. Records are added through the add
 * dialog and edited or deleted from list rows, with the medical_conditions table, the toasts and
 * the list checked after each step. The openAdd and add helpers open the add dialog with a name.
 * add also fills the status, start date and notes and saves, so most tests begin from one known
 * recurring record. Other tests check that a blank name, or start date text that does not parse,
 * keeps the dialog open and leaves stored rows untouched.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMMedicalConditionsScreenTest
{
	/**
	 * The column order here fixes the order of the pipe-joined values the assertions compare
	 * against.
	 */
	private static final String COLUMNS = "select conditionname, conditionstatus, startdate, enddate, notes from medical_conditions";

	/**
	 * Clicks add and types the name into the newest dialog, returning it unsaved so the caller can
	 * fill in more or submit it.
	 */
	private static Dialog openAdd(UMMedicalConditionsScreen s, String name)
	{
		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.conditionNameField)).setText(name);
		return d;
	}

	/** Adds a recurring condition started on 5 March 2012 through the screen's add dialog. */
	private static void add(UMMedicalConditionsScreen s, String name)
	{
		// Spinner position 1 is stored as status 2, as the assertions show.
		Dialog d = openAdd(s, name);
		((Spinner) d.findViewById(R.id.conditionStatusField)).setSelection(1);
		// Clicking the box turns on the start date; a second click, as in the edit test, turns it
		// back off.
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		// Months count from zero, so month 2 is March and the stored start date is 2012-03-05.
		pickDate(d.findViewById(R.id.startDateButton), 2012, 2, 5);
		((EditText) d.findViewById(R.id.notesField)).setText("Inhaler at night");
		d.findViewById(R.id.saveButton).performClick();
	}

	/**
	 * Returns all rows of the list view; with no records this is just the placeholder row.
	 */
	private static List<View> listed(UMMedicalConditionsScreen s)
	{
		return listRows((ListView) s.findViewById(R.id.listView));
	}

	@Test
	public void addStoresTheConditionListsOnlyThisProfilesAndSuggestsItsName()
	{
		// A condition for a second profile is written straight through the repository so the test
		// can show that the screen lists only the selected profile's records.
		UMMedicalCondition other = new UMMedicalCondition();
		other.setConditionName("Gout");
		other.setConditionStatus(1);
		other.setProfileID(storeProfile("Bob", false).getProfileID());
		UMMedicalConditionsRepository.addNewMedicalCondition(other, RuntimeEnvironment.getApplication());

		UMMedicalConditionsScreen s = openFromMain("Ann", "Current Conditions");
		// The name has spaces at both ends and must be stored trimmed.
		add(s, " Asthma ");
		assertEquals("Medical condition \"Asthma\" added successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("[Asthma|2|2012-03-05 00:00:00|null|Inhaler at night]",
				rows(COLUMNS + " where profileid = ?", "" + selected().getProfileID()).toString());
		// Only one row appears, although the table also holds the other profile's Gout record.
		assertEquals(1, listed(s).size());
		assertNotNull(findText(listed(s).get(0), "Asthma"));
		assertNotNull(findText(listed(s).get(0), "Inhaler at night"));

		// Reopening add must offer the saved name as the first suggestion in the name field's
		// adapter.
		AutoCompleteTextView name = (AutoCompleteTextView) openAdd(s, "").findViewById(R.id.conditionNameField);
		assertEquals("Asthma", name.getAdapter().getItem(0));
	}

	@Test
	public void editRewritesTheCondition()
	{
		UMMedicalConditionsScreen s = openFromMain("Ann", "Current Conditions");
		add(s, "Asthma");
		// The edit dialog must restore the stored start date in dd/MM/yyyy form and the status
		// spinner at position 1.
		listed(s).get(0).findViewById(R.id.editButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Edit Medical Condition", ((TextView) d.findViewById(R.id.headerLabel)).getText().toString());
		assertEquals("05/03/2012", ((TextView) d.findViewById(R.id.startDateButton)).getText().toString());
		assertEquals(1, ((Spinner) d.findViewById(R.id.conditionStatusField)).getSelectedItemPosition());

		((EditText) d.findViewById(R.id.conditionNameField)).setText("Mild asthma");
		((Spinner) d.findViewById(R.id.conditionStatusField)).setSelection(2);
		// This click clears the start-date box that add ticked, so startdate is saved as null; the
		// next click turns on an end date, picked as 31 January 2020 with its zero-based month.
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		d.findViewById(R.id.specifyDateEndedBox).performClick();
		pickDate(d.findViewById(R.id.endDateButton), 2020, 0, 31);
		((EditText) d.findViewById(R.id.notesField)).setText("");
		// Status position 2 is stored as 3, and the emptied notes are stored as null.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("[Mild asthma|3|null|2020-01-31 00:00:00|null]", rows(COLUMNS).toString());
		assertNotNull(findText(listed(s).get(0), "Mild asthma"));
	}

	@Test
	public void deleteAfterYesRemovesTheCondition()
	{
		UMMedicalConditionsScreen s = openFromMain("Ann", "Current Conditions");
		add(s, "Asthma");
		// Delete asks for confirmation, and the row is removed only after the positive button.
		listed(s).get(0).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected medical condition record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rows(COLUMNS).isEmpty());
		assertEquals("Medical condition record deleted successfully", ShadowToast.getTextOfLatestToast());
		// Once the last record is gone, the list shows its placeholder text again.
		assertNotNull(findText(listed(s).get(0), "You don't seem to have added any medical conditions as yet. "
				+ "Tap on the + button above to add a new medical condition record"));
	}

	@Test
	public void blankNameIsRefused()
	{
		UMMedicalConditionsScreen s = openFromMain("Ann", "Current Conditions");
		// A name made only of spaces counts as blank.
		Dialog d = openAdd(s, "  ");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the name of the medical condition", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());
	}

	@Test
	public void startDateOutsideTheSetFormatIsRefusedOnAddAndEdit()
	{
		UMMedicalConditionsScreen s = openFromMain("Ann", "Current Conditions");
		Dialog d = openAdd(s, "Asthma");
		// The text on the date button is what gets parsed, so text not in dd/MM/yyyy form fails
		// the save, and the dialog shows the ParseException text including its class name.
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		((TextView) d.findViewById(R.id.startDateButton)).setText("2012-03-05");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2012-03-05\"", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());

		// A valid record is then added through a fresh add dialog while the refused one is still
		// showing.
		add(s, "Asthma");
		listed(s).get(0).findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.startDateButton)).setText("2012-03-06");
		// On edit the same bad format is refused, and the stored row keeps its 2012-03-05 start
		// date.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2012-03-06\"", dialogMessage());
		assertTrue(d.isShowing());
		assertEquals("[Asthma|2|2012-03-05 00:00:00|null|Inhaler at night]", rows(COLUMNS).toString());
	}
}
