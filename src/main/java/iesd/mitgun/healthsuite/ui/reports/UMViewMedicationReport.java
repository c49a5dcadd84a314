/*
 * Shows a medication report built from criteria passed in the launching intent, and exports or
 * shares the same result as an .xls workbook. The list, export and share paths each re-run
 * UMMedicationsRepository.getReport with that criteria. Export and share open a file-name dialog
 * whose views carry state in tags: the label's tag picks the writer, the name field's tag holds
 * the result array, and the save button's tag holds the dialog. A save tap routed through onClick
 * then reaches writeExcel or writeExcelForShare. Both writers build the sheet with
 * writeHeaderCells and then fillReportValues before writing the file.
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
import iesd.mitgun.healthsuite.entities.UMDoctor;
import iesd.mitgun.healthsuite.entities.UMMedicalCondition;
import iesd.mitgun.healthsuite.entities.UMMedication;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicationsRepository;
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
import java.util.Date;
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
 * Acts as the listener for its own menu and save buttons and for the quick action popup; onClick
 * dispatches by view id, and onItemClick by the action ids 1 and 2 assigned in onPullDownMenu.
 */
public class UMViewMedicationReport extends Activity implements View.OnClickListener, QuickAction.OnActionItemClickListener {


	/**
	 * Assigned in onResume, not onCreate, so fillListView can only run once onResume has looked
	 * the view up.
	 */
	private ListView listView = null;
	
	/**
	 * Default typeface loaded in init; it is applied to the file-name dialog's label and save
	 * button and to every text view in each row the adapter inflates.
	 */
	private Typeface font = null;

	/**
	 * The user's date format, loaded in init; writeHeaderCells uses it to show the criteria dates
	 * in the sheet header and to parse them back afterwards.
	 */
	private String dateFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_medication_report);
		// init must follow setContentView because it looks up the header and menu button inside
		// this layout.
		init();
	}

	private void init() {
		// Analytics started here is stopped in onStop and started again in onRestart, so start and
		// stop stay paired each time the screen is hidden and shown again.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		this.dateFormat = UMHealthSuiteUtility.getDateFormat(this);
		//Initialize the default and bold fonts
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);
		// Only the header gets the bold typeface; all other text uses the default font held in the
		// field.
		this.findTextView(R.id.header).setTypeface(boldFont);
		Button menuButton = (Button)this.findViewById(R.id.menuButton);
		// A tap on this button reaches onClick, which opens the quick action popup through
		// onPullDownMenu.
		menuButton.setOnClickListener(this);
	}


	/**
	 * Rebuilds the list from a fresh query each time it runs; an empty result shows a one-line
	 * placeholder adapter instead of the medication adapter.
	 */
	private void fillListView() {
		// The criteria travel as a serializable intent extra under the medication report key;
		// export, share and writeHeaderCells read the same extra.
		UMMedicationReportCriteria criteria = (UMMedicationReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedications.MEDICATION_REPORT_CRITERIA);
		UMMedication[] result = UMMedicationsRepository.getReport(criteria,this);
		if(result.length == 0) {
			UMBlankAdapter adapter = new UMBlankAdapter(UMViewMedicationReport.this, "No records found for selected criteria.");
			// Dividers are set to 0 for the lone placeholder row and back to 1 in the other
			// branch, since the same ListView can switch between both adapters across resumes.
			this.listView.setDividerHeight(0);
			this.listView.setAdapter(adapter);
		}else {
			List<UMMedication> list = Arrays.asList(result);
			UMMedicationAdapter adapter = new UMMedicationAdapter(list);
			this.listView.setDividerHeight(1);
			this.listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Initialize the list view
		this.listView = (ListView)this.findViewById(R.id.listView);
		// Querying on every resume refreshes the report whenever the user returns to this screen.
		this.fillListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.medication_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The options menu and the quick action popup lead to the same two methods, so both entry
		// points behave alike.
		if (id == R.id.exportToExcelMenu) {
			this.onExportToExcel();
		}else if(id == R.id.shareReportMenu) {
			this.onShareReport();
		}
		// Returns false for every item, including the two it handled.
		return false;
	}

	@Override
	protected void onRestart() {
		// onCreate does not run again on a restart, so analytics stopped in onStop is started
		// again here.
		super.onRestart();
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	/**
	 * Cast helper for text views looked up in the activity's own layout.
	 */
	private final TextView findTextView(int id) {
		return (TextView)this.findViewById(id);
	}

	/**
	 * Builds a popup anchored to the menu button; the ids 1 and 2 given to the action items must
	 * match the cases in onItemClick.
	 */
	private void onPullDownMenu() {
		Resources res = this.getResources();
		Button menuButton = (Button)this.findViewById(R.id.menuButton);
		//Create the action items
		ActionItem excelItem = new ActionItem(1,res.getString(R.string.exportToExcelLabel),res.getDrawable(R.drawable.excel));
		ActionItem shareItem = new ActionItem(2,res.getString(R.string.shareReportLabel),res.getDrawable(R.drawable.share));
		//Create quick action and add the action items
		QuickAction qa = new QuickAction(this);
		qa.addActionItem(excelItem);
		qa.addActionItem(shareItem);
		//Set the listener
		qa.setOnActionItemClickListener(this);
		//Now show the menu
		qa.show(menuButton);
	}

	private void onExportToExcel() {
		//Write to Excel
		UMMedicationReportCriteria criteria = (UMMedicationReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedications.MEDICATION_REPORT_CRITERIA);
		// The report is queried again rather than taken from the list adapter, so the export holds
		// whatever the repository returns now; the dialog below keeps this array until save.
		UMMedication[] result = UMMedicationsRepository.getReport(criteria,this);
		if(result.length == 0) {
			UMHealthSuiteUtility.showError("No records to export",this);
			return;
		}
		// Writing needs external storage mounted; any other state string stops here and is shown
		// in the error.
		String state = Environment.getExternalStorageState();//Check for SDCard
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String err = "Unable to write to SD card.\n" +
					"Error: Media state: " + state;
			UMHealthSuiteUtility.showError(err,this);
			return;
		}
		String home = Environment.getExternalStorageDirectory().getAbsolutePath();//Get the home folder
		File hs = new File(home,"Health Suite");//The Health Suite folder
		File dataDirectory = new File(hs,"Reports");//The reports sub folder
		// The isDirectory check comes first because mkdirs returns false when the directory
		// already exists, which would otherwise be reported as a failure.
		if(!dataDirectory.isDirectory()) {
			if(!dataDirectory.mkdirs()) {
				UMHealthSuiteUtility.showError("Unable to create directory  " + dataDirectory.getAbsolutePath(),this);
				return;
			}
		}//End !dataDirectory.isDirectory()
		//Get the inflater
		LayoutInflater inflater = this.getLayoutInflater();
		//Inflate the layout
		View view = inflater.inflate(R.layout.file_name,null);
		TextView label = (TextView)view.findViewById(R.id.fileNameLabel);
		label.setTypeface(this.font);
		// onSaveReportClicked trims this tag and compares it, ignoring case, with "excel" and
		// "share_excel" to choose the writer.
		label.setTag("excel");//As a flag to indicate how to write
		EditText field = (EditText)view.findViewById(R.id.fileNameField);
		// writeExcel reads this array back from the field, so the file holds exactly the rows
		// counted above even if data changes while the dialog is open.
		field.setTag(result);//Stored for future use
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		// Save taps arrive in onClick under R.id.saveButton.
		saveButton.setOnClickListener(this);
		// The anonymous dialog resizes its window in onCreate to full width and content height,
		// and sets the same view as its content there.
		Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				this.getWindow().setAttributes(params);
			}
		};//End Dialog
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// onSaveReportClicked gets the dialog back from this tag and finds the label and name
		// field inside it.
		saveButton.setTag(dialog);//Hold a reference to the dialog
		dialog.show();
	}

	/**
	 * Follows the same steps as onExportToExcel, but prepares a folder under the app's external
	 * cache directory and tags the label "share_excel" so save goes to writeExcelForShare.
	 */
	private void onShareReport() {
		//Write to Excel
		UMMedicationReportCriteria criteria = (UMMedicationReportCriteria) getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedications.MEDICATION_REPORT_CRITERIA);
		UMMedication[] result = UMMedicationsRepository.getReport(criteria,this);
		if(result.length == 0) {
			UMHealthSuiteUtility.showError("No records to share",this);
			return;
		}
		String state = Environment.getExternalStorageState();//Check for SDCard
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String err = "Unable to write to SD card.\n" +
					"Error: Media state: " + state;
			UMHealthSuiteUtility.showError(err,this);
			return;
		}
		// writeExcelForShare rebuilds this same Health Suite/Reports path under
		// getExternalCacheDir, so the two must stay in step.
		String home = this.getExternalCacheDir().getAbsolutePath();//Get the cache folder
		File hs = new File(home,"Health Suite");//The Health Suite folder
		File dataDirectory = new File(hs,"Reports");//The reports sub folder
		if(!dataDirectory.isDirectory()) {
			if(!dataDirectory.mkdirs()) {
				UMHealthSuiteUtility.showError("Unable to create directory  " + dataDirectory.getAbsolutePath(),this);
				return;
			}
		}//End !dataDirectory.isDirectory()
		//Get the inflater
		LayoutInflater inflater = this.getLayoutInflater();
		//Inflate the layout
		View view = inflater.inflate(R.layout.file_name,null);
		TextView label = (TextView)view.findViewById(R.id.fileNameLabel);
		label.setTypeface(this.font);
		label.setTag("share_excel");//As a flag to indicate how to write
		EditText field = (EditText)view.findViewById(R.id.fileNameField);
		field.setTag(result);//Stored for future use
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		saveButton.setOnClickListener(this);
		Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setContentView(view);
				WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				this.getWindow().setAttributes(params);
			}
		};//End Dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		saveButton.setTag(dialog);//Hold a reference to the dialog
		dialog.show();
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Action ids other than 1 and 2 fall through and do nothing.
		switch(actionId) {
		case 1:
			this.onExportToExcel();
			break;
		case 2:
			this.onShareReport();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Both the menu button and each dialog's save button register this activity as their click
		// listener.
		int id = view.getId();
		switch(id) {
		case R.id.menuButton:
			this.onPullDownMenu();
			break;
		case R.id.saveButton:
			this.onSaveReportClicked((Button)view);
			break;
		}
	}

	/**
	 * The label's tag decides which writer runs; a tag other than the two known values leaves the
	 * dialog open and does nothing.
	 */
	private void onSaveReportClicked(Button button) {
		Dialog dialog = (Dialog)button.getTag();
		TextView label = (TextView)dialog.findViewById(R.id.fileNameLabel);
		String tag = (String)label.getTag();
		if(tag.trim().equalsIgnoreCase("excel")) {
			this.writeExcel(dialog);
		}else if(tag.trim().equalsIgnoreCase("share_excel")) {
			this.writeExcelForShare(dialog);
		}
	}

	/**
	 * Exports the report to an Excel file and saves it to the memory card
	 * @param dialog The dialog holding the file name field
	 */
	private void writeExcel(Dialog dialog) {
		// This path must match the folder onExportToExcel created before opening the dialog,
		// otherwise the file would land in a directory that may not exist.
		String home = Environment.getExternalStorageDirectory().getAbsolutePath();//Get the home folder
		File hs = new File(home,"Health Suite");//The Health Suite folder
		File dataDirectory = new File(hs,"Reports");
		EditText field = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = field.getText().toString();
		UMMedication[] result = (UMMedication[])field.getTag();//Retrieve the report result
		// A blank name shows an error and refocuses the field, leaving the dialog open so the user
		// can try again.
		if(fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report",this);
			field.requestFocus();
			return;
		}else {
			fileName = fileName.trim();
			// ".xls" is appended unless the trimmed name already ends with it in any case: "meds"
			// becomes "meds.xls", while "Meds.XLS" stays as typed.
			if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
				fileName = fileName + ".xls";
			}
		}
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("Medications Report");
			// The header goes first because fillReportValues starts its rows at index 5, leaving
			// rows 0 to 4 to writeHeaderCells.
			this.writeHeaderCells(sheet, wb);
			this.fillReportValues(result, sheet, wb);
			// Creates the summary property sets if absent, so the document summary fetched next
			// can be filled in.
			wb.createInformationProperties();
			DocumentSummaryInformation dsi = wb.getDocumentSummaryInformation();
			dsi.setCompany("Examplesoft");
			CustomProperties custom = dsi.getCustomProperties();
			// The document may have no custom property set yet, so a new one is made before adding
			// the two entries.
			if(custom == null) {
				custom = new CustomProperties();
			}
			custom.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
			// The creation stamp always uses dd/MM/yyyy in the US locale, independent of the
			// user's date format.
			String date = new SimpleDateFormat("dd/MM/yyyy",Locale.US).format(Calendar.getInstance().getTime());
			custom.put("X-Created-Date", date);
			dsi.setCustomProperties(custom);
			File output = new File(dataDirectory,fileName);
			// An existing file with the same name is deleted and recreated, so saving under a used
			// name overwrites it.
			if(output.exists()) {
				output.delete();
			}
			output.createNewFile();
			FileOutputStream out = new FileOutputStream(output);
			// The finally block closes the stream even when write throws; the exception then
			// reaches the catch below.
			try {
				wb.write(out);
			}finally {
				out.close();
			}
			// The dialog is dismissed only after a successful write; on failure it stays open with
			// the name intact.
			dialog.dismiss();
			UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.",this);
			Log.d("HealthSuite.UMViewMedicationReport.writeExcel","Report saved to SD card as " + output.getAbsolutePath());
		}catch(Throwable t) {
			// Some throwables carry a null or blank message, so toString, which includes the class
			// name, is shown instead.
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message,this);
			Log.e("HealthSuite.UMViewMedicationReport.writeExcel",message,t);
		}
	}

	/**
	 * Writes one row per medication from row 5 downward, with columns 0 to 10 in the same order as
	 * the column titles in row 4, then a footer. For three medications rows 5, 6 and 7 are filled,
	 * index ends at 8, and the footer lands on row 10.
	 */
	private void fillReportValues(UMMedication[] result,HSSFSheet sheet,HSSFWorkbook wb) {
		int index = 5;
		// One font and one style are created before the loop and shared by every data cell and the
		// footer.
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.BLACK.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		for(UMMedication res:result) {
			HSSFRow row = sheet.createRow(index);//Create a row to hold the medication details
			row.setHeightInPoints(17F);
			HSSFCell cell = row.createCell(0);
			cell.setCellStyle(style);
			cell.setCellValue(res.getMedicationName());
			cell = row.createCell(1);
			cell.setCellStyle(style);
			// A zero or negative intake reason id, or an id the repository cannot resolve, both
			// give "Not specified".
			if(res.getIntakeReason() > 0) {
				UMMedicalCondition condition = UMMedicalConditionsRepository.getMedicationConditionFromID(res.getIntakeReason(), this);
				if(condition != null) {
					String cname = condition.getConditionName();
					cell.setCellValue(cname);
				}else {
					cell.setCellValue("Not specified");
				}
			}else {
				cell.setCellValue("Not specified");
			}
			cell = row.createCell(2);
			cell.setCellStyle(style);
			if(res.getDoctorID() > 0) {
				UMDoctor doctor = UMDoctorRepository.getDoctorFromID(res.getDoctorID(), this);
				if(doctor != null) {
					String name = doctor.getDoctorName();
					cell.setCellValue(name);
				}else {
					cell.setCellValue("Not specified");
				}
			}else {
				cell.setCellValue("Not specified");
			}
			cell = row.createCell(3);
			cell.setCellStyle(style);
			// Strength and unit are joined with a slash: "500" and "mg" give "500/mg", only "mg"
			// gives "mg", only "500" gives "500", and both blank give "Not specified".
			String str,value;
			String med_strength = res.getStrength();
			String med_strength_unit = res.getStrengthUnit();
			str = "";
			if(med_strength != null && med_strength.trim().length() > 0) {
				str = str + med_strength;
			}
			if(med_strength_unit != null && med_strength_unit.trim().length() > 0) {
				if(!str.trim().equalsIgnoreCase("")) {
					str = str + "/" + med_strength_unit;
				}else {
					str = str + med_strength_unit;
				}
			}
			if(str.trim().equalsIgnoreCase("")) {
				str = "Not specified";
			}
			cell.setCellValue(str);
			cell = row.createCell(4);
			cell.setCellStyle(style);
			// The dose column follows the same joining rule as strength: dose and unit with a
			// slash, either alone as is, neither as "Not specified".
			String medication_dose = res.getDose();
			//Collect the individual components
			String medication_dose_unit = res.getDoseUnit();
			str = "";
			if(medication_dose != null && medication_dose.trim().length() > 0) {
				str = str + medication_dose;
			}
			if(medication_dose_unit != null && medication_dose_unit.trim().length() > 0) {
				if(!str.trim().equalsIgnoreCase("")) {
					str = str + "/" + medication_dose_unit;
				}else {
					str = str + medication_dose_unit;
				}
			}
			if(str.trim().equalsIgnoreCase("")) {
				str = "Not specified";
			}
			cell.setCellValue(str);
			cell = row.createCell(5);
			cell.setCellStyle(style);
			// Columns 5 to 10 replace only null with "Not specified"; an empty string is written
			// as an empty cell.
			value = res.getIntakeMethod();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			cell = row.createCell(6);
			cell.setCellStyle(style);
			value = res.getIntakeCount();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			cell = row.createCell(7);
			cell.setCellStyle(style);
			value = res.getStartDate();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			cell = row.createCell(8);
			cell.setCellStyle(style);
			value = res.getEndDate();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			cell = row.createCell(9);
			cell.setCellStyle(style);
			value = res.getPrescriptionInstructions();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			cell = row.createCell(10);
			cell.setCellStyle(style);
			value = res.getNotes();
			value = value == null?"Not specified":value;
			cell.setCellValue(value);
			++index;
		}//End for(UMMedication res:result)
		// After the loop index points at the first unused row, so adding 2 leaves two blank rows
		// before the footer.
		index = index + 2;
		HSSFRow row = sheet.createRow(index);
		row.setHeightInPoints(19F);
		// Merged over columns 0 to 10 like the title row, so the footer spans the full table
		// width.
		sheet.addMergedRegion(new CellRangeAddress(index,index,0,10));
		HSSFCell cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("--Created using Health Suite from Examplesoft-- <www.examplesoft.example>");
	}

	/**
	 * Exports the report to an Excel file, saves it in the external cache folder, and then shares
	 * it with another application using an {@link Intent}.
	 * @param dialog The dialog holding the file name field
	 */
	private void writeExcelForShare(Dialog dialog) {
		// This path must match the cache folder onShareReport created before opening the dialog.
		String home = this.getExternalCacheDir().getAbsolutePath();//Get the cache folder
		File hs = new File(home,"Health Suite");//The Health Suite folder
		File dataDirectory = new File(hs,"Reports");
		EditText field = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = field.getText().toString();
		UMMedication[] result = (UMMedication[])field.getTag();//Retrieve the report result
		if(fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report",this);
			field.requestFocus();
			return;
		}else {
			fileName = fileName.trim();
			if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
				fileName = fileName + ".xls";
			}
		}
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("Medications Report");
			this.writeHeaderCells(sheet, wb);
			this.fillReportValues(result, sheet, wb);
			wb.createInformationProperties();
			DocumentSummaryInformation dsi = wb.getDocumentSummaryInformation();
			dsi.setCompany("Examplesoft");
			CustomProperties custom = dsi.getCustomProperties();
			if(custom == null) {
				custom = new CustomProperties();
			}
			custom.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
			String date = new SimpleDateFormat("dd/MM/yyyy",Locale.US).format(Calendar.getInstance().getTime());
			custom.put("X-Created-Date", date);
			dsi.setCustomProperties(custom);
			// As in writeExcel, a file already present under this name is deleted and recreated
			// before writing.
			File output = new File(dataDirectory,fileName);
			if(output.exists()) {
				output.delete();
			}
			output.createNewFile();
			FileOutputStream out = new FileOutputStream(output);
			try {
				wb.write(out);
			}finally {
				out.close();
			}
			// The dialog closes after the file is written and before the chooser opens.
			dialog.dismiss();
			// The chooser receives the file as a content URI that the receiving app may read, so it
			// reads the same file written just above.
			Uri uri = UMReportFileProvider.getUri(output);//Get the URI
			// ACTION_SEND carries the file as EXTRA_STREAM with the Excel MIME type, and the
			// read-grant flag lets the chosen app open that URI.
			Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Log.d("HealthSuite.UMViewMedicationReport.writeExcelForShare","Report saved to SD card as " + output.getAbsolutePath());
			// A chooser is shown each time, so the user picks the receiving app rather than a
			// saved default.
			this.startActivity(Intent.createChooser(intent, "Select application to share"));
		}catch(Throwable t) {
			// The catch also covers failures in getting the URI and starting the chooser, reported
			// in the same way as write errors.
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message,this);
			Log.e("HealthSuite.UMViewMedicationReport.writeExcelForShare",message,t);
		}
	}

	/**
	 * A helper method to fill the header cells with criteria information
	 * @param sheet The {@link HSSFSheet} to use
	 * @param wb The {@link HSSFWorkbook} to use
	 * @throws Throwable If an error occurs
	 */
	private void writeHeaderCells(HSSFSheet sheet,HSSFWorkbook wb)throws Throwable {
		// Criteria dates arrive as yyyy-MM-dd HH:mm:ss strings. The first block rewrites each
		// non-blank one in the user's display format for the header, and the last block parses
		// them back into ISO strings with times at the day's bounds. Both steps store their
		// results into the criteria object returned by the intent.
		Intent thisIntent = getIntent();
		UMMedicationReportCriteria criteria = (UMMedicationReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedications.MEDICATION_REPORT_CRITERIA);
		// isoFormat is the form the criteria dates arrive in and are stored back in; displayFormat
		// is the user's format shown in the header.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		SimpleDateFormat displayFormat = new SimpleDateFormat(this.dateFormat,Locale.US);
		// Each date is converted only when non-blank, so null stays null and prints "Not
		// specified" below; a ParseException propagates to the writer's catch.
		if(criteria.getStartDateFrom() != null && criteria.getStartDateFrom().trim().length()>0) {
			String date = criteria.getStartDateFrom();//get the original date string
			Date dt = isoFormat.parse(date);
			date = displayFormat.format(dt);
			criteria.setStartDateFrom(date);
		}
		if(criteria.getStartDateTo() != null && criteria.getStartDateTo().trim().length()>0) {
			String date = criteria.getStartDateTo();//get the original date string
			Date dt = isoFormat.parse(date);
			date = displayFormat.format(dt);
			criteria.setStartDateTo(date);
		}
		if(criteria.getEndDateFrom() != null && criteria.getEndDateFrom().trim().length()>0) {
			String date = criteria.getEndDateFrom();//get the original date string
			Date dt = isoFormat.parse(date);
			date = displayFormat.format(dt);
			criteria.setEndDateFrom(date);
		}
		if(criteria.getEndDateTo() != null && criteria.getEndDateTo().trim().length()>0) {
			String date = criteria.getEndDateTo();//get the original date string
			Date dt = isoFormat.parse(date);
			date = displayFormat.format(dt);
			criteria.setEndDateTo(date);
		}
		// Title row 0 is merged across columns 0 to 10, the same eleven columns the data uses.
		HSSFRow row = sheet.createRow(0);//Create the header row
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,10));
		HSSFCell cell = row.createCell(0);//Create the cell
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)12);
		font.setFontName("Arial");
		HSSFCellStyle headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		headerStyle.setFont(font);
		cell.setCellStyle(headerStyle);
		row.setHeightInPoints(31.5F);
		String title = "Medications Report";
		cell.setCellValue(title);
		// Row 1 holds the start-date range, with labels in columns 0 and 9 and values in columns 1
		// and 10.
		row = sheet.createRow(1);//2nd row
		row.setHeightInPoints(23F);
		font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		headerStyle = wb.createCellStyle();//CellStyle for left aligned
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		headerStyle.setFont(font);
		// The right-aligned style is used for the labels in column 9 so they sit against their
		// values in column 10.
		HSSFCellStyle alternateStyle = wb.createCellStyle();//CellStyle for right aligned
		alternateStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		alternateStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		alternateStyle.setFont(font);
		cell = row.createCell(0);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("From Start Date:");
		cell = row.createCell(1);
		cell.setCellStyle(headerStyle);
		// Here the criteria hold display-format strings from the conversion above; a blank but
		// non-null string is written as is.
		String value = criteria.getStartDateFrom() != null?criteria.getStartDateFrom():"Not specified";
		cell.setCellValue(value);
		cell = row.createCell(9);
		cell.setCellStyle(alternateStyle);
		cell.setCellValue("To Start Date:");
		cell = row.createCell(10);
		cell.setCellStyle(headerStyle);
		value = criteria.getStartDateTo() != null?criteria.getStartDateTo():"Not specified";
		cell.setCellValue(value);
		// Row 2 holds the end-date range with the same styles; row 3 is left empty as a gap before
		// the column titles.
		row = sheet.createRow(2);
		cell = row.createCell(0);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("From End Date:");
		cell = row.createCell(1);
		cell.setCellStyle(headerStyle);
		value = criteria.getEndDateFrom() != null?criteria.getEndDateFrom():"Not specified";
		cell.setCellValue(value);
		cell = row.createCell(9);
		cell.setCellStyle(alternateStyle);
		cell.setCellValue("To End Date:");
		cell = row.createCell(10);
		cell.setCellStyle(headerStyle);
		value = criteria.getEndDateTo() != null?criteria.getEndDateTo():"Not specified";
		cell.setCellValue(value);
		row.setHeightInPoints(18F);
		// The column titles in row 4 must stay in the same order as the columns fillReportValues
		// writes from 0 to 10.
		row = sheet.createRow(4);//Column header row
		font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.getIndex());
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		headerStyle = wb.createCellStyle();
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headerStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		headerStyle.setFont(font);
		row.setHeightInPoints(17F);
		cell = row.createCell(0);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Medication Name");
		cell = row.createCell(1);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Intake Reason");
		cell = row.createCell(2);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Prescribed by");
		cell = row.createCell(3);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Medication Strength/Unit");
		cell = row.createCell(4);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Dose/Unit");
		cell = row.createCell(5);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("How taken");
		cell = row.createCell(6);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("How often taken");
		cell = row.createCell(7);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Date Started");
		cell = row.createCell(8);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Date Ended");
		cell = row.createCell(9);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Prescription Instructions");
		cell = row.createCell(10);
		cell.setCellStyle(headerStyle);
		cell.setCellValue("Notes");
		// Restores the ISO form: from-dates get 00:00:00 and to-dates 23:59:59, so a to-date
		// covers its whole day. If the display format has no time part, any time the criteria held
		// before is replaced by these bounds.
		if(criteria.getStartDateFrom() != null && criteria.getStartDateFrom().trim().length()>0) {
			String date = criteria.getStartDateFrom();//get the original date string
			Date dt = displayFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			date = isoFormat.format(c.getTime());
			criteria.setStartDateFrom(date);
		}
		if(criteria.getStartDateTo() != null && criteria.getStartDateTo().trim().length()>0) {
			String date = criteria.getStartDateTo();//get the original date string
			Date dt = displayFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			date = isoFormat.format(c.getTime());
			criteria.setStartDateTo(date);
		}
		if(criteria.getEndDateFrom() != null && criteria.getEndDateFrom().trim().length()>0) {
			String date = criteria.getEndDateFrom();//get the original date string
			Date dt = displayFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			date = isoFormat.format(c.getTime());
			criteria.setEndDateFrom(date);
		}
		if(criteria.getEndDateTo() != null && criteria.getEndDateTo().trim().length()>0) {
			String date = criteria.getEndDateTo();//get the original date string
			Date dt = displayFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(dt);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			date = isoFormat.format(c.getTime());
			criteria.setEndDateTo(date);
		}
	}//End writeHeaderCells

	/**
	 * Lists each medication as one row with the same eleven fields as the spreadsheet columns,
	 * each prefixed with its label.
	 */
	private class UMMedicationAdapter extends ArrayAdapter<UMMedication> {
		
		/**
		 * Keeps its own reference to the list given to super; getCount reads its size from this
		 * reference.
		 */
		private List<UMMedication> list = null;
		
		private LayoutInflater inflater = null;
		
		private UMMedicationAdapter(List<UMMedication> list) {
			// The layout and text view id given to super go unused for rendering, since getView
			// builds every row itself.
			super(UMViewMedicationReport.this, R.layout.medication_report_item,R.id.medicationNameLabel, list);
			this.list = list;
			this.inflater = LayoutInflater.from(UMViewMedicationReport.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		/**
		 * Every position is its own view type; with getViewTypeCount returning the list size, the
		 * types stay within 0 to size minus 1.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Never returns less than 1, because ListView needs a positive view type count even
			// for an empty list.
			return this.list.size()>0?this.list.size():1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is ignored.
			UMMedication medication = this.getItem(position);
			View view = this.inflater.inflate(R.layout.medication_report_item, null);
			//Get references to views
			TextView medicationNameLabel = (TextView)view.findViewById(R.id.medicationNameLabel);
			TextView intakeReasonLabel = (TextView)view.findViewById(R.id.intakeReasonLabel);
			TextView prescribedByLabel = (TextView)view.findViewById(R.id.prescribedByLabel);
			TextView medicationStrengthLabel = (TextView)view.findViewById(R.id.medicationStrengthLabel);
			TextView medicationDoseLabel = (TextView)view.findViewById(R.id.medicationDoseLabel);
			TextView intakeMethodLabel = (TextView)view.findViewById(R.id.intakeMethodLabel);
			TextView intakeCountLabel = (TextView)view.findViewById(R.id.intakeCountLabel);
			TextView startDateLabel = (TextView)view.findViewById(R.id.startDateLabel);
			TextView endDateLabel = (TextView)view.findViewById(R.id.endDateLabel);
			TextView prescriptionInstructionsLabel = (TextView)view.findViewById(R.id.prescriptionInstructionsLabel);
			TextView notesLabel = (TextView)view.findViewById(R.id.notesLabel);
			//Set the font
			medicationNameLabel.setTypeface(font);
			intakeReasonLabel.setTypeface(font);
			prescribedByLabel.setTypeface(font);
			medicationStrengthLabel.setTypeface(font);
			medicationDoseLabel.setTypeface(font);
			intakeMethodLabel.setTypeface(font);
			intakeCountLabel.setTypeface(font);
			startDateLabel.setTypeface(font);
			endDateLabel.setTypeface(font);
			prescriptionInstructionsLabel.setTypeface(font);
			notesLabel.setTypeface(font);
			//Set the values
			medicationNameLabel.setText("Medication Name: " + medication.getMedicationName());
			// Intake reason and doctor use the same id lookups and "Not specified" fallbacks as
			// columns 1 and 2 in fillReportValues.
			if(medication.getIntakeReason() > 0){
				UMMedicalCondition condition = UMMedicalConditionsRepository.getMedicationConditionFromID(medication.getIntakeReason(), UMViewMedicationReport.this);
				if(condition != null) {
					String cname = condition.getConditionName();
					intakeReasonLabel.setText("Reason for intake: " + cname);
				}else {
					intakeReasonLabel.setText("Reason for intake: Not specified");
				}
			}else {
				intakeReasonLabel.setText("Reason for intake: Not specified");
			}
			if(medication.getDoctorID() > 0) {
				UMDoctor doctor = UMDoctorRepository.getDoctorFromID(medication.getDoctorID(), UMViewMedicationReport.this);
				if(doctor != null) {
					String name = doctor.getDoctorName();
					prescribedByLabel.setText("Prescribed by: " + name);
				}else {
					prescribedByLabel.setText("Prescribed by: Not specified");
				}
			}else {
				prescribedByLabel.setText("Prescribed by: Not specified");
			}
			//Set the medication strength
			String str,value;
			// Strength and dose are joined by the same slash rule as in fillReportValues, so "500"
			// and "mg" show as "500/mg".
			String med_strength = medication.getStrength();
			String med_strength_unit = medication.getStrengthUnit();
			str = "";
			if(med_strength != null && med_strength.trim().length() > 0) {
				str = str + med_strength;
			}
			if(med_strength_unit != null && med_strength_unit.trim().length() > 0) {
				if(!str.trim().equalsIgnoreCase("")) {
					str = str + "/" + med_strength_unit;
				}else {
					str = str + med_strength_unit;
				}
			}
			if(str.trim().equalsIgnoreCase("")) {
				str = "Not specified";
			}
			medicationStrengthLabel.setText("Medication Strength/Unit: " + str);//Medication Strength/Unit
			//Dose
			String medication_dose = medication.getDose();
			//Collect the individual components
			String medication_dose_unit = medication.getDoseUnit();
			str = "";
			if(medication_dose != null && medication_dose.trim().length() > 0) {
				str = str + medication_dose;
			}
			if(medication_dose_unit != null && medication_dose_unit.trim().length() > 0) {
				if(!str.trim().equalsIgnoreCase("")) {
					str = str + "/" + medication_dose_unit;
				}else {
					str = str + medication_dose_unit;
				}
			}
			if(str.trim().equalsIgnoreCase("")) {
				str = "Not specified";
			}
			medicationDoseLabel.setText("Dose/Unit: " + str);//Dose/Unit
			// As in the spreadsheet, only null becomes "Not specified"; an empty value shows the
			// label with nothing after it.
			value = medication.getIntakeMethod();
			value = value == null?"Not specified":value;
			intakeMethodLabel.setText("How taken: " + value);//How taken
			value = medication.getIntakeCount();
			value = value == null?"Not specified":value;
			intakeCountLabel.setText("How often taken: " + value);
			value = medication.getStartDate();
			value = value == null?"Not specified":value;
			startDateLabel.setText("Date started: " + value);
			value = medication.getEndDate();
			value = value == null?"Not specified":value;
			endDateLabel.setText("Date ended: " + value);
			value = medication.getPrescriptionInstructions();
			value = value == null?"Not specified":value;
			prescriptionInstructionsLabel.setText("Prescription Instructions: " + value);
			value = medication.getNotes();
			value = value == null?"Not specified":value;
			notesLabel.setText("Notes: " + value);
			return view;
		}//End getView

	}//End UMMedicationAdapter

}//End UMViewMedicationReport
