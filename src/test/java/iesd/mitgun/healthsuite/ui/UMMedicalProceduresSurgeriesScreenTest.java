/*
 * Tests the medical procedures and surgeries screen under Robolectric. A stored condition and a
 * stored doctor feed the dialog's reason and performed-by spinners. The main test adds a procedure
 * with both dates, edits it to clear the doctor, the scheduled date and the notes, and then
 * deletes it. After each step it checks the medical_procedures_surgeries row, the name list table,
 * the toast and the first list row. The second test shows that a blank name, or a performed date
 * in the wrong text form, is refused and nothing is stored.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMMedicalProceduresSurgeriesScreenTest
{
	/**
	 * The reason and doctor columns hold ids, so the expected rows are built from ids read back
	 * from the tables.
	 */
	private static final String COLUMNS = "select procedurename, reasonid, doctorid, performeddate, nextscheduleddate, notes "
			+ "from medical_procedures_surgeries";

	@Test
	public void addEditAndDeleteAProcedure()
	{
		UMMedicalProceduresSurgeriesScreen s = openFromMain("Ann", "Medical Procedures / Surgeries");
		// A condition and a doctor are stored after the screen has opened, and their ids are read
		// back for the expected rows.
		storeConditionAndDoctor("Torn ligament", "Dr Lee");
		String reason = rows("select conditionid from medical_conditions").get(0);
		String doctor = rows("select doctorid from doctors").get(0);
		ListView list = (ListView) s.findViewById(R.id.listView);
		assertTrue(text(listRows(list).get(0), R.id.placeHolder).startsWith("You don't seem to have added any medical procedures"));
		// From target SDK 21 a spinner refuses an adapter with more than one view type.
		s.getApplicationInfo().targetSdkVersion = 35;

		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.procedureNameField)).setText(" Knee surgery ");
		((Spinner) d.findViewById(R.id.performedReasonField)).setSelection(1);
		((Spinner) d.findViewById(R.id.performedByField)).setSelection(1);
		((CheckBox) d.findViewById(R.id.specifyPerformedDateBox)).setChecked(true);
		// Spinner position 1 picks the stored condition and doctor, and both date boxes are
		// ticked; months are zero-based, so (2022, 4, 10) is 10 May 2022.
		pickDate(d.findViewById(R.id.datePerformedButton), 2022, 4, 10);
		((CheckBox) d.findViewById(R.id.futureProcedureDateBox)).setChecked(true);
		// (2024, 6, 1) is 1 July 2024, stored as nextscheduleddate.
		pickDate(d.findViewById(R.id.futureDateButton), 2024, 6, 1);
		((EditText) d.findViewById(R.id.notesField)).setText("left knee's ligament");
		// The padded name is stored trimmed, and it is also entered in
		// medical_procedures_surgeries_list.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("[Knee surgery|" + reason + "|" + doctor + "|2022-05-10 00:00:00|2024-07-01 00:00:00|left knee's ligament]",
				rows(COLUMNS).toString());
		assertEquals("[Knee surgery]", rows("select entryname from medical_procedures_surgeries_list").toString());
		assertEquals("Medical procedure record \"Knee surgery\" added successfully", ShadowToast.getTextOfLatestToast());
		View row = listRows(list).get(0);
		assertEquals("Knee surgery", text(row, R.id.procedureNameField));

		row.findViewById(R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		View form = d.getWindow().getDecorView();
		assertEquals("Edit Medical Procedure/Surgery", text(form, R.id.headerLabel));
		// The edit dialog must restore the doctor at spinner position 1 and the scheduled date in
		// dd/MM/yyyy form.
		assertEquals(1, ((Spinner) d.findViewById(R.id.performedByField)).getSelectedItemPosition());
		assertEquals("01/07/2024", text(form, R.id.futureDateButton));
		((EditText) d.findViewById(R.id.procedureNameField)).setText("");
		// An emptied name is refused; the same dialog is then corrected and saved.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the name of the medical procedure/surgery", dialogMessage());
		((EditText) d.findViewById(R.id.procedureNameField)).setText("Knee replacement");
		((Spinner) d.findViewById(R.id.performedByField)).setSelection(0);
		((CheckBox) d.findViewById(R.id.futureProcedureDateBox)).setChecked(false);
		((EditText) d.findViewById(R.id.notesField)).setText(" ");
		// Doctor position 0 is stored as null, the unticked future box clears nextscheduleddate,
		// and notes of one space are stored as null, while the performed date and reason stay.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("[Knee replacement|" + reason + "|null|2022-05-10 00:00:00|null|null]", rows(COLUMNS).toString());
		// The new name is added to the name list next to the old one rather than replacing it.
		assertEquals(2, rows("select entryname from medical_procedures_surgeries_list").size());
		assertEquals("Medical procedure record \"Knee replacement\" edited successfully", ShadowToast.getTextOfLatestToast());

		// Deleting needs the positive button of the confirmation; afterwards the placeholder row
		// returns.
		listRows(list).get(0).findViewById(R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected medical procedure/surgery record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rows(COLUMNS).isEmpty());
		assertEquals("Medical procedure/surgery record deleted successfully", ShadowToast.getTextOfLatestToast());
		assertNotNull(listRows(list).get(0).findViewById(R.id.placeHolder));
	}

	@Test
	public void blankNameIsRefused()
	{
		UMMedicalProceduresSurgeriesScreen s = openFromMain("Ann", "Medical Procedures / Surgeries");
		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Saving with the name never filled in is refused.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the name of the medical procedure/surgery", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());

		((EditText) d.findViewById(R.id.procedureNameField)).setText("Knee surgery");
		((CheckBox) d.findViewById(R.id.specifyPerformedDateBox)).setChecked(true);
		((TextView) d.findViewById(R.id.datePerformedButton)).setText("2022-05-10");
		// A performed date whose text is not in dd/MM/yyyy form fails to parse, and the dialog
		// shows the exception text.
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("java.text.ParseException: Unparseable date: \"2022-05-10\"", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows(COLUMNS).isEmpty());
	}
}
