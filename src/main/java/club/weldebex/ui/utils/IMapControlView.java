/*
 * Contract for an overlay of map controls: it shows or hides the zoom-in button and reports zoom,
 * nearest-car and car-filter taps to the registered listener.
 */
package club.weldebex.ui.utils;

public interface IMapControlView {

    /**
     * Set interaction listener
     *
     * @param interactionListener interaction listener
     */
    void setInteractionListener(InteractionListener interactionListener);

    void showZoomInButton();

    void hideZoomInButton();

    /**
     * Interaction listener
     */
    interface InteractionListener {

        void onMapZoomIn();

        void onMapZoomOut();

        void onZoomToNearestCar();

        void onCarFilter();
    }

}
