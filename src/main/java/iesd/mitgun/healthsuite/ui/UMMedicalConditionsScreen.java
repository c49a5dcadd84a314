/*
 * Shows the selected profile's medical conditions in a list and lets the user add, edit and delete
 * them. fillMedicalConditionsList loads the records from UMMedicalConditionsRepository and shows
 * either a one-message adapter or a row adapter whose edit and delete buttons carry their record
 * as a tag. Add and edit both inflate the medical_condition_master layout into a full-screen
 * Dialog. Three tags link the pieces for the single onClick handler: the notes field holds the
 * mode ("add" or "edit"), the save button holds the dialog, and, when editing, the status spinner
 * holds the original record. Each successful save or delete reloads the list from the repository.
 */
package iesd.mitgun.healthsuite.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the click listener for its add button, for the date and save buttons of each
 * dialog it builds, and for the edit and delete buttons of each list row, so onClick tells these
 * apart by view id alone.
 */
public class UMMedicalConditionsScreen extends Activity implements View.OnClickListener {

	private Button addButton = null;
	/**
	 * Typefaces loaded once in init and applied to labels, buttons and list rows; dialogs and rows
	 * read them, so they must be set before the list is filled or any dialog is built.
	 */
	private Typeface font = null;
	private Typeface boldFont = null;
	
	/**
	 * Suggestions for the condition-name autocomplete; reloaded from the repository each time an
	 * add or edit dialog is built, so it includes names saved since the screen opened.
	 */
	private String[] MEDICAL_CONDITION_LIST = null;
	
	private ListView listView = null;
	/**
	 * Pattern from UMHealthSuiteUtility, used with Locale.US to format the dates on the date
	 * buttons and to parse them back in the pickers, so it is also the format of the start and end
	 * date strings that get stored.
	 */
	private String dateFormat = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_conditions);
		init();
	}
	
	/**
	 * Order matters: dateFormat and both typefaces are read before any view is styled, and
	 * listView is looked up before fillMedicalConditionsList sets its adapter.
	 */
	private void init() {
		
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		
		dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		
		font = UMHealthSuiteUtility.getDefaultFont(this);
		boldFont = UMHealthSuiteUtility.getBoldFont(this);
		
		findTextView(R.id.medicalConditionsHeaderLabel).setTypeface(boldFont);
		findTextView(R.id.medicalConditionsLabel).setTypeface(font);
		
		addButton = (Button) findViewById(R.id.addButton);
		addButton.setTypeface(font);
		addButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		
		fillMedicalConditionsList();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	/**
	 * Rebuilds the adapter from scratch on each call. An empty array gets a single message row
	 * with no divider; otherwise the records are wrapped with Arrays.asList and shown with
	 * one-pixel dividers. Called after each successful add, edit and delete so the rows match the
	 * repository.
	 */
	private void fillMedicalConditionsList() {
		
		UMMedicalCondition[] details = UMMedicalConditionsRepository.getMedicalConditionsForCurrentProfile(this);
			
		if(details.length == 0) {
			UMBlankAdapter adapter = new UMBlankAdapter(this, "You don't seem to have added any medical conditions as yet. Tap on the + button above to add a new medical condition record");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		} else {
			List<UMMedicalCondition> list = Arrays.asList(details);
			listView.setDividerHeight(1);
			UMMedicalConditionAdapter adapter = new UMMedicalConditionAdapter(list);
			listView.setAdapter(adapter);
		}
	}
	
	
	private final TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	/**
	 * Date buttons pass themselves so the picker writes its result back into the same button; edit
	 * and delete read their record from the tag set in getView.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.addButton) {
			showMasterDialogForAdd();
		} else if(id == R.id.startDateButton) {
			displayDatePickerForStartDate((Button) v);
		} else if(id == R.id.endDateButton) {
			displayDatePickerForEndDate((Button) v);
		} else if(id == R.id.saveButton) {
			onSaveButtonClicked((Button) v);
		} else if(id == R.id.editButton) {
			UMMedicalCondition condition = (UMMedicalCondition) v.getTag();
			onEditClicked(condition);			
		} else if(id == R.id.deleteButton) {
			UMMedicalCondition condition = (UMMedicalCondition) v.getTag();
			onDeleteClicked(condition);
		}
	}
	
	/**
	 * The save button's tag is the dialog it belongs to, so all fields are found through that
	 * dialog rather than the activity's own layout. A mode tag other than "add" or "edit" does
	 * nothing; in edit mode the original record comes from the spinner tag set in onEditClicked.
	 */
	private void onSaveButtonClicked(Button b) {
		Dialog dialog = (Dialog) b.getTag();
		EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
		String mode = (String) notesField.getTag();
		if(mode.trim().equalsIgnoreCase("add")) {
			addMedicalCondition(dialog);
		} else if(mode.trim().equalsIgnoreCase("edit")) {
			Spinner spinner = (Spinner) dialog.findViewById(R.id.conditionStatusField);
			UMMedicalCondition condition = (UMMedicalCondition) spinner.getTag();
			editMedicalCondition(condition, dialog);
		}
	}
	
	/**
	 * Builds the same dialog as showMasterDialogForAdd but pre-filled from the given record,
	 * marked "edit", and with the record kept on the status spinner's tag.
	 */
	private void onEditClicked(UMMedicalCondition condition) {
		
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.medical_condition_master, null);
		
		((TextView) view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		((TextView) view.findViewById(R.id.conditionNameLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.conditionStatusLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.startDateLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.endDateLabel)).setTypeface(font);
		
		((TextView) view.findViewById(R.id.headerLabel)).setText("Edit Medical Condition");
		
		// Reloaded on each open so names saved since the last dialog appear among the suggestions.
		MEDICAL_CONDITION_LIST = UMMedicalConditionsRepository.getMedicalConditionList(this);
		
		Spinner conditionStatusField = (Spinner) view.findViewById(R.id.conditionStatusField);
		String[] statuses = getResources().getStringArray(R.array.medicalConditionStatusList);
		List<String> statusList = Arrays.asList(statuses);
		UMStringAdapter statusAdapter = new UMStringAdapter(statusList, this);
		conditionStatusField.setAdapter(statusAdapter);
		// The original record rides on the spinner; editMedicalCondition takes only its ID from
		// it.
		conditionStatusField.setTag(condition);
		
		AutoCompleteTextView conditionNameField = (AutoCompleteTextView) view.findViewById(R.id.conditionNameField); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, MEDICAL_CONDITION_LIST);
		// Suggestions appear only once three characters have been typed.
		conditionNameField.setThreshold(3);
		conditionNameField.setAdapter(adapter);
		conditionNameField.setText(condition.getConditionName());
		
		// Maps the stored status to a spinner row; a status matching no case leaves the selection
		// as the adapter set it. Saving writes the position plus one, so the row order of
		// medicalConditionStatusList must stay in step with these cases.
		int status = condition.getConditionStatus();
		switch(status) {
			case UMMedicalCondition.STATUS_CURRENT:
				conditionStatusField.setSelection(0);
				break;
			case UMMedicalCondition.STATUS_RECURRING:
				conditionStatusField.setSelection(1);
				break;
			case UMMedicalCondition.STATUS_OCCURED_IN_PAST:
				conditionStatusField.setSelection(2);
				break;
		}
		
		Button startDateButton = (Button) view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(font);
		startDateButton.setOnClickListener(this);
		
		// Both date buttons start at today's date in dateFormat, so a picker opened from either
		// button always has text it can parse, even when the record has no date.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		String date = fmt.format(c.getTime());
		startDateButton.setText(date);
		
		final LinearLayout startDateSection = (LinearLayout) view.findViewById(R.id.startDateSection);
		CheckBox specifyDateStartedBox = (CheckBox) view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(font);
		// Checking the box shows the start date button; unchecking hides it, but the button keeps
		// its text.
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					startDateSection.setVisibility(View.VISIBLE);
				} else {
					startDateSection.setVisibility(View.GONE);
				}
			}
			
		});
		
		Button endDateButton = (Button) view.findViewById(R.id.endDateButton);
		endDateButton.setTypeface(font);
		endDateButton.setOnClickListener(this);
		endDateButton.setText(date);			
		
		// setChecked fires the listener only when the state changes, so visibility is also set
		// explicitly to cover a box already in the wanted state. A stored start date replaces
		// today's text and must be in dateFormat for the picker to parse it later.
		String startDate = condition.getStartDate();
		if(startDate != null && startDate.trim().length() > 0) {
			specifyDateStartedBox.setChecked(true);
			startDateSection.setVisibility(View.VISIBLE);
			startDateButton.setText(startDate);
		} else {
			specifyDateStartedBox.setChecked(false);
			startDateSection.setVisibility(View.GONE);
		}
		
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// Read by onSaveButtonClicked to route the save to editMedicalCondition.
		notesField.setTag("edit");
		String notes = condition.getNotes();
		if(notes != null && notes.trim().length() > 0) {
			notesField.setText(notes);
		}
		
		final LinearLayout endDateSection = (LinearLayout) view.findViewById(R.id.endDateSection);
		CheckBox specifyDateEndedBox = (CheckBox) view.findViewById(R.id.specifyDateEndedBox);
		specifyDateEndedBox.setTypeface(font);
		specifyDateEndedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					endDateSection.setVisibility(View.VISIBLE);
				} else {
					endDateSection.setVisibility(View.GONE);
				}
			}
			
		});
		
		
		// Same handling as the start date: a non-blank stored end date checks the box and replaces
		// today's text; otherwise the section is hidden.
		String endDate = condition.getEndDate();
		if(endDate != null && endDate.trim().length() > 0) {
			specifyDateEndedBox.setChecked(true);
			endDateSection.setVisibility(View.VISIBLE);
			endDateButton.setText(endDate);
		} else {
			specifyDateEndedBox.setChecked(false);
			endDateSection.setVisibility(View.GONE);
		}
		
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		
		// The content view and full-window size are set in onCreate, which Dialog runs when first
		// shown; FILL_PARENT on both dimensions stretches it across the screen.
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
		// Window features must be requested before content is added, and the content is only set
		// in onCreate during show, so this call has to come before show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets onSaveButtonClicked reach this dialog's fields from the clicked button.
		saveButton.setTag(dialog);
		dialog.show();
		
	}
	
	/**
	 * Asks for confirmation first; nothing is deleted unless the yes button is pressed.
	 */
	private void onDeleteClicked(final UMMedicalCondition condition) {
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirmation is dismissed before deleting, so an error message appears on
				// its own rather than over the confirm dialog.
				dialog.dismiss();
				
				try {
					UMMedicalConditionsRepository.deleteMedicalCondition(condition, UMMedicalConditionsScreen.this);
					Toast.makeText(UMMedicalConditionsScreen.this, "Medical condition record deleted successfully", Toast.LENGTH_LONG).show();
					// The toast and list refresh run only when the delete call returns without
					// throwing.
					fillMedicalConditionsList();
				} catch(Throwable t) {
					// Prefers a non-blank exception message and otherwise uses toString, which
					// still gives at least the exception's class name, so the user never sees an
					// empty error.
					String message = null;
					if(t.getMessage() != null && t.getMessage().trim().length() > 0) {
						message = t.getMessage();
					} else {
						message = t.toString();
					}
					UMHealthSuiteUtility.showError(message, UMMedicalConditionsScreen.this);
					Log.e("UMMedicalConditionsScreen.onDeleteClicked", message, t);
				}
			}
		};
		
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		};
		
		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected medical condition record?", 
				"Confirm", UMMedicalConditionsScreen.this, yesListener, noListener);
	}
	
	/**
	 * Checks the name first, then the status; each failure shows an error, focuses the field and
	 * leaves the dialog open with the user's input.
	 */
	private void addMedicalCondition(Dialog dialog) {
		AutoCompleteTextView conditionNameField = (AutoCompleteTextView) dialog.findViewById(R.id.conditionNameField);
		String conditionName = conditionNameField.getText().toString();
		if(conditionName == null || conditionName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the name of the medical condition", this);
			conditionNameField.requestFocus();
		} else {
			Spinner conditionStatusField = (Spinner) dialog.findViewById(R.id.conditionStatusField);
			int pos = conditionStatusField.getSelectedItemPosition();
			if(pos == AdapterView.INVALID_POSITION) {
				UMHealthSuiteUtility.showError("Please select your medical condition status from the list", this);
				conditionStatusField.requestFocus();
			} else {
				UMMedicalCondition condition = new UMMedicalCondition();
				condition.setConditionID(0);
				condition.setConditionName(conditionName.trim());
				// The status is the spinner position shifted by one: the first row (position 0) is
				// saved as 1 and the third row (position 2) as 3.
				condition.setConditionStatus(pos + 1);
				condition.setCreatedDate(null);
				
				CheckBox specifyDateStartedBox = (CheckBox) dialog.findViewById(R.id.specifyDateStartedBox);
				// A date is read from the button text only while its box is checked; an unchecked
				// box stores null even though the button still shows a date.
				if(specifyDateStartedBox.isChecked()) {
					Button startDateButton = (Button) dialog.findViewById(R.id.startDateButton);
					String startDate = startDateButton.getText().toString();
					condition.setStartDate(startDate);
				} else {
					condition.setStartDate(null);
				}
				
				CheckBox specifyDateEndedBox = (CheckBox) dialog.findViewById(R.id.specifyDateEndedBox);
				if(specifyDateEndedBox.isChecked()) {
					Button endDateButton = (Button) dialog.findViewById(R.id.endDateButton);
					String endDate = endDateButton.getText().toString();
					condition.setEndDate(endDate);
				} else {
					condition.setEndDate(null);
				}			
				
				EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
				// Notes are stored as typed, even when empty. The profile ID is taken from the
				// profile selected at the moment of saving.
				condition.setNotes(notesField.getText().toString());
				condition.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
				
				// The dialog is dismissed and the list reloaded only after the repository call
				// returns; on failure the dialog stays open so the user can retry.
				try {
					UMMedicalConditionsRepository.addNewMedicalCondition(condition, this);
					dialog.dismiss();
					fillMedicalConditionsList();
				} catch(Throwable t) {
					String message = null;
					if(t.getMessage() != null && t.getMessage().trim().length() > 0) {
						message = t.getMessage();
					} else {
						message = t.toString();
					}
					UMHealthSuiteUtility.showError(message, this);
					Log.e("UMMedicalConditionsScreen.addMedicalCondition", message, t);
				}
			}
		}
	}
	
	/**
	 * Builds a fresh record from the dialog rather than changing the passed one, copying only its
	 * ID. The shown list keeps the old object until fillMedicalConditionsList reloads it.
	 */
	private void editMedicalCondition(UMMedicalCondition condition, Dialog dialog) {
		AutoCompleteTextView conditionNameField = (AutoCompleteTextView) dialog.findViewById(R.id.conditionNameField);
		String conditionName = conditionNameField.getText().toString();
		if(conditionName == null || conditionName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the name of the medical condition", this);
			conditionNameField.requestFocus();
		} else {
			Spinner conditionStatusField = (Spinner) dialog.findViewById(R.id.conditionStatusField);
			int pos = conditionStatusField.getSelectedItemPosition();
			if(pos == AdapterView.INVALID_POSITION) {
				UMHealthSuiteUtility.showError("Please select your medical condition status from the list", this);
				conditionStatusField.requestFocus();
			} else {
				UMMedicalCondition newCondition = new UMMedicalCondition();
				newCondition.setConditionID(condition.getConditionID());
				newCondition.setConditionName(conditionName.trim());
				// Same position-plus-one status rule as addMedicalCondition.
				newCondition.setConditionStatus(pos + 1);
				newCondition.setCreatedDate(null);
				
				CheckBox specifyDateStartedBox = (CheckBox) dialog.findViewById(R.id.specifyDateStartedBox);
				if(specifyDateStartedBox.isChecked()) {
					Button startDateButton = (Button) dialog.findViewById(R.id.startDateButton);
					String startDate = startDateButton.getText().toString();
					newCondition.setStartDate(startDate);
				} else {
					newCondition.setStartDate(null);
				}
				
				CheckBox specifyDateEndedBox = (CheckBox) dialog.findViewById(R.id.specifyDateEndedBox);
				if(specifyDateEndedBox.isChecked()) {
					Button endDateButton = (Button) dialog.findViewById(R.id.endDateButton);
					String endDate = endDateButton.getText().toString();
					newCondition.setEndDate(endDate);
				} else {
					newCondition.setEndDate(null);
				}			
				
				EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
				newCondition.setNotes(notesField.getText().toString());
				// As in addMedicalCondition, the profile ID comes from the profile selected at
				// save time, not from the original record.
				newCondition.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
				
				try {
					UMMedicalConditionsRepository.editMedicalCondition(newCondition, this);
					dialog.dismiss();
					fillMedicalConditionsList();
				} catch(Throwable t) {
					String message = null;
					if(t.getMessage() != null && t.getMessage().trim().length() > 0) {
						message = t.getMessage();
					} else {
						message = t.toString();
					}
					UMHealthSuiteUtility.showError(message, this);
					Log.e("UMMedicalConditionsScreen.addMedicalCondition", message, t);
				}
			}
		}	
	}
	
	/**
	 * Opens a picker at the date currently shown on the button by parsing its text with
	 * dateFormat; the chosen date is written back to the same button. If the text does not parse,
	 * the exception is logged and no picker appears.
	 */
	private void displayDatePickerForStartDate(final Button b) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(
					DatePicker view, 
					int year, 
					int monthOfYear, 
					int dayOfMonth) {
				onStartDateSet(b, year, monthOfYear, dayOfMonth);
			}
			
		};
		
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Date date = fmt.parse(b.getText().toString());
			Calendar c = Calendar.getInstance();
			// setTime overwrites every field anyway. Calendar.MONTH is zero-based, as is the month
			// DatePickerDialog takes, so it passes across unchanged: March is 2 in both.
			c.clear();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
			
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionsScreen.displayDatePickerForStartDate", "ParseException", e);
		}
	}
	
	/**
	 * Same as the start-date picker but writes the chosen date through onEndDateSet.
	 */
	private void displayDatePickerForEndDate(final Button b) {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(
					DatePicker view, 
					int year, 
					int monthOfYear, 
					int dayOfMonth) {
				onEndDateSet(b, year, monthOfYear, dayOfMonth);
			}
			
		};
		
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
			Date date = fmt.parse(b.getText().toString());
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			
			DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
			dlg.show();
			
		} catch (ParseException e) {
			Log.e("HealthSuite.UMMedicalConditionsScreen.displayDatePickerForStartDate", "ParseException", e);
		}
	}
	
	/**
	 * clear zeroes the time fields, so the calendar holds midnight of the chosen day before
	 * formatting. The picker's monthOfYear is zero-based like Calendar.MONTH, so choosing March
	 * gives month 2 and needs no adjustment.
	 */
	private void onStartDateSet(Button b, int year, int month, int day) {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		String date = fmt.format(c.getTime());
		b.setText(date);
	}
	
	/**
	 * Same steps as onStartDateSet: builds midnight of the chosen day and writes it to the button
	 * in dateFormat.
	 */
	private void onEndDateSet(Button b, int year, int month, int day) {
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		String date = fmt.format(c.getTime());
		b.setText(date);
	}
	
	/**
	 * Builds the empty add dialog. It sets up the same fields as onEditClicked but leaves the
	 * spinner untagged, since no stored record exists yet.
	 */
	private void showMasterDialogForAdd() {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.medical_condition_master, null);
		
		((TextView) view.findViewById(R.id.headerLabel)).setTypeface(boldFont);
		((TextView) view.findViewById(R.id.conditionNameLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.conditionStatusLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.startDateLabel)).setTypeface(font);
		((TextView) view.findViewById(R.id.endDateLabel)).setTypeface(font);
		
		MEDICAL_CONDITION_LIST = UMMedicalConditionsRepository.getMedicalConditionList(this);
		
		AutoCompleteTextView conditionNameField = (AutoCompleteTextView) view.findViewById(R.id.conditionNameField); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, MEDICAL_CONDITION_LIST);
		conditionNameField.setThreshold(3);
		conditionNameField.setAdapter(adapter);
		
		Button startDateButton = (Button) view.findViewById(R.id.startDateButton);
		startDateButton.setTypeface(font);
		startDateButton.setOnClickListener(this);
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
		String date = fmt.format(c.getTime());
		// Today's date on both buttons gives the pickers a parseable starting point.
		startDateButton.setText(date);
		
		
		final LinearLayout startDateSection = (LinearLayout) view.findViewById(R.id.startDateSection);
		CheckBox specifyDateStartedBox = (CheckBox) view.findViewById(R.id.specifyDateStartedBox);
		specifyDateStartedBox.setTypeface(font);
		specifyDateStartedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					startDateSection.setVisibility(View.VISIBLE);
				} else {
					startDateSection.setVisibility(View.GONE);
				}
			}
			
		});
		
		
		Button endDateButton = (Button) view.findViewById(R.id.endDateButton);
		endDateButton.setTypeface(font);
		endDateButton.setOnClickListener(this);
		endDateButton.setText(date);
		
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// Read by onSaveButtonClicked to route the save to addMedicalCondition.
		notesField.setTag("add");
		
		final LinearLayout endDateSection = (LinearLayout) view.findViewById(R.id.endDateSection);
		CheckBox specifyDateEndedBox = (CheckBox) view.findViewById(R.id.specifyDateEndedBox);
		specifyDateEndedBox.setTypeface(font);
		specifyDateEndedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					endDateSection.setVisibility(View.VISIBLE);
				} else {
					endDateSection.setVisibility(View.GONE);
				}
			}
			
		});
		
		
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(font);
		saveButton.setOnClickListener(this);
		
		Spinner conditionStatusField = (Spinner) view.findViewById(R.id.conditionStatusField);
		String[] statuses = getResources().getStringArray(R.array.medicalConditionStatusList);
		List<String> statusList = Arrays.asList(statuses);
		UMStringAdapter statusAdapter = new UMStringAdapter(statusList, this);
		// Unlike the edit dialog, no selection is set here, so the spinner shows whatever row the
		// adapter selects by default.
		conditionStatusField.setAdapter(statusAdapter);
		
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
		// Lets onSaveButtonClicked reach this dialog's fields from the clicked button.
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * Draws one row per record with its name, its notes if any, and edit and delete buttons tagged
	 * with the record.
	 */
	private class UMMedicalConditionAdapter extends ArrayAdapter<UMMedicalCondition> {
		private List<UMMedicalCondition> list = null;
		private LayoutInflater inflater = null;
		
		private UMMedicalConditionAdapter(List<UMMedicalCondition> list) {
			super(UMMedicalConditionsScreen.this, R.layout.medical_condition_item, R.id.conditionNameField, list);
			this.list = list;
			inflater = LayoutInflater.from(UMMedicalConditionsScreen.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getViewTypeCount() {
			return list.size() > 0 ? list.size() : 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = null;
			
			TextView conditionNameField = null;			
			TextView notesField = null;
			Button editButton = null;
			Button deleteButton = null;
			
			UMMedicalCondition condition = getItem(position);
			
			// A newly inflated row stores its child views in a holder on its tag; a recycled row
			// reads them back instead of searching the layout again.
			if(convertView == null) {
				v = inflater.inflate(R.layout.medical_condition_item, null);
				
				conditionNameField = (TextView) v.findViewById(R.id.conditionNameField);
				notesField = (TextView) v.findViewById(R.id.notesField);
				editButton = (Button) v.findViewById(R.id.editButton);
				deleteButton = (Button) v.findViewById(R.id.deleteButton);
				
				UMMedicalConditionHolder holder = new UMMedicalConditionHolder();
				holder.conditionNameField = conditionNameField;
				holder.notesField = notesField;
				holder.editButton = editButton;
				holder.deleteButton = deleteButton;
				
				v.setTag(holder);
				
			} else {
				v = convertView;
				UMMedicalConditionHolder holder = (UMMedicalConditionHolder) v.getTag();
				conditionNameField = holder.conditionNameField;
				notesField = holder.notesField;
				editButton = holder.editButton;
				deleteButton = holder.deleteButton;
			}
			
			conditionNameField.setTypeface(font);			
			notesField.setTypeface(font);
			
			String conditionName = condition.getConditionName();
			conditionNameField.setText(conditionName);
			
			
			// Blank or null notes hide the notes line instead of showing an empty text.
			String notes = condition.getNotes();
			if(notes != null && notes.trim().length() > 0) {
				notesField.setText(notes);
			} else {
				notesField.setVisibility(View.GONE);
			}
			
			// The row's buttons carry their record, which onClick reads back to know which
			// condition to edit or delete.
			editButton.setTag(condition);
			deleteButton.setTag(condition);
			
			editButton.setOnClickListener(UMMedicalConditionsScreen.this);
			deleteButton.setOnClickListener(UMMedicalConditionsScreen.this);			
			
			return v;			
		}		
	}
	
	/**
	 * Caches a row's child views so getView can reuse them when the row is recycled.
	 */
	private class UMMedicalConditionHolder {
		private TextView conditionNameField = null;
		private TextView notesField = null;
		private Button editButton = null;
		private Button deleteButton = null;
	}
}
