/*
 * Contract for an error panel bound to an activity through init; it keeps the code of the shown
 * error and hands that code back to the listener when either button is pressed.
 */
package club.weldebex.ui.displays;

import android.app.Activity;

import club.weldebex.v2.utils.ErrorDescription;

public interface IErrorsDisplay {

  void init(Activity context);

  int getErrorCode();

  void show(int errorCode,String title,String message);
  void show(ErrorDescription errorDescription);
  void hide();
  boolean isVisible();

  void setButtonTitle(String title);
  void setSubButtonVisible(boolean visible);
  void setSubButtonTitle(String title);
  void setOnErrorsDisplayActionListener(OnErrorsDisplayActionListener listener);

  interface OnErrorsDisplayActionListener{
    void onErrorConfirmed(int errorCode);
    void onSubButtonClicked(int errorCode);
  }
}
