// Stand-in for the directions library's routing failure.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) { super(message); }
}
