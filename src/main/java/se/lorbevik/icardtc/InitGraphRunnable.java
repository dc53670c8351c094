package se.lorbevik.icardtc;

/**
 * Runs createValidationArrays through the runnable rather than on the delay thread.
 */
class InitGraphRunnable implements Runnable {
	final StartupDelayThread delayThread;
	InitGraphRunnable(StartupDelayThread thread) {
		delayThread = thread;
	}

	@Override
	public void run() {
		delayThread.activity.dataModel.createValidationArrays();
	}
}
