/*
 * Checks FileUtils.saveToExternalStorage under Robolectric. A plain file name writes the bytes
 * into the public Downloads directory, where they read back byte for byte; a name inside a missing
 * subfolder makes the call return false.
 */
package ae.belvatro.libraryuaepass.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void savesTheBytesToDownloadsOrAnswersFalse() throws Exception {
        byte[] bytes = "site plan".getBytes(StandardCharsets.UTF_8);
        assertTrue(FileUtils.saveToExternalStorage("plan.pdf", bytes));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // No "missing" folder exists under Downloads, so the file cannot be created there.
        assertFalse(FileUtils.saveToExternalStorage("missing/plan.pdf", bytes));
    }
}
