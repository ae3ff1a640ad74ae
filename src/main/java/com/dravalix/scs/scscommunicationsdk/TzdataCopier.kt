package com.dravalix.scs.scscommunicationsdk

import android.content.Context
import java.io.File

/**
 * Returns true only if every tzdata asset copies. An empty asset folder returns true.
 */
internal class TzdataCopier(private val fileHelper: FileUtils2, private val context: Context): () -> Boolean {
    override fun invoke(): Boolean {
        var copied: Boolean

        // Setup the directory path for files.
        val assetPath = "${context.filesDir.path}/tzdata"

        val assets = context.assets
        try {
            // List out the names of the asset files for time zone data.
            val tzFiles = assets.list("tzdata").orEmpty()

            // Create the destination directory
            File(assetPath).mkdirs()

            // Copy each time zone file to its destination.
            copied = true
            for (filename in tzFiles) {
                val src = "tzdata/$filename"
                val dest = "$assetPath/"
                // Uses the non-short-circuit "and", so every file is attempted even after one
                // fails.
                copied = copied and fileHelper.copyAssetToFile(assets, src, dest, filename)
            }
        } catch (ex: Exception) {
            // Any exception, such as a failed asset listing, reports failure. Files already copied
            // are left in place.
            copied = false
        }

        return copied
    }

}
