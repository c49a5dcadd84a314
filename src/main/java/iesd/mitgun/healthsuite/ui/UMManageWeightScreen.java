/*
 * Shows the body weight records returned for the current profile in a list, and lets the user add,
 * edit and delete them. The activity is the click listener for every button: the header add
 * button, each row's edit and delete buttons (tagged with their record), and the save button of a
 * full-screen dialog. That dialog is built from the same master layout for both add and edit.
 * Views carry the state between steps: the save button's tag holds its dialog, the notes field's
 * tag holds the mode string "add" or "edit", and in edit mode the weight field's tag holds the
 * record being changed. Every successful add, edit or delete rebuilds the list adapter from the
 * repository.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMWeightRecord;
import iesd.mitgun.healthsuite.repo.UMWeightRepository;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.ui.support.UMStringAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UMManageWeightScreen extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_weight);
		this.init();
	}

	/**
	 * Fonts, list and date pattern are filled once by init and then read by the dialogs and the
	 * row adapter. The date pattern both parses stored dates when editing and formats the picked
	 * date on save, so both directions use the same pattern.
	 */
	private Typeface boldFont = null;
	private Typeface font = null;
	private ListView listView = null;
	private String dateFormat = null;

	private void init()
	{
		// Analytics is started here and again in onRestart, and stopped in onStop, so each visible
		// period of the screen is bracketed by one start and one stop.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		this.dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		this.boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);
		this.findTextView(R.id.manageWeightHeaderLabel).setTypeface(this.boldFont);
		this.findTextView(R.id.manageWeightLabel).setTypeface(this.font);
		Button addButton = (Button) this.findViewById(R.id.addButton);
		addButton.setTypeface(this.font);
		addButton.setOnClickListener(this);
		this.listView = (ListView) this.findViewById(R.id.listView);
		this.fillWeightRecordsList();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Rebuilds the adapter from the repository on every call, which is how added, edited or
	 * deleted records appear. With zero records a single message row is shown with divider height
	 * 0; otherwise the divider is set back to 1, since the same ListView switches between both
	 * adapters.
	 */
	private void fillWeightRecordsList()
	{
		UMWeightRecord[] records = UMWeightRepository.getWeightRecordsForCurrentProfile(this);
		if (records.length == 0)
		{
			UMBlankAdapter adapter = new UMBlankAdapter(this, "You don't seem to have added any weight records as yet. Tap on the + button above to add a body weight record");
			this.listView.setDividerHeight(0);
			this.listView.setAdapter(adapter);
		}
		else
		{
			List<UMWeightRecord> list = Arrays.asList(records);
			this.listView.setDividerHeight(1);
			UMWeightAdapter adapter = new UMWeightAdapter(list);
			this.listView.setAdapter(adapter);
		}
	}

	private final TextView findTextView(int id)
	{
		return ((TextView) this.findViewById(id));
	}

	/**
	 * Routes all buttons by view id. The edit and delete buttons get their record from the tag set
	 * in the row adapter's getView, and the save button is passed on whole because its tag holds
	 * the dialog it belongs to.
	 */
	public void onClick(final View view)
	{
		int id = view.getId();
		if (id == R.id.addButton)
			this.showMasterDialogForAdd();
		else if (id == R.id.saveButton)
			this.onSaveClicked((Button) view);
		else if (id == R.id.editButton)
		{
			UMWeightRecord record = (UMWeightRecord) view.getTag();
			this.onEditClicked(record);
		}
		else if (id == R.id.deleteButton)
		{
			final UMWeightRecord record = (UMWeightRecord) view.getTag();
			this.onDeleteClicked(record);
		}
	}

	private void onDeleteClicked(final UMWeightRecord record)
	{
		// The repository delete runs only when the user confirms. On success the list is rebuilt,
		// and any throwable is shown to the user and logged instead of escaping the dialog
		// callback.
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				try
				{
					UMWeightRepository.deleteWeightRecord(record, UMManageWeightScreen.this);
					Toast.makeText(UMManageWeightScreen.this, "Body weight record deleted successfully", Toast.LENGTH_LONG).show();
					UMManageWeightScreen.this.fillWeightRecordsList();
				}
				catch (Throwable error)
				{
					// Falls back to the throwable's toString when its message is null or blank, so
					// the error dialog never shows empty text.
					String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
					UMHealthSuiteUtility.showError(message, UMManageWeightScreen.this);
					Log.e("UMManageWeightScreen.onDeleteClicked", message, error);
				}
			}
		};
		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
		UMHealthSuiteUtility.confirm("Are you sure you want to delete the selected weight record?", "Confirm", this, yesListener, noListener);
	}

	private void onEditClicked(final UMWeightRecord record)
	{
		LayoutInflater inflater = this.getLayoutInflater();
		// A fresh master layout is inflated on each edit, so no field state carries over from an
		// earlier dialog.
		final View view = inflater.inflate(R.layout.weight_master, null);
		((TextView) view.findViewById(R.id.headerLabel)).setTypeface(this.boldFont);
		((TextView) view.findViewById(R.id.weightLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.weightRecordedDateLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.headerLabel)).setText("Edit Weight Record");
		Spinner weightUnitField = (Spinner) view.findViewById(R.id.weightUnitField);
		String[] weightUnits = this.getResources().getStringArray(R.array.weightUnits);
		List<String> weightUnitsList = Arrays.asList(weightUnits);
		UMStringAdapter adapter = new UMStringAdapter(weightUnitsList, this);
		weightUnitField.setAdapter(adapter);
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// The mode tag sends onSaveClicked down the edit path; the record itself rides on the
		// weight field's tag, set just below.
		notesField.setTag("edit");
		EditText weightField = (EditText) view.findViewById(R.id.weightField);
		// The weight is prefilled as stored (72.6 stays 72.6), so saving without touching the
		// field stores the same value.
		weightField.setText(String.valueOf(record.getWeight()));
		weightField.setTag(record);
		int count = weightUnitField.getCount();
		// Selects the first unit whose trimmed text equals the record's unit, ignoring case, so a
		// stored "kg" matches an entry "KG". If none matches, the spinner keeps its current
		// selection.
		for (int i = 0; i < count; i++)
		{
			String unit = (String) weightUnitField.getItemAtPosition(i);
			if (unit.trim().equalsIgnoreCase(record.getUnit().trim()))
			{
				weightUnitField.setSelection(i);
				break;
			}
		}
		DatePicker weightDateField = (DatePicker) view.findViewById(R.id.weightDateField);
		SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
		try
		{
			// The stored date string is parsed with the same pattern used on save. If parsing
			// fails, the error is shown but the dialog still opens, with the picker left at its
			// initial date.
			Date date = fmt.parse(record.getWeightDate());
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(date);
			int day = c.get(Calendar.DAY_OF_MONTH);
			int month = c.get(Calendar.MONTH);
			int year = c.get(Calendar.YEAR);
			weightDateField.updateDate(year, month, day);
		}
		catch (ParseException error)
		{
			String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("UMManageWeightScreen.onEditClicked", message, error);
		}
		notesField.setText(record.getNotes());
		// The dialog sets its content in onCreate, which runs when show is first called, and
		// widens its window to fill the screen.
		Dialog dialog = new Dialog(this)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				this.getWindow().setAttributes(params);

			}
		};
		dialog.setCancelable(true);
		// Requesting no title must happen before the content view is set. It works here because
		// setContentView only runs inside onCreate, which show below triggers.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onSaveClicked reads this tag to find the dialog whose fields it must read.
		saveButton.setTag(dialog);
		dialog.show();
	}

	private void onSaveClicked(Button b)
	{
		// The mode is matched after trimming and ignoring case; any other value makes the save
		// button do nothing.
		Dialog dialog = (Dialog) b.getTag();
		EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
		String mode = (String) notesField.getTag();
		if (mode.trim().equalsIgnoreCase("add"))
			this.onAddWeightRecord(dialog);
		else if (mode.trim().equalsIgnoreCase("edit"))
		{
			EditText weightField = (EditText) dialog.findViewById(R.id.weightField);
			UMWeightRecord record = (UMWeightRecord) weightField.getTag();
			this.onEditWeightRecord(record, dialog);
		}
	}

	/**
	 * Builds a new record rather than changing current. Entry ID, profile ID and created date are
	 * copied over unchanged, while weight, unit, date and notes come from the dialog. The dialog
	 * stays open on any validation or repository failure and is dismissed only after the edit call
	 * succeeds.
	 */
	private void onEditWeightRecord(final UMWeightRecord current, Dialog dialog)
	{
		EditText weightField = (EditText) dialog.findViewById(R.id.weightField);
		String weight = weightField.getText().toString();
		if (weight == null || weight.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter your weight", this);
			weightField.requestFocus();
		}
		else
		{
			UMWeightRecord record = new UMWeightRecord();
			record.setCreatedDate(current.getCreatedDate());
			record.setEntryID(current.getEntryID());
			record.setProfileID(current.getProfileID());
			try
			{
				// An empty field was caught above. Text that is not a number, such as "72,6" with
				// a comma, throws here and gets the same message, returning before anything is
				// saved.
				record.setWeight(Double.parseDouble(weight.trim()));
			}
			catch (NumberFormatException error)
			{
				UMHealthSuiteUtility.showError("Please enter your weight", this);
				weightField.requestFocus();
				return;
			}
			Spinner weightUnitField = (Spinner) dialog.findViewById(R.id.weightUnitField);
			int pos = weightUnitField.getSelectedItemPosition();
			if (pos == AdapterView.INVALID_POSITION)
			{
				UMHealthSuiteUtility.showError("Please select the weight unit", this);
				weightUnitField.requestFocus();
			}
			else
			{
				String weightUnit = (String) weightUnitField.getItemAtPosition(pos);
				record.setUnit(weightUnit);
				DatePicker weightDateField = (DatePicker) dialog.findViewById(R.id.weightDateField);
				int day = weightDateField.getDayOfMonth();
				int month = weightDateField.getMonth();
				int year = weightDateField.getYear();
				// Clearing the calendar zeroes the time of day, so the formatted date depends only
				// on the picker. DatePicker months are zero-based like Calendar.MONTH, so a picked
				// March arrives as 2 and is passed through unchanged.
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.DATE, day);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.YEAR, year);
				SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
				String weightDate = fmt.format(c.getTime());
				record.setWeightDate(weightDate);
				EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
				String notes = notesField.getText().toString();
				record.setNotes(notes);
				try
				{
					UMWeightRepository.editWeightRecord(record, this);
					dialog.dismiss();
					Toast.makeText(this, "Body weight record edited successfully", Toast.LENGTH_LONG).show();
					this.fillWeightRecordsList();
				}
				catch (Throwable error)
				{
					String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
					UMHealthSuiteUtility.showError(message, this);
					Log.e("UMManageWeightScreen.onEditWeightRecord", message, error);
				}
			}
		}
	}

	/**
	 * Follows the same validation and save steps as onEditWeightRecord. The difference is that the
	 * new record starts with entry ID 0, no created date, and the profile ID of the selected
	 * profile.
	 */
	private void onAddWeightRecord(Dialog dialog)
	{
		EditText weightField = (EditText) dialog.findViewById(R.id.weightField);
		String weight = weightField.getText().toString();
		if (weight == null || weight.trim().length() == 0)
		{
			UMHealthSuiteUtility.showError("Please enter your weight", this);
			weightField.requestFocus();
		}
		else
		{
			UMWeightRecord record = new UMWeightRecord();
			record.setCreatedDate(null);
			record.setEntryID(0);
			record.setProfileID(UMHealthSuiteUtility.getSelectedProfile().getProfileID());
			try
			{
				record.setWeight(Double.parseDouble(weight.trim()));
			}
			catch (NumberFormatException error)
			{
				UMHealthSuiteUtility.showError("Please enter your weight", this);
				weightField.requestFocus();
				return;
			}
			Spinner weightUnitField = (Spinner) dialog.findViewById(R.id.weightUnitField);
			int pos = weightUnitField.getSelectedItemPosition();
			if (pos == AdapterView.INVALID_POSITION)
			{
				UMHealthSuiteUtility.showError("Please select the weight unit", this);
				weightUnitField.requestFocus();
			}
			else
			{
				String weightUnit = (String) weightUnitField.getItemAtPosition(pos);
				record.setUnit(weightUnit);
				DatePicker weightDateField = (DatePicker) dialog.findViewById(R.id.weightDateField);
				int day = weightDateField.getDayOfMonth();
				int month = weightDateField.getMonth();
				int year = weightDateField.getYear();
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Calendar.DATE, day);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.YEAR, year);
				SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat, Locale.US);
				String weightDate = fmt.format(c.getTime());
				record.setWeightDate(weightDate);
				EditText notesField = (EditText) dialog.findViewById(R.id.notesField);
				String notes = notesField.getText().toString();
				record.setNotes(notes);
				try
				{
					UMWeightRepository.addWeightRecord(record, this);
					dialog.dismiss();
					Toast.makeText(this, "Body weight record added successfully", Toast.LENGTH_LONG).show();
					this.fillWeightRecordsList();
				}
				catch (Throwable error)
				{
					String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
					UMHealthSuiteUtility.showError(message, this);
					Log.e("UMManageWeightScreen.onAddWeightRecord", message, error);
				}
			}
		}
	}

	/**
	 * Sets up the same master layout as onEditClicked but fills no field. The weight starts empty,
	 * the unit and date stay at the widgets' defaults, and the header keeps its layout text.
	 */
	private void showMasterDialogForAdd()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		final View view = inflater.inflate(R.layout.weight_master, null);

		((TextView) view.findViewById(R.id.headerLabel)).setTypeface(this.boldFont);
		((TextView) view.findViewById(R.id.weightLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.weightRecordedDateLabel)).setTypeface(this.font);
		((TextView) view.findViewById(R.id.notesLabel)).setTypeface(this.font);
		Spinner weightUnitField = (Spinner) view.findViewById(R.id.weightUnitField);
		String[] weightUnits = this.getResources().getStringArray(R.array.weightUnits);
		List<String> weightUnitsList = Arrays.asList(weightUnits);
		UMStringAdapter adapter = new UMStringAdapter(weightUnitsList, this);
		weightUnitField.setAdapter(adapter);
		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		EditText notesField = (EditText) view.findViewById(R.id.notesField);
		// The "add" mode tag sends onSaveClicked to onAddWeightRecord; no record is tagged on the
		// weight field in this mode.
		notesField.setTag("add");
		Dialog dialog = new Dialog(this)
		{
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				this.getWindow().setAttributes(params);

			}
		};
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveButton.setTag(dialog);
		dialog.show();
	}

	/**
	 * Row adapter, used only when the list is non-empty. Each row keeps its child views in a
	 * UMWeightHolder stored in the row's tag.
	 */
	private class UMWeightAdapter extends ArrayAdapter<UMWeightRecord>
	{
		private List<UMWeightRecord> list = null;
		private LayoutInflater inflater = null;

		@Override
		public int getCount()
		{
			return this.list.size();
		}

		@Override
		public int getViewTypeCount()
		{
			// Each position is its own view type, because getItemViewType returns the position, so
			// a recycled row is only handed back for the position it was built for. The minimum of
			// 1 keeps the count valid even for an empty list.
			return (this.list.size() > 0) ? this.list.size() : 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			return position;
		}

		private UMWeightAdapter(List<UMWeightRecord> list)
		{
			// getItem reads from the list given to the superclass, which is the same list kept in
			// the field for getCount.
			super(UMManageWeightScreen.this, R.layout.weight_item, R.id.weightField, list);
			this.list = list;
			this.inflater = LayoutInflater.from(UMManageWeightScreen.this);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			UMWeightRecord record = this.getItem(position);
			TextView weightField;
			TextView weightUnitField;
			TextView dateField;
			TextView notesField;
			Button editButton;
			Button deleteButton;
			// A new row looks up its child views once and stores them in a holder; a reused row
			// takes them from that holder instead.
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.weight_item, null);
				weightField = (TextView) convertView.findViewById(R.id.weightField);
				weightUnitField = (TextView) convertView.findViewById(R.id.weightUnitField);
				dateField = (TextView) convertView.findViewById(R.id.dateField);
				notesField = (TextView) convertView.findViewById(R.id.notesField);
				editButton = (Button) convertView.findViewById(R.id.editButton);
				deleteButton = (Button) convertView.findViewById(R.id.deleteButton);
				UMWeightHolder holder = new UMWeightHolder();
				holder.dateField = dateField;
				holder.deleteButton = deleteButton;
				holder.editButton = editButton;
				holder.notesField = notesField;
				holder.weightField = weightField;
				holder.weightUnitField = weightUnitField;
				convertView.setTag(holder);
			}
			else
			{
				UMWeightHolder holder = (UMWeightHolder) convertView.getTag();
				dateField = holder.dateField;
				deleteButton = holder.deleteButton;
				editButton = holder.editButton;
				notesField = holder.notesField;
				weightField = holder.weightField;
				weightUnitField = holder.weightUnitField;
			}
			dateField.setTypeface(UMManageWeightScreen.this.font);
			notesField.setTypeface(UMManageWeightScreen.this.font);
			weightField.setTypeface(UMManageWeightScreen.this.font);
			weightUnitField.setTypeface(UMManageWeightScreen.this.font);
			dateField.setText(record.getWeightDate());
			// The weight is shown rounded to a whole number, so 72.6 appears as 73, although the
			// stored value keeps its decimals.
			weightField.setText(new DecimalFormat("0").format(record.getWeight()));
			weightUnitField.setText(record.getUnit());
			String notes = record.getNotes();
			// A null or blank note hides the notes line instead of showing empty text.
			if (notes == null || notes.trim().length() <= 0)
				notesField.setVisibility(TextView.GONE);
			else
				notesField.setText(notes);
			// Both buttons carry the record so the activity's onClick knows which entry to edit or
			// delete. The tags and listeners are set on every call, whether the row is new or
			// reused.
			editButton.setTag(record);
			deleteButton.setTag(record);
			editButton.setOnClickListener(UMManageWeightScreen.this);
			deleteButton.setOnClickListener(UMManageWeightScreen.this);
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so a reused row skips the findViewById lookups.
	 */
	private class UMWeightHolder
	{
		private TextView weightField = null;
		private TextView weightUnitField = null;
		private TextView dateField = null;
		private TextView notesField = null;
		private Button editButton = null;
		private Button deleteButton = null;
	}

}
