/*
 * Drives the launch screen through Robolectric and checks where it sends the user. With no stored
 * profile it waits on the main looper and then starts the create-profile screen. With a stored
 * default profile it starts the main screen, which greets that profile by name. Both tests also
 * check through sqlite_master that the insurance table exists after start-up.
 */
package iesd.mitgun.healthsuite;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.ui.UMCreateProfile;
import iesd.mitgun.healthsuite.ui.UMMainScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UMSplashScreenTest
{
	@Test
	public void emptyDatabaseOpensCreateProfileAfterTheDelay()
	{
		ActivityController<UMSplashScreen> splash = Robolectric.buildActivity(UMSplashScreen.class).setup();
		// The table is already there straight after setup, before any delay has run, so creating
		// it is part of start-up and not of the next screen.
		assertEquals("[insurance]", rows("select name from sqlite_master where name = 'insurance'").toString());
		// Idling 2900 ms starts nothing, while the further 100 ms below does, so the hand-off
		// fires at 3000 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Unlike the peek above, getNextStartedActivity consumes the intent it returns.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(UMCreateProfile.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		System.out.println("UMSplashScreen opened " + next.getComponent().getShortClassName());
	}

	@Test
	public void storedDefaultProfileOpensMainScreenWithItsName()
	{
		Intent next = launchWithProfile("Family");
		assertEquals(UMMainScreen.class.getName(), next.getComponent().getClassName());
		UMMainScreen main = open(next);
		assertEquals("Welcome Family", ((TextView) main.findViewById(R.id.welcomeLabel)).getText().toString());
		// 13 rows, one for each screen that UMMainScreenTest expects the list to start.
		assertEquals(13, ((ListView) main.findViewById(R.id.mainScreenListView)).getAdapter().getCount());
		// A second start leaves the insurance table as it is.
		launch();
		assertEquals(1, rows("select name from sqlite_master where name = 'insurance'").size());
		System.out.println("UMSplashScreen opened " + next.getComponent().getShortClassName());
	}
}
