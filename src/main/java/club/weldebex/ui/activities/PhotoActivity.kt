/*
 * Runs a document-photo screen that switches between three panels, only one visible at a time: the
 * live camera, a preview of the shot, and a sending-status panel with Finish and Next buttons. The
 * presenter takes the picture and returns the bitmap through onPhotoReady, which stores it and
 * shows the preview. Confirming saves the bitmap as a JPEG on a background thread and passes the
 * file to the presenter, which reports back through onSuccessSend or onErrorSend. An "updatePhoto"
 * id from the launching intent sends uploads through the variant that takes that id.
 */
package club.weldebex.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import club.weldebex.R
import club.weldebex.files.exceptions.SaveDocumentPhotoException
import club.weldebex.presentation.presenters.PhotoActivityPresenter
import club.weldebex.presentation.ui.mvpview.PhotoActivityView
import club.weldebex.settings.ApplicationFilesSettings
import club.weldebex.utils.NetUtils

import com.hannesdorfmann.mosby3.mvp.MvpActivity

import io.fotoapparat.view.CameraView

import java.io.File
import java.io.FileOutputStream

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PhotoActivity : MvpActivity<PhotoActivityView, PhotoActivityPresenter>(), PhotoActivityView {

    private val log: Logger? = LoggerFactory.getLogger(PhotoActivity::class.java)

    /**
     * Taken from the "updatePhoto" extra and left at 0 when the key is absent; only a value above
     * 0 sends uploads through sendPhotoAsDoc.
     */
    private var updatePhotoId: Int = 0

    private var textState: TextView? = null
    private var btnFinish: Button? = null
    private var btnNext: Button? = null

    // Виды для  просмотра результата камеры
    private var cameraLayout: View? = null
    private var previewLayout: View? = null
    private var controlLayout: View? = null

    // Фотоаппарат
    private var cameraView: CameraView? = null

    // Изображение с камеры и его предварительный просмотр
    private var photoPreviewImg: ImageView? = null

    // Кнопки для подтверждения или отклонения фотографии.
    private var rejectPhotoBtn: Button? = null
    private var confirmPhotoBtn: Button? = null

    /**
     * Last bitmap delivered by onPhotoReady, read later on the saver thread; rejecting a shot does
     * not clear it, so only the next onPhotoReady replaces it.
     */
    private var takenPhoto: Bitmap? = null

    /**
     * Count of successful uploads reported through onSuccessSend; once it is above 0,
     * showControlPanel shows the Finish button.
     */
    private var completedPhoto = 0

    override fun createPresenter(): PhotoActivityPresenter {
        return PhotoActivityPresenter()
    }

    override fun getCameraView(): CameraView? {
        return cameraView
    }

    /**
     * Marks the result as cancelled, then finishes after a 100 ms delay posted through a Handler
     * bound to the calling thread's looper.
     */
    private fun goBack() {
        setResult(RESULT_CANCELED) // Передаем флаг о том, что изменений не произошло

        val handler = Handler()
        handler.postDelayed({ finish() }, 100)
    }

    /**
     * Installs the toolbar as the action bar and replaces its title with a custom view, where
     * subject overrides the default finish_photo text. A failure in setSupportActionBar is only
     * logged, and the custom view is still applied to any action bar that exists.
     */
    private fun configureToolBar(subject: String? = null) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        try {
            setSupportActionBar(toolbar)

            val ab = this.supportActionBar
            ab?.setHomeAsUpIndicator(R.drawable.back_arrow)

        } catch (e: Exception) {
            log?.error("ActionBar {}", e)
        }

        val ab = this.supportActionBar

        ab?.run {
            this.setCustomView(R.layout.action_bar_custom)
            val abView = this.customView


            val abTitle: TextView? = abView.findViewById(R.id.txt_title)
            if (subject != null) {
                abTitle?.text = subject
            } else {
                abTitle?.text = this@PhotoActivity.getString(R.string.finish_photo)
            }

            (abView.findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener {
                log?.debug("imageBack.setOnClickListene")
                // The custom back arrow leaves the screen through the same cancel path, so the
                // caller receives RESULT_CANCELED.
                goBack()
            }


            this.setDisplayShowCustomEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        log?.debug("omCreate")


        // Expects the launching intent to carry an extras bundle, and the mode depends on whether
        // the key is present: for example, updatePhoto=7 gives updatePhotoId 7 and the update
        // title, while no key leaves 0 and the default title.
        intent.let { intent ->
            if (intent.extras!!.containsKey("updatePhoto")) {
                updatePhotoId = intent.extras!!.getInt("updatePhoto")
                configureToolBar("Обновление документов")
            } else {
                configureToolBar()
            }
        }

        textState = findViewById(R.id.textState)

        btnFinish = findViewById(R.id.buttonFinish)
        btnFinish?.setOnClickListener {
            onButtonFinish()
        }

        btnNext = findViewById(R.id.buttonNext)
        btnNext?.setOnClickListener {
            onButtonNext()
        }

        cameraLayout = findViewById(R.id.take_document_photo_view_root)
        previewLayout = findViewById(R.id.document_photo_preview_template_view_root)
        controlLayout = findViewById(R.id.controlLayout)

        // Получаем View, на котором будет показано превью, получаемое с фотоаппарата
        cameraView = findViewById(R.id.camera_view)

        val takePhotoBtn: ImageView? = cameraLayout?.findViewById(R.id.take_document_photo_btn_take_photo)
        // The presenter takes the picture, and the bitmap comes back later through onPhotoReady.
        takePhotoBtn?.setOnClickListener { presenter.takePhoto() }

        val switchCameraBtn: ImageView? = cameraLayout?.findViewById(R.id.take_document_photo_btn_switch_camera)
        // Only one camera is offered, so the switch control stays hidden.
        switchCameraBtn?.visibility = View.GONE

        photoPreviewImg = findViewById(R.id.document_photo_preview_template_img_photo)
        rejectPhotoBtn = findViewById(R.id.document_photo_preview_template_btn_reject)
        rejectPhotoBtn?.setOnClickListener { onPhotoRejected() }

        confirmPhotoBtn = findViewById(R.id.document_photo_preview_template_btn_confirm)
        confirmPhotoBtn?.setOnClickListener { onPhotoConfirmed() }

        // Runs after cameraView is assigned, so getCameraView already returns the found view when
        // the presenter sets up the camera.
        presenter.setupFotoapparat(this, false)
        showCameraPreview()
    }

    /**
     * Each show method hides the other two panels first, which keeps exactly one of camera,
     * preview and control visible.
     */
    private fun showCameraPreview() {
        hidePreview()
        hideControlPanel()
        cameraLayout?.visibility = View.VISIBLE
    }

    private fun showPreview(photo: Bitmap) {
        hideControlPanel()
        hideCameraPreview()
        photoPreviewImg?.scaleType = ImageView.ScaleType.CENTER_CROP
        photoPreviewImg?.setImageBitmap(photo)
        previewLayout?.visibility = View.VISIBLE
    }

    /**
     * Entered when an upload starts, so the status text resets to sending.
     */
    private fun showControlPanel() {
        hidePreview()
        hideCameraPreview()
        textState?.text = getString(R.string.photo_sending)
        controlLayout?.visibility = View.VISIBLE
        // Finish appears only if an earlier photo was already sent: completedPhoto 0 hides it, and
        // 1 or more shows it.
        if (completedPhoto > 0)
            btnFinish?.visibility = View.VISIBLE
        else
            btnFinish?.visibility = View.GONE
    }

    private fun hideControlPanel() {
        controlLayout?.visibility = View.GONE
    }

    private fun hideCameraPreview() {
        cameraLayout?.visibility = View.GONE
    }

    private fun hidePreview() {
        previewLayout?.visibility = View.GONE
    }

    /**
     * Forwards start and stop to the presenter after the framework's own handling.
     */
    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    fun onPhotoRejected() {
        showCameraPreview()
    }

    fun onPhotoConfirmed() {
        // When offline, the shot is neither saved nor sent and the camera panel returns.
        if (!NetUtils.isOnline()) {
            showCameraPreview()
            return
        }

        showControlPanel()
        // File writing and JPEG compression run on a new thread so they do not block the UI thread
        // while the status panel is showing.
        val photoSaver = Thread(Runnable {
            onPhotoConfirmedSync()
        })
        photoSaver.start()
    }

    /**
     * Runs on the saver thread, so its only direct UI change goes through runOnUiThread. A null
     * takenPhoto does nothing and leaves the status panel showing.
     */
    fun onPhotoConfirmedSync() {
        log?.debug("onPhotoConfirmedSync")
        try {
            if (takenPhoto != null) {
                val photo =
                    takenPhoto ?: throw NullPointerException() // Сделали проверку на null, но "умный" каст все равно спрашивает.
                // A failed write throws SaveDocumentPhotoException, so no upload is started.
                savePhoto(photo)?.let { file ->
                    if (updatePhotoId > 0) {
                        // For example, a screen opened with updatePhoto=7 sends the file together
                        // with id 7 instead of as a new photo.
                        presenter.sendPhotoAsDoc(file, updatePhotoId)
                    } else {
                        presenter.sendPhoto(file)
                    }
                }
            }
        } catch (e: SaveDocumentPhotoException) {
            log?.error("SaveDocumentPhotoException {}", e)
            runOnUiThread { showCameraPreview() }
        }
    }

    override fun onPhotoReady(photo: Bitmap) {
        takenPhoto = photo
        showPreview(photo)
    }

    fun onButtonFinish() {
        val intent = Intent()
        intent.putExtra("RESULT", "Result")
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Returns to the camera for another shot; takenPhoto keeps the old bitmap until the next
     * onPhotoReady.
     */
    fun onButtonNext() {
        showCameraPreview()
    }

    /**
     * Writes the bitmap as a JPEG into the user account photos folder and returns that file. In
     * this code it never returns null, because failures throw instead.
     */
    fun savePhoto(photo: Bitmap): File? {


        // Формируем имя файла с фотографией на основе метки времени.
        log?.debug("saveDamagePhoto()")
        // The file is named after the current epoch milliseconds, for example 1234567.jpg.
        val photoFileName = String.format("%d.jpg", System.currentTimeMillis())
        val photoFile = File(ApplicationFilesSettings.getUserAccountPhotosFolder(this), photoFileName)

        return try {
            // use closes the stream even when compress throws. Any exception turns into a
            // SaveDocumentPhotoException.
            FileOutputStream(photoFile).use { out ->
                log?.debug("Document photo saved: w=${photo.width} h=${photo.height}")
                // A quality of 100 asks for the highest JPEG quality, which favours image detail
                // over file size.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out)
                log?.debug("Document photo saved: ${photoFile.absolutePath}")
                photoFile
            }
        } catch (e: Exception) {
            log?.error("Document photo not saved: ${photoFile.absolutePath}. Reason: ${e.toString()}")
            throw SaveDocumentPhotoException(e.toString())
        }
    }

    /**
     * Shows Finish right away, because at least one photo has now been sent, and counts the
     * success for later showControlPanel calls.
     */
    override fun onSuccessSend() {
        btnFinish?.visibility = View.VISIBLE
        completedPhoto++
        textState?.text = getString(R.string.photo_sent)
    }

    /**
     * Only the status text changes, and the control panel stays visible, so Next still leads back
     * to the camera.
     */
    override fun onErrorSend() {
        log?.debug("onSuccessSend")
        textState?.text = getString(R.string.photo_failed)
    }


}
