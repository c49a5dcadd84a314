package iesd.mitgun.healthsuite.ui.reports;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the app picked in a report viewer's share chooser read the report, which the viewer wrote
 * to the Health Suite/Reports folder of the external cache directory, through a content URI that
 * the share intent grants for reading. Only files inside that folder are served, and only for
 * reading.
 */
public class UMReportFileProvider extends ContentProvider
{
	private static final String AUTHORITY = "iesd.mitgun.healthsuite.reports";

	/** The content URI under which a report file of the share folder is offered. */
	public static Uri getUri(File file)
	{
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
	}

	/** The file a URI names, which must lie directly inside the share folder. */
	private File getFile(Uri uri) throws FileNotFoundException
	{
		File folder;
		File file;
		try
		{
			folder = new File(getContext().getExternalCacheDir(), "Health Suite/Reports").getCanonicalFile();
			file = new File(folder, uri.getPath()).getCanonicalFile();
		}
		catch (IOException e)
		{
			throw new FileNotFoundException(e.toString());
		}
		if (!folder.equals(file.getParentFile()))
		{
			throw new FileNotFoundException(uri.toString());
		}
		return file;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return "application/vnd.ms-excel";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		if (!"r".equals(mode))
		{
			throw new FileNotFoundException("Reports are shared read-only: " + uri);
		}
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** Answers the name and size columns that a receiving app asks for; other columns are null. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File file;
		try
		{
			file = getFile(uri);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		String[] columns = projection != null ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) row[i] = file.getName();
			else if (OpenableColumns.SIZE.equals(columns[i])) row[i] = file.length();
		}
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("Reports are shared read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Reports are shared read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Reports are shared read-only");
	}
}
