/*
 * Contract for storing photos as files and finding them again by kind. DocumentType names each
 * kind, and the damage kind has its own save method, which returns the file it wrote.
 */
package club.weldebex.files;

import android.graphics.Bitmap;

import club.weldebex.files.exceptions.SaveDocumentPhotoException;

import java.io.File;

public interface IDocumentsPhotoManager {
	public enum DocumentType {
		DOCUMENT_TYPE_DAMAGE_PHOTO,
		DOCUMENT_TYPE_DRIVING_LICENSE,
		DOCUMENT_TYPE_PASSPORT_MAIN,
		DOCUMENT_TYPE_PASSPORT_SECOND,
		DOCUMENT_TYPE_BANK_CARD
	}
	
	void saveDocumentPhoto(Bitmap bitmap, DocumentType documentType) throws SaveDocumentPhotoException;
	
	File saveDamagePhoto(Bitmap bitmap) throws SaveDocumentPhotoException; 
	
    File getDocumentPhoto(DocumentType documentType);
    
}
