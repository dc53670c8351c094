/*
 * Holds one pid's display strings: current value, min, average and max, with unit, title and name.
 */
package se.lorbevik.icardtc;

import android.content.Context;

public class PidSummary {

	private String label;
	private String title;
	private String name;
	private String value;
	private String min;
	private String max;
	private String maxLabel = "Max";
	private String average;
	private String averageLabel = "Average";
	private String unit;
	private int row;

	public PidSummary() {
		
	}
	
	/**
	 * The context argument is not stored. Average is still null when setValues runs here, so it
	 * stays null until a later setValues.
	 */
	public PidSummary(String argTitle, String argLabel, String argUnit, int argRow, Context con) {
		title = argTitle;
		name = argLabel;
		value = "0";
        min = "0";
        max = "0";
		unit = argUnit;
		row = argRow;
		// Set the values so they appear as correct values
		setValues(value, min, average, max);
	}

	/**
	 * Value always updates. When it contains "NO DATA", min, average and max keep their previous
	 * strings, so the last good statistics stay on show.
	 */
	public void setValues(String ingoingValue, String minValue, String averageValue, String maxValue) {
		value = ingoingValue;
		if (!value.contains("NO DATA")) {
			max = maxValue;
			min = minValue;
			average = averageValue;

		}
	}
	
	public void setValue(String ingoingValue){
		value = ingoingValue;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getMax() {
		return max;
	}
	
	public String getMin() {
		return min;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String argUnit) {
		unit = argUnit;
	}
	
	@Override
	public String toString() {
		return label;
	}

	public String getAverage() {
		return average;
	}

	public String getName() {
		return name;
	}

}
