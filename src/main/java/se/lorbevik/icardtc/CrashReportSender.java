/*
 * Sends an ACRA crash report only by writing its stack trace field, behind a fixed tag, through
 * ICarDTCMainActivity.logToFile.
 */
package se.lorbevik.icardtc;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

public class CrashReportSender implements ReportSender {

	@Override
	public void send(CrashReportData report) {
		ICarDTCMainActivity.logToFile("ACRA STACK TRACE: "+ report.get(ReportField.STACK_TRACE));

	}

}
