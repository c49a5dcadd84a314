/*
 * Shows the emergency contacts that match a criteria object passed in the launching intent, and
 * lets the user save them as an .xls workbook or send that workbook to another application. The
 * list is rebuilt from the repository on every resume. The export and share paths each query the
 * repository again when chosen, so the file holds the rows current at that moment. Both paths open
 * the same file-name dialog and pass state through view tags: a mode string on the label, the
 * contact array on the text field and the dialog itself on the save button, which
 * onSaveReportClicked reads back to pick the writer. Both writers build the sheet with the same
 * two helpers, writeHeaderCells then fillReportValues, which share a fixed layout of 14 columns.
 */
package iesd.mitgun.healthsuite.ui.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.entities.UMEmergencyContact;
import iesd.mitgun.healthsuite.entities.reports.UMEmergencyContactReportCriteria;
import iesd.mitgun.healthsuite.repo.UMEmergencyContactRepository;
import iesd.mitgun.healthsuite.ui.support.ActionItem;
import iesd.mitgun.healthsuite.ui.support.QuickAction;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Activity that shows the emergency contact report on the screen along with the
 * options to export it to an Excel file or share it with supported applications.
 * Sharing the report writes the file to the external cache directory.
 */
@SuppressWarnings("deprecation")
public class UMViewEmergencyContactReport extends Activity implements View.OnClickListener, QuickAction.OnActionItemClickListener
{
	/**
	 * Default typeface loaded in init. The row adapter and both file-name dialogs apply it, so it
	 * must be set before the list is filled in onResume; onCreate runs first, which guarantees
	 * that.
	 */
	private Typeface font = null;
	/**
	 * Looked up again in each onResume rather than once in init; fillListView replaces its adapter
	 * on every call.
	 */
	private ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_emergency_contact_report);
		// init looks up the header and the menu button, so it must run after the content view is
		// set above.
		init();
	}
	
	private void init()
	{
		// Paired with the stop in onStop. onRestart starts it again when the activity comes back
		// after onStop, which keeps starts and stops balanced.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);
		
		// Only the header gets the bold face; the other texts on this screen use the default face
		// held in font.
		findTextView(R.id.header).setTypeface(boldFont);
		Button menuButton = (Button)findViewById(R.id.menuButton);
		// The activity itself handles clicks from this button and from the save buttons of the
		// dialogs; onClick tells them apart by view id.
		menuButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.listView = (ListView)findViewById(R.id.listView);
		// Refilling on every resume runs the repository query again, so changes made while another
		// screen was in front show up when the user comes back.
		fillListView();
	}
	
	private void fillListView()
	{
		// The criteria come from the launching intent as a serialized extra; onExportToExcel and
		// onShareReport repeat the same lookup.
		UMEmergencyContactReportCriteria criteria = 
				(UMEmergencyContactReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMEmergencyContacts.EMERGENCY_CONTACT_REPORT_CRITERIA);
		UMEmergencyContact[] result = UMEmergencyContactRepository.getReport(criteria, this);
		// An empty result shows a single message row with no divider instead of a blank list; any
		// match switches back to one-pixel dividers.
		if(result.length == 0)
		{
			UMBlankAdapter adapter = new UMBlankAdapter(this, "No records found for selected criteria.");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else
		{
			// Arrays.asList wraps the array in a fixed-size list; the adapter only reads from it.
			List<UMEmergencyContact> list = Arrays.asList(result);
			UMEmergencyContactAdapter adapter = new UMEmergencyContactAdapter(list);
			this.listView.setDividerHeight(1);
			listView.setAdapter(adapter);
		}
	}
	
	private final TextView findTextView(int id) { return (TextView)findViewById(id); }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.emergency_contact_report, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The same two actions can also be reached from the pull-down menu through onItemClick.
		int id = item.getItemId();
		if(id == R.id.exportToExcelMenu) { onExportToExcel(); }
		else if(id == R.id.shareReportMenu) { onShareReport(); }
		// Returns false whether or not the item was handled; the work is done directly in the
		// called methods.
		return false;
	}
	
	/**
	 * Binds one UMEmergencyContact to one inflated row of fourteen labels and substitutes a fixed
	 * placeholder for each null optional text field.
	 */
	private class UMEmergencyContactAdapter extends ArrayAdapter<UMEmergencyContact>
	{
		/**
		 * The same list is given to the superclass. getCount reads it here while getItem reads it
		 * through ArrayAdapter, so both see the same rows.
		 */
		private List<UMEmergencyContact> list = null;
		private LayoutInflater inflater = null;
		
		private UMEmergencyContactAdapter(List<UMEmergencyContact> list) 
		{
			// getView builds and fills the rows itself, so ArrayAdapter's default binding to this
			// layout and label id is not used for display.
			super(UMViewEmergencyContactReport.this, R.layout.emergency_contact_report_item, R.id.emergencyContactNameLabel, list);
			this.list = list;
 			this.inflater = LayoutInflater.from(UMViewEmergencyContactReport.this);
		}
		
		@Override
		public int getCount() { return this.list.size(); }
		
		/**
		 * Each position reports its own view type, so a recycled row is handed back only for the
		 * position it was first built for. With 3 contacts the view types are 0, 1 and 2.
		 */
		@Override
		public int getItemViewType(int position) { return position; }
		
		/**
		 * One type per row, but never fewer than 1, since ListView rejects an adapter that reports
		 * zero view types; an empty list reports 1.
		 */
		@Override
		public int getViewTypeCount() { return this.list.size() > 0 ? this.list.size() : 1; }
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when none is recycled. A recycled row already has this
			// layout, so the lookups below find the same fourteen labels.
			if(convertView == null) { convertView = this.inflater.inflate(R.layout.emergency_contact_report_item, null); }
			
			TextView emergencyContactNameLabel = (TextView)convertView.findViewById(R.id.emergencyContactNameLabel);
			TextView emergencyContactRelationLabel = (TextView)convertView.findViewById(R.id.emergencyContactRelationLabel);
			TextView emergencyContactHomePhoneLabel = (TextView)convertView.findViewById(R.id.emergencyContactHomePhoneLabel);
			TextView emergencyContactMobileLabel = (TextView)convertView.findViewById(R.id.emergencyContactMobileLabel);
			TextView emergencyContactWorkPhoneLabel = (TextView)convertView.findViewById(R.id.emergencyContactWorkPhoneLabel);
			TextView emergencyContactEmailLabel = (TextView)convertView.findViewById(R.id.emergencyContactEmailLabel);
			TextView emergencyContactAddress1Label = (TextView)convertView.findViewById(R.id.emergencyContactAddress1Label);
			TextView emergencyContactAddress2Label = (TextView)convertView.findViewById(R.id.emergencyContactAddress2Label);
			TextView emergencyContactAddress3Label = (TextView)convertView.findViewById(R.id.emergencyContactAddress3Label);
			TextView emergencyContactStateLabel = (TextView)convertView.findViewById(R.id.emergencyContactStateLabel);
			TextView emergencyContactPostalLabel = (TextView)convertView.findViewById(R.id.emergencyContactPostalLabel);
			TextView emergencyContactCountryLabel = (TextView)convertView.findViewById(R.id.emergencyContactCountryLabel);
			TextView emergencyContactMakePrimaryLabel = (TextView)convertView.findViewById(R.id.emergencyContactMakePrimaryLabel);
			TextView notesLabel = (TextView)convertView.findViewById(R.id.notesLabel);
			
			// The typeface is set on every call, recycled rows included.
			emergencyContactNameLabel.setTypeface(font);
			emergencyContactRelationLabel.setTypeface(font);
			emergencyContactHomePhoneLabel.setTypeface(font);
			emergencyContactMobileLabel.setTypeface(font);
			emergencyContactWorkPhoneLabel.setTypeface(font);
			emergencyContactEmailLabel.setTypeface(font);
			emergencyContactAddress1Label.setTypeface(font);
			emergencyContactAddress2Label.setTypeface(font);
			emergencyContactAddress3Label.setTypeface(font);
			emergencyContactStateLabel.setTypeface(font);
			emergencyContactPostalLabel.setTypeface(font);
			emergencyContactCountryLabel.setTypeface(font);
			emergencyContactMakePrimaryLabel.setTypeface(font);
			notesLabel.setTypeface(font);
			
			// Each null optional text field shows as Not specified. The name is printed without
			// that check, and the primary flag always shows Yes or No.
			UMEmergencyContact contact = getItem(position);
			emergencyContactNameLabel.setText("Contact Name: " + contact.getContactName());
			emergencyContactRelationLabel.setText("Relation: " + (contact.getRelation() != null ? contact.getRelation() : "Not specified"));
			emergencyContactHomePhoneLabel.setText("Home Phone: " + (contact.getHomePhone() != null ? contact.getHomePhone() : "Not specified"));
			emergencyContactMobileLabel.setText("Mobile: " + (contact.getMobile() != null ? contact.getMobile() : "Not specified"));
			emergencyContactWorkPhoneLabel.setText("Work Phone: " + (contact.getWorkPhone() != null ? contact.getWorkPhone() : "Not specified"));
			emergencyContactEmailLabel.setText("Email: " + (contact.getEmail() != null ? contact.getEmail() : "Not specified"));
			emergencyContactAddress1Label.setText("Address 1: " + (contact.getAddress1() != null ? contact.getAddress1() : "Not specified"));
			emergencyContactAddress2Label.setText("Address 2: " + (contact.getAddress2() != null ? contact.getAddress2() : "Not specified"));
			emergencyContactAddress3Label.setText("Address 3: " + (contact.getAddress3() != null ? contact.getAddress3() : "Not specified"));
			emergencyContactStateLabel.setText("State/Province: " + (contact.getState() != null ? contact.getState() : "Not specified"));
			emergencyContactPostalLabel.setText("Postal Code: " + (contact.getPostal() != null ? contact.getPostal() : "Not specified"));
			emergencyContactCountryLabel.setText("Country: " + (contact.getCountry() != null ? contact.getCountry() : "Not specified"));
			emergencyContactMakePrimaryLabel.setText("Primary Contact: " + (contact.isPrimary() ? "Yes" : "No"));
			notesLabel.setText("Notes: " + (contact.getNotes() != null ? contact.getNotes() : "Not specified"));
			return convertView;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// onRestart runs only after onStop, so this restarts the engine that onStop stopped.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) 
	{
		// Ids 1 and 2 are the ones given to the two ActionItem objects in onPullDownMenu; any
		// other id is ignored.
		switch(actionId)
		{
			case 1:
				onExportToExcel();
			break;
			case 2:
				onShareReport();
			break;
		}
	}
	
	private void onExportToExcel()
	{
		UMEmergencyContactReportCriteria criteria = 
				(UMEmergencyContactReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMEmergencyContacts.EMERGENCY_CONTACT_REPORT_CRITERIA);
		UMEmergencyContact[] result = UMEmergencyContactRepository.getReport(criteria, this);
		// The export uses a fresh query, not the rows on screen, and does not open the dialog when
		// that query is empty.
		if(result.length == 0) { UMHealthSuiteUtility.showError("No records to export", this); return; }
		
		String state = Environment.getExternalStorageState();
		// Writing needs mounted external storage. Any other state, such as read-only or removed,
		// is reported with its state name and nothing is created.
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this); 
			return;
		}
		
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		
		// mkdirs runs only when the folder is missing and creates both Health Suite and Reports in
		// one call. It fails, for example, if a plain file already has one of those names, and the
		// dialog is then not shown.
		if(!((reportsDir.isDirectory()) || (reportsDir.mkdirs())))
		{
			UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this); 
			return;
		}
		
		// The file-name layout is shared with onShareReport. The tags set below carry the mode and
		// the rows to onSaveReportClicked and writeExcel, because the click handler receives only
		// the button.
		View view = getLayoutInflater().inflate(R.layout.file_name, null);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTag("excel");
		((EditText)view.findViewById(R.id.fileNameField)).setTag(result);
		
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		
		// Dialog subclass so the window size can be set once the dialog window exists: full width,
		// and only as tall as its content.
		Dialog dialog = new Dialog(this)
		{
			@SuppressWarnings("synthetic-access")
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(view);
				
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
			}
		};
		
		// The title must be turned off before any content is added to the window, which is why
		// this comes before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Storing the dialog on the save button lets onSaveReportClicked reach the field and label
		// of this particular dialog.
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	private void onShareReport()
	{
		// Mirrors onExportToExcel step for step. Only the target folder, the mode tag and the
		// message for an empty result differ.
		UMEmergencyContactReportCriteria criteria = 
				(UMEmergencyContactReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMEmergencyContacts.EMERGENCY_CONTACT_REPORT_CRITERIA);
		UMEmergencyContact[] result = UMEmergencyContactRepository.getReport(criteria, this);
		if(result.length == 0) { UMHealthSuiteUtility.showError("No records to share", this); return; }
		
		String state = Environment.getExternalStorageState();
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this); 
			return;
		}
		
		// The app's external cache folder takes the place of the public storage root used by
		// onExportToExcel.
		String dir = getExternalCacheDir().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		
		// Same existence check as in onExportToExcel, applied under the cache folder.
		if(!((reportsDir.isDirectory()) || (reportsDir.mkdirs())))
		{
			UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this); 
			return;
		}
		
		View view = getLayoutInflater().inflate(R.layout.file_name, null);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
		((EditText)view.findViewById(R.id.fileNameField)).setTag(result);
		
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		
		Dialog dialog = new Dialog(this)
		{
			@SuppressWarnings("synthetic-access")
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(view);
				
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				getWindow().setAttributes(params);
			}
		};
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	@Override
	public void onClick(View view)
	{
		// Both dialogs use the same save button id, so one branch serves export and share; the
		// mode tag decides between them.
		int id = view.getId();
		if(id == R.id.menuButton) { onPullDownMenu(); }
		else if(id == R.id.saveButton) { onSaveReportClicked((Button)view); }
	}
	
	private void onSaveReportClicked(Button button)
	{
		// The tag was set to the owning dialog when that dialog was built, so this works for
		// either one.
		Dialog dialog = (Dialog)button.getTag();
		TextView fileNameLabel = (TextView)dialog.findViewById(R.id.fileNameLabel);
		String tag = (String)fileNameLabel.getTag();
		// The mode tag is compared trimmed and ignoring case; a value other than excel or
		// share_excel does nothing.
		if(tag.trim().equalsIgnoreCase("excel")) { writeExcel(dialog); }
		else if(tag.trim().equalsIgnoreCase("share_excel")) { writeExcelForShare(dialog); }
	}
	
	private void writeExcel(Dialog dialog)
	{
		// onExportToExcel already checked or created this folder before the dialog opened. It is
		// not created again here, so if it has disappeared meanwhile, file creation throws and the
		// error is shown.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		// These are the rows queried when the dialog opened, read back from the text field's tag.
		UMEmergencyContact[] result = (UMEmergencyContact[])fileNameField.getTag();
		// A blank or whitespace-only name keeps the dialog open and returns focus to the field.
		if((fileName == null) || (fileName.trim().length() == 0))
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this); 
			fileNameField.requestFocus();
			return;
		}
		
		fileName = fileName.trim();
		// The extension check ignores case and uses a fixed locale, so contacts becomes
		// contacts.xls, while Contacts.XLS is kept as typed.
		if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) { fileName = fileName + ".xls"; }
		
		try
		{
			// HSSF writes the binary .xls format, which matches the extension forced above.
			HSSFWorkbook book = new HSSFWorkbook();
			HSSFSheet sheet = book.createSheet("Emergency Contacts Report");
			// The header must be written first: it fills rows 0 to 2, and fillReportValues starts
			// at row 3.
			writeHeaderCells(sheet, book);
			fillReportValues(result, sheet, book);
			
			// Creates the summary property sets for the new workbook so that the next call has an
			// object to return.
			book.createInformationProperties();
			DocumentSummaryInformation info = book.getDocumentSummaryInformation();
			info.setCompany("Examplesoft");
			
			CustomProperties props = info.getCustomProperties();
			// A new property set is used when the workbook has none yet; setCustomProperties then
			// attaches it.
			if(props == null) { props = new CustomProperties(); }
			props.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
			// The creation date is written in day/month/year form from the device clock at export
			// time.
			props.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
			info.setCustomProperties(props);
			
			File reportFile = new File(reportsDir, fileName);
			// An existing file with the same name is replaced without asking.
			if(reportFile.exists()) { reportFile.delete(); }
			reportFile.createNewFile();
			FileOutputStream out = new FileOutputStream(reportFile);
			// The stream is closed even if writing fails, and the failure still reaches the catch
			// below.
			try { book.write(out); } finally { out.close(); }
			// The dialog is dismissed only after the workbook is fully written. If any step fails,
			// the error is shown and the dialog stays open.
			dialog.dismiss();
			UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
			Log.d("HealthSuite.UMViewEmergencyContactReport.writeExcel", "Report saved to SD card as " + reportFile.getAbsolutePath());
		}
		catch(Throwable error)
		{
			// Falls back to toString when the message is null or blank, so the user always sees at
			// least the class name of the error.
			String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMViewEmergencyContactReport.writeExcel", message, error);
		}
	}
	
	/**
	 * Same workbook as writeExcel, but written under the external cache directory and then offered
	 * through a share chooser as a content URI.
	 */
	private void writeExcelForShare(Dialog dialog)
	{
		// Same folder that onShareReport checked or created before it opened the dialog.
		String dir = getExternalCacheDir().getAbsolutePath();
		File healthSuiteDir = new File(dir, "Health Suite");
		File reportsDir = new File(healthSuiteDir, "Reports");
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		UMEmergencyContact[] result = (UMEmergencyContact[])fileNameField.getTag();
		if((fileName == null) || (fileName.trim().length() == 0))
		{
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this); 
			fileNameField.requestFocus();
			return;
		}
		
		fileName = fileName.trim();
		if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) { fileName = fileName + ".xls"; }

		try
		{
			// The workbook is built exactly as in writeExcel; only the destination and the
			// follow-up differ.
			HSSFWorkbook book = new HSSFWorkbook();
			HSSFSheet sheet = book.createSheet("Emergency Contacts Report");
			writeHeaderCells(sheet, book);
			fillReportValues(result, sheet, book);
			
			book.createInformationProperties();
			DocumentSummaryInformation info = book.getDocumentSummaryInformation();
			info.setCompany("Examplesoft");
			
			CustomProperties props = info.getCustomProperties();
			if(props == null) { props = new CustomProperties(); }
			props.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
			props.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
			info.setCustomProperties(props);
			
			File reportFile = new File(reportsDir, fileName);
			if(reportFile.exists()) { reportFile.delete(); }
			reportFile.createNewFile();
			FileOutputStream out = new FileOutputStream(reportFile);
			try { book.write(out); } finally { out.close(); }
			// The dialog closes before the chooser opens. As in writeExcel, a failure before this
			// point leaves it open with the error shown.
			dialog.dismiss();
			// The URI is a content URI of UMReportFileProvider, which the receiving application is
			// granted to read.
			Uri uri = UMReportFileProvider.getUri(reportFile);
			// ACTION_SEND with the .xls MIME type offers the file as a single attached stream to
			// applications that accept that type.
			Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Log.d("HealthSuite.UMViewEmergencyContactReport.writeExcelForShare", "Report saved to SD card as " + reportFile.getAbsolutePath());
			// The chooser asks the user to pick the receiving application each time instead of
			// using a default.
			startActivity(Intent.createChooser(intent, "Select application to share"));
		}
		catch(Throwable error)
		{
			String message = (error.getMessage() != null && error.getMessage().trim().length() > 0) ? error.getMessage() : error.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMViewEmergencyContactReport.writeExcelForShare", message, error);
		}
	}
	
	/**
	 * Writes the fixed top of the sheet: a title in row 0 merged over columns 0 to 13, an empty
	 * row 1, and column headings in row 2.
	 */
	private void writeHeaderCells(HSSFSheet sheet, HSSFWorkbook book)
	{
		HSSFRow firstRow = sheet.createRow(0);
		// The merge spans the same 14 columns that the headings and data rows use, so the title is
		// centered over the whole table.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 13));
		HSSFCell firstRowCell = firstRow.createCell(0);
		// Each font and style is created once per call and shared by the cells it formats; the
		// title uses 12-point red bold Arial.
		HSSFFont firstRowFont = book.createFont();
		firstRowFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		firstRowFont.setColor(IndexedColors.RED.index);
		firstRowFont.setFontHeightInPoints((short)12);
		firstRowFont.setFontName("Arial");
		HSSFCellStyle firstRowStyle = book.createCellStyle();
		firstRowStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		firstRowStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		firstRowStyle.setFont(firstRowFont);
		firstRowCell.setCellStyle(firstRowStyle);
		firstRow.setHeightInPoints(31.5f);
		firstRowCell.setCellValue("Emergency Contacts Report");
	
		// Row 1 is never created, which leaves a blank row between the title and the headings.
		HSSFRow headerRow = sheet.createRow(2);
		HSSFFont headerFont = book.createFont();
		headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		headerFont.setColor(IndexedColors.RED.index);
		headerFont.setFontHeightInPoints((short)9);
		headerFont.setFontName("Arial");
		HSSFCellStyle headerStyle = book.createCellStyle();
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		headerStyle.setFont(headerFont);
		headerRow.setHeightInPoints(17f);

		// The column order here must match fillReportValues cell for cell, from the name at column
		// 0 to the notes at column 13.
		HSSFCell headerCell1 = headerRow.createCell(0);
		headerCell1.setCellStyle(headerStyle);
		headerCell1.setCellValue("Contact Name");
		HSSFCell headerCell2 = headerRow.createCell(1);
		headerCell2.setCellStyle(headerStyle);
		headerCell2.setCellValue("Relation");
		HSSFCell headerCell3 = headerRow.createCell(2);
		headerCell3.setCellStyle(headerStyle);
		headerCell3.setCellValue("Home Phone");
		HSSFCell headerCell4 = headerRow.createCell(3);
		headerCell4.setCellStyle(headerStyle);
		headerCell4.setCellValue("Mobile");
		HSSFCell headerCell5 = headerRow.createCell(4);
		headerCell5.setCellStyle(headerStyle);
		headerCell5.setCellValue("Work Phone");
		HSSFCell headerCell6 = headerRow.createCell(5);
		headerCell6.setCellStyle(headerStyle);
		headerCell6.setCellValue("Email");
		HSSFCell headerCell7 = headerRow.createCell(6);
		headerCell7.setCellStyle(headerStyle);
		headerCell7.setCellValue("Address Line 1");
		HSSFCell headerCell8 = headerRow.createCell(7);
		headerCell8.setCellStyle(headerStyle);
		headerCell8.setCellValue("Address Line 2");
		HSSFCell headerCell9 = headerRow.createCell(8);
		headerCell9.setCellStyle(headerStyle);
		headerCell9.setCellValue("Address Line 3");
		HSSFCell headerCell10 = headerRow.createCell(9);
		headerCell10.setCellStyle(headerStyle);
		headerCell10.setCellValue("State / Province");
		HSSFCell headerCell11 = headerRow.createCell(10);
		headerCell11.setCellStyle(headerStyle);
		headerCell11.setCellValue("Postal Code");
		HSSFCell headerCell12 = headerRow.createCell(11);
		headerCell12.setCellStyle(headerStyle);
		headerCell12.setCellValue("Country");
		HSSFCell headerCell13 = headerRow.createCell(12);
		headerCell13.setCellStyle(headerStyle);
		headerCell13.setCellValue("Primary Contact");
		HSSFCell headerCell14 = headerRow.createCell(13);
		headerCell14.setCellStyle(headerStyle);
		headerCell14.setCellValue("Notes");
	}
	
	/**
	 * Writes one row per contact, starting at row 3 right below the headings, then a merged footer
	 * line.
	 */
	private void fillReportValues(UMEmergencyContact[] result, HSSFSheet sheet, HSSFWorkbook book)
	{
		int rowIndex = 3;
		// One font and one style serve every data cell and the footer, so the number of styles in
		// the workbook does not grow with the number of contacts.
		HSSFFont font = book.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.BLACK.index);
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		HSSFCellStyle style = book.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);

		for(UMEmergencyContact contact : result)
		{
			HSSFRow row = sheet.createRow(rowIndex);
			row.setHeightInPoints(17f);

			HSSFCell contactNameCell = row.createCell(0);
			contactNameCell.setCellStyle(style);
			// The name is written as returned, without the placeholder used for the other text
			// fields.
			contactNameCell.setCellValue(contact.getContactName());
			HSSFCell relationCell = row.createCell(1);
			relationCell.setCellStyle(style);
			relationCell.setCellValue(contact.getRelation() != null ? contact.getRelation() : "Not specified");
			HSSFCell homePhoneCell = row.createCell(2);
			homePhoneCell.setCellStyle(style);
			homePhoneCell.setCellValue(contact.getHomePhone() != null ? contact.getHomePhone() : "Not specified");
			HSSFCell mobileCell = row.createCell(3);
			mobileCell.setCellStyle(style);
			mobileCell.setCellValue(contact.getMobile() != null ? contact.getMobile() : "Not specified");
			HSSFCell workPhoneCell = row.createCell(4);
			workPhoneCell.setCellStyle(style);
			workPhoneCell.setCellValue(contact.getWorkPhone() != null ? contact.getWorkPhone() : "Not specified");
			
			HSSFCell emailCell = row.createCell(5);
			emailCell.setCellStyle(style);
			emailCell.setCellValue(contact.getEmail() != null ? contact.getEmail() : "Not specified");
			HSSFCell address1Cell = row.createCell(6);
			address1Cell.setCellStyle(style);
			address1Cell.setCellValue(contact.getAddress1() != null ? contact.getAddress1() : "Not specified");
			HSSFCell address2Cell = row.createCell(7);
			address2Cell.setCellStyle(style);
			address2Cell.setCellValue(contact.getAddress2() != null ? contact.getAddress2() : "Not specified");
			HSSFCell address3Cell = row.createCell(8);
			address3Cell.setCellStyle(style);
			address3Cell.setCellValue(contact.getAddress3() != null ? contact.getAddress3() : "Not specified");
			
			HSSFCell stateCell = row.createCell(9);
			stateCell.setCellStyle(style);
			stateCell.setCellValue(contact.getState() != null ? contact.getState() : "Not specified");
			HSSFCell postalCell = row.createCell(10);
			postalCell.setCellStyle(style);
			postalCell.setCellValue(contact.getPostal() != null ? contact.getPostal() : "Not specified");
			HSSFCell countryCell = row.createCell(11);
			countryCell.setCellStyle(style);
			countryCell.setCellValue(contact.getCountry() != null ? contact.getCountry() : "Not specified");
			HSSFCell primaryCell = row.createCell(12);
			primaryCell.setCellStyle(style);
			// The primary flag is written as the text Yes or No, matching the row on screen.
			primaryCell.setCellValue(contact.isPrimary() ? "Yes" : "No");
			HSSFCell notesCell = row.createCell(13);
			notesCell.setCellStyle(style);
			notesCell.setCellValue(contact.getNotes() != null ? contact.getNotes() : "Not specified");
			rowIndex++;
		}
		
		rowIndex = rowIndex + 2; //Leave one empty line, then display the Health Suite name in next row
		// With two contacts the data rows are 3 and 4 and rowIndex ends at 5, so the footer lands
		// in row 7 and row 6 stays empty.
		HSSFRow row = sheet.createRow(rowIndex);
		row.setHeightInPoints(19f);
		// The footer is merged across the same 14 columns as the title.
		sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 13));
		HSSFCell cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("--Created using Health Suite from Examplesoft-- <www.examplesoft.example>");
	}
	
	/**
	 * Builds a new popup each time the menu button is pressed. The ids 1 and 2 given to the items
	 * are the values onItemClick switches on.
	 */
	private void onPullDownMenu()
	{
		Resources res = getResources();
		Button menuButton = (Button)findViewById(R.id.menuButton);
		ActionItem excelItem = new ActionItem(1, res.getString(R.string.exportToExcelLabel), res.getDrawable(R.drawable.excel));
		ActionItem shareItem = new ActionItem(2, res.getString(R.string.shareReportLabel), res.getDrawable(R.drawable.share));
		QuickAction qa = new QuickAction(this);
		qa.addActionItem(excelItem);
		qa.addActionItem(shareItem);
		qa.setOnActionItemClickListener(this);
		// Anchored to the menu button so that the popup appears next to it.
		qa.show(menuButton);
	}
}
