/*
 * Tests the current medications screen under Robolectric. It fills the add dialog's text fields,
 * unit and method spinners, reason and doctor spinners, and optional start and end dates. It
 * checks the medications row, the medications_list name table, the toast and the list after
 * adding, editing and deleting. The reason and doctor spinners are fed from a condition and a
 * doctor stored for the profile, and their positions map to stored ids. A second test reads the
 * spinner entries directly. It also shows that a blank name or a badly formed start date keeps the
 * dialog open with nothing stored.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMMedicationScreenTest
{
	/**
	 * The column order fixes the pipe-joined strings compared in the assertions.
	 */
	private static final String COLUMNS = "select medicationname, strength, strengthunit, dose, doseunit, intakemethod, intakecount, "
			+ "intakereason, doctorid, startdate, enddate, prescriptioninstructions, notes from medications";

	/**
	 * Selects an entry of the dialog's spinner by position; in these tests position 0 of the
	 * reason and dose unit spinners is stored as null.
	 */
	private static void select(Dialog d, int id, int pos)
	{
		((Spinner) d.findViewById(id)).setSelection(pos);
	}

	@Test
	public void addEditAndDeleteAMedication()
	{
		UMMedicationScreen s = openFromMain("Ann", "Current Medications");
		// A condition and a doctor are stored after the screen has opened, and the add dialog
		// still offers each of them at spinner position 1.
		storeConditionAndDoctor("Flu", "Dr Lee");
		ListView list = (ListView) s.findViewById(R.id.listView);
		assertTrue(text(listRows(list).get(0), R.id.placeHolder).startsWith("You don't seem to have added any medications"));

		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The name and notes are padded to show they are trimmed on save.
		type(d, R.id.medicationNameField, " Aspirin ");
		type(d, R.id.medicationStrengthField, "500");
		// Position 1 of the strength unit, dose unit and intake method spinners is stored as mg,
		// tablet(s) and By mouth, and position 1 of reason and doctor stores the stored ids.
		select(d, R.id.medicationStrengthUnitField, 1);
		type(d, R.id.medicationDoseField, "1");
		select(d, R.id.medicationDoseUnitField, 1);
		select(d, R.id.intakeMethodField, 1);
		type(d, R.id.intakeCountField, "twice a day");
		select(d, R.id.intakeReasonField, 1);
		select(d, R.id.doctorField, 1);
		((CheckBox) d.findViewById(R.id.specifyDateStartedBox)).setChecked(true);
		// Ticking the start box must show the start date section.
		assertEquals(View.VISIBLE, d.findViewById(R.id.startDateSection).getVisibility());
		// Months are zero-based, so (2023, 0, 5) is 5 January and the end date (2023, 1, 6) is 6
		// February.
		pickDate(d.findViewById(R.id.startDateButton), 2023, 0, 5);
		((CheckBox) d.findViewById(R.id.specifyDateEndedBox)).setChecked(true);
		pickDate(d.findViewById(R.id.endDateButton), 2023, 1, 6);
		type(d, R.id.prescriptionInstructionsField, "after meals");
		type(d, R.id.notesField, " mild ");
		d.findViewById(R.id.saveButton).performClick();

		// Joins the condition id and the doctor id with a pipe, in the same order as the
		// intakereason and doctorid columns.
		String ids = rows("select conditionid from medical_conditions").get(0) + "|" + rows("select doctorid from doctors").get(0);
		assertEquals("[Aspirin|500|mg|1|tablet(s)|By mouth|twice a day|" + ids
				+ "|2023-01-05 00:00:00|2023-02-06 00:00:00|after meals|mild]", rows(COLUMNS).toString());
		assertEquals("[Aspirin]", rows("select entryname from medications_list").toString());
		assertEquals("Medication \"Aspirin\" added successfully", ShadowToast.getTextOfLatestToast());
		// A successful save closes the dialog.
		assertFalse(d.isShowing());
		View row = listRows(list).get(0);
		assertEquals("Aspirin", text(row, R.id.medicationNameField));
		assertEquals("mild", text(row, R.id.notesField));

		row.findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Edit Medication", text(d.getWindow().getDecorView(), R.id.headerLabel));
		assertEquals("Aspirin", text(d.getWindow().getDecorView(), R.id.medicationNameField));
		// The edit dialog must restore the reason position, the strength unit and the start date
		// in dd/MM/yyyy form.
		assertEquals(1, ((Spinner) d.findViewById(R.id.intakeReasonField)).getSelectedItemPosition());
		assertEquals("mg", ((Spinner) d.findViewById(R.id.medicationStrengthUnitField)).getSelectedItem());
		assertEquals("05/01/2023", text(d.getWindow().getDecorView(), R.id.startDateButton));
		// A name of one space is refused.
		type(d, R.id.medicationNameField, " ");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the medication name", dialogMessage());
		type(d, R.id.medicationNameField, "Ibuprofen");
		// Reason and dose unit at position 0 are stored as null, and unticking the end date clears
		// it; all other fields keep their values.
		select(d, R.id.intakeReasonField, 0);
		select(d, R.id.medicationDoseUnitField, 0);
		((CheckBox) d.findViewById(R.id.specifyDateEndedBox)).setChecked(false);
		d.findViewById(R.id.saveButton).performClick();
		// split keeps only the doctor id, the second part of ids, since the reason is now null.
		assertEquals("[Ibuprofen|500|mg|1|null|By mouth|twice a day|null|" + ids.split("\\|")[1]
				+ "|2023-01-05 00:00:00|null|after meals|mild]", rows(COLUMNS).toString());
		// Both names stay in medications_list; the order by clause makes the check independent of
		// insert order.
		assertEquals("[Aspirin, Ibuprofen]", rows("select entryname from medications_list order by entryname").toString());
		assertEquals("Medication \"Ibuprofen\" edited successfully", ShadowToast.getTextOfLatestToast());

		listRows(list).get(0).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected medication record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rows(COLUMNS).isEmpty());
		assertEquals("Medication record deleted successfully", ShadowToast.getTextOfLatestToast());
		// After the delete only one row is left, and it is the placeholder.
		List<View> left = listRows(list);
		assertEquals(1, left.size());
		assertNotNull(left.get(0).findViewById(R.id.placeHolder));
	}

	@Test
	public void blankNameIsRefusedAndSpinnersListTheProfilesConditionsAndDoctors()
	{
		UMMedicationScreen s = openFromMain("Ann", "Current Medications");
		storeConditionAndDoctor("Flu", "Dr Lee");
		// From target SDK 21 a spinner refuses an adapter with more than one view type.
		s.getApplicationInfo().targetSdkVersion = 35;
		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner reasons = (Spinner) d.findViewById(R.id.intakeReasonField);
		Spinner doctors = (Spinner) d.findViewById(R.id.doctorField);
		// getView builds each spinner row so its label can be read: position 0 is the -Select-
		// entry and position 1 is the stored condition.
		assertEquals("-Select-", text(reasons.getAdapter().getView(0, null, reasons), R.id.item));
		assertEquals("Flu", text(reasons.getAdapter().getView(1, null, reasons), R.id.item));
		assertEquals("Dr Lee", text(doctors.getAdapter().getView(1, null, doctors), R.id.item));
		// The doctor spinner holds exactly two entries, with the stored doctor at position 1.
		assertEquals(2, doctors.getCount());
		// A name made only of spaces is refused, the dialog stays open and no row is written.
		type(d, R.id.medicationNameField, "   ");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the medication name", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from medications").isEmpty());

		type(d, R.id.medicationNameField, "Aspirin");
		((CheckBox) d.findViewById(R.id.specifyDateStartedBox)).setChecked(true);
		((TextView) d.findViewById(R.id.startDateButton)).setText("2023-01-05");
		// A start date whose text is not in dd/MM/yyyy form fails to parse, and nothing is stored.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2023-01-05\"", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from medications").isEmpty());
	}
}
