/*
 * Shows the emergency contacts of the currently selected profile as a list, and lets the user add,
 * edit or delete them. The activity is the single click listener for the add button, the dialog
 * save buttons and each row's edit and delete buttons, and onClick routes each click by view ID.
 * State moves between steps through view tags: the save button carries its Dialog, the notes field
 * carries the mode string "add" or "edit", the name field carries the contact being edited, and
 * each row button carries its contact. After each successful add, edit or delete, the list is
 * rebuilt from the repository.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.repo.UMEmergencyContactRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.Arrays;
import java.util.List;

public class UMEmergencyContactsScreen extends Activity implements View.OnClickListener {
	/**
	 * Regular and bold typefaces are loaded once in init; the dialogs and the row adapter read
	 * them later, so init must run before any of those.
	 */
	private Typeface font = null;
	private Typeface boldFont = null;
	private Button addButton = null;
	/**
	 * Assigned in init before the first fill, and then refilled after every change the repository
	 * accepts.
	 */
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_contacts);
		init();
	}

	/**
	 * Starts analytics, styles the static labels, wires the add button to this activity's onClick,
	 * and loads the list. The layout must already be set by setContentView, or the findViewById
	 * calls here return null.
	 */
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		font = UMHealthSuiteUtility.getDefaultFont(this);
		boldFont = UMHealthSuiteUtility.getBoldFont(this);
		findTextView(R.id.emergencyContactsHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.emergencyContactsLabel).setTypeface(font);
		addButton = (Button)findViewById(R.id.addButton);
		addButton.setTypeface(font);
		addButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listView);
		fillEmergencyContactsList();
	}

	/**
	 * Switches between two adapters. When the profile has no contacts, a single hint message is
	 * shown with dividers hidden. Otherwise the rows are shown with one-pixel dividers. The
	 * divider height is set on every call because the list can move between the empty and
	 * non-empty states, for example after the last contact is deleted.
	 */
	private void fillEmergencyContactsList() {
		UMEmergencyContact[] contacts = UMEmergencyContactRepository.getEmergencyContactsForCurrentProfile(this);
		if (contacts.length == 0) {
			UMBlankAdapter adapter = new UMBlankAdapter(this, "You don't seem to have added any emergency contact records as yet. Tap on the + button above to add an emergency contact record");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		} else {
			// Arrays.asList gives a fixed-size list backed by the array; the adapter only reads
			// from it, and a change produces a new array and a new adapter.
			List<UMEmergencyContact> list = Arrays.asList(contacts);
			listView.setDividerHeight(1);
			UMEmergencyContactAdapter adapter = new UMEmergencyContactAdapter(list);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Analytics is stopped in onStop, so it is started again here when the activity comes
		// back. The first start happens in init.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	private final TextView findTextView(int id) {
		return (TextView)findViewById(id);
	}

	/**
	 * Dispatches on the clicked view's ID. The edit and delete branches read the contact that
	 * getView stored on the button. The save branch hands over the button itself, whose tag holds
	 * the dialog it belongs to.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.addButton) {
			showMasterDialogForAdd();
		} else if (id == R.id.saveButton) {
			Button saveButton = (Button)v;
			onSaveClicked(saveButton);
		} else if (id == R.id.editButton) {
			UMEmergencyContact contact = (UMEmergencyContact)v.getTag();
			onEditClicked(contact);
		} else if (id == R.id.deleteButton) {
			UMEmergencyContact contact = (UMEmergencyContact)v.getTag();
			onDeleteClicked(contact);
		}
	}

	/**
	 * Asks for confirmation before removing a contact. Only the "yes" listener touches the
	 * repository; "no" just closes the prompt.
	 */
	private void onDeleteClicked(final UMEmergencyContact contact) {
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The prompt is closed before the delete runs, so a failure shows its error
				// without the confirmation still on screen.
				dialog.dismiss();
				try {
					UMEmergencyContactRepository.deleteEmergencyContact(contact, UMEmergencyContactsScreen.this);
					Toast.makeText(UMEmergencyContactsScreen.this, "Emergency contact record deleted successfully", Toast.LENGTH_LONG).show();
					fillEmergencyContactsList();
				} catch (Throwable e) {
					// Uses the exception message when it has visible text, and falls back to
					// toString otherwise. For example, a NullPointerException with a null message
					// is reported as "java.lang.NullPointerException".
					String message = (e.getMessage() != null && e.getMessage().trim().length() > 0)? e.getMessage() : e.toString();
					UMHealthSuiteUtility.showError(message, UMEmergencyContactsScreen.this);
					Log.e("UMEmergencyContactsScreen.onDeleteClicked", message, e);
				}
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        };
		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected emergency contact record?", "Confirm", this, yesListener, noListener);
	}

	/**
	 * Builds the same dialog as the add path, but in "edit" mode and pre-filled from the given
	 * contact. The contact is kept on the name field's tag so the save path can recover its ID and
	 * creation date.
	 */
	private void onEditClicked(UMEmergencyContact contact) {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.emergency_contact_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		((TextView)view.findViewById(R.id.emergencyContactNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactRelationLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactHomePhoneLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactMobileLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactWorkPhoneLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactEmailLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress1Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress2Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress3Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactStateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactPostalLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactCountryLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		((CheckBox)view.findViewById(R.id.emergencyContactPrimaryContactBox)).setTypeface(font);
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		// This tag is the mode flag that onSaveClicked reads to choose between updating and
		// inserting.
		notesField.setTag("edit");
		Spinner emergencyContactCountryField = (Spinner)view.findViewById(R.id.emergencyContactCountryField);
		String[] countries = getResources().getStringArray(R.array.countryList2);
		List<String> countryList = Arrays.asList(countries);
		// The country list must be attached before the selection loop below, because that loop
		// walks the spinner's items through getCount and getItemAtPosition.
		UMStringAdapter adapter = new UMStringAdapter(countryList, this);
		emergencyContactCountryField.setAdapter(adapter);
		EditText emergencyContactNameField = (EditText)view.findViewById(R.id.emergencyContactNameField);
		// The contact being edited is kept here; onSaveClicked reads it back through the dialog to
		// build the updated record.
		emergencyContactNameField.setTag(contact);
		emergencyContactNameField.setText(contact.getContactName());
		EditText emergencyContactRelationField = (EditText)view.findViewById(R.id.emergencyContactRelationField);
		emergencyContactRelationField.setText(contact.getRelation());
		EditText emergencyContactHomePhoneField = (EditText)view.findViewById(R.id.emergencyContactHomePhoneField);
		emergencyContactHomePhoneField.setText(contact.getHomePhone());
		EditText emergencyContactMobileField = (EditText)view.findViewById(R.id.emergencyContactMobileField);
		emergencyContactMobileField.setText(contact.getMobile());
		EditText emergencyContactWorkPhoneField = (EditText)view.findViewById(R.id.emergencyContactWorkPhoneField);
		emergencyContactWorkPhoneField.setText(contact.getWorkPhone());
		EditText emergencyContactEmailField = (EditText)view.findViewById(R.id.emergencyContactEmailField);
		emergencyContactEmailField.setText(contact.getEmail());
		EditText emergencyContactAddress1Field = (EditText)view.findViewById(R.id.emergencyContactAddress1Field);
		emergencyContactAddress1Field.setText(contact.getAddress1());
		EditText emergencyContactAddress2Field = (EditText)view.findViewById(R.id.emergencyContactAddress2Field);
		emergencyContactAddress2Field.setText(contact.getAddress2());
		EditText emergencyContactAddress3Field = (EditText)view.findViewById(R.id.emergencyContactAddress3Field);
		emergencyContactAddress3Field.setText(contact.getAddress3());
		EditText emergencyContactStateField = (EditText)view.findViewById(R.id.emergencyContactStateField);
		emergencyContactStateField.setText(contact.getState());
		EditText emergencyContactPostalField = (EditText)view.findViewById(R.id.emergencyContactPostalField);
		emergencyContactPostalField.setText(contact.getPostal());
		int count = emergencyContactCountryField.getCount();
		String country = contact.getCountry();
		// A blank or missing country selects the first entry, which both save paths treat as "no
		// country".
		if (country == null || country.trim().length() == 0) {
			emergencyContactCountryField.setSelection(0);
		} else {
			// Matches ignore case and surrounding spaces, so a stored " india " selects an item
			// "India". If no item matches, the spinner's selection is left as it is.
			for (int i = 0; i < count; i++) {
				String c = (String)emergencyContactCountryField.getItemAtPosition(i);
				if (c.trim().equalsIgnoreCase(country.trim())) {
					emergencyContactCountryField.setSelection(i);
					break;
				}
			}
		}
		notesField.setText(contact.getNotes());
		((CheckBox)view.findViewById(R.id.emergencyContactPrimaryContactBox)).setChecked(contact.isPrimary());
		// The dialog's onCreate runs when show() is first called. There it installs the inflated
		// view and stretches the window to fill the screen in both directions.
		Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(view);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		// requestWindowFeature has to come before the content view is set. Calling it before
		// show() meets that rule, because setContentView only runs inside onCreate.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Gives onSaveClicked a way from the clicked button back to its dialog, so it can read the
		// form fields through dialog.findViewById.
		saveButton.setTag(dialog);
		dialog.show();
	}

	/**
	 * Reads the mode that was stored on the notes field and sends the click to the add or edit
	 * handler. The comparison ignores case and surrounding spaces. Any other tag value does
	 * nothing.
	 */
	private void onSaveClicked(Button b) {
		Dialog dialog = (Dialog)b.getTag();
		EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
		String mode = (String)notesField.getTag();
		if (mode.trim().equalsIgnoreCase("add")) {
			onAddEmergencyContact(dialog);
		} else if (mode.trim().equalsIgnoreCase("edit")) {
			EditText emergencyContactNameField = (EditText)dialog.findViewById(R.id.emergencyContactNameField);
			UMEmergencyContact contact = (UMEmergencyContact)emergencyContactNameField.getTag();
			onEditEmergencyContact(contact, dialog);
		}
	}

	/**
	 * Requires a non-blank name. If it is blank, it shows an error, focuses the name field and
	 * keeps the dialog open. Otherwise it builds a fresh contact from the form instead of changing
	 * the tagged one, so the list row's object stays untouched if the repository rejects the
	 * change.
	 */
	private void onEditEmergencyContact(UMEmergencyContact contact, Dialog dialog) {
		EditText emergencyContactNameField = (EditText)dialog.findViewById(R.id.emergencyContactNameField);
		String contactName = emergencyContactNameField.getText().toString();
		if (contactName == null || contactName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the contact name", this);
			emergencyContactNameField.requestFocus();
		} else {
			UMEmergencyContact newContact = new UMEmergencyContact();
			// The ID and creation date come from the stored record, while the profile ID is taken
			// from the profile selected now, not from the original contact.
			newContact.setContactID(contact.getContactID());
			newContact.setCreatedDate(contact.getCreatedDate());
			newContact.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			newContact.setContactName(contactName);
			EditText emergencyContactRelationField = (EditText)dialog.findViewById(R.id.emergencyContactRelationField);
			newContact.setRelation(emergencyContactRelationField.getText().toString());
			EditText emergencyContactHomePhoneField = (EditText)dialog.findViewById(R.id.emergencyContactHomePhoneField);
			newContact.setHomePhone(emergencyContactHomePhoneField.getText().toString());
			EditText emergencyContactMobileField = (EditText)dialog.findViewById(R.id.emergencyContactMobileField);
			newContact.setMobile(emergencyContactMobileField.getText().toString());
			EditText emergencyContactWorkPhoneField = (EditText)dialog.findViewById(R.id.emergencyContactWorkPhoneField);
			newContact.setWorkPhone(emergencyContactWorkPhoneField.getText().toString());
			EditText emergencyContactEmailField = (EditText)dialog.findViewById(R.id.emergencyContactEmailField);
			newContact.setEmail(emergencyContactEmailField.getText().toString());
			EditText emergencyContactAddress1Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress1Field);
			newContact.setAddress1(emergencyContactAddress1Field.getText().toString());
			EditText emergencyContactAddress2Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress2Field);
			newContact.setAddress2(emergencyContactAddress2Field.getText().toString());
			EditText emergencyContactAddress3Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress3Field);
			newContact.setAddress3(emergencyContactAddress3Field.getText().toString());
			EditText emergencyContactStateField = (EditText)dialog.findViewById(R.id.emergencyContactStateField);
			newContact.setState(emergencyContactStateField.getText().toString());
			EditText emergencyContactPostalField = (EditText)dialog.findViewById(R.id.emergencyContactPostalField);
			newContact.setPostal(emergencyContactPostalField.getText().toString());
			Spinner emergencyContactCountryField = (Spinner)dialog.findViewById(R.id.emergencyContactCountryField);
			int pos = emergencyContactCountryField.getSelectedItemPosition();
			// Position 0 stands for "no country" and is saved as null. For example, selecting
			// position 3 stores the string at index 3 of the country list.
			if (pos > 0) {
				String country = (String)emergencyContactCountryField.getItemAtPosition(pos);
				newContact.setCountry(country);
			} else {
				newContact.setCountry(null);
			}
			EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
			newContact.setNotes(notesField.getText().toString());
			CheckBox emergencyContactPrimaryContactBox = (CheckBox)dialog.findViewById(R.id.emergencyContactPrimaryContactBox);
			newContact.setPrimary(emergencyContactPrimaryContactBox.isChecked());
			try {
				UMEmergencyContactRepository.editEmergencyContact(newContact, this);
				// The dialog is dismissed only after the repository call returns. On failure the
				// catch block shows the error and the user's input stays in the open dialog.
				dialog.dismiss();
				Toast.makeText(this, "Emergency contact record edited successfully", Toast.LENGTH_LONG).show();
				fillEmergencyContactsList();
			} catch (Throwable e) {
				String message = (e.getMessage() != null && e.getMessage().trim().length() > 0)? e.getMessage() : e.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("UMEmergencyContactsScreen.onEditEmergencyContact", message, e);
			}
		}
	}

	/**
	 * Same validation and field mapping as the edit path. The difference is that the record starts
	 * with contact ID 0 and no creation date, because there is no stored record to copy them from.
	 */
	private void onAddEmergencyContact(Dialog dialog) {
		EditText emergencyContactNameField = (EditText)dialog.findViewById(R.id.emergencyContactNameField);
		String contactName = emergencyContactNameField.getText().toString();
		if (contactName == null || contactName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the contact name", this);
			emergencyContactNameField.requestFocus();
		} else {
			UMEmergencyContact contact = new UMEmergencyContact();
			contact.setContactID(0);
			contact.setCreatedDate(null);
			contact.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			contact.setContactName(contactName);
			EditText emergencyContactRelationField = (EditText)dialog.findViewById(R.id.emergencyContactRelationField);
			contact.setRelation(emergencyContactRelationField.getText().toString());
			EditText emergencyContactHomePhoneField = (EditText)dialog.findViewById(R.id.emergencyContactHomePhoneField);
			contact.setHomePhone(emergencyContactHomePhoneField.getText().toString());
			EditText emergencyContactMobileField = (EditText)dialog.findViewById(R.id.emergencyContactMobileField);
			contact.setMobile(emergencyContactMobileField.getText().toString());
			EditText emergencyContactWorkPhoneField = (EditText)dialog.findViewById(R.id.emergencyContactWorkPhoneField);
			contact.setWorkPhone(emergencyContactWorkPhoneField.getText().toString());
			EditText emergencyContactEmailField = (EditText)dialog.findViewById(R.id.emergencyContactEmailField);
			contact.setEmail(emergencyContactEmailField.getText().toString());
			EditText emergencyContactAddress1Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress1Field);
			contact.setAddress1(emergencyContactAddress1Field.getText().toString());
			EditText emergencyContactAddress2Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress2Field);
			contact.setAddress2(emergencyContactAddress2Field.getText().toString());
			EditText emergencyContactAddress3Field = (EditText)dialog.findViewById(R.id.emergencyContactAddress3Field);
			contact.setAddress3(emergencyContactAddress3Field.getText().toString());
			EditText emergencyContactStateField = (EditText)dialog.findViewById(R.id.emergencyContactStateField);
			contact.setState(emergencyContactStateField.getText().toString());
			EditText emergencyContactPostalField = (EditText)dialog.findViewById(R.id.emergencyContactPostalField);
			contact.setPostal(emergencyContactPostalField.getText().toString());
			Spinner emergencyContactCountryField = (Spinner)dialog.findViewById(R.id.emergencyContactCountryField);
			int pos = emergencyContactCountryField.getSelectedItemPosition();
			if (pos > 0) {
				String country = (String)emergencyContactCountryField.getItemAtPosition(pos);
				contact.setCountry(country);
			} else {
				// As in the edit path, the first spinner entry means no country and is stored as
				// null.
				contact.setCountry(null);
			}
			EditText notesField = (EditText)dialog.findViewById(R.id.notesField);
			contact.setNotes(notesField.getText().toString());
			CheckBox emergencyContactPrimaryContactBox = (CheckBox)dialog.findViewById(R.id.emergencyContactPrimaryContactBox);
			contact.setPrimary(emergencyContactPrimaryContactBox.isChecked());
			try {
				UMEmergencyContactRepository.addEmergencyContact(contact, this);
				// As with editing, a failure leaves the dialog open with its input, and the list
				// is refreshed only on success.
				dialog.dismiss();
				Toast.makeText(this, "Emergency contact record added successfully", Toast.LENGTH_LONG).show();
				fillEmergencyContactsList();
			} catch (Throwable e) {
				String message = (e.getMessage() != null && e.getMessage().trim().length() > 0)? e.getMessage() : e.toString();
				UMHealthSuiteUtility.showError(message, this);
				Log.e("UMEmergencyContactsScreen.onAddEmergencyContact", message, e);
			}
		}
	}

	/**
	 * Builds the contact form in a full-screen, title-less dialog with empty fields. It tags the
	 * notes field with "add" and the save button with the dialog, so that onSaveClicked takes the
	 * insert path.
	 */
	private void showMasterDialogForAdd() {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.emergency_contact_master, null);
		((TextView)view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		((TextView)view.findViewById(R.id.emergencyContactNameLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactRelationLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactHomePhoneLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactMobileLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactWorkPhoneLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactEmailLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress1Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress2Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactAddress3Label)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactStateLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactPostalLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.emergencyContactCountryLabel)).setTypeface(font);
		((TextView)view.findViewById(R.id.notesLabel)).setTypeface(font);
		((CheckBox)view.findViewById(R.id.emergencyContactPrimaryContactBox)).setTypeface(font);
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText)view.findViewById(R.id.notesField);
		notesField.setTag("add");
		Spinner emergencyContactCountryField = (Spinner)view.findViewById(R.id.emergencyContactCountryField);
		String[] countries = getResources().getStringArray(R.array.countryList2);
		List<String> countryList = Arrays.asList(countries);
		UMStringAdapter adapter = new UMStringAdapter(countryList, this);
		emergencyContactCountryField.setAdapter(adapter);
		Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(view);
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(params);
			}
		};
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveButton.setTag(dialog);
		dialog.show();		
	}

	/**
	 * Row adapter for the non-empty list. getView below builds every row itself from the contact's
	 * fields, replacing the superclass's row creation, and binds each row's buttons back to the
	 * activity.
	 */
	private class UMEmergencyContactAdapter extends ArrayAdapter<UMEmergencyContact> {
		private List<UMEmergencyContact> list = null;
		private LayoutInflater inflater = null;

		private UMEmergencyContactAdapter(List<UMEmergencyContact> list) {
			// The layout and text view IDs given to the superclass match the ones getView
			// inflates. getItem(position) comes from the superclass and reads the same list.
			super(UMEmergencyContactsScreen.this, R.layout.emergency_contact_item, R.id.emergencyContactNameField, list);
			this.list = list;
			inflater = LayoutInflater.from(UMEmergencyContactsScreen.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public int getViewTypeCount() {
			// Each position is reported as its own view type, with at least one type so an empty
			// list is still valid. For example, with 4 contacts there are 4 types, numbered 0 to
			// 3.
			return (this.list.size() > 0)? this.list.size() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			// With one type per position, ListView only passes back a convertView that was built
			// earlier for the same position.
			return position;
		}

		/**
		 * Uses the holder pattern. A new row is inflated once, its child views are cached in a
		 * holder stored on the row's tag, and later calls reuse those cached views. Text,
		 * typefaces and button bindings are applied again on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView emergencyContactNameField;
			TextView emergencyContactEmailField;
			TextView emergencyContactStateField;
			TextView emergencyContactCountryField;
			TextView notesField;
			Button editButton;
			Button deleteButton;
			UMEmergencyContact contact = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.emergency_contact_item, null);
				emergencyContactNameField = (TextView)convertView.findViewById(R.id.emergencyContactNameField);
				emergencyContactEmailField = (TextView)convertView.findViewById(R.id.emergencyContactEmailField);
				emergencyContactStateField = (TextView)convertView.findViewById(R.id.emergencyContactStateField);
				emergencyContactCountryField = (TextView)convertView.findViewById(R.id.emergencyContactCountryField);
				notesField = (TextView)convertView.findViewById(R.id.notesField);
				editButton = (Button)convertView.findViewById(R.id.editButton);
				deleteButton = (Button)convertView.findViewById(R.id.deleteButton);
				final UMEmergencyContactHolder holder = new UMEmergencyContactHolder();
				holder.emergencyContactNameField = emergencyContactNameField;
				holder.emergencyContactEmailField = emergencyContactEmailField;
				holder.emergencyContactStateField = emergencyContactStateField;
				holder.emergencyContactCountryField = emergencyContactCountryField;
				holder.notesField = notesField;
				holder.editButton = editButton;
				holder.deleteButton = deleteButton;
				convertView.setTag(holder);
			} else {
				final UMEmergencyContactHolder holder = (UMEmergencyContactHolder)convertView.getTag();
				emergencyContactNameField = holder.emergencyContactNameField;
				emergencyContactEmailField = holder.emergencyContactEmailField;
				emergencyContactStateField = holder.emergencyContactStateField;
				emergencyContactCountryField = holder.emergencyContactCountryField;
				notesField = holder.notesField;
				editButton = holder.editButton;
				deleteButton = holder.deleteButton;
			}
			// The tags are reset on every bind so that edit and delete always act on the contact
			// now shown in this row, not on the one the view was first built for.
			editButton.setTag(contact);
			deleteButton.setTag(contact);
			editButton.setOnClickListener(UMEmergencyContactsScreen.this);
			deleteButton.setOnClickListener(UMEmergencyContactsScreen.this);
			emergencyContactNameField.setTypeface(font);
			emergencyContactEmailField.setTypeface(font);
			emergencyContactStateField.setTypeface(font);
			emergencyContactCountryField.setTypeface(font);
			notesField.setTypeface(font);
			// Primary contacts get a " (Primary)" suffix, for example "Jane" is shown as "Jane
			// (Primary)".
			if (contact.isPrimary()) {
				emergencyContactNameField.setText(contact.getContactName() + " (Primary)");
			} else {
				emergencyContactNameField.setText(contact.getContactName());
			}
			String email = contact.getEmail();
			// Optional fields are cleared and hidden when null or only whitespace, so a contact
			// without an email takes up no space for it.
			if (email == null || email.trim().length() == 0) {
				emergencyContactEmailField.setText("");
				emergencyContactEmailField.setVisibility(View.GONE);
			} else {
				emergencyContactEmailField.setText(email);
			}
			String state = contact.getState();			
			if (state == null || state.trim().length() == 0) {
				emergencyContactStateField.setText("");
				emergencyContactStateField.setVisibility(View.GONE);
			} else {
				emergencyContactStateField.setText(state);
			}
			String country = contact.getCountry();			
			if (country == null || country.trim().length() == 0) {
				emergencyContactCountryField.setText("");
				emergencyContactCountryField.setVisibility(View.GONE);
			} else {
				emergencyContactCountryField.setText(country);
			}
			String notes = contact.getNotes();			
			if (notes == null || notes.trim().length() == 0) {
				notesField.setText("");
				notesField.setVisibility(View.GONE);
			} else {
				notesField.setText(notes);
			}
			return convertView;
		}
	}

	/**
	 * Cached child views for one list row, kept in the row's tag. This saves a findViewById lookup
	 * each time the row is bound.
	 */
	private class UMEmergencyContactHolder {
		private TextView emergencyContactNameField = null;
		private TextView emergencyContactEmailField = null;
		private TextView emergencyContactStateField = null;
		private TextView emergencyContactCountryField = null;
		private TextView notesField = null;
		private Button editButton = null;
		private Button deleteButton = null;
	}
}
