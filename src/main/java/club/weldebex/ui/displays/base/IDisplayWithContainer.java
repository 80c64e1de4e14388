package club.weldebex.ui.displays.base;

import android.view.ViewGroup;

/* Base interface for that views in which the container is injected, for example car info ect */
public interface IDisplayWithContainer extends IDisplay {

  /**
   * Set this before show. Until then show has no effect.
   */
  void setContainer(ViewGroup container);
}
