package se.lorbevik.icardtc;

import android.view.View;
import android.widget.CheckBox;

class PidClickListener implements View.OnClickListener {

    final PidListAdapter adapter;

    private final int position;
    private final CheckBox checkBox;

    PidClickListener(PidListAdapter adapter, int position, CheckBox checkBox)
    {
        this.adapter = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    /**
     * Every click sends alert 9 first. Selectable lists toggle the row. Otherwise customPid is set
     * before alert 10 so it is in place when that alert goes out.
     */
    public void onClick(View v) {

        adapter.dataModel.sendAlert(9);

        if (adapter.selectable)
        {
            adapter.toggleSelection(position, checkBox);
        }
        else
        {
            adapter.dataModel.customPid = ((PidInfo) adapter.getItem(position)).command;
            adapter.dataModel.sendAlert(10);
        }
    }
}
