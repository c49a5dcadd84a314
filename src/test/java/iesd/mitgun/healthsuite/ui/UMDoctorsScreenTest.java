/*
 * Runs a doctor through add, edit and delete on the doctors screen. After each step it compares
 * the stored columns for the current profile and the names the list shows. A doctor stored
 * beforehand under a second profile must stay hidden from Ann's list and must survive Ann's
 * delete. A blank name is refused, and the dialog stays open.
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
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMDoctorsScreenTest
{
	/**
	 * Filtered by profile ID, so the expected strings cover only Ann's doctors.
	 */
	private static final String COLUMNS = "select doctorname, doctortype, speciality, hospital_clinic, address1, address2, address3, "
			+ "phone, fax, email, notes, isprimary from doctors where profileid = ?";

	/**
	 * Looks up a button inside one rendered list row, so tapping it acts on that row's doctor.
	 */
	private static View rowButton(UMDoctorsScreen s, int row, int id)
	{
		return listRows((ListView) s.findViewById(R.id.listView)).get(row).findViewById(id);
	}

	@Test
	public void addEditAndDeleteListTheCurrentProfilesDoctors()
	{
		// Bob is stored and selected only so that Zed can be added; the screen is then opened for
		// Ann.
		UMHealthSuiteUtility.setSelectedProfile(storeProfile("Bob", false));
		UMDoctor bobs = new UMDoctor();
		bobs.setDoctorName("Zed");
		bobs.setDoctorType("Doctor");
		UMDoctorRepository.addDoctor(bobs, RuntimeEnvironment.getApplication());
		UMDoctorsScreen s = openFromMain("Ann", "Doctors / Surgeons");
		// The list starts with just its placeholder message, so Zed is not shown to Ann.
		assertTrue(labels(s, R.id.doctorNameField).get(0).startsWith("You don't seem to have added any doctors"));

		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The padded name is stored trimmed, type position 1 is stored as "Surgeon" and the ticked
		// primary box as 1.
		type(d, R.id.doctorNameField, " Dr Kay ");
		((Spinner) d.findViewById(R.id.doctorTypeField)).setSelection(1);
		type(d, R.id.doctorSpecialityField, "Cardiology");
		type(d, R.id.hospitalOrClinicField, "City Hospital");
		type(d, R.id.address1Field, "1 Main St");
		type(d, R.id.address2Field, "Suite 2");
		type(d, R.id.address3Field, "Springfield");
		type(d, R.id.phoneField, "555-1000");
		type(d, R.id.faxField, "555-1001");
		type(d, R.id.emailField, "kay@example.org");
		type(d, R.id.notesField, "Yearly check");
		((CheckBox) d.findViewById(R.id.primaryDoctorBox)).setChecked(true);
		d.findViewById(R.id.saveButton).performClick();
		String ann = String.valueOf(selected().getProfileID());
		assertEquals("[Dr Kay|Surgeon|Cardiology|City Hospital|1 Main St|Suite 2|Springfield|555-1000|555-1001|kay@example.org|Yearly check|1]",
				rows(COLUMNS, ann).toString());
		assertEquals("Doctor \"Dr Kay\" added successfully", ShadowToast.getTextOfLatestToast());
		// A successful save closes the dialog.
		assertFalse(d.isShowing());
		assertEquals("[Dr Kay]", labels(s, R.id.doctorNameField).toString());

		rowButton(s, 0, R.id.editButton).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("Edit Doctor/Surgeon", ((TextView) d.findViewById(R.id.headerLabel)).getText().toString());
		// The edit dialog reopens on the stored type, which is matched by its text.
		assertEquals("Surgeon", ((Spinner) d.findViewById(R.id.doctorTypeField)).getSelectedItem());
		type(d, R.id.doctorNameField, "Dr Lee");
		((Spinner) d.findViewById(R.id.doctorTypeField)).setSelection(0);
		// A blank fax replaces the old number with null, while fields left as prefilled keep their
		// values.
		type(d, R.id.faxField, " ");
		((CheckBox) d.findViewById(R.id.primaryDoctorBox)).setChecked(false);
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("[Dr Lee|Doctor|Cardiology|City Hospital|1 Main St|Suite 2|Springfield|555-1000|null|kay@example.org|Yearly check|0]",
				rows(COLUMNS, ann).toString());
		assertEquals("[Dr Lee]", labels(s, R.id.doctorNameField).toString());

		rowButton(s, 0, R.id.deleteButton).performClick();
		assertEquals("Are you sure you want to delete the selected doctor record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Doctor record deleted successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(COLUMNS, ann).isEmpty());
		// One row survives in the whole table: Bob's Zed, untouched by the deletion of Ann's
		// doctor.
		assertEquals(1, rows("select * from doctors").size());
		assertTrue(labels(s, R.id.doctorNameField).get(0).startsWith("You don't seem to have added any doctors"));
	}

	@Test
	public void blankNameIsRefused()
	{
		UMDoctorsScreen s = openFromMain("Ann", "Doctors / Surgeons");
		s.findViewById(R.id.addButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.doctorNameField, "   ");
		d.findViewById(R.id.saveButton).performClick();
		assertEquals("Please enter the name of the doctor", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from doctors").isEmpty());
	}
}
