/*
 * Fills in the create-profile form and saves it, then checks the stored profile row, the toast,
 * the profile that becomes selected and the start of the main screen. The refusal test shows that
 * a blank name is rejected. A second profile whose name differs from a stored one only by padding
 * and case is rejected too.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMCreateProfileTest
{
	/**
	 * Types the names and sets the date of birth, country and blood type. Month 2 is March, so the
	 * stored date is "1990-03-15". Country position 2 is stored as "Algeria" and blood type
	 * position 6 as "O+", while the untouched gender is stored as "N/A".
	 */
	private static UMCreateProfile fill(UMCreateProfile s, String profileName)
	{
		View form = s.getWindow().getDecorView();
		type(form, R.id.profileNameField, profileName);
		type(form, R.id.firstNameField, "Ann");
		type(form, R.id.lastNameField, "Lee");
		((DatePicker) s.findViewById(R.id.dobField)).updateDate(1990, 2, 15);
		((Spinner) s.findViewById(R.id.countryField)).setSelection(2);
		((Spinner) s.findViewById(R.id.bloodTypeField)).setSelection(6);
		return s;
	}

	@Test
	public void savedProfileIsStoredSelectedAndOpensTheMainScreen()
	{
		UMCreateProfile s = fill(open(launch()), "Mine");
		s.findViewById(R.id.saveProfileButton).performClick();
		assertEquals("[Mine|Ann|Lee|1990-03-15|Algeria|O+|N/A]",
				rows("select profilename, firstname, lastname, dateofbirth, country, bloodtype, gender from profile").toString());
		assertEquals("Profile \"Mine\" added successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Mine", selected().getProfileName());
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(UMMainScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void blankOrDuplicateProfileNameIsRefused()
	{
		UMCreateProfile s = fill(open(launch()), "  ");
		s.findViewById(R.id.saveProfileButton).performClick();
		assertEquals("Please enter your profile name", dialogMessage());
		assertTrue(rows("select * from profile").isEmpty());

		// The same screen is refilled after the refusal, so a refused save leaves the form usable.
		fill(s, "Mine").findViewById(R.id.saveProfileButton).performClick();
		UMMainScreen main = open(shadowOf(s).getNextStartedActivity());
		main.findViewById(R.id.profileButton).performClick();
		tapAction("Add Profile");
		// " mine " is refused against the stored "Mine", so the duplicate check trims the name and
		// ignores case.
		s = fill(open(shadowOf(main).getNextStartedActivity()), " mine ");
		s.findViewById(R.id.saveProfileButton).performClick();
		assertTrue(dialogMessage(), dialogMessage().contains("already exists"));
		assertEquals(1, rows("select * from profile").size());
	}
}
