/*
 * Drives the blood pressure screen under Robolectric as a user would. Each test opens the screen
 * from the main menu, fills the add or edit dialog, then clicks save or confirms a delete. It then
 * checks the toast, the stored blood_pressure_measurement row and the first list row. The helpers
 * read the newest dialog from ShadowDialog, so they only work right after the click that opens it.
 * One test takes a single record through add, two edits and delete; the other checks that blank or
 * unparsable numbers keep the dialog open and leave the table unchanged.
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

import iesd.mitgun.healthsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMManageBloodPressureScreenTest
{
	/**
	 * Types five values into the newest dialog's text fields, pairing ids and values by index, so
	 * both arrays must keep the same order; the time goes in as plain text and the date is set by
	 * the caller.
	 */
	private static Dialog fill(String sys, String dia, String pulse, String time, String notes)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.systolicMeasurementField, R.id.diastolicMeasurementField, R.id.bloodPressurePulseRateField,
				R.id.bloodPressureTimeRecordedField, R.id.notesField };
		String[] values = { sys, dia, pulse, time, notes };
		for (int i = 0; i < ids.length; i++)
		{
			((EditText) d.findViewById(ids[i])).setText(values[i]);
		}
		return d;
	}

	/**
	 * Returns the first row view of the list, which is the placeholder row while the profile has
	 * no records.
	 */
	private static View row(UMManageBloodPressureScreen s)
	{
		return listRows((ListView) s.findViewById(R.id.listView)).get(0);
	}

	@Test
	public void bloodPressureRecordIsAddedEditedAndDeleted()
	{
		UMManageBloodPressureScreen s = openFromMain("Ann", "Health Statistics", "Manage your blood pressure records");
		assertTrue(text(row(s), R.id.placeHolder).startsWith("You don't seem to have added any blood pressure"));
		s.findViewById(R.id.addButton).performClick();
		// The notes carry spaces at both ends so the stored value shows they are trimmed before
		// saving.
		Dialog d = fill("135.5", "88.6", "80.9", "08:30 AM", " at rest ");
		((DatePicker) d.findViewById(R.id.bloodPressureDateField)).updateDate(2020, 0, 15);
		// The date set above uses zero-based months: (2020, 0, 15) is 15 January, stored as
		// 2020-01-15 00:00:00 and shown as 15/01/2020.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Blood Pressure record added successfully", ShadowToast.getTextOfLatestToast());
		// The query is limited to the selected profile's id; the expected strings join each row's
		// columns with a pipe.
		String sql = "select systole, diastole, pulserate, readingdate, readingtime, notes from blood_pressure_measurement"
				+ " where profileid = " + selected().getProfileID();
		assertEquals("[135.5|88.6|80.9|2020-01-15 00:00:00|08:30 AM|at rest]", rows(sql).toString());
		View row = row(s);
		// The list shows the readings without their fractions, 135.5 / 88.6 as 135 / 88, so the
		// values are cut rather than rounded.
		assertEquals("135 / 88, 15/01/2020 08:30 AM, at rest", text(row, R.id.bloodPressureValueField) + ", "
				+ text(row, R.id.dateField) + ", " + text(row, R.id.notesField));

		// This edit uses the row fetched before and changes only the notes, so the readings, date
		// and time must come back as stored.
		row.findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.notesField)).setText("rested");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("[135.5|88.6|80.9|2020-01-15 00:00:00|08:30 AM|rested]", rows(sql).toString());

		// The row is looked up again, and the reopened dialog must carry the saved date, checked
		// through its day of month.
		row(s).findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Edit Blood Pressure Record", text(d.getWindow().getDecorView(), R.id.headerLabel));
		assertEquals(15, ((DatePicker) d.findViewById(R.id.bloodPressureDateField)).getDayOfMonth());
		// fill overwrites all five fields of the edit dialog; the empty notes are stored as null,
		// not as an empty string.
		fill("118", "79", "66", "09:00 PM", "").findViewById(R.id.saveButton).performClick();
		assertEquals("Blood Pressure record edited successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("[118|79|66|2020-01-15 00:00:00|09:00 PM|null]", rows(sql).toString());

		// Delete first asks for confirmation; only the positive button of the newest alert removes
		// the record.
		row(s).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected blood pressure measurement record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Blood pressure measurement record deleted successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(sql).isEmpty());
		// With no records left, the first row is the placeholder again.
		assertNotNull(row(s).findViewById(R.id.placeHolder));
	}

	@Test
	public void emptyOrNonNumericValueIsRefused()
	{
		UMManageBloodPressureScreen s = openFromMain("Ann", "Health Statistics", "Manage your blood pressure records");
		s.findViewById(R.id.addButton).performClick();
		// An empty systolic field is refused with a prompt before any number is read.
		Dialog d = fill("", "80", "70", "08:30 AM", "");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the systolic measurement value", dialogMessage());
		((EditText) d.findViewById(R.id.systolicMeasurementField)).setText(".");
		// A lone dot passes the empty check but fails number parsing, and the dialog shows the
		// parse exception's message without its class name.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("For input string: \".\"", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from blood_pressure_measurement").isEmpty());

		((EditText) d.findViewById(R.id.systolicMeasurementField)).setText("120");
		// Saving 120 creates a 120/80 record so that the edit path can be tested next.
		d.findViewById(R.id.saveButton).performClick();
		row(s).findViewById(R.id.editButton).performClick();
		// On edit, a lone dot in the diastolic field is refused the same way and the stored 120/80
		// row stays as it was.
		d = fill("120", ".", "70", "08:30 AM", "");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("For input string: \".\"", dialogMessage());
		assertTrue(d.isShowing());
		assertEquals("[120|80]", rows("select systole, diastole from blood_pressure_measurement").toString());
	}
}
