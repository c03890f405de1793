package torrera;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers for finding files.
 */
public class FileUtil {

    /**
     * Returns the URL of the file at the given path, or null where there is no such file.
     *
     * @param name  The path of the file.
     *
     * @return      The file's URL, or null.
     */
    public static URL getFileUrl(String name) {
        File file = new File(name);
        if (!file.isFile()) return null;
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
