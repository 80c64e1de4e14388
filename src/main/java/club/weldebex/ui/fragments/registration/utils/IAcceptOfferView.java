package club.weldebex.ui.fragments.registration.utils;

/**
 * Offer acceptance block. The listener fires once the user accepts the offer terms.
 */
public interface IAcceptOfferView {
    /**
     * Show offer accepting block
     */
    void show();

    /**
     * Hide offer accepting block
     */
    void hide();

    void setOnOfferAcceptedListener(OnOfferAcceptedListener listener);

    /**
     * Callback for return user decision about offer terms
     */
    interface OnOfferAcceptedListener{
        void onOfferAccepted();
    }
}
