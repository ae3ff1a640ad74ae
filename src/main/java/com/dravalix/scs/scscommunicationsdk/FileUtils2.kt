/*
 * Reads text files from app assets or internal storage, and copies an asset into a directory on
 * disk.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets

object FileUtils2 {

    fun readTextFile(context: Context, fileName: String, useAssets: Boolean): String {
        // The internal path is filesDir.path with fileName appended directly, so fileName needs
        // its own leading separator, e.g. "/config.json".
        val inputStream =
            if (useAssets) context.assets.open(fileName)
            else FileInputStream(File("${context.filesDir.path}$fileName"))
        val size1 = inputStream.available()
        val buffer = ByteArray(size1)
        inputStream.read(buffer)
        inputStream.close()
        return String(buffer, StandardCharsets.UTF_8)
    }

    fun copyAssetToFile(
        assetManager: AssetManager,
        assetName: String,
        dirPathName: String,
        fileName: String
    ): Boolean {

        // Returns true after a full copy and false if any step throws; an existing destination
        // file is replaced.
        return try {

            File(dirPathName).mkdirs()

            // open the source
            val inputStream = assetManager.open(assetName)

            // dirPathName and fileName are joined without a separator, so dirPathName should end
            // with one.
            val destinationFile = File("$dirPathName$fileName")
            // If exist, delete any previously existing file.
            if (destinationFile.exists()) {
                destinationFile.delete()
            }
            destinationFile.createNewFile()
            val outputStream: OutputStream = FileOutputStream(destinationFile)

            val buf = ByteArray(1024)
            var len: Int
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (inputStream.read(buf).also { len = it } > 0) {
                outputStream.write(buf, 0, len)
            }
            inputStream.close()
            outputStream.flush()
            outputStream.close()

            true

        }
        catch (e: Exception) {
            // If any of the steps throws exception, will end up here.
            false
        }
    }
}
