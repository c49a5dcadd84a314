/*
 * Walks emergency contacts through add, edit and delete, checking the stored rows and the summary
 * that each list row shows. The summary holds only those of the name, email, state, country and
 * notes fields that are visible, so fields cleared on edit drop out of it. Primary flags are kept
 * per profile: marking a new primary clears the old one for the same profile only.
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
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.repo.UMEmergencyContactRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMEmergencyContactsScreenTest
{
	/**
	 * The order here sets the order of the texts joined in each summary.
	 */
	private static final int[] SHOWN = { R.id.emergencyContactNameField, R.id.emergencyContactEmailField,
			R.id.emergencyContactStateField, R.id.emergencyContactCountryField, R.id.notesField };

	/** Each row's visible texts joined by '|' (or the blank message). */
	private static List<String> shown(UMEmergencyContactsScreen s)
	{
		List<String> out = new ArrayList<String>();
		for (View row : listRows((ListView) s.findViewById(R.id.listView)))
		{
			// A row without a name field is the placeholder, which is read whole as one TextView.
			if (row.findViewById(R.id.emergencyContactNameField) == null)
			{
				out.add(((TextView) row).getText().toString());
				continue;
			}
			StringBuilder b = new StringBuilder();
			for (int id : SHOWN)
			{
				TextView t = (TextView) row.findViewById(id);
				// Hidden fields are skipped, so an email cleared on edit leaves no empty slot
				// between the '|' separators.
				if (t.getVisibility() == View.VISIBLE) b.append(b.length() > 0 ? "|" : "").append(t.getText());
			}
			out.add(b.toString());
		}
		return out;
	}

	/**
	 * A negative row taps the add button and ignores the button ID; otherwise it taps that button
	 * in the given list row. Either way, the newest dialog is returned.
	 */
	private static Dialog form(UMEmergencyContactsScreen s, int row, int button)
	{
		View v = row < 0 ? s.findViewById(R.id.addButton)
				: listRows((ListView) s.findViewById(R.id.listView)).get(row).findViewById(button);
		v.performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sets only the name and the primary box before saving, so every other field keeps whatever
	 * the dialog already holds.
	 */
	private static void save(Dialog d, String name, boolean primary)
	{
		type(d, R.id.emergencyContactNameField, name);
		((CheckBox) d.findViewById(R.id.emergencyContactPrimaryContactBox)).setChecked(primary);
		d.findViewById(R.id.saveButton).performClick();
	}

	/**
	 * Selects by item text. The loop keeps running after a match, so with duplicates the last one
	 * wins, and when nothing matches the selection is left as it was.
	 */
	private static void choose(Spinner sp, String item)
	{
		for (int i = 0; i < sp.getCount(); i++)
		{
			if (item.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
		}
	}

	@Test
	public void addEditAndDeleteAContact()
	{
		UMEmergencyContactsScreen s = openFromMain("Ann", "Emergency Contacts");
		assertTrue(shown(s).get(0).startsWith("You don't seem to have added any emergency contact records"));
		Dialog d = form(s, -1, 0);
		type(d, R.id.emergencyContactRelationField, "Brother");
		type(d, R.id.emergencyContactHomePhoneField, "555-1");
		type(d, R.id.emergencyContactMobileField, "555-2");
		type(d, R.id.emergencyContactWorkPhoneField, "555-3");
		type(d, R.id.emergencyContactEmailField, "carl@example.org");
		type(d, R.id.emergencyContactAddress1Field, "1 Main St");
		type(d, R.id.emergencyContactAddress2Field, "Apt 2");
		type(d, R.id.emergencyContactAddress3Field, "Downtown");
		type(d, R.id.emergencyContactStateField, "Ontario");
		type(d, R.id.emergencyContactPostalField, "K1A 0B1");
		choose((Spinner) d.findViewById(R.id.emergencyContactCountryField), "Canada");
		type(d, R.id.notesField, "Call first");
		// The padded name is stored trimmed and the unticked box as 0.
		save(d, " Carl ", false);
		String cols = "select profileid, contactname, relation, homephone, mobile, workphone, email, address1, address2, address3, "
				+ "state, postal, country, notes, isprimary from emergency_contacts";
		assertEquals("[" + selected().getProfileID() + "|Carl|Brother|555-1|555-2|555-3|carl@example.org|1 Main St|Apt 2|Downtown|"
				+ "Ontario|K1A 0B1|Canada|Call first|0]", rows(cols).toString());
		assertEquals("Emergency contact record added successfully", ShadowToast.getTextOfLatestToast());
		// Relation, phones, addresses and postal code are stored but are not part of the visible
		// summary.
		assertEquals("[Carl|carl@example.org|Ontario|Canada|Call first]", shown(s).toString());

		d = form(s, 0, R.id.editButton);
		assertEquals("Canada", ((Spinner) d.findViewById(R.id.emergencyContactCountryField)).getSelectedItem());
		type(d, R.id.emergencyContactEmailField, "");
		((Spinner) d.findViewById(R.id.emergencyContactCountryField)).setSelection(0);
		save(d, "Carla", false);
		assertEquals("Emergency contact record edited successfully", ShadowToast.getTextOfLatestToast());
		// Country position 0 is stored as null and so is the cleared email, so both drop out of
		// the summary below.
		assertEquals("[Carla|null|null]", rows("select contactname, email, country from emergency_contacts").toString());
		assertEquals("[Carla|Ontario|Call first]", shown(s).toString());

		form(s, 0, R.id.deleteButton);
		assertEquals("Are you sure you want to delete the selected emergency contact record?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rows("select * from emergency_contacts").isEmpty());
		assertTrue(shown(s).get(0).startsWith("You don't seem to have added any emergency contact records"));
	}

	@Test
	public void eachProfileKeepsItsOwnPrimaryContact()
	{
		UMEmergencyContact bea = new UMEmergencyContact();
		// Bea belongs to Bob and is already primary before any of Ann's contacts exist.
		bea.setProfileID(storeProfile("Bob", false).getProfileID());
		bea.setContactName("Bea");
		bea.setPrimary(true);
		UMEmergencyContactRepository.addEmergencyContact(bea, RuntimeEnvironment.getApplication());
		UMEmergencyContactsScreen s = openFromMain("Ann", "Emergency Contacts");
		save(form(s, -1, 0), "Carl", true);
		save(form(s, -1, 0), "Dana", false);
		// The primary contact's summary shows " (Primary)" after the name.
		assertEquals("[Carl (Primary), Dana]", shown(s).toString());
		save(form(s, 1, R.id.editButton), "Dana", true);
		assertEquals("[Carl, Dana (Primary)]", shown(s).toString());
		// Bea keeps her flag while Carl loses his, so making Dana primary cleared only Ann's other
		// contact.
		assertEquals("[Bea|1, Carl|0, Dana|1]", rows("select contactname, isprimary from emergency_contacts order by contactname").toString());
	}

	@Test
	public void blankNameIsRefused()
	{
		UMEmergencyContactsScreen s = openFromMain("Ann", "Emergency Contacts");
		Dialog d = form(s, -1, 0);
		save(d, "  ", true);
		assertEquals("Please enter the contact name", dialogMessage());
		assertTrue(d.isShowing());
		assertTrue(rows("select * from emergency_contacts").isEmpty());
	}
}
