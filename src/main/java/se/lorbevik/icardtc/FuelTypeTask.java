package se.lorbevik.icardtc;

/**
 * PID 0151 result handler: DataModel stores the fuel type code, which is logged here.
 */
class FuelTypeTask implements Runnable {
	final ICarDTCMainActivity activity;
	FuelTypeTask(ICarDTCMainActivity activity) { this.activity = activity; }
	@Override
	public void run() {
		ICarDTCMainActivity.logToFile("fuel type: " + activity.dataModel.getResponse(ObdCommand.PID_0151));
	}
}
