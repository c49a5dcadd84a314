/*
 * Drives the weight screen under Robolectric. Each test opens the screen from the main menu and
 * fills the add or edit dialog's weight field, unit spinner, date picker and notes. It then saves
 * or confirms a delete and checks the toast, the body_weight row for the selected profile and the
 * first list row. One test takes a single record through add, two edits and delete. The other
 * shows that blank, space-only and lone-dot weights all get the same prompt while the dialog stays
 * open and nothing is stored.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMManageWeightScreenTest
{
	/**
	 * Fills the newest dialog: the weight text, the unit spinner by position (0 is stored as kg
	 * and 1 as lb in these tests) and the notes.
	 */
	private static Dialog fill(String weight, int unit, String notes)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.weightField)).setText(weight);
		((Spinner) d.findViewById(R.id.weightUnitField)).setSelection(unit);
		((EditText) d.findViewById(R.id.notesField)).setText(notes);
		return d;
	}

	/**
	 * Returns the first list row, which is the placeholder row while no record exists.
	 */
	private static View row(UMManageWeightScreen s)
	{
		return listRows((ListView) s.findViewById(R.id.listView)).get(0);
	}

	@Test
	public void weightRecordIsAddedEditedAndDeleted()
	{
		UMManageWeightScreen s = openFromMain("Ann", "Health Statistics", "Manage your weight records");
		assertTrue(text(row(s), R.id.placeHolder).startsWith("You don't seem to have added any weight records"));
		s.findViewById(R.id.addButton).performClick();
		Dialog d = fill("72.4", 1, " after a run ");
		((DatePicker) d.findViewById(R.id.weightDateField)).updateDate(2020, 0, 15);
		// The date picker counts months from zero, so (2020, 0, 15) is stored as 2020-01-15
		// 00:00:00; the padded notes are stored trimmed.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Body weight record added successfully", ShadowToast.getTextOfLatestToast());
		String sql = "select weightdate, weight, unit, notes from body_weight where profileid = " + selected().getProfileID();
		assertEquals("[2020-01-15 00:00:00|72.4|lb|after a run]", rows(sql).toString());
		View row = row(s);
		// The row shows the weight without its fraction, 72.4 as 72, next to the unit and the date
		// in dd/MM/yyyy form.
		assertEquals("72 lb 15/01/2020 after a run", text(row, R.id.weightField) + " " + text(row, R.id.weightUnitField)
				+ " " + text(row, R.id.dateField) + " " + text(row, R.id.notesField));

		// A notes-only edit must keep the date, weight and unit as stored.
		row.findViewById(R.id.editButton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.notesField)).setText("rested");
		ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
		assertEquals("[2020-01-15 00:00:00|72.4|lb|rested]", rows(sql).toString());

		row(s).findViewById(R.id.editButton).performClick();
		assertEquals("Edit Weight Record", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.headerLabel));
		// The reopened edit dialog must restore the stored unit in the spinner.
		assertEquals("lb", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.weightUnitField)).getSelectedItem());
		// Unit position 0 is stored as kg, a whole 70 comes back as 70, and empty notes are stored
		// as null.
		fill("70", 0, "").findViewById(R.id.saveButton).performClick();
		assertEquals("Body weight record edited successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("[2020-01-15 00:00:00|70|kg|null]", rows(sql).toString());

		// Deletion needs the confirmation's positive button; afterwards the row is gone and the
		// placeholder returns.
		row(s).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected weight record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Body weight record deleted successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(sql).isEmpty());
		assertNotNull(row(s).findViewById(R.id.placeHolder));
	}

	@Test
	public void emptyOrNonNumericWeightIsRefused()
	{
		UMManageWeightScreen s = openFromMain("Ann", "Health Statistics", "Manage your weight records");
		s.findViewById(R.id.addButton).performClick();
		// A single space counts as no weight, so the input is trimmed before the empty check.
		Dialog d = fill(" ", 0, "");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter your weight", dialogMessage());
		((EditText) d.findViewById(R.id.weightField)).setText(".");
		// A lone dot gets the same prompt as a blank field rather than a parse error message.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter your weight", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from body_weight").isEmpty());

		((EditText) d.findViewById(R.id.weightField)).setText("70");
		// Saving 70 creates a record so that the edit dialog can be checked as well.
		d.findViewById(R.id.saveButton).performClick();
		row(s).findViewById(R.id.editButton).performClick();
		// On edit the lone dot is refused too, and the stored weight stays 70.
		d = fill(".", 0, "");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter your weight", dialogMessage());
		assertTrue(d.isShowing());
		assertEquals("[70]", rows("select weight from body_weight").toString());
	}
}
