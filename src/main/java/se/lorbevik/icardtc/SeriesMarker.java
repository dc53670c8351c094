/*
 * Marks a point on graph series 0: its item count and the elapsed seconds when it was recorded.
 */
package se.lorbevik.icardtc;

class SeriesMarker {
    final GraphController graphController;

    int time;
    int index;

    SeriesMarker(GraphController graphController) {
        this.graphController = graphController;
    }
}
