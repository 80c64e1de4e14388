/*
 * Contract for a container-hosted fuel panel with a settable minimum, maximum and current value,
 * reporting to a rent-control listener.
 */
package club.weldebex.ui.displays;

import club.weldebex.ui.displays.base.IDisplayWithContainer;
import club.weldebex.ui.fragments.rent.RentControlFragment;

public interface IFillFuelInfoDisplay extends IDisplayWithContainer {
  void setInteractionListener(RentControlFragment.InteractionListener listener);
  void setMinFillFuelValue(int min);
  void setMaxFillFuelValue(int max);
  void setFuelValue(int value);

}
