/*
 * Robolectric test that saves the settings screen and checks three things: the choices reach the
 * settings table, they reappear when the screen is opened from a fresh launch, and they are what
 * UMHealthSuiteUtility.getDateFormat returns.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.Spinner;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UMSettingsScreenTest
{
	@Test
	public void savedDateFormatAndDataCollectionAreStoredShownAgainAndUsed()
	{
		UMSettingsScreen s = openFromMain("Ann", "Settings");
		Spinner format = (Spinner) s.findViewById(R.id.dateFormatField);
		assertEquals("dd/MM/yyyy", format.getSelectedItem());
		assertFalse(((CheckBox) s.findViewById(R.id.dataCollectionBox)).isChecked());
		// Position 5 of the format spinner is yyyy-MM-dd, as the later assertions expect.
		format.setSelection(5);
		((CheckBox) s.findViewById(R.id.dataCollectionBox)).setChecked(true);
		s.findViewById(R.id.saveButton).performClick();
		assertEquals("Settings saved successfully", ShadowToast.getTextOfLatestToast());
		// One row per setting, keyed and ordered by name.
		assertEquals("[analytics.enabled|true, date.format|yyyy-MM-dd]", rows("select key, value from settings order by key").toString());

		// A new launch rather than the same activity, so the values shown must be read back from
		// storage.
		s = navigate(open(launch()), "Settings");
		assertEquals("yyyy-MM-dd", ((Spinner) s.findViewById(R.id.dateFormatField)).getSelectedItem());
		assertTrue(((CheckBox) s.findViewById(R.id.dataCollectionBox)).isChecked());
		assertEquals("yyyy-MM-dd", UMHealthSuiteUtility.getDateFormat(RuntimeEnvironment.getApplication()));
	}
}
