/*
 * Mosby view contract for document review: photos sent, confirmed, rejected, send failure or
 * fatal, with no data passed to any of them.
 */
package club.weldebex.presentation.ui.mvpview;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface WaitingDocumentsConfirmMvpView extends MvpView {

    void onAllDocumentsPhotoSent();
    void onDocumentsConfirmed();
    void onDocumentsRejected();
    void fatal();
    void onSendDocumentPhotoFailed();

}
