/*
 * Mosby view contract that shows a list of bitmaps, or an error with no details.
 */
package club.weldebex.presentation.ui.mvpview;

import android.graphics.Bitmap;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

public interface PenaltyPhotoView extends MvpView{

    void showError();
    void showPhoto(List<Bitmap> photos);

}
