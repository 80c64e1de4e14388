/*
 * Fills the errorsDisplay and processDisplay fields of WeldebexMainActivity from two providers.
 * injectMembers asks each provider for one value on every call and writes it straight into the
 * field, errors display first. The static inject methods do the same writes with a value already
 * in hand.
 */
package club.weldebex.ui.activities;

import club.weldebex.ui.displays.IErrorsDisplay;
import club.weldebex.ui.displays.IProcessDisplay;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger member injector for WeldebexMainActivity. It writes the two display fields directly, so
 * those fields must stay non-private in the activity's package.
 */
public final class WeldebexMainActivity_MembersInjector
    implements MembersInjector<WeldebexMainActivity> {
  private final Provider<IErrorsDisplay> errorsDisplayProvider;

  private final Provider<IProcessDisplay> processDisplayProvider;

  public WeldebexMainActivity_MembersInjector(
      Provider<IErrorsDisplay> errorsDisplayProvider,
      Provider<IProcessDisplay> processDisplayProvider) {
    this.errorsDisplayProvider = errorsDisplayProvider;
    this.processDisplayProvider = processDisplayProvider;
  }

  public static MembersInjector<WeldebexMainActivity> create(
      Provider<IErrorsDisplay> errorsDisplayProvider,
      Provider<IProcessDisplay> processDisplayProvider) {
    return new WeldebexMainActivity_MembersInjector(errorsDisplayProvider, processDisplayProvider);
  }

  @Override
  public void injectMembers(WeldebexMainActivity instance) {
    // A new get on every call, so what each activity receives depends on how the provider scopes
    // its values.
    injectErrorsDisplay(instance, errorsDisplayProvider.get());
    injectProcessDisplay(instance, processDisplayProvider.get());
  }

  public static void injectErrorsDisplay(
      WeldebexMainActivity instance, IErrorsDisplay errorsDisplay) {
    instance.errorsDisplay = errorsDisplay;
  }

  public static void injectProcessDisplay(
      WeldebexMainActivity instance, IProcessDisplay processDisplay) {
    instance.processDisplay = processDisplay;
  }
}
