/*
 * List adapter that draws ReadinessItem rows in one of four styles, chosen by each item's type
 * field. Item and readiness rows share the item layout but show different child views. Separators
 * use the separator layout with a status icon, and headers show just a title in the header layout.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReadinessListAdapter extends ArrayAdapter {

	private int itemLayoutRes = 0; 
	private int headerLayoutRes = 0; 
	private int separatorLayoutRes = 0; 
	private Context context;

	public ReadinessListAdapter(Context context, int itemLayoutRes,
			int separatorLayoutRes, int headerLayoutRes){
		// Resource id 0 is passed because getView inflates the row layouts itself rather than
		// using the base adapter's.
		super(context,0);

		this.itemLayoutRes = itemLayoutRes;
		this.headerLayoutRes = headerLayoutRes;
		this.separatorLayoutRes = separatorLayoutRes;
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View fixedView = null;
		// Get the correct item type of the view to be constructed
		int rowType = getItemViewType(position);

		// Row types: 0 item, 1 separator, 2 readiness, 3 header
		if (rowType ==
				0)
		{
			// Type 0 puts the title in the item text view and hides the readiness text and status
			// icon. The info icon shows only when showInfo is set.
			fixedView = inflater.inflate(itemLayoutRes, viewgroup, false);

			//Screen elements
			TextView dtcText = ((TextView) fixedView.findViewById(R.id.dtc_entry_txt));
			TextView readinessText = ((TextView) fixedView.findViewById(R.id.readiness_entry_txt));
			ImageView statusInfo = ((ImageView) fixedView.findViewById(R.id.status_info));
			
			ImageView statusIcon = ((ImageView) fixedView.findViewById(R.id.status_icon));
			
			//Object data
			ReadinessItem dtcData = ((ReadinessItem) getItem(position));

			dtcText.setText(dtcData.getTitle());
			statusInfo.setImageDrawable(context.getResources().getDrawable(dtcData.infoIcon));
			statusInfo.setVisibility(ImageView.VISIBLE);
			readinessText.setVisibility(TextView.GONE);
			statusIcon.setImageDrawable(context.getResources().getDrawable(dtcData.statusIcon));
			statusIcon.setVisibility(ImageView.GONE);
			if(dtcData.showInfo)
			{
				statusInfo.setVisibility(ImageView.VISIBLE);
			}
			else{
				statusInfo.setVisibility(ImageView.GONE);
			}
		}

		else if (rowType ==
				2){

			
			// Type 2 reuses the item layout but swaps the views: the item title and info icon are
			// hidden, and the readiness title, status text and status icon are shown.
			fixedView = inflater.inflate(itemLayoutRes, viewgroup, false);

			//Object data
			ReadinessItem readinessData = ((ReadinessItem) getItem(position));

			//Screen elements
			TextView dtcText = ((TextView) fixedView.findViewById(R.id.dtc_entry_txt));
			TextView readinessText = ((TextView) fixedView.findViewById(R.id.readiness_entry_txt));
			TextView testStatusText = ((TextView) fixedView.findViewById(R.id.test_status));
			ImageView statusIcon = ((ImageView) fixedView.findViewById(R.id.status_icon));
			((ImageView) fixedView.findViewById(R.id.status_info)).setVisibility(ImageView.GONE);
			dtcText.setVisibility(TextView.GONE);
			readinessText.setVisibility(TextView.VISIBLE);
			readinessText.setText(readinessData.getTitle());
			testStatusText.setText(readinessData.getStatusText());
			testStatusText.setVisibility(TextView.VISIBLE);
			statusIcon.setImageDrawable(context.getResources().getDrawable(readinessData.statusIcon));
			statusIcon.setVisibility(ImageView.VISIBLE);
		}
		else if (rowType ==
				1)
		{
			ReadinessItem separator = (ReadinessItem) getItem(position);

			// Type 1 rows show the title next to the status icon derived from the item's complete
			// flag.
			fixedView = inflater.inflate(separatorLayoutRes, viewgroup, false);
			TextView labelTextView = (TextView) fixedView.findViewById(R.id.separator_txt);
			ImageView statusIndicator = (ImageView)fixedView.findViewById(R.id.status_icon);
			statusIndicator.setImageDrawable(context.getResources().getDrawable(separator.statusIcon));

			labelTextView.setText(separator.getTitle());
		}
		else
		{
			ReadinessItem header = (ReadinessItem) getItem(position);
			// Types other than 0 to 2, such as the 3 created by addSeparator, show only the title
			// in the header layout.
			fixedView = inflater.inflate(headerLayoutRes, viewgroup, false);
			TextView labelTextView = (TextView) fixedView.findViewById(R.id.separator_txt);
			labelTextView.setText(header.getTitle());
	
		}

		return fixedView;

	}
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {

		ReadinessItem data = ((ReadinessItem) getItem(position));

		// Casts each item to ReadinessItem, so the adapter must hold only ReadinessItem objects.
		return data.type;
	}
	/**
	 * When isSep is true, adds a header row of type 3 and ignores complete. When it is false, adds
	 * a separator row of type 1 whose status icon follows complete. Neither kind shows the info
	 * icon.
	 */
	public void addSeparator(String title, boolean isSep, boolean complete)
	{
		if(isSep)
		{
			add(new ReadinessItem(3, title, false, false,context));
		}
		else
		{
			add(new ReadinessItem(1, title, complete, false, context));
		}
	}
}
