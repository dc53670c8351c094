package se.lorbevik.icardtc;

/**
 * Holds the smallest and largest value of one axis. Both start at 0.0 until they are set.
 */
public class AxisBounds {

    // Smallest and largest values on an axis
    double minValue, maxValue;

    // Constructor
    public AxisBounds(LogGraph gr) {
        graph = gr;
    }

    // Reference to the parent class
    final LogGraph graph;

}
