/*
 * Classifies a file by its extension. getTypeName upper-cases the extension for display.
 * getIconRes lower-cases it and picks the document, media or archive icon from the first list that
 * contains it, otherwise the generic icon.
 */
package unnamed;

import com.blankj.utilcode.util.FileUtils;
import com.valbevel.im.chat.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A file's type by its name's extension: the name shown ("PDF", or "FILE" without one) and the
 * icon of its kind (document, media, archive, other).
 */
public class FileTypeUtils {
    private static final List<String> DOCS = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "csv", "md");
    private static final List<String> MEDIA = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "mp4", "mov", "mp3", "m4a", "wav", "aac");
    private static final List<String> ARCHIVES = Arrays.asList("zip", "rar", "7z", "tar", "gz", "apk");

    public static String getTypeName(String fileName) {
        String extension = FileUtils.getFileExtension(fileName);
        // "Report.pdf" gives "PDF"; "README", which has no extension, gives "FILE".
        return extension.isEmpty() ? "FILE" : extension.toUpperCase(Locale.ROOT);
    }

    public static int getIconRes(String fileName) {
        // Lower-casing lets "PHOTO.JPG" match "jpg" in MEDIA; apk counts as an archive.
        String extension = FileUtils.getFileExtension(fileName).toLowerCase(Locale.ROOT);
        if (DOCS.contains(extension)) {
            return R.drawable.ic_file_doc;
        } else if (MEDIA.contains(extension)) {
            return R.drawable.ic_file_media;
        } else if (ARCHIVES.contains(extension)) {
            return R.drawable.ic_file_zip;
        }
        return R.drawable.ic_file_other;
    }
}
