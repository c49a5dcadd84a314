/*
 * Shows the selected profile's blood pressure records in a list and lets the user add, edit and
 * delete them through dialogs. init loads the fonts and date format, then
 * fillBloodPressureRecordsList asks the repository for records and installs either a blank message
 * adapter or the inner row adapter; each successful add, edit or delete calls it again to rebuild
 * the list. One onClick receives the add, save, edit and delete buttons and dispatches on view ID.
 * Views carry state in tags: each row's edit and delete buttons hold their record, the dialog's
 * save button holds its Dialog, the notes field holds the mode "add" or "edit", and in edit mode
 * the systolic field holds the original record. Dates travel as strings in the configured date
 * pattern, and times as "hh:mm a" strings.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMBloodPressure;
import iesd.mitgun.healthsuite.repo.UMBloodPressureRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides the UI to manage blood pressure records
 */
public class UMManageBloodPressureScreen extends Activity implements
		View.OnClickListener {

	/**
	 * Typefaces are loaded once in init and applied to the screen, to the dialog labels and to
	 * every list row. They stay null until init runs, so init must run before any dialog or row is
	 * built.
	 */
	private Typeface boldFont = null;
	private Typeface font = null;
	private ListView listView = null;
	/**
	 * Pattern from UMHealthSuiteUtility. onEditClicked uses it to parse a record's stored reading
	 * date, and the save methods use it to format the picker's date, so parsing matches what was
	 * saved only while this pattern stays the same.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_blood_pressure);
		init();
	}

	/**
	 * Initialize the UI for display
	 */
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		this.dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		this.boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.manageBloodPressureHeaderLabel).setTypeface(
				this.boldFont);
		findTextView(R.id.manageBloodPressureLabel).setTypeface(this.font);
		Button addButton = (Button) findViewById(R.id.addButton);
		addButton.setTypeface(this.font);
		addButton.setOnClickListener(this);
		this.listView = (ListView) findViewById(R.id.listView);
		// The list view must be looked up before this call, because the fill method sets the
		// adapter on it.
		fillBloodPressureRecordsList();
	}

	/**
	 * Fills up the list of blood pressure records. If there are no records, a
	 * "blank" list indicating this is displayed
	 */
	private void fillBloodPressureRecordsList() {
		// The code relies on the repository returning a non-null array for the current profile,
		// because an empty array is what selects the blank message.
		UMBloodPressure[] pressures = UMBloodPressureRepository
				.getBloodPressureRecordsForCurrentProfile(this);
		// With no records, a UMBlankAdapter shows one explanatory message instead of rows, and the
		// divider height is set to zero so no line is drawn. The other branch sets the divider
		// back to 1, because the same list view is reused on every refresh.
		if (pressures.length == 0) {
			UMBlankAdapter adapter = new UMBlankAdapter(
					this,
					"You don't seem to have added any blood pressure measurement records as yet. Tap on the + button above to add a blood pressure measurement record");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		} else {
			// Arrays.asList wraps the array as a fixed-size list that the adapter can read but not
			// grow or shrink. Each refresh builds a new adapter instead of changing this list.
			List<UMBloodPressure> list = Arrays.asList(pressures);
			listView.setDividerHeight(1);
			UMBloodPressureAdapter adapter = new UMBloodPressureAdapter(list);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart after onStop starts analytics again, because onCreate, and so init, does not
		// run on a restart.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with startAnalyticsEngine in init, which runs from onCreate, or in onRestart.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Convenience method to help find any type of a TextView in the current
	 * layout.
	 * 
	 * @param id
	 *            the ID of the view to be found
	 * @return the discovered view
	 */
	private final TextView findTextView(final int id) {
		// The cast throws ClassCastException if the ID belongs to a view that is not a TextView.
		return (TextView) this.findViewById(id);
	}

	/**
	 * One listener serves the screen's add button, the dialog's save button and each row's edit
	 * and delete buttons, told apart by view ID. Any other ID is ignored.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.addButton) {
			this.showMasterDialogForAdd();
		} else if (id == R.id.saveButton) {
			this.onSaveClicked((Button) view);
		} else if (id == R.id.editButton) {
			// The row adapter stores the row's record in the button's tag, so the clicked record
			// is recovered without looking up its list position.
			UMBloodPressure pressure = (UMBloodPressure) view.getTag();
			this.onEditClicked(pressure);
		} else if (id == R.id.deleteButton) {
			final UMBloodPressure pressure = (UMBloodPressure) view.getTag();
			this.onDeleteClicked(pressure);
		}
	}

	/**
	 * User has chosen to delete the selected blood pressure measurement record
	 * 
	 * @param pressure
	 *            the blood pressure measurement record selected for deletion
	 */
	private void onDeleteClicked(final UMBloodPressure pressure) {
		// This runs only when the user confirms. The confirm box is dismissed first, then the
		// record is deleted and the list rebuilt, so any failure shows as a separate error after
		// the confirm box has closed.
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					UMBloodPressureRepository.deleteBloodPressure(pressure,
							UMManageBloodPressureScreen.this);
					Toast.makeText(
							UMManageBloodPressureScreen.this,
							"Blood pressure measurement record deleted successfully",
							Toast.LENGTH_LONG).show();
					// Rebuilding fetches the records from the repository again. Deleting the last
					// record switches the list to the blank message.
					fillBloodPressureRecordsList();
				} catch (Throwable t) {
					// Uses the exception's message when it has non-blank text, otherwise its
					// toString, which names the exception class, so the error shown is never
					// empty. Every catch block in this class uses the same pattern.
					String message = null;
					if (t.getMessage() != null
							&& t.getMessage().trim().length() > 0) {
						message = t.getMessage();
					} else {
						message = t.toString();
					}
					UMHealthSuiteUtility.showError(message,
							UMManageBloodPressureScreen.this);
					Log.e("UMManageBloodPressureScreen.onDeleteClicked",
							message, t);
				}
			}

		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		};
		// Choosing no only dismisses the box, leaving the record and the list unchanged.
		UMHealthSuiteUtility
				.confirm("Are you sure you want to delete the selected blood pressure measurement record?",
						"Confirm", this, yesListener, noListener);
	}

	/**
	 * User has chosen to edit a blood pressure measurement record
	 * 
	 * @param pressure
	 *            the blood pressure measurement record to be edited
	 */
	private void onEditClicked(final UMBloodPressure pressure) {
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflates the same layout as the add dialog. Add and edit differ only in the header text,
		// the notes tag, the tagged record and the prefilled values.
		final View view = inflater.inflate(R.layout.blood_pressure_master, null);
		((TextView) view.findViewById(R.id.headerLabel))
				.setTypeface(this.boldFont);
		((TextView) view.findViewById(R.id.systolicMeasurementLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.diastolicMeasurementLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressureDateRecordedLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressureTimeRecordedLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressurePulseRateLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.headerLabel))
				.setText("Edit Blood Pressure Record");
		EditText bloodPressureTimeRecordedField = (EditText) view
				.findViewById(R.id.bloodPressureTimeRecordedField);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(System.currentTimeMillis());
		// "hh:mm a" gives a 12-hour clock with an AM/PM marker in the US locale, so 14:05 becomes
		// "02:05 PM". The record's stored time replaces this current time further down.
		SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
		String time = fmt.format(c.getTime());
		bloodPressureTimeRecordedField.setText(time);
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// onSaveClicked reads this mode string to send the save to onEditBloodPressureRecord
		// instead of the add path.
		notesField.setTag("edit");
		EditText systolicMeasurementField = (EditText) view
				.findViewById(R.id.systolicMeasurementField);
		// The original record rides on the systolic field's tag so onSaveClicked can pass it to
		// the edit method, which copies its entry ID and created date.
		systolicMeasurementField.setTag(pressure);
		// The stored values are prefilled as they are, for example 120.7 stays 120.7. Editing and
		// saving without changes therefore stores the same values.
		double systole = pressure.getSystole();
		systolicMeasurementField.setText(String.valueOf(systole));
		EditText diastolicMeasurementField = (EditText) view
				.findViewById(R.id.diastolicMeasurementField);
		double diastole = pressure.getDiastole();
		diastolicMeasurementField.setText(String.valueOf(diastole));
		EditText bloodPressurePulseRateField = (EditText) view
				.findViewById(R.id.bloodPressurePulseRateField);
		double pulseRate = pressure.getPulseRate();
		bloodPressurePulseRateField.setText(String.valueOf(pulseRate));
		DatePicker bloodPressureDateField = (DatePicker) view
				.findViewById(R.id.bloodPressureDateField);
		// Parses the stored reading date with the same pattern the save methods format with.
		// Calendar and DatePicker both number months from 0, so the month passes straight through.
		SimpleDateFormat parser = new SimpleDateFormat(this.dateFormat,
				Locale.US);
		try {
			Date date = parser.parse(pressure.getReadingDate());
			Calendar recordedCalendar = Calendar.getInstance();
			recordedCalendar.clear();
			recordedCalendar.setTime(date);
			int day = recordedCalendar.get(Calendar.DAY_OF_MONTH);
			int month = recordedCalendar.get(Calendar.MONTH);
			int year = recordedCalendar.get(Calendar.YEAR);
			bloodPressureDateField.updateDate(year, month, day);
		} catch (ParseException t) {
			// Reached when the stored date text does not match the current pattern. An error is
			// shown, but the dialog still opens with the picker on its initial date, so saving
			// would store that date.
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMManageBloodPressureScreen.onEditClicked", message, t);
		}
		// The stored time text overwrites the current-time default set above, so an edit shows the
		// record's own time.
		bloodPressureTimeRecordedField.setText(pressure.getReadingTime());
		notesField.setText(pressure.getNotes());
		// The anonymous Dialog applies its content view and full-screen size in onCreate, which
		// runs when show is called.
		Dialog dialog = new Dialog(this) {

			protected void onCreate(android.os.Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				WindowManager.LayoutParams params = this.getWindow()
						.getAttributes();
				// FILL_PARENT on both axes makes the dialog window fill the screen instead of
				// wrapping its content.
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				this.getWindow().setAttributes(params);
			}

		};
		dialog.setCancelable(true);
		// requestWindowFeature has to come before setContentView. That holds here because the
		// content view is set only in the dialog's onCreate, which runs later during show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The save button keeps the dialog in its tag so onSaveClicked can reach the dialog's
		// fields. The tag has to be set before the user can tap save.
		saveButton.setTag(dialog);
		dialog.show();
	}

	/**
	 * User has chosen to save an edited or added blood pressure measurement
	 * record
	 * 
	 * @param b
	 *            the save button
	 */
	private void onSaveClicked(Button b) {
		// Fields are found through the dialog rather than the activity, because the form lives in
		// the dialog's window.
		Dialog dialog = (Dialog) b.getTag();
		EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
		String mode = (String) notesField.getTag();
		// The mode is trimmed and compared ignoring case. A tag other than "add" or "edit" makes
		// the tap do nothing.
		if (mode.trim().equalsIgnoreCase("add")) {
			this.onAddBloodPressureRecord(dialog);
		} else if (mode.trim().equalsIgnoreCase("edit")) {
			EditText systolicMeasurementField = (EditText) dialog
					.findViewById(R.id.systolicMeasurementField);
			UMBloodPressure pressure = (UMBloodPressure) systolicMeasurementField
					.getTag();
			this.onEditBloodPressureRecord(pressure, dialog);
		}
	}

	/**
	 * User has chosen to save an edited blood pressure measurement record
	 * 
	 * @param pressure
	 *            the original blood pressure measurement record before editing
	 * @param dialog
	 *            the edit dialog which contains the edited values
	 */
	private void onEditBloodPressureRecord(UMBloodPressure pressure,
			Dialog dialog) {
		EditText systolicMeasurementField = (EditText) dialog
				.findViewById(R.id.systolicMeasurementField);
		// Fields are checked in a fixed order: systolic, diastolic, pulse, then time. The first
		// one that is empty after trimming gets an error and focus, and the method returns with
		// the dialog still open. Non-numeric text passes this check and fails later in
		// parseDouble.
		String sys = systolicMeasurementField.getText().toString();
		if (sys == null || sys.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the systolic measurement value", this);
			systolicMeasurementField.requestFocus();
			return;
		}
		EditText diastolicMeasurementField = (EditText) dialog
				.findViewById(R.id.diastolicMeasurementField);
		String dias = diastolicMeasurementField.getText().toString();
		if (dias == null || dias.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the diastolic measurement value", this);
			diastolicMeasurementField.requestFocus();
			return;
		}
		EditText bloodPressurePulseRateField = (EditText) dialog
				.findViewById(R.id.bloodPressurePulseRateField);
		String pulse = bloodPressurePulseRateField.getText().toString();
		if (pulse == null || pulse.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the pulse rate measurement value", this);
			bloodPressurePulseRateField.requestFocus();
			return;
		}
		DatePicker bloodPressureDateField = (DatePicker) dialog
				.findViewById(R.id.bloodPressureDateField);
		// DatePicker's month is 0-based, like Calendar.MONTH, so a picker month of 2 is set as
		// index 2, the third month.
		int day = bloodPressureDateField.getDayOfMonth();
		int month = bloodPressureDateField.getMonth();
		int year = bloodPressureDateField.getYear();
		// clear resets every field first, so the calendar holds midnight of the picked day and
		// carries no time of day from the current moment into the formatted date.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.DATE, day);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		// Formats with the configured pattern, the same one onEditClicked parses with, so a record
		// saved here can be parsed back on its next edit.
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		String recordedDate = fmt.format(c.getTime());
		EditText bloodPressureTimeRecordedField = (EditText) dialog
				.findViewById(R.id.bloodPressureTimeRecordedField);
		String timeRecorded = bloodPressureTimeRecordedField.getText()
				.toString();
		if (timeRecorded == null || timeRecorded.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the time recorded",
					this);
			bloodPressureTimeRecordedField.requestFocus();
			return;
		}
		EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
		String notes = notesField.getText().toString();
		// Builds a new record instead of changing the original. Text such as "12a" makes
		// parseDouble throw NumberFormatException, caught below, so nothing is saved and the
		// dialog stays open.
		try {
			UMBloodPressure newPressure = new UMBloodPressure();
			// Only the created date and entry ID come from the original. Every other field comes
			// from the dialog, and the profile ID comes from the currently selected profile.
			newPressure.setCreatedDate(pressure.getCreatedDate());
			newPressure.setDiastole(Double.parseDouble(dias));
			newPressure.setEntryID(pressure.getEntryID());
			newPressure.setNotes(notes);
			newPressure.setProfileID(UMHealthSuiteUtility.getSelectedProfile()
					.getProfileID());
			newPressure.setPulseRate(Double.parseDouble(pulse));
			newPressure.setReadingDate(recordedDate);
			newPressure.setReadingTime(timeRecorded);
			newPressure.setSystole(Double.parseDouble(sys));
			UMBloodPressureRepository
					.editBloodPressure(newPressure, this);
			// The dialog is dismissed and the list refreshed only after the repository call
			// returns without throwing.
			dialog.dismiss();
			Toast.makeText(this, "Blood Pressure record edited successfully",
					Toast.LENGTH_LONG).show();
			fillBloodPressureRecordsList();
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMManageBloodPressureScreen.onEditBloodPressureRecord",
					message, t);
		}
	}

	/**
	 * User has chosen to save a newly added blood pressure measurement record
	 * 
	 * @param dialog
	 *            the edit dialog which contains the values of the new blood
	 *            pressure measurement record
	 */
	private void onAddBloodPressureRecord(Dialog dialog) {
		EditText systolicMeasurementField = (EditText) dialog
				.findViewById(R.id.systolicMeasurementField);
		String sys = systolicMeasurementField.getText().toString();
		if (sys == null || sys.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the systolic measurement value", this);
			systolicMeasurementField.requestFocus();
			return;
		}
		EditText diastolicMeasurementField = (EditText) dialog
				.findViewById(R.id.diastolicMeasurementField);
		String dias = diastolicMeasurementField.getText().toString();
		if (dias == null || dias.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the diastolic measurement value", this);
			diastolicMeasurementField.requestFocus();
			return;
		}
		EditText bloodPressurePulseRateField = (EditText) dialog
				.findViewById(R.id.bloodPressurePulseRateField);
		String pulse = bloodPressurePulseRateField.getText().toString();
		if (pulse == null || pulse.trim().length() == 0) {
			UMHealthSuiteUtility.showError(
					"Please enter the pulse rate measurement value", this);
			bloodPressurePulseRateField.requestFocus();
			return;
		}
		DatePicker bloodPressureDateField = (DatePicker) dialog
				.findViewById(R.id.bloodPressureDateField);
		int day = bloodPressureDateField.getDayOfMonth();
		int month = bloodPressureDateField.getMonth();
		int year = bloodPressureDateField.getYear();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.DATE, day);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		String recordedDate = fmt.format(c.getTime());
		EditText bloodPressureTimeRecordedField = (EditText) dialog
				.findViewById(R.id.bloodPressureTimeRecordedField);
		String timeRecorded = bloodPressureTimeRecordedField.getText()
				.toString();
		if (timeRecorded == null || timeRecorded.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the time recorded",
					this);
			bloodPressureTimeRecordedField.requestFocus();
			return;
		}
		EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
		String notes = notesField.getText().toString();
		try {
			UMBloodPressure pressure = new UMBloodPressure();
			// A new record gets no created date and entry ID 0. The edit path instead copies both
			// from the original record.
			pressure.setCreatedDate(null);
			pressure.setDiastole(Double.parseDouble(dias));
			pressure.setEntryID(0);
			pressure.setNotes(notes);
			pressure.setProfileID(UMHealthSuiteUtility.getSelectedProfile()
					.getProfileID());
			pressure.setPulseRate(Double.parseDouble(pulse));
			pressure.setReadingDate(recordedDate);
			pressure.setReadingTime(timeRecorded);
			pressure.setSystole(Double.parseDouble(sys));
			UMBloodPressureRepository.addBloodPressure(pressure,
					this);
			dialog.dismiss();
			Toast.makeText(this, "Blood Pressure record added successfully",
					Toast.LENGTH_LONG).show();
			fillBloodPressureRecordsList();
		} catch (Throwable t) {
			String message = null;
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				message = t.getMessage();
			} else {
				message = t.toString();
			}
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMManageBloodPressureScreen.onAddBloodPressureRecord",
					message, t);
		}
	}

	/**
	 * Displays the dialog to capture the blood pressure measurement
	 */
	private void showMasterDialogForAdd() {
		LayoutInflater inflater = this.getLayoutInflater();
		// Same form layout as the edit dialog, left empty except for the time field.
		final View view = inflater.inflate(R.layout.blood_pressure_master, null);
		((TextView) view.findViewById(R.id.headerLabel))
				.setTypeface(this.boldFont);
		((TextView) view.findViewById(R.id.systolicMeasurementLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.diastolicMeasurementLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressureDateRecordedLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressureTimeRecordedLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.bloodPressurePulseRateLabel))
				.setTypeface(this.font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		EditText bloodPressureTimeRecordedField = (EditText) view
				.findViewById(R.id.bloodPressureTimeRecordedField);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(System.currentTimeMillis());
		// The time field starts at the current time in "hh:mm a" form, so 09:30 in the morning
		// shows as "09:30 AM".
		SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
		String time = fmt.format(c.getTime());
		bloodPressureTimeRecordedField.setText(time);
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// Marks the dialog as add mode for onSaveClicked. In this mode no record is tagged on the
		// systolic field.
		notesField.setTag("add");
		Dialog dialog = new Dialog(this) {

			protected void onCreate(android.os.Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				WindowManager.LayoutParams params = this.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				this.getWindow().setAttributes(params);
			}

		};
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Links the save button to its dialog, as the edit dialog does, so onSaveClicked can find
		// this form.
		saveButton.setTag(dialog);
		dialog.show();
	}

	/**
	 * Adapter for automatically populating the blood pressure measurement
	 * records
	 */
	private class UMBloodPressureAdapter extends
			ArrayAdapter<UMBloodPressure> {

		/**
		 * The adapter keeps its own reference to the list so getCount reads the list's size
		 * directly.
		 */
		private List<UMBloodPressure> list = null;

		private LayoutInflater inflater = null;

		/**
		 * Class constructor
		 * 
		 * @param list
		 *            list of blood pressure measurement records
		 */
		private UMBloodPressureAdapter(List<UMBloodPressure> list) {
			// The item layout and text view ID passed to the superclass serve ArrayAdapter's
			// default row building, which getView below replaces.
			super(UMManageBloodPressureScreen.this,
					R.layout.blood_pressure_item, R.id.bloodPressureValueField,
					list);
			this.list = list;
			this.inflater = LayoutInflater
					.from(UMManageBloodPressureScreen.this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return this.list.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, so ListView only hands back a recycled view
			// that was built for the same position. Rows are therefore never reused for a
			// different record.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {
			// The type count equals the record count, so every type returned by getItemViewType is
			// below the count. An empty list still reports 1, because ListView needs at least one
			// view type.
			return this.list.size() > 0 ? this.list.size() : 1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UMBloodPressure pressure = this.getItem(position);
			TextView bloodPressureValueField = null;
			TextView dateField = null;
			TextView notesField = null;
			Button editButton = null;
			Button deleteButton = null;
			// With no view to reuse, the row layout is inflated and its child views go into a
			// holder stored in the row's tag. A reused row reads the holder back and skips the
			// findViewById calls.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.blood_pressure_item, null);
				bloodPressureValueField = (TextView) convertView
						.findViewById(R.id.bloodPressureValueField);
				dateField = (TextView) convertView.findViewById(R.id.dateField);
				notesField = (TextView) convertView
						.findViewById(R.id.notesField);
				editButton = (Button) convertView.findViewById(R.id.editButton);
				deleteButton = (Button) convertView
						.findViewById(R.id.deleteButton);
				UMBloodPressureHolder holder = new UMBloodPressureHolder();
				holder.bloodPressureValueField = bloodPressureValueField;
				holder.dateField = dateField;
				holder.notesField = notesField;
				holder.editButton = editButton;
				holder.deleteButton = deleteButton;
				convertView.setTag(holder);
			} else {
				UMBloodPressureHolder holder = (UMBloodPressureHolder) convertView
						.getTag();
				bloodPressureValueField = holder.bloodPressureValueField;
				dateField = holder.dateField;
				notesField = holder.notesField;
				editButton = holder.editButton;
				deleteButton = holder.deleteButton;
			}
			bloodPressureValueField.setTypeface(font);
			dateField.setTypeface(font);
			notesField.setTypeface(font);
			// intValue truncates toward zero, so 120.7 over 80.9 shows as "120 / 80". The stored
			// values keep their fractions.
			int systole = Double.valueOf(pressure.getSystole()).intValue();
			int diastole = Double.valueOf(pressure.getDiastole()).intValue();
			String bp = new StringBuilder(String.valueOf(systole))
					.append(" / ").append(diastole).toString();
			bloodPressureValueField.setText(bp);
			// Joins the stored date string and the time with a space, as in the date followed by
			// "02:05 PM". String.valueOf turns a null date into the text "null".
			String date = new StringBuilder(String.valueOf(pressure
					.getReadingDate())).append(" ")
					.append(pressure.getReadingTime()).toString();
			dateField.setText(date);
			String notes = pressure.getNotes();
			// Empty or whitespace-only notes hide the notes view with GONE, so the view takes no
			// space in the row.
			if (notes != null && notes.trim().length() > 0) {
				notesField.setText(notes);
			} else {
				notesField.setVisibility(View.GONE);
			}
			// Tagging both buttons with the record is what lets onClick find the record to edit or
			// delete.
			editButton.setTag(pressure);
			deleteButton.setTag(pressure);
			editButton.setOnClickListener(UMManageBloodPressureScreen.this);
			deleteButton.setOnClickListener(UMManageBloodPressureScreen.this);
			return convertView;
		}
	}

	/**
	 * Holder for the views of a blood pressure measurement record list item
	 */
	private class UMBloodPressureHolder {

		/**
		 * These are one row's child views, looked up once when the row is inflated and read back
		 * on later getView calls for that row.
		 */
		private TextView bloodPressureValueField = null;

		private TextView dateField = null;

		private TextView notesField = null;

		private Button editButton = null;

		private Button deleteButton = null;

	}

}
