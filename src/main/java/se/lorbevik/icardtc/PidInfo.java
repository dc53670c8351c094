/*
 * Holds one pid's description, value limits, command and display fields; lists of them sort by
 * description, ignoring case.
 */
package se.lorbevik.icardtc;

public class PidInfo implements Comparable {

    public PidInfo() {
    }

    int mode;
    int pid;
    String description;
    /**
     * -999999 in maxValue or minValue tells GraphController the range is not declared.
     */
    double maxValue;
    double minValue;
    String command;
    int dataIndex;
    String unit;
    String shortName;
    boolean selected;

    @Override
    public int compareTo(Object other) {
        return this.compareDescription((PidInfo) other);
    }

    public int compareDescription(PidInfo other) {
        return description.compareToIgnoreCase(other.description);
    }
}
