/*
 * Runs a camera preview through Fotoapparat, captures a photo on a background thread, rotates it
 * upright and passes it to the attached view on the main thread, then uploads JPEG files through
 * RestService. setupFotoapparat must run while the view is attached and exposes a camera view;
 * until then every camera call is a no-op because fotoapparat stays null. onStart and onStop
 * follow the host lifecycle. Upload subscriptions collect in one CompositeDisposable that destroy
 * clears, while results and errors reach the view only if it is still attached.
 */
package club.weldebex.presentation.presenters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

import club.weldebex.application.WeldebexApplication
import club.weldebex.presentation.ui.mvpview.PhotoActivityView
import club.weldebex.rest.RestService
import club.weldebex.rest.entity.PhotoDamageEntry
import club.weldebex.settings.ApplicationSettings

import com.crashlytics.android.Crashlytics
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.selector.*
import io.fotoapparat.view.CameraView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.io.File

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PhotoActivityPresenter : MvpBasePresenter<PhotoActivityView>() {

    /**
     * Null until setupFotoapparat finds an attached view with a camera view; all uses go through
     * ?. so they do nothing before that.
     */
    private var fotoapparat: Fotoapparat? = null
    val log: Logger = LoggerFactory.getLogger(PhotoActivityPresenter::class.java)

    /**
     * Together these give the pixel threshold used by optimalResolution: 2048 * 1536 = 3,145,728
     * pixels.
     */
    private val PHOTO_MAX_WIDTH = 2048
    private val PHOTO_MAX_HEIGHT = 1536

    private var frontPosition = true

    private val cameraConfiguration2 = CameraConfiguration(
            firstAvailable(autoFlash(), torch(), off()),
            firstAvailable(continuousFocusPicture(), autoFocus(), fixed(), macro(), infinity()),
            manualJpegQuality(90)
                    ,manualExposure(0)
                    ,null
                    ,highestFps()
                    ,firstAvailable(auto(), hz50(), hz60(), none())
                    ,highestSensorSensitivity()
            , this::optimalResolution
            , this::optimalResolution
    )

    /**
     * Applied through switchTo in setupFotoapparat, not at construction; focus and flash take the
     * first mode the device supports, in the listed order.
     */
    private val cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(standardRatio(this::optimalResolution))
            .focusMode(firstAvailable(continuousFocusPicture(), autoFocus(), fixed(), macro(), infinity()))
            .flash(firstAvailable(
                    autoFlash(),
                    autoRedEye(),
                    torch(),
                    off()
            ))
            .previewFpsRange(highestFps())
            .sensorSensitivity(highestSensorSensitivity())
            .frameProcessor(null)
            .build()

    private val restService = RestService()

    private val disposables = CompositeDisposable()

    /**
     * Disposing pending uploads stops their callbacks from reaching the view after the presenter
     * is destroyed.
     */
    override fun destroy() {
        super.destroy()
        disposables.dispose()
    }

    private fun createFotoapparat(context: Context,cameraView: CameraView,  frontPosition: Boolean): Fotoapparat {

        val iLensPositionSelector = if (frontPosition) front() else back()

        // Built with the library default configuration; the custom cameraConfiguration replaces it
        // immediately afterwards through switchTo.
        return Fotoapparat(
                context = context,
                view = cameraView,
                lensPosition = iLensPositionSelector,
                scaleType = ScaleType.CenterCrop,
                cameraConfiguration = CameraConfiguration.default(),
                cameraErrorCallback = {
                    log.error("CameraException ", it)
                    Crashlytics.logException(it)
                }


        )

    }

    fun setupFotoapparat(context: Context, frontPosition: Boolean){
        this.frontPosition = frontPosition
        try{
            // Runs only with an attached view whose getCameraView is non-null; otherwise an
            // earlier fotoapparat, if any, is kept.
            ifViewAttached { view ->
                view.getCameraView()?.let { cameraView ->
                    fotoapparat = createFotoapparat(context, cameraView,frontPosition)
                    // Switches to the same lens as the constructor so that cameraConfiguration
                    // takes effect.
                    fotoapparat?.switchTo(if (frontPosition)  front() else back(), cameraConfiguration)
                }

            }
        }catch (e :java.lang.Exception){
            Crashlytics.logException(e)
            log.error("", e )
        }


    }

    fun onStart(){
        fotoapparat?.start()

    }
    fun onStop(){
        fotoapparat?.stop()
    }

    fun takePhoto() {
        log.debug("takePhoto...")

        // Returns at once; the bitmap arrives later through whenDone.
        Thread(Runnable {
            takeInThread()
        }).start()
        log.debug("..takePhoto")

    }

    fun takeInThread(){
        log.debug("takeInThread...")
        try {
            // Any null link in the chain silently skips the capture; whenDone may still receive a
            // null photo, which it only logs.
            fotoapparat?.takePicture()?.toBitmap()?.whenAvailable(this::whenDone)
        }catch (e :java.lang.Exception){
            Crashlytics.logException(e)
            log.error("", e )
        }
        log.debug("...takeInThread")

    }

    @SuppressLint("CheckResult")
    private fun whenDone(bitmapPhoto: BitmapPhoto?) {
        try {
            if (bitmapPhoto != null){
                // Turns the bitmap by the negative of its reported rotation, e.g. rotationDegrees
                // 90 gives -90; if RotateBitmap returns null the unrotated bitmap is used instead.
                val bmpRotated = RotateBitmap(bitmapPhoto.bitmap, -bitmapPhoto.rotationDegrees.toFloat()) ?: bitmapPhoto.bitmap
                // View callbacks touch UI, so delivery is moved to the main thread; this
                // subscription is not stored in disposables.
                val single = Single.just(bmpRotated).observeOn(AndroidSchedulers.mainThread())

                single.subscribe({ onSuccessPhoto(it)}, {onErrorPhoto(it)})
            }else{
                Crashlytics.log("whenDone( bitmapPhoto == null )")
                log.error("whenDone( bitmapPhoto == null )" )
            }
        }catch (e: Exception){
            Crashlytics.logException(e)
            log.error("", e )
        }
    }


    private fun RotateBitmap(source: Bitmap, angle: Float): Bitmap? {
        try {
            val matrix = Matrix()
            matrix.postRotate(angle)
            // Copies the whole source area through the rotation matrix with filtering on.
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }catch (e :java.lang.Exception){
            Crashlytics.logException(e)
            log.error("", e )
        }
        return null
    }

    private fun onSuccessPhoto(bmpRotated: Bitmap){
        ifViewAttached { view ->
            view.onPhotoReady(bmpRotated)
        }

    }

    private fun onErrorPhoto(e: Throwable){
        Crashlytics.logException(e)
        log.error("", e )

    }

    /**
     * Credentials are read from settings on every call, so a changed account applies to the next
     * upload.
     */
    fun sendPhotoAsDoc(fileJpeg: File, documentId :Int){
        val context = WeldebexApplication.getInstance()
        val accountID =  ApplicationSettings.getAccountID(context)
        val accountKey =  ApplicationSettings.getAccountKey(context)


        val completable = restService.uploadDocumentsPhoto(accountID, accountKey, documentId, fileJpeg )
        // Success and failure both report to the view; the disposable is kept so destroy can
        // cancel the upload.
        val disposable = completable.subscribe({onSuccessSendDoc()}, {onErrorSend(it)})

        disposables.add(disposable)


    }

    private fun onSuccessSendDoc(){
        log.debug("sendPhotoAsDoc completed" )

        ifViewAttached { view ->
            view.onSuccessSend()
        }
    }

    fun sendPhoto(fileJpeg: File){
        val context = WeldebexApplication.getInstance()
        // This endpoint takes the account ID as a string, unlike uploadDocumentsPhoto.
        val accountID =  ApplicationSettings.getAccountID(context).toString()
        val accountKey =  ApplicationSettings.getAccountKey(context)


        val photoDamageEntry = restService.uploadDamagePhoto(accountID, accountKey, fileJpeg )

        val disposable = photoDamageEntry.subscribe({onSuccessSend(it)}, {onErrorSend(it)})

        disposables.add(disposable)
    }

    private fun onSuccessSend(photoDamageEntry: PhotoDamageEntry){
        log.debug("onSuccessSend {}",photoDamageEntry )

        ifViewAttached { view ->
            view.onSuccessSend()
        }

    }

    /**
     * Shared by both uploads, so the view cannot tell a document failure from a damage photo
     * failure.
     */
    private fun onErrorSend(e: Throwable) {
        Crashlytics.logException(e)
        log.error("onErrorDamage {}",e )

        ifViewAttached { view ->
            view.onErrorSend()
        }


    }

    // Picks the smallest resolution that is at least PHOTO_MAX_WIDTH * PHOTO_MAX_HEIGHT pixels
    private fun optimalResolution(list: Iterable<Resolution>?): Resolution? {
        // If no resolution reaches the threshold, the first one listed is returned.
        if (list == null) return null

        val minimumImageSize = PHOTO_MAX_WIDTH * PHOTO_MAX_HEIGHT

        // An empty iterable makes next() throw NoSuchElementException.
        var selectedSize = list.iterator().next()

        for (size in list) {
            log.debug("Supported Size  width: {} height: {}",size.width,size.height)
            // Example: for 1920x1080, 4000x3000, 2592x1944, the start 1920x1080 is below
            // 3,145,728, so 4000x3000 replaces it; then 2592x1944 (5,038,848) is smaller than
            // 12,000,000 and wins.
            if (size.width * size.height >= minimumImageSize &&
                    (selectedSize.width * selectedSize.height < minimumImageSize ||
                    selectedSize.width * selectedSize.height > size.width * size.height)) {
                selectedSize = size
            }
        }

        log.debug("selectedSize Size: width: {} height: {}",selectedSize.width,selectedSize.height)
        return selectedSize
    }

}

/**
 * Создание логгера для заданного класса.
 */
inline fun <reified T> T.logger(): Logger = LoggerFactory.getLogger(T::class.java)
