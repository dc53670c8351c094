/*
 * Writes the stored response for its command into the row at index. It then redraws the row at
 * pidNumbers.size(), the first extra-sensor row, rather than the row at index. Nothing happens
 * when the view has no items, and realtimeView must already exist.
 */
package se.lorbevik.icardtc;

class SetRealtimeValueRunnable implements Runnable {
	final ICarDTCMainActivity activity;
	private final int index;
	private final ObdCommand command;

	SetRealtimeValueRunnable(ICarDTCMainActivity activity, int index, ObdCommand command) {
		this.activity = activity;
		this.index = index;
		this.command = command;
	}

	public void run() {
		if (ICarDTCMainActivity.realtimeView.items.size() > 0) {
			this.activity.updateRowValues(this.index, this.activity.dataModel.getResponse(this.command));
			ICarDTCMainActivity.realtimeView.updateRow(this.activity.dataModel.pidNumbers.size());
		}

	}
}
