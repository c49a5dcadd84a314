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
import iesd.mitgun.healthsuite.entities.UMMedicalProcedureSurgery;
import iesd.mitgun.healthsuite.entities.reports.UMMedicalProcedureSurgeryReportCriteria;
import iesd.mitgun.healthsuite.repo.UMDoctorRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalConditionsRepository;
import iesd.mitgun.healthsuite.repo.UMMedicalProcedureSurgeryRepository;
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
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;

public class UMViewMedicalProcedureSurgeryReport extends Activity implements View.OnClickListener, QuickAction.OnActionItemClickListener {
    // common
    private Typeface font = null;
    // UI
    private ListView listView = null;
    // other
    private String dateFormat = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.view_medical_procedure_surgery_report);

	init();
    }

    private void init() {
	UMHealthSuiteUtility.startAnalyticsEngine(this);
	dateFormat = UMHealthSuiteUtility.getDateFormat(this);
	Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
	font = UMHealthSuiteUtility.getDefaultFont(this);
	// set fonts
	findTextView(R.id.header).setTypeface(boldFont);
	// get UI references
	Button menuButton = (Button) findViewById(R.id.menuButton);
	// set the event handlers
	menuButton.setOnClickListener(this);
    }

    /**
     * Re-queries the report with the criteria passed in the intent and rebuilds the adapter. An
     * empty result shows a single message row.
     */
    private void fillListView() {
	Intent thisIntent = getIntent();
	UMMedicalProcedureSurgeryReportCriteria criteria = (UMMedicalProcedureSurgeryReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedicalProceduresSurgeries.MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA);
	// get the report records matching the criteria from the database
	UMMedicalProcedureSurgery[] result = UMMedicalProcedureSurgeryRepository.getReport(criteria, this);
	if (result.length == 0) {
	    // create a blank adapter instance and set it to the list adapter of the list view
	    UMBlankAdapter adapter = new UMBlankAdapter(this, "No records found for selected criteria.");
	    // Divider height 0 hides the divider under the lone "no records" message. Data rows get a
	    // 1-pixel divider.
	    listView.setDividerHeight(0);
	    listView.setAdapter(adapter);
	} else {
	    // create a list from the procedures returned by the query
	    List<UMMedicalProcedureSurgery> list = Arrays.asList(result);
	    // create an adapter and pass the list of report records to it
	    UMMedicalProcedureSurgeryAdapter medicalProcedureSurgeryAdapter = new UMMedicalProcedureSurgeryAdapter(list);
	    listView.setDividerHeight(1);
	    // set the adapter to the list view
	    listView.setAdapter(medicalProcedureSurgeryAdapter);
	}
    }

    /**
     * Runs on every return to the foreground, so the list always reflects the current database.
     * listView must be looked up before fillListView uses it.
     */
    @Override
    protected void onResume() {
	super.onResume();

	// get UI references
	listView = (ListView) findViewById(R.id.listView);

	// populate the list view with report records
	fillListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.medical_procedure_surgery_report, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	int id = item.getItemId();
	if (id == R.id.exportToExcelMenu) {
	    onExportToExcel();
	} else if (id == R.id.shareReportMenu) {
	    onShareReport();
	}
	// Always returns false, even when an item was handled here.
	return false;
    }

    /**
     * Export only opens the file-name dialog. The records are fetched now and stored as the name
     * field's tag, so the file holds the records as they were when the dialog opened, not when
     * Save is pressed. The label tag "excel" later sends Save to writeExcel.
     */
    private void onExportToExcel() {
	Intent thisIntent = getIntent();
	UMMedicalProcedureSurgeryReportCriteria criteria = (UMMedicalProcedureSurgeryReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedicalProceduresSurgeries.MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA);
	// get report
	UMMedicalProcedureSurgery[] result = UMMedicalProcedureSurgeryRepository.getReport(criteria, this);
	if (result.length == 0) {
	    UMHealthSuiteUtility.showError("No records to export", this);
	} else {
	    // get the state of the sdcard
	    String externalStorageState = Environment.getExternalStorageState();
	    if (!externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
		UMHealthSuiteUtility.showError("Unable to write to SD card." + "\nError: Media state: " + externalStorageState, this);
	    } else {
		String rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// create a folder if one does not exist
		File rootDir = new File(rootDirPath, "Health Suite");
		File reportsDir = new File(rootDir, "Reports");
		// Short-circuit: mkdirs runs only when the folder is missing. It returns false if creation
		// fails or a plain file already has that name, and then no dialog is shown.
		if (reportsDir.isDirectory() || reportsDir.mkdirs()) {
		    // build the dialog to get the file name
		    View view = getLayoutInflater().inflate(R.layout.file_name, null);
		    // set font
		    (((TextView) view.findViewById(R.id.fileNameLabel))).setTypeface(font);
		    ((TextView) view.findViewById(R.id.fileNameLabel)).setTag("excel");
		    ((EditText) view.findViewById(R.id.fileNameField)).setTag(result);
		    // set the event handler for save button
		    Button save = ((Button) view.findViewById(R.id.saveButton));
		    save.setTypeface(font);
		    save.setOnClickListener(this);
		    // build the dialog
		    Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
			    super.onCreate(savedInstanceState);
			    setContentView(view);
			    // The width and height are applied when the dialog is first created, so it fills
			    // the screen width and is only as tall as its content.
			    WindowManager.LayoutParams params = getWindow().getAttributes();
			    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    params.width = WindowManager.LayoutParams.FILL_PARENT;
			    getWindow().setAttributes(params);
			}
		    };
		    // Android requires requestWindowFeature before any content is set, so this call must
		    // stay above setContentView.
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(view);
		    // associate the dialog with the save button
		    save.setTag(dialog);
		    dialog.show();
		} else {
		    UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this);
		}
	    }
	}
    }

    /**
     * Same flow as onExportToExcel, but the folder sits under the app's external cache directory,
     * and the label tag "share_excel" sends Save to writeExcelForShare. writeExcelForShare
     * rebuilds the same path, so both must stay in step.
     */
    private void onShareReport() {
	Intent thisIntent = getIntent();
	UMMedicalProcedureSurgeryReportCriteria criteria = (UMMedicalProcedureSurgeryReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedicalProceduresSurgeries.MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA);
	// get report
	UMMedicalProcedureSurgery[] result = UMMedicalProcedureSurgeryRepository.getReport(criteria, this);
	if (result.length == 0) {
	    UMHealthSuiteUtility.showError("No records to share", this);
	} else {
	    // get the state of the sdcard
	    String externalStorageState = Environment.getExternalStorageState();
	    if (!externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
		UMHealthSuiteUtility.showError("Unable to write to SD card." + "\nError: Media state: " + externalStorageState, this);
	    } else {
		String rootDirPath = getExternalCacheDir().getAbsolutePath();
		// create a folder if one does not exist
		File rootDir = new File(rootDirPath, "Health Suite");
		File reportsDir = new File(rootDir, "Reports");
		if (reportsDir.isDirectory() || reportsDir.mkdirs()) {
		    // build the dialog to get the file name
		    View view = getLayoutInflater().inflate(R.layout.file_name, null);
		    // set font
		    (((TextView) view.findViewById(R.id.fileNameLabel))).setTypeface(font);
		    ((TextView) view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
		    ((EditText) view.findViewById(R.id.fileNameField)).setTag(result);
		    // set the event handler for save button
		    Button save = ((Button) view.findViewById(R.id.saveButton));
		    save.setTypeface(font);
		    save.setOnClickListener(this);
		    // build the dialog
		    Dialog dialog = new Dialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
			    super.onCreate(savedInstanceState);
			    setContentView(view);
			    WindowManager.LayoutParams params = getWindow().getAttributes();
			    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    params.width = WindowManager.LayoutParams.FILL_PARENT;
			    getWindow().setAttributes(params);
			}
		    };
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(view);
		    // associate the dialog with the save button
		    save.setTag(dialog);
		    dialog.show();
		} else {
		    UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDir.getAbsolutePath(), this);
		}
	    }
	}
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	UMHealthSuiteUtility.startAnalyticsEngine(this);
    }

    @Override
    protected void onStop() {
	super.onStop();

	// Stops the analytics session that init() started from onCreate, or onRestart on a return.
	UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }

    /**
     * Returns a TextView for a given id. A shorthand method.
     */
    private final TextView findTextView(int id) {
	return ((TextView) findViewById(id));
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
	switch (actionId) {
	// These IDs must match the ActionItem IDs created in onPullDownMenu: 1 is export and 2 is
	// share.
	case 1:
	    onExportToExcel();
	    break;
	case 2:
	    onShareReport();
	    break;
	}
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.menuButton:
	    onPullDownMenu();
	    break;
	case R.id.saveButton:
	    onSaveReportClicked((Button) view);
	    break;
	}
    }

    /**
     * The label tag set when the dialog was built picks the writer. Any tag other than "excel" or
     * "share_excel" does nothing.
     */
    private void onSaveReportClicked(Button view) {
	Dialog dialog = (Dialog) view.getTag();
	TextView fileNameLabel = (TextView) dialog.findViewById(R.id.fileNameLabel);
	String type = (String) fileNameLabel.getTag();
	if (type.trim().equalsIgnoreCase("excel")) {
	    writeExcel(dialog);
	} else if (type.trim().equalsIgnoreCase("share_excel")) {
	    writeExcelForShare(dialog);
	}
    }

    /**
     * Writes the dialog's records to an .xls file in the same Health Suite/Reports folder that
     * onExportToExcel checked or created. A blank or whitespace-only name keeps the dialog open.
     * Any failure after that is shown as an error and leaves the dialog open.
     */
    private void writeExcel(Dialog dialog) {
	String rootDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	File rootDir = new File(rootDirPath, "Health Suite");
	File reportsDir = new File(rootDir, "Reports");
	EditText fileNameField = (EditText) dialog.findViewById(R.id.fileNameField);
	String fileName = fileNameField.getText().toString();
	UMMedicalProcedureSurgery[] result = (UMMedicalProcedureSurgery[]) fileNameField.getTag();
	// validate file name value, add extension and strip any unnecessary spaces
	if (fileName == null || fileName.trim().length() == 0) {
	    // if the file name is not valid, ask the user for one
	    UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
	    fileNameField.requestFocus();
	} else {
	    fileName = fileName.trim();
	    // The extension check ignores case, so "Report.XLS" is kept as is and "report" becomes
	    // "report.xls".
	    if (!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
		// append the extension if it is missing
		fileName = fileName + ".xls";
	    }
	    // file name is now valid, proceed
	    try {
		// create the workbook
		HSSFWorkbook workbook = new HSSFWorkbook();
		// create the sheet
		HSSFSheet sheet = workbook.createSheet("Medical Procedures-Surgeries Report");
		// build the header cells and fill them with labels and styles
		writeHeaderCells(sheet, workbook);
		// fill the report records
		fillReportValues(result, sheet, workbook);
		// create the document information properties
		workbook.createInformationProperties();
		// Document Summary Information
		DocumentSummaryInformation docSummaryInfo = workbook.getDocumentSummaryInformation();
		docSummaryInfo.setCompany("ExampleCorp");
		// obtain CustomProperties, they are not automatically created
	        CustomProperties customProperties = docSummaryInfo.getCustomProperties();
	        // getCustomProperties returns null until some have been set, so a new set is created
	        // and stored back below.
	        if (customProperties == null) {
	            customProperties = new CustomProperties();
	        }
	        customProperties.put("X-Created-By", "Health Suite <http://www.examplecorp.example>");
	        // The creation date always uses dd/MM/yyyy, whatever date format the user has chosen
	        // for the app.
	        customProperties.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
	        docSummaryInfo.setCustomProperties(customProperties);
		File file = new File(reportsDir, fileName);
		// An existing file with the same name is replaced without asking.
		if (file.exists()) {
		    file.delete();
		}
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
		    workbook.write(out);
		} finally {
		    out.close();
		}
		// dismiss the dialog box
		dialog.dismiss();
		UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
		// log to debug
		Log.d("HealthSuite.UMViewMedicalProcedureSurgeryReport.writeExcel", "Report saved to SD card as " + file.getAbsolutePath());
	    } catch (Throwable t) {
		String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
		UMHealthSuiteUtility.showError(message, this);
		Log.e("HealthSuite.UMViewMedicalProcedureSurgeryReport.writeExcel", message, t);
	    }
	}
    }

    /**
     * Same workbook as writeExcel, written to the cache folder and then offered to other apps
     * through a chooser.
     */
    private void writeExcelForShare(Dialog dialog) {
	String rootDirPath = getExternalCacheDir().getAbsolutePath();
	File rootDir = new File(rootDirPath, "Health Suite");
	File reportsDir = new File(rootDir, "Reports");
	EditText fileNameField = (EditText) dialog.findViewById(R.id.fileNameField);
	String fileName = fileNameField.getText().toString();
	UMMedicalProcedureSurgery[] result = (UMMedicalProcedureSurgery[]) fileNameField.getTag();
	// validate file name value, add extension and strip any unnecessary spaces
	if (fileName == null || fileName.trim().length() == 0) {
	    // if the file name is not valid, ask the user for one
	    UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
	    fileNameField.requestFocus();
	} else {
	    fileName = fileName.trim();
	    if (!fileName.toLowerCase(Locale.US).endsWith(".xls")) {
		// append the extension if it is missing
		fileName = fileName + ".xls";
	    }
	    // file name is now valid, proceed
	    try {
		// create the workbook
		HSSFWorkbook workbook = new HSSFWorkbook();
		// create the sheet
		HSSFSheet sheet = workbook.createSheet("Medical Procedures-Surgeries Report");
		// build the header cells and fill them with labels and styles
		writeHeaderCells(sheet, workbook);
		// fill the report records
		fillReportValues(result, sheet, workbook);
		// create the document information properties
		workbook.createInformationProperties();
		// Document Summary Information
		DocumentSummaryInformation docSummaryInfo = workbook.getDocumentSummaryInformation();
		docSummaryInfo.setCompany("ExampleCorp");
		// obtain CustomProperties, they are not automatically created
	        CustomProperties customProperties = docSummaryInfo.getCustomProperties();
	        if (customProperties == null) {
	            customProperties = new CustomProperties();
	        }
	        customProperties.put("X-Created-By", "Health Suite <http://www.examplecorp.example>");
	        customProperties.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
	        docSummaryInfo.setCustomProperties(customProperties);
		File file = new File(reportsDir, fileName);
		if (file.exists()) {
		    file.delete();
		}
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
		    workbook.write(out);
		} finally {
		    out.close();
		}
		// dismiss the dialog box
		dialog.dismiss();
		// share the file
		Uri fileUri = UMReportFileProvider.getUri(file);
		Intent shareIntent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, fileUri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// log to debug
		Log.d("HealthSuite.UMViewMedicalProcedureSurgeryReport.writeExcelForShare", "Report saved to SD card as " + file.getAbsolutePath());
		// pass the intent to the system
		startActivity(Intent.createChooser(shareIntent, "Select application to share"));
	    } catch (Throwable t) {
		String message = (t.getMessage() != null && t.getMessage().trim().length() > 0) ? t.getMessage() : t.toString();
		UMHealthSuiteUtility.showError(message, this);
		Log.e("HealthSuite.UMViewMedicalProcedureSurgeryReport.writeExcelForShare", message, t);
	    }
	}
    }

    /**
     * Writes the title, the criteria rows and the column headers. To show the criteria, it
     * rewrites the criteria dates in place from "yyyy-MM-dd HH:mm:ss" to the user's date format,
     * then converts them back at the end. A criteria date that does not match the expected pattern
     * throws a ParseException, and the caller shows it as an error.
     */
    private void writeHeaderCells(HSSFSheet sheet, HSSFWorkbook workbook) throws Throwable {
	// retrieve the intent
	Intent thisIntent = getIntent();
	// get the criteria values from the intent
	UMMedicalProcedureSurgeryReportCriteria criteria = (UMMedicalProcedureSurgeryReportCriteria) thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMMedicalProceduresSurgeries.MEDICAL_PROCEDURE_SURGERY_REPORT_CRITERIA);
	// prepare date formatting
	SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	// dateFormat is the user's display pattern loaded in init(). It must be parseable back by the
	// same SimpleDateFormat for the round trip at the end.
	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
	// convert the criteria dates to the display format
	// prepare from date
	if (criteria.getPerformedDateFrom() != null && criteria.getPerformedDateFrom().trim().length() > 0) {
	    String date = criteria.getPerformedDateFrom();
	    Date dt = sdtf.parse(date);
	    date = sdf.format(dt);
	    criteria.setPerformedDateFrom(date);
	}
	// prepare to date
	if (criteria.getPerformedDateTo() != null && criteria.getPerformedDateTo().trim().length() > 0) {
	    String date = criteria.getPerformedDateTo();
	    Date dt = sdtf.parse(date);
	    date = sdf.format(dt);
	    criteria.setPerformedDateTo(date);
	}
	// prepare from date
	if (criteria.getScheduledDateFrom() != null && criteria.getScheduledDateFrom().trim().length() > 0) {
	    String date = criteria.getScheduledDateFrom();
	    Date dt = sdtf.parse(date);
	    date = sdf.format(dt);
	    criteria.setScheduledDateFrom(date);
	}
	// prepare to date
	if (criteria.getScheduledDateTo() != null && criteria.getScheduledDateTo().trim().length() > 0) {
	    String date = criteria.getScheduledDateTo();
	    Date dt = sdtf.parse(date);
	    date = sdf.format(dt);
	    criteria.setScheduledDateTo(date);
	}

	// create a new row in the sheet
	HSSFRow row = sheet.createRow(0);
	// merge cells
	sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 5));
	// get the column from the row
	HSSFCell cell = row.createCell(0);
	// set the font
	HSSFFont font = workbook.createFont();
	font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	font.setColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
	font.setFontHeightInPoints((short) 12);
	font.setFontName(HSSFFont.FONT_ARIAL);
	// set the style
	HSSFCellStyle style = workbook.createCellStyle();
	style.setAlignment(CellStyle.ALIGN_CENTER);
	style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	style.setFont(font);
	cell.setCellStyle(style);
	// set the height of the row
	row.setHeightInPoints((float) 31.5);
	// assign the value to the cell
	cell.setCellValue("Medical Procedures / Surgeries Report");

	// create a new row in the sheet
	row = sheet.createRow(1);
	row.setHeightInPoints(23);
	HSSFCellStyle cellStyle = workbook.createCellStyle();
	font = workbook.createFont();
	font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
	font.setColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
	font.setFontHeightInPoints((short) 9);
	font.setFontName(HSSFFont.FONT_ARIAL);
	// set the style
	cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
	cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	cellStyle.setFont(font);
	// set style
	HSSFCellStyle alternateStyle = workbook.createCellStyle();
	alternateStyle.setAlignment(CellStyle.ALIGN_RIGHT);
	alternateStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	alternateStyle.setFont(font);
	// write cell value
	cell = row.createCell(0);
	cell.setCellStyle(cellStyle);
	cell.setCellValue("From Performed Date:");
	// write cell value
	cell = row.createCell(1);
	cell.setCellStyle(cellStyle);
	// Only null becomes "Not specified". An empty string is written as an empty cell.
	cell.setCellValue((criteria.getPerformedDateFrom() != null) ? criteria.getPerformedDateFrom() : "Not specified");
	// write cell value
	cell = row.createCell(4);
	cell.setCellStyle(alternateStyle);
	cell.setCellValue("To Performed Date:");
	// write cell value
	cell = row.createCell(5);
	cell.setCellStyle(cellStyle);
	cell.setCellValue((criteria.getPerformedDateTo() != null) ? criteria.getPerformedDateTo() : "Not specified");

	// create a new row in the sheet
	row = sheet.createRow(2);
	// write cell value
	cell = row.createCell(0);
	cell.setCellStyle(cellStyle);
	cell.setCellValue("From Scheduled Date:");
	// write cell value
	cell = row.createCell(1);
	cell.setCellStyle(cellStyle);
	cell.setCellValue((criteria.getScheduledDateFrom() != null) ? criteria.getScheduledDateFrom() : "Not specified");
	// write cell value
	cell = row.createCell(4);
	cell.setCellStyle(alternateStyle);
	cell.setCellValue("To Scheduled Date:");
	// write cell value
	cell = row.createCell(5);
	cell.setCellStyle(cellStyle);
	cell.setCellValue((criteria.getScheduledDateTo() != null) ? criteria.getScheduledDateTo() : "Not specified");
	// set the height of the row
	row.setHeightInPoints(18);

	// main header row
	row = sheet.createRow(4);
	font = workbook.createFont();
	font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	font.setColor(org.apache.poi.ss.usermodel.IndexedColors.RED.getIndex());
	font.setFontHeightInPoints((short) 9);
	font.setFontName(HSSFFont.FONT_ARIAL);
	// set the style
	style = workbook.createCellStyle();
	style.setAlignment(CellStyle.ALIGN_CENTER);
	style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	style.setFont(font);
	// set the height of the row
	row.setHeightInPoints(17);
	// header 1
	// get the column from the row
	cell = row.createCell(0);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Procedure / Surgery Name");
	// header 2
	// get the column from the row
	cell = row.createCell(1);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Reason Performed");
	// header 3
	// get the column from the row
	cell = row.createCell(2);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Performed By");
	// header 4
	// get the column from the row
	cell = row.createCell(3);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Performed Date");
	// header 5
	// get the column from the row
	cell = row.createCell(4);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Scheduled Date");
	// header 6
	// get the column from the row
	cell = row.createCell(5);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("Notes");

	// convert the criteria dates back to the query format
	// prepare from date
	if (criteria.getPerformedDateFrom() != null && criteria.getPerformedDateFrom().trim().length() > 0) {
	    String date = criteria.getPerformedDateFrom();
	    Date dt = sdf.parse(date);
	    Calendar cl = Calendar.getInstance();
	    cl.setTime(dt);
	    cl.set(Calendar.HOUR_OF_DAY, 0);
	    cl.set(Calendar.MINUTE, 0);
	    cl.set(Calendar.SECOND, 0);
	    date = sdtf.format(cl.getTime());
	    criteria.setPerformedDateFrom(date);
	}
	// prepare to date
	if (criteria.getPerformedDateTo() != null && criteria.getPerformedDateTo().trim().length() > 0) {
	    String date = criteria.getPerformedDateTo();
	    Date dt = sdf.parse(date);
	    Calendar cl = Calendar.getInstance();
	    cl.setTime(dt);
	    cl.set(Calendar.HOUR_OF_DAY, 23);
	    cl.set(Calendar.MINUTE, 59);
	    cl.set(Calendar.SECOND, 59);
	    date = sdtf.format(cl.getTime());
	    criteria.setPerformedDateTo(date);
	}
	// prepare from date
	if (criteria.getScheduledDateFrom() != null && criteria.getScheduledDateFrom().trim().length() > 0) {
	    String date = criteria.getScheduledDateFrom();
	    Date dt = sdf.parse(date);
	    Calendar cl = Calendar.getInstance();
	    cl.setTime(dt);
	    cl.set(Calendar.HOUR_OF_DAY, 0);
	    cl.set(Calendar.MINUTE, 0);
	    cl.set(Calendar.SECOND, 0);
	    date = sdtf.format(cl.getTime());
	    criteria.setScheduledDateFrom(date);
	}
	// prepare to date
	if (criteria.getScheduledDateTo() != null && criteria.getScheduledDateTo().trim().length() > 0) {
	    String date = criteria.getScheduledDateTo();
	    Date dt = sdf.parse(date);
	    Calendar cl = Calendar.getInstance();
	    cl.setTime(dt);
	    cl.set(Calendar.HOUR_OF_DAY, 23);
	    cl.set(Calendar.MINUTE, 59);
	    cl.set(Calendar.SECOND, 59);
	    date = sdtf.format(cl.getTime());
	    criteria.setScheduledDateTo(date);
	}
    }

    /**
     * Writes one row per record, starting at row 5 just below the headers, then a merged footer
     * line after two blank rows. For example, three records fill rows 5 to 7, rowIndex ends at 8,
     * and the footer lands on row 10.
     */
    private void fillReportValues(UMMedicalProcedureSurgery[] result, HSSFSheet sheet, HSSFWorkbook workbook) {
	int rowIndex = 5;
	// create font
	HSSFFont font = workbook.createFont();
	font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
	font.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
	font.setFontHeightInPoints((short) 9);
	font.setFontName(HSSFFont.FONT_ARIAL);
	// set style
	HSSFCellStyle style = workbook.createCellStyle();
	style.setAlignment(CellStyle.ALIGN_CENTER);
	style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
	style.setFont(font);
	// start creating rows
	for (UMMedicalProcedureSurgery res : result) {
	    // get row from the sheet
	    HSSFRow row = sheet.createRow(rowIndex);
	    row.setHeightInPoints(17);
	    // write cell value
	    HSSFCell procedureNameCell = row.createCell(0);
	    procedureNameCell.setCellStyle(style);
	    procedureNameCell.setCellValue(res.getProcedureName());
	    // write cell value
	    HSSFCell reasonCell = row.createCell(1);
	    reasonCell.setCellStyle(style);
	    int performedReason = res.getReasonID();
	    // An ID of 0 or less means no reason was recorded. An ID whose condition no longer exists
	    // also shows "Not specified". There is one repository lookup per row.
	    if (performedReason > 0) {
		UMMedicalCondition condition = UMMedicalConditionsRepository.getMedicationConditionFromID(performedReason, this);
		if (condition != null) {
		    String conditionName = condition.getConditionName();
		    reasonCell.setCellValue(conditionName);
		} else {
		    reasonCell.setCellValue("Not specified");
		}
	    } else {
		reasonCell.setCellValue("Not specified");
	    }
	    // write cell value
	    HSSFCell performedByCell = row.createCell(2);
	    performedByCell.setCellStyle(style);
	    int performedBy = res.getDoctorID();
	    // Same rule for the doctor: a non-positive ID or a failed lookup gives "Not specified".
	    if (performedBy > 0) {
		UMDoctor doctor = UMDoctorRepository.getDoctorFromID(performedBy, this);
		if (doctor != null) {
		    String doctorName = doctor.getDoctorName();
		    performedByCell.setCellValue(doctorName);
		} else {
		    performedByCell.setCellValue("Not specified");
		}
	    } else {
		performedByCell.setCellValue("Not specified");
	    }
	    // write cell value
	    HSSFCell performedDateCell = row.createCell(3);
	    performedDateCell.setCellStyle(style);
	    String performedDate = res.getPerformedDate();
	    // Null, empty or whitespace-only dates all show "Not specified". Notes below fall back
	    // only when null.
	    if (performedDate != null && performedDate.trim().length() > 0) {
		performedDateCell.setCellValue(performedDate);
	    } else {
		performedDateCell.setCellValue("Not specified");
	    }
	    // write cell value
	    HSSFCell scheduledDateCell = row.createCell(4);
	    scheduledDateCell.setCellStyle(style);
	    String scheduledDate = res.getNextScheduledDate();
	    if (scheduledDate != null && scheduledDate.trim().length() > 0) {
		scheduledDateCell.setCellValue(scheduledDate);
	    } else {
		scheduledDateCell.setCellValue("Not specified");
	    }
	    // write cell value
	    HSSFCell notesCell = row.createCell(5);
	    notesCell.setCellStyle(style);
	    notesCell.setCellValue((res.getNotes() != null) ? res.getNotes() : "Not specified");
	    // increase counter
	    rowIndex++;
	}

	// two empty rows
	rowIndex = rowIndex + 2;

	// text row
	HSSFRow row = sheet.createRow(rowIndex);
	row.setHeightInPoints(19);
	// merge cells
	sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 5));
	// get the column from the row
	HSSFCell cell = row.createCell(0);
	// assign the style to the cell
	cell.setCellStyle(style);
	// assign the value to the cell
	cell.setCellValue("--Created using Health Suite from ExampleCorp-- <www.examplecorp.example>");
    }

    /**
     * Display the pull down menu
     */
    private void onPullDownMenu() {
	Resources res = getResources();
	// get UI references
	Button menuButton = (Button) findViewById(R.id.menuButton);
	// create some actions
	ActionItem exportToExcelAction = new ActionItem(1, res.getString(R.string.exportToExcelLabel), res.getDrawable(R.drawable.excel));
	ActionItem shareReportAction = new ActionItem(2, res.getString(R.string.shareReportLabel), res.getDrawable(R.drawable.share));
	// put the actions into quick action
	QuickAction qa = new QuickAction(this);
	qa.addActionItem(exportToExcelAction);
	qa.addActionItem(shareReportAction);
	// handle items click
	qa.setOnActionItemClickListener(this);
	// show the pull down menu under the given view
	qa.show(menuButton);
    }

    /**
     * Shows each report record as a block of labels, using the same lookups and "Not specified"
     * fallbacks as the spreadsheet.
     */
    private class UMMedicalProcedureSurgeryAdapter extends ArrayAdapter<UMMedicalProcedureSurgery> {
	private List<UMMedicalProcedureSurgery> list = null;
	private LayoutInflater inflater = null;

	private UMMedicalProcedureSurgeryAdapter(List<UMMedicalProcedureSurgery> list) {
	    super(UMViewMedicalProcedureSurgeryReport.this, R.layout.medical_procedure_surgery_report_item, R.id.procedureNameLabel, list);
	    // store list locally
	    this.list = list;
	    // get layout inflater
	    inflater = LayoutInflater.from(UMViewMedicalProcedureSurgeryReport.this);
	}

	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public int getItemViewType(int position) {
	    // Each position is its own view type, so a recycled view is only reused for the same
	    // position and never shows another record's layout state.
	    return position;
	}

	@Override
	public int getViewTypeCount() {
	    // The list view requires at least one view type, so an empty list still reports 1.
	    return ((list.size() > 0) ? list.size() : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A view is inflated only when none is recycled. Every label is rewritten below, so a
	    // reused view never keeps old text.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.medical_procedure_surgery_report_item, null);
	    }
	    // get UI references
	    TextView procedureNameLabel = (TextView) convertView.findViewById(R.id.procedureNameLabel);
	    TextView performedReasonLabel = (TextView) convertView.findViewById(R.id.performedReasonLabel);
	    TextView performedByLabel = (TextView) convertView.findViewById(R.id.performedByLabel);
	    TextView procedurePerformedDateLabel = (TextView) convertView.findViewById(R.id.procedurePerformedDateLabel);
	    TextView procedureFutureDateLabel = (TextView) convertView.findViewById(R.id.procedureFutureDateLabel);
	    TextView notesLabel = (TextView) convertView.findViewById(R.id.notesLabel);
	    // set fonts
	    procedureNameLabel.setTypeface(font);
	    performedReasonLabel.setTypeface(font);
	    performedByLabel.setTypeface(font);
	    procedurePerformedDateLabel.setTypeface(font);
	    procedureFutureDateLabel.setTypeface(font);
	    notesLabel.setTypeface(font);
	    // get the record from the list
	    UMMedicalProcedureSurgery procedure = getItem(position);
	    // show record values
	    procedureNameLabel.setText("Procedure Name: " + procedure.getProcedureName());
	    int performedReason = procedure.getReasonID();
	    // These lookups run on the UI thread each time a row is drawn.
	    if (performedReason > 0) {
		UMMedicalCondition condition = UMMedicalConditionsRepository.getMedicationConditionFromID(performedReason, UMViewMedicalProcedureSurgeryReport.this);
		if (condition != null) {
		    String conditionName = condition.getConditionName();
		    performedReasonLabel.setText("Reason performed: " + conditionName);
		} else {
		    performedReasonLabel.setText("Reason performed: " + "Not specified");
		}
	    } else {
		performedReasonLabel.setText("Reason performed: " + "Not specified");
	    }
	    int performedBy = procedure.getDoctorID();
	    if (performedBy > 0) {
		UMDoctor doctor = UMDoctorRepository.getDoctorFromID(performedBy, UMViewMedicalProcedureSurgeryReport.this);
		if (doctor != null) {
		    String doctorName = doctor.getDoctorName();
		    performedByLabel.setText("Performed by: " + doctorName);
		} else {
		    performedByLabel.setText("Performed by: " + "Not specified");
		}
	    } else {
		performedByLabel.setText("Performed by: " + "Not specified");
	    }
	    String performedDate = procedure.getPerformedDate();
	    if (performedDate != null && performedDate.trim().length() > 0) {
		procedurePerformedDateLabel.setText("Performed Date: " + performedDate);
	    } else {
		procedurePerformedDateLabel.setText("Performed Date: " + "Not specified");
	    }
	    String scheduledDate = procedure.getNextScheduledDate();
	    if (scheduledDate != null && scheduledDate.trim().length() > 0) {
		procedureFutureDateLabel.setText("Scheduled Date: " + scheduledDate);
	    } else {
		procedureFutureDateLabel.setText("Scheduled Date: " + "Not specified");
	    }
	    notesLabel.setText("Notes: " + ((procedure.getNotes() != null) ? procedure.getNotes() : "Not specified"));
	    // return the view
	    return (convertView);
	}

    }
}
