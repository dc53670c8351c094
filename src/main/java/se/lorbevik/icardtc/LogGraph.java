/*
 * Draws logged vehicle values as an AChartEngine line chart with up to five data series, plus four
 * marker series for user marks, stored DTC marks, pending DTC marks and pauses, and builds the
 * text for an info dialog and an email export. bindView finds the views, configures the renderer,
 * creates the series and loads the model's snapshot lists, either copying them directly or handing
 * them to a ReduceTask when they exceed 1500 points. setupGraph then adds the chart view, wires
 * the buttons and calls scaleAxes, which sets Y ranges, adds marker points and writes time labels.
 * Zoom and pan callbacks reach onZoomChanged and onPan, which capture the renderer's X bounds and
 * may start a new ReduceTask over the new ranges. bindView must run first, because
 * configureRenderer and createSeries read hostLayout and later steps need the dataset it creates.
 */
package se.lorbevik.icardtc;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

/**
 * Holds the chart state that the toggle buttons, value readout, dialogs and ReduceTask instances
 * share; most members are package-visible so the listener classes built with this instance can
 * reach them.
 */
public class LogGraph
{

	/**
	 * Supplies snapshotPids, snapshotValues, units, pid tables and the dataStore; it is passed on
	 * to every ReduceTask started here.
	 */
	DataModel dataModel;
	public boolean graphBuilt;
	boolean dataLoaded;
	/**
	 * Set true before a ReduceTask is started, and at the start of loadSeries; while it is true,
	 * onZoomChanged and onPan start no new task.
	 */
	boolean reducing;
	/**
	 * Latest ReduceTask; onZoomChanged and onPan check its AsyncTask status before starting
	 * another.
	 */
	public ReduceTask reducer;
	/**
	 * Created in bindView; onZoomChanged and onPan compare its minValue and maxValue with the
	 * captured bounds of scale 0 to decide whether to reload.
	 */
	public AxisBounds visibleRange;
	/**
	 * "0.#" shows at most one decimal, for example 12.34 as "12.3" and 12.0 as "12".
	 */
	DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
	/**
	 * Always two decimals, for example 12.3 as "12.30".
	 */
	DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
	DecimalFormat wholeFormat = new DecimalFormat("0");
	/**
	 * Pads the hour, minute and second fields to two digits, for example 5 as "05".
	 */
	DecimalFormat dfLeadingZero = new DecimalFormat("00");
	/**
	 * Its fraction digits are set per pid in showInfoDialog from the pid's dataIndex; avgFormat
	 * below takes them from the pid's mode.
	 */
	private DecimalFormat maxMinFormat = new DecimalFormat();
	private DecimalFormat avgFormat = new DecimalFormat();
	/**
	 * Becomes true once captureActiveRange has run; setupGraph then restores the saved X bounds
	 * instead of leaving the full data extent.
	 */
	boolean activeRangeSet;
	/**
	 * Set by onZoomChanged: false while the loaded ranges hold more original points than are
	 * shown, true once they no longer do.
	 */
	public boolean allPointsShown;

	/**
	 * Right X bound of scales 0 to 5 as captured from the renderer; index 0 is the one compared
	 * with visibleRange.
	 */
	public double[] activeEndX = new double[6];

	/**
	 * Left X bound of scales 0 to 5, filled together with activeEndX by captureActiveRange.
	 */
	public double[] activeStartX = new double[6];

	/**
	 * Number of original points inside loadedRanges, taken at the last zoom; updateLineWidth
	 * divides by the total point count using it.
	 */
	int originalCount;

	/**
	 * Sized seven here, but createSeries replaces it with a five-slot array, one slot per data
	 * series on scales 0 to 4.
	 */
	XYSeries[] logSeries = new XYSeries[7];
	/**
	 * Only slots 0 to 4 are filled by createSeries; the remaining slots stay null, which is why
	 * the line width methods skip nulls.
	 */
	XYSeriesRenderer[] seriesRenderers = new XYSeriesRenderer[7];

	/**
	 * Index into dataStore.fileNames for the title when the graph is not opened from files.
	 */
	public int logIndex = 0;
	/**
	 * Index into listSnapshotFiles() for the title when the graph is opened from files.
	 */
	public int selectedLogIndex = 0;

	/**
	 * Series index 0 to 4 whose value the readout shows, or -1 when none is selected.
	 */
	int selectedSeries = 0;

	/**
	 * One flag per toggle button, indexed by button number minus one; an unchecked series keeps
	 * its points but is drawn transparent.
	 */
	public boolean[] seriesChecked = new boolean[5];

	/**
	 * Per series extremes filled while values are copied in loadSeries or loadAllSeries; only the
	 * first five series are tracked, and arrays replaced at each load start at 0.
	 */
	float[] maxValues = new float[5];
	float[] minValues = new float[5];

	/**
	 * Per pid X range to load, passed to ReduceTask and countPoints; bindView fills it with whole
	 * lists, snapshotRanges with the renderer's current bounds.
	 */
	private AxisBounds[] loadedRanges;

	/**
	 * Read by showInfoDialog: when false the title comes from the file name list instead of the
	 * log name.
	 */
	private boolean selectedMode;

	private LinearLayout panelLayout;

	/**
	 * One-time guards, reset by bindView, so labels, backgrounds and listeners, and the spinner
	 * adapter, are set up once per bind.
	 */
	private boolean buttonsReady;

	private boolean spinnerReady;

	/**
	 * Base line width chosen by screen density in createSeries; updateLineWidth widens lines only
	 * below maxLineWidth.
	 */
	private int lineWidth;
	private int maxLineWidth;

	private XYSeriesRenderer firstMarkerRenderer = new XYSeriesRenderer();
	private XYSeries firstMarkers = new XYSeries("mark");

	private XYSeries secondMarkers = new XYSeries("mark");

	private XYSeriesRenderer secondMarkerRenderer = new XYSeriesRenderer();

	private XYSeries thirdMarkers = new XYSeries("mark");

	private XYSeriesRenderer thirdMarkerRenderer = new XYSeriesRenderer();

	private XYSeries pauseMarkers = new XYSeries("mark");

	private XYSeriesRenderer pauseMarkerRenderer = new XYSeriesRenderer();

	/**
	 * One unit string per pid from getSnapshotUnits; index i lines up with snapshotPids index i.
	 */
	private ArrayList<String> units = new ArrayList<String>();

	LinearLayout hostLayout;

	private String formattedValue = "";

	TextView valueText;

	Spinner valueSpinner;
	/**
	 * When true scaleAxes fits each Y axis to the data with padding; when false it uses fixed or
	 * pid table limits.
	 */
	private boolean normalizedScale = false;

	/**
	 * True once at least one series was copied directly; stays false while a reduction is pending,
	 * and guards setupGraph, scaleAxes, addTimeLabels and setupSpinner.
	 */
	boolean dataReady;

	/**
	 * Chooses between range-based loading and loadAllSeries in bindView; onZoomChanged and onPan
	 * do nothing while it is false.
	 */
	boolean hasSeries;

	GraphicalView chartView;

	XYMultipleSeriesDataset dataset;

	XYMultipleSeriesRenderer renderer;

	ProgressBar loadingBar;
	private TextView legendText;
	private ImageView paramIcon;
	private ImageView touchBox;

	/**
	 * bindView sets it false, so setupGraph sets X bounds of scales 0 to 5 from the series
	 * extents.
	 */
	boolean autoAxis;

	/**
	 * Lets setupMarkers add mark points once; setupGraph clears it before each rebuild.
	 */
	public boolean markersReady;

	/**
	 * While true, onZoomChanged starts no reducer, and onPan starts none when a finished reducer
	 * exists.
	 */
	public boolean loadSuspended;

	public boolean reducerIdle;

	/**
	 * Five line colors, one per data series, also used for the swatches in the info dialog;
	 * bindView fills them.
	 */
	int[] seriesColors = new int[5];

	/**
	 * Each listener is built with this instance so it can call back into zoom, pan and readout
	 * methods.
	 */
	private View.OnTouchListener touchListener = new GraphTouchListener(this);

	private PanListener panListener = new PanAppliedListener(this);

	private ZoomListener zoomListener = new ZoomEventListener(this);

	static double lastValue;

	public static double getLastValue()
	{
		return lastValue;
	}

	/**
	 * Only stores the model; bindView must follow before any drawing method is used.
	 */
	public LogGraph(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	/**
	 * Prepares the whole panel: finds views, resets flags, builds the renderer and series, loads
	 * data and, when the data is already available, builds the chart.
	 */
	public void bindView(LinearLayout layout, boolean selectedMode)
	{
		loadingBar = (ProgressBar) layout.findViewById(R.id.progressBarLoading);
		this.selectedMode = selectedMode;
		buttonsReady = false;
		spinnerReady = false;

		// -1 means no selection here; loadSeries and loadAllSeries reset it to 0 while loading.
		selectedSeries = -1;
		autoAxis = false;
		activeRangeSet = false;
		normalizedScale = false;
		// Color order matches series index 0 to 4 and the btn_logparam_0 to btn_logparam_4
		// drawables.
		seriesColors[0] = Color.rgb(255, 255, 255);
		seriesColors[1] = Color.rgb(255, 118, 0);
		seriesColors[2] = Color.rgb(255, 0, 255);
		seriesColors[3] = Color.rgb(255, 255, 0);
		seriesColors[4] = Color.rgb(0, 106, 255);

		hostLayout = layout;

		panelLayout = layout;

		valueText = (TextView) layout.findViewById(R.id.logValueTxt);
		touchBox = (ImageView) layout.findViewById(R.id.logTouchBox);
		paramIcon = (ImageView) layout.findViewById(R.id.logParamIcon);
		legendText = (TextView) layout.findViewById(R.id.logLegendTxt);
		// A fresh dataset must exist before createSeries adds the five data series and four marker
		// series to it.
		dataset = new XYMultipleSeriesDataset();

		legendText.setText("");
		valueText.setText("");
		// configureRenderer runs first because createSeries adds series renderers to the renderer
		// it creates and sets scale bounds on it.
		configureRenderer();
		createSeries();
		if (dataModel.dataStore.active)
		{
			hasSeries = true;

		} else
		{
			hasSeries = false;
		}

		// Whatever the check above chose, the flag ends true, so the range-based branch runs and
		// loadAllSeries is not reached from here.
		hasSeries = true;
		if (hasSeries)
		{
			visibleRange = new AxisBounds(this);
			// One range per pid covering its whole list, for example a list of 800 values gives 0
			// to 800; countPoints then sums these widths.
			loadedRanges = new AxisBounds[dataModel.snapshotPids.size()];

			for (int i = 0; i < loadedRanges.length; i++)
			{
				loadedRanges[i] = new AxisBounds(this);
				Log.e("peo ", "setting startX " + i + " . size: " + loadedRanges.length);
				Log.e("peo ", "startX " + loadedRanges[i].minValue);
				// Each new range is reset to 0 here; the value logged just before is whatever
				// AxisBounds started with.
				loadedRanges[i].minValue = 0;
				loadedRanges[i].maxValue = dataModel.snapshotValues.get(i).size();
			}

			// If the ranges hold more than 1500 points, loading goes to a ReduceTask and dataReady
			// stays false, so setupGraph is skipped below.
			loadSeries(loadedRanges);
		} else
		{
			loadAllSeries();
		}

		// Only when data was copied directly; the chart is not built here otherwise.
		if (dataReady)
		{
			setupGraph(layout, selectedMode);
		}
	}

	/**
	 * Main method for preparing the graph
	 * 
	 * @param layout
	 * @param fromFiles
	 */
	void setupGraph(LinearLayout layout, boolean fromFiles)
	{
		// With no snapshot lists nothing is built and the method only logs.
		if (dataModel.snapshotValues.size() == 0)
		{
			Log.e("LogGraf", "setupGrafStageTwo dataModel.activeLogsPidDataList.size( ) == 0 return ");
		} else
		{
			// Clearing the flag lets scaleAxes add the mark points again; addEdgeMarkers gives
			// every marker series points at x 0 and at the last x of series 0 so each spans the
			// whole log.
			markersReady = false;
			addEdgeMarkers();
			// A rebuild removes the previous chart view first so two charts are not stacked in the
			// same layout.
			if (chartView != null)
			{
				LinearLayout graphLayout = (LinearLayout) layout.findViewById(R.id.generalGraph);
				graphLayout.removeView(chartView);
			}

			// One line chart over every series in the dataset, data and markers alike, all drawn
			// through the shared renderer.
			chartView = ChartFactory.getLineChartView(layout.getContext(), dataset, renderer);

			chartView.setClickable(true);
			LinearLayout graphLayout = (LinearLayout) layout.findViewById(R.id.generalGraph);
			graphLayout.addView(chartView);
			// The zoom listener is registered for both button and pinch zoom; zoom events lead to
			// onZoomChanged, pans to onPan.
			chartView.addZoomListener(zoomListener, true, true);
			chartView.addPanListener(panListener);

			chartView.setOnTouchListener(touchListener);
			TextView logNameTxt = (TextView) panelLayout.findViewById(R.id.logNameText);
			// Title source: the file name at logIndex when names exist and the graph is not from
			// files, blank when no names exist, or the snapshot file at selectedLogIndex when from
			// files; ".txt" is removed in both named cases.
			if (dataModel.dataStore.fileNames != null && !fromFiles)
			{
				logNameTxt.setText(dataModel.dataStore.fileNames[logIndex].replace(".txt", ""));
				Log.d("logNameTextArr", logNameTxt.getText().toString());

			} else if (!fromFiles)
			{
				logNameTxt.setText("");
				Log.d("logNameTextNone", logNameTxt.getText().toString());

			} else if (fromFiles)
			{
				logNameTxt.setText(dataModel.listSnapshotFiles()[selectedLogIndex].replace(".txt", ""));
			}

			TextView logTimeTxt = (TextView) panelLayout.findViewById(R.id.logTimeText);
			// The start time is read by fixed positions: characters 0-1 hours, 2-3 minutes, 4-5
			// seconds, 6-7 a two-digit year prefixed with "20", 8-9 month and 10-11 day; a trimmed
			// value shorter than 12 characters makes substring throw.
			if (dataModel.dataStore.logData.startDateTime != null)
			{
				String dateString = dataModel.dataStore.logData.startDateTime.trim();
				String hours = dateString.substring(0, 2);
				String minutes = dateString.substring(2, 4);
				String seconds = dateString.substring(4, 6);
				String year = "20" + dateString.substring(6, 8);
				String month = dateString.substring(8, 10);
				String day = dateString.substring(10, 12);

				logTimeTxt.setText(year + "-" + month + "-" + day + " " + ", kl." + hours + ":" + minutes + ":" + seconds);
			}

			TextView appData = (TextView) panelLayout.findViewById(R.id.logAppdata);
			if (dataModel.dataStore.logData.serial != null)
			{
				appData.setText(dataModel.dataStore.logData.serial.trim());
			}

			panelLayout.invalidate();

			// Each toolbar image gets a listener holding this instance; the menu and zoom-strip
			// listeners also get the layout.
			ImageView infoBtn = (ImageView) layout.findViewById(R.id.infoBtn);
			infoBtn.setOnClickListener(new ToolbarClickListener(this));

			ImageView zoomInBtn = (ImageView) layout.findViewById(R.id.zoomInBtn);
			zoomInBtn.setOnClickListener(new ZoomInClickListener(this));

			ImageView zoomOutBtn = (ImageView) layout.findViewById(R.id.zoomOutBtn);
			zoomOutBtn.setOnClickListener(new ZoomOutClickListener(this));

			ImageView zoomOffBtn = (ImageView) layout.findViewById(R.id.zoomFitBtn);
			zoomOffBtn.setOnClickListener(new ZoomOffClickListener(this));

			ImageView zoomFitVertBtn = (ImageView) layout.findViewById(R.id.zoomFitVerticalBtn);
			zoomFitVertBtn.setOnClickListener(new ZoomFitClickListener(this));

			ImageView menuBtn = (ImageView) layout.findViewById(R.id.menuBtn);
			menuBtn.setOnClickListener(new MenuToggleClickListener(this, layout));

			ImageView zoomBtns = (ImageView) layout.findViewById(R.id.zoomBtns);
			zoomBtns.setOnClickListener(new ZoomButtonClickListener(this, layout));

			ImageView exportBtn = (ImageView) layout.findViewById(R.id.exportBtn);
			// The email body is built once here from the current min, max and unit values and
			// handed to the export listener as a fixed string.
			String emailBody = buildEmailBody();
			exportBtn.setOnClickListener(new DialogOpenClickListener(this, emailBody, fromFiles));

			// Toggle buttons are labeled and hidden or shown after the chart exists, because
			// visibility depends on the series point counts.
			setupToggleButtons();
			// The loop index is used both as dataset position and as scale index; positions 0 to 4
			// are the data series and position 5 is the first marker series.
			if (!autoAxis)
			{
				for (int i = 0; i < 6; i++)
				{
					renderer.setXAxisMin(dataset.getSeriesAt(i).getMinX(), i);
					renderer.setXAxisMax(dataset.getSeriesAt(i).getMaxX(), i);

					Log.e("graftest", "dataRenderer getSeriesAt: " + dataset.getSeriesAt(i).getMaxX());
				}
			}

			chartView.invalidate();

			valueText.setOnClickListener(new ForwardClickOne(this));
			touchBox.setOnClickListener(new ForwardClickTwo(this));

			paramIcon.setOnClickListener(new ForwardClickThree(this));

			setupSpinner(layout);

			final Handler handler = new Handler();
			handler.postDelayed(new WeakChartRefreshRunnable(this, handler), 1000);

			Log.e("LogGraf", "setupGraphStageTwo, activeStartX: " + activeStartX + ", activeEndX: " + activeEndX);

			// Saved bounds are applied after the data extents so a rebuild keeps the user's last
			// zoom and pan.
			if (activeRangeSet)
			{
				for (int i = 0; i < 6; i++)
				{
					renderer.setXAxisMin(activeStartX[i], i);
					renderer.setXAxisMax(activeEndX[i], i);
				}
			}

			for (int i = 0; i < logSeries.length; i++)
			{
				Log.e("LogGraf", "setupGraphStageTwo logDataSeries " + i + " size: " + logSeries[i].getItemCount());
			}
			// Runs last because it reads the renderer's current X span to space the time labels
			// and then sets the Y ranges.
			scaleAxes();

		}
	}

	/**
	 * Needs the series created by createSeries; each call appends further points, which is why
	 * setupGraph calls it once per build.
	 */
	public void addEdgeMarkers()
	{
		// A y of Double.MAX_VALUE on scales limited to 0 to 100 places these anchor points far
		// above the plot, so they stretch each marker series' X extent without a visible segment.
		firstMarkers.add(0, Double.MAX_VALUE);
		secondMarkers.add(0, Double.MAX_VALUE);
		thirdMarkers.add(0, Double.MAX_VALUE);
		pauseMarkers.add(0, Double.MAX_VALUE);

		firstMarkers.add(dataset.getSeriesAt(0).getMaxX(), Double.MAX_VALUE);
		secondMarkers.add(dataset.getSeriesAt(0).getMaxX(), Double.MAX_VALUE);
		thirdMarkers.add(dataset.getSeriesAt(0).getMaxX(), Double.MAX_VALUE);
		pauseMarkers.add(dataset.getSeriesAt(0).getMaxX(), Double.MAX_VALUE);
		Log.e("LogGraf", "setMarkersXStartEnd " + dataset.getSeriesAt(0).getMaxX());
	}

	/**
	 * Builds the value spinner once per bind and only when data is loaded; each entry is the pid
	 * name followed by its unit.
	 */
	private void setupSpinner(LinearLayout layout)
	{
		if (!spinnerReady && dataReady)
		{
			valueSpinner = (Spinner) layout.findViewById(R.id.spinnerLogVal);

			String[] displayUnits;
			{
				// One label per unit; when there are more units than pids the extra entries stay
				// null.
				displayUnits = new String[units.size()];

				for (int index = 0; index < units.size(); index++)
				{
					String textUnit = "";
					String pidText = "";
					if (dataModel.snapshotPids.size() > index)
					{
						pidText = dataModel.snapshotPids.get(index);
						if (pidText.contains("BAT"))
						{
							pidText = dataModel.context.getString(R.string.battery);
						} else if (pidText.contains("CON"))
						{
							pidText = dataModel.context.getString(R.string.fuel_consumption);
						} else
						{
							for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
							{
								if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidText.toLowerCase()))
								{
									pidText = dataModel.pidDescriptions.get(pDesc).get(0);
								}
							}
						}

						// A missing unit, or one whose text contains "null", is shown as no unit.
						if (units.get(index) == null || units.get(index).toLowerCase().contains("null"))
						{
							textUnit = "";
						} else
						{
							textUnit = units.get(index);
						}
						displayUnits[index] = pidText + " " + textUnit;

					}
				}
			}

			// The adapter uses the application context and the platform dropdown item layout for
			// both the closed and the open list.
			ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(layout.getContext().getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,
					displayUnits);
			spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			valueSpinner.setAdapter(spinAdapter);

			spinnerReady = true;
		}
	}

	/**
	 * Scales axes for zoom level and sets min and max values for y-axis
	 */
	public void scaleAxes()
	{
		// Does nothing until data has been copied; Y ranges are set per pid scale, then markers
		// and time labels follow.
		if (dataReady)
		{
			// zoom is half the visible width of scale 0, for example bounds 0 to 40 give 20;
			// addTimeLabels puts one label every (int)zoom points.
			float zoom = (float) (renderer.getXAxisMax() - renderer.getXAxisMin()) / 2;
			float zoomCalc = zoom;

			// Small spans are pushed to fixed spacings by the checks in order: 2.5 gives 3, 1.8
			// gives 2 and 1.2 gives 1, so spacing never drops to 0 for any span of 1 or more.
			if (zoomCalc < 3)
			{
				zoom = 3;
			}
			if (zoomCalc < 2)
			{
				zoom = 2;
			}
			if (zoomCalc < 1.5f)
			{
				zoom = 1;
			}

			Log.e("test", "zoomCalc " + zoomCalc);
			Log.e("test", "zoom " + zoom);
			// One Y range per pid, using scale i for pid i.
			for (int i = 0; i <= dataModel.snapshotPids.size() - 1; i++)
			{
				// Padding is ten percent of the range on each side, for example min 10 and max 60
				// give 5 to 65; with equal values it is ten percent of the value, for example 20
				// and 20 give 18 to 22.
				if (normalizedScale)
				{
					double yAuto = (maxValues[i] - minValues[i]) * 0.1;
					if (yAuto == 0) yAuto = (maxValues[i]) * 0.1;
					renderer.setYAxisMin((minValues[i] - yAuto), i);
					renderer.setYAxisMax((maxValues[i] + yAuto), i);

					// When both extremes are zero the padded range would be empty, so a fixed -0.2
					// to 1 is used.
					if (minValues[i] == 0 && maxValues[i] == 0)
					{
						renderer.setYAxisMin(-0.2, i);
						renderer.setYAxisMax(1, i);
					}

					Log.e("zoom","i: " + i + " maxValues[i]: " + maxValues[i]  + " minValues[i]: " + minValues[i]);

				} else
				{
					// Battery uses a fixed 0 to 17 and consumption a fixed 0 to 50; other pids go
					// to the pid table below.
					PidInfo pidInfo = new PidInfo();
					Log.e("zoom","dataModel.activeLogPids.get( i )" + dataModel.snapshotPids.get(i));
					if (dataModel.snapshotPids.get(i).contains("CON") || dataModel.snapshotPids.get(i).contains("BAT"))
					{

						Log.e("zoom","BATTERY/CONS");
						pidInfo.maxValue = -999999;
						if ((dataModel.snapshotPids.size() + dataModel.snapshotPids.size()) > i && dataModel.snapshotPids.get(i).contains("BAT"))
						{

							renderer.setYAxisMin(0, i);
							renderer.setYAxisMax(17, i);
						}

						if (dataModel.snapshotPids.size() > i && dataModel.snapshotPids.get(i).contains("CON"))
						{
							renderer.setYAxisMin(0, i);
							renderer.setYAxisMax(50, i);
						}
					} else
					{
						Log.e("zoom","IF");

						// Characters 2 and 3 of the pid code are read as a hex index into the pid
						// table, for example a code ending in "1F" gives 31.
						int pidIndex = Integer.parseInt(dataModel.snapshotPids.get(i).substring(2, 4), 16);
						pidInfo = dataModel.pids.get(pidIndex);

						// -999999 marks a pid without stored limits, so its axis is fitted to the
						// loaded data instead.
						if (pidInfo.maxValue == -999999 || pidInfo.minValue == -999999)
						{

							Log.e("zoom","NO DB");
							// A minimum at or below zero keeps its real bottom, for example -5 to
							// 40; a positive minimum starts at 0, for example 3 to 90 becomes 0 to
							// 90.
							if (minValues[i] <= 0)
							{
								renderer.setYAxisMin(minValues[i], i);
								renderer.setYAxisMax(maxValues[i], i);

							} else
							{

								renderer.setYAxisMin(0, i);
								renderer.setYAxisMax(maxValues[i], i);

							}

							if (minValues[i] == 0 && maxValues[i] == 0)
							{
								renderer.setYAxisMin(-0.2, i);
								renderer.setYAxisMax(1, i);
							}

							// These checks run in order and later ones overwrite earlier ones;
							// equal extremes give 0 to one and a half times the value, for example
							// 8 gives 0 to 12.
							if (minValues[i] == maxValues[i])
							{
								renderer.setYAxisMin(0, i);
								renderer.setYAxisMax(maxValues[i] * 1.5, i);

							}
						} else
						{

							Log.e("zoom","DB");
							// Pids with stored limits use them directly regardless of the data.
							renderer.setYAxisMin(pidInfo.minValue, i);
							renderer.setYAxisMax(pidInfo.maxValue, i);

						}

					}

				}
			}
			// mXTextLabels is replaced with an empty map so labels from an earlier zoom level are
			// dropped before new ones are added.
			setupMarkers();
			renderer.mXTextLabels = new HashMap<Double, String>();
			addTimeLabels(zoom);

		}
	}

	/**
	 * Adds the mark points from the log once per build: each user, stored or pending mark becomes
	 * three points a ten-millionth apart, at y -10, 100 and Double.MAX_VALUE, which draws a
	 * near-vertical line across the 0 to 100 marker scale.
	 */
	private void setupMarkers()
	{
		Log.e("LogGraf", "setupMarkers ");
		if (!markersReady)
		{
			Log.e("LogGraf", "setupMarkers 2");
			LinearLayout layout = hostLayout;

			// The rendering area height is read only for the log message.
			int totalHeight = layout.findViewById(R.id.logRenderingArea).getHeight();

			Log.d("anno", "int = " + (double) totalHeight);
			// User and DTC marks are placed one point before their stored position; pause marks
			// below keep their position and start at y 0.
			for (int i = 0; i < dataModel.dataStore.logData.userMarks.size(); i++)
			{
				firstMarkers.add(dataModel.dataStore.logData.userMarks.get(i) - 1, -10);
				firstMarkers.add(dataModel.dataStore.logData.userMarks.get(i) + 0.0000001 - 1, 100);
				firstMarkers.add(dataModel.dataStore.logData.userMarks.get(i) + 0.0000002 - 1, Double.MAX_VALUE);
			}

			for (int i = 0; i < dataModel.dataStore.logData.storedDtcMarks.size(); i++)
			{
				secondMarkers.add(dataModel.dataStore.logData.storedDtcMarks.get(i) - 1, -10);
				secondMarkers.add(dataModel.dataStore.logData.storedDtcMarks.get(i) + 0.0000001 - 1, 100);
				secondMarkers.add(dataModel.dataStore.logData.storedDtcMarks.get(i) + 0.0000002 - 1, Double.MAX_VALUE);
			}

			for (int i = 0; i < dataModel.dataStore.logData.pendingDtcMarks.size(); i++)
			{
				thirdMarkers.add(dataModel.dataStore.logData.pendingDtcMarks.get(i) - 1, -10);
				thirdMarkers.add(dataModel.dataStore.logData.pendingDtcMarks.get(i) + 0.0000001 - 1, 100);
				thirdMarkers.add(dataModel.dataStore.logData.pendingDtcMarks.get(i) + 0.0000002 - 1, Double.MAX_VALUE);
			}

			for (int i = 0; i < dataModel.dataStore.logData.pauseMarks.size(); i++)
			{

				pauseMarkers.add(dataModel.dataStore.logData.pauseMarks.get(i), 0);
				Log.e("LogGraf", "pauseMarkerLineSeries " + dataModel.dataStore.logData.pauseMarks.get(i));
				Log.e("LogGraf", "pauseMarkerLineSeries " + pauseMarkers.getItemCount());
				pauseMarkers.add(dataModel.dataStore.logData.pauseMarks.get(i) + 0.0000001, 100);
				pauseMarkers.add(dataModel.dataStore.logData.pauseMarks.get(i) + 0.0000002, Double.MAX_VALUE);
			}
			Log.e("LogGraf", "pauseMarkerLineSeries.getItemCount( ) " + pauseMarkers.getItemCount());
			// Set after all four lists are processed so a second scaleAxes call does not add the
			// same marks again.
			markersReady = true;

		}
	}

	/**
	 * Fills logSeries with the values of the given ranges, or starts a
	 * ReduceTask when there are more than 1500 values.
	 * 
	 * @param visibleOldRanges
	 *            ranges of values to load
	 */
	public void loadSeries(AxisBounds... visibleOldRanges)
	{
		// Both flags are set up front; dataReady becomes true only if values are copied directly
		// below.
		reducing = true;
		dataReady = false;
		// Total width of all requested ranges, for example two pids with ranges 0 to 1000 give
		// 2000, which exceeds 1500 and goes to reduction.
		int valueCount = countPoints(visibleOldRanges);
		Log.e("peo ", "Original value count TOTAL: " + valueCount);
		boolean downSampled = false;
		// The ReduceTask gets the model, this graph, true and the requested ranges; no values are
		// copied here in that case.
		if (valueCount > 1500)
		{
			reducer = new ReduceTask(dataModel, this, true, visibleOldRanges);
			reducer.execute((Void) null);
			Log.e("peo ", "total count : " + valueCount + " > GRAPH_REDUCE_LIMIT reducing ");
			downSampled = true;

		} else
		{
			downSampled = false;
		}
		// Fresh arrays start every extreme at 0 before the copy seeds them.
		maxValues = new float[5];
		minValues = new float[5];
		selectedSeries = 0;
		// The name lookup loop starts at index 1, so with fewer than two entries the descriptions
		// are loaded first.
		if (dataModel.pids.size() < 2)
		{
			dataModel.loadPidDescriptions(false, true);
		}
		for (int i = 0; i < dataModel.snapshotValues.size(); i++)
		{
			String pidText = dataModel.snapshotPids.get(i);
			if (pidText.trim().contains("BAT"))
			{
				pidText = dataModel.context.getString(R.string.battery);
			} else if (pidText.trim().contains("CON"))
			{
				pidText = dataModel.context.getString(R.string.fuel_consumption);
			} else
			{
				for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
				{
					if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidText.toLowerCase()))
					{
						pidText = dataModel.pidDescriptions.get(pDesc).get(0);

					}

				}

			}

			// Refreshed on every pass so units line up with the pids that have been read.
			units = dataModel.getSnapshotUnits();
			// Direct copy of every value of the pid regardless of the given ranges: x is the
			// value's index and y the value.
			if (downSampled != true)
			{
				ArrayList<Float> currentValues = dataModel.snapshotValues.get(i);
				for (int j = 0; j < currentValues.size(); j++)
				{
					// The first value seeds both extremes, for example values 4, 9, 2 end with min
					// 2 and max 9; an empty list leaves both at 0.
					if (j == 0 && (minValues.length > i))
					{
						minValues[i] = currentValues.get(j);
						maxValues[i] = currentValues.get(j);
					}
					// Pids past the fifth are skipped because the extreme arrays and logSeries
					// have five slots.
					if (maxValues.length > i)
					{
						if (maxValues[i] < currentValues.get(j))
						{
							maxValues[i] = currentValues.get(j);
						}
						logSeries[i].add(j, currentValues.get(j));

					}

					if (minValues.length > i && (minValues[i] > currentValues.get(j)))
					{
						minValues[i] = currentValues.get(j);
					}

				}
				// Set inside the loop, so it stays false when there are no lists.
				dataReady = true;

			}
		}
	}

	/**
	 * Copies every pid's full list without any reduction; reducing is left unchanged.
	 */
	public void loadAllSeries()
	{
		dataReady = false;

		int valueCount = countAllPoints();
		Log.e("peo ", "Original value count TOTAL: " + valueCount);
		maxValues = new float[5];
		minValues = new float[5];
		selectedSeries = 0;
		if (dataModel.pids.size() < 2)
		{
			dataModel.loadPidDescriptions(false, true);
		}

		// Same name lookup and copy as loadSeries, but no point limit is checked.
		for (int i = 0; i < dataModel.snapshotValues.size(); i++)
		{
			String pidText = dataModel.snapshotPids.get(i);
			if (pidText.trim().contains("BAT"))
			{
				pidText = dataModel.context.getString(R.string.battery);
			} else if (pidText.trim().contains("CON"))
			{
				pidText = dataModel.context.getString(R.string.fuel_consumption);
			} else
			{
				for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
				{
					if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidText.toLowerCase()))
					{
						pidText = dataModel.pidDescriptions.get(pDesc).get(0);

					}

				}
			}

			units = dataModel.getSnapshotUnits();
			ArrayList<Float> currentValues = dataModel.snapshotValues.get(i);
			for (int j = 0; j < currentValues.size(); j++)
			{
				if (j == 0 && (minValues.length > i))
				{
					minValues[i] = currentValues.get(j);
					maxValues[i] = currentValues.get(j);
				}
				if (maxValues.length > i)
				{
					if (maxValues[i] < currentValues.get(j))
					{
						maxValues[i] = currentValues.get(j);
					}
					logSeries[i].add(j, currentValues.get(j));
				}
				if (minValues.length > i && (minValues[i] > currentValues.get(j)))
				{
					minValues[i] = currentValues.get(j);
				}
			}
			// Becomes true only after at least one list has been processed.
			dataReady = true;
		}
	}

	/**
	 * Sums, for each pid, the truncated range width, for example 10.7 to 50.2 counts 10 to 50,
	 * which is 40; a range whose end is not past its start adds 0, and oldRanges must have an
	 * entry per list.
	 */
	private int countPoints(AxisBounds... oldRanges)
	{
		int originalCount = 0;
		// Loop through logs
		for (int i = 0; i < dataModel.snapshotValues.size(); i++)
		{
			int startX = (int) oldRanges[i].minValue;
			int endX = (int) oldRanges[i].maxValue;

			for (int j = startX; j < endX; j++)
			{
				originalCount++;
			}

		}

		return originalCount;
	}

	/**
	 * Total number of values over all snapshot lists, with no range applied.
	 */
	private int countAllPoints()
	{
		int originalCount = 0;
		// Loop through logs
		for (int i = 0; i < dataModel.snapshotValues.size(); i++)
		{
			originalCount += dataModel.snapshotValues.get(i).size();
		}
		return originalCount;
	}

	public void addTimeLabels(float zoom)
	{

		// Without data or with an empty first list there is nothing to label; every label position
		// uses the length of list 0.
		if (!dataReady || (dataModel.snapshotValues.size() == 0) || (dataModel.snapshotValues.get(0).size() == 0))
		{
			Log.e("LogGraf", "setupGridLabels return ");
			return;
		}
		// Seconds per point, for example 600 seconds over 300 points is 2.
		double secondsPerPoint = dataModel.dataStore.logData.totalSeconds / dataModel.snapshotValues.get(0).size();
		Log.e("LogGraf", "secsPerPoint: " + secondsPerPoint + " : " + dataModel.dataStore.logData.totalSeconds);
		// Starting at zoom minus one makes the first increment reach zoom, so index 0 always
		// receives the first label.
		int pointsSinceLabel = (int) zoom - 1;
		int tempIntSecs = 3;
		for (int i = 0; i < dataModel.snapshotValues.get(0).size(); i++)
		{

			pointsSinceLabel++;
			tempIntSecs++;
			if (tempIntSecs == 4)
			{
				tempIntSecs = 0;
			}
			// Labels are placed every (int)zoom points, for example 0, 20, 40 for a zoom of 20.
			if (pointsSinceLabel == (int) zoom)
			{

				if (i == 0)
				{
					String seconds = dfLeadingZero.format(0) + ":" + dfLeadingZero.format(0) + ":" + dfLeadingZero.format(0);
					renderer.addXTextLabel(i, seconds);
				} else
				{
					// A regular label is left out near the end so it does not crowd the final one;
					// with 100 points and a zoom of 30, index 90 has 9 points left, not more than
					// 20, and is skipped.
					if ((dataModel.snapshotValues.get(0).size() - 1 - i) > (zoom / 1.5))
					{
						// Elapsed time is index times seconds per point, split into hours, minutes
						// and seconds, for example 3725 seconds gives 01:02:05.
						int finalSeconds = (int) (i * secondsPerPoint);
						int hours = (finalSeconds + 0) / 3600;
						int minutes = (finalSeconds + 0) % 3600 / 60;
						int seconds = (finalSeconds + 0) % 60;

						String secondsString = dfLeadingZero.format(hours) + ":" + dfLeadingZero.format(minutes) + ":" + dfLeadingZero.format(seconds);
						renderer.addXTextLabel(i, secondsString);
					}

				}

				pointsSinceLabel = 0;
			}
			// The last point always gets a label with its elapsed time.
			if (i == dataModel.snapshotValues.get(0).size() - 1)
			{

				int finalSeconds = (int) (i * secondsPerPoint);
				int hours = (finalSeconds + 0) / 3600;
				int minutes = (finalSeconds + 0) % 3600 / 60;
				int seconds = (finalSeconds + 0) % 60;

				String secondsString = dfLeadingZero.format(hours) + ":" + dfLeadingZero.format(minutes) + ":" + dfLeadingZero.format(seconds);
				renderer.addXTextLabel(i, secondsString);

			}

		}

	}

	public void configureRenderer()
	{

		// set some properties on the main renderer
		renderer = new XYMultipleSeriesRenderer(11);

		// Only the heap numbers decide anything below; the device's available memory is just
		// logged.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) dataModel.context.getSystemService(
				Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		Log.e("LogGraf", "available megs: " + availableMegs);
		Runtime rt = Runtime.getRuntime();
		// Heap use in MB; a maximum heap of 20 MB or less with 8 MB or more already used turns
		// antialiasing off.
		long usedMemInMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
		long maxHeapSizeInMB = rt.maxMemory() / 1048576L;
		Log.e("LogGraf", "used heap megs: " + usedMemInMB + " : " + maxHeapSizeInMB);

		// small heaps that are already in use get no antialiasing
		if (maxHeapSizeInMB <= 20 && usedMemInMB >= 8)
		{
			Log.e("LogGraf", "graf antialias off ");
			renderer.setAntialiasing(false);

		} else
		{
			Log.e("LogGraf", "graf antialias on ");
			renderer.setAntialiasing(true);

		}

		// The background flag is on but the color is transparent, so the layout behind the chart
		// shows through.
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowGridY(false);
		renderer.setShowGridX(false);
		renderer.setGridColor(Color.argb(102, 178, 200, 206));

		renderer.setShowLegend(false);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setClickEnabled(true);

		// Panning and zooming are horizontal only, so user gestures change the X bounds and Y
		// ranges stay as scaleAxes set them.
		renderer.setPanEnabled(true, false);
		renderer.setExternalZoomEnabled(true);

		// Label size, padding and margins depend on the density bucket and screen size, and the
		// checks after the switch overwrite it for denser screens.
		DisplayMetrics metrics = hostLayout.getContext().getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;

		// The switch only covers low, medium and high; any other density falls to the default and
		// then to the overrides below, for example 480 dpi on a large screen ends with text 63 and
		// padding 36.
		switch (dpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				renderer.setLabelsTextSize(10);
				renderer.setXLabelsPadding(6);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "lo");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				renderer.setLabelsTextSize(14);
				renderer.setXLabelsPadding(8);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "med");
				if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					renderer.setLabelsTextSize(21);
					renderer.setXLabelsPadding(8);
					renderer.setMargins(new int[] { 10, -1, -10, 4 });
					Log.d("layoutchoice", "med large");
				}

				if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					renderer.setLabelsTextSize(23);
					renderer.setXLabelsPadding(8);
					renderer.setMargins(new int[] { 10, -1, -10, 4 });
					Log.d("layoutchoice", "med xlarge");
				}

				break;
			case DisplayMetrics.DENSITY_HIGH:
				renderer.setLabelsTextSize(20);
				renderer.setXLabelsPadding(12);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "hi");
				if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					renderer.setLabelsTextSize(30);
					renderer.setXLabelsPadding(18);
					renderer.setMargins(new int[] { 10, -1, -10, 4 });
					Log.d("layoutchoice", "hi large");
				}
				if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					renderer.setLabelsTextSize(32);
					renderer.setXLabelsPadding(20);
					renderer.setMargins(new int[] { 10, -1, -10, 4 });
					Log.d("layoutchoice", "hi xlarge");
				}

				break;
			default:
				renderer.setLabelsTextSize(14);
				renderer.setXLabelsPadding(8);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "default");
				break;

		}

		// Any density above high replaces whatever the switch chose.
		if (dpi > DisplayMetrics.DENSITY_HIGH)
		{
			renderer.setLabelsTextSize(28);
			renderer.setXLabelsPadding(16);
			renderer.setMargins(new int[] { 10, -1, -10, 4 });
			Log.d("layoutchoice", "xhi");
			if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				renderer.setLabelsTextSize(42);
				renderer.setXLabelsPadding(24);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "xhi large");
			}
			if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				renderer.setLabelsTextSize(44);
				renderer.setXLabelsPadding(26);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "xhi xlarge");
			}
		}

		// Above 400 dpi the sizes are replaced again, so this check decides for the densest
		// screens.
		if (dpi > 400)
		{
			renderer.setLabelsTextSize(42);
			renderer.setXLabelsPadding(24);
			renderer.setMargins(new int[] { 10, -1, -10, 4 });
			Log.d("layoutchoice", "xxhi");
			if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				renderer.setLabelsTextSize(63);
				renderer.setXLabelsPadding(36);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "xxhi large");
			}
			if ((hostLayout.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				renderer.setLabelsTextSize(65);
				renderer.setXLabelsPadding(38);
				renderer.setMargins(new int[] { 10, -1, -10, 4 });
				Log.d("layoutchoice", "xxhi xlarge");
			}
		}

		// Zoom limits are given as min X, max X, min Y, max Y; the library's own zoom buttons are
		// hidden because the panel has its own.
		renderer.setZoomEnabled(true, false);
		renderer.setZoomLimits(new double[] { -10000, 20000, 0, 10000 });
		renderer.setZoomButtonsVisible(false);
		// Zero automatic labels means only the custom text labels from addTimeLabels appear on the
		// X axis.
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setShowCustomTextGrid(true);

	}

	/**
	 * Creates five data series on scales 0 to 4 and four marker series on scales 7 to 10, with
	 * widths picked by density; the overrides after the switch win for denser screens, for example
	 * 320 dpi ends with line width 4 and maximum 6.
	 */
	public void createSeries()
	{

		logSeries = new XYSeries[5];

		int density = hostLayout.getContext().getResources().getDisplayMetrics().densityDpi;

		Log.d("layoutchoice", "Density: " + density);

		int pauseWidthVariable = 2;
		int markersWidthVariable = 2;
		int annotationsVariable = 15;
		int pointStrokeWidth = 6;

		switch (density )
		{
			case DisplayMetrics.DENSITY_LOW:
				lineWidth = 2;
				maxLineWidth = 3;
				annotationsVariable = 10;
				Log.d("layoutchoice", "density low");

				pauseWidthVariable = 2;
				markersWidthVariable = 2;
				pointStrokeWidth = 5;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				lineWidth = 2;
				maxLineWidth = 3;
				pauseWidthVariable = 2;
				annotationsVariable = 15;
				Log.d("layoutchoice", "density medium");

				markersWidthVariable = 2;
				pointStrokeWidth = 6;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				lineWidth = 3;
				maxLineWidth = 5;

				markersWidthVariable = 3;
				pauseWidthVariable = 3;
				pointStrokeWidth = 9;
				annotationsVariable = 20;
				Log.d("layoutchoice", "density high");
				break;
			default:
				lineWidth = 2;
				maxLineWidth = 3;
				annotationsVariable = 15;
				Log.d("layoutchoice", "density default");

				pauseWidthVariable = 2;
				markersWidthVariable = 2;
				pointStrokeWidth = 6;
				break;
		}

		if (density > DisplayMetrics.DENSITY_HIGH)
		{
			lineWidth = 4;
			maxLineWidth = 6;

			markersWidthVariable = 4;
			pauseWidthVariable = 4;
			pointStrokeWidth = 12;
			annotationsVariable = 30;

			Log.d("layoutchoice", "density xhigh");

		}

		if (density > 400)
		{
			lineWidth = 6;
			maxLineWidth = 8;

			markersWidthVariable = 6;
			pauseWidthVariable = 6;
			pointStrokeWidth = 18;

			annotationsVariable = 45;

			Log.d("layoutchoice", "density xxhigh");

		}

		// Series are added in index order, so dataset position equals scale index for series 0 to
		// 4, which setupToggleButtons and setupGraph rely on.
		for (int i = 0; i < logSeries.length; i++)
		{
			logSeries[i] = new XYSeries("", i);

			dataset.addSeries(logSeries[i]);

			seriesRenderers[i] = new XYSeriesRenderer();
			seriesRenderers[i].setDisplayBoundingPoints(true);
			seriesRenderers[i].setColor(seriesColors[i]);
			seriesRenderers[i].setLineWidth(lineWidth);

			renderer.addSeriesRenderer(seriesRenderers[i]);

			renderer.setYAxisMin(0, i);
			renderer.setXAxisMin(0, i);

		}

		// Markers are dataset positions 5 to 8 on their own scales 7 to 10, so their Y range of 0
		// to 100 is separate from the data axes.
		firstMarkers = new XYSeries("", 7);
		firstMarkerRenderer = new XYSeriesRenderer();
		firstMarkerRenderer.setAnnotationsTextSize(annotationsVariable);
		firstMarkerRenderer.setAnnotationsColor(Color.GREEN);
		firstMarkerRenderer.setColor(Color.rgb(0, 255, 0));
		firstMarkerRenderer.setLineWidth(markersWidthVariable);
		firstMarkerRenderer.setShowLegendItem(false);
		firstMarkerRenderer.setPointStrokeWidth(pointStrokeWidth);

		dataset.addSeries(firstMarkers);
		renderer.addSeriesRenderer(firstMarkerRenderer);
		// Clicks within 50 pixels of a point count as selecting it.
		renderer.setSelectableBuffer(50);
		renderer.setYAxisMin(0, 7);
		renderer.setYAxisMax(100, 7);
		renderer.setXAxisMin(0, 7);

		secondMarkers = new XYSeries("", 8);
		secondMarkerRenderer = new XYSeriesRenderer();
		secondMarkerRenderer.setAnnotationsTextSize(annotationsVariable);
		secondMarkerRenderer.setAnnotationsColor(Color.RED);
		secondMarkerRenderer.setColor(Color.rgb(255, 0, 0));
		secondMarkerRenderer.setLineWidth(lineWidth);
		secondMarkerRenderer.setShowLegendItem(false);
		secondMarkerRenderer.setPointStrokeWidth(pointStrokeWidth);

		dataset.addSeries(secondMarkers);
		renderer.addSeriesRenderer(secondMarkerRenderer);
		renderer.setYAxisMin(0, 8);
		renderer.setYAxisMax(100, 8);
		renderer.setXAxisMin(0, 8);

		thirdMarkers = new XYSeries("", 9);
		thirdMarkerRenderer = new XYSeriesRenderer();
		thirdMarkerRenderer.setAnnotationsColor(Color.rgb(255, 153, 0));
		thirdMarkerRenderer.setAnnotationsTextSize(annotationsVariable);
		thirdMarkerRenderer.setColor(Color.rgb(255, 78, 0));
		thirdMarkerRenderer.setLineWidth(lineWidth);
		thirdMarkerRenderer.setShowLegendItem(false);
		thirdMarkerRenderer.setPointStrokeWidth(pointStrokeWidth);

		dataset.addSeries(thirdMarkers);
		renderer.addSeriesRenderer(thirdMarkerRenderer);
		renderer.setYAxisMin(0, 9);
		renderer.setYAxisMax(100, 9);
		renderer.setXAxisMin(0, 9);

		pauseMarkers = new XYSeries("", 10);
		pauseMarkerRenderer = new XYSeriesRenderer();
		pauseMarkerRenderer.setAnnotationsTextSize(annotationsVariable);
		pauseMarkerRenderer.setColor(Color.rgb(200, 200, 200));
		pauseMarkerRenderer.setLineWidth(pauseWidthVariable);
		// Pause marks are drawn dashed in grey; the three DTC and user mark series use solid
		// lines.
		pauseMarkerRenderer.setStroke(BasicStroke.DASHED);
		pauseMarkerRenderer.setShowLegendItem(false);
		pauseMarkerRenderer.setPointStrokeWidth(pointStrokeWidth);

		dataset.addSeries(pauseMarkers);
		renderer.addSeriesRenderer(pauseMarkerRenderer);
		renderer.setYAxisMin(0, 10);
		renderer.setYAxisMax(100, 10);
		renderer.setXAxisMin(0, 10);

	}

	/**
	 * Buttons ToggleButton01 to ToggleButton05 are found by resource name in the app package;
	 * button i controls series i-1.
	 */
	private void setupToggleButtons()
	{
		for (int i = 1; i < 6; i++)
		{
			String btnName = "ToggleButton0" + i;
			int btnID = hostLayout.getResources().getIdentifier(btnName, "id", "se.lorbevik.icardtc");
			ToggleButton btn = (ToggleButton) hostLayout.findViewById(btnID);
			// Labels, backgrounds, listeners and visibility are set on the first call only; later
			// calls only reapply the checked state.
			if (!buttonsReady)
			{
				if (dataModel.snapshotPids.size() > (i - 1))
				{
					// Only buttons with a pid at this position get a name; the others get empty
					// texts.
					String pidText = dataModel.snapshotPids.get(i - 1);
					String shortPidText = "";
					if (pidText.contains("BAT"))
					{
						pidText = dataModel.context.getString(R.string.battery);
						shortPidText = "Bat.";
					} else if (pidText.contains("CON"))
					{
						pidText = dataModel.context.getString(R.string.fuel_consumption);
						shortPidText = dataModel.context.getString(R.string.fuel_consumption);
					} else
					{
						for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
						{
							if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidText.toLowerCase()))
							{
								pidText = dataModel.pidDescriptions.get(pDesc).get(0);
								shortPidText = dataModel.pidDescriptions.get(pDesc).get(3);

							}
						}
					}
					if (!UiUtils.fitsText(pidText, btn) || shortPidText == null || shortPidText.length() == 0)
					{
						btn.setTextOn(pidText + "");
						btn.setTextOff(pidText + "");
					} else
					{
						btn.setTextOn(shortPidText + "");
						btn.setTextOff(shortPidText + "");
					}

					btn.setBackgroundResource(R.layout.checked);
					// The colored background drawable is picked by series index, matching the line
					// color.
					String drawableName = "btn_logparam_" + (i - 1);
					int drawableId = hostLayout.getResources().getIdentifier(drawableName, "drawable", "se.lorbevik.icardtc");
					btn.setBackgroundResource(drawableId);
				} else
				{
					btn.setTextOn("");
					btn.setTextOff("");
				}

				// The listener is attached before setChecked, so it receives this change if the
				// button was unchecked.
				btn.setOnCheckedChangeListener(new ParameterToggleListener(this, btn, i));

				btn.setChecked(true);

				// Buttons whose series holds no points are removed from the layout.
				if (dataset.getSeriesAt(i - 1).getItemCount() == 0)
				{
					btn.setVisibility(View.GONE);

				} else
				{
					btn.setVisibility(View.VISIBLE);

				}

			}
			// Reapplies color and background from the stored flag, so a rebuild keeps the user's
			// choices.
			if (seriesChecked[i - 1])
			{
				selectSeries(btn, i);
			} else
			{
				deselectSeries(btn, i);
			}

		}

		// Marks the one-time setup as done for this bind.
		buttonsReady = true;

	}

	/**
	 * i is the button number from 1 to 5; the series regains its color, and it becomes the readout
	 * series only when none is selected.
	 */
	public void selectSeries(ToggleButton btn, int i)
	{
		seriesChecked[i - 1] = true;
		seriesRenderers[i - 1].setColor(seriesColors[i - 1]);
		String drawableName = "btn_logparam_" + (i - 1);
		int drawableId = hostLayout.getResources().getIdentifier(drawableName, "drawable", "se.lorbevik.icardtc");
		btn.setBackgroundResource(drawableId);
		if (selectedSeries == -1)
		{
			selectedSeries = i - 1;
		}
	}

	/**
	 * The line is hidden by a fully transparent color; its points stay in the dataset, so loading
	 * and counting still include it.
	 */
	public void deselectSeries(ToggleButton btn, int i)
	{
		seriesChecked[i - 1] = false;
		seriesRenderers[i - 1].setColor(Color.argb(0, 0, 0, 0));
		btn.setBackgroundResource(R.drawable.btn_logparam_unchecked);

		if (selectedSeries == (i - 1))
		{
			// The scan runs from the highest index down to 0 and keeps the last checked series it
			// finds. The replacement is therefore the lowest checked series. If none is found, the
			// selection becomes -1 below.
			for (int a = seriesChecked.length - 1; a >= 0; a--)
			{
				if (seriesChecked[a])
				{
					selectedSeries = a;
				}
			}
		}

		if (selectedSeries == (i - 1))
		{
			selectedSeries = -1;
		}
	}

	/**
	 * Shows the value and elapsed time at the middle of the visible range of the selected series.
	 */
	final void updateValueDisplay()
	{
		// No selected series or no data clears both texts.
		if (selectedSeries == -1 || dataModel.snapshotValues.size() == 0)
		{
			legendText.setText("");
			valueText.setText("");
			return;
		}

		double currentLength = 0;
		// A selection beyond the list count leaves the length at 0, which clears the value below.
		if (dataModel.snapshotValues.size() > selectedSeries)
		{
			currentLength = dataModel.snapshotValues.get(selectedSeries).size();
		}

		int secondsByDiff = 0;
		if (currentLength != 0)
		{
			secondsByDiff = 0;
		} else
		{
			valueText.setText("");
			return;
		}

		double currentStartX = renderer.getXAxisMin(selectedSeries);
		// value at the center of the visible range
		double seriesCenter = ((renderer.getXAxisMax(selectedSeries) - currentStartX) / 2);
		// The midpoint in data coordinates, for example bounds 100 to 300 give 200.
		double fitSeries = seriesCenter + renderer.getXAxisMin(selectedSeries);

		// One is added before indexing, so bounds 100 to 300 read value index 201.
		double markerLegendCurrentValue = fitSeries + 1;

		double currentValue = 0;
		// Outside 0 to length the value stays 0 and the time index stays 0.
		if (markerLegendCurrentValue > 0 && markerLegendCurrentValue < currentLength && dataModel.snapshotValues.size() > selectedSeries)
		{

			currentValue = dataModel.snapshotValues.get(selectedSeries).get((int) markerLegendCurrentValue);

		}
		int currentValueLegendX = 0;
		if (markerLegendCurrentValue > 0 && markerLegendCurrentValue < currentLength)
		{
			currentValueLegendX = (int) markerLegendCurrentValue;
		}

		// A unit must exist for the series; otherwise formattedValue is emptied and only the time
		// is updated.
		if (units.size() > selectedSeries)
		{
			if (units.get(selectedSeries) == null || units.get(selectedSeries).toLowerCase().contains("null"))
			{
				formattedValue = "";
			} else if (units.get(selectedSeries).trim().equals("V") || dataModel.snapshotPids.get(selectedSeries).contains("BAT") || dataModel.snapshotPids.get(selectedSeries).contains("CON"))
			{
				// Volt, battery and consumption values get two decimals, for example 12.3 becomes
				// "12.30".
				formattedValue = "" + twoDecimalFormat.format(currentValue);
			} else
			{
				try
				{
					// The pid's dataIndex sets the decimals: 0 gives whole numbers, 1 up to one
					// decimal, 2 or more two; a parse failure is logged and formattedValue keeps
					// its previous text.
					int pidIndex = Integer.parseInt(dataModel.snapshotPids.get(selectedSeries).substring(2, 4), 16);
					int precisionOfValue = dataModel.pids.get(pidIndex).dataIndex;
					if (precisionOfValue == 0)
					{

						formattedValue = "" + wholeFormat.format(currentValue);

					} else if (precisionOfValue == 1)
					{

						formattedValue = "" + oneDecimalFormat.format(currentValue);

					} else if (precisionOfValue >= 2)
					{

						formattedValue = "" + twoDecimalFormat.format(currentValue);
					}

				} catch (Exception e)
				{
					Log.e("LogGraf", "parseInt exception logDataGraf: " + dataModel.snapshotPids.get(selectedSeries));
				}

			}
			String commonUnit;
			if (units.get(selectedSeries) == null || units.get(selectedSeries).toLowerCase().contains("null"))
			{
				commonUnit = "";
			} else
			{
				commonUnit = units.get(selectedSeries);
			}
			// For consumption, the unit depends on the series stored under the pid "010D" at the
			// same point: above zero gives consumption_unit, otherwise the per-hour unit with the
			// idle text.
			if (dataModel.snapshotPids.get(selectedSeries).contains("CON") && (dataModel.snapshotPids.indexOf("010D") != -1) && (dataModel.snapshotValues.size() > dataModel.snapshotPids.indexOf("010D")))
			{
				if ((int) ((double) dataModel.snapshotValues.get(dataModel.snapshotPids.indexOf("010D")).get((int) markerLegendCurrentValue)) > 0)
				{
					commonUnit = dataModel.context.getString(R.string.consumption_unit);

				} else
				{
					commonUnit = dataModel.context.getString(R.string.consumption_unit_per_h) + " " + dataModel.context.getString(R.string.consumption_idle);
				}

			}

			// The value and unit are joined with a space, so an empty unit leaves a trailing
			// space.
			formattedValue = formattedValue + " " + commonUnit;
			valueText.setText("" + formattedValue);

		} else
		{
			formattedValue = "";
		}

		// Elapsed time is total seconds divided by the list length times the point index, for
		// example 600 seconds, 300 points and index 150 give 00:05:00.
		secondsByDiff = (int) (dataModel.dataStore.logData.totalSeconds / currentLength * currentValueLegendX);
		int hours = (secondsByDiff + 0) / 3600;
		int minutes = (secondsByDiff + 0) % 3600 / 60;
		int seconds = (secondsByDiff + 0) % 60;

		String secondsString = dfLeadingZero.format(hours) + ":" + dfLeadingZero.format(minutes) + ":" + dfLeadingZero.format(seconds);

		legendText.setText(secondsString);

	}

	/**
	 * Decides after a zoom whether the loaded data must be reloaded at a different resolution.
	 */
	public void onZoomChanged()
	{
		Log.e("LogGraf", "grafZoomLoadOptimize START ");
		if (hasSeries)
		{
			// Captures the current bounds first, so the distances below compare visibleRange with
			// what is on screen now.
			captureActiveRange();
			// countLoadedPoints also replaces loadedRanges with the renderer's current bounds.
			originalCount = countLoadedPoints();
			// Counts loaded points of every series inside scale 0's visible bounds.
			int numberOfDisplayedValues = countVisiblePoints();

			// A gap of more than one unit on either side means visibleRange no longer matches the
			// screen.
			double distanceNotLoadedBeforeStartX = visibleRange.minValue - activeStartX[0];
			double distanceNotLoadedAfterEndX = visibleRange.maxValue - activeEndX[0];
			Log.e("graph", "zoomLoad numberOfDisplayedValues: " + numberOfDisplayedValues);
			Log.e("graph", "zoomLoad numberOfOriginalValues: " + originalCount);
			Log.e("LogGraf", "grafZoomLoadOptimize, distanceNotLoadedBeforeStartX: " + distanceNotLoadedBeforeStartX
					+ ", distanceNotLoadedAfterEndX: " + distanceNotLoadedAfterEndX);
			// Reload when fewer than 300 points are visible or the view has moved away from
			// visibleRange.
			if (numberOfDisplayedValues < 300 || (Math.abs(distanceNotLoadedBeforeStartX) > 1) || (Math.abs(distanceNotLoadedAfterEndX) > 1))
			{
				Log.e("graph", "Below GRAPH_REDUCE_LIMIT: 1500 : " + numberOfDisplayedValues);
				// Reloading only helps when the original data holds more points in this range than
				// are drawn.
				if (originalCount > numberOfDisplayedValues)
				{
					allPointsShown = false;
					Log.e("graph", "Original array has more points");
					// No new task while a reduction is marked as running.
					if (!reducing)
					{
						snapshotRanges();
						// A new task starts only if an earlier one exists and has finished and
						// loading is not suspended; with no earlier task nothing starts here.
						if (reducer != null && reducer.getStatus() != AsyncTask.Status.RUNNING && reducer.getStatus() != AsyncTask.Status.PENDING && !loadSuspended)
						{
							Log.e("LogGraf", "zoom starting reducer ");
							reducing = true;
							reducer = new ReduceTask(dataModel, this, false, loadedRanges);
							reducer.execute((Void) null);
						}
					}
				} else
				{
					// Everything in range is already drawn, so no reload happens.
					if (!allPointsShown)
					{

						Log.e("graph", "zoom no more data to load ");
						allPointsShown = true;
					}

				}

			}

		}
	}

	/**
	 * Reloads after a pan that moved the view more than one unit away from visibleRange.
	 */
	public void onPan()
	{
		if (hasSeries)
		{
			captureActiveRange();
			double distanceNotLoadedBeforeStartX = visibleRange.minValue - activeStartX[0];
			double distanceNotLoadedAfterEndX = visibleRange.maxValue - activeEndX[0];
			Log.e("LogGraf", "distanceNotLoaded pan: " + distanceNotLoadedBeforeStartX);
			// No reload while a reduction is marked as running.
			if (!reducing && (Math.abs(distanceNotLoadedBeforeStartX) > 1 || Math.abs(distanceNotLoadedAfterEndX) > 1))
			{

				snapshotRanges();
				// A finished earlier task is replaced unless loading is suspended.
				if (reducer != null && reducer.getStatus() != AsyncTask.Status.RUNNING && reducer.getStatus() != AsyncTask.Status.PENDING)
				{
					if (!loadSuspended)
					{
						Log.e("reduce", "Before pan reduce 0 : " + dataset.getSeriesAt(0).getItemCount());
						reducing = true;
						reducer = new ReduceTask(dataModel, this, false, loadedRanges);
						reducer.execute((Void) null);
					}
				} else
				{
					// With no earlier task, or one still pending or running, a new task starts
					// without checking loadSuspended.
					reducing = true;
					reducer = new ReduceTask(dataModel, this, false, loadedRanges);
					reducer.execute((Void) null);
				}
			}

		}
	}

	/**
	 * Store visible range in loadedRanges
	 */
	public void snapshotRanges()
	{
		// One range per pid, taken from scale i's current X bounds, replacing the earlier ranges.
		loadedRanges = new AxisBounds[dataModel.snapshotPids.size()];

		for (int i = 0; i < loadedRanges.length; i++)
		{
			loadedRanges[i] = new AxisBounds(this);
			loadedRanges[i].minValue = renderer.getXAxisMin(i);
			loadedRanges[i].maxValue = renderer.getXAxisMax(i);

		}
	}

	/**
	 * Saves scales 0 to 5 so a later setupGraph can restore them.
	 */
	public void captureActiveRange()
	{
		for (int i = 0; i < activeStartX.length; i++)
		{
			Log.e("LogGraf", "setActiveStartXEndX i: " + renderer.getXAxisMin(i) + " , " + renderer.getXAxisMax(i));
			activeStartX[i] = renderer.getXAxisMin(i);
			activeEndX[i] = renderer.getXAxisMax(i);

		}
		activeRangeSet = true;
	}

	/**
	 * Counts points of each series whose x lies within scale 0's bounds, ends included; only lists
	 * that have a series slot are counted.
	 */
	public int countVisiblePoints()
	{
		// visible points
		Log.d("joakimvalues", "Counting!");
		int count = 0;
		int logCount = dataModel.snapshotValues.size();
		double visibleStart = renderer.getXAxisMin();
		double visibleEnd = renderer.getXAxisMax();
		for (int i = 0; i < logCount; i++)
		{
			for (int j = 0; j < logSeries[i].getItemCount(); j++)
			{
				if ((logSeries[i].getX(j) >= visibleStart) && (logSeries[i].getX(j) <= visibleEnd))
				{
					count++;
				}
			}
		}
		Log.d("joakimvalues", "" + count);

		return count;
	}

	/**
	 * Points inside the renderer's current ranges, counted on the original lists; it replaces
	 * loadedRanges as a side effect.
	 */
	public int countLoadedPoints()
	{
		snapshotRanges();
		return countPoints(loadedRanges);
	}

	/**
	 * Removes the chart and every series point, then asks the model to drop its snapshots;
	 * dataReady false keeps scaleAxes and addTimeLabels idle until data is loaded again.
	 */
	public void clearGraph()
	{
		dataReady = false;

		if (chartView != null)
		{
			((LinearLayout) hostLayout.findViewById(R.id.generalGraph)).removeView(chartView);
			chartView = null;
		}
		units = new ArrayList<String>();
		if (legendText != null)
		{
			legendText.setText("");
		}
		if (valueText != null)
		{
			valueText.setText("");
		}
		// Series objects stay in the dataset with no points, so they can be refilled without
		// creating them again.
		clearSeries();

		dataModel.clearSnapshots();

	}

	/**
	 * Empties every dataset series, marker series included; a null dataset before bindView ends in
	 * the catch with nothing cleared.
	 */
	public void clearSeries()
	{
		try
		{
			for (int i = 0; i < dataset.getSeriesCount(); i++)
			{
				dataset.getSeriesAt(i).clear();
			}
		} catch (NullPointerException e)
		{
		}
	}

	/**
	 * The yes button hands the prepared text and the fromFiles flag to the email listener; the no
	 * button gets a listener with no content.
	 */
	public AlertDialog createExportDialog(String emailContent, boolean fromFiles)
	{
		AlertDialog alert = new AlertDialog.Builder(hostLayout.getContext()).create();
		alert.setTitle(hostLayout.getContext().getString(R.string.export_email));
		alert.setButton(hostLayout.getContext().getString(R.string.yes), new EmailDialogClickListener(this, fromFiles, emailContent));
		alert.setButton2(hostLayout.getContext().getString(R.string.no), new EmptyDialogClickListener(
				this));
		return alert;

	}

	/**
	 * Builds a plain text summary: drive time, then per pid max, min and average with units, then
	 * the fault codes.
	 */
	private String buildEmailBody()
	{
		// Without units there is nothing to report, which is the case before any load.
		if (units == null || units.size() == 0) return "";

		// Total log time as hours, minutes and seconds, for example 5400 seconds gives 01:30:00.
		int secondsByDiff = (int) dataModel.dataStore.logData.totalSeconds;
		int hours = (secondsByDiff + 0) / 3600;
		int minutes = (secondsByDiff + 0) % 3600 / 60;
		int seconds = (secondsByDiff + 0) % 60;

		String secondsString = dfLeadingZero.format(hours) + ":" + dfLeadingZero.format(minutes) + ":" + dfLeadingZero.format(seconds);

		String maxString = "";
		String minString = "";
		String avgString = "";
		String valueString = "\n" + hostLayout.getContext().getString(R.string.email_header) + "\n";
		String pidText = "";
		valueString = valueString + "\n" + dataModel.context.getString(R.string.drive_time) + ": " + secondsString + "\n";

		for (int i = 0; i < dataModel.snapshotPids.size(); i++)
		{

			pidText = dataModel.snapshotPids.get(i);
			minString = "";
			maxString = "";
			avgString = "";
			String idleMaxString = "";
			String idleMinString = "";
			String idleAvgString = "";

			// Same name resolution as the spinner and toggle buttons, so all views show the same
			// pid names.
			if (pidText.contains("BAT"))
			{
				pidText = dataModel.context.getString(R.string.battery);
			} else if (pidText.contains("CON"))
			{
				pidText = dataModel.context.getString(R.string.fuel_consumption);
			} else
			{
				for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
				{
					if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidText.toLowerCase()))
					{
						pidText = dataModel.pidDescriptions.get(pDesc).get(0);

					}
				}
			}

			// Battery and consumption use two decimals; the average comes from
			// dataStore.getAverageAt(i).
			if (dataModel.snapshotPids.get(i).trim().contains("BAT") || dataModel.snapshotPids.get(i).trim().contains("CON"))
			{
				try
				{
					maxString = twoDecimalFormat.format(maxValues[i]);
					minString = twoDecimalFormat.format(minValues[i]);
					avgString = twoDecimalFormat.format(dataModel.dataStore.getAverageAt(i));
					// With consumption data, idle max, min and mean come from the data store for
					// the idle block below.
					if (dataModel.dataStore.logData.showsConsumption)
					{
						idleMaxString = twoDecimalFormat.format(dataModel.dataStore.getMax());
						idleMinString = twoDecimalFormat.format(dataModel.dataStore.getMin());
						idleAvgString = twoDecimalFormat.format(dataModel.dataStore.getMeanValue());

					}

				} catch (IllegalArgumentException e)
				{
					Log.e("LogGraf", "NumberFormatException infodialog " + maxString + " " + minString);
				}

			} else
			{
				try
				{
					// Other pids take their decimals from dataIndex; a parse failure is logged and
					// leaves the three texts empty.
					int pidIndex = Integer.parseInt(dataModel.snapshotPids.get(i).substring(2, 4), 16);
					int precisionOfValue = dataModel.pids.get(pidIndex).dataIndex;
					if (precisionOfValue == 0)
					{
						maxString = wholeFormat.format(maxValues[i]);
						minString = wholeFormat.format(minValues[i]);
						// A missing average is replaced by the minimum text.
						if (!Double.isNaN(dataModel.dataStore.getAverageAt(i)))
						{
							avgString = wholeFormat.format(dataModel.dataStore.getAverageAt(i));

						} else
						{
							avgString = minString;
						}

					} else if (precisionOfValue == 1)
					{
						maxString = oneDecimalFormat.format(maxValues[i]);
						minString = oneDecimalFormat.format(minValues[i]);
						if (!Double.isNaN(dataModel.dataStore.getAverageAt(i)))
						{
							avgString = oneDecimalFormat.format(dataModel.dataStore.getAverageAt(i));
						} else
						{
							avgString = minString;
						}

					} else if (precisionOfValue >= 2)
					{
						maxString = twoDecimalFormat.format(maxValues[i]);
						minString = twoDecimalFormat.format(minValues[i]);
						if (!Double.isNaN(dataModel.dataStore.getAverageAt(i)))
						{
							avgString = twoDecimalFormat.format(dataModel.dataStore.getAverageAt(i));
						} else
						{
							avgString = minString;
						}

					}

				} catch (Exception e)
				{
					Log.e("LogGraf", "parseInt exception logDataGraf: " + dataModel.snapshotPids.get(i));
				}
			}

			// Each pid gets a name line followed by Max, Min and Avg lines, each ending with the
			// pid's unit, so units must have an entry per pid.
			String emailPidName = "\n" + pidText.trim() + "\n";
			valueString += emailPidName;
			valueString += "Max: " + maxString + " ";
			valueString = valueString + units.get(i) + "\n";
			valueString += "Min: " + minString + " ";
			valueString = valueString + units.get(i) + "\n";
			// Average text containing NaN is written as the minimum instead.
			if (!avgString.contains("NaN"))
			{
				valueString += "Avg: " + avgString + " ";

			} else
			{
				valueString += "Avg: " + minString + " ";

			}
			valueString = valueString + units.get(i) + "\n";

			if (dataModel.dataStore.logData.showsConsumption)
			{

				// The idle block follows the consumption entry only, with the per-hour unit before
				// each idle value.
				if (pidText.contains(dataModel.context.getString(R.string.fuel_consumption)))
				{
					pidText = pidText + " " + dataModel.context.getString(R.string.consumption_idle);
					valueString = valueString + pidText + "\n";
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";
					valueString = valueString + idleMaxString + "\n";
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";
					valueString = valueString + idleMinString + "\n";
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";
					valueString = valueString + idleAvgString + "\n";

				}
			}

		}

		String emailDtcString = "";
		// The fault code section appears only when stored and pending codes together number more
		// than zero.
		int numberOfMessages = dataModel.dataStore.logData.storedDtcs.size() + dataModel.dataStore.logData.pendingDtcs.size();

		if (numberOfMessages > 0)
		{
			// DTC
			emailDtcString += "\n" + dataModel.context.getString(R.string.fault_codes) + ": " + numberOfMessages + "\n\n";

			// Permanent
			ArrayList<ArrayList<String>> storedDtcs = dataModel.getStoredDtcs(true);

			emailDtcString += "" + dataModel.context.getString(R.string.permanent_dtcs) + ": ";

			emailDtcString += "\n";
			for (ArrayList<String> currentPermanentDtc : storedDtcs)
			{
				// A code with a blank description is written alone; otherwise as "code :
				// description".
				if (currentPermanentDtc.get(1).trim().length() == 0)
				{
					emailDtcString += currentPermanentDtc.get(0);

				} else
				{
					emailDtcString += currentPermanentDtc.get(0) + " : " + currentPermanentDtc.get(1);

				}
				emailDtcString += "\n";
			}
			// Pending
			dataModel.getPendingDtcs(true);
			ArrayList<ArrayList<String>> pendingDtcs = dataModel.getPendingDtcs(true);

			emailDtcString += "\n";

			emailDtcString += "" + dataModel.context.getString(R.string.pending_dtcs) + ": ";

			emailDtcString += "\n";
			for (ArrayList<String> currentPendingDtc : pendingDtcs)
			{
				if (currentPendingDtc.get(1).trim().length() == 0)
				{
					emailDtcString += currentPendingDtc.get(0);

				} else
				{
					emailDtcString += currentPendingDtc.get(0) + " : " + currentPendingDtc.get(1);

				}
				emailDtcString += "\n";
			}
			emailDtcString += "\n";
		}
		// The footer string closes the text after the fault codes.
		valueString += emailDtcString + "\n" + "\n" + hostLayout.getContext().getString(R.string.email_footer);

		return valueString;

	}

	/**
	 * Shows a dialog with one row per pid, up to five, plus a sixth row for idle consumption and a
	 * fault code block.
	 */
	final void showInfoDialog()
	{

		// The themed wrapper gives the dialog the custom alert style.
		Dialog dialog = new Dialog(new ContextThemeWrapper(dataModel.context, R.style.AlertDialogCustom));

		LayoutInflater inflater = (LayoutInflater) dataModel.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.log_info_dialog, null, false);
		// One idle consumption item view, inserted into a consumption row below.
		LinearLayout dialogLayoutConsumption = (LinearLayout) inflater.inflate(R.layout.log_info_lh_item, null, false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes Title bar
		Button ok = (Button) dialogLayout.findViewById(R.id.okBtn);

		TextView title = (TextView) dialogLayout.findViewById(R.id.dialogTitleTxt);
		TextView date = (TextView) dialogLayout.findViewById(R.id.dialogTimeTxt);

		LinearLayout dtcLayout = (LinearLayout) dialogLayout.findViewById(R.id.info_dtc);
		// Arrays have six slots; 0 to 4 are filled now and slot 5 after the consumption loop.
		LinearLayout[] layouts = new LinearLayout[6];
		layouts[0] = (LinearLayout) dialogLayout.findViewById(R.id.info_1);
		layouts[1] = (LinearLayout) dialogLayout.findViewById(R.id.info_2);
		layouts[2] = (LinearLayout) dialogLayout.findViewById(R.id.info_3);
		layouts[3] = (LinearLayout) dialogLayout.findViewById(R.id.info_4);
		layouts[4] = (LinearLayout) dialogLayout.findViewById(R.id.info_5);

		TextView[] titles = new TextView[6];
		titles[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_title);
		titles[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_title);
		titles[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_title);
		titles[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_title);
		titles[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_title);

		LinearLayout[] colors = new LinearLayout[6];
		colors[0] = (LinearLayout) dialogLayout.findViewById(R.id.pid_1_color);
		colors[1] = (LinearLayout) dialogLayout.findViewById(R.id.pid_2_color);
		colors[2] = (LinearLayout) dialogLayout.findViewById(R.id.pid_3_color);
		colors[3] = (LinearLayout) dialogLayout.findViewById(R.id.pid_4_color);
		colors[4] = (LinearLayout) dialogLayout.findViewById(R.id.pid_5_color);

		TextView[] maxAmount = new TextView[6];
		maxAmount[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_max_value);
		maxAmount[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_max_value);
		maxAmount[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_max_value);
		maxAmount[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_max_value);
		maxAmount[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_max_value);

		TextView[] maxUnit = new TextView[6];
		maxUnit[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_max_unit);
		maxUnit[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_max_unit);
		maxUnit[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_max_unit);
		maxUnit[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_max_unit);
		maxUnit[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_max_unit);

		TextView[] minAmount = new TextView[6];
		minAmount[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_min_value);
		minAmount[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_min_value);
		minAmount[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_min_value);
		minAmount[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_min_value);
		minAmount[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_min_value);

		TextView[] minUnit = new TextView[6];
		minUnit[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_min_unit);
		minUnit[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_min_unit);
		minUnit[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_min_unit);
		minUnit[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_min_unit);
		minUnit[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_min_unit);

		TextView[] avgAmount = new TextView[6];
		avgAmount[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_avg_value);
		avgAmount[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_avg_value);
		avgAmount[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_avg_value);
		avgAmount[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_avg_value);
		avgAmount[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_avg_value);

		TextView[] avgUnit = new TextView[6];
		avgUnit[0] = (TextView) dialogLayout.findViewById(R.id.pid_1_avg_unit);
		avgUnit[1] = (TextView) dialogLayout.findViewById(R.id.pid_2_avg_unit);
		avgUnit[2] = (TextView) dialogLayout.findViewById(R.id.pid_3_avg_unit);
		avgUnit[3] = (TextView) dialogLayout.findViewById(R.id.pid_4_avg_unit);
		avgUnit[4] = (TextView) dialogLayout.findViewById(R.id.pid_5_avg_unit);

		for (int i = 0; i < dataModel.snapshotPids.size(); i++)
		{
			if (dataModel.snapshotPids.get(i).contains("CON"))
			{
				if (dataModel.dataStore.logData.showsConsumption)
				{
					// For each consumption pid with idle data, the idle item is inserted into row
					// i at child position i.
					layouts[i].addView(dialogLayoutConsumption, i);
				}

			}
		}
		layouts[5] = (LinearLayout) dialogLayout.findViewById(R.id.info_6);
		titles[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_title);
		colors[5] = (LinearLayout) dialogLayout.findViewById(R.id.pid_6_color);
		maxAmount[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_max_value);
		maxUnit[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_max_unit);
		minAmount[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_min_value);
		minUnit[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_min_unit);
		avgAmount[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_avg_value);
		avgUnit[5] = (TextView) dialogLayout.findViewById(R.id.pid_6_avg_unit);

		String maxString = "";
		String minString = "";
		String avgString = "";
		String valueString = "";
		// The title is the log name, replaced by the file name when not in selected mode, or
		// blanked when there are no file names.
		title.setText(dataModel.dataStore.logData.name);
		if (dataModel.dataStore.fileNames != null && !selectedMode)
		{
			title.setText(dataModel.dataStore.fileNames[logIndex].replace(".txt", ""));
		} else if (!selectedMode)
		{
			title.setText("");
		}

		int secondsByDiff = (int) dataModel.dataStore.logData.totalSeconds;
		int hours = (secondsByDiff + 0) / 3600;
		int minutes = (secondsByDiff + 0) % 3600 / 60;
		int seconds = (secondsByDiff + 0) % 60;

		String secondsString = dfLeadingZero.format(hours) + ":" + dfLeadingZero.format(minutes) + ":" + dfLeadingZero.format(seconds);
		date.setText(dataModel.context.getString(R.string.drive_time) + ": " + secondsString);
		String pidName = "";
		valueString = "Summary of attached log file: \n";

		// Fills row i for pid i with name, color swatch, max, min and average, and builds
		// valueString alongside.
		for (int i = 0; i < dataModel.snapshotPids.size(); i++)
		{
			Log.e("LogGraf", "infoDialog activePid: " + dataModel.snapshotPids.get(i));

			pidName = "";
			maxString = "";
			minString = "";
			avgString = "";
			pidName = dataModel.snapshotPids.get(i);
			String idleMaxString = "";
			String idleMinString = "";
			String idleAvgString = "";
			if (pidName.contains("BAT"))
			{
				pidName = dataModel.context.getString(R.string.battery);
			} else if (pidName.contains("CON"))
			{
				pidName = dataModel.context.getString(R.string.fuel_consumption);
			} else
			{
				for (int pDesc = 1; pDesc < dataModel.pids.size(); pDesc++)
				{
					if (dataModel.pids.get(pDesc).command.toLowerCase().equals(pidName.toLowerCase()))
					{
						pidName = dataModel.pidDescriptions.get(pDesc).get(0);

					}
				}
			}

			// Battery and consumption use two decimals and fetch idle values when consumption data
			// exists, as in the email body.
			if (dataModel.snapshotPids.get(i).trim().contains("BAT") || dataModel.snapshotPids.get(i).trim().contains("CON"))
			{
				try
				{
					maxString = twoDecimalFormat.format(maxValues[i]);
					minString = twoDecimalFormat.format(minValues[i]);
					avgString = twoDecimalFormat.format(dataModel.dataStore.getAverageAt(i));
					if (dataModel.dataStore.logData.showsConsumption)
					{
						idleMaxString = twoDecimalFormat.format(dataModel.dataStore.getMax());
						idleMinString = twoDecimalFormat.format(dataModel.dataStore.getMin());
						idleAvgString = twoDecimalFormat.format(dataModel.dataStore.getMeanValue());
					}

				} catch (IllegalArgumentException e)
				{
					Log.e("LogGraf", "NumberFormatException infodialog " + maxString + " " + minString);
				}

			} else
			{
				try
				{
					// Max and min take exactly dataIndex decimals and the average exactly mode
					// decimals, for example dataIndex 1 shows 23 as "23.0"; grouping is off, so
					// 1234 shows as "1234".
					int pidIndex = Integer.parseInt(dataModel.snapshotPids.get(i).substring(2, 4), 16);
					maxMinFormat.setMaximumFractionDigits((dataModel.pids.get(pidIndex).dataIndex));
					maxMinFormat.setMinimumFractionDigits((dataModel.pids.get(pidIndex).dataIndex));
					maxMinFormat.setGroupingUsed(false);

					avgFormat.setMaximumFractionDigits((dataModel.pids.get(pidIndex).mode));
					avgFormat.setMinimumFractionDigits((dataModel.pids.get(pidIndex).mode));
					avgFormat.setGroupingUsed(false);

					maxString = maxMinFormat.format(maxValues[i]);
					minString = maxMinFormat.format(minValues[i]);
					// A missing average falls back to the minimum text.
					if (!Double.isNaN(dataModel.dataStore.getAverageAt(i)))
					{
						avgString = avgFormat.format(dataModel.dataStore.getAverageAt(i));

					} else
					{
						avgString = minString;
					}

				} catch (Exception e)
				{
					Log.e("LogGraf", "parseInt exception logDataGraf: " + dataModel.snapshotPids.get(i));
				}
			}

			// Row i is shown with the same color as series i on the chart.
			layouts[i].setVisibility(View.VISIBLE);
			titles[i].setText(pidName);
			valueString = valueString + pidName.trim() + "\n";

			colors[i].setBackgroundColor(seriesColors[i]);
			maxAmount[i].setText(maxString);
			maxUnit[i].setText(units.get(i));

			valueString += "Max: " + maxString + " ";
			valueString = valueString + units.get(i) + "\n";
			minAmount[i].setText(minString);
			minUnit[i].setText(units.get(i));
			valueString += "Min: " + minString + " ";
			valueString = valueString + units.get(i) + "\n";
			if (!avgString.contains("NaN"))
			{
				avgAmount[i].setText(avgString);
				valueString += "Avg: " + avgString + " ";

			} else
			{
				avgAmount[i].setText(minString);
				valueString += "Avg: " + minString + " ";

			}
			avgUnit[i].setText(units.get(i));
			valueString = valueString + units.get(i) + "\n";
			if (dataModel.dataStore.logData.showsConsumption)
			{

				// The idle row uses the consumption pid's color and the per-hour unit for all
				// three values.
				if (pidName.contains(dataModel.context.getString(R.string.fuel_consumption)))
				{
					layouts[5].setVisibility(View.VISIBLE);
					pidName = pidName + " " + dataModel.context.getString(R.string.consumption_idle);
					titles[5].setText(pidName);
					valueString = valueString + pidName + "\n";

					colors[5].setBackgroundColor(seriesColors[dataModel.snapshotPids.indexOf("CON")]);

					maxUnit[5].setText(dataModel.context.getString(R.string.consumption_unit_per_h));
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";

					maxAmount[5].setText(idleMaxString);
					valueString = valueString + idleMaxString + "\n";

					minUnit[5].setText(dataModel.context.getString(R.string.consumption_unit_per_h));
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";
					minAmount[5].setText(idleMinString);
					valueString = valueString + idleMinString + "\n";

					avgUnit[5].setText(dataModel.context.getString(R.string.consumption_unit_per_h));
					valueString = valueString + dataModel.context.getString(R.string.consumption_unit_per_h) + "\n";

					avgAmount[5].setText(idleAvgString);
					valueString = valueString + idleAvgString + "\n";
				}
			}
		}

		// Rows past the last pid are hidden, for example three pids hide rows 3 and 4; row 5 only
		// changes when idle data is shown.
		if (dataModel.snapshotPids.size() <= 5)
		{
			for (int i = dataModel.snapshotPids.size(); i < 5; i++)
			{
				layouts[i].setVisibility(View.GONE);
			}
		}

		// The fault code block is shown only when stored and pending codes together number more
		// than zero.
		int numberOfMessages = dataModel.dataStore.logData.storedDtcs.size() + dataModel.dataStore.logData.pendingDtcs.size();

		TextView dtcTitle = (TextView) dialogLayout.findViewById(R.id.info_dtc_title);
		TextView dtcSummary = (TextView) dialogLayout.findViewById(R.id.info_dtc_summary);
		if (numberOfMessages > 0)
		{
			dtcLayout.setVisibility(View.VISIBLE);

			dtcTitle.setText(dataModel.context.getString(R.string.fault_codes) + ": " + numberOfMessages);

			valueString = valueString + dataModel.context.getString(R.string.fault_codes) + ": " + numberOfMessages + "\n";
			ArrayList<ArrayList<String>> storedDtcs = dataModel.getStoredDtcs(true);

			String dtcSummaryText = dataModel.context.getString(R.string.permanent_dtcs) + ": ";
			dtcSummaryText += "\n";
			for (ArrayList<String> currentPermanentDtc : storedDtcs)
			{
				// Codes with a blank description show alone, others as "code : description", like
				// the email text.
				if (currentPermanentDtc.get(1).trim().length() == 0)
				{
					dtcSummaryText += currentPermanentDtc.get(0);

				} else
				{

					dtcSummaryText += currentPermanentDtc.get(0) + " : " + currentPermanentDtc.get(1);

				}

				dtcSummaryText += "\n";
			}
			// Pending
			dataModel.getPendingDtcs(true);
			ArrayList<ArrayList<String>> pendingDtcs = dataModel.getPendingDtcs(true);

			dtcSummaryText += "\n";
			dtcSummaryText += dataModel.context.getString(R.string.pending_dtcs) + ": ";
			dtcSummaryText += "\n";
			for (ArrayList<String> currentPendingDtc : pendingDtcs)
			{
				if (currentPendingDtc.get(1).trim().length() == 0)
				{
					dtcSummaryText += currentPendingDtc.get(0);

				} else
				{

					dtcSummaryText += currentPendingDtc.get(0) + " : " + currentPendingDtc.get(1);

				}
				dtcSummaryText += "\n";
			}
			dtcSummary.setText(dtcSummaryText);
			valueString = valueString + dtcSummaryText + " : " + numberOfMessages + "\n";

		} else
		{
			dtcLayout.setVisibility(View.GONE);
		}
		// The OK button gets a listener holding the dialog.
		ok.setOnClickListener(new DismissDialogClickListener2(this, dialog));

		// Content is set before show so the dialog opens with the filled layout.
		dialog.setContentView(dialogLayout);
		dialog.show();

	}

	/**
	 * Every scale first gets X 0..point count and Y 0..maximum of its series, with scales 5 and up,
	 * and those past the last series, using series 0. scaleAxes then overwrites the Y ranges of the
	 * data scales. snapshotValues needs at least one entry.
	 */
	public void setNormalized(boolean normalizedChoice)
	{

		// The flag is read by scaleAxes, which runs inside the loop and so runs once per scale.
		this.normalizedScale = normalizedChoice;
		for (int i = 0; i < renderer.getScalesCount(); i++)
		{

			if (i < 5 && i < dataModel.snapshotValues.size())
			{

				double[] range = new double[] { 0, dataModel.snapshotValues.get(i).size(), 0, maxValues[i] };
				renderer.setRange(range, i);
				scaleAxes();
			} else
			{
				double[] range = new double[] { 0, dataModel.snapshotValues.get(0).size(), 0, maxValues[0] };
				renderer.setRange(range, i);
				scaleAxes();

			}
		}

		// Marker scales 7 to 10 get back Y 0 to 100 and X from 0, which the loop above replaced
		// with data ranges.
		for (int i = 0; i < 4; i++)
		{
			renderer.setYAxisMin(0, 7 + i);
			renderer.setYAxisMax(100, 7 + i);
			renderer.setXAxisMin(0, 7 + i);
		}

	}

	/**
	 * Widens data lines when the loaded ranges hold few original points compared with all points,
	 * within lineWidth and maxLineWidth.
	 */
	public void updateLineWidth()
	{
		float pointFactor = 1;
		// The factor grows with the total point count: above 12000 gives 10, above 9000 gives 8,
		// above 6000 gives 5, above 4500 gives 4, above 3000 gives 2.5, above 2000 gives 1.75.
		if (countAllPoints() > 12000)
		{
			pointFactor = 10;
		} else if (countAllPoints() > 9000)
		{
			pointFactor = 8;
		} else if (countAllPoints() > 6000)
		{
			pointFactor = 5;
		} else if (countAllPoints() > 4500)
		{
			pointFactor = 4;
		} else if (countAllPoints() > 3000)
		{
			pointFactor = 2.5f;
		} else if (countAllPoints() > 2000)
		{
			pointFactor = 1.75f;
		} else if (countAllPoints() <= 1000 && countAllPoints() >= 1000)
		{
			// Reached only for exactly 1000 points; every other count at or below 2000 keeps the
			// factor 1.
			pointFactor = 15;
		}
		// For example factor 1, originalCount 1000 and 1500 points give a ratio of about 0.667, so
		// width 3 becomes 4.5.
		double ratio = pointFactor * originalCount / countAllPoints();
		Log.d("joakimlines", ratio + " ratiobased " + (lineWidth / ratio));
		// A ratio above 1 would narrow lines below the base width, so the base width is restored
		// instead.
		if (lineWidth / ratio < lineWidth)
		{
			resetLineWidth();
			return;
		} else
		{

			for (XYSeriesRenderer iterRenderer : seriesRenderers)
			{
				if (iterRenderer == null) continue;
				// Widths are set only when strictly between the base and the maximum; with base 3,
				// maximum 5 and ratio 0.333 the result 9 is too wide and nothing changes.
				if (lineWidth / ratio > lineWidth && lineWidth / ratio < maxLineWidth)
				{
					iterRenderer.setLineWidth((float) (lineWidth / ratio));
				}
			}
		}
	}

	/**
	 * Walks renderers in order, setting each to lineWidth, and stops at the first one already at
	 * lineWidth.
	 */
	public void resetLineWidth()
	{
		for (XYSeriesRenderer iterRenderer : seriesRenderers)
		{
			if (iterRenderer == null) continue;
			if (iterRenderer.getLineWidth() == lineWidth) return;
			Log.d("joakimlines", "is ok" + lineWidth);
			iterRenderer.setLineWidth(lineWidth);
		}
	}

}
