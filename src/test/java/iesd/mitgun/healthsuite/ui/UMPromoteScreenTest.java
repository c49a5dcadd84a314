package iesd.mitgun.healthsuite.ui;

import static iesd.mitgun.healthsuite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.android.contacts.ContactsStandInProvider;
import com.twitter.api.TwitterOAuthServer;

import iesd.mitgun.healthsuite.R;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationFactory;
import twitter4j.conf.PropertyConfiguration;

@RunWith(RobolectricTestRunner.class)
public class UMPromoteScreenTest
{
	/**
	 * Fixed text that both the text message and the email body must end with, after a "Hi <name>"
	 * greeting; its leading newline separates it from the greeting.
	 */
	private static final String INVITATION = "\nI am using Health Suite, a cool new application for managing my health and"
			+ " medical information. I think you should check it out too, from"
			+ " http://play.google.com/store/apps/details?id=iesd.mitgun.healthsuite";

	/**
	 * twitter4j reads its twitter4j.* system properties once, into a static root configuration.
	 * Through its own twitter4j.configurationFactory hook, each TwitterFactory reads them afresh
	 * instead, so one run can use twitter4j both with and without a consumer key.
	 */
	public static class FreshConfigurationFactory implements ConfigurationFactory
	{
		public Configuration getInstance()
		{
			return getInstance("/");
		}

		public Configuration getInstance(String treePath)
		{
			// Copies every twitter4j.* system property with its prefix removed, so
			// twitter4j.oauth.consumerKey becomes oauth.consumerKey; substring(10) drops exactly
			// the 10 characters of "twitter4j.".
			Properties p = new Properties();
			for (String name : System.getProperties().stringPropertyNames())
			{
				if (name.startsWith("twitter4j.")) p.setProperty(name.substring(10), System.getProperty(name));
			}
			// A new configuration on each call, so properties set or cleared between tests take
			// effect the next time a factory is built.
			return new PropertyConfiguration(p, treePath);
		}

		/**
		 * Nothing is cached here, so there is nothing to release.
		 */
		public void dispose()
		{
		}
	}

	static
	{
		// Runs when the class loads, before any test builds a TwitterFactory, so the hook is in
		// place from the first use.
		System.setProperty("twitter4j.configurationFactory", FreshConfigurationFactory.class.getName());
	}

	private ContentResolver contacts;

	@Before
	public void registerContacts()
	{
		// The resolver is taken after registration, and inserts through it land in the same
		// provider the screen queries.
		Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
		contacts = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Stores a row in the contacts provider from column, value pairs. */
	private Uri insert(Uri table, Object... columnsAndValues)
	{
		ContentValues v = new ContentValues();
		// Arguments are read two at a time, so they must alternate column name and value. Every
		// value is stored as its String.valueOf text, so 1 becomes "1".
		for (int i = 0; i < columnsAndValues.length; i += 2)
		{
			v.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return contacts.insert(table, v);
	}

	private Uri contact(String name)
	{
		// The returned URI ends in the new contact id, which ContentUris.parseId reads for the
		// phone and email rows.
		return insert(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, name);
	}

	/** Taps the button and answers the contact picker it starts with the contact. */
	private static Intent pick(Activity s, int button, Uri contact)
	{
		// The first activity started must be the picker over all contacts; receiveResult then
		// delivers the chosen contact URI as if the user had picked it.
		s.findViewById(button).performClick();
		Intent picker = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.getData());
		shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		// Returns whatever the screen starts in reply, or null when it starts nothing, as for a
		// contact with no number or address.
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void textMessageGreetsThePickedContactAtTheirDefaultNumber()
	{
		UMPromoteScreen s = openFromMain("Ann", "Promote Health Suite");
		// Eve's number is super primary too, so a lookup that ignored the contact id could return
		// 555-0111 instead of Bob's number.
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, ContentUris.parseId(contact("Eve Moss")), Phone.NUMBER, "555-0111",
				Phone.IS_SUPER_PRIMARY, 1);
		Uri bob = contact("Bob Roy");
		// Bob has two numbers and only the second is marked super primary; that one, 555-0199,
		// must be used.
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, ContentUris.parseId(bob), Phone.NUMBER, "555-0100", Phone.IS_SUPER_PRIMARY, 0);
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, ContentUris.parseId(bob), Phone.NUMBER, "555-0199", Phone.IS_SUPER_PRIMARY, 1);

		Intent sms = pick(s, R.id.promoteByTextButton, bob);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0199", sms.getDataString());
		assertEquals("Hi Bob Roy" + INVITATION, sms.getStringExtra("sms_body"));

		// Cy Lee has no phone rows, so no SMS starts and a dialog names the contact.
		assertNull(pick(s, R.id.promoteByTextButton, contact("Cy Lee")));
		assertEquals("No phone number found for contact \"Cy Lee\"", dialogMessage());
	}

	@Test
	public void emailOffersTheMailClientsAMessageToThePickedContact()
	{
		UMPromoteScreen s = openFromMain("Ann", "Promote Health Suite");
		Uri bob = contact("Bob Roy");
		insert(Email.CONTENT_URI, Email.CONTACT_ID, ContentUris.parseId(bob), Email.ADDRESS, "bob@example.org");
		// Eve's address gives the screen a wrong row to avoid; only Bob's address may appear in
		// EXTRA_EMAIL.
		insert(Email.CONTENT_URI, Email.CONTACT_ID, ContentUris.parseId(contact("Eve Moss")), Email.ADDRESS, "eve@example.org");

		Intent chooser = pick(s, R.id.promoteByEmailButton, bob);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Choose an Email client", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "bob@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Cool new app for managing you health and medical information", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi Bob Roy" + INVITATION, mail.getStringExtra(Intent.EXTRA_TEXT));

		assertNull(pick(s, R.id.promoteByEmailButton, contact("Cy Lee")));
		assertEquals("No email address found for contact \"Cy Lee\"", dialogMessage());
	}

	@Test
	public void playStoreOpensTheAppsListing()
	{
		UMPromoteScreen s = openFromMain("Ann", "Promote Health Suite");
		s.findViewById(R.id.promoteByPlayStoreButton).performClick();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=iesd.mitgun.healthsuite", view.getDataString());
	}

	@Test
	public void twitterAuthorizationOpensTheAuthorizationPageOfAFreshRequestToken() throws Exception
	{
		// A local OAuth server with the same key and secret; the properties below point
		// twitter4j's request token and authorization URLs at it.
		TwitterOAuthServer twitter = new TwitterOAuthServer("hs-key", "hs-secret");
		System.setProperty("twitter4j.oauth.consumerKey", "hs-key");
		System.setProperty("twitter4j.oauth.consumerSecret", "hs-secret");
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter.requestTokenURL());
		System.setProperty("twitter4j.oauth.authorizationURL", twitter.authorizationURL());
		try
		{
			UMPromoteScreen s = openFromMain("Ann", "Promote Health Suite");
			s.findViewById(R.id.promoteByTwitterButton).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Twitter Authorization", shadowOf(d).getTitle().toString());
			// Nothing starts until the dialog's positive button is tapped.
			assertNull(shadowOf(s).getNextStartedActivity());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();

			// The page URL must carry an oauth_token value that the local server has issued, which
			// shows a fresh request token was fetched.
			Intent view = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			String prefix = twitter.authorizationURL() + "?oauth_token=";
			assertTrue(view.getDataString(), view.getDataString().startsWith(prefix));
			assertTrue(twitter.issued(view.getDataString().substring(prefix.length())));
		}
		finally
		{
			// Clears the properties even when an assertion fails, so other tests see no consumer
			// key, and stops the local server.
			for (String p : new String[] { "consumerKey", "consumerSecret", "requestTokenURL", "authorizationURL" })
			{
				System.clearProperty("twitter4j.oauth." + p);
			}
			twitter.stop();
		}
	}

	@Test
	public void twitterWithoutAConsumerKeySaysSo()
	{
		// No twitter4j.oauth properties are set here, so the freshly read configuration has no key
		// and the tap ends in a dialog with the missing-key message.
		UMPromoteScreen s = openFromMain("Ann", "Promote Health Suite");
		s.findViewById(R.id.promoteByTwitterButton).performClick();
		assertEquals("OAuth consumer key/secret is not set", dialogMessage());
	}
}
