package iesd.mitgun.healthsuite.ui.support;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.util.List;

/**
 * Spinner adapter showing a list of strings in the application font; getItem returns the string
 * itself.
 */
public class UMStringAdapter extends ArrayAdapter<String>
{
	private Typeface font = null;

	public UMStringAdapter(List<String> items, Context ctx)
	{
		super(ctx, R.layout.string_item, R.id.item, items);
		font = UMHealthSuiteUtility.getDefaultFont(ctx);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Drop-down rows look like the closed spinner.
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.item)).setTypeface(font);
		return view;
	}
}
