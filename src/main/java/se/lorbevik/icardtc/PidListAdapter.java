/*
 * Lists PidInfo rows so gauges can be picked or inspected. The constructor copies DataModel.pids,
 * sorts them by description and adds either all of them or only those flagged selected, plus a
 * battery row in selectable mode. Selection state lives in DataModel's pidNumbers and
 * extraSensors, which this adapter aliases and toggleSelection edits in place. In selected-only
 * mode pidNumbers holds pid codes, otherwise it holds row positions. getView shows check state,
 * visibility and colors, and wires each row to a PidClickListener that calls back into
 * toggleSelection.
 */
package se.lorbevik.icardtc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class PidListAdapter extends ArrayAdapter {

    DataModel dataModel;
    private int layoutResId;
    private ArrayList selectedPids;
    private ArrayList selectedExtendedIndexes;
    private ArrayList extendedPids;
    private ArrayList pids;
    private ArrayList selectedIds;
    private boolean showSelectedOnly;
    private boolean consumptionEnabled;
    boolean selectable;
    /**
     * Pid codes counted as supported by getRowType; any pid code not listed makes its row type 1.
     */
    private short[] pidCodes = new short[] {0x00, 0x01,0x02, 0x03, 0x12, 0x13, 0x1C, 0x1D, 0x1E, 0x20, 0x40, 0x41, 0x44, 0x4F, 0x51, 0x60, 0x80};

    public PidListAdapter(Context context, int pidRowLayoutId, DataModel model,
                          boolean showOnlySelectedPids, boolean selectable, boolean consumptionEnabled) {
        // Resource 0 is passed because getView inflates layoutResId itself.
        super(context, 0);
        layoutResId = pidRowLayoutId;
        // Aliases, not copies: toggleSelection changes DataModel's pidNumbers and extraSensors
        // directly.
        selectedPids = model.pidNumbers;
        selectedExtendedIndexes = model.extraSensors;
        showSelectedOnly = showOnlySelectedPids;
        this.selectable = selectable;
        this.consumptionEnabled = consumptionEnabled;
        dataModel = model;

        if (dataModel.gaugeNames == null || dataModel.gaugeNames.size() == 0)
        {
            dataModel.loadGaugeNames();
        }
        extendedPids = dataModel.gaugeNames;

        pids = new ArrayList();
        // A copy, so the sort below leaves the order of DataModel.pids as it was.
        pids.addAll(dataModel.pids);

        // With fewer than 3 pids the adapter stays empty and selectedIds stays null.
        if (pids.size() < 3)
        {
            Log.e("PIDLIST_ARRAYADAPTER", "No pids in pidListArrayAdapter, returning. ");
            return;
        }

        Collections.sort(pids);

        if (showOnlySelectedPids)
        {
            // If we are to only show the selected PIDs we pick the PIDs from
            // the supported list and create a new list of them.
            selectedIds = new ArrayList();
            // selectedIds lines up with the rows added here: row i holds the pid code of the i-th
            // selected pid.
            for (int i = 0; i < pids.size(); i++) {
                if (((PidInfo) pids.get(i)).selected) {
                    add(pids.get(i));
                    selectedIds.add(((PidInfo) pids.get(i)).pid);
                }
            }
        }
        else
        {
            // Else we add all the supported pids
            for (int i = 0; i < pids.size(); i++)
            {
                add(pids.get(i));
            }
        }

        if (selectable)
        {
            // If this listView is to be selectable and not only visualize the
            // selected ones
            // External sensors are added
            for (int i = 0; i < extendedPids.size(); i++) {
                // Only the first gauge name becomes a row; it is flagged selected so the
                // selected-only filter in getView does not hide it.
                if (i == 0) {
                    PidInfo batt = new PidInfo();
                    batt.description = (String) extendedPids.get(i);
                    batt.selected = true;
                    add(batt);
                }
                if (i == 1)
                {
                    // No support for consumption
                    Log.e("PIDLIST_ARRAYADAPTER", "No support for consumption ");
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses a recycled row view when given one, so every field below must be set again for
        // this position.
        if (convertView == null) {
            // check if the view already exists if so, no need for inflate
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }

        boolean isSelected = false;

        final PidInfo item = ((PidInfo) getItem(position));
        TextView txt = (TextView) view.findViewById(R.id.pid_desc_txt);
        txt.setText("" + item.description);

        final CheckBox myCheckBox = (CheckBox) view.findViewById(R.id.pid_checkBox);
        ImageView myIcon = (ImageView)view.findViewById(R.id.pid_infoIcon);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.separatorLayout);

        // Selected-only mode compares pid codes: a pid row is checked if its code from selectedIds
        // is in pidNumbers. A row past the pid rows is checked if its offset is in extraSensors,
        // e.g. with 3 selected pids the row at position 3 has offset 0.
        if (showSelectedOnly && selectable) {
            // show selected only
            if (position < selectedIds.size()) {
                // the PID is selected
                for (int i : (ArrayList<Integer>) selectedPids)
                    if (i == (int) (selectedIds.get(position)))
                        isSelected = true;
            } else {
                for (int i : (ArrayList<Integer>) selectedExtendedIndexes) {
                    if (position - selectedIds.size() == i) {
                        isSelected = true;
                    }
                }

            }
        }

        // Show-all mode stores positions in pidNumbers, so the row position itself is compared;
        // extra rows use position minus the pid count.
        if(!showSelectedOnly && selectable) {
            if(position < pids.size()) {
                for (int i : (ArrayList<Integer>) selectedPids) {
                    if (i == position) {
                        isSelected = true;
                    }
                }
            } else {
                for (int i : (ArrayList<Integer>) selectedExtendedIndexes) {
                    if (position - pids.size() == i) {
                        isSelected = true;
                    }
                }
            }
        }



        if (isSelected) {
            myCheckBox.setChecked(true);
        } else {
            myCheckBox.setChecked(false);
        }
        // Only selected-only mode hides rows: a row whose item is not flagged selected is hidden,
        // and the rest stay only if they are type 3, or type 1 while consumption is enabled.
        if( (!item.selected && showSelectedOnly) || ((getRowType(position) != 1 || !consumptionEnabled) && getRowType(position) != 3 && showSelectedOnly) ) {
            txt.setVisibility(View.GONE);
            myCheckBox.setVisibility(View.GONE);
            myIcon.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
            if(!selectable) {
                myCheckBox.setVisibility(View.GONE);
                myIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                myCheckBox.setVisibility(View.VISIBLE);
                myIcon.setVisibility(View.GONE);
            }
            layout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

        if (getRowType(position)==3) {
                view.setBackgroundColor(Color.rgb(0,0,0));
        } else {
            view.setBackgroundColor(Color.BLACK);
        }

        // Read-only lists color each row by the pid's selected flag, green or red, over the black
        // set above.
        if(!selectable) {
            if(((PidInfo) getItem(position)).selected) {
                view.setBackgroundColor(Color.rgb(0, 100, 0));
            }
            else
            {
                view.setBackgroundColor(Color.rgb(100, 0, 0));
            }
        }


        // A new listener per bind carries the current position, since recycled views move between
        // positions.
        PidClickListener clickListener = new PidClickListener(this, position, myCheckBox);
        myCheckBox.setOnClickListener(clickListener);
        myIcon.setOnClickListener(clickListener);
        txt.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one layout, so any recycled view fits any position.
        return 0;
    }

    /**
     * Returns 3 for rows past the pid rows, 1 for a pid whose code is not in pidCodes, and 0
     * otherwise; selected-only mode reads codes from selectedIds, show-all mode from the sorted
     * pids.
     */
    private int getRowType(int pos) {
        if (showSelectedOnly) { // If this list only show's the selected gauges
            if (pos > selectedIds.size() - 1)
                return 3;
            if (isUnsupported(pidCodes, (int) selectedIds.get(pos)))
                return 1;
        } else {
            if (pos > pids.size() - 1)
                return 3;
            if (isUnsupported(pidCodes,((PidInfo) pids.get((pos))).pid))
                return 1;
        }
        return 0;
    }

    /**
     * Linear scan that returns false as soon as the code matches, e.g. 0x12 is listed and so
     * counts as supported.
     */
    private boolean isUnsupported(short[] pidsInfo, int selectedPid) {
        for (short i : pidsInfo) {
            if (i == selectedPid) {
                return false;
            }
        }
        // Could not find match
        return true;
    }

    /**
     * Removes the row's entry if it is present and unchecks the box; otherwise it adds the entry
     * while fewer than 5 are selected in total across pids and extra sensors.
     */
    void toggleSelection(int position, CheckBox myCheckBox) {
        boolean found = false;
        // If the element is checked
        for (int i = 0; i < selectedPids.size(); i++) {
            if (showSelectedOnly) {
                // Check if the position is within the selected ids and that it
                // has the same pid value
                if (position < selectedIds.size())
                    if (selectedPids.get(i).equals(selectedIds.get(position))) {
                        selectedPids.remove(i);
                        found = true;
                        break;
                    }
            } else {
                // Show-all mode stores row positions, so the row position is compared directly.
                if ((int) (selectedPids.get(i)) == position) {
                    selectedPids.remove(i);
                    found = true;
                    break;
                }
            }
        }

        // Runs even after a pid match; for pid rows the offset is negative, so no extra-sensor
        // index matches.
        for (int i = 0; i < selectedExtendedIndexes.size(); i++) {
            if (showSelectedOnly) {
                if (position - selectedIds.size() == (int) selectedExtendedIndexes.get(i)) {
                    selectedExtendedIndexes.remove(i);
                    found = true;
                    break;
                }
            } else {
                if (position - pids.size() == (int) selectedExtendedIndexes.get(i)) {
                    selectedExtendedIndexes.remove(i);
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            myCheckBox.setChecked(false);
        } else {
            // The limit of 5 covers pids and extra sensors together, matching the five chart
            // slots.
            if (selectedPids.size() + selectedExtendedIndexes.size() < 5) {
                // The checkbox is now checked so its supposed to be inserted
                if (showSelectedOnly) {
                    if (position < selectedIds.size()) {
                        // Normal pids
                        selectedPids.add(selectedIds.get(position));
                        myCheckBox.setChecked(true);
                    } else {
                        // Battery sensor
                        if (position - selectedIds.size() == 0) {
                            selectedExtendedIndexes.add(position - selectedIds.size());
                            myCheckBox.setChecked(true);
                        }

                        // Consumption sensor
                        if (position - selectedIds.size() == 1) {
                            // Needs a connection and a VIN. It adds pids 16 and 13 while fewer
                            // than 4 are selected, leaving a slot for the sensor itself. For
                            // example, 2 selected become 4, and then the sensor is added as the
                            // fifth. With 3 selected only 16 fits, so the box stays unchecked and
                            // the requirements dialog opens.
                            if (dataModel.isConnected() && dataModel.vinAvailable) {
                                if (!isCode16Selected() && selectedExtendedIndexes.size() + selectedPids.size() < 4) {
                                    selectedPids.add(16);
                                }
                                if (!isCode13Selected() && selectedExtendedIndexes.size() + selectedPids.size() < 4) {
                                    selectedPids.add(13);
                                }
                                if (isCode16Selected() && isCode13Selected()) {
                                    selectedExtendedIndexes.add(position - selectedIds.size());
                                    myCheckBox.setChecked(true);
                                }
                                if (!isCode16Selected() || !isCode13Selected()) {
                                    myCheckBox.setChecked(false);
                                    showRequirementsDialog();
                                }
                            } else {
                                showConsumptionDialog();
                            }
                        }
                    }
                } else {
                    // If all selectable pids should be shown
                    if (position < pids.size()) {
                        // Normal pids
                        selectedPids.add(position);
                        myCheckBox.setChecked(true);
                    } else {
                        // Extended sensors
                        selectedExtendedIndexes.add(position - pids.size());
                        myCheckBox.setChecked(true);
                    }
                }
            }
            else {
                // There is max selection so we cant insert more
                myCheckBox.setChecked(false);
                // Reached when 5 entries are already selected; the box is unchecked again.
                Toast.makeText(getContext(),
                        getContext().getString(R.string.max_selection),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showConsumptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info");
        builder.setMessage(getContext().getString(R.string.consumption_not_supported));

        // Set up the buttons
        builder.setPositiveButton("OK", new ConsumptionDialogListener(this));
        builder.create();
        builder.show();
    }

    private boolean isCode13Selected()
    {
        // contains uses Integer equality, matching the boxed 13 added in toggleSelection.
        if (selectedPids.contains(13))
            return true;

        return false;
    }

    private boolean isCode16Selected()
    {
        if (selectedPids.contains(16))
            return true;

        return false;
    }

    private void showRequirementsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Info");
        builder.setMessage(getContext().getString(R.string.consumption_reqs));

        // Set up the buttons
        builder.setPositiveButton("OK", new RequirementsDialogListener(this));
        builder.create();
        builder.show();
    }
}
