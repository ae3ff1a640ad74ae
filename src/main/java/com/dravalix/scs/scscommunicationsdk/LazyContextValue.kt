/*
 * Supplies a named text file's contents on demand, reading the file again each time it is invoked.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.Context

class LazyContextValue(val context: Context, val name: String) : Function0<String?> {
    override fun invoke(): String? {
        return FileUtils2.readTextFile(context, name, false)
    }
}
