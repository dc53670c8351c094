package se.lorbevik.icardtc;

public class PidInfo implements Comparable {

    public PidInfo() {
    }

    int mode;
    int pid;
    String description;
    double maxValue;
    double minValue;
    String command;
    int dataIndex;
    String unit;
    String shortName;
    boolean selected;

    @Override
    public int compareTo(Object arg0) {
        return this.compareDescription((PidInfo) arg0);
    }

    /**
     * Orders by description ignoring case. A null description on either side throws.
     */
    public int compareDescription(PidInfo arg0) {
        return description.compareToIgnoreCase(arg0.description);
    }
}
