package club.weldebex.settings;

import android.content.Context;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Содержит настройки для работы с файлами приложения.
 */
public class ApplicationFilesSettings {

    private static final Logger log = LoggerFactory.getLogger(ApplicationFilesSettings.class);

    static final String USER_ACCOUNT_FOLDER_NAME = "user_account_photos";
    static final String USER_PHOTO_FILES_PREFIX = "user_account_photo_";


    /**
     * @param from контекст из которого происходит операция
     * @return внутрення папка программы, такая же как и Context.getFilesDir()
     */
    public static File getApplicationInternalStorage(Context from) {

        // The result of mkdirs is not checked, so the folder is returned even if it could not be
        // created.
        File rootFolder = from.getFilesDir();

        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        return rootFolder;
    }

    /**
     * Creates the photos folder on first use.
     */
    public static File getUserAccountPhotosFolder(Context fromContext) {
        File result = new File(getApplicationInternalStorage(fromContext), USER_ACCOUNT_FOLDER_NAME);

        if (!result.exists()) {
            result.mkdirs();
        }

        return result;
    }


    /**
     * Выводит в лог все содержимое внутренней папки приложения, такой же как и Context.getFilesDir()
     *
     * @param from контекст из которого происходит операция
     */
    public static void printApplicationInternalRootFolder(Context from) {
        File rootFolder = getApplicationInternalStorage(from);

        printFolderInputs(rootFolder);
    }

    /**
     * Рекурсивный метод для вывода всех найденых элементов папки в лог отладки
     */
    private static void printFolderInputs(File currentFolder) {
        File[] foundFiles = currentFolder.listFiles();

        for (int i = 0; i < foundFiles.length; i++) {
            if (foundFiles[i].isDirectory()) {
                printFolderInputs(foundFiles[i]);
            } else {
                log.debug("{}", foundFiles[i].getAbsolutePath());
            }
        }
    }


    /**
     * Метод возвращает объект File, который является ссылкой на фотографию аккаунта,
     * расположенной во внутренней папке приложения под номером photoNumber.
     * Метод возвращает созданный объект File, при этом, никаких файлов не создает.
     *
     * @param context контекст из которого произодится операция
     * @param photoNumber номер фотограффии
     * @return объект File, который является ссылкой на файл с фотографией
     */
    public static File getAccountPhotoFile(Context context, int photoNumber) {
        // For photoNumber 3 this gives user_account_photos/user_account_photo_3.png. No photo file
        // is created, but the folder is created if it is missing.
        return new File(getUserAccountPhotosFolder(context), USER_PHOTO_FILES_PREFIX+photoNumber+".png");
    }
}
