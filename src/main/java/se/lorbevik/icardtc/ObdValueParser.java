/*
 * Turns a raw textual OBD reply into one numeric reading for a given command. decodeResponse finds
 * the reply marker, "41" when mode01 is set and "42" otherwise. It then reads data bytes A and B
 * as hex pairs at fixed character offsets, which assumes the bytes are separated by single spaces.
 * Finally it applies the formula chosen for the command, using toPercent and toTemperature as
 * shared scalings. Every failure path returns the sentinel -99999.
 */
package se.lorbevik.icardtc;

import android.util.Log;

public class ObdValueParser {

	/**
	 * returnString must be non-null; protocol only matters in mode01, where the value 1 gets an
	 * extra skip of the first "41".
	 */
	public float decodeResponse(ObdCommand command, String returnString, boolean mode01, int protocol) {

		// returned when the response cannot be decoded
		float val = -99999;
		// B stays 0 when no second data byte is read, so two-byte formulas then reduce to A * 256.
		float A = 0;
		float B = 0;

		// Replies of 11 characters or fewer are rejected before any marker search.
		if (!(returnString.length() > 11)) {
			return val;
		}
		if (mode01) {
			if (protocol == 1) {
				// J1850 PWM's header starts with "41", so the first "41" is skipped and only a
				// later one is decoded.
				returnString = returnString.substring(returnString.indexOf("41") + 2);
				if (returnString.indexOf("41") == -1)
					return val;
			}
			if (returnString.indexOf("41") == -1) {
				return val;
			}
			// After trimming, "41 0C 1A F8 " puts the PID at offsets 3-4, A at 6-7 (0x1A = 26) and
			// B at 9-10 (0xF8 = 248).
			returnString = returnString.substring(returnString.indexOf("41"));
			try {
				// Catching Exception also covers substring running past the end of a trimmed reply
				// that is too short.
				A = Integer.parseInt(returnString.substring(6, 8).replace(" ", ""), 16);
			} catch (Exception e) {
				Log.e("Pid01Formulas", "NumberFormatException Pid01Formulas" + returnString);
				return val;
			}

			// B is read only when the trimmed string is longer than 11 characters; otherwise it
			// keeps its initial 0.
			if (returnString.length() > 11) {
				try {
					B = Integer.parseInt(returnString.substring(9, 11).replace(" ", ""), 16);
				} catch (NumberFormatException e) {
					Log.e("Pid01Formulas", "NumberFormatException Pid01Formulas" + returnString);
					return val;
				}
			}
		} else {
			if (returnString.indexOf("42") == -1) {
				return val;
			}
			// Here A is read at offsets 9-10, one byte further than in the "41" branch, so one
			// extra byte sits before the data.
			returnString = returnString.substring(returnString.indexOf("42"));

			try {
				A = Integer.parseInt(returnString.substring(9, 11).replace(" ", ""), 16);
			} catch (Exception e) {
				Log.e("Pid01Formulas", "NumberFormatException Pid01Formulas" + returnString);
				return val;
			}

			// B needs more than 14 characters, mirroring the more-than-11 rule of the "41" branch.
			if (returnString.length() > 14) {
				try {
					B = Integer.parseInt(returnString.substring(12, 14).replace(" ", ""), 16);
				} catch (Exception e) {
					Log.e("Pid01Formulas", "NumberFormatException Pid01Formulas" + returnString);
					return val;
				}
			}
		}

		switch (command) {
		case PID_010A: // Fuel Pressure (gauge pressure)
			val = 3 * A;
			break;
		case PID_0107: // Fuel trim
		case PID_0109:
		case PID_0106:
		case PID_0108:
		case PID_0206: // Fuel trim, freeze frame
		case PID_0207:
		case PID_0208:
		case PID_0209:
			// Centres on 128: A = 0 gives -100, A = 128 gives 0, A = 255 gives about 99.2.
			val = (A - 128) * 100f / 128;
			break;

		case PID_0204:
			val = toPercent(A);
			break;
		case MODE01_RPM: // ENGINE RPM
		case PID_020C:
			// With A = 26 and B = 248: (6656 + 248) / 4 = 1726.
			val = ((A * 256) + B) / 4;
			break;
		case MODE01_SPEED:
			val = A;
			break;
		case PID_0111:
			val = toPercent(A);
			break;

		case PID_0130:
			val = A;
			break;
		case PID_0133:
			val = A;
			break;
		case PID_0123: // Fuel Rail Pressure (gauge pressure)
			val = (A * 256 + B) * 10f;
			break;

		case PID_0132:
			val = (((A * 256) + B) / 4);
			break;
		case PID_011F: // Run time since engine start
			val = (A * 256) + B;
			Log.e("Pid01Formulas", "runtime: A: " + A + " B : " + B + " value: " + val);

			break;
		case PID_0131: // Distance traveled since codes cleared
			val = (A * 256) + B;
			break;
		case PID_0142: // Control module voltage
			val = (((A * 256) + B)) / 1000f;
			break;
		case PID_014F:
			val = A;
			break;
		case PID_0145:
			val = toPercent(A);
			break;
		case PID_0147:
		case PID_0148:
		case PID_0149:
		case PID_014A:
		case PID_014B:
		case PID_014C:
			val = toPercent(A);

			break;
		case PID_0150:
			val = A * 10;
			break;
		case PID_0115: // Oxygen sensor voltage
		case PID_0116:
		case PID_0117:
		case PID_0118:
		case PID_0114:
		case PID_011A:
		case PID_011B:
		case PID_0119:
			val = .005f * A;
			break;
		case PID_0122:
			val = (float) (.079 * ((A * 256) + B));
			break;

		case PID_0143: // Absolute Load Value
			val = ((A * 256) + B) * 100 / 255;
			break;
		case PID_010E: // Ignition timing
		case PID_020E: // -64 to +63.5 degree
			// A = 0 gives -64 and A = 255 gives 63.5, in half-unit steps.
			val = ((A / 2f) - 64f);
			break;
		case PID_0155:
		case PID_0156:
		case PID_0158:
		case PID_0157:
			val = (A - 128) * 100f / 128;
			break;

		case PID_012C:
		case PID_015A: // Relative accelerator pedal position
		case PID_015B: // hybridbattery pack remaining life
			val = toPercent(A);
			break;
		case PID_0159: // Fuel Rail Absolute Pressure
			val = (A * 256 + B) * 10;
			break;
		case PID_012D: // Exhaust Gas Recirculation (EGR)
			val = 100f / 128 * (A - 128);
			break;
		case PID_0127: // Fuel/Air Equivalence Ratio (lambda)
		case PID_0128:
		case PID_0129:
		case PID_012A:
		case PID_012B:
		case PID_0124:
		case PID_0125:
		case PID_0126:
			val = (A * 256 + B) / 32768f;
			break;
		case PID_012E: // Commanded Evaporative Purge (EVAP)
			val = toPercent(A);

			break;
		case PID_012F: // Fuel Level (from Fuel Tank Level Input)
			val = toPercent(A);
			break;
		case PID_0153: // Absolute Evap system Vapor Pressure
			val = (A * 256 + B) / 200f;
			break;
		case PID_0144: // Equivalence Ratio
		case PID_0134:
		case PID_0135:
		case PID_0136:
		case PID_0137:
		case PID_0138:
		case PID_0139:
		case PID_013A:
		case PID_013B:
			val = (A * 256 + B) / 32768f;
			break;
		case PID_015D: // Fuel Injection Timing
			val = ((A * 256 + B) - 26880f) / 128f;
			break;
		case PID_013C: // Catalyst Temperature
		case PID_013D:
		case PID_013E:
		case PID_013F:
			// Two-byte value in tenths, offset by 40: A = 1, B = 144 gives 400 / 10 - 40 = 0.
			val = (A * 256 + B) / 10f - 40;
			break;
		case PID_0152:
			val = toPercent(A);
			break;
		case PID_015C:
			val = toTemperature(A);
			break;
		case PID_015E:
			val = (float) (.05 * ((A * 256) + B));
			break;
		case PID_0121:
			val = A * 256 + B;
			break;

		case PID_0161:
		case PID_0162:
			// Single byte offset by 125, so A = 125 reads as 0.
			val = A - 125f;
			break;

		case PID_0163:
			val = A * 256 + B;
			break;
		case PID_0164:
			val = A - 125f;
			break;
		case PID_0154:

			// Subtracting 32767 centres the 16-bit value, so A = 127, B = 255 gives 0.
			val = (A * 256 + B - 32767f);
			break;
		case MODE01_ECT: // Engine coolant temperature
		case PID_0205:
		case PID_010F:
		case PID_0146: // Ambient air temperature
			val = toTemperature(A);
			break;
		case MODE01_MAF_AIRFLOW:
			val = ((A * 256) + B) / 100f;
			break;

		case PID_020B:
			val = A;
			break;
		case PID_010B:
			val = A;
			break;
		case PID_0104:
			val = toPercent(A);
			break;
		case PID_020D:
			val = A;
			break;

		case PID_014D:
			val = A * 256 + B;
			break;

		case PID_014E:
			val = A * 256 + B;
			break;
		default:
			// Any command not listed above decodes to the same sentinel as a parse failure.
			val = -99999f;
		}

		return val;
	}

	/**
	 * Scales a byte to 0-100: A = 255 gives 100, A = 51 gives 20.
	 */
	private float toPercent(float a) {
		return 100f * a / 255f;
	}

	/**
	 * Byte with a 40 offset: A = 0 gives -40, A = 130 gives 90.
	 */
	private float toTemperature(float a) {
		return a - 40f;
	}

}
