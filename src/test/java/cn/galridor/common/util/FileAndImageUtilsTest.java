/*
 * Checks FileUtils and ImageUtils under the app's external files dir: getDirPath creates and
 * returns a folder named by its argument, md5 gives lower-case hex or null for a missing file,
 * deleteFile removes a file named by folder, subfolder and name, and a bitmap written by
 * saveBitmap loads back through ImageUtils from the same name parts.
 */
package cn.galridor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One folder per app name: what FileUtils writes, ImageUtils reads back. */
@RunWith(RobolectricTestRunner.class)
public class FileAndImageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dirIsCreatedUnderExternalFilesDir() {
        String dir = FileUtils.getDirPath(context, "Xuxukou");
        assertEquals(new File(context.getExternalFilesDir(null), "Xuxukou").getAbsolutePath(), dir);
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void md5OfKnownFileIsLowerHex() throws Exception {
        File file = new File(FileUtils.getDirPath(context, "Feeder"), "feeder.hex");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        // The standard MD5 of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.md5(file));
        // A missing file gives null rather than an exception.
        assertNull(FileUtils.md5(new File(file.getParent(), "missing")));
    }

    @Test
    public void deleteFileRemovesSubdirEntry() throws Exception {
        File file = new File(FileUtils.getDirPath(context, "Xuxukou") + "/DEF/avatar");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        FileUtils.deleteFile(context, "Xuxukou", "DEF", "avatar");
        assertFalse(file.exists());
    }

    @Test
    public void savedBitmapLoadsAsDrawableAndMissingFileGivesNull() {
        // Null before anything is saved under that name.
        assertNull(ImageUtils.loadDrawable(context, "Xuxukou", "head_portrait_7"));
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileUtils.saveBitmap(FileUtils.getDirPath(context, "Xuxukou") + "/head_portrait_7", bitmap);
        assertNotNull(ImageUtils.loadDrawable(context, "Xuxukou", "head_portrait_7"));

        FileUtils.saveBitmap(FileUtils.getDirPath(context, "Feeder") + "/123/launchScreen", bitmap);
        assertNotNull(ImageUtils.loadDrawable(context, "Feeder", "123", "launchScreen"));
        // Width 8 matches the saved bitmap, so loading does not rescale it.
        assertEquals(8, ImageUtils.loadDrawable(context, "Feeder", "123", "launchScreen").getIntrinsicWidth());
    }
}
