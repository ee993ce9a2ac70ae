/*
 * Writes a byte array to a named file in the public Downloads directory, reporting the outcome as
 * a Boolean instead of throwing.
 */
package ae.belvatro.libraryuaepass.utils

import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object FileUtils {

    private val TAG = FileUtils::class.java.name

    @JvmStatic
    fun saveToExternalStorage(fileName: String, bytes: ByteArray): Boolean {
        var saved = false
        try {
            var myFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            // The name is appended unchecked, so separators in it point into subfolders.
            val destinationPath = myFolder.path + File.separator + fileName
            myFolder = File(destinationPath)
            var outputStream: OutputStream? = null
            try {
                outputStream = FileOutputStream(myFolder)
                outputStream.write(bytes)
                outputStream.flush()
            } catch (e: Exception) {
                // Open or write failures return false, though the finally block still closes the
                // stream first.
                return saved
            } finally {
                outputStream?.close()
            }
            // Only report success once the stream has also been closed cleanly
            saved = true
        } catch (e: IOException) {
        }
        // This is also false when close throws an IOException, which the outer catch swallows.
        return saved
    }
}
