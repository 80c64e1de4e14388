package club.weldebex.ui.fragments.registration.utils;

/**
 * Contract block. show takes the contract HTML, and the listener reports whether the user confirms
 * or rejects.
 */
public interface IAcceptContractView {
    void show(String contractText);
    void hide();

    void setOnContractAcceptedListener(OnContractAcceptedListener listener);
    /**
     * Callback for return user decision about contract terms
     */
    interface OnContractAcceptedListener{
        void onContractAccepted();
        void onContractRejected();
    }
}
