package iesd.mitgun.healthsuite.ui.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;
import iesd.mitgun.healthsuite.util.UMHealthSuiteUtility;

import java.io.Serializable;
import java.util.List;

/**
 * Provides the adapter for the menu items in the main screen. 
 */
public class UMMainScreenItemAdapter extends ArrayAdapter<UMMainScreenItemAdapter.UMMainScreenItem> implements View.OnClickListener
{
	/**
	 * Reference to the font instance used to render 
	 * the menu item label.
	 */
	private Typeface font = null;
	
	/**
	 * Stores the list of items to display.
	 */
	private List<UMMainScreenItem> items = null;
	
	/**
	 * Used to inflate views.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * Listens to click events in the list of items. 
	 */
	private UMMainScreenItemClickListener listener = null;
	
	/**
	 * Provides access to resources.
	 */
	private Resources res = null;

	/**
	 * Serves main screen menu items and forwards row clicks to the given listener, which may be
	 * null.
	 */
	public UMMainScreenItemAdapter(Context ctx, List<UMMainScreenItem> mainScreenItems, UMMainScreenItemClickListener clickListener)
	{
		super(ctx, R.layout.mainscreen_items, R.id.mainScreenItem, mainScreenItems);
		items = mainScreenItems;
		listener = clickListener;
		inflater = LayoutInflater.from(ctx);
		font = UMHealthSuiteUtility.getDefaultFont(ctx);
		res = ctx.getResources();
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return items.size();
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		// Each position gets its own view type, so a recycled row is only handed back to the same
		// position. The count is kept at least 1 because an adapter needs one type even when the
		// list is empty.
		return items.size()>0?items.size():1;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Stays within 0 to getViewTypeCount()-1 because positions run from 0 to size-1.
		return position;
	}
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UMMainScreenItem item = getItem(position);
		// Inflates a fresh row each time and ignores convertView.
		View view = inflater.inflate(R.layout.mainscreen_items, null);
		LinearLayout mainScreenLayout = (LinearLayout)view.findViewById(R.id.mainScreenLayout);
		TextView mainScreenItem = (TextView)view.findViewById(R.id.mainScreenItem);
		// The tag carries the item so onClick can recover it from the clicked view.
		mainScreenLayout.setTag(item);
		mainScreenLayout.setOnClickListener(this);
		mainScreenItem.setTypeface(font);
		mainScreenItem.setText(item.text);
		// item.image must be a drawable resource id.
		Drawable icon = res.getDrawable(item.image);
		mainScreenItem.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		// An item with id -1 is hidden but still takes up its place in the layout, because
		// INVISIBLE is used rather than GONE.
		if(item.itemID==-1)
		{
			mainScreenLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	@Override
	public void onClick(View view)
	{
		UMMainScreenItem item = (UMMainScreenItem)view.getTag();
		// With no listener, clicks are ignored.
		if(listener != null)
			listener.onMainScreenItemClicked(item);
	}
	/**
	 * Listens to click events in the menu items.
	 */
	public static interface UMMainScreenItemClickListener
	{
		/**
		 * Invoked when a menu item is clicked.
		 * @param item A reference to the item clicked.
		 */
		public void onMainScreenItemClicked(UMMainScreenItem item);
	}
	/**
	 * Represents a menu screen item.
	 *
	 */
	public static class UMMainScreenItem implements Serializable
	{
		/**
		 * Keep this value when changing fields if previously serialized items must still
		 * deserialize.
		 */
		private static final long serialVersionUID = -6231759138824447143L;
		/**
		 * Unique identifier for the item.
		 */
		private int itemID = 0;
		/**
		 * The text to display in the menu screen list item.
		 */
		private String text = null;
		/**
		 * Reference to an image drawable.
		 */
		private int image = 0;
		
		public UMMainScreenItem(int itemID, String text, int image)
		{
			this.itemID = itemID;
			this.text = text;
			this.image = image;
		}

		/**
		 * @return the itemID
		 */
		public int getItemID()
		{
			return itemID;
		}

		/**
		 * @return the text
		 */
		public String getText()
		{
			return text;
		}

		/**
		 * @return the image
		 */
		public int getImage()
		{
			return image;
		}
	}
}
