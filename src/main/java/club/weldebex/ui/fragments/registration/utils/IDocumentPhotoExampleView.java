/*
 * Defines a panel that shows an example-photo hint for a document type, optionally in a new style,
 * and reports its OK button press to a registered listener.
 */
package club.weldebex.ui.fragments.registration.utils;

import club.weldebex.files.IDocumentsPhotoManager;

public interface IDocumentPhotoExampleView {
    void show(IDocumentsPhotoManager.DocumentType type, boolean isNewStyle);
    void hide();

    void setOnDocumentPhotoExampleViewInteractListener(OnDocumentPhotoExampleViewInteractListener listener);

    /**
     * Callback for interact (ok btn click)
     */
    interface OnDocumentPhotoExampleViewInteractListener{
        void onDocumentPhotoExampleViewOKBtnClicked();
    }
}
