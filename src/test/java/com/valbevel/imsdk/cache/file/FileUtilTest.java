/*
 * Checks FileUtil's static helpers. These cover size text in 1024-based units with two decimals,
 * and edge cases of extension, file name and MIME lookup. They also cover HEIC conversion to JPEG,
 * which falls back to the input file or to null when it cannot convert.
 */
package com.valbevel.imsdk.cache.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void sizeTextPicksTheLargestWholeUnit() {
        // 1023 stays in bytes, 1536 is 1.5 × 1024 and so shows as 1.50KB, and each further unit up
        // to TB is another factor of 1024.
        assertEquals("1023B", FileUtil.formatSize(1023));
        assertEquals("1.50KB", FileUtil.formatSize(1536));
        assertEquals("2.00MB", FileUtil.formatSize(2L * 1024 * 1024));
        assertEquals("1.00TB", FileUtil.formatSize(1024L * 1024 * 1024 * 1024));
        // With a forced unit, 1024 bytes is far below one GB yet still prints with two decimals as
        // 0.00.
        assertEquals("0.00GB", FileUtil.formatSizeWithUnit(1024, FileUtil.SizeUnit.GB));
        // A negative size gives the Unknown size text.
        assertEquals("Unknown size", FileUtil.formatSize(-1));
    }

    @Test
    public void extensionNameAndMimeRules() {
        // Only the part after the last dot counts, and a trailing dot gives an empty extension.
        assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
        assertEquals("", FileUtil.getExtension("a."));
        assertEquals("b.txt", FileUtil.getFileName("/x/b.txt"));
        // A path ending in a slash comes back whole rather than as an empty name.
        assertEquals("/x/", FileUtil.getFileName("/x/"));
        assertEquals("image/png", FileUtil.getMimeType("A.PNG"));
        // A name ending in aac with no dot still maps to audio/aac.
        assertEquals("audio/aac", FileUtil.getMimeType("voiceaac"));
        // An unknown extension gives null, while an empty name gives an empty string.
        assertNull(FileUtil.getMimeType("a.unknownext"));
        assertEquals("", FileUtil.getMimeType(""));
    }

    /**
     * Native graphics mode lets Bitmap.compress write real PNG bytes that the converter can
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heicIsConvertedToJpgOrFallsBackToTheOriginal() throws Exception {
        assertTrue(FileUtil.isHeic("photo.heic"));
        assertTrue(FileUtil.isHeic("photo.HEIC"));
        File dir = Files.createTempDirectory("heic").toFile();
        File plain = new File(dir, "photo.png");
        // A file that is not HEIC comes back as the same object, unconverted.
        assertSame(plain, FileUtil.convertHeicToJpg(plain));

        File broken = new File(dir, "broken.heic");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // Bytes that cannot be decoded fall back to the same file even under a .heic name.
        assertSame(broken, FileUtil.convertHeicToJpg(broken));

        File image = new File(dir, "image.HEIC");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The .HEIC file really holds a 4 by 4 PNG, which decodes, so conversion can succeed.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A successful conversion gives a new, non-empty path ending in temp.jpg.
        String converted = FileUtil.convertHeicToJpgPath(image.getPath());
        assertNotEquals(image.getPath(), converted);
        assertTrue(converted.endsWith("temp.jpg") && new File(converted).length() > 0);
        // A file that does not exist gives null from the path variant.
        assertNull(FileUtil.convertHeicToJpgPath(new File(dir, "missing.heic").getPath()));
    }
}
