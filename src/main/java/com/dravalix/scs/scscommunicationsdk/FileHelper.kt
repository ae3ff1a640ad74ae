/*
 * Copies the files of one asset folder into app internal storage, and reads a whole file from
 * assets or internal storage as UTF-8 text. copyFromAssetsToInternal builds the destination under
 * filesDir and hands off to copyAssetDirectory. That method creates the directory and calls
 * copyAssetFile for each listed entry. Exceptions in either copy step are caught and turned into a
 * false result instead of propagating.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import javax.inject.Singleton

/**
 * Utility class to perform File based operations
 */
@Singleton
internal class FileHelper (){

    fun copyFromAssetsToInternal(context: Context, from: String, to: String) : Boolean {

        // The path is joined without a separator, so `to` needs a leading slash: "/certs" becomes
        // filesDir + "/certs".
        val toPath = context.filesDir.path + to
        return copyAssetDirectory(context.assets, from, toPath)
    }

    fun getFileContents(context: Context, fileName: String, useAssets: Boolean): String {
        // Read file
        val inputStream: InputStream = if (useAssets) {
            context.assets.open(fileName)
        } else {
            File(context.filesDir.path + fileName).inputStream()
        }
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        return String(buffer, StandardCharsets.UTF_8)
    }

    private fun copyAssetDirectory(assetManager: AssetManager, fromAssetPath: String, toPath: String): Boolean {
        return try {
            var returnValue = true
            val files = assetManager.list(fromAssetPath)
            val destinationFile = File(toPath)
            destinationFile.mkdirs()
            // If list returns null, the !! throws and the catch below returns false.
            for (file in files!!) {
                val assetSrc = "$fromAssetPath/$file"
                // The trailing slash is needed because copyAssetFile appends the file name
                // directly.
                val destDir = "$toPath/"
                // The copy call runs even after an earlier failure, so every file is attempted,
                // and one false makes the overall result false.
                returnValue = returnValue and copyAssetFile(
                    assetManager,
                    assetSrc,
                    destDir,
                    file,
                )
            }
            returnValue
        } catch (e: Exception) {
            false
        }
    }

    // Copy a single file from assets
    private fun copyAssetFile(
        assetManager: AssetManager,
        fromAssetPath: String,
        toDir: String,
        fileName: String,
    ): Boolean {
        return try {
            File(toDir).mkdirs()
            val inputStream = assetManager.open(fromAssetPath)
            val outFile = File(toDir + fileName)
            if (outFile.exists()) {
                outFile.delete()
            }
            outFile.createNewFile()
            val out: OutputStream = FileOutputStream(outFile)
            val buffer = ByteArray(1024)
            var read = inputStream.read(buffer)
            while (read > 0) {
                out.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            inputStream.close()
            out.flush()
            out.close()
            true
        } catch (e: Exception) {
            false
        }
    }

}
