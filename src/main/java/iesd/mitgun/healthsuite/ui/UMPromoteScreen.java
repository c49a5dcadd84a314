/*
 * Offers four ways to recommend the app: a text message or an email to a contact picked from the
 * address book, opening the app's store listing, or Twitter authorization. onClick routes each
 * button to its handler. The text and email paths start the contact picker with request codes 1
 * and 2, and onActivityResult uses those same codes to pass the picked contact's URI to
 * onContactFetchedForTextMessage or onContactFetchedForEmail. Those two methods look up the
 * contact's id and name, then a phone number or email address, and fire an SMS or email intent
 * with a fixed invitation message. The Twitter path gets an OAuth request token and, after the
 * user confirms a dialog, opens its authorization URL in a browser.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class UMPromoteScreen extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promote);
		init();
	}
	
	/**
	 * Gives the header the bold font and the four text blocks and buttons the default font. It
	 * registers this activity as the click listener of all four buttons, so every tap lands in
	 * onClick.
	 */
	private void init() {
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		Typeface font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		findTextView(R.id.promoteText1).setTypeface(font);
		findTextView(R.id.promoteText2).setTypeface(font);
		findTextView(R.id.promoteText3).setTypeface(font);
		findTextView(R.id.promoteText4).setTypeface(font);
		
		Button promoteByTextButton = (Button) findViewById(R.id.promoteByTextButton);
		promoteByTextButton.setOnClickListener(this);
		promoteByTextButton.setTypeface(font);
		
		Button promoteByEmailButton = (Button) findViewById(R.id.promoteByEmailButton);
		promoteByEmailButton.setOnClickListener(this);
		promoteByEmailButton.setTypeface(font);
		
		Button promoteByPlayStoreButton = (Button) findViewById(R.id.promoteByPlayStoreButton);
		promoteByPlayStoreButton.setOnClickListener(this);
		promoteByPlayStoreButton.setTypeface(font);
		
		Button promoteByTwitterButton = (Button) findViewById(R.id.promoteByTwitterButton);
		promoteByTwitterButton.setOnClickListener(this);
		promoteByTwitterButton.setTypeface(font);
	}
	
	private final TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}
	
	public void onClick(View view) {
		int id = view.getId();
		// A view id other than the four buttons matches no case and is ignored.
		switch (id) {
			case R.id.promoteByTextButton :
				onPromoteByTextClicked();
				break;
			case R.id.promoteByEmailButton :
				onPromoteByEmailClicked();
				break;
			case R.id.promoteByPlayStoreButton :
				onPromoteByPlayStoreClicked();
				break;
			case R.id.promoteByTwitterButton :
				onPromoteByTwitterClicked();
				break;
		}
	}
	
	private void onPromoteByTwitterClicked() {
		// The factory is given no explicit settings here. If no consumer key/secret is configured,
		// getOAuthRequestToken throws IllegalStateException, which the first catch block handles.
		Twitter twitter = new TwitterFactory().getInstance();
		try {
			// Fetching the request token is a network round trip, and its authorization URL is
			// what the browser opens later.
			RequestToken requestToken = twitter.getOAuthRequestToken();
			Log.i("HealthSuite.UMPromoteScreen.onPromoteByTwitterClicked", "Got requestToken");
			
			// No access token is obtained, so the helper receives null and works from the request
			// token alone.
			AccessToken accessToken = null;
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					onPromoteByTwitterClickedHelper(twitter, requestToken, accessToken);
				}
			};
			
			// The browser opens only when the user presses OK. Cancelling the dialog, which is
			// allowed, drops the request token and nothing more happens.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("Twitter Authorization")
					.setCancelable(true)
					.setMessage("Please grant access to your account on the browser window that opens following this message")
					.setPositiveButton("OK", listener).create();
			dialog.show();
			
		} catch (IllegalStateException t) {
			// An IllegalStateException with authorization disabled means no consumer credentials
			// were set, so a specific message replaces the exception text.
			if (!twitter.getAuthorization().isEnabled()) {
				UMHealthSuiteUtility.showError("OAuth consumer key/secret is not set", this);
			} else {
				// Falls back to toString when the message is null or blank, so the error dialog
				// never shows empty text. For example, a message of "  " is replaced by the class
				// name followed by that blank message.
				String msg = null;
				if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
					msg = t.getMessage();
				} else {
					msg = t.toString();
				}
				UMHealthSuiteUtility.showError(msg, this);
				Log.e("HealthSuite.UMPromoteScreen.onPromoteByTwitterClicked", msg, t);
			}
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealtSuite.UMPromoteScreen.onPromoteByTwitterClicked", message, t);
		}		
	}
	
	/**
	 * Opens the request token's authorization URL with ACTION_VIEW so a browser handles it. The
	 * twitter and accessToken parameters are not read.
	 */
	private void onPromoteByTwitterClickedHelper(Twitter twitter, RequestToken requestToken, AccessToken accessToken) {
		String url = requestToken.getAuthorizationURL();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
	private void onPromoteByTextClicked() {
		// Request code 1 marks a pick for a text message, and onActivityResult relies on this
		// value.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, meaning any resultCode other than RESULT_OK, and unknown request codes
		// are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			onContactFetchedForTextMessage(uri);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			onContactFetchedForEmail(uri);
		}
	}
	
	private void onContactFetchedForEmail(Uri uri) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		try {
			// contactId stays -1 if the picked URI yields no row. The email query then matches
			// nothing and the "no email address" error is shown.
			long contactId = -1;
			String displayName = "";
			cursor = contentResolver.query(uri,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			// The break limits the body to one pass, so only the first row is read: column 0 is
			// _ID and column 1 is DISPLAY_NAME, following the projection.
			while (cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
				displayName = cursor.getString(1);
				break;
			}
			// The first cursor is closed before the variable is reused, because the finally block
			// only sees whichever cursor the variable holds last.
			if (cursor != null) {
				if (!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
			String email = null;
			// Scans every email row of the contact using a bound parameter. email ends up holding
			// the last row's address; for example, with two addresses the second one is used.
			cursor = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
					new String[] { contactId + "" }, null);
			while (cursor.moveToNext()) {
				email = cursor.getString(cursor.getColumnIndex(Email.DATA));
			}
			
			if (cursor != null) {
				if (!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
			
			if (email != null) {
				// The greeting uses the display name, or nothing if the contact has none, followed
				// by the fixed invitation text with the store link.
				StringBuffer msg = new StringBuffer("Hi ").append((displayName == null ? "" : displayName)).
								   append("\nI am using Health Suite, a cool new application for managing my health and medical" +
								   		" information. I think you should check it out too, from http://play.google.com/store/apps/details?id=iesd.mitgun.healthsuite");
					
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Cool new app for managing you health and medical information");
				intent.putExtra(Intent.EXTRA_TEXT, msg.toString());
				// The message/rfc822 type steers the chooser toward email apps.
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, "Choose an Email client"));
			} else {
				UMHealthSuiteUtility.showError("No email address found for contact \"" + displayName + "\"", this);
			}
			
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMPromoteScreen.onContactFetchedForTextMessage", message, t);
		} finally {
			// Closes whichever cursor is still open if an exception interrupted the steps above.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	private void onContactFetchedForTextMessage(Uri uri) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		try {
			long contactId = -1;
			String displayName = "";
			cursor = contentResolver.query(uri,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			while (cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
				displayName = cursor.getString(1);
				break;
			}
			
			if (cursor != null) {
				if (!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
			// The contact id is concatenated into the selection. Ordering by IS_SUPER_PRIMARY
			// descending puts the default number first, so the single row read below is the
			// preferred number when the contact has one set.
			cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
					Phone.CONTACT_ID + "=" + contactId, null, Phone.IS_SUPER_PRIMARY + " DESC");
			
			String phone = null;
			while (cursor.moveToFirst()) {
				phone = cursor.getString(0);
				break;
			}
			
			if (cursor != null) {
				if (!cursor.isClosed())
					cursor.close();
				cursor = null;
			}
			
			if (phone != null) {
				StringBuffer msg = new StringBuffer("Hi ").append((displayName == null ? "" : displayName)).
								   append("\nI am using Health Suite, a cool new application for managing my health and medical" +
								   		" information. I think you should check it out too, from http://play.google.com/store/apps/details?id=iesd.mitgun.healthsuite");
					
				// The smsto: URI addresses the picked number and the sms_body extra pre-fills the
				// text. The user still sends it from the messaging app.
				Uri smsUri = Uri.parse("smsto:" + phone);
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				smsIntent.putExtra("sms_body", msg.toString());
				startActivity(smsIntent);
			} else {
				UMHealthSuiteUtility.showError("No phone number found for contact \"" + displayName + "\"", this);
			}
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMPromoteScreen.onContactFetchedForTextMessage", message, t);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	private void onPromoteByEmailClicked() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Request code 2 marks a pick for email and matches the second branch of onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	private void onPromoteByPlayStoreClicked() {
		try {
			// Tries the store app's market: scheme first. If no activity handles it, the
			// ActivityNotFoundException branch opens the web listing with a plain http URI
			// instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=iesd.mitgun.healthsuite"));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=iesd.mitgun.healthsuite"));
			startActivity(intent);
		}
	}
	
}
