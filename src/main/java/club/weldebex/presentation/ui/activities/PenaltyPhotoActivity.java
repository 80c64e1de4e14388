/*
 * Shows the photos attached to one penalty in a single image view and cycles through them when the
 * image is tapped. onCreate reads the "BILL_ID" extra and asks the presenter for the photos. The
 * presenter answers through showPhoto or showError. The image stays hidden until a non-empty list
 * of bitmaps arrives.
 */
package club.weldebex.presentation.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import club.weldebex.R;
import club.weldebex.presentation.presenters.PenaltyPhotoPresenter;
import club.weldebex.presentation.ui.mvpview.PenaltyPhotoView;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PenaltyPhotoActivity extends MvpActivity<PenaltyPhotoView, PenaltyPhotoPresenter> implements PenaltyPhotoView {
    private static final Logger log = LoggerFactory.getLogger(PenaltyPhotoActivity.class);
    private ImageView imageViewPhoto;
    private List<Bitmap> bitmaps;
    private int bitmapIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalty_photo);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.penalty_photo));
        }
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        imageViewPhoto = findViewById(R.id.imageViewPhoto);
        // Hidden at start so nothing can be tapped before showPhoto has a bitmap to show.
        imageViewPhoto.setVisibility(View.GONE);
        imageViewPhoto.setOnClickListener(view -> nextImage());

        String penaltyId = getIntent().getStringExtra("BILL_ID");
        // A missing or empty id only logs an error; no request is made and the image stays hidden.
        if (penaltyId != null && penaltyId.length() > 0) {
            presenter.requestPenaltyPhoto(penaltyId);
        } else {
            log.error("wrong penalty Id !");
        }
    }

    @Override
    public PenaltyPhotoPresenter createPresenter() {
        return new PenaltyPhotoPresenter();
    }

    @Override
    public void showPhoto(List<Bitmap> bitmaps) {
        log.debug("ShowPhoto");
        // The list is stored even when null or empty, because nextImage reads this field.
        this.bitmaps = bitmaps;
        if (this.bitmaps != null && !this.bitmaps.isEmpty()) {
            // bitmapIndex is not reset here, so a repeated call shows the bitmap at the current
            // index rather than the first.
            imageViewPhoto.setImageBitmap(bitmaps.get(bitmapIndex));
            imageViewPhoto.setVisibility(View.VISIBLE);
        }
    }

    private void nextImage() {
        // Prefix increment, then modulo, wraps around the list: with 3 bitmaps and index 2, the
        // index becomes 3 % 3 = 0.
        bitmapIndex = ++bitmapIndex % bitmaps.size();
        imageViewPhoto.setImageBitmap(bitmaps.get(bitmapIndex));

    }

    @Override
    public void showError() {
        log.debug("showError");
        // On error only the image is hidden; the stored list and index are kept.
        imageViewPhoto.setVisibility(View.GONE);
    }
}
