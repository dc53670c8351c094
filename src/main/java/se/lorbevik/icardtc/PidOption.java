/*
 * Pairs an option name with its on or off state.
 */
package se.lorbevik.icardtc;

public class PidOption {
	String name;
	boolean enabled;
	
	public PidOption(String n, boolean status) {
		name = n;
		enabled = status;
	}
}
