package club.weldebex.ui.listeners;

/**
 * Lets a screen intercept back presses before the default handling runs.
 */
public interface IBackButtonHandler {

    /**
     * Handle interception of back pressed action
     *
     * @return true if event must be consumed
     */
    boolean onBackButtonPressed();

}
