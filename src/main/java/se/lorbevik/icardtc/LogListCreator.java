package se.lorbevik.icardtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// AsyncTask for creating the log list screen
public class LogListCreator extends AsyncTask {

    /**
     * savedIndices holds indices into logFiles. testIndices and paramIndices hold positions in
     * sortedFiles.
     */
    ArrayList savedIndices = new ArrayList();      // Indices of the saved log files
    ArrayList testIndices = new ArrayList();       // Used for clicking on a DTC entry in the log list
    ArrayList paramIndices = new ArrayList();      // Used for clicking on a saved parameter entry in the log list

    public int totalCount;

    private ArrayList viewIds;  // Needed for setting background colors
    private LinearLayout listLayout;
    private File[] logFiles;    // Used for holding all of the saved log files
    private File[] testFiles;   // Used for holding all of the saved DTC checks
    private File[] paramFiles;  // Used for holding all of the saved manual parameter reads

    File[] sortedFiles;         // Used for holding all of the saved data within the log list (i.e. log files + checks + manual reads)

    private ProgressDialog progressDialog;
    final DataModel parent;
    final ICarDTCMainActivity activity;

    // Constructor
    public LogListCreator(ICarDTCMainActivity act, DataModel p, LinearLayout logList) {
        parent = p;
        activity = (ICarDTCMainActivity)(new WeakReference(act)).get();
        listLayout = logList;
    }

    /**
     * Runs the task with a single null argument. An AsyncTask can run only once, so each reload
     * needs a new instance.
     */
    public void load() { execute(new Void[] {null}); }

    // Merge the log file, DTC check, and manual parameter read lists and sort them according to date
    private void mergeAndSort() {

        // countFiles reloads all three arrays, so the copies below use the same lists that the
        // size was taken from.
        int index = 0;

        // Used for merging all three data groups together and sorting them according to date
        sortedFiles = new File[countFiles()];

        for (int i = 0; i < logFiles.length; i++)
            sortedFiles[index++] = logFiles[i];

        for (int i = 0; i < testFiles.length; i++)
            sortedFiles[index++] = testFiles[i];

        for (int i = 0; i < paramFiles.length; i++)
            sortedFiles[index++] = paramFiles[i];

        // Sort the file references according to date
        Arrays.sort(sortedFiles, new FileDateComparator2(this));

    }

    /**
     * Reloads the three file arrays as a side effect and returns their combined length. A list
     * that can't be read (null) is kept as an empty array, so it counts as zero.
     */
    public int countFiles() {

        // Get a list of the files storing logged parameter data
        logFiles = parent.dataStore.listLogFiles();
        if (logFiles == null) logFiles = new File[0];

        Log.e("LogListCreator", "logNames size " + logFiles.length);

        // Get a list of the files storing a DTC check
        testFiles = parent.getDtcFiles();
        if (testFiles == null) testFiles = new File[0];

        // Get a list of the files storing a manual parameter read
        paramFiles = parent.getSnapshotFiles();
        if (paramFiles == null) paramFiles = new File[0];

        int total = 0;

        if (logFiles != null)
            total += logFiles.length;

        if (testFiles != null)
            total += testFiles.length;

        if (paramFiles != null)
            total += paramFiles.length;

        return total;

    }

    /**
     * Runs on the background thread. It resets the index lists and builds one row per file, newest
     * first.
     */
    protected ArrayList buildListItems(Void... params) {

        savedIndices = new ArrayList();
        testIndices = new ArrayList();
        paramIndices = new ArrayList();

        ArrayList items = new ArrayList();
        viewIds = new ArrayList();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // mergeAndSort calls countFiles again. totalCount must equal the length of sortedFiles for
        // the loop below.
        totalCount = countFiles();

        // Merge the log file, DTC check, and manual parameter read lists and sort them according to date
        mergeAndSort();

        for (int i = 0; i < totalCount; i++) {

            View item = inflater.inflate(R.layout.log_list_item, (ViewGroup) activity.findViewById(R.layout.log_list_item));
            // Each row gets a unique id so that showItems can find it again for coloring.
            int viewId = ICarDTCMainActivity.nextId();
            item.setId(viewId);

            // Used for setting the proper background color later
            viewIds.add(viewId);

            ImageView icon = (ImageView) item.findViewById(R.id.logListIcon);
            TextView name = (TextView) item.findViewById(R.id.logListName);
            TextView size = (TextView) item.findViewById(R.id.logListSize);

            // List of the saved log files
            List logFileList = Arrays.asList(logFiles);

            // Rows are matched to their source list through File.equals on the same File objects.
            if (logFileList.contains(sortedFiles[i])) {

                savedIndices.add(logFileList.indexOf(sortedFiles[i]));

                icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_tab_log));
                name.setText(sortedFiles[i].getName().replace(".txt", "").replace("_", " "));

                long byteSize = sortedFiles[i].length();

                // Sizes with more than three digits are shown in whole Kb using integer division.
                // For example, 1500 bytes shows "1 Kb" and 999 bytes shows "999 b".
                if(("" + byteSize).length() > 3)
                    size.setText((byteSize / 1000) + " Kb");
                else
                    size.setText(byteSize + " b");

                item.findViewById(R.id.logDelete).setOnClickListener(new DeleteLogClickListener(this, sortedFiles[i].getName()));

            } else {

                List testFileList = Arrays.asList(testFiles);

                if(testFileList.contains(sortedFiles[i])) {

                    testIndices.add(i);

                    icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_tab_tests));
                    name.setText(sortedFiles[i].getName().replace(".txt", "").replace("_", " "));
                    size.setText("");

                    item.findViewById(R.id.logDelete).setOnClickListener(new DeleteTestClickListener(this, sortedFiles[i].getName()));

                }

                List paramFileList = Arrays.asList(paramFiles);

                if(paramFileList.contains(sortedFiles[i])) {

                    paramIndices.add(i);

                    icon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_tab_params));
                    name.setText(sortedFiles[i].getName().replace(".txt", "").replace("_", " "));
                    size.setText("");

                    item.findViewById(R.id.logDelete).setOnClickListener(new DeleteParamClickListener(this, sortedFiles[i].getName()));

                }

            }

            // For a log row, this is its rank among log rows in sorted order, with 0 for the
            // newest. For other rows, the click handler ignores it.
            int logIndex = savedIndices.size() - 1;
            item.setOnClickListener(new LogItemClickListener(this, logFileList, i, logIndex));
            items.add((LinearLayout)item);

        }

        return items;

    }

    @Override
    protected void onPreExecute() {

        boolean showProgress = true;

        // No second spinner is shown while the main activity's own progress dialog is already
        // showing.
        if (ICarDTCMainActivity.logProgressDialog != null && ICarDTCMainActivity.logProgressDialog.isShowing())
            showProgress = false;

        if (showProgress) {

            progressDialog = new ProgressDialog(parent.context);
            progressDialog.setMessage(activity.getText(R.string.please_wait));
            progressDialog.show();

        }

    }

    /**
     * Adapts the raw AsyncTask types to the typed helpers.
     */
    @Override protected Object doInBackground(Object... params) { return buildListItems((Void[])params); }

    protected void updateProgress(Integer... progress) {

    }

    /**
     * Runs on the UI thread, where rows can be added to the layout.
     */
    @Override protected void onPostExecute(Object items) { showItems((ArrayList) items); }
    @Override protected void onProgressUpdate(Object... progress) { updateProgress((Integer[])progress); }

    protected void showItems(ArrayList items) {

        for (LinearLayout i : (ArrayList<LinearLayout>)items)
            listLayout.addView(i);

        // Rows alternate backgrounds in newest-first order, and the newest row gets bg_row2.
        for (int i = 0; i < viewIds.size(); i++) {

            // The lookup by id works only because the rows were added to the layout above.
            View rowColor = activity.findViewById((Integer) viewIds.get(i)).findViewById(R.id.logListUncolored);

            if (i % 2 == 1)
                rowColor.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_row1));
            else
                rowColor.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_row2));

        }

        // Clear the temporary list array
        items.clear();

        // progressDialog is null when onPreExecute did not show one.
        if (progressDialog != null) {

            progressDialog.dismiss();
            progressDialog = null;

        }
    }

}
