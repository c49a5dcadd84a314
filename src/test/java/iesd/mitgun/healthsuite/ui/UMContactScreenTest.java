/*
 * Taps each of the four contact buttons in turn. Each one must start a chooser that wraps an
 * ACTION_SEND email intent of type "message/rfc822". The subjects, collected in button order, must
 * name each button's purpose after a "Health Suite: " prefix.
 */
package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import iesd.mitgun.healthsuite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMContactScreenTest
{
	@Test
	public void eachButtonStartsAnEmailChooserWhoseSubjectNamesItsPurpose()
	{
		UMContactScreen s = openFromMain("Ann", "Contact / Feedback");
		List<String> subjects = new ArrayList<String>();
		for (int id : new int[] {R.id.contactForGeneralInquiriesButton, R.id.contactForFeedbackButton,
				R.id.contactForBugButton, R.id.contactForOtherButton})
		{
			s.findViewById(id).performClick();
			// Consuming the started intent here means each pass reads only the intent of its own
			// button.
			Intent chooser = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("message/rfc822", send.getType());
			subjects.add(send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		assertEquals(Arrays.asList("Health Suite: General inquiry", "Health Suite: Feedback", "Health Suite: Bug report",
				"Health Suite: Other"), subjects);
	}
}
