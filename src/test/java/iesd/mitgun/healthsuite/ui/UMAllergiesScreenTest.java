/*
 * Exercises the allergies screen through its add, edit and delete dialogs, checking both the rows
 * in the allergies table and what the list shows. Start dates are entered through a date button
 * whose text is read as day/month/year and stored as "yyyy-MM-dd 00:00:00". A blank name, or a
 * start date in another format, leaves the dialog open and the table unchanged. Only the current
 * profile's allergies are listed.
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
import iesd.mitgun.healthsuite.entities.UMAllergy;
import iesd.mitgun.healthsuite.repo.UMAllergyRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMAllergiesScreenTest
{
	/**
	 * This column order fixes the '|'-joined form of every expected row string below.
	 */
	private static final String COLUMNS = "select allergyname, allergytype, reaction, startdate, notes from allergies";

	/**
	 * Taps the add button and fills in only the name, leaving the dialog open and unsaved so
	 * callers can set more fields or save.
	 */
	private static Dialog openAdd(UMAllergiesScreen s, String name)
	{
		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.allergyNameField)).setText(name);
		return d;
	}

	/** Adds a food allergy causing hives, started on 5 March 2012, through the add dialog. */
	private static void add(UMAllergiesScreen s, String name)
	{
		// Type position 3 is stored as "Food" and reaction position 4 as "Hives", as the expected
		// rows show.
		Dialog d = openAdd(s, name);
		((Spinner) d.findViewById(R.id.allergyTypeField)).setSelection(3);
		((Spinner) d.findViewById(R.id.reactionField)).setSelection(4);
		// The box must be ticked for the chosen start date to be saved; ticking it again in the
		// edit test stores a null date.
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		// The month argument is zero-based, so 2 gives March and the stored date is "2012-03-05".
		pickDate(d.findViewById(R.id.startDateButton), 2012, 2, 5);
		((EditText) d.findViewById(R.id.notesField)).setText("Carry an injector");
		d.findViewById(R.id.saveButton).performClick();
	}

	private static List<View> listed(UMAllergiesScreen s)
	{
		return listRows((ListView) s.findViewById(R.id.listView));
	}

	@Test
	public void addStoresTheAllergyListsOnlyThisProfilesAndSuggestsItsName()
	{
		// Bob's allergy is added while Bob is selected, so it must not appear once the screen is
		// opened for Ann.
		UMHealthSuiteUtility.setSelectedProfile(storeProfile("Bob", false));
		UMAllergy other = new UMAllergy();
		other.setAllergyName("Pollen");
		UMAllergyRepository.addNewAllergy(other, RuntimeEnvironment.getApplication());

		UMAllergiesScreen s = openFromMain("Ann", "Current Allergies");
		// The padded name comes back trimmed, both in the toast and in the stored row.
		add(s, " Peanuts ");
		assertEquals("Allergy record \"Peanuts\" added successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("[Peanuts|Food|Hives|2012-03-05 00:00:00|Carry an injector]",
				rows(COLUMNS + " where profileid = ?", "" + selected().getProfileID()).toString());
		assertEquals(1, listed(s).size());
		assertNotNull(findText(listed(s).get(0), "Peanuts"));
		assertNotNull(findText(listed(s).get(0), "Carry an injector"));

		// Reopening the add dialog with an empty name shows that saved names are offered as
		// suggestions, the new one first.
		AutoCompleteTextView name = (AutoCompleteTextView) openAdd(s, "").findViewById(R.id.allergyNameField);
		assertEquals("Peanuts", name.getAdapter().getItem(0));
	}

	@Test
	public void editRewritesTheAllergy()
	{
		UMAllergiesScreen s = openFromMain("Ann", "Current Allergies");
		add(s, "Peanuts");
		listed(s).get(0).findViewById(R.id.editButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Edit Allergy", ((TextView) d.findViewById(R.id.headerLabel)).getText().toString());
		// The edit dialog is prefilled with the date in day/month/year form and with the saved
		// spinner positions.
		assertEquals("05/03/2012", ((TextView) d.findViewById(R.id.startDateButton)).getText().toString());
		assertEquals(3, ((Spinner) d.findViewById(R.id.allergyTypeField)).getSelectedItemPosition());
		assertEquals(4, ((Spinner) d.findViewById(R.id.reactionField)).getSelectedItemPosition());

		((EditText) d.findViewById(R.id.allergyNameField)).setText("Cats");
		((Spinner) d.findViewById(R.id.allergyTypeField)).setSelection(1);
		((Spinner) d.findViewById(R.id.reactionField)).setSelection(0);
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		d.findViewById(R.id.saveButton).performClick();
		// Reaction position 0 and the unticked date box both store null, while the notes, left
		// untouched in the dialog, keep their old value.
		assertEquals("[Cats|Animal|null|null|Carry an injector]", rows(COLUMNS).toString());
		assertNotNull(findText(listed(s).get(0), "Cats"));
	}

	@Test
	public void deleteAfterYesRemovesTheAllergy()
	{
		UMAllergiesScreen s = openFromMain("Ann", "Current Allergies");
		add(s, "Peanuts");
		listed(s).get(0).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected allergy record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the looper so the deletion queued by the confirm button completes before the
		// checks.
		idle();
		assertTrue(rows(COLUMNS).isEmpty());
		assertEquals("Allergy record deleted successfully", ShadowToast.getTextOfLatestToast());
		// With no rows left, the list holds a single placeholder row that carries this message.
		assertNotNull(findText(listed(s).get(0), "You don't seem to have added any allergies as yet. "
				+ "Tap on the + button above to add a allergy record"));
	}

	@Test
	public void blankNameIsRefused()
	{
		UMAllergiesScreen s = openFromMain("Ann", "Current Allergies");
		Dialog d = openAdd(s, " ");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the allergy name", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());
	}

	@Test
	public void startDateOutsideTheSetFormatIsRefusedOnAddAndEdit()
	{
		UMAllergiesScreen s = openFromMain("Ann", "Current Allergies");
		Dialog d = openAdd(s, "Peanuts");
		d.findViewById(R.id.specifyDateStartedBox).performClick();
		((TextView) d.findViewById(R.id.startDateButton)).setText("2012-03-05");
		// The text was written straight onto the date button, bypassing the picker, so parsing it
		// as day/month/year is what rejects it.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2012-03-05\"", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());

		add(s, "Peanuts");
		listed(s).get(0).findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.startDateButton)).setText("2012-03-06");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2012-03-06\"", dialogMessage());
		assertTrue(d.isShowing());
		// The failed edit leaves the stored row exactly as it was first added.
		assertEquals("[Peanuts|Food|Hives|2012-03-05 00:00:00|Carry an injector]", rows(COLUMNS).toString());
	}
}
