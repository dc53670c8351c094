/*
 * Drives five expandable rows of live PID readings. Each row has a name, value and unit line, plus
 * a detail area with max, average, min and a chart. The constructor finds each row's views through
 * the ids rtv_group_item_N and rtv_list_item_N and attaches a RowToggleListener to each row.
 * refresh copies the PidSummary list into the rows, and updateRow passes each row on to
 * updateDetail, which hands the chart work to a GraphController. When that controller is disabled,
 * the row text lines are left as they are and charts are drawn into the shared graph screen
 * layout.
 */
package se.lorbevik.icardtc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RealtimeListPanel {

	public LinearLayout graphLayout;
	public GraphController chartHelper;

	private final LinearLayout parentLayout;
	/**
	 * Per-row view caches, indexed 0 to 4 like rowLayouts and filled once in the constructor.
	 */
	private TextView nameViews[] = new TextView[5];
	private TextView valueViews[] = new TextView[5];
	private TextView unitViews[] = new TextView[5];

	private TextView maxNameViews[] = new TextView[5];
	private TextView maxValueViews[] = new TextView[5];
	private TextView avgNameViews[] = new TextView[5];
	private TextView avgValueViews[] = new TextView[5];
	private TextView minValueViews[] = new TextView[5];

	public LinearLayout rowLayouts[] = new LinearLayout[5];
	public LinearLayout detailLayouts[] = new LinearLayout[5];

	/**
	 * Summaries supplied by the caller. Entry i feeds row i, so refresh expects at most five
	 * entries.
	 */
	public ArrayList<PidSummary> items;
	/**
	 * Open state of each row. RowToggleListener reads it to choose between expandRow and
	 * collapseRow.
	 */
	public boolean expanded[] = new boolean[5];

	/**
	 * Per-row text slots, written and read only through the accessors at the end.
	 */
	private String nameTexts[] = new String[5];
	private String unitTexts[] = new String[5];
	private String extraTexts[] = new String[5];

	/**
	 * obdItems is kept by reference, so later changes to that list appear on the next refresh. The
	 * chart controller is built with the application context.
	 */
	public RealtimeListPanel(Context context, LinearLayout graphLayout, DataModel dataModel, ArrayList obdItems, View view) {
		this.parentLayout = graphLayout;
		this.items = obdItems;

		this.chartHelper = new GraphController(context.getApplicationContext(), dataModel, view);

		for (int i = 0; i < rowLayouts.length; i++) {

			// Row i resolves rtv_group_item_(i+1), so the first row uses rtv_group_item_1.
			// getIdentifier returns 0 for an unknown name.
			int rowId = context.getApplicationContext().getResources().getIdentifier("rtv_group_item_" + (i + 1), "id", context.getApplicationContext().getPackageName());
			rowLayouts[i] = (LinearLayout) this.parentLayout.findViewById(rowId);

			nameViews[i] = (TextView) rowLayouts[i].findViewById(R.id.parameter_name);
			valueViews[i] = (TextView) rowLayouts[i].findViewById(R.id.parameter_value);
			unitViews[i] = (TextView) rowLayouts[i].findViewById(R.id.parameter_unit);

			// Rows start out marked collapsed. The detail layouts keep whatever visibility the
			// layout file gives them.
			expanded[i] = false;

			rowLayouts[i].setOnClickListener(new RowToggleListener(this, i));

			int listId = context.getApplicationContext().getResources().getIdentifier("rtv_list_item_" + (i + 1), "id", context.getApplicationContext().getPackageName());
			detailLayouts[i] = (LinearLayout) this.parentLayout.findViewById(listId);

			maxNameViews[i] = (TextView) detailLayouts[i].findViewById(R.id.parameter_name_max);
			maxValueViews[i] = (TextView) detailLayouts[i].findViewById(R.id.parameter_value_max);

			avgNameViews[i] = (TextView) detailLayouts[i].findViewById(R.id.parameter_name_avg);
			avgValueViews[i] = (TextView) detailLayouts[i].findViewById(R.id.parameter_value_avg);
			minValueViews[i] = (TextView) detailLayouts[i].findViewById(R.id.parameter_value_min);

		}

		// Looked up in view rather than in the row parent. This layout is the chart target while
		// the controller is disabled.
		this.graphLayout = (LinearLayout) view.findViewById(R.id.grafScreenLayout);

	}

	/**
	 * Updates rows 0 to items.size()-1. Rows beyond the list keep their previous contents.
	 */
	public void refresh() {
		for (int i = 0; i < items.size(); i++) {
			updateRow(i);
		}
	}

	/**
	 * Indexes past the list end are ignored. A value of NO DATA is shown as a dash.
	 */
	public void updateRow(int i) {
		if (items.size() > i) {
			PidSummary summary = items.get(i);
			if (!chartHelper.disabled) {
				nameViews[i].setText(summary.getTitle());
				if (summary.getValue().equals("NO DATA")) {
					valueViews[i].setText("-");
				} else
					valueViews[i].setText(summary.getValue());
				unitViews[i].setText(summary.getUnit());
			}
			updateDetail(i);
		}
	}

	/**
	 * Has no size check, so callers must pass an index within items, as updateRow does. Max,
	 * average and min are written only when the value is not NO DATA; otherwise they keep their
	 * last reading.
	 */
	public void updateDetail(int i) {
		PidSummary summary = items.get(i);
		if (!chartHelper.disabled) {
			LinearLayout layout = detailLayouts[i];
			if (!summary.getValue().equals("NO DATA")) {
				maxValueViews[i].setText(summary.getMax());
				avgValueViews[i].setText(summary.getAverage());
				minValueViews[i].setText(summary.getMin());
				Log.d("devuserplist", "not no data");

			}
			// The first call for a row creates its chart in the row's detail area and marks it
			// created. Later calls only refresh that chart.
			if (chartHelper.chartCreated[i]) {
				chartHelper.refreshChart(detailLayouts[i], i);
			} else {
				chartHelper.createChart(layout, i);
				chartHelper.chartCreated[i] = true;
			}
		}
		// When disabled, no chart is created per row. The refresh targets the shared graphLayout
		// instead of the detail area.
		if (chartHelper.disabled) {
			if (!summary.getValue().equals("NO DATA")) {
				maxValueViews[i].setText(summary.getMax());
				avgValueViews[i].setText(summary.getAverage());
				minValueViews[i].setText(summary.getMin());
				Log.d("devuserplist", "not no data");

			}
			chartHelper.refreshChart(graphLayout, i);
		}

	}

	/**
	 * Returns null instead of throwing when the index is past the list end.
	 */
	public PidSummary getItem(int i) {
		if (items.size() > i)
			return items.get(i);
		else
			return null;
	}

	/**
	 * Shows the detail area, turns the arrow icon up and removes the bottom margin. collapseRow
	 * undoes each step and restores a 2 pixel bottom margin.
	 */
	public void expandRow(int row) {

		LinearLayout linearMargin = (LinearLayout) rowLayouts[row].findViewById(R.id.marginLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		expanded[row] = true;
		detailLayouts[row].setVisibility(View.VISIBLE);
		((ImageView) rowLayouts[row].findViewById(R.id.icon_img)).setImageResource(R.drawable.list_icon_up);
		params.setMargins(0, 0, 0, 0);
		linearMargin.setLayoutParams(params);
	}

	public void collapseRow(int row) {

		LinearLayout linearMargin = (LinearLayout) rowLayouts[row].findViewById(R.id.marginLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		expanded[row] = false;
		detailLayouts[row].setVisibility(View.GONE);
		((ImageView) rowLayouts[row].findViewById(R.id.icon_img)).setImageResource(R.drawable.list_icon_down);
		params.setMargins(0, 0, 0, 2);
		linearMargin.setLayoutParams(params);

	}

	/**
	 * These accessors do no bounds check, so the index must be 0 to 4.
	 */
	public String getExtraText(int index) {
		return extraTexts[index];
	}

	public String getNameText(int index) {
		return nameTexts[index];
	}

	public String getUnitText(int index) {
		return unitTexts[index];
	}

	public void setExtraText(int index, String text) {
		extraTexts[index] = text;
	}

	public void setNameText(int index, String text) {
		nameTexts[index] = text;
	}

	public void setUnitText(int index, String text) {
		unitTexts[index] = text;
	}
}
