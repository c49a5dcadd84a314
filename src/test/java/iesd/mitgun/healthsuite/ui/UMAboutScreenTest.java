/*
 * Opens the About screen from the main menu and checks its two dialogs. The license dialog shows
 * the bundled "license" asset text verbatim, and its close button dismisses it. The credits button
 * then shows a dialog headed "Credits".
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UMAboutScreenTest
{
	@Test
	public void licenseShowsTheAssetTextUntilClosedAndCreditsOpen() throws Exception
	{
		UMAboutScreen about = openFromMain("Ann", "About");
		about.findViewById(R.id.licenseButton).performClick();
		Dialog license = ShadowDialog.getLatestDialog();
		String text = ((TextView) license.findViewById(R.id.licenseLabel)).getText().toString();
		// The asset is read as UTF-8, so the label must match all of its bytes exactly and not
		// just a fragment.
		assertEquals(new String(about.getAssets().open("license").readAllBytes(), "UTF-8"), text);
		assertTrue(text, text.contains("WITHOUT WARRANTY"));
		license.findViewById(R.id.closeButton).performClick();
		assertFalse(license.isShowing());

		about.findViewById(R.id.creditsButton).performClick();
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits.isShowing());
		assertEquals("Credits", ((TextView) credits.findViewById(R.id.headerLabel)).getText().toString());
	}
}
