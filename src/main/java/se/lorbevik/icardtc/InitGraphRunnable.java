package se.lorbevik.icardtc;

/**
 * Runs createValidationArrays through the runnable rather than on the delay thread.
 */
class InitGraphRunnable implements Runnable {
	final StartupDelayThread delayThread;
	InitGraphRunnable(StartupDelayThread obj) {
		delayThread = obj;
	}

	@Override
	public void run() {
		delayThread.activity.dataModel.createValidationArrays();
	}
}
