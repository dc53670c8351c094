/*
 * Identifies a command by its command text joined with its data, and carries a tag, retry counters
 * and an item list alongside. Two keys compare only by hash code.
 */
package se.lorbevik.icardtc;

import java.util.ArrayList;

public class SeriesKey {

	public String key;
	public String tag = "";
	private int hashCache = 0;
	public int waitTicks = 0;
	public int resendCount = 0;
	public ArrayList items = null;

	public SeriesKey(String command, ArrayList items, String data) {
		key = command + data;
		this.items = items;
	}

	@Override
	public String toString() {
		return String.format("%s", key);
	}

	public boolean matches(SeriesKey comparisonKey) {
		// Different keys can share a hash, so a true result does not prove the key strings are
		// equal.
		return (this.hashCode() == comparisonKey.hashCode());
	}

	@Override
	public int hashCode() {
		// 0 means no cached hash, so a key whose computed hash is exactly 0 is recomputed on every
		// call.
		if (hashCache == 0) {
			// Need to (re)calculate hash code
			int h = 0;
			for (char i : key.toCharArray()) {
				// Example: key "AB" gives 255*65+66 = 16641, and adding 4335 gives 20976. Long
				// keys overflow int and wrap silently.
				h = 255 * h + i;
			}
			hashCache = h + 4335;
		}
		return hashCache;
	}
}
