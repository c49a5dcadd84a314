package iesd.mitgun.healthsuite.ui.support;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.Arrays;

/**
 * Adapter that provides a view when no items are available to display.
 */
public class UMBlankAdapter extends ArrayAdapter<String>
{
	/**
	 * Reference to the LayoutInflater instance.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Message to display. 
	 */
	private String msg = null;
	/**
	 * Reference to the default font instance.
	 */
	private Typeface font = null;

	/**
	 * Backed by a one-element list holding msg, so the list always shows exactly one row with that
	 * message.
	 */
	public UMBlankAdapter(Context ctx, String msg)
	{
		super(ctx, R.layout.blank_list_item, R.id.placeHolder, Arrays.asList(msg));
		inflater = LayoutInflater.from(ctx);
		this.msg = msg;
		font = UMHealthSuiteUtility.getDefaultFont(ctx);
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		// Always one row, whatever the backing list holds.
		return 1;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when given one. Font and text are set again each time so a reused
		// row shows the current message.
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.blank_list_item, null);
		}
		TextView placeHolder = (TextView)convertView.findViewById(R.id.placeHolder);
		placeHolder.setTypeface(font);
		placeHolder.setText(msg);
		return convertView;
	}
}
