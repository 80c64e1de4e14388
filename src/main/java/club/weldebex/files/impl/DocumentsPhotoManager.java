/*
 * Stores photos as full-quality JPEG files in the user-account photos folder from
 * ApplicationFilesSettings and finds them again by name. generateFileName links saves to lookups:
 * each ordinary document kind maps to one fixed name, so a new save replaces the old file. Damage
 * photos get a fresh timestamp name on every call, and the caller receives the resulting File.
 */
package club.weldebex.files.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import club.weldebex.files.IDocumentsPhotoManager;
import club.weldebex.files.exceptions.SaveDocumentPhotoException;
import club.weldebex.settings.ApplicationFilesSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentsPhotoManager implements IDocumentsPhotoManager {

	private static final Logger log = LoggerFactory.getLogger(DocumentsPhotoManager.class);
	
	private Context context;
	
	public DocumentsPhotoManager(Context context) {
		this.context = context;
	}


    
	@Override
	public void saveDocumentPhoto(Bitmap bitmap, DocumentType documentType) throws SaveDocumentPhotoException {
		log.debug("saveDocumentPhoto()");
		// Any failure while opening or writing the stream, including a missing folder, is logged
		// and rethrown as SaveDocumentPhotoException carrying only the exception's text.
		File file = new File(ApplicationFilesSettings.getUserAccountPhotosFolder(context), generateFileName(documentType));
		try (FileOutputStream fos = new FileOutputStream(file)) {
	        bitmap.compress(CompressFormat.JPEG, 100, fos);
	        log.debug("Document photo saved: " + file.getAbsolutePath());
	        log.debug("Document photo saved:  w=" + bitmap.getWidth()+ " h=" + bitmap.getHeight());
		} catch (Exception ex) {
			log.error("Document photo not saved: " + file.getAbsolutePath()+". Reason: "+ex.toString());
			throw new SaveDocumentPhotoException(ex.toString());
		}
	}

	@Override
	public File saveDamagePhoto(Bitmap bitmap) throws SaveDocumentPhotoException {
		log.debug("saveDamagePhoto()");
		File file = new File(ApplicationFilesSettings.getUserAccountPhotosFolder(context), generateFileName(DocumentType.DOCUMENT_TYPE_DAMAGE_PHOTO));
		try (FileOutputStream fos = new FileOutputStream(file)) {
	        log.debug("Document photo saved: " + "w=" + bitmap.getWidth()+ " h=" + bitmap.getHeight());
        	bitmap.compress(CompressFormat.JPEG, 100, fos);
	        log.debug("Document photo saved: " + file.getAbsolutePath());
		} catch (Exception ex) {
			log.error("Document photo not saved: " + file.getAbsolutePath()+". Reason: "+ex.toString());
			throw new SaveDocumentPhotoException(ex.toString());
		}
		// The File is returned because its timestamp name cannot be rebuilt later through
		// generateFileName.
		return file;
	}
	
	@Override
	public File getDocumentPhoto(DocumentType documentType) {
		log.debug("getDocumentPhoto()");
		File file = new File(ApplicationFilesSettings.getUserAccountPhotosFolder(context), generateFileName(documentType));
		// A missing file is reported by returning null rather than by throwing, so callers must
		// check the result.
		if(file.exists()){
			log.debug("Return file: "+ file.getAbsolutePath());
			return file;
		} else {
			log.warn("File not found: "+ file.getAbsolutePath());
			return null;
		}
	}
	
	private String generateFileName(DocumentType documentType) {
		if(documentType == DocumentType.DOCUMENT_TYPE_DAMAGE_PHOTO) {
			// Millisecond timestamps give distinct names unless two damage photos are saved within
			// the same millisecond; then the later one overwrites the earlier.
			long now = System.currentTimeMillis();
			return now + ".jpg";
		} else {
			// The enum position becomes the name, so DOCUMENT_TYPE_DRIVING_LICENSE gives 1.jpg;
			// reordering the constants would point lookups at files of another kind.
			return documentType.ordinal() + ".jpg";
		}
	}

}
