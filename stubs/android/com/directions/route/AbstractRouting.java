// Stand-in for the directions library's routing base: the travel modes with their assumed speeds.
package com.directions.route;

public abstract class AbstractRouting {
    public enum TravelMode {
        BIKING(4.2), DRIVING(11.1), WALKING(1.4), TRANSIT(8.3);

        final double metresPerSecond;

        TravelMode(double metresPerSecond) { this.metresPerSecond = metresPerSecond; }
    }

    public abstract void execute();
}
