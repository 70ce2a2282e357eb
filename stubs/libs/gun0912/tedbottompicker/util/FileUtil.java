// Stand-in for TedBottomPicker's FileUtil (gun0912.ted:tedbottompicker), which is not served here:
// getDocumentCacheDir(Context), the "documents" folder under the app's cache dir, created if missing.
package gun0912.tedbottompicker.util;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    public static final String DOCUMENTS_DIR = "documents";

    private FileUtil() {
    }

    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), DOCUMENTS_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
