/*
 * Shows a medical-conditions report in a list and lets the user export it to an Excel file or
 * share it as one. Each of three paths reads the filter criteria from the launching intent and
 * asks the repository for matching rows: filling the list on resume, starting an export, and
 * starting a share. Export and share both check storage, then open a file-name dialog that carries
 * its state in view tags: the label's tag names the mode, the field's tag holds the fetched rows,
 * and the save button's tag holds the dialog. A save click is routed by that mode to a writer. The
 * writer builds the workbook with writeHeaderCells and then fillReportValues and writes it to
 * disk, and the share writer then hands the file to a chooser.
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
import iesd.mitgun.healthsuite.entities.reports.UMMedicalConditionReportResult;
import iesd.mitgun.healthsuite.entities.reports.UMMedicationConditionsReportCriteria;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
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
 * One instance serves as click listener for both the menu button and every dialog save button, and
 * as listener for the quick-action pop-up; run has an empty body.
 */
public class UMViewMedicalConditionReport extends Activity implements Runnable, View.OnClickListener, QuickAction.OnActionItemClickListener {
	/**
	 * Default typeface loaded in init and applied to dialog labels, save buttons and all text in
	 * each list row, so init must run before any row or dialog is built.
	 */
	private Typeface                font     = null;
	private ListView                listView = null;
	/**
	 * User's date pattern, read in init; writeHeaderCells uses it to turn criteria dates into
	 * display text for the sheet header and to parse them back.
	 */
	private String		            dateFormat = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up the header and menu button by
		// id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_medical_condition_report);
		init();
	}
	
	private void init() {
		// Analytics start here on first creation and again in onRestart, pairing with the stop in
		// onStop.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
		
		dateFormat  = UMHealthSuiteUtility.getDateFormat(this);
		Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
		font              = UMHealthSuiteUtility.getDefaultFont(this);
		// Only the header gets the bold face; every other text view in this screen uses the
		// default font field.
		findTextView(R.id.header).setTypeface(boldFont);
		
		Button menuButton = (Button)findViewById(R.id.menuButton);
		// The activity itself handles the click and routes it by view id in onClick.
		menuButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is re-queried on every resume, so data changed in another screen shows up when
		// the user comes back.
		listView = (ListView)findViewById(R.id.listView);
		fillListView();
	}
	
	private void fillListView() {
		// Get the filter and sort criteria passed to this activity.
		UMMedicationConditionsReportCriteria criteria = (UMMedicationConditionsReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedicationConditions.MEDICAL_CONDITION_REPORT_CRITERIA);
		// The criteria come straight from the intent extra and the repository runs the query fresh
		// each time; nothing is cached between calls.
		UMMedicalConditionReportResult[] result = UMMedicalConditionsRepository.getReport(criteria, this);
		
		// An empty array selects the blank adapter, which shows the message as a single row.
		if (result.length == 0) {
			// No records were fetched, so show a blank list with a message.
			UMBlankAdapter adapter = new UMBlankAdapter(this, "No records found for selected criteria.");
			// Divider height 0 hides the line under the lone message row; real results use a
			// 1-pixel divider between records.
			listView.setDividerHeight(0);
			listView.setAdapter(adapter);
		}
		else {
			// Create an array list from the result.
			List<UMMedicalConditionReportResult> list = Arrays.asList(result);
			
			// Set the adapter with the array list.
			UMMedicalConditionReportAdapter adapter = new UMMedicalConditionReportAdapter(list);
			listView.setDividerHeight(1);
			listView.setAdapter(adapter);			
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the analytics that onStop shut down, because onCreate, and so init, does not
		// run again on a restart.
		UMHealthSuiteUtility.startAnalyticsEngine(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		UMHealthSuiteUtility.stopAnalyticsEngine(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.medication_conditions_report, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both menu entries lead to the same dialog flows that the quick-action pop-up starts.
		if (id == R.id.exportToExcelMenu) {
			onExportToExcel();
		}
		else if (id == R.id.shareReportMenu) {
			onShareReport();			
		}
		// Returns false on every path, so the selection is never marked as handled, even after one
		// of the actions has run.
		return false;
	}
	
	/**
	 * Same flow as onExportToExcel except that the folder is under the app's external cache
	 * directory and the label tag is "share_excel", which sends the save click to
	 * writeExcelForShare.
	 */
	private void onShareReport() {
		UMMedicationConditionsReportCriteria criteria = (UMMedicationConditionsReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedicationConditions.MEDICAL_CONDITION_REPORT_CRITERIA);
		UMMedicalConditionReportResult[] result = UMMedicalConditionsRepository.getReport(criteria, this);
		
		if (result.length == 0) {
			// Empty results stop here, before any storage check or dialog.
			UMHealthSuiteUtility.showError("No records to share", this);
		}
		else {
			String state = Environment.getExternalStorageState();
			
			// First check to see if the external memory is mounted for writing.
			if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				// The error includes the raw media state string so the user can see why writing is
				// not possible.
				UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
			}
			else {
				// Get the top level directory where external files should be placed.
				String dir     = getExternalCacheDir().getAbsolutePath();
				File topDir    = new File(dir, "Health Suite");
				File reportDir = new File(topDir, "Reports");

				// See if this directory exists or not. If not, create the directory.
				if (!reportDir.isDirectory() && !reportDir.mkdirs()) {
					UMHealthSuiteUtility.showError("Unable to create directory  " + reportDir.getAbsolutePath(), this);
				}
				else {
					// Display a dialog to allow the user to enter a file name for saving
					// the excel file.
					View view = getLayoutInflater().inflate(R.layout.file_name, null);
					((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(font);
					((TextView)view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
					((EditText)view.findViewById(R.id.fileNameField)).setTag(result);

					Button saveButton = (Button)view.findViewById(R.id.saveButton);
					saveButton.setTypeface(font);
					saveButton.setOnClickListener(this);
					
					// The anonymous dialog sets its window to full width and content height when
					// it is created; view is captured from the enclosing method.
					Dialog dialog = new Dialog(this) {
						@Override
						protected void onCreate(Bundle savedInstanceState) {
							super.onCreate(savedInstanceState);
							setContentView(view);
							
							// Get the attributes of this window and set the height and width
							// correctly so that it matches the style we desire.
							WindowManager.LayoutParams lp = this.getWindow().getAttributes();
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							lp.width  = WindowManager.LayoutParams.FILL_PARENT;
							this.getWindow().setAttributes(lp);
						}
					};
					
					// The no-title feature has to be requested before content is set, as Android
					// requires window features to be fixed before the content view.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(view);
					
					// Lets the save button find its dialog.
					saveButton.setTag(dialog);
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Export writes under the root of external storage, which is the same path that writeExcel
	 * rebuilds when the user saves.
	 */
	private void onExportToExcel() {
		UMMedicationConditionsReportCriteria criteria = (UMMedicationConditionsReportCriteria)getIntent().getSerializableExtra(UMHealthSuiteConstants.UMMedicationConditions.MEDICAL_CONDITION_REPORT_CRITERIA);
		UMMedicalConditionReportResult[] result = UMMedicalConditionsRepository.getReport(criteria, this);
		
		if (result.length == 0) {
			// Empty results stop here with an error, so the workbook writers never receive an
			// empty array from this path.
			UMHealthSuiteUtility.showError("No records to export", this);
		}
		else {
			String state = Environment.getExternalStorageState();
			
			// First check to see if the external memory is mounted for writing.
			if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
			}
			else {
				// Get the top level directory where external files should be placed.
				String dir     = Environment.getExternalStorageDirectory().getAbsolutePath();
				File topDir    = new File(dir, "Health Suite");
				File reportDir = new File(topDir, "Reports");

				// See if this directory exists or not. If not, create the directory.
				if (!reportDir.isDirectory() && !reportDir.mkdirs()) {
					UMHealthSuiteUtility.showError("Unable to create directory  " + reportDir.getAbsolutePath(), this);
				}
				else {
					// Display a dialog to allow the user to enter a file name for saving
					// the excel file.
					View view = getLayoutInflater().inflate(R.layout.file_name, null);
					((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(font);
					((TextView)view.findViewById(R.id.fileNameLabel)).setTag("excel");
					((EditText)view.findViewById(R.id.fileNameField)).setTag(result);

					Button saveButton = (Button)view.findViewById(R.id.saveButton);
					saveButton.setTypeface(font);
					saveButton.setOnClickListener(this);
					
					Dialog dialog = new Dialog(this) {
						@Override
						protected void onCreate(Bundle savedInstanceState) {
							super.onCreate(savedInstanceState);
							setContentView(view);
							
							// Get the attributes of this window and set the height and width
							// correctly so that it matches the style we desire.
							WindowManager.LayoutParams lp = this.getWindow().getAttributes();
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							lp.width  = WindowManager.LayoutParams.FILL_PARENT;
							this.getWindow().setAttributes(lp);
						}
					};
					
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(view);
					
					// Lets the save button find its dialog.
					saveButton.setTag(dialog);
					dialog.show();
				}
			}
		}
	}
	/**
	 * Shorthand cast used by init for the header text view.
	 */
	private final TextView findTextView(int id) {
		return (TextView)findViewById(id);
	}
	
	@Override
	public void run() { }

	@Override
	public void onClick(View view) {
		// Both the menu button and each dialog's save button register this activity, so the view
		// id tells the two apart.
		int id = view.getId();
		if (id == R.id.menuButton) {
			onPullDownMenu();
		}
		else if (id == R.id.saveButton) {
			onSaveReportClicked((Button)view);
		}
	}
	
	/**
	 * The button's tag is the dialog stored when the dialog was opened; a label tag other than the
	 * two known modes does nothing.
	 */
	private void onSaveReportClicked(Button button) {
		Dialog dialog    = (Dialog)button.getTag();
		// The label's tag tells whether the dialog was opened for export or for share.
		TextView label = (TextView)dialog.findViewById(R.id.fileNameLabel);
		String tag = (String)label.getTag();
		// Compared after trimming and ignoring case, so the tag must be "excel" or "share_excel"
		// in some casing.
		if (tag.trim().equalsIgnoreCase("excel")) {
			writeExcel(dialog);
		}
		else if (tag.trim().equalsIgnoreCase("share_excel")) {
			writeExcelForShare(dialog);
		}
	}
	
	/**
	 *  Method to be called for creating an excel file for export for share
	 */
	private void writeExcelForShare(Dialog dialog) {
		// This is the same cache-based path onShareReport created, so the file lands in a folder
		// known to exist.
		String dir     = getExternalCacheDir().getAbsolutePath();
		File topDir    = new File(dir, "Health Suite");
		File reportDir = new File(topDir, "Reports");
		
		// Get the content of the file name and validate it.
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		// The rows come from the field's tag, set by onShareReport.
		UMMedicalConditionReportResult[] result = (UMMedicalConditionReportResult[])fileNameField.getTag();
		
		// A blank or whitespace-only name shows an error and returns focus to the field; the
		// dialog stays open so the user can try again.
		if (fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
		}
		else {
			// The file name must end with a .xls.
			fileName = fileName.trim();
			// The check ignores case, so "visits" becomes "visits.xls" while "Visits.XLS" is left
			// as it is.
			if (!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
				fileName += ".xls";
			}

			// One try block covers the header date parsing, building the workbook and the file
			// I/O; any failure is shown to the user and the dialog stays open.
			try {
				HSSFWorkbook workbook = new HSSFWorkbook();
				HSSFSheet sheet       = workbook.createSheet("Medical Conditions Report");
				
				// Header first: it fills rows 0 to 4, and fillReportValues starts its data at row
				// 5.
				writeHeaderCells(sheet, workbook);
				fillReportValues(result, sheet, workbook);
	            
				// Creates the document property sets so that the summary fetched on the next line
				// exists.
				workbook.createInformationProperties();
				DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();
				dsi.setCompany("Examplesoft");
				
				CustomProperties customProperties = dsi.getCustomProperties();
				// A new property set is used when the workbook has none yet.
				if (customProperties == null) {
					customProperties = new CustomProperties();
				}
				
				customProperties.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
				// The creation date is the device's current date in day/month/year order.
				customProperties.put("X-Created-Date", (new SimpleDateFormat("dd/MM/yyyy", Locale.US)).format(Calendar.getInstance().getTime()));
				dsi.setCustomProperties(customProperties);

	            File f = new File(reportDir, fileName);
	            // An existing file of the same name is deleted first, so saving under a used name
	            // overwrites it.
	            if (f.exists()) {
	            	f.delete();
	            }
	            
	            f.createNewFile();
	            FileOutputStream out = new FileOutputStream(f);
	            // The finally block closes the stream even if the workbook write throws; the
	            // exception still reaches the outer catch.
	            try {
	                workbook.write(out);
	            }
	            finally {
	                out.close();
	            }
	            
	            // Dismiss runs only after a complete write. A failure anywhere above skips it and
	            // is shown as an error.
	            dialog.dismiss();
	            
	            // The file is sent as a URI with read permission granted to the receiving app, and
	            // the chooser lets the user pick that app.
	            Uri uri = UMReportFileProvider.getUri(f);
	            Intent intent = new Intent(Intent.ACTION_SEND)
	                                                  .putExtra(Intent.EXTRA_STREAM, uri)
	                                                  .setType("application/vnd.ms-excel")
	                                                  .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        Log.d("HealthSuite.UMViewMedicalConditionReport.writeExcelForShare", "Report saved to SD card as " + f.getAbsolutePath());
		        
	            startActivity(Intent.createChooser(intent, "Select application to share"));
	        } 
	        catch (Throwable t) {
	            // Falls back to toString, which includes the exception class, when the message is
	            // null or blank.
	            String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
	            UMHealthSuiteUtility.showError(message, this);
	            Log.e("HealthSuite.UMViewMedicalConditionReport.writeExcelForShare", message, t);
	        }
		}
	}
	
	/**
	 *  Method to be called for creating an excel file for export.
	 */
	private void writeExcel(Dialog dialog) {
		// Same path that onExportToExcel checked and created before opening the dialog.
		String dir     = Environment.getExternalStorageDirectory().getAbsolutePath();
		File topDir    = new File(dir, "Health Suite");
		File reportDir = new File(topDir, "Reports");
		
		// Get the content of the file name and validate it.
		EditText fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
		String fileName = fileNameField.getText().toString();
		// Rows set as the field's tag by onExportToExcel.
		UMMedicalConditionReportResult[] result = (UMMedicalConditionReportResult[])fileNameField.getTag();
		
		if (fileName == null || fileName.trim().length() == 0) {
			UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
			fileNameField.requestFocus();
		}
		else {
			// The file name must end with a .xls.
			fileName = fileName.trim();
			if (!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
				fileName += ".xls";
			}

			try {
				HSSFWorkbook workbook = new HSSFWorkbook();
				HSSFSheet sheet       = workbook.createSheet("Medical Conditions Report");
				
				writeHeaderCells(sheet, workbook);
				fillReportValues(result, sheet, workbook);
	            
				workbook.createInformationProperties();
				DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();
				dsi.setCompany("Examplesoft");
				
				CustomProperties customProperties = dsi.getCustomProperties();
				if (customProperties == null) {
					customProperties = new CustomProperties();
				}
				
				customProperties.put("X-Created-By", "Health Suite <http://www.examplesoft.example>");
				customProperties.put("X-Created-Date", (new SimpleDateFormat("dd/MM/yyyy", Locale.US)).format(Calendar.getInstance().getTime()));
				dsi.setCustomProperties(customProperties);

	            File f = new File(reportDir, fileName);
	            if (f.exists()) {
	            	f.delete();
	            }
	            
	            f.createNewFile();
	            FileOutputStream out = new FileOutputStream(f);
	            try {
	                workbook.write(out);
	            }
	            finally {
	                out.close();
	            }
	            
	            // Reached only when the write and close succeed; the dialog closes and a success
	            // message follows.
	            dialog.dismiss();
	            UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
		        Log.d("HealthSuite.UMViewMedicalConditionReport.writeExcel", "Report saved to SD card as " + f.getAbsolutePath());
	        } 
	        catch (Throwable t) {
	            String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
	            UMHealthSuiteUtility.showError(message, this);
	            Log.e("HealthSuite.UMViewMedicalConditionReport.writeExcel", message, t);
	        }
		}
	}

	/**
	 * Rewrites the four date bounds of the criteria in place. It first converts them from the
	 * stored "yyyy-MM-dd HH:mm:ss" form into the user's display format for the header rows, then
	 * converts them back to the stored form at the end. A bound that fails to parse throws, and
	 * the caller shows that as an error.
	 */
	private void writeHeaderCells(HSSFSheet sheet, HSSFWorkbook workbook) throws Throwable {
		// Get the filter and sort criteria passed to this activity.
		Intent thisIntent = getIntent();
		// Variables for storing the Medical-condition report selection criteria.
		UMMedicationConditionsReportCriteria criteria = (UMMedicationConditionsReportCriteria)thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedicationConditions.MEDICAL_CONDITION_REPORT_CRITERIA);
		
		// Change the date formats stored in the criteria object so that they look correct.
		// First check the format of the from-start-date.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Built from the pattern that init loaded, so its output matches the dates the user sees
		// elsewhere in the app.
		SimpleDateFormat displayFormat = new SimpleDateFormat(dateFormat, Locale.US);
		
		String date = null;
		// Null or blank bounds are skipped and keep their value; the header then prints "Not
		// specified" only for null, so a blank bound appears as an empty cell.
		if (criteria.getStartDateFrom() != null && criteria.getStartDateFrom().trim().length() > 0) {
			date      = criteria.getStartDateFrom();
			Date dt   = isoFormat.parse(date);
			date      = displayFormat.format(dt);
			criteria.setStartDateFrom(date);
		}
		
		// Do the same thing for the to-start-date field.
		date = null;
		if (criteria.getStartDateTo() != null && criteria.getStartDateTo().trim().length() > 0) {
			date      = criteria.getStartDateTo();
			Date dt   = isoFormat.parse(date);
			date      = displayFormat.format(dt);
			criteria.setStartDateTo(date);
		}
		
		// Do the same thing for the from-end-date field.
		date = null;
		if (criteria.getEndDateFrom() != null && criteria.getEndDateFrom().trim().length() > 0) {
			date      = criteria.getEndDateFrom();
			Date dt   = isoFormat.parse(date);
			date      = displayFormat.format(dt);
			criteria.setEndDateFrom(date);
		}
		
		// Do the same thing for the end-to-date field.
		date = null;
		if (criteria.getEndDateTo() != null && criteria.getEndDateTo().trim().length() > 0) {
			date      = criteria.getEndDateTo();
			Date dt   = isoFormat.parse(date);
			date      = displayFormat.format(dt);
			criteria.setEndDateTo(date);
		}
		
		// Row 0 is for the large caption.
        HSSFRow rowRepTitle = sheet.createRow(0);
        // The title cell is merged across columns 0 to 6, so it spans all seven data columns.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));
        
        HSSFCell cellRepTitle = rowRepTitle.createCell(0);
        HSSFFont font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        font.setFontHeightInPoints((short)12);
        font.setFontName("Arial");	
        
        HSSFCellStyle style = workbook.createCellStyle();
	    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
	    style.setFont(font);
	    cellRepTitle.setCellStyle(style);
	    // Row heights are set in points; the title row is the tallest of the header rows.
	    rowRepTitle.setHeightInPoints(31.5f);
	    cellRepTitle.setCellValue("Medical Conditions Report");
	    
	    // Row 1 is for the start date criteria.
	    HSSFRow rowSortTitles = sheet.createRow(1);
        rowSortTitles.setHeightInPoints(23);
        
        // One font serves both label styles; sortStyle aligns text left and titleStyle aligns it
        // right.
        HSSFCellStyle sortStyle = workbook.createCellStyle();
        HSSFFont sFont = workbook.createFont();
        sFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        sFont.setColor(IndexedColors.RED.getIndex());
        sFont.setFontHeightInPoints((short)9);
        sFont.setFontName("Arial");	
        
        sortStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        sortStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        sortStyle.setFont(sFont);
        
        HSSFCellStyle titleStyle = workbook.createCellStyle();
        titleStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        titleStyle.setFont(sFont);
        
        // The from labels and values sit in columns 0 and 1 and the to labels and values in
        // columns 5 and 6, leaving columns 2 to 4 empty in these rows.
        HSSFCell startDateFrom = rowSortTitles.createCell(0);
        startDateFrom.setCellStyle(sortStyle);
        startDateFrom.setCellValue("From Start Date:");
        
        
        HSSFCell startDateFromValue = rowSortTitles.createCell(1);
        startDateFromValue.setCellStyle(sortStyle);
        startDateFromValue.setCellValue(criteria.getStartDateFrom() != null ? criteria.getStartDateFrom() : "Not specified");
        
        HSSFCell startDateTo = rowSortTitles.createCell(5);
        startDateTo.setCellStyle(titleStyle);
        startDateTo.setCellValue("To Start Date:");
        
        HSSFCell startDateToValue = rowSortTitles.createCell(6);
        startDateToValue.setCellStyle(sortStyle);
        startDateToValue.setCellValue(criteria.getStartDateTo() != null ? criteria.getStartDateTo() : "Not specified");
		
        // Row 2 is for the end date criteria.
	    HSSFRow rowSortTitles2 = sheet.createRow(2);
       
        HSSFCell endDateFrom = rowSortTitles2.createCell(0);
        endDateFrom.setCellStyle(sortStyle);
        endDateFrom.setCellValue("From End Date:");
        
        HSSFCell endDateFromValue = rowSortTitles2.createCell(1);
        endDateFromValue.setCellStyle(sortStyle);
        endDateFromValue.setCellValue(criteria.getEndDateFrom() != null ? criteria.getEndDateFrom() : "Not specified");
        
        HSSFCell endDateTo = rowSortTitles2.createCell(5);
        endDateTo.setCellStyle(titleStyle);
        endDateTo.setCellValue("To End Date:");
        
        HSSFCell endDateToValue = rowSortTitles2.createCell(6);
        endDateToValue.setCellStyle(sortStyle);
        endDateToValue.setCellValue(criteria.getEndDateTo() != null ? criteria.getEndDateTo() : "Not specified");
		
        rowSortTitles2.setHeightInPoints(18);
        
        
        // Row 3 is left blank.
        // Row 4 is for the header columns
	    HSSFRow rowHeaderCells = sheet.createRow(4);
		
        HSSFFont fontHdr = workbook.createFont();
        fontHdr.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        fontHdr.setColor(IndexedColors.RED.getIndex());
        fontHdr.setFontHeightInPoints((short)9);
        fontHdr.setFontName("Arial");	
        
        HSSFCellStyle styleHdr = workbook.createCellStyle();
	    styleHdr.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	    styleHdr.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
	    styleHdr.setFont(fontHdr);
	    
        rowHeaderCells.setHeightInPoints(17);
        
        
        // The seven header columns here must stay in the same order as the cells written for each
        // record in fillReportValues.
        HSSFCell conNameCell = rowHeaderCells.createCell(0);
    	conNameCell.setCellStyle(styleHdr);
    	conNameCell.setCellValue("Condition Name");
    	
        HSSFCell conStsCell = rowHeaderCells.createCell(1);
    	conStsCell.setCellStyle(styleHdr);
    	conStsCell.setCellValue("Condition Status");
    	
        HSSFCell dateStartedCell = rowHeaderCells.createCell(2);
    	dateStartedCell.setCellStyle(styleHdr);
    	dateStartedCell.setCellValue("Date Started");
    	
        HSSFCell dateEndedCell = rowHeaderCells.createCell(3);
    	dateEndedCell.setCellStyle(styleHdr);
    	dateEndedCell.setCellValue("Date Ended");
    	
        HSSFCell notesCell = rowHeaderCells.createCell(4);
    	notesCell.setCellStyle(styleHdr);
    	notesCell.setCellValue("Notes");
    	
        HSSFCell medsTakenCell = rowHeaderCells.createCell(5);
        medsTakenCell.setCellStyle(styleHdr);
        medsTakenCell.setCellValue("Medication taken");
    	
        HSSFCell doctorsCell = rowHeaderCells.createCell(6);
    	doctorsCell.setCellStyle(styleHdr);
    	doctorsCell.setCellValue("Doctors Consulted");
        
        // Convert the criteria dates back to the stored format, covering whole days.
        String fromStartDate = criteria.getStartDateFrom();
        if (fromStartDate != null && fromStartDate.trim().length() > 0) {
        	date         = criteria.getStartDateFrom();
        	Date dt      = displayFormat.parse(date); 
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(dt);
        	// From bounds are set to 00:00:00, so the range begins at the start of the chosen day.
        	cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE,      0);
    		cal.set(Calendar.SECOND,      0);
        	date         = isoFormat.format(cal.getTime());
        	criteria.setStartDateFrom(date);
        }
        
        String toStartDate = criteria.getStartDateTo();
        if (toStartDate != null && toStartDate.trim().length() > 0) {
        	date         = criteria.getStartDateTo();
        	Date dt      = displayFormat.parse(date); 
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(dt);
        	// To bounds are set to 23:59:59, so records anywhere on the last chosen day still fall
        	// inside the range.
        	cal.set(Calendar.HOUR_OF_DAY, 23);
    		cal.set(Calendar.MINUTE,      59);
    		cal.set(Calendar.SECOND,      59);
        	date         = isoFormat.format(cal.getTime());
        	criteria.setStartDateTo(date);
        }
        
        String fromEndDate = criteria.getEndDateFrom();
        if (fromEndDate != null && fromEndDate.trim().length() > 0) {
        	date         = criteria.getEndDateFrom();
        	Date dt      = displayFormat.parse(date); 
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(dt);
        	cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE,      0);
    		cal.set(Calendar.SECOND,      0);
        	date         = isoFormat.format(cal.getTime());
        	criteria.setEndDateFrom(date);
        }
        
        String toEndDate = criteria.getEndDateTo();
        if (toEndDate != null && toEndDate.trim().length() > 0) {
        	date         = criteria.getEndDateTo();
        	Date dt      = displayFormat.parse(date); 
        	Calendar cal = Calendar.getInstance();
        	cal.setTime(dt);
        	cal.set(Calendar.HOUR_OF_DAY, 23);
    		cal.set(Calendar.MINUTE,      59);
    		cal.set(Calendar.SECOND,      59);
        	date         = isoFormat.format(cal.getTime());
        	criteria.setEndDateTo(date);
        }
        
    }

	/**
	 * Writes one row per record, starting at row 5 under the header from writeHeaderCells, and
	 * then a merged caption row below the data.
	 */
	private void fillReportValues(UMMedicalConditionReportResult[] result,
                                      HSSFSheet sheet,
                                      HSSFWorkbook wb) {
        // One centred black style is shared by every data cell and the caption, which keeps the
        // number of workbook styles fixed whatever the row count.
        HSSFFont normal = wb.createFont();
        normal.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        normal.setColor(IndexedColors.BLACK.getIndex());
        normal.setFontHeightInPoints((short)9);
        normal.setFontName("Arial");

        HSSFCellStyle style = wb.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setFont(normal);

        // Now enter the other cells.
        int i = 5;
        // i always points at the next free row; it goes up once for each record.
        for (UMMedicalConditionReportResult rep : result) {
            // For each medical condition record, create a row.
            HSSFRow rowValues = sheet.createRow(i);
            rowValues.setHeightInPoints(17);
            i++;

            HSSFCell conName = rowValues.createCell(0);
            conName.setCellStyle(style);
            // Cell columns 0 to 6 match the header order: name, status, start date, end date,
            // notes, medication, doctor.
            conName.setCellValue(rep.getConditionName());

            HSSFCell status = rowValues.createCell(1);
            status.setCellStyle(style);
            status.setCellValue(rep.getConditionStatus());

            HSSFCell dateStarted = rowValues.createCell(2);
            dateStarted.setCellStyle(style);
            dateStarted.setCellValue(rep.getStartDate());

            HSSFCell dateEnded = rowValues.createCell(3);
            dateEnded.setCellStyle(style);
            dateEnded.setCellValue(rep.getEndDate());

            HSSFCell notes = rowValues.createCell(4);
            notes.setCellStyle(style);
            notes.setCellValue(rep.getNotes());

            HSSFCell medications = rowValues.createCell(5);
            medications.setCellStyle(style);
            medications.setCellValue(rep.getMedication());

            HSSFCell doctors = rowValues.createCell(6);
            doctors.setCellStyle(style);
            doctors.setCellValue(rep.getDoctor());
        }

        // With three records, data fills rows 5 to 7, i leaves the loop as 8, and the caption goes
        // on row 10.
        i += 2; // Leave one row blank before putting the "created by" caption.
        HSSFRow rowAuthEnd = sheet.createRow(i);
        rowAuthEnd.setHeightInPoints(19);
        // The caption is merged across the same seven columns as the title.
        sheet.addMergedRegion(new CellRangeAddress(i, i, 0, 6));
        HSSFCell cellAuthEnd = rowAuthEnd.createCell(0);
        cellAuthEnd.setCellStyle(style);
        cellAuthEnd.setCellValue("--Created using Health Suite from Examplesoft-- <www.examplesoft.example>");
    }

	private void onPullDownMenu() {		
		Resources res = getResources();
		Button menuButton = (Button)findViewById(R.id.menuButton);
		
		// The ids 1 and 2 given here are the action ids that onItemClick switches on.
		ActionItem exportExcelAction = new ActionItem(1, res.getString(R.string.exportToExcelLabel),  res.getDrawable(R.drawable.excel));
		ActionItem shareReportAction = new ActionItem(2, res.getString(R.string.shareReportLabel),  res.getDrawable(R.drawable.share));
		
		QuickAction qa = new QuickAction(this);
		qa.addActionItem(exportExcelAction);
		qa.addActionItem(shareReportAction);
		
		qa.setOnActionItemClickListener(this);
		// The pop-up is anchored to the menu button.
		qa.show(menuButton);
	}
    @Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Any action id other than 1 or 2 is ignored.
		switch(actionId) {
			case 1: onExportToExcel();
			break;
			
			case 2: onShareReport();
			break;
		}
	}
	
	// Adapter to display a list of medical-conditions reported records.
	// We are overriding the ArrayAdapter so that it allows us the flexibility to lay out
	// the rows in any way we want.
	private class UMMedicalConditionReportAdapter extends ArrayAdapter<UMMedicalConditionReportResult> {
		/**
		 * The same list passed to the super constructor, so getCount and getItem read the same
		 * data.
		 */
		private List<UMMedicalConditionReportResult> list     = null;
		private LayoutInflater                       inflater = null;
		
		private UMMedicalConditionReportAdapter(List<UMMedicalConditionReportResult> list) {
			// The layout and text id passed to super are not used for rendering, because getView
			// inflates and fills every row itself.
			super(UMViewMedicalConditionReport.this, R.layout.medical_condition_report_item, R.id.conditionNameLabel, list);
			this.list = list;
			inflater = LayoutInflater.from(UMViewMedicalConditionReport.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, and getView ignores convertView and inflates a
			// new row every time, so rows are never recycled.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Returns at least 1 because ListView rejects an adapter that reports fewer than one
			// view type.
			return list.size() > 0 ? list.size() : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get data for this particular row.
			UMMedicalConditionReportResult result = getItem(position);
			View view = inflater.inflate(R.layout.medical_condition_report_item, null);
			
			TextView conditionNameLabel   = (TextView)view.findViewById(R.id.conditionNameLabel);
			TextView conditionStatusLabel = (TextView)view.findViewById(R.id.conditionStatusLabel);
			TextView startDateLabel       = (TextView)view.findViewById(R.id.startDateLabel);
			TextView endDateLabel         = (TextView)view.findViewById(R.id.endDateLabel);
			TextView notesLabel           = (TextView)view.findViewById(R.id.notesLabel);
			TextView medicationLabel      = (TextView)view.findViewById(R.id.medicationLabel);
			TextView doctorLabel          = (TextView)view.findViewById(R.id.doctorLabel);
			
			// All seven labels get the activity's default font field, which init set.
			conditionNameLabel.setTypeface(font);
			conditionStatusLabel.setTypeface(font);
			startDateLabel.setTypeface(font);
			endDateLabel.setTypeface(font);
			notesLabel.setTypeface(font);
			medicationLabel.setTypeface(font);
			doctorLabel.setTypeface(font);
			
			conditionNameLabel.setText("Condition: " + result.getConditionName());
			conditionStatusLabel.setText("Status: " + result.getConditionStatus());
			
			String startDate = result.getStartDate();
			// Start and end dates fall back when null or blank; notes, medication and doctor fall
			// back only when null, so an empty string shows the caption with nothing after it.
			if (startDate != null && startDate.trim().length() > 0) {
				startDateLabel.setText("Date started: " + startDate);
			}
			else {
				startDateLabel.setText("Date started: Not specified");
			}
			
			String endDate = result.getEndDate();
			if (endDate != null && endDate.trim().length() > 0) {
				endDateLabel.setText("Date ended: " + endDate);
			}
			else {
				endDateLabel.setText("Date ended: Not specified");
			}
			
			String notes = result.getNotes();
			if (notes != null) {
				notesLabel.setText("Notes: " + notes);
			}
			else {
				notesLabel.setText("Notes: Not specified");
			}
			
			String medication = result.getMedication();
			if (medication != null) {
				medicationLabel.setText("Medications: " + medication);
			}
			else {
				medicationLabel.setText("Medications: Not specified");
			}
			
			String doctor = result.getDoctor();
			if (doctor != null) {
				doctorLabel.setText("Doctor consulted: " + doctor);
			}
			else {
				doctorLabel.setText("Doctor consulted: Not specified");
			}
			
			return view;
		}
	}
}
