/*
 * Loads logged snapshot series into a LogGraph off the UI thread, thinning each series with
 * PolylineSimplifier so the chart gets a bounded number of points. The constructor sets the
 * graph's visible range, and onPreExecute marks the data not ready and shows a loading bar or
 * spinner dialog. doInBackground calls reduceAll, which extracts points around each series'
 * AxisBounds window and retries simplification with larger or smaller tolerances. onPostExecute
 * fills logSeries, tracks per-series min and max, toggles legend items and redraws. Model and
 * graph are held weakly, so each step checks for null and skips work on objects already collected.
 */
package se.lorbevik.icardtc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ReduceTask extends AsyncTask<Void, Integer, ArrayList<ArrayList<Point>>>{
	/**
	 * Weak, so a running task does not keep the model alive; reduceAll returns null once the model
	 * is gone.
	 */
	private WeakReference<DataModel> modelRef;
	/**
	 * Created only when showProgress is set and the model is present at construction.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in onPreExecute; both the progress message and the total-time log measure from here.
	 */
	private long startTime;
	private WeakReference<LogGraph> graphRef;
	/**
	 * One window per series, indexed like snapshotValues; extractPoints reads bounds[position].
	 */
	private AxisBounds[] ranges;
	private boolean showProgress;
	
	/**
	 * bounds holds one entry per series, at the same index as model.snapshotValues. bounds[0] sets
	 * the graph's visible range right away, before the task is executed.
	 */
	public ReduceTask(DataModel model, LogGraph graph, boolean showProgress, AxisBounds... bounds){
		modelRef = new WeakReference<DataModel>(model); 
		graphRef = new WeakReference<LogGraph>(graph);
		this.ranges = bounds;
		this.showProgress = showProgress;
		// The dialog needs the model's context, so with no model no dialog is built.
		if ((modelRef.get() != null) && showProgress){
			progressDialog = new ProgressDialog(modelRef.get().context);
		}
		if ( graphRef.get() != null){
			// bounds must hold at least one entry, or this line throws
			// ArrayIndexOutOfBoundsException.
			graphRef.get().visibleRange.minValue = bounds[0].minValue;
			graphRef.get().visibleRange.maxValue = bounds[0].maxValue;
			Log.e("startx","sE[0].startX: " + bounds[0].minValue );
			Log.e("startx","sE[0].endX: " + bounds[0].maxValue );
		}
		

	}
	
	protected void onPreExecute(){
		if( graphRef.get() != null){
			// Stays false while the series are rebuilt; onPostExecute sets it true again.
			graphRef.get().dataReady = false; 
			if ((graphRef.get().loadingBar != null) && (graphRef.get().loadingBar.getVisibility() != View.VISIBLE)){
				// A failure to show the bar is only logged, so the task still runs.
				try {
					graphRef.get().loadingBar.setVisibility( View.VISIBLE );
				} catch (Exception e){
					Log.e("GraphDataReducerTask","progressBarLoading.setVisibility( View.VISIBLE ) ");
				}
			}
		}
		
		startTime = System.currentTimeMillis();
		if ( showProgress ){
			if (progressDialog != null && !progressDialog.isShowing()){  
				String message = "";
				if (modelRef.get() != null){
					message = modelRef.get().context.getString(R.string.log_load_optimize);
				}
				progressDialog.setMessage( message);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Indeterminate and not cancelable, so the dialog stays up until onPostExecute
				// dismisses it.
				progressDialog.setIndeterminate( true);
				progressDialog.setCancelable(false);

				progressDialog.show();
			}
		} else {
			 modelRef.get();
		}
	}
	 
	protected ArrayList<ArrayList<Point>> doInBackground(Void... v){
		// Runs on a worker thread, so it touches no views; every graph update waits for
		// onPostExecute on the UI thread.
		return reduceAll( v );
	}
	
	protected void onProgressUpdate( Integer... retries){
		// Called on the UI thread for each publishProgress in reduceAll; only the elapsed time is
		// shown, not the retry count.
		updateProgressMessage( retries );
	}

	protected void onPostExecute(ArrayList<ArrayList<Point>> result){
		Log.e( "GraphDataReducerTask","GraphDataReducerTask onPostExecute ");
		if ( graphRef.get() != null){
			// Old series are cleared first so points from an earlier load are not mixed in.
			graphRef.get().clearSeries();
			// Result index f feeds logSeries[f], so the graph needs at least as many series as the
			// model has snapshot lists. A null result (model already collected) loads nothing.
			for (int f = 0; result != null && f < result.size(); f++){
				ArrayList<Point> sourcePointList = result.get( f );
				for (int g = 0; g < sourcePointList.size(); g++){
					// x is the sample index, so the graph's x axis counts samples rather than
					// time.
					graphRef.get().logSeries[f].add(sourcePointList.get( g ).x, sourcePointList.get( g ).y );

					// The first point resets the minimum and maximum, so neither an earlier load's value
					// nor the 0 they start at can survive into this one.
					if ( g==0 ){ // take first value as current smallest
						if ((graphRef.get().minValues.length > f) ){
							graphRef.get().minValues[f] = (float) sourcePointList.get( g ).y;
							graphRef.get().maxValues[f] = (float) sourcePointList.get( g ).y;
						}
					}
					// Min and max are tracked only for series indices that fit the arrays; a
					// series beyond them still gets its points.
					if ( (graphRef.get().maxValues.length > f) 
							&&
							(graphRef.get().maxValues[f] < sourcePointList.get( g ).y) ){
							graphRef.get().maxValues[f] = (float) sourcePointList.get( g ).y;															
					} 
					if (( graphRef.get().minValues.length > f) 
							&& 
							(graphRef.get().minValues[f] > sourcePointList.get( g ).y) ){
							graphRef.get().minValues[f] = (float) sourcePointList.get( g ).y;															
					} 
				}
			}
			
			// Hide renderer if empty
			for (int f = 0; f < graphRef.get().logSeries.length; f++){
				if ( graphRef.get().logSeries[f].getItemCount() == 0){
					graphRef.get().seriesRenderers[f].setShowLegendItem( false );
				} else {
					graphRef.get().seriesRenderers[f].setShowLegendItem( true );
				}
			}
			Log.e("startx","postExcecute activeStartX: "+graphRef.get().activeStartX[0] );
			Log.e("GraphDataReducerTask","postExcecute activeEndX: "+graphRef.get().activeEndX[0] );
			// The axis window comes from the graph's activeStartX and activeEndX, not from ranges.
			graphRef.get().renderer.setXAxisMin( graphRef.get().activeStartX[0] );
			graphRef.get().renderer.setXAxisMax( graphRef.get().activeEndX[0] );

			Log.e("startx","postExcecute old activeStartX: "+ranges[0].minValue );
			Log.e("startx","postExcecute new activeStartX: "+graphRef.get().activeStartX[0] );
			Log.e("startx","postExcecute new activeEndX: "+graphRef.get().activeEndX[0] );
			// Both flags are updated before setupGraph redraws into hostLayout.
			graphRef.get().dataReady = true;
			graphRef.get().reducing = false;
			graphRef.get().setupGraph( graphRef.get().hostLayout, false );
			if ((graphRef.get().loadingBar != null) ){
				graphRef.get().loadingBar.setVisibility( View.INVISIBLE );
			}
			
		}


		if ( this.showProgress){
			progressDialog.dismiss();
		}

		if ( graphRef.get() != null){
			// Axes are rescaled after the dialog closes, and only while the graph is still alive.
			graphRef.get().scaleAxes();
		}
		
		long reducingTime = System.currentTimeMillis() - startTime;
		int seconds = (int) (reducingTime / 1000);
		int minutes = seconds / 60;
		// The third field is milliseconds printed with %02d, so 1234 ms logs as 00:01:234.
		int milliseconds = (int) reducingTime % 1000;
		seconds = seconds % 60;
		Log.e("trace ","Total reducing time: "+String.format("%02d:%02d:%02d", minutes, seconds, milliseconds));
	}
	
	protected void updateProgressMessage(Integer... retries ){
		long timeDiff = System.currentTimeMillis() - startTime;
		int seconds = (int) (timeDiff / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		// Elapsed time as mm:ss; 75000 ms gives 01:15.
		String progressString = String.format("%02d:%02d", minutes, seconds);
		String message = "";
		if ( showProgress){
			if (modelRef.get() != null){
				message = modelRef.get().context.getString(R.string.log_load_optimize);
			}
			progressDialog.setMessage( message + "\r\n" + progressString );
		}
	}
	
	protected ArrayList<ArrayList<Point>> reduceAll( Void[] v ){
		DataModel m = modelRef.get();
		// If the model was collected this returns null, which onPostExecute treats as no data.
		if ( m != null){
			PolylineSimplifier ps = new PolylineSimplifier();
			ArrayList<ArrayList<Point>> reduceArray = new ArrayList<ArrayList<Point>>();
			
			for(int f = 0; f < m.snapshotValues.size(); f++){
				ArrayList<Point> reduced = null;
				// Variation is always applied to the original, unreduced points
				ArrayList<Point> original = extractPoints( m, f, ps, ranges);
				PidInfo pi = null;
				
				// Battery and control module values are not in the pid table
				if (!m.snapshotPids.get( f ).contains( "BAT" ) && !m.snapshotPids.get( f ).contains( "CON" )){
					// Characters 2 and 3 of the pid string are parsed as hex to index the pid
					// table: "010C" gives 0x0C, index 12. The string must be at least four
					// characters long.
					int pidIndex =Integer.parseInt( m.snapshotPids.get( f ).substring(2,4),16);
					pi = m.pids.get( pidIndex );
				}
				
				float variationSize = 2.0f;
				if (pi != null){ //active pid found
					// Tolerance is the pid's maximum divided by 64, capped at 20. A maxValue of
					// 8000 gives 125, cut to 20; a maxValue of 100 gives 1.5625, raised to the
					// floor of 2 below.
					variationSize= (float) (pi.maxValue /  64.0);
					if (variationSize > 20){
						variationSize = 20.0f;
					}
					Log.e("GraphDataReducerTask","dynamic variation size:  " + variationSize + " for max: " + pi.maxValue );
				}
				if ( variationSize < 2 ){
					variationSize = 2;
				}
				// Series longer than 10000 points get 50 times the tolerance, so 20 becomes 1000.
				if ( original.size() > 10000 ){
					variationSize = variationSize * 50;
					Log.e("GraphDataReducerTask","Extra reduce > 10000 ");
				}
				
				
				Log.e("reduce","theModel.activeLogPids.get( f ): " + m.snapshotPids.get( f ) + " size: " + m.snapshotPids.size() + " f: " + f);
				
				if ( pi != null){ //active pid found
					variationSize= (float) (pi.maxValue /  64.0);
					// limit to 20
					if (variationSize > 20){
						variationSize = 20.0f;
					}
				} else {
					// Series with no pid entry, such as battery or control module values, use the
					// floor tolerance of 2.
					variationSize = 2.0f;
				}
				if ( variationSize < 2 ){
					variationSize = 2;
				}
				if ( original.size() > 10000 ){
					variationSize = variationSize * 50;
					Log.e("GraphDataReducerTask","Extra reduce > 10000 ");
				}
				reduced = reduce( ps, original, variationSize );
				int tryout = 0;

				// limit the size of the array to 1500 elements
				while (reduced.size() > 1500){
					publishProgress( tryout );
					Log.e("trace ","more than 1500, reducing more! " + reduced.size() );
					Log.e("trace ","reduced "+tryout+" times, in this: " + reduced.size() );
					// Each retry doubles the tolerance and simplifies the original points again.
					// The loop stops after the fourth retry, when tryout reaches 4, even if more
					// than 1500 points remain.
					variationSize += variationSize;
					reduced = reduce( ps, original, variationSize );
					tryout++;
					if (tryout > 3){
						break;  
					}
				}
				
				int bringBackCount=0; 
				// bring back points if reducing left too few of them
				while (reduced.size() < 200 && reduced.size() < original.size()) {
					bringBackCount++;
					publishProgress( tryout );
					Log.e("trace ","less than 200, bringin back more! " + reduced.size() );
					Log.e("trace ","variation: " + variationSize + " org: " + original.size() );
					// Each pass shrinks the tolerance by a quarter, so 8 becomes 6 and then 4.5.
					variationSize -= variationSize/4;

					reduced = reduce( ps, original, variationSize  );
					tryout++;
					// Because the loop only continues below 200 points, this caps bring-back at
					// seven passes.
					if (bringBackCount > 6 && reduced.size() < 400){
						Log.e( "GraphDataReducerTask", "Skipping bring back ");
						break;
					}
				}
				Log.e("trace ", "reduced array " + " variationSize : " + variationSize );
				Log.e("trace ", "reduced array " + " original number of points : " + original.size() );
				Log.e("trace ", "reduced array " + " reduced number of points : " + reduced.size() );
				Log.e("trace ", "***");

				// Series are added in order, so result index f matches snapshotValues and
				// logSeries index f.
				reduceArray.add( reduced ); 
			}
			
			int reducedTotal = 0;
			for(int f = 0; f < reduceArray.size(); f++){
				reducedTotal += reduceArray.get( f ).size() ;
			}
			Log.e("trace ", "Reduced value count TOTAL: " + reducedTotal );

			return reduceArray;
		}
		return null;
	}
	
	public static ArrayList<Point> reduce( PolylineSimplifier ps, ArrayList<Point> rawPoint, float tolerance ){
		return ps.simplify( rawPoint, tolerance );
	}

	static ArrayList<Point> extractPoints( DataModel m, int position, PolylineSimplifier ps, AxisBounds... bounds){
		// The lock keeps writers that synchronize on the same list from changing values while
		// points are copied.
		synchronized (m.snapshotValues) {  // guard against concurrent changes to the logged values
			ArrayList<Point> p = new ArrayList<Point>();

			ArrayList<Float> values = m.snapshotValues.get( position );
			Log.e("reduce","Unreduced 0: "+m.snapshotValues.get( 0 ).size() );

			Point point = null;
			
			// Reads the window widened by 200 samples on each side, clipped to valid indices. With
			// minValue 50 and maxValue 300, r runs from -150 to 499, and indices 0 to 499 are kept
			// when that many values exist.
			for (int r = (int) bounds[position].minValue - 200; r < (int) bounds[position].maxValue + 200; r++){
				if ( (values.size() > r ) && r >= 0 ) { 
					point = new Point(ps);
					// Each Point is built with ps, with the sample index as x and the logged value
					// as y.
					point.x = r;
					point.y = values.get( r );				
					p.add(point);
				}
			}
			return p;
		}
	}
}
