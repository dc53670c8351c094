package se.lorbevik.icardtc.services.abstractclasses;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * A service that hands each start intent to onHandleIntent on its worker thread, one at a time,
 * and, unlike an IntentService, does not stop itself afterwards.
 */
public abstract class NonStopIntentService extends Service {

	private final String name;
	private HandlerThread workerThread;
	private Handler workerHandler;

	public NonStopIntentService(String name) {
		super();
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		workerThread = new HandlerThread("NonStopIntentService[" + name + "]");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				onHandleIntent(intent);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		workerThread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
