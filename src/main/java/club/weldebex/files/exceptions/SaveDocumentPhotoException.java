/*
 * Checked exception for a failed photo write, carrying only a text message.
 */
package club.weldebex.files.exceptions;

public class SaveDocumentPhotoException extends Exception {

	public SaveDocumentPhotoException(String message) {
		super(message);
	}


}
