/*
 * Shows the doctors that match report criteria passed in the launching intent, and lets the user
 * either export that list to an .xls workbook on external storage or write it to the app's
 * external cache and pass it to a share chooser. Each of onResume, onExportToExcel and
 * onShareReport reruns UMDoctorRepository.getReport with the same criteria from the intent. Export
 * and share both open a file-name dialog whose views carry the state through tags: the label holds
 * a mode string, the name field holds the result array and the save button holds the dialog
 * itself. The save tap comes back to onClick, which picks writeExcel or writeExcelForShare by that
 * mode string, and both build the same sheet with writeHeaderCells followed by fillReportValues.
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
import iesd.mitgun.healthsuite.entities.reports.UMDoctorReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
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
 * Handles taps on the header menu button and on the save button inside each file-name dialog, and
 * also receives the choice made in the pull-down menu.
 */
public class UMViewDoctorReport extends Activity implements View.OnClickListener,QuickAction.OnActionItemClickListener {
	/**
	 * Default typeface, loaded in init and reused for the dialog views and every list row; it
	 * stays null until onCreate has run.
	 */
	private Typeface font = null;
	/**
	 * Looked up again in each onResume before fillListView uses it, so it is set only after the
	 * first resume.
	 */
	private ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_doctor_report);
		// init must run after setContentView, since it looks up the header label and the menu
		// button in that layout.
		init();
	}
	
	private void init() {
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		this.font = UMHealthSuiteUtility.getDefaultFont(this);
		findTextView(R.id.header).setTypeface(boldFont);
		Button menuButton = (Button)this.findViewById(R.id.menuButton);
		// The activity handles this tap itself in onClick, which opens the pull-down menu.
		menuButton.setOnClickListener(this);
	}
	
	/**
	 * Reads the criteria from the launching intent, runs the report query and chooses the adapter.
	 * An empty result gets a single message row with no divider; otherwise there is one row per
	 * doctor with a 1-pixel divider.
	 */
	private void fillListView() {
		UMDoctorReportCriteria criteria = (UMDoctorReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMDoctors.DOCTOR_REPORT_CRITERIA);
		UMDoctor[] doctors = UMDoctorRepository.getReport(criteria, this);
		
		if(doctors.length == 0) {
			UMBlankAdapter adapter = new UMBlankAdapter(this,"No records found for selected criteria.");
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
			return;
		}
		
		// Arrays.asList wraps the array in a fixed-size list backed by it, which the adapter both
		// keeps and hands to ArrayAdapter.
		List<UMDoctor> list = Arrays.asList(doctors);
		UMDoctorAdapter adapter = new UMDoctorAdapter(list);
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is found and filled on every resume, so coming back from another screen reruns
		// the query and shows current data.
		this.listView = (ListView)this.findViewById(R.id.listView);
		this.fillListView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate does not run again on a restart, so init would not start the engine; this
		// starts again what onStop stopped.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// This stops the analytics engine that init starts when the activity is created, or onRestart on a return.
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.doctor_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		
		// These two menu entries lead to the same handlers as the pull-down items with ids 1 and 2
		// in onItemClick.
		if(id == R.id.exportToExcelMenu) {
			this.onExportToExcel();
		}
		else if(id == R.id.shareReportMenu) {
			this.onShareReport();
		}
		
		return false;
	}
	
	/**
	 * Checks, in order, that there is data, that external storage is mounted and that the Health
	 * Suite/Reports folder exists or can be made, and stops with an error message at the first
	 * failure. Only then does it open the file-name dialog. The file itself is written later by
	 * writeExcel, when the dialog's save button is tapped.
	 */
	private void onExportToExcel() {
		UMDoctorReportCriteria criteria = (UMDoctorReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMDoctors.DOCTOR_REPORT_CRITERIA);
		UMDoctor[] result = UMDoctorRepository.getReport(criteria, this);
		
		if(result.length == 0) {
			UMHealthSuiteUtility.showError("No records to export", this);
			return;
		}
		
		String mediaState = Environment.getExternalStorageState();
		
		if(!mediaState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + mediaState, this);
			return;
		}
		
		// writeExcel builds this same path again on its own, so a change here has to be made there
		// too.
		String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(exportPath,"Health Suite");
		dir = new File(dir,"Reports");
		
		// mkdirs creates both the Health Suite and the Reports levels when needed. isDirectory is
		// checked first because mkdirs returns false when the folder already exists.
		if(!dir.isDirectory()) {
			if(!dir.mkdirs()) {
				UMHealthSuiteUtility.showError("Unable to create directory  " + dir.getAbsolutePath(),this);
				return;
			}
		}
		
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated without a parent so that the dialog can take it as its whole content.
		final View view = inflater.inflate(R.layout.file_name, null);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTag("excel");
		((EditText)view.findViewById(R.id.fileNameField)).setTag(result);
		Button saveButton = (Button)view.findViewById(R.id.saveButton);
		saveButton.setTypeface(this.font);
		// The activity's onClick receives the save tap and finds this dialog through the button's
		// tag.
		saveButton.setOnClickListener(this);
		
		// Sizing happens in the dialog's own onCreate, right after the content view is set, so the
		// dialog spans the full screen width and is only as tall as its content.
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
		};
		
		dialog.setCancelable(true);
		// requestWindowFeature must come before content is added, and content is only added when
		// show first creates the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * Runs the same checks and opens the same dialog as onExportToExcel, except that the folder
	 * sits under the app's external cache directory and the label tag is "share_excel", so the
	 * save tap leads to writeExcelForShare.
	 */
	private void onShareReport() {
		UMDoctorReportCriteria criteria = (UMDoctorReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMDoctors.DOCTOR_REPORT_CRITERIA);
		UMDoctor[] result = UMDoctorRepository.getReport(criteria, this);

		if(result.length == 0) {
			UMHealthSuiteUtility.showError("No records to share", this);
			return;
		}

		String mediaState = Environment.getExternalStorageState();

		if(!mediaState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + mediaState, this);
			return;
		}

		String exportPath = this.getExternalCacheDir().getAbsolutePath();
		File dir = new File(exportPath,"Health Suite");
		dir = new File(dir,"Reports");

		if(!dir.isDirectory()) {
			if(!dir.mkdirs()) {
				UMHealthSuiteUtility.showError("Unable to create directory  " + dir.getAbsolutePath(),this);
				return;
			}
		}

		LayoutInflater inflater = this.getLayoutInflater();
		final View view = inflater.inflate(R.layout.file_name, null);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(this.font);
		((TextView)view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
		((EditText)view.findViewById(R.id.fileNameField)).setTag(result);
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
		};

		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveButton.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * Shorthand cast, used by init for the header label.
	 */
	private final TextView findTextView(int id) {
		return (TextView)findViewById(id);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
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
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.menuButton) {
			this.onPullDownMenu();
			return;
		}
		
		if(id == R.id.saveButton) {
			this.onSaveReportClicked((Button)v);
			return;
		}
	}
	
	/**
	 * The button's tag holds the dialog set in onExportToExcel or onShareReport. The label is
	 * found through the dialog because the button does not hold it.
	 */
	private void onSaveReportClicked(Button button) {
		Dialog dialog = (Dialog)button.getTag();
		TextView fileNameLabel = (TextView)dialog.findViewById(R.id.fileNameLabel);
		// The label's tag tells whether the report is saved or shared
		String tag = (String)fileNameLabel.getTag();
		
		// The match ignores case and surrounding spaces. A tag that matches neither string leaves
		// the dialog open and does nothing.
		if(tag.trim().equalsIgnoreCase("excel")) {
			this.writeExcel(dialog);
			return;
		}
		
		if(tag.trim().equalsIgnoreCase("share_excel")) {
			this.writeExcelForShare(dialog);
			return;
		}
	}
	
	/**
	 * Builds the workbook from the array stored on the name field, adds summary and custom
	 * properties, then replaces any file of the same name in the Reports folder on external
	 * storage. On success the dialog closes and a message is shown. On any Throwable the dialog
	 * stays open, and the message is shown and logged, or the throwable's own text when its
	 * message is null or blank.
	 */
	private void writeExcel(Dialog dialog) {
		String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(exportPath,"Health Suite");
		dir = new File(dir,"Reports");
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		UMDoctor[] result = (UMDoctor[])fileNameField.getTag();
		
		// An empty or blank name keeps the dialog open and puts the cursor back in the field.
		if(fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
			return;
		}
		
		fileName = fileName.trim();
		
		// The check ignores case, so a name such as Data.XLS is kept as it is, while " report " is
		// trimmed and becomes report.xls.
		if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
			fileName += ".xls";
		}
		
		try {
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet("Doctor-Surgeon Report");
			// The header rows go first because fillReportValues starts writing at row 3, below
			// them.
			this.writeHeaderCells(sheet, workbook);
			this.fillReportValues(result, sheet, workbook);
			// Creates the summary property sets if the workbook lacks them, so
			// getDocumentSummaryInformation has one to return.
			workbook.createInformationProperties();
			DocumentSummaryInformation info = workbook.getDocumentSummaryInformation();
			info.setCompany("Examplesoft");
			CustomProperties props = info.getCustomProperties();
			
			// A new property set is made when the workbook has none yet, so the puts below always
			// have a target.
			if(props == null) {
				props = new CustomProperties();
			}
			
			props.put("X-Created-By","Health Suite <http://www.examplesoft.example>");
			String datePattern = "dd/MM/yyyy";
			// Formats today's date as a two-digit day, a two-digit month and a four-digit year,
			// separated by slashes.
			String dateString = new SimpleDateFormat(datePattern, Locale.US).format(Calendar.getInstance().getTime());
			props.put("X-Created-Date",dateString);
			info.setCustomProperties(props);
			File file = new File(dir,fileName);
			
			// An existing file with that name is removed first, so the export replaces it.
			if(file.exists()) {
				file.delete();
			}
			
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			// The stream is closed in finally so a failed write does not leave it open; the error
			// still reaches the catch below.
			try {
				workbook.write(stream);
			}
			finally {
				stream.close();
			}
			// Dismissed only after the write succeeds, so after an error the user can change the
			// name and tap save again.
			dialog.dismiss();
			UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
			Log.d("HealthSuite.UMViewDoctorReport.writeExcel","Report saved to SD card as " + file.getAbsolutePath());
		}
		catch(Throwable t) {
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMViewDoctorReport.writeExcel", message, t);
		}
	}

	/**
	 * Writes the same workbook as writeExcel, but into the cache Reports folder, and then offers
	 * it through a share chooser instead of showing a success message. Errors are handled the same
	 * way, with the dialog left open.
	 */
	private void writeExcelForShare(Dialog dialog) {
		String exportPath = this.getExternalCacheDir().getAbsolutePath();
		File dir = new File(exportPath,"Health Suite");
		dir = new File(dir,"Reports");
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		UMDoctor[] result = (UMDoctor[])fileNameField.getTag();

		if(fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
			return;
		}

		fileName = fileName.trim();

		if(!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
			fileName += ".xls";
		}

		try {
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet("Doctor-Surgeon Report");
			this.writeHeaderCells(sheet, workbook);
			this.fillReportValues(result, sheet, workbook);
			workbook.createInformationProperties();
			DocumentSummaryInformation info = workbook.getDocumentSummaryInformation();
			info.setCompany("Examplesoft");
			CustomProperties props = info.getCustomProperties();

			if(props == null) {
				props = new CustomProperties();
			}

			props.put("X-Created-By","Health Suite <http://www.examplesoft.example>");
			String datePattern = "dd/MM/yyyy";
			String dateString = new SimpleDateFormat(datePattern, Locale.US).format(Calendar.getInstance().getTime());
			props.put("X-Created-Date",dateString);
			info.setCustomProperties(props);
			File file = new File(dir,fileName);

			if(file.exists()) {
				file.delete();
			}

			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			try {
				workbook.write(stream);
			}
			finally {
				stream.close();
			}
			dialog.dismiss();
			// UMReportFileProvider turns the file into a Uri to share. The read-permission flag
			// lets the chosen app open it.
			Uri uri = UMReportFileProvider.getUri(file);
			Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Log.d("HealthSuite.UMViewDoctorReport.writeExcelForShare","Report saved to SD card as " + file.getAbsolutePath());
			// createChooser makes the system show the app picker, with this title, every time.
			this.startActivity(Intent.createChooser(intent, "Select application to share"));
		}
		catch(Throwable t) {
			String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
			UMHealthSuiteUtility.showError(message, this);
			Log.e("HealthSuite.UMViewDoctorReport.writeExcelForShare", message, t);
		}
	}
	
	/**
	 * Row 0 holds the title, centred across columns 0 to 11, the same twelve columns as the header
	 * row. Row 1 stays empty and row 2 holds the column names.
	 */
	private void writeHeaderCells(HSSFSheet sheet,HSSFWorkbook wb) {
		HSSFRow row = sheet.createRow(0);
		sheet.addMergedRegion(new CellRangeAddress(0,0,0,11));
		HSSFCell cell = row.createCell(0);
		// Separate fonts and styles are made for the title (12 pt) and for the header row (9 pt).
		// Both are bold red Arial, centred horizontally and vertically.
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.index);
		font.setFontHeightInPoints((short)12);
		font.setFontName("Arial");
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		cell.setCellStyle(style);
		row.setHeightInPoints(31.5F);
		cell.setCellValue("Doctor / Surgeon Report");
		
		row = sheet.createRow(2);
		font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setColor(IndexedColors.RED.index);
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		row.setHeightInPoints(17F);
		
		// The column order here must match the cell order in fillReportValues: name, type,
		// speciality, hospital, three address lines, phone, fax, email, notes, primary.
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("Doctor Name");
		
		cell = row.createCell(1);
		cell.setCellStyle(style);
		cell.setCellValue("Type");
		
		cell = row.createCell(2);
		cell.setCellStyle(style);
		cell.setCellValue("Speciality");
		
		cell = row.createCell(3);
		cell.setCellStyle(style);
		cell.setCellValue("Hospital / Clinic");
		
		cell = row.createCell(4);
		cell.setCellStyle(style);
		cell.setCellValue("Address 1");
		
		cell = row.createCell(5);
		cell.setCellStyle(style);
		cell.setCellValue("Address 2");
		
		cell = row.createCell(6);
		cell.setCellStyle(style);
		cell.setCellValue("Address 3");
		
		cell = row.createCell(7);
		cell.setCellStyle(style);
		cell.setCellValue("Phone");
		
		cell = row.createCell(8);
		cell.setCellStyle(style);
		cell.setCellValue("Fax");
		
		cell = row.createCell(9);
		cell.setCellStyle(style);
		cell.setCellValue("Email");
		
		cell = row.createCell(10);
		cell.setCellStyle(style);
		cell.setCellValue("Notes");
		
		cell = row.createCell(11);
		cell.setCellStyle(style);
		cell.setCellValue("Primary");
	}
	
	/**
	 * Writes one row per doctor from row 3 on, then a merged footer two rows below the last one.
	 * With two doctors, rows 3 and 4 are filled, i ends at 5 and becomes 7, so the footer goes in
	 * row 7 and rows 5 and 6 stay empty. With an empty array the footer lands in row 5.
	 */
	private void fillReportValues(UMDoctor[] result,HSSFSheet sheet,HSSFWorkbook wb) {
		int i = 3;
		HSSFRow row = null;
		HSSFCell cell = null;
		// A single normal, black, 9-point style serves every data cell and the footer; it is
		// created once rather than for each cell.
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setColor(IndexedColors.BLACK.index);
		font.setFontHeightInPoints((short)9);
		font.setFontName("Arial");
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setFont(font);
		
		for(UMDoctor res : result) {
			row = sheet.createRow(i);
			row.setHeightInPoints(17F);
			
			// Name and type are written as returned. The other text fields fall back to "Not
			// specified" when they are null.
			cell = row.createCell(0);
			cell.setCellStyle(style);
			cell.setCellValue(res.getDoctorName());
			
			cell = row.createCell(1);
			cell.setCellStyle(style);
			cell.setCellValue(res.getDoctorType());
			
			cell = row.createCell(2);
			cell.setCellStyle(style);
			cell.setCellValue(res.getSpeciality() != null ? res.getSpeciality() : "Not specified");
			
			cell = row.createCell(3);
			cell.setCellStyle(style);
			cell.setCellValue(res.getHospitalOrClinic() != null ? res.getHospitalOrClinic() : "Not specified");
			
			cell = row.createCell(4);
			cell.setCellStyle(style);
			cell.setCellValue(res.getAddress1() != null ? res.getAddress1() : "Not specified");
			
			cell = row.createCell(5);
			cell.setCellStyle(style);
			cell.setCellValue(res.getAddress2() != null ? res.getAddress2() : "Not specified");
			
			cell = row.createCell(6);
			cell.setCellStyle(style);
			cell.setCellValue(res.getAddress3() != null ? res.getAddress3() : "Not specified");
			
			cell = row.createCell(7);
			cell.setCellStyle(style);
			cell.setCellValue(res.getPhone() != null ? res.getPhone() : "Not specified");
			
			cell = row.createCell(8);
			cell.setCellStyle(style);
			cell.setCellValue(res.getFax() != null ? res.getFax() : "Not specified");
			
			cell = row.createCell(9);
			cell.setCellStyle(style);
			cell.setCellValue(res.getEmail() != null ? res.getEmail() : "Not specified");
			
			cell = row.createCell(10);
			cell.setCellStyle(style);
			cell.setCellValue(res.getNotes() != null ? res.getNotes() : "Not specified");
			
			cell = row.createCell(11);
			cell.setCellStyle(style);
			cell.setCellValue(res.isPrimaryDoctor() ? "Yes" : "No");
			
			i++;
		}
		
		i+=2;
		
		row = sheet.createRow(i);
		row.setHeightInPoints(19);
		// The footer merge spans the same twelve columns as the title.
		sheet.addMergedRegion(new CellRangeAddress(i,i,0,11));
		cell = row.createCell(0);
		cell.setCellStyle(style);
		cell.setCellValue("--Created using Health Suite from Examplesoft-- <www.examplesoft.example>");
	}
	
	/**
	 * Builds the pull-down menu afresh on every tap. The ids 1 and 2 given to the items are the
	 * ones onItemClick switches on.
	 */
	private void onPullDownMenu() {
		Resources res = this.getResources();
		Button menuButton = (Button)this.findViewById(R.id.menuButton);
		ActionItem excelItem = new ActionItem(1,res.getString(R.string.exportToExcelLabel),res.getDrawable(R.drawable.excel));
		ActionItem shareItem = new ActionItem(2,res.getString(R.string.shareReportLabel),res.getDrawable(R.drawable.share));
		QuickAction qa = new QuickAction(this);
		qa.addActionItem(excelItem);
		qa.addActionItem(shareItem);
		qa.setOnActionItemClickListener(this);
		// The menu is anchored to the header menu button.
		qa.show(menuButton);
	}
	
	/**
	 * Adapter for the on-screen list; each row is a freshly inflated doctor_report_item layout
	 * filled with labelled values.
	 */
	private class UMDoctorAdapter extends ArrayAdapter<UMDoctor> {
		private List<UMDoctor> list = null;
		private LayoutInflater inflater = null;
		
		/**
		 * ArrayAdapter is given the row layout and the doctorNameLabel id, but getView below is
		 * overridden and inflates and fills every row itself.
		 */
		private UMDoctorAdapter(List<UMDoctor> list) {
			super(UMViewDoctorReport.this, R.layout.doctor_report_item, R.id.doctorNameLabel,list);
			this.list = list;
			this.inflater = LayoutInflater.from(UMViewDoctorReport.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		/**
		 * Each position is reported as its own view type, and getViewTypeCount matches this with
		 * the list size. The count is at least 1, so an empty list still gives a valid value.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return (this.list.size() > 0) ? this.list.size() : 1;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			UMDoctor doctor = this.getItem(position);
			View view = this.inflater.inflate(R.layout.doctor_report_item,null);
			TextView doctorNameLabel = (TextView)view.findViewById(R.id.doctorNameLabel);
			TextView doctorTypeLabel = (TextView)view.findViewById(R.id.doctorTypeLabel);
			TextView doctorSpecialityLabel = (TextView)view.findViewById(R.id.doctorSpecialityLabel);
			TextView hospitalOrClinicLabel = (TextView)view.findViewById(R.id.hospitalOrClinicLabel);
			TextView address1Label = (TextView)view.findViewById(R.id.address1Label);
			TextView address2Label = (TextView)view.findViewById(R.id.address2Label);
			TextView address3Label = (TextView)view.findViewById(R.id.address3Label);
			TextView phoneLabel = (TextView)view.findViewById(R.id.phoneLabel);
			TextView faxLabel = (TextView)view.findViewById(R.id.faxLabel);
			TextView emailLabel = (TextView)view.findViewById(R.id.emailLabel);
			TextView notesLabel = (TextView)view.findViewById(R.id.notesLabel);
			TextView primaryDoctorLabel = (TextView)view.findViewById(R.id.primaryDoctorLabel);
			doctorNameLabel.setTypeface(UMViewDoctorReport.this.font);
			doctorTypeLabel.setTypeface(UMViewDoctorReport.this.font);
			doctorSpecialityLabel.setTypeface(UMViewDoctorReport.this.font);
			hospitalOrClinicLabel.setTypeface(UMViewDoctorReport.this.font);
			address1Label.setTypeface(UMViewDoctorReport.this.font);
			address2Label.setTypeface(UMViewDoctorReport.this.font);
			address3Label.setTypeface(UMViewDoctorReport.this.font);
			phoneLabel.setTypeface(UMViewDoctorReport.this.font);
			faxLabel.setTypeface(UMViewDoctorReport.this.font);
			emailLabel.setTypeface(UMViewDoctorReport.this.font);
			notesLabel.setTypeface(UMViewDoctorReport.this.font);
			primaryDoctorLabel.setTypeface(UMViewDoctorReport.this.font);
			doctorNameLabel.setText("Doctor Name: " + doctor.getDoctorName());
			doctorTypeLabel.setText("Type: " + doctor.getDoctorType());
			doctorSpecialityLabel.setText("Speciality: " + (doctor.getSpeciality() != null ? doctor.getSpeciality() : "Not specfied"));
			hospitalOrClinicLabel.setText("Hospital / Clinic: " + (doctor.getHospitalOrClinic() != null ? doctor.getHospitalOrClinic() : "Not specfied"));
			address1Label.setText("Address 1: " + (doctor.getAddress1() != null ? doctor.getAddress1() : "Not specfied"));
			address2Label.setText("Address 2: " + (doctor.getAddress2() != null ? doctor.getAddress2() : "Not specfied"));
			address3Label.setText("Address 3: " + (doctor.getAddress3() != null ? doctor.getAddress3() : "Not specfied"));
			phoneLabel.setText("Phone: " + (doctor.getPhone() != null ? doctor.getPhone() : "Not specfied"));
			faxLabel.setText("Fax: " + (doctor.getFax() != null ? doctor.getFax() : "Not specfied"));
			emailLabel.setText("Email: " + (doctor.getEmail() != null ? doctor.getEmail() : "Not specfied"));
			notesLabel.setText("Notes: " + (doctor.getNotes() != null ? doctor.getNotes() : "Not specfied"));
			primaryDoctorLabel.setText("Primary Doctor: " + (doctor.isPrimaryDoctor() ? "Yes" : "No"));
			return view;
		}
		
	}
}
