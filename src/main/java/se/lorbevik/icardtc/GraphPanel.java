/*
 * Builds and refreshes an AChartEngine line chart of live series held by DataModel, either
 * embedded with several series, marker lines and toggle buttons, or fullscreen with one series
 * plus value, min, max and average text. The constructor sets line widths from screen density,
 * calls setupRenderer, fills the dataset with five series slots (plus green and red marker slots
 * when embedded) and attaches the chart view. Each updateGraph call sets axis ranges, redraws
 * markers, updates the fullscreen text views and replaces the chart view. pauseGraph swaps the
 * dataset for frozen copies and resumeGraph rebuilds it from the store. Both paths keep the slot
 * layout the renderer expects, and the updating flag says which state is active.
 */
package se.lorbevik.icardtc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

/**
 * Each instance keeps one renderer and one dataset for its whole life; only the chart view around
 * them is recreated.
 */
public class GraphPanel {

	/**
	 * Dialog reference that callers and listeners can keep here; the methods shown only build
	 * dialogs and return them.
	 */
	AlertDialog dialog;
	/**
	 * Frozen copies of the dataset's series made by pauseGraph; resumeGraph sets it back to null.
	 */
	XYSeries[] pausedSeries;
	protected float downXValue;
	protected float downYValue;

	/**
	 * Klassanvändskonstanter och DecimalFormats.
	 */
	private DecimalFormat intFormat = new DecimalFormat("0");
	private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

	/**
	 * Placeholder marker series; the embedded constructor replaces both with series bound to
	 * scales 5 and 6 so markers get their own 0..100 range.
	 */
	private XYSeries greenMarkSeries = new XYSeries("mark");
	private XYSeriesRenderer greenMarkRenderer = new XYSeriesRenderer();
	private XYSeries redMarkSeries = new XYSeries("mark");
	private XYSeriesRenderer redMarkRenderer = new XYSeriesRenderer();
	/**
	 * X positions of markers set by addMarker; once series 0 holds more than 99 points,
	 * updateGraph moves each one left by one per pass.
	 */
	private ArrayList<Integer> greenMarkIndices = new ArrayList<Integer>();
	private ArrayList<Integer> redMarkIndices = new ArrayList<Integer>();
	/**
	 * Set to true by resumeGraph; no shown method reads it.
	 */
	public boolean dirty = true;
	/**
	 * True while live store series are plotted, false while paused; updateGraph does its work only
	 * when this is true (or needsRedraw is).
	 */
	public boolean updating = true;

	/**
	 * Colors for series in RGB
	 */
	int[] seriesColors = new int[5];

	public boolean[] seriesVisible = new boolean[5];
	/**
	 * Item count of the realtime view's list when toggle buttons were last set up; a different
	 * count makes updateGraph rebuild them.
	 */
	private int lastMarkCount = 0;
	/**
	 * Chooses the autoscale path in updateGraph (range from the raw series data) over the
	 * configured PID or sensor ranges.
	 */
	boolean autoScale = false;
	/**
	 * Last Y value seen per series; the 100000 start value makes the first autoscale pass scan the
	 * data unless the latest point happens to equal it.
	 */
	float[] lastSeriesValue = {100000f, 100000f, 100000f, 100000f, 100000f};
	private boolean needsRedraw = false;
	private boolean firstDraw = true;
	private ZoomListener zoomListener;
	private PanListener panListener;
	ImageView playButton;
	/**
	 * Embedded: the selected series indexes as passed in. Fullscreen: a five-element array where
	 * only element 0 holds the shown series index and the rest stay 0.
	 */
	int[] seriesIndexes;

	private DecimalFormat primaryFormat = new DecimalFormat();
	private DecimalFormat secondaryFormat = new DecimalFormat();

  XYMultipleSeriesRenderer renderer;
  XYMultipleSeriesDataset dataset; 
  GraphicalView chartView;
  
  DataModel store;
  public LinearLayout graphContainer;
  private LinearLayout generalGraphLayout;
  private LinearLayout rootLayout;
  private View.OnTouchListener touchListener;
  private boolean embedded = false;
  private int lineWidth, markWidth;

	/**
	 * Setup order matters: embedded and graphContainer must be assigned before setupRenderer,
	 * which reads both along with seriesIndexes. The renderer must exist before the per-series
	 * renderers are added to it.
	 */
	public GraphPanel(Context context, DataModel dataModel, View view, int[] selectedindexes, boolean embedded) {
		zoomListener = new ChartZoomListener(this);
		panListener = new ChartPanListener(this);
		touchListener = new ChartTouchListener(this);
		needsRedraw = false;
		updating = false;
		seriesColors[0] = Color.rgb(255, 255, 255);
		seriesColors[1] = Color.rgb(255, 118, 0);
		seriesColors[2] = Color.rgb(255, 0, 255);
		seriesColors[3] = Color.rgb(255, 255, 0);
		seriesColors[4] = Color.rgb(0, 106, 255);
		
	    store = dataModel;
		seriesIndexes = selectedindexes;
		rootLayout = (LinearLayout)view;
		if (!embedded) {
		    // Only show first graph in fullscreen
		    int[] fullscreenIndexes = new int[5]; 
		    fullscreenIndexes[0] = seriesIndexes[0]; 
		    seriesIndexes = fullscreenIndexes;
		}
		this.embedded = embedded;

		lastMarkCount = 0;

		// Embedded panels use the grafer_here container and start with empty marker lists;
		// fullscreen uses grafScreenLayout.
		if(embedded) {
		  graphContainer = (LinearLayout) view.findViewById(R.id.grafer_here);
    	greenMarkIndices = new ArrayList<Integer>();
    	redMarkIndices = new ArrayList<Integer>();
    } else {
     	graphContainer = (LinearLayout) view.findViewById(R.id.grafScreenLayout);
    }
    			
		playButton = (ImageView) view.findViewById(R.id.grafPlayImage);
		playButton.setOnClickListener(new HideClickListener(this));
		
    if(!embedded) {
  		generalGraphLayout = (LinearLayout) graphContainer.findViewById(R.id.generalGraph);
  		generalGraphLayout.setBackgroundResource(R.drawable.shadow_center_graph);
  	}
  	
  	// The play button stays hidden until pauseGraph shows it; its click listener is set just
  	// above.
  	playButton.setVisibility(View.GONE);

		setupRenderer();

		dataset = new XYMultipleSeriesDataset();

		// densityDpi is the screen's dots per inch; the chain below sets the line width for data
		// series and the width for marker lines.
		int dip = graphContainer.getContext().getResources()
				.getDisplayMetrics().densityDpi;

		if (dip == DisplayMetrics.DENSITY_LOW) {
			lineWidth = 3;
			markWidth = 2;
			Log.d("layoutchoice", "density low");
		} else if (dip == DisplayMetrics.DENSITY_HIGH) {
			lineWidth = 5;
			markWidth = 4;
			Log.d("layoutchoice", "density high");
		} else if (dip == DisplayMetrics.DENSITY_MEDIUM) {
			lineWidth = 4;
			markWidth = 3;
			Log.d("layoutchoice", "density medium");
		} else {
			lineWidth = 4;
			markWidth = 3;
			Log.d("layoutchoice", "density default");
		}
		// The later checks override the earlier choice. For example, 320 dpi first gets the
		// default 4 and 3, then passes this check and gets 7 and 5. At 480 dpi the next check
		// raises them again to 11 and 8.
		if (dip > DisplayMetrics.DENSITY_HIGH) {
			lineWidth = 7;
			markWidth = 5;
			Log.d("layoutchoice", "density xhigh");
		}
		if (dip > 400) {
			lineWidth = 11;
			markWidth = 8;
			Log.d("layoutchoice", "density xxhigh");
		}

		// Dataset index and renderer index must line up, since AChartEngine pairs the series at
		// index k with the renderer at index k.
		for (int i = 0; i < seriesIndexes.length; i++) {
			if(embedded) {
				XYSeriesRenderer renderer = new XYSeriesRenderer();
				renderer.setLineWidth(lineWidth);
				// Colors come from the series' own index, so each series keeps the same color in
				// every layout.
				renderer.setColor(seriesColors[selectedindexes[i]]);
				
				this.renderer.addSeriesRenderer(renderer);
				
				dataset.addSeries(store.graphSeries.get(selectedindexes[i]));
			} else { // Fullscreen
				XYSeriesRenderer renderer = new XYSeriesRenderer();
				renderer.setLineWidth(lineWidth);
				// Fullscreen: all five renderers take the shown series' color and line width.
				renderer.setColor(seriesColors[selectedindexes[0]]);
				this.renderer.addSeriesRenderer(renderer);
				
				// Each slot i is compared with the shown series index, so the live series sits at
				// its own index in the dataset. For example, with index 3, slots 0, 1, 2 and 4 are
				// empty placeholders bound to their own scales and slot 3 is the store's series.
				if(i == selectedindexes[0]) { // Add the first series only
					dataset.addSeries(store.graphSeries.get(selectedindexes[0]));
				} else { // Placeholder series
					XYSeries series = new XYSeries("", i);
					dataset.addSeries(series);
				}
			}
		}
      	
		// Pads the embedded layout up to five slots so data series always fill dataset indexes 0
		// to 4. This keeps the marker series at indexes 5 and 6, matching the scales they were
		// created with.
		if (seriesIndexes.length < 5) {
			for (int i = seriesIndexes.length; i < 5; i++) {
				XYSeriesRenderer rendererB = new XYSeriesRenderer();
				rendererB.setLineWidth(lineWidth);
				rendererB.setColor(seriesColors[i]);
				this.renderer.addSeriesRenderer(rendererB);
				
				XYSeries series = new XYSeries("", i);
		        dataset.addSeries(series);
			}
		}
		LinearLayout parent;
		if(embedded) {
  		parent = graphContainer;
  					
  		// The green marker series uses scale 5 and the red one scale 6; updateGraph gives both the
  		// range 0..100 on X and Y. Legend items are turned off so markers don't show as entries.
  		greenMarkSeries = new XYSeries("", 5);
  		greenMarkRenderer = new XYSeriesRenderer();
  		greenMarkRenderer.setColor(Color.rgb(0, 255, 0));
    	  greenMarkRenderer.setLineWidth(markWidth);
  		greenMarkRenderer.setShowLegendItem(false);
  		dataset.addSeries(greenMarkSeries);
    	  renderer.addSeriesRenderer(greenMarkRenderer);
    	  
  		redMarkSeries = new XYSeries("", 6);
  		redMarkRenderer = new XYSeriesRenderer();
  		redMarkRenderer.setColor(Color.rgb(255, 0, 0));
      	  redMarkRenderer.setLineWidth(markWidth);
  		  redMarkRenderer.setShowLegendItem(false);
  		  dataset.addSeries(redMarkSeries);
  		  renderer.addSeriesRenderer(redMarkRenderer);
    	        	  
  	} else { // Fullscreen
  	  parent = (LinearLayout) graphContainer.findViewById(R.id.generalGraph);
  	}
    
    if(chartView != null)
      parent.removeAllViews();
      
    // The chart uses the application context; updateGraph later replaces this view with a new one
    // built from the same dataset and renderer.
    chartView = ChartFactory.getLineChartView(graphContainer.getContext().getApplicationContext(), dataset, renderer); 
    parent.addView(chartView);

    if (!embedded) { // Fullscreen
      chartView.setClickable(true);
      
      // Fullscreen-only controls: screenshot dialog, menu toggle, snapshot export, plus the text
      // views that updateGraph fills with the shown parameter's title, unit, value and statistics.
      final ImageView screenshotBtn = (ImageView) graphContainer.findViewById(R.id.screenshotBtn);
      screenshotBtn.setOnClickListener(new ShowDialogClickListener(this));
      
      final ImageView menuBtn = (ImageView) graphContainer.findViewById(R.id.menuBtn);
      menuBtn.setOnClickListener(new MenuToggleListener(this, view));
      
	    final ImageView exportBtn = (ImageView) graphContainer.findViewById(R.id.exportFSSnapshotBtn);
      exportBtn.setOnClickListener(new SnapshotClickListener(this, dataModel));
        
      parameterNameView = (TextView) graphContainer.findViewById(R.id.parameter_name_fs);
      parameterValueView = (TextView) graphContainer.findViewById(R.id.parameter_value_fs);
      parameterUnitView = (TextView) graphContainer.findViewById(R.id.parameter_unit_fs);
      parameterMaxView = (TextView) graphContainer.findViewById(R.id.parameter_value_max_fs);
      parameterMinView = (TextView) graphContainer.findViewById(R.id.parameter_value_min_fs);
      parameterAvgView = (TextView) graphContainer.findViewById(R.id.parameter_value_avg_fs);
    }

		// Set only after the dataset and views exist, so an updateGraph call made during
		// construction would skip its refresh block.
		updating = true;
		
    // Marker lists start empty in both modes, so fullscreen also begins with no markers.
    greenMarkIndices = new ArrayList<Integer>();
  	redMarkIndices = new ArrayList<Integer>();
	  view.invalidate();
	}

  /**
   * Asks for a snapshot file name and passes the EditText to SaveNameDialogListener, which reads
   * the name when OK is pressed.
   */
  public void showFilenameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(store.context);

  	EditText nameInput = new EditText(store.context);
    // The default name is the localized realtime_parameters text, a space and the formatted
    // current date.
    String defaultName = ObdUtils.getFormattedDate();
  	nameInput.setText(
  	    store.context.getString(R.string.realtime_parameters) + " " + defaultName);
  	// With select-all on focus, typing replaces the whole default name; the cursor starts at the
  	// end of the text.
  	nameInput.setSelectAllOnFocus(true);
  	nameInput.setSelection(nameInput.getText().length());
    builder.setView(nameInput);

    builder.setTitle(store.context.getString(R.string.snapshot_filename))
      .setPositiveButton(store.context.getText(R.string.ok), new SaveNameDialogListener(this, nameInput))
      .setNegativeButton(R.string.cancel, new HideDialogListener(this));

    builder.create().show();
  }

  private TextView parameterNameView;
  private TextView parameterValueView;
  private TextView parameterUnitView;
  private TextView parameterMaxView;
  private TextView parameterMinView;
  private TextView parameterAvgView;

	/**
	 * Setup the renderer
	 */
	private void setupRenderer() {
		// Seven scales: 0 to 4 for the data slots, 5 and 6 for the green and red markers.
		renderer = new XYMultipleSeriesRenderer(7);
  	renderer.setMargins(new int[]{ 30, -1, -65, 0});
  	renderer.setShowGrid(false);
  	renderer.setShowGridY(true);
  	
  	// Embedded keeps a top margin of 1 in every branch below, since each reassignment is guarded
  	// by the fullscreen check. Fullscreen takes the density-specific value.
  	int topMargin;
  	if (!embedded) { // Fullscreen
  	  topMargin = 36;
  	} else {
  	  topMargin = 1;
  	}	
  	// Sets label size, margins (top, left, bottom, right) and label padding in steps. First a
  	// switch on the exact low, medium or high density constant; then the higher-density blocks
  	// override it. Each step also checks whether the screen size class is large or larger.
  	int dip = graphContainer.getContext().getResources().getDisplayMetrics().densityDpi;
    	Log.e("peo ", "dip: " + dip);
    	
    switch(dip) {
      case DisplayMetrics.DENSITY_LOW :
        renderer.setLabelsTextSize(12);
        if (!embedded) { // Fullscreen
          topMargin = 12;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -16, 0});
        renderer.setXLabelsPadding(3);
        renderer.setYLabelsPadding(-3);
        renderer.setYLabelsVerticalPadding(3); 
        renderer.setLegendTextSize(0);
        break;
        
        case DisplayMetrics.DENSITY_MEDIUM :
          renderer.setLabelsTextSize(16);
          if (!embedded) { // Fullscreen
            topMargin = 17;
          }
          renderer.setMargins(new int[]{ topMargin, -1, -22, 0});
          renderer.setXLabelsPadding(4);
          renderer.setYLabelsPadding(-4);
          renderer.setYLabelsVerticalPadding(4); 
          renderer.setLegendTextSize(0);
          
          // The screen-size bits are masked out of screenLayout and compared with LARGE. Values
          // above LARGE are larger size classes and use the next, bigger set of values.
          if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                  == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            renderer.setLabelsTextSize(24);
            if (!embedded) { // Fullscreen
              topMargin = 25;
            }
            renderer.setMargins(new int[]{ topMargin, -1, -33, 0});
            renderer.setXLabelsPadding(6);
            renderer.setYLabelsPadding(-6);
            renderer.setYLabelsVerticalPadding(6); 
            renderer.setLegendTextSize(0);
          }

          if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                  > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            renderer.setLabelsTextSize(26);
            if (!embedded) { // Fullscreen
              topMargin = 27;
            }
            renderer.setMargins(new int[]{ topMargin, -1, -35, 0});
            renderer.setXLabelsPadding(8);
            renderer.setYLabelsPadding(-8);
            renderer.setYLabelsVerticalPadding(8); 
            renderer.setLegendTextSize(0);
          }
          break;
        
        case DisplayMetrics.DENSITY_HIGH :
          renderer.setLabelsTextSize(24); 
          if (!embedded) { // Fullscreen
            topMargin = 25;
          }
          renderer.setMargins(new int[]{ topMargin, -1, -33, 0});
          renderer.setXLabelsPadding(6);
          renderer.setYLabelsPadding(-6);
          renderer.setYLabelsVerticalPadding(6); 
          renderer.setLegendTextSize(0);
          
          if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
              == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            renderer.setLabelsTextSize(36);
            if (!embedded) { // Fullscreen
              topMargin = 37;
            }
            renderer.setMargins(new int[]{ topMargin, -1, -50, 0});
            renderer.setXLabelsPadding(9);
            renderer.setYLabelsPadding(-9);
            renderer.setYLabelsVerticalPadding(9); 
            renderer.setLegendTextSize(0);
          }

          if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                  > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            renderer.setLabelsTextSize(38);
            if (!embedded) { // Fullscreen
              topMargin = 39;
            }
            renderer.setMargins(new int[]{ topMargin, -1, -52, 0});
            renderer.setXLabelsPadding(11);
            renderer.setYLabelsPadding(-11);
            renderer.setYLabelsVerticalPadding(11); 
            renderer.setLegendTextSize(0);
          }
          break;
      default :
        renderer.setLabelsTextSize(16);
        if (!embedded) { // Fullscreen
          topMargin = 17;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -22, 0});
        renderer.setXLabelsPadding(4);
        renderer.setYLabelsPadding(-4);
        renderer.setYLabelsVerticalPadding(4); 
        renderer.setLegendTextSize(0);
    }
    
    // Runs after the switch and replaces its result. For example, a 320 dpi large screen first
    // gets the default 16 px labels, then 32, then 48 with a fullscreen top margin of 51 and a
    // bottom margin of -66.
    if (dip > DisplayMetrics.DENSITY_HIGH) {
      renderer.setLabelsTextSize(32);
      if (!embedded) { // Fullscreen
        topMargin = 34;
      }
      renderer.setMargins(new int[]{ topMargin, -1, -44, 0});
      renderer.setXLabelsPadding(8);
      renderer.setYLabelsPadding(-8);
      renderer.setYLabelsVerticalPadding(8); 
      renderer.setLegendTextSize(0);
      
      if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
              == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        renderer.setLabelsTextSize(48);
        if (!embedded) { // Fullscreen
          topMargin = 51;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -66, 0});
        renderer.setXLabelsPadding(12);
        renderer.setYLabelsPadding(-12);
        renderer.setYLabelsVerticalPadding(12); 
        renderer.setLegendTextSize(0);
      }

      if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
              > Configuration.SCREENLAYOUT_SIZE_LARGE) {
        renderer.setLabelsTextSize(50);
        if (!embedded) { // Fullscreen
          topMargin = 53;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -68, 0});
        renderer.setXLabelsPadding(14);
        renderer.setYLabelsPadding(-14);
        renderer.setYLabelsVerticalPadding(14); 
        renderer.setLegendTextSize(0);
      }
    }
    
    // Densities above 400 override once more. At 480 dpi on a normal screen the labels become 48
    // px with a fullscreen top margin of 50.
    if (dip > 400) {
      renderer.setLabelsTextSize(48);
      if (!embedded) { // Fullscreen
        topMargin = 50;
      }
      renderer.setMargins(new int[]{ topMargin, -1, -65, 0});
      renderer.setXLabelsPadding(12);
      renderer.setYLabelsPadding(-12);
      renderer.setYLabelsVerticalPadding(12); 
      renderer.setLegendTextSize(0);
      
      if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
              == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        renderer.setLabelsTextSize(58);
        if (!embedded) { // Fullscreen
          topMargin = 75;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -97, 0});
        renderer.setXLabelsPadding(18);
        renderer.setYLabelsPadding(-18);
        renderer.setYLabelsVerticalPadding(18); 
        renderer.setLegendTextSize(0);
      }

      if ((graphContainer.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
              > Configuration.SCREENLAYOUT_SIZE_LARGE) {
        renderer.setLabelsTextSize(60);
        if (!embedded) { // Fullscreen
          topMargin = 77;
        }
        renderer.setMargins(new int[]{ topMargin, -1, -99, 0});
        renderer.setXLabelsPadding(20);
        renderer.setYLabelsPadding(-20);
        renderer.setYLabelsVerticalPadding(20); 
        renderer.setLegendTextSize(0);
      }
    }

    // Fullscreen grid is opaque; the embedded grid is drawn at alpha 153 of 255 and without the
    // X-direction grid lines.
    if(!embedded) {
      renderer.setGridColor(Color.argb(255, 72, 81, 84));
    } else {
		  renderer.setGridColor(Color.argb(153, 72, 81, 84));
		  renderer.setShowGridX(false);
		}
    
		renderer.setShowLegend(false);
		
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 2);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 3);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 4);
		
		// Y labels of all seven scales are hidden, so stacked scales don't print overlapping axes.
		// Fullscreen then shows only the displayed series' scale in light grey.
		renderer.setYLabelsColor(0, Color.TRANSPARENT);
		renderer.setYLabelsColor(1, Color.TRANSPARENT);
		renderer.setYLabelsColor(2, Color.TRANSPARENT);
		renderer.setYLabelsColor(3, Color.TRANSPARENT);
		renderer.setYLabelsColor(4, Color.TRANSPARENT);
		
		renderer.setYLabelsColor(5, Color.TRANSPARENT);
		renderer.setYLabelsColor(6, Color.TRANSPARENT);
		
		if (!embedded) { // Fullscreen
		  renderer.setYLabelsColor(seriesIndexes[0], Color.argb(255, 204, 204, 204));
		}

		renderer.setShowLabels(true);
		// Automatic X labels are off; the empty custom labels at 25, 50 and 75 on the 0..100 X
		// axis draw only vertical grid lines through the custom text grid.
		renderer.setXLabels(0);
		renderer.setShowCustomTextGrid(true);
		renderer.addXTextLabel(25, "");
		renderer.addXTextLabel(50, "");
		renderer.addXTextLabel(75, "");
		
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.argb(255, 0, 0, 0));
		
		renderer.setShowLabels(true);
		renderer.setAntialiasing(true);
		renderer.setShowCustomTextGrid(true);
		
		// Built-in zoom and zoom buttons are off, while external zoom and horizontal-only panning
		// stay on so the listeners attached in updateGraph get events. Panning and zooming are
		// limited to X 0..100 and Y 0..10000.
		renderer.setClickEnabled(true);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setExternalZoomEnabled(true);
		renderer.setPanEnabled(true, false);
		
		renderer.setPanLimits(new double[]{0, 100, 0, 10000});
		renderer.setZoomLimits(new double[] { 0, 100, 0, 10000 });

		renderer.setInScroll(true);

	}

	/**
	 * Update the graph data and markers
	 */
	public void updateGraph() {
	    // Only the first call posts an invalidate of the master layout. postInvalidate is used so
	    // the request also works when called off the UI thread.
	    if(firstDraw) {
        LinearLayout mainLayout;
        mainLayout = (LinearLayout) rootLayout.findViewById(R.id.masterLayout);
        mainLayout.postInvalidate();
        firstDraw = false;
      }
  	if(updating || needsRedraw) {
  	  needsRedraw = false;
  	  double pixelBase = renderer.getYAxisMax(0) / graphContainer.getHeight();
  		
  		// Runs for all five data slots. The autoscale path reads store.graphSeries by slot i,
  		// while the other path maps slot i through seriesIndexes.
  		for (int i = 0; i < 5; i++) {
        if (autoScale) { //AUTOS
          
          // Get min/max of the series data
  				float maxSeriesValue = -100000f;
  				float minSeriesValue = 100000f;
  
  				// Only recompute when the last value has changed
  				if (store.graphSeries.size() > i 
  				    && store.graphSeries.get(i).getItemCount() - 1 > 0) {
  					// The series is rescanned only when its newest Y value differs from the last
  					// one seen. If the value is unchanged, min and max keep their start values and
  					// the check below skips setting the range.
  					if (store.graphSeries.get(i).getY(store.graphSeries.get(i).getItemCount() - 1) != lastSeriesValue[i]) {
  						for (int j = 0; j < store.graphSeries.get(i).getItemCount(); j++) {

  							if (store.graphSeries.get(i).getY(j) > maxSeriesValue) {
  								maxSeriesValue = (float) store.graphSeries.get(i).getY(j);
  								
  							}
  							if (store.graphSeries.get(i).getY(j) < minSeriesValue) {
  								minSeriesValue = (float) store.graphSeries.get(i).getY(j);
  							}
  						}
  					}
  					lastSeriesValue[i] = (float) store.graphSeries.get(i).getY(
  							store.graphSeries.get(i).getItemCount() - 1);
  				}
  
  				// 10 % margin above and below
  				double rangeMargin = (maxSeriesValue - minSeriesValue) * 0.1;

  				// Worked example: min 10 and max 30 give a margin of 2 and a range of 8..32. A
  				// flat series at 5 gives a margin of 0, which becomes 0.5, for a range of
  				// 4.5..5.5.
  				if (rangeMargin == 0) {
  					rangeMargin = maxSeriesValue * 0.1;
  				}
  
  				// Not rescanned: min and max still hold their start values, and the range from the
  				// last scan stays.
  				if (minSeriesValue <= maxSeriesValue) {
  					renderer.setRange(new double[] { 0, 100, minSeriesValue - rangeMargin, rangeMargin + maxSeriesValue }, i);
  				}
  				// An all-zero series would otherwise get a zero-height range, so it gets the fixed
  				// range -0.2..1.
  				if (minSeriesValue == 0 && maxSeriesValue == 0) {
  					renderer.setRange(new double[] { 0, 100, -0.2, 1 }, i);
  				}
  			} else if (i < seriesIndexes.length) { //NOT AUTOS

  				new PidInfo();
  				// Indexes below the PID count are PIDs; indexes after them point into
  				// extraSensors, offset by the PID count.
  				if (seriesIndexes[i] < store.pidNumbers.size()) {
  					PidInfo pi = store.pids.get(store.pidNumbers.get(seriesIndexes[i]));
  					
  					// secondaryFormat takes its fraction digits from pi.dataIndex and
  					// primaryFormat from pi.mode. The fullscreen PID 16 display below uses both
  					// formats, which keep whatever setting was made on the last pass through here.
  					secondaryFormat.setMaximumFractionDigits(pi.dataIndex);
  					secondaryFormat.setMinimumFractionDigits(pi.dataIndex);
  					secondaryFormat.setGroupingUsed(false);
  					primaryFormat.setMaximumFractionDigits(pi.mode);
  					primaryFormat.setMinimumFractionDigits(pi.mode);
  					primaryFormat.setGroupingUsed(false);
  
  				    Log.e("FSGraf", "0 0 pidInfo.max " + pi.maxValue +" min: "+pi.minValue);
  		
  					// -999999 in either bound means no fixed range is set. Both bounds must be set
  					// for the fixed range to apply, otherwise the stored min and max decide the
  					// range.
  					if (pi.maxValue != -999999 && pi.minValue != -999999) {
  						
  						// setFixedYRange takes the slot i and maps it through seriesIndexes
  						// itself, while setAutoYRange below gets the already mapped index. Both
  						// end up on scale seriesIndexes[i].
  						setFixedYRange(i, (float)pi.maxValue, (float)pi.minValue);
  
  						Log.e("FSGraf",
  								"pidInfo.max " + pi.maxValue + " min: "
  										+ pi.minValue);
  					} else {
  						setAutoYRange(seriesIndexes[i]);

  					}
  
  				} else if (seriesIndexes[i] < store.pidNumbers.size() + store.extraSensors.size() 
  				           &&
  				    store.extraSensors.size() > seriesIndexes[i]-store.pidNumbers.size()) {
  					// Sensor type 0 gets a fixed Y range of 0..17 and type 1 a range of 0..50;
  					// both use the full 0..100 X window.
  					if (store.extraSensors.get(seriesIndexes[i] - store.pidNumbers.size()) == 0) {
  						renderer.setYAxisMin(0, seriesIndexes[i]);
  						renderer.setYAxisMax(17, seriesIndexes[i]);
  						renderer.setXAxisMin(0, seriesIndexes[i]);
  						renderer.setXAxisMax(100, seriesIndexes[i]);
  					}

  					if (store.extraSensors.get(seriesIndexes[i] - store.pidNumbers.size()) == 1) {
  						renderer.setYAxisMin(0, seriesIndexes[i]);
  						renderer.setYAxisMax(50, seriesIndexes[i]);
  						renderer.setXAxisMin(0, seriesIndexes[i]);
  						renderer.setXAxisMax(100, seriesIndexes[i]);
  					}
  				}
        }
  
  			// markCount is taken before the branch but is used only by its first loop; the red
  			// loop reads its own count.
  			int markCount = greenMarkIndices.size();
  			// Markers
  
  			if (embedded && i == 0 && dataset.getSeriesAt(0).getItemCount() > 99) {
  				greenMarkSeries.clear();
  				redMarkSeries.clear();
  
  				ArrayList<Integer> updatedIndices = new ArrayList<Integer>();
  
  				// Each marker becomes three points at almost the same X (offsets of 1e-7 and 2e-7)
  				// going from -10 up to Double.MAX_VALUE. This draws a vertical line that spans any
  				// Y range on the marker's scale.
  				for (int j = 0; j < markCount; j++) {
  					int markLoc = greenMarkIndices.get(j);
  					greenMarkSeries.add(markLoc - 1, -10);
  					greenMarkSeries.add(markLoc + 0.0000001 - 1, 100);
  					greenMarkSeries.add(markLoc + 0.0000002 - 1, Double.MAX_VALUE);

  					renderer.setRange(new double[] { 0, 100, 0, 100 }, 5);
  					// Markers move left by one each pass and are dropped once they would reach 0.
  					// Example: a mark at 3 is drawn at 2 and kept as 2, then drawn at 1 and kept
  					// as 1, then drawn at 0 and removed.
  					if(markLoc-1 > 0) {
  					    markLoc--;
  					    updatedIndices.add(markLoc);
  					}
  				}
  				// Replacing the list, rather than editing it inside the loop, keeps the loop's
  				// index and count valid.
  				greenMarkIndices = updatedIndices;
  
  				markCount = redMarkIndices.size();
  				updatedIndices = new ArrayList<Integer>();
  				for (int j = 0; j < markCount; j++) {
  					int markLoc = redMarkIndices.get(j);
  					redMarkSeries.add(markLoc - 1, -10);
  					redMarkSeries.add(markLoc - 1 + 0.0000001, 100);
  					redMarkSeries.add(markLoc - 1 + 0.0000002, Double.MAX_VALUE);
  					renderer.setRange(new double[] { 0, 100, 0, 100 }, 6);
  					if ((markLoc - 1) > 0) {
  						markLoc--;
  						updatedIndices.add(markLoc);
  					}
  				}
  				redMarkIndices = updatedIndices;
  			}
  			// While series 0 has 99 or fewer points, markers are drawn at their stored positions
  			// and not shifted. This block is not limited to embedded mode.
  			if (i == 0 && dataset.getSeriesAt(0).getItemCount() <= 99) {
  			  greenMarkSeries.clear();
  				redMarkSeries.clear();
  	
  				for (int j = 0; j < greenMarkIndices.size(); j++) {
  					int markLoc = greenMarkIndices.get(j);
  					greenMarkSeries.add(markLoc, -10);
  					greenMarkSeries.add(markLoc + 0.0000001, 100);
  					greenMarkSeries.add(markLoc + 0.0000002, Double.MAX_VALUE);
  					renderer.setRange(new double[] { 0, 100, 0, 100 }, 5);
  				}
  				for (int j = 0; j < redMarkIndices.size(); j++) {
  					int markLoc = redMarkIndices.get(j);
  					redMarkSeries.add(markLoc, -10);
  					redMarkSeries.add(markLoc + 0.0000001, 100);
  					redMarkSeries.add(markLoc + 0.0000002, Double.MAX_VALUE);
  					renderer.setRange(new double[] { 0, 100, 0, 100 }, 6);
  				}
  			}
  		}
  		if (!embedded) { 
        for (int i = 0; i < seriesIndexes.length; i++) {
          // Every statement inside uses seriesIndexes[0], so each pass writes the same values to
          // the same views.
          if (store.unitList.size() > seriesIndexes[0] ) { 
            parameterNameView.setText(store.unitList.get(seriesIndexes[0]).getTitle()); 
  
            // Concatenating with "" turns a null unit into the text "null", which the check below
            // treats as an empty unit.
            String unit = "" + store.unitList.get(seriesIndexes[0]).getUnit();
            if(unit == null || unit.trim().length()==0 || unit.toLowerCase().equals("null")) {
              unit = "";
            }
            parameterUnitView.setText(unit);
          }
  
          if(dataset.getSeriesAt(seriesIndexes[0]).getItemCount() > 0) {
            String value = store.unitList.get(seriesIndexes[0]).getValue();
            // Responses containing NO DATA are shown as a dash rather than the raw text.
            if(value.contains("NO DATA")) {
              parameterValueView.setText("-");
            } else {
              parameterValueView.setText(value);
            }
          }
          parameterMaxView.setText(store.unitList.get(seriesIndexes[0]).getMax());
          parameterAvgView.setText(store.unitList.get(seriesIndexes[0]).getAverage());
          parameterMinView.setText(store.unitList.get(seriesIndexes[0]).getMin());
  
          try {
            String nameList = store.unitList.get(seriesIndexes[0]).getTitle().toLowerCase();
          } catch (IndexOutOfBoundsException e) {
            Log.e("FSGraf", "IndexOutOfBoundsException parameterlist name ");
          }
  
          // For PID number 16, the text set above is replaced by values formatted from the dataset
          // and the store's statistics. Each comma is replaced by a period, so the decimal
          // separator is always a dot whatever the locale.
          if(store.pidNumbers.size() > seriesIndexes[0] && 
              store.pidNumbers.get(seriesIndexes[0]) == 16) {
            if(dataset.getSeriesAt(0).getItemCount() > 0) {
              parameterValueView.setText(
                secondaryFormat.format(dataset.getSeriesAt(seriesIndexes[0]).
                  getY(dataset.getSeriesAt(seriesIndexes[0]).getItemCount()-1)).replace(",", "."));
  
              parameterMaxView.setText(secondaryFormat.format(store.getMaxValue(seriesIndexes[0])).replace(",", "."));
  
              parameterAvgView.setText(primaryFormat.format(store.getAverage(seriesIndexes[0])).replace(",", "."));
  
              parameterMinView.setText(secondaryFormat.format(store.getMinValue(seriesIndexes[0])).replace(",", "."));
            }
          }
  
          // Special case for consumption
          if(store.pidNumbers.size() <= seriesIndexes[0] && 
              store.extraSensors.size() > seriesIndexes[0] - store.pidNumbers.size() &&  
              store.extraSensors.get(seriesIndexes[0] - store.pidNumbers.size()) == 1) {
            // A speed response that is not a number counts as the -99999 no-data marker. At a
            // speed of 0 or less, the store's peak, average-sample and low values are shown
            // instead of the per-series statistics.
            float speed = -99999;
            try {
              speed = Float.parseFloat(store.getResponse(ObdCommand.MODE01_SPEED));
            } catch (NumberFormatException e) {
            }
            if(speed <= 0) {
              Log.e("autozoom", "consumption if");
              if(dataset.getSeriesAt(seriesIndexes[0]).getItemCount() > 0) {
                Log.e("autozoom", "consumption COUNT1");
                parameterValueView.setText("" +
                  oneDecimalFormat.format(dataset.getSeriesAt(seriesIndexes[0]).
                    getY(dataset.getSeriesAt(seriesIndexes[0]).getItemCount()-1)).replace(",", "."));
  
                parameterMaxView.setText(
                  "" + oneDecimalFormat.format(store.getPeakValue()).replace(",", "."));
  
                parameterAvgView.setText(
                  "" + oneDecimalFormat.format(store.getAverageSample()).replace(",", "."));
  
                parameterMinView.setText(
                  "" + oneDecimalFormat.format(store.getLowValue()).replace(",", "."));
              }
            } else {
              // When moving, the store's per-series max, average and min are shown, all with one
              // decimal.
              if(dataset.getSeriesAt(seriesIndexes[0]).getItemCount() > 0) {
                Log.e("autozoom", "consumption COUNT2");
               	parameterValueView.setText(
                  "" + oneDecimalFormat.format(dataset.getSeriesAt(seriesIndexes[0]).
                    getY(dataset.getSeriesAt(seriesIndexes[0]).getItemCount()-1)).replace(",", "."));
  
                parameterMaxView.setText("" + 
                  oneDecimalFormat.format(store.getMaxValue(seriesIndexes[0])).replace(",", "."));
  
                parameterAvgView.setText("" +
                  oneDecimalFormat.format(store.getAverage(seriesIndexes[0])).replace(",", "."));
  
                parameterMinView.setText("" +
                  oneDecimalFormat.format(store.getMinValue(seriesIndexes[0])).replace(",", "."));
              }
            }
          }
        }
      }
  		if (!embedded) {
        generalGraphLayout = (LinearLayout) graphContainer.findViewById(R.id.generalGraph);
      } else {
        generalGraphLayout = (LinearLayout) graphContainer.findViewById(R.id.grafer_here);
      }
  		// A new chart view is created on every refresh, so fullscreen must re-attach its touch,
  		// zoom and pan listeners to each new view.
  		generalGraphLayout.removeAllViews();
  
  		chartView = ChartFactory.getLineChartView(generalGraphLayout.getContext().getApplicationContext(), dataset, renderer);
  		generalGraphLayout.addView(chartView);
  		
  		if(!embedded) {
  		  chartView.setClickable(true);
  		  chartView.setOnTouchListener(touchListener);
  		  chartView.addZoomListener(zoomListener, true, true);
  		  chartView.addPanListener(panListener);
  		}
  
	  	// Toggle buttons are rebuilt only when the realtime item count changes, or on every
	  	// refresh while it is zero.
	  	if (embedded) {
        if (ICarDTCMainActivity.realtimeView.items.size() != lastMarkCount
            || ICarDTCMainActivity.realtimeView.items.size() == 0) {
          setupToggleButtons();
          lastMarkCount = ICarDTCMainActivity.realtimeView.items.size();
          }
        
      }
    }
  }

	  /*
	   * Sets Y values to fixed user defined limits
	   */
	  final void setFixedYRange(int index, float maxValue, float minValue) {

	    // index is a slot in seriesIndexes; the range is set on the scale of the series in that
	    // slot, with X fixed to 0..100.
	    renderer.setYAxisMin(minValue,seriesIndexes[index]);
  	  renderer.setYAxisMax(maxValue,seriesIndexes[index]);
  	  renderer.setXAxisMin(0,seriesIndexes[index]);
  	  renderer.setXAxisMax(100,seriesIndexes[index]);

	  }
	  /*
	   * Adjusts range of Y values to fit data
	   */
   final void setAutoYRange(int index) {
    // index is a series and scale index, not a slot. The store's min and max for that series
    // decide the Y range.
    float minValue = store.minValues[index];
    float maxValue = store.maxValues[index];

    // A minimum at or below 0 is used as is. A positive minimum is replaced by 0 so the axis
    // starts at zero, e.g. min 3 and max 20 give 0..20.
    if(minValue <= 0) {
      renderer.setRange(new double[] { 0.0, 100.0, minValue, maxValue }, index);

      Log.e("FSGraf", "max for  " + index + " : " + maxValue);
      Log.e("zoom", "Zoomlistener if: " + index);
    } else {
      renderer.setRange(new double[] { 0.0, 100.0, 0.0, maxValue }, index);
      Log.e("FSGraf", "max for  " + index + " : " + maxValue);
      Log.e("zoom", "Zoomlistener else: " + index);
    }

    // Workaround for flat line
    if (minValue == 0 && maxValue == 0) {
      renderer.setRange(new double[] { 0.0, 100.0, -0.2, 1 }, index);
    }
    else if (minValue == maxValue) {
      // Equal nonzero bounds would give a zero-height range; e.g. min and max both 7 give 0..10.5.
      renderer.setRange(new double[] { 0.0, 100.0, 0.0, maxValue * 1.5 }, index);
    }
  }

	final void pauseGraph() {
		// Does nothing when already paused, so repeated calls don't copy the frozen copies again.
		if (updating == true) {
      // Each point is copied with its item index as X, so the frozen copy no longer changes when
      // the store adds data. In embedded mode the marker series at indexes 5 and 6 are copied too.
      pausedSeries = new XYSeries[dataset.getSeriesCount()];
      for(int i = 0; i < dataset.getSeriesCount(); i++) {
        XYSeries series = dataset.getSeriesAt(i);
        pausedSeries[i] = new XYSeries("", i);
        for(int j = 0; j < series.getItemCount(); j ++) {
          pausedSeries[i].add(j, series.getY(j));
        }
      }
		  
		  // Series are removed from the highest index down, so the indexes still to be removed
		  // don't shift.
		  for(int i = dataset.getSeriesCount()-1; i >= 0; i --) {
        dataset.removeSeries(i);
      }
		  // Copies are added in their original order, keeping the slot and renderer pairing.
		  for(int i = 0; i < pausedSeries.length; i ++) {
		    dataset.addSeries(pausedSeries[i]);
		  }
			
			if(!embedded) {
			  generalGraphLayout = (LinearLayout) graphContainer.findViewById(R.id.generalGraph);
				generalGraphLayout.setBackgroundResource(R.drawable.shadow_center_graph_pause);
			}
			// The play button is shown and, in fullscreen, the paused background is set. Clearing
			// updating stops the refresh block in updateGraph.
			playButton.setVisibility(View.VISIBLE);
			updating = false;
			rootLayout.invalidate();
		}
	}

	final void resumeGraph() {
	  // Clears the frozen copies and rebuilds the same slot layout as the constructor from the
	  // live store series. There is no pause check, so it can also run while already live.
	  for(int i = dataset.getSeriesCount()-1; i >= 0; i --) {
	    dataset.removeSeries(i);
	  }
		pausedSeries = null;
		for (int i = 0; i < seriesIndexes.length; i++) {
  		if(embedded) {
  			dataset.addSeries(store.graphSeries.get(seriesIndexes[i]));
  		} else if(i == seriesIndexes[0]) { // Add the first series only
  			dataset.addSeries(store.graphSeries.get(seriesIndexes[0]));
  		} else { // Placeholder series
  			XYSeries series = new XYSeries("", i);
  			dataset.addSeries(series);
  		}
  	}
		if (seriesIndexes.length < 5) {
			for (int i = seriesIndexes.length; i < 5; i++) {
				XYSeries series = new XYSeries("", i);
		        dataset.addSeries(series);
			}
		}
		// The marker series go back to indexes 5 and 6 behind the five data slots, matching scales
		// 5 and 6.
		if (embedded) {
			dataset.addSeries(greenMarkSeries);
			dataset.addSeries(redMarkSeries);
		}

		dirty = true;
		if(!embedded) {
			generalGraphLayout = (LinearLayout) graphContainer.findViewById(R.id.generalGraph);
			generalGraphLayout.setBackgroundResource(R.drawable.shadow_center_graph);
		}
		playButton.setVisibility(View.GONE);
		rootLayout.invalidate();
		// updating is set last, after the dataset and views are rebuilt, so updateGraph resumes
		// only with the live layout in place.
		updating = true;
	}

	public void addMarker(int color) {
		// The marker is placed at the current item count of series 0. Color 0 adds a green marker
		// and increments store.counter, color 1 adds a red marker, and any other value is
		// ignored.
		int realPos = dataset.getSeriesAt(0).getItemCount();
		
		if (color == 0) {
			// updateGraph draws this position on its next pass and shifts it left once series 0
			// holds more than 99 points.
			greenMarkIndices.add(realPos);
			store.counter++;
		} else if (color == 1) {
			redMarkIndices.add(realPos);
		}
	}

  public void setupToggleButtons() {
    Log.e("peo ", "setupToggleButtons ");
    String b = "";
    LinearLayout rootParentLayout;
    // The buttons are looked up in the grandparent of the graph container by the resource names
    // ToggleButton01 to ToggleButton05.
    rootParentLayout = (LinearLayout) graphContainer.getParent().getParent();
    for (int i = 1; i < 6; i++) {
      final ToggleButton t = (ToggleButton)rootParentLayout.findViewById(
          rootParentLayout.getResources().getIdentifier("ToggleButton0"+i, "id", "se.lorbevik.icardtc"));
      // A button with a matching realtime item gets a label and a per-item background; fitsText's
      // result decides whether the item's title or its name is used. A button without a matching
      // item gets empty on and off labels.
      if(ICarDTCMainActivity.realtimeView.items.size() > i - 1) {
      	String nameLabel = ICarDTCMainActivity.realtimeView.items.get(i-1).getTitle();
      	String name = ICarDTCMainActivity.realtimeView.items.get(i-1).getName();
      	if(!UiUtils.fitsText(nameLabel , t)) { 
      	  t.setTextOn("" + nameLabel);
          t.setTextOff("" + nameLabel);
      	} else {
      	  t.setTextOn("" + name);
          t.setTextOff("" + name);
      	}
      	
        t.setBackgroundResource(R.layout.checked);
        
        t.setBackgroundResource(graphContainer.getResources().getIdentifier("btn_logparam_"+(i-1), "drawable", "se.lorbevik.icardtc"));
      } else {
      	t.setTextOn(b);
        t.setTextOff(b);
      }
      // The listener is set before setChecked(true), so a change from unchecked to checked reaches
      // ParamCheckListener.
      t.setOnCheckedChangeListener(new ParamCheckListener(this, i, t));
      t.setChecked(true);
    	// Buttons past the number of available PIDs plus extra sensors are hidden; e.g. with three
    	// in total, buttons 4 and 5 are hidden.
    	if (store.pidNumbers.size() + store.extraSensors.size() < i) {
        t.setVisibility(View.GONE);
      } else {
        t.setVisibility(View.VISIBLE); 
      }
    }
  }

  /**
   * The dialog is only built, not shown. setButton, setButton2 and setButton3 map to the positive
   * (save), negative (cancel) and neutral (mail) buttons.
   */
  public AlertDialog createScreenshotDialog() {
    AlertDialog alert = new AlertDialog.Builder(graphContainer.getContext()).create();
    alert.setTitle(graphContainer.getContext().getString(R.string.screenshot_title));
    alert.setMessage(graphContainer.getContext().getString(R.string.screenshot_message));

    alert.setButton(graphContainer.getContext().getString(R.string.screenshot_button_save), new ScreenshotSaveListener(this));
    alert.setButton2(graphContainer.getContext().getString(R.string.screenshot_button_cancel), new CancelDialogListener3(this));
    alert.setButton3(graphContainer.getContext().getString(R.string.screenshot_button_mail), new SaveAndEmailListener(this));

    return alert;
  }

  public AlertDialog createScreenshotNotSupportedDialog() {
    AlertDialog alert = new AlertDialog.Builder(graphContainer.getContext()).create();
    alert.setTitle(graphContainer.getContext().getString(R.string.screenshot_not_supported_title));
    alert.setMessage(graphContainer.getContext().getString(R.string.screenshot_not_supported_message));

    alert.setButton(graphContainer.getContext().getString(R.string.screenshot_not_supported_button), new CloseDialogListener(this));
    return alert;
  }

  AlertDialog createMessageDialog(String text) {
    // No dialog while the activity is paused
    if (ICarDTCMainActivity.paused) {
      // Callers get null while the activity is paused and must check before showing.
      return null;
    }
    AlertDialog.Builder adb = new AlertDialog.Builder(graphContainer.getContext());
    adb.setMessage(text);
    adb.setOnCancelListener(new DialogCancelListener(this));
    adb.setNeutralButton(graphContainer.getContext().getString(R.string.ok), new ConfirmDialogListener(this));
    return adb.create();
  }

  public boolean hasEnoughSpace(long requiredSpace, String info) {
    Log.d("availableSpace", "Requesting " + requiredSpace + " bytes " + (requiredSpace / 1024 / 1024) + " megabytes");
    StatFs stat = new StatFs(store.appFilesDir.getPath());
    // Both factors are cast to long before multiplying; e.g. 1,000,000 free blocks of 4096 bytes
    // is 4,096,000,000 bytes, which would overflow an int.
    long availableSpace = ((long) stat.getAvailableBlocks()*(long)stat.getBlockSize());
    Log.d("availableSpace",
        "Blocks: " + stat.getAvailableBlocks() +
        " BlockSize: " + stat.getBlockSize() +
        " Space in megabyte: " + availableSpace / 1024 / 1024);
    // A request equal to the free space counts as enough. The megabyte figures in the logs use
    // integer division, so they round down.
    if(requiredSpace > availableSpace) {
      Log.d("availableSpace",  (availableSpace / 1024 / 1024) + " megabyte is not enough for " + info);
      return false;
    } else {
      Log.d("availableSpace",  (availableSpace / 1024 / 1024) + " megabyte is enough for " + info);
      return true;
    }
  }

}
