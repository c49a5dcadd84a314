package iesd.mitgun.healthsuite.ui.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import iesd.mitgun.healthsuite.R;

/**
 * Popup anchored below a view that lists its action items in a row. A tap on an item reports the
 * item's position and action id to the listener, then closes the popup; a tap outside closes it.
 */
public class QuickAction implements View.OnClickListener
{
	private PopupWindow window = null;
	private LayoutInflater inflater = null;
	private LinearLayout tracks = null;
	private OnActionItemClickListener listener = null;

	public QuickAction(Context ctx)
	{
		inflater = LayoutInflater.from(ctx);
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action)
	{
		View item = inflater.inflate(R.layout.action_item, null);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		if(action.getIcon() != null)
		{
			icon.setImageDrawable(action.getIcon());
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		title.setText(action.getTitle());
		item.setTag(action);
		item.setOnClickListener(this);
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	public void show(View anchor)
	{
		window.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View item)
	{
		ActionItem action = (ActionItem) item.getTag();
		if(listener != null)
		{
			listener.onItemClick(this, tracks.indexOfChild(item), action.getActionId());
		}
		window.dismiss();
	}

	/**
	 * Receives the taps on a QuickAction's items.
	 */
	public static interface OnActionItemClickListener
	{
		public void onItemClick(QuickAction source, int pos, int actionId);
	}
}
