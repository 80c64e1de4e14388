/*
 * Two car pin colours, with no fields or methods.
 */
package club.weldebex.ui;

public enum PinColor {
    ORANGE_CAR, GREEN_CAR
}
