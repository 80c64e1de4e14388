/*
 * Fills and shows a hint panel for photographing a document. The title is built from string
 * resources chosen by document type and, for driving licenses, by isNewStyle. Parts of the title
 * are styled bold or underlined through spans on a SpannableStringBuilder. The OK button is
 * forwarded to the registered listener, and hide only changes visibility.
 */
package club.weldebex.ui.fragments.registration.utils.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import club.weldebex.R;
import club.weldebex.files.IDocumentsPhotoManager;
import club.weldebex.ui.fragments.registration.utils.IDocumentPhotoExampleView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentPhotoExampleView implements IDocumentPhotoExampleView, View.OnClickListener {
    private final static Logger log = LoggerFactory.getLogger(DocumentPhotoExampleView.class);

    //region Vies
    private View rootView;
    private TextView titleTxt;
    private Button okBtn;
    //endregion

    //region Context
    Context context;
    //endregion

    private OnDocumentPhotoExampleViewInteractListener onDocumentPhotoExampleViewInteractListener;

    /**
     * The context is stored first for the getString calls in show; views are found inside
     * parentView, and okBtn must exist because a listener is set on it.
     */
    public DocumentPhotoExampleView(Context context, View parentView) {
        initStrings(context);

        this.rootView = parentView.findViewById(R.id.document_photo_example_template_view_root);
        this.titleTxt = parentView.findViewById(R.id.document_photo_example_template_txt_title);
        this.okBtn = parentView.findViewById(R.id.document_photo_example_template_btn_ok);

        this.okBtn.setOnClickListener(this);
    }

    private void initStrings(Context context){
        this.context = context;
    }

    @Override
    public void show(IDocumentsPhotoManager.DocumentType type, boolean isNewStyle) {


        // A type that no case matches leaves the builder empty, which clears the title; a null
        // type throws NullPointerException at the switch.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString;
        switch (type) {
            case DOCUMENT_TYPE_PASSPORT_MAIN:
                // The passport pages and the old license style follow one pattern: plain lead text
                // plus a space, a bold middle part, then plain trailing text.
                builder.append(context.getString(R.string.photo_psp_preview1) + " ");
                spannableString = new SpannableString(context.getString(R.string.photo_psp_preview2));
                // The span runs from 0 to the part's full length, so it covers the whole part and
                // nothing appended later.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                builder.append(spannableString);
                builder.append(context.getString(R.string.photo_psp_preview3));
                break;

            case DOCUMENT_TYPE_PASSPORT_SECOND:
                builder.append(context.getString(R.string.photo_reg_preview1) + " ");
                spannableString = new SpannableString(context.getString(R.string.photo_reg_preview2));
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                builder.append(spannableString);
                builder.append(context.getString(R.string.photo_reg_preview3));
                break;

            case DOCUMENT_TYPE_DRIVING_LICENSE:
                // isNewStyle only matters for licenses. The new style ends with a bold part plus a
                // space, then a part that is both underlined and bold.
                if(isNewStyle) {
                    builder.append(context.getString(R.string.photo_lic2x1) + " ");
                    spannableString = new SpannableString(context.getString(R.string.photo_lic2x2) + " ");
                    // The bold span also covers the added space, since the length is taken after
                    // the concatenation.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                    builder.append(spannableString);

                    spannableString = new SpannableString(context.getString(R.string.photo_lic2x3));
                    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                    builder.append(spannableString);
                }
                else{
                        builder.append(context.getString(R.string.photo_lic1_preview1) + " ");
                        spannableString = new SpannableString(context.getString(R.string.photo_lic1_preview2));
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                        builder.append(spannableString);
                        builder.append(context.getString(R.string.photo_lic1_preview3));
                }
                break;

            case DOCUMENT_TYPE_BANK_CARD:
                // Unlike the other cases, no space is added after the lead text, so any spacing
                // must come from the resource itself.
                builder.append(context.getString(R.string.photo_lic2_preview1));
                spannableString = new SpannableString(context.getString(R.string.photo_lic2_preview2) + " ");
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                builder.append(spannableString);

                spannableString = new SpannableString(context.getString(R.string.photo_lic2_preview3));
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                builder.append(spannableString);
                break;
        }

        // Replaces any earlier title, so showing a second type keeps no text from the first.
        this.titleTxt.setText(builder);

        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setOnDocumentPhotoExampleViewInteractListener(OnDocumentPhotoExampleViewInteractListener listener) {
        this.onDocumentPhotoExampleViewInteractListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only okBtn registers this listener, so every click here is the OK button; nothing
        // happens when no listener is set.
        if(this.onDocumentPhotoExampleViewInteractListener != null) this.onDocumentPhotoExampleViewInteractListener.onDocumentPhotoExampleViewOKBtnClicked();
    }
}
