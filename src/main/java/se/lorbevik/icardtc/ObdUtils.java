/*
 * Static helpers for the OBD adapter code. They schedule a time read through MessageScheduler with
 * a callback task, and map hex codes to DTC prefixes, OBD standard names and fuel types. They also
 * build the adapter's timestamp string and compute and check an 8-bit character-sum checksum on
 * response lines. No state is kept and no call order is needed; verifyChecksum pairs
 * computeChecksum with parseChecksum on the same line.
 */
package se.lorbevik.icardtc;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ObdUtils {


	public static void requestTimeRead(DataModel model, MessageScheduler scheduler, boolean initial){
		// Queues TIME_READ and hands the reply to a TimeWriteTask built on the same model and
		// scheduler.
		scheduler.scheduleWithCallback(ObdCommand.TIME_READ, new TimeWriteTask(model, scheduler));
	}

	public static void requestTimeReadNotify(DataModel model, MessageScheduler scheduler, boolean notify){
		// Sends the same TIME_READ request, but the reply goes to a TimeNotifyTask that carries
		// the notify flag.
		scheduler.scheduleWithCallback(ObdCommand.TIME_READ, new TimeNotifyTask(model, notify));
	}
	
	// Protocol numbers 1 to 10, as named by DataModel.getProtocolName
	public static boolean isValidProtocol(int protocol){
		return protocol >= 1 && protocol <= 10;
	}

	// Returns true if decimal number has only one digit
	public static boolean isSingleDigit( int number ){
		// Only 1 to 9 count; 0 and negative numbers return false.
		if( ( number > 0) && (number < 10) ){
			return true;
		}
		return false;
	}

	public static String getDtcPrefix(String group) {	
		String prefix = "";
		try {
			// The group is parsed as hex, so one digit 0 to F picks one of sixteen prefixes. 0-3
			// give P, 4-7 give C, 8-B give B and C-F give U, with the value mod 4 as the second
			// character; "9" gives B1. A value above 15 leaves the empty prefix, and a non-hex
			// string is logged and also yields empty.
			switch (Integer.parseInt(group, 16)) {
			case 0:
				prefix = "P0";
				break;
			case 1:
				prefix = "P1";
				break;
			case 2:
				prefix = "P2";
				break;
			case 3:
				prefix = "P3";
				break;
			case 4:
				prefix = "C0";
				break;
			case 5:
				prefix = "C1";
				break;
			case 6:
				prefix = "C2";
				break;
			case 7:
				prefix = "C3";
				break;
			case 8:
				prefix = "B0";
				break;
			case 9:
				prefix = "B1";
				break;
			case 10:
				prefix = "B2";
				break;
			case 11:
				prefix = "B3";
				break;
			case 12:
				prefix = "U0";
				break;
			case 13:
				prefix = "U1";
				break;
			case 14:
				prefix = "U2";
				break;
			case 15:
				prefix = "U3";
				break;
			}
		} catch (NumberFormatException e) {
			Log.e("ICUtilsComm", "NumberFormatException  getDTCprefix ");
		}	
		return prefix;
	}

	public static String getObdStandard(String standard) {		
		// An empty code returns an empty string rather than the not-found text; a null code throws
		// here.
		if (standard.equals(""))
			return "";		
		String result = "No standard found.";
		try {
			// Parsed as hex, so "0A" selects case 10 and "0D" case 13. Unparseable input and codes
			// outside 1 to 13 keep the not-found message.
			switch (Integer.parseInt(standard, 16)) {
			case 1:
				result = "OBD-II as defined by the CARB";
				break;
			case 2:
				result = "OBD as defined by the EPA";
				break;
			case 3:
				result = "OBD and OBD-II";
				break;
			case 4:
				result = "OBD-I";
				break;
			case 5:
				result = "Not meant to comply with any OBD standard";
				break;
			case 6:
				result = "EOBD (Europe)";
				break;
			case 7:
				result = "EOBD and OBD-II";
				break;
			case 8:
				result = "EOBD and OBD";
				break;
			case 9:
				result = "EOBD, OBD and OBD II";
				break;
			case 10:
				result = "JOBD (Japan)";
				break;
			case 11:
				result = "JOBD and OBD II";
				break;
			case 12:
				result = "JOBD and EOBD";
				break;
			case 13:
				result = "JOBD, EOBD, and OBD II";
				break;
			}
		} catch (NumberFormatException e) {
			// do nothing
		}		
		return result;
	}

	public static String getTimestampString(){      			      
		Date now = Calendar.getInstance().getTime();
		// Fields run hour, minute, second, two-digit year, month, day, with no separators.
		String timestamp = new SimpleDateFormat("HHmmssyyMMdd").format(now);		
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 1 is sunday 7 saturday
		dow = dow - 1; // Now 0 is Sunday and 6 is saturday
		// The leading "0" makes the weekday two digits, 00 for Sunday through 06 for Saturday, and
		// the string ends with a carriage return.
		return timestamp + "0" + dow + "\r";
	}

	public static String getFormattedDate(){      
		Date now = Calendar.getInstance().getTime();
		return new SimpleDateFormat("yyyy-MM-dd,HH.mm").format(now);
	}

	// Sum of all characters except the last two, modulo 256
	public static int computeChecksum(String line, int startfield){
		
		int checksum = 0;
				
		// startfield does not affect the sum. A line shorter than two characters skips the loop
		// and gives 0.
		for(int t=0; t < line.length()-2; t++)
		{
			checksum = checksum + line.charAt(t);
		}
		
	    // Characters add their UTF-16 code values, so the modulo keeps only the low byte of the
	    // total.
	    return checksum % 256; 
	}

	public static String computeChecksumHex(String line, int length){
		int checksum = 0;

		for(int t=0; t<line.length(); t++)
		{
			checksum = checksum + line.charAt(t);
		}
		
		// Every character is summed, including any trailing pair. The low byte is returned as
		// upper-case hex without zero padding, so a sum of 266 gives "A".
		int sum = checksum % 256;
		
		return "" + Integer.toHexString(sum).toUpperCase();
	}

	// Parses the two hex digits before position start
	public static int parseChecksum(String line, int start){
		int checksum = 0;
		// start must be between 2 and line.length(). Outside that range substring throws, and the
		// throw is outside the try.
		String checksumHex = line.substring(start-2,start);
		try {
			// A non-hex pair is logged and the method returns 0.
			checksum = Integer.parseInt(checksumHex, 16);
		} catch (Exception e){
			Log.e("CHECKSUM ", "Checksum parseint error: " + line);
		}
		// 0 is a valid result
		return checksum;
	}

	public static boolean verifyChecksum(String line, int start){
		boolean result = false;
		// computeChecksum always skips the last two characters, whatever start is. When start is
		// line.length(), both sides refer to the same trailing pair. For example, "AB83" passes
		// because 131 is 0x83.
		if (computeChecksum( line, start ) == parseChecksum( line, start )){
			result = true;
		} else {
			Log.d("checksum", "bad checksum");
			result = false;
		}
		
		return result;

	}

	public static String getFuelType(int result) {
		String fuelType = "Not available";
		// Values 0x00 to 0x17 map to names; any other value, including negatives, keeps "Not
		// available".
		switch (result) {
		case 0x00:
			fuelType = "Not available";
			break;
		case 0x01:
			fuelType = "Gasoline";
			break;
		case 0x02:
			fuelType = "Methanol";
			break;
		case 0x03:
			fuelType = "Ethanol";
			break;
		case 0x04:
			fuelType = "Diesel";
			break;
		case 0x05:
			fuelType = "LPG";
			break;
		case 0x06:
			fuelType = "CNG";
			break;
		case 0x07:
			fuelType = "Propane";
			break;
		case 0x08:
			fuelType = "Electric";
			break;
		case 0x09:
			fuelType = "Bifuel running Gasoline";
			break;
		case 0x0A:
			fuelType = "Bifuel running Methanol";
			break;
		case 0x0B:
			fuelType = "Bifuel running Ethanol";
			break;
		case 0x0C:
			fuelType = "Bifuel running LPG";
			break;
		case 0x0D:
			fuelType = "Bifuel running CNG";
			break;
		case 0x0E:
			fuelType = "Bifuel running Propane";
			break;
		case 0x0F:
			fuelType = "Bifuel running Electricity";
			break;
		case 0x10:
			fuelType = "Bifuel mixed gas/electric";
			break;
		case 0x11:
			fuelType = "Hybrid gasoline";
			break;
		case 0x12:
			fuelType = "Hybrid Ethanol";
			break;
		case 0x13:
			fuelType = "Hybrid Diesel";
			break;
		case 0x14:
			fuelType = "Hybrid Electric";
			break;
		case 0x15:
			fuelType = "Hybrid Mixed fuel";
			break;
		case 0x16:
			fuelType = "Hybrid Regenerative";
			break;
		case 0x17:
			fuelType = "Bifuel running diesel";
			break;
		}
		return fuelType;
	}

}
