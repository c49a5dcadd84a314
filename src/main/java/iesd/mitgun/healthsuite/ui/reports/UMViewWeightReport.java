/*
 * Shows a weight report for criteria carried in the starting Intent, and lets the user save it or
 * share it as an Excel workbook built with Apache POI. On each resume the criteria go to the
 * repository, and the returned records fill the list, or a blank adapter shows a message when none
 * come back. The menu button opens a pull-down whose two actions, like the options menu, open a
 * file-name dialog whose views carry state as tags: the save button holds the dialog, the label
 * holds the mode string and the text field holds the records. Pressing save builds the sheet
 * through writeHeaderCells and then fillReportValues, and writes it either under external storage
 * or under the app's external cache directory for a send intent.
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
import iesd.mitgun.healthsuite.entities.UMWeightRecord;
import iesd.mitgun.healthsuite.entities.reports.UMWeightReportCriteria;
import iesd.mitgun.healthsuite.repo.UMWeightRepository;
import iesd.mitgun.healthsuite.ui.support.ActionItem;
import iesd.mitgun.healthsuite.ui.support.QuickAction;
import iesd.mitgun.healthsuite.ui.support.UMBlankAdapter;
import iesd.mitgun.healthsuite.util.UMHealthSuiteConstants;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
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
 * Listens both for plain view clicks (the menu button and each dialog's save button) and for
 * pull-down action clicks, so one instance routes every user action on this screen.
 */
public class UMViewWeightReport extends Activity implements View.OnClickListener, QuickAction.OnActionItemClickListener
{
    /**
     * Default font set in init; applied to the list rows in the adapter and to the label and save
     * button of each file-name dialog.
     */
    private Typeface font = null;
    /**
     * Looked up in onResume just before fillListView, which needs it to be non-null.
     */
    private ListView listView = null;
    /**
     * User's date pattern read in init; used to show the criteria dates in the sheet header and to
     * stamp the saved file's creation date.
     */
    private String dateFormat = null;

    public UMViewWeightReport()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_weight_report);

        // init runs once per activity instance; the list is filled later in onResume, so it is
        // filled again on every return to the screen.
        init();
    }

    private void init()
    {
        // Starts the analytics session that onStop ends; onRestart starts it again after a stop.
        UMHealthSuiteUtility.startAnalyticsEngine(this);

        dateFormat = UMHealthSuiteUtility.getDateFormat(this);
        Typeface boldFont = UMHealthSuiteUtility.getBoldFont(this);
        font = UMHealthSuiteUtility.getDefaultFont(this);
        findTextView(R.id.header).setTypeface(boldFont);

        Button menuButton = (Button)findViewById(R.id.menuButton);
        // The save buttons of the dialogs also use this activity as their listener, and onClick
        // tells them apart by view id.
        menuButton.setOnClickListener(this);
    }

    private void fillListView()
    {
        Intent	                intent = getIntent();
        UMWeightReportCriteria criteria = (UMWeightReportCriteria)intent.getSerializableExtra(UMHealthSuiteConstants.UMWeight.WEIGHT_REPORT_CRITERIA);
        // Queried again on every resume, so records changed while away show up on return. The
        // length check below reads the array directly, so getReport is relied on to return an
        // array, possibly empty.
        UMWeightRecord[]        result = UMWeightRepository.getReport(criteria, this);

        if(result.length == 0)
        {
            // With no records the list shows only this message row, and the divider is hidden so
            // the single row has no line under it.
            UMBlankAdapter adapter = new UMBlankAdapter(this, "No records found for selected criteria.");
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
        }
        else
        {
            List<UMWeightRecord> list = Arrays.asList(result);

            UMWeightAdapter adapter = new UMWeightAdapter(list);
            // Restores the divider that the empty case sets to zero, since the same ListView may
            // have held the blank adapter on an earlier resume.
            listView.setDividerHeight(1);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Looked up here rather than in init so the field is set before fillListView runs on every
        // resume.
        listView = (ListView)findViewById(R.id.listView);
        fillListView();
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
        // This stops the analytics session that init starts from onCreate, or onRestart on a return.
        UMHealthSuiteUtility.stopAnalyticsEngine(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.weight_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both menu items lead to the same flows as actions 1 and 2 of the pull-down menu; the
        // method returns false for every item after dispatching.
        int id = item.getItemId();
        if(id == R.id.exportToExcelMenu) 
        {
            onExportToExcel();
        }
        else if(id == R.id.shareReportMenu)
        {
            onShareReport();
        }

        return false;
    }

    private final TextView findTextView(int id)
    {
        return (TextView)findViewById(id);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) 
    {
        // Action ids 1 and 2 are the ids given to the export and share ActionItems in
        // onPullDownMenu; any other id is ignored.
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

    @Override
    public void onClick(View view) 
    {
        // The menu button is wired in init, and each save button is wired when its dialog is built
        // in onExportToExcel or onShareReport.
        int id = view.getId();

        if(id == R.id.menuButton)
        {
            onPullDownMenu();
        }
        else if(id == R.id.saveButton)
        {
            onSaveReportClicked((Button)view);
        }
    }

    private void onSaveReportClicked(Button button)
    {
        // Relies on the tags set when the dialog was built: the button holds its Dialog and the
        // file-name label holds the mode string, "excel" or "share_excel". Matching trims and
        // ignores case, and any other tag value does nothing.
        Dialog dialog = (Dialog)button.getTag();
        TextView fileNameLabel = (TextView)dialog.findViewById(R.id.fileNameLabel);
        String tag = (String)fileNameLabel.getTag();

        if(tag.trim().equalsIgnoreCase("excel"))
        {
            writeExcel(dialog);
        }
        else if(tag.trim().equalsIgnoreCase("share_excel"))
        {
            writeExcelForShare(dialog);
        }
    }

    private void writeExcel(Dialog dialog)
    {
        // Writes into the Health Suite/Reports folder of external storage, which onExportToExcel
        // has already checked is mounted and created before it showed this dialog.
        String              path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File                healthSuiteDirectory = new File(path, "Health Suite");
        File                reportsDirectory = new File(healthSuiteDirectory, "Reports");
        EditText            fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
        String              fileName = fileNameField.getText().toString();
        // The records were fetched in onExportToExcel and stored on the field as its tag, so the
        // file holds the rows the user saw when the dialog opened.
        UMWeightRecord[]    result = (UMWeightRecord[])fileNameField.getTag();

        // A blank name keeps the dialog open and focuses the field so the user can type again.
        if(null == fileName || fileName.trim().length() == 0)
        {
            UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
            fileNameField.requestFocus();
            return;
        }
        else
        {
            fileName = fileName.trim();

            // The extension check is done on a lower-cased copy, so "weights" becomes
            // "weights.xls" while "Weights.XLS" is left as typed.
            if(!fileName.toLowerCase(Locale.US).endsWith(".xls"))
            {
                fileName += ".xls";
            }
        }

        // Any failure, including I/O, is shown as an error and leaves the dialog open. The dialog is
        // dismissed and success reported only after the stream has been written and closed.
        try
        {
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Weight Report");

            // The header goes first because it fills rows 0 to 4 and fillReportValues starts its
            // data rows at row 5.
            writeHeaderCells(sheet, workbook);
            fillReportValues(result, sheet, workbook);

            // Creates the summary property sets so the document summary fetched next exists before
            // its company and custom properties are set.
            workbook.createInformationProperties();

            DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();

            dsi.setCompany("Examplesoft");
            CustomProperties customProperties = dsi.getCustomProperties();

            // The custom property set can be absent in a new workbook, so an empty one is made and
            // stored back with setCustomProperties below.
            if(null == customProperties)
            {
                customProperties = new CustomProperties();
            }

            customProperties.put("X-Created-By", "Health Suite <http://www.vendor.example>");
            customProperties.put("X-Created-Date", new SimpleDateFormat(dateFormat, Locale.US).format(Calendar.getInstance().getTime()));
            dsi.setCustomProperties(customProperties);

            File resultFile = new File(reportsDirectory, fileName);

            // A file with the same name is deleted first, so saving again under that name replaces
            // the earlier report.
            if(resultFile.exists())
            {
                resultFile.delete();
            }

            resultFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(resultFile);
            try
            {
                workbook.write(outputStream);
            }
            finally
            {
                // Closing in finally releases the file even when write throws; the exception then
                // goes on to the outer catch.
                outputStream.close();
            }

            dialog.dismiss();

            UMHealthSuiteUtility.showSuccess("Report saved as excel file in the Health Suite folder of the memory card.", this);
            Log.d("HealthSuite.UMViewWeightReport.writeExcel", "Report saved to SD card as " +
                  resultFile.getAbsolutePath());
        }
        catch(Throwable ex)
        {
            // Falls back to toString when the message is null or blank, so an exception without a
            // message still shows its class name instead of an empty error.
            String message = (ex.getMessage() != null && ex.getMessage().trim().length() > 0) ? ex.getMessage() : ex.toString();
            UMHealthSuiteUtility.showError(message, this);
            Log.e("HealthSuite.UMViewWeightReport.writeExcel", message, ex);
        }
    }

    // Used for "Share as Excel"
    private void writeExcelForShare(Dialog dialog)
    {
        String              path = getExternalCacheDir().getAbsolutePath();
        File                healthSuiteDirectory = new File(path, "Health Suite");
        File                reportsDirectory = new File(healthSuiteDirectory, "Reports");
        EditText            fileNameField = (EditText)dialog.findViewById(R.id.fileNameField);
        String              fileName = fileNameField.getText().toString();
        UMWeightRecord[]    result = (UMWeightRecord[])fileNameField.getTag();

        if(null == fileName || fileName.trim().length() == 0)
        {
            UMHealthSuiteUtility.showError("Please enter the file name for the report", this);
            fileNameField.requestFocus();
            return;
        }
        else
        {
            fileName = fileName.trim();

            if(!fileName.toLowerCase(Locale.US).endsWith(".xls"))
            {
                fileName += ".xls";
            }
        }

        try
        {
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("Weight Report");

            writeHeaderCells(sheet, workbook);
            fillReportValues(result, sheet, workbook);

            workbook.createInformationProperties();

            DocumentSummaryInformation dsi = workbook.getDocumentSummaryInformation();

            dsi.setCompany("Examplesoft");
            CustomProperties customProperties = dsi.getCustomProperties();

            if(null == customProperties)
            {
                customProperties = new CustomProperties();
            }

            customProperties.put("X-Created-By", "Health Suite <http://www.vendor.example>");
            // The creation date here uses a fixed day/month/year pattern rather than the user's
            // dateFormat used by writeExcel.
            customProperties.put("X-Created-Date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
            dsi.setCustomProperties(customProperties);

            File resultFile = new File(reportsDirectory, fileName);

            if(resultFile.exists())
            {
                resultFile.delete();
            }

            resultFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(resultFile);
            try
            {
                workbook.write(outputStream);
            }
            finally
            {
                outputStream.close();
            }

            dialog.dismiss();

            Uri uri = UMReportFileProvider.getUri(resultFile);
            // Sends the file as a stream with the Excel MIME type; the read-permission flag lets
            // the chosen app open the Uri from UMReportFileProvider.
            Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("application/vnd.ms-excel").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d("HealthSuite.UMViewWeightReport.writeExcelForShare", "Report saved to SD card as " +
                  resultFile.getAbsolutePath());
            // The chooser lets the user pick the receiving app each time instead of a saved
            // default.
            startActivity(Intent.createChooser(intent, "Select application to share"));
        }
        catch(Throwable ex)
        {
            String message = (ex.getMessage() != null && ex.getMessage().trim().length() > 0) ? ex.getMessage() : ex.toString();
            UMHealthSuiteUtility.showError(message, this);
            Log.e("HealthSuite.UMViewWeightReport.writeExcelForShare", message, ex);
        }
    }

    /**
     * Lays out rows 0 to 4 of the sheet: a title merged across columns A to C, the From and To
     * dates in rows 1 and 2, an empty row 3 and the column headings in row 4. The criteria object
     * read from the Intent is changed in place twice, first to show its dates and then to put them
     * back in timestamp form.
     */
    private void writeHeaderCells(HSSFSheet sheet, HSSFWorkbook workbook)
    {
        Intent					thisIntent = getIntent();
        UMWeightReportCriteria	criteria = (UMWeightReportCriteria)thisIntent.getSerializableExtra(UMHealthSuiteConstants.UMWeight.WEIGHT_REPORT_CRITERIA);
        String					dateFrom;
        Date					dtFromDate;
        String					dateTo;
        Date					dtToDate;
        SimpleDateFormat		sdfTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat		sdfDate = new SimpleDateFormat(dateFormat, Locale.US);

        try
        {
            // A from date held as "yyyy-MM-dd HH:mm:ss" is parsed and rewritten in the user's date
            // pattern so the header shows it as the user reads dates; a null date is left null and
            // shown as "Not specified".
            if(criteria.getDateFrom() != null)
            {
                dateFrom = criteria.getDateFrom();

                dtFromDate = sdfTimestamp.parse(dateFrom);
                dateFrom = sdfDate.format(dtFromDate);
                criteria.setDateFrom(dateFrom);
            }

            if(criteria.getDateTo() != null)
            {
                dateTo = criteria.getDateTo();

                dtToDate = sdfTimestamp.parse(dateTo);
                dateTo = sdfDate.format(dtToDate);
                criteria.setDateTo(dateTo);
            }
        }
        catch(Throwable ex)
        {
            // A parse failure is rethrown unchecked, and the Throwable catch in writeExcel or
            // writeExcelForShare turns it into an error message.
            throw new RuntimeException(ex);
        }

        HSSFRow row = sheet.createRow(0);
        // Merges columns 0 to 2 of row 0 so the centred title spans the whole table width.
        CellRangeAddress range = new CellRangeAddress(0, 0, 0, 2);
        sheet.addMergedRegion(range);
        HSSFCell cell = row.createCell(0);

        HSSFFont font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        font.setFontHeightInPoints((short)12);
        font.setFontName("Arial");

        HSSFCellStyle style = workbook.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setFont(font);
        cell.setCellStyle(style);
        row.setHeightInPoints((float)31.5);
        cell.setCellValue("Body Weight Report");

        row = sheet.createRow(1);
        row.setHeightInPoints(23);
        style = workbook.createCellStyle();
        font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        font.setColor(IndexedColors.RED.getIndex());
        font.setFontHeightInPoints((short)9);
        font.setFontName("Arial");
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setFont(font);

        // alternateStyle is built but no cell below is given it; every header cell uses style.
        HSSFCellStyle alternateStyle = workbook.createCellStyle();
        alternateStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        alternateStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        alternateStyle.setFont(font);

        cell = row.createCell(0);
        cell.setCellStyle(style);
        cell.setCellValue("From Date:");

        cell = row.createCell(1);
        cell.setCellStyle(style);
        cell.setCellValue(criteria.getDateFrom() != null ? criteria.getDateFrom() : "Not specified");

        row = sheet.createRow(2);

        cell = row.createCell(0);
        cell.setCellStyle(style);
        cell.setCellValue("To Date:");

        cell = row.createCell(1);
        cell.setCellStyle(style);
        cell.setCellValue(criteria.getDateTo() != null ? criteria.getDateTo() : "Not specified");

        row = sheet.createRow(4);
        font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        font.setFontHeightInPoints((short)9);
        font.setFontName("Arial");
        style = workbook.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setFont(font);
        row.setHeightInPoints(17);

        cell = row.createCell(0);
        cell.setCellStyle(style);
        cell.setCellValue("Weight");

        cell = row.createCell(1);
        cell.setCellStyle(style);
        cell.setCellValue("Date Recorded");

        cell = row.createCell(2);
        cell.setCellStyle(style);
        cell.setCellValue("Notes");

        // Turns the shown dates back into timestamps: the from date becomes the start of its day
        // (00:00:00) and the to date the end of its day (23:59:59). The time of day from the
        // original timestamp is not kept, only the day.
        try
        {
            if(criteria.getDateFrom() != null)
            {
                dateFrom = criteria.getDateFrom();

                // Parsing uses the same pattern the first block used to format, so the day written
                // in the header round-trips to the same day.
                dtFromDate = sdfDate.parse(dateFrom);

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(dtFromDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                dateFrom = sdfTimestamp.format(calendar.getTime());
                criteria.setDateFrom(dateFrom);
            }

            if(criteria.getDateTo() != null)
            {
                dateTo = criteria.getDateTo();

                dtToDate = sdfDate.parse(dateTo);

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(dtToDate);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                dateTo = sdfTimestamp.format(calendar.getTime());
                criteria.setDateTo(dateTo);
            }
        }
        catch(Throwable ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes one row per record from row 5, then a footer merged across columns 0 to 2 two rows
     * below the last record. With three records the rows are 5, 6 and 7, rowIndex ends at 8, and
     * the footer lands on row 10, leaving rows 8 and 9 empty.
     */
    private void fillReportValues(UMWeightRecord[] result, HSSFSheet sheet, HSSFWorkbook workbook)
    {
        HSSFRow row;
        HSSFFont font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        font.setFontHeightInPoints((short)9);
        font.setFontName("Arial");
        HSSFCellStyle style = workbook.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setFont(font);
        // Row 5 follows the heading row 4 written by writeHeaderCells, so the data sits right
        // under the headings.
        int rowIndex = 5;

        for(UMWeightRecord res : result)
        {
            row = sheet.createRow(rowIndex);
            row.setHeightInPoints(17);
            // The "0" pattern shows the weight with no decimals, so 72.6 prints as 73; the unit
            // follows after a space, as in the list rows.
            String weight = "Weight: " + new DecimalFormat("0").format(res.getWeight()) + " " + res.getUnit();

            HSSFCell cell = row.createCell(0);
            cell.setCellStyle(style);
            cell.setCellValue(weight);

            cell = row.createCell(1);
            cell.setCellStyle(style);
            cell.setCellValue(res.getWeightDate());

            cell = row.createCell(2);
            cell.setCellStyle(style);
            cell.setCellValue(res.getNotes() != null ? res.getNotes() : "Not specified");

            rowIndex++;
        }

        // With an empty array the loop writes nothing and the footer goes to row 7, but both
        // callers refuse to open the dialog when there are no records.
        rowIndex += 2;
        row = sheet.createRow(rowIndex);
        row.setHeightInPoints(19);
        CellRangeAddress range = new CellRangeAddress(rowIndex, rowIndex, 0, 2);
        sheet.addMergedRegion(range);
        HSSFCell cell = row.createCell(0);
        cell.setCellStyle(style);
        cell.setCellValue("--Created using Health Suite from Examplesoft-- <www.vendor.example>");
    }

    private void onExportToExcel()
    {
        Intent					intent = getIntent();
        UMWeightReportCriteria	criteria = (UMWeightReportCriteria)intent.getSerializableExtra(UMHealthSuiteConstants.UMWeight.WEIGHT_REPORT_CRITERIA);
        // Records are fetched here and attached to the dialog, so the file holds them as they were
        // when the dialog opened.
        UMWeightRecord[]		result = UMWeightRepository.getReport(criteria, this);

        if(result.length == 0)
        {
            UMHealthSuiteUtility.showError("No records to export", this);
            return;
        }

        String state = Environment.getExternalStorageState();

        // Only the mounted state allows writing; any other state is reported by name and no dialog
        // opens.
        if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
            return;
        }

        String              path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File                healthSuiteDirectory = new File(path, "Health Suite");
        File                reportsDirectory = new File(healthSuiteDirectory, "Reports");

        // Creates the Reports folder and its parent here so writeExcel can create the file without
        // checking the folder again.
        if(!reportsDirectory.isDirectory())
        {
            if(!reportsDirectory.mkdirs())
            {
                UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDirectory.getAbsolutePath(), this);
                return;
            }
        }

        final View view = getLayoutInflater().inflate(R.layout.file_name, null);
        ((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(font);
        ((TextView)view.findViewById(R.id.fileNameLabel)).setTag("excel");
        ((EditText)view.findViewById(R.id.fileNameField)).setTag(result);

        Button saveButton = (Button)view.findViewById(R.id.saveButton);
        saveButton.setTypeface(font);
        saveButton.setOnClickListener(this);
        // The content view is set in the Dialog's own onCreate, which runs during show(), and
        // there the window is widened to full screen width with wrap-content height.
        final Dialog dialog = new Dialog(this)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState) 
            {
                super.onCreate(savedInstanceState);
                setContentView(view);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                getWindow().setAttributes(params);
            }
        };
        dialog.setCancelable(true);
        // Removing the title must come before the content is set, which it does because
        // setContentView runs only when show() creates the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets onSaveReportClicked find this dialog from the button and read the field and label
        // inside it.
        saveButton.setTag(dialog);
        dialog.show();
    }

    private void onShareReport()
    {
        Intent					intent = getIntent();
        UMWeightReportCriteria	criteria = (UMWeightReportCriteria)intent.getSerializableExtra(UMHealthSuiteConstants.UMWeight.WEIGHT_REPORT_CRITERIA);
        UMWeightRecord[]		result = UMWeightRepository.getReport(criteria, this);

        if(result.length == 0)
        {
            UMHealthSuiteUtility.showError("No records to share", this);
            return;
        }

        // Checks the external storage state even though the file goes under the app's external
        // cache directory, which is on the same storage.
        String state = Environment.getExternalStorageState();

        if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            UMHealthSuiteUtility.showError("Unable to write to SD card.\nError: Media state: " + state, this);
            return;
        }

        String              path = getExternalCacheDir().getAbsolutePath();
        File                healthSuiteDirectory = new File(path, "Health Suite");
        File                reportsDirectory = new File(healthSuiteDirectory, "Reports");

        if(!reportsDirectory.isDirectory())
        {
            if(!reportsDirectory.mkdirs())
            {
                UMHealthSuiteUtility.showError("Unable to create directory  " + reportsDirectory.getAbsolutePath(), this);
                return;
            }
        }

        final View view = getLayoutInflater().inflate(R.layout.file_name, null);
        ((TextView)view.findViewById(R.id.fileNameLabel)).setTypeface(font);
        ((TextView)view.findViewById(R.id.fileNameLabel)).setTag("share_excel");
        ((EditText)view.findViewById(R.id.fileNameField)).setTag(result);
        Button saveButton = (Button)view.findViewById(R.id.saveButton);
        saveButton.setTypeface(font);
        saveButton.setOnClickListener(this);
        final Dialog dialog = new Dialog(this)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState) 
            {
                super.onCreate(savedInstanceState);
                setContentView(view);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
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
     * Builds the pull-down each time it opens; ids 1 and 2 given to the action items are the
     * values onItemClick switches on.
     */
    private void onPullDownMenu()
    {
        Resources res = getResources();
        Button button = (Button)findViewById(R.id.menuButton);
        ActionItem excelActionItem = new ActionItem(1, res.getString(R.string.exportToExcelLabel), res.getDrawable(R.drawable.excel));
        ActionItem shareActionItem = new ActionItem(2, res.getString(R.string.shareReportLabel), res.getDrawable(R.drawable.share));
        QuickAction quickAction = new QuickAction(this);

        quickAction.addActionItem(excelActionItem);
        quickAction.addActionItem(shareActionItem);
        quickAction.setOnActionItemClickListener(this);
        // Anchors the pop-up to the menu button so it opens from that button.
        quickAction.show(button);
    }

    /**
     * Shows one record per row with weight, date and notes; the list it is given is the one
     * wrapped over the repository array in fillListView.
     */
    private class UMWeightAdapter extends ArrayAdapter<UMWeightRecord>
    {
        private List<UMWeightRecord> list = null;
        private LayoutInflater inflater = null;

        private UMWeightAdapter(List<UMWeightRecord> list)
        {
            // Passes weightLabel as the text field for the base ArrayAdapter, though getView below
            // sets every label itself.
            super(UMViewWeightReport.this, R.layout.weight_report_item, R.id.weightLabel, list);
            this.list = list;
            this.inflater = LayoutInflater.from(UMViewWeightReport.this);
        }

        @Override
        public int getCount()
        {
            // Counts the same list the base adapter holds, so getItem(position) below matches each
            // position.
            return list.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Gives each position its own view type, so a recycled row is handed back only for the
            // same position.
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            // One view type per record, with at least 1 so an empty list still reports a valid
            // type count.
            return list.size() > 0 ? list.size() : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Because each position has its own view type, a non-null convertView was built for this same
            // position, but all fields are still set on every call.
            if(null == convertView)
            {
                convertView = inflater.inflate(R.layout.weight_report_item, null);
            }
            TextView weightLabel = (TextView)convertView.findViewById(R.id.weightLabel);
            TextView weightDateTimeLabel = (TextView)convertView.findViewById(R.id.weightDateTimeLabel);
            TextView notesLabel = (TextView)convertView.findViewById(R.id.notesLabel);

            weightLabel.setTypeface(font);
            weightDateTimeLabel.setTypeface(font);
            notesLabel.setTypeface(font);

            UMWeightRecord record = getItem(position);
            // Uses the same whole-number format as fillReportValues, so the screen and the
            // spreadsheet show the same weight.
            String weight = "Weight: " + new DecimalFormat("0").format(record.getWeight()) + " " + record.getUnit();

            weightLabel.setText(weight);
            weightDateTimeLabel.setText("Date recorded: " + record.getWeightDate());
            notesLabel.setText("Notes: " + (record.getNotes() != null ? record.getNotes() : "Not specified"));

            return convertView;
        }
    }
}
