/*
 * Turns controller definition JSON into org.json objects and handles its checksum. readJsonObject
 * and readJsonArray call each other to copy a JsonReader stream, and loadControllerDefinition
 * applies that to a whole file. readChecksum fetches the stored top-level "checksum", and
 * computeChecksum hashes the raw text that starts at the first brace after the
 * "controllerDefinition" key. Each method that takes a BufferedReader closes it.
 */
package com.dravalix.scs.scscommunicationsdk

import android.util.JsonReader
import android.util.JsonToken
import java.io.BufferedReader
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

internal object ControllerDefinitionJson {

    /**
     * Reads 100 chars at a time and drops carriage returns, tabs and newlines (spaces stay) before
     * searching or hashing UTF-8 bytes. Example: if the stripped text arrives as
     * {"controllerDefinition":{"a":1 then ,"b":2}}, the first piece kept is {"a":1. The second is
     * trimmed of its last char, so the digest covers {"a":1,"b":2}. Errors inside are logged and
     * give null.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    internal fun computeChecksum(reader: BufferedReader): String? {
        var checksum: String? = null
        reader.use {
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = CharArray(100)
            val charText = StringBuilder()
            var controllerDefinition: String? = null
            var start: Int? = null
            try {
                var charsRead: Int
                while (reader.read(buffer).also { charsRead = it } != -1) {
                    for (i in 0 until charsRead) {
                        if ((buffer[i] != '\r') && (buffer[i] != '\t') && (buffer[i] != '\n')) {
                            charText.append(buffer[i])
                        }
                    }
                    // Until a start is found, charText keeps growing across chunks, so a key or
                    // brace split over a chunk boundary is found on a later pass.
                    if (start == null) {
                        // look for start
                        start = charText.indexOf("controllerDefinition").let { if (it == -1) null else it }
                        if (start != null) {
                            // If the key is present but no brace follows yet, start returns to
                            // null and the search repeats after the next chunk.
                            start = charText.indexOf("{", start).let { if (it == -1) null else it }
                            if (start != null) {
                                controllerDefinition = charText.substring(start)
                                charText.setLength(0)
                            }
                        }
                    } else {
                        // Hashing lags one chunk behind, so the last piece is still unhashed after
                        // the loop and its final character can be trimmed.
                        if (controllerDefinition != null) {
                            // not last digest
                            digest.update(controllerDefinition.encodeToByteArray())
                        }
                        controllerDefinition = charText.toString()
                        charText.setLength(0)
                    }
                }
                // If the key never appears, nothing is fed to the digest and the SHA-256 of empty
                // input is returned, not null.
                if (controllerDefinition != null) {
                    // the final character is left out of the digest
                    if (controllerDefinition.isNotEmpty()) {
                        controllerDefinition = controllerDefinition.dropLast(1)
                    }
                    digest.update(controllerDefinition.encodeToByteArray())
                }
                checksum = BinaryUtils.toHexString(digest.digest())
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        return checksum
    }

    /**
     * Numbers are read as text: those with a dot become BigDecimal and the rest Long. Booleans and
     * nulls are skipped, so the array shrinks. A top-level null returns null without being
     * consumed.
     */
    @Throws(IOException::class)
    internal fun readJsonArray(reader: JsonReader): JSONArray? {
        val obj: JSONArray?
        if (reader.peek() != JsonToken.NULL) {
            obj = JSONArray()
            reader.beginArray()
            while (reader.hasNext()) {
                when (reader.peek()) {
                    JsonToken.BEGIN_OBJECT -> obj.put(readJsonObject(reader))
                    JsonToken.BEGIN_ARRAY -> obj.put(readJsonArray(reader))
                    JsonToken.STRING -> obj.put(reader.nextString())
                    JsonToken.NUMBER -> {
                        val value = reader.nextString()
                        obj.put(if (value.contains(".")) value.toBigDecimal() else value.toLong())
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endArray()
        } else {
            obj = null
        }
        return obj
    }

    /**
     * Looks only at top-level keys and returns at the first "checksum", and use still closes the
     * stream. A top-level value that is not an object, or a checksum that is not a string or
     * number, is logged and gives null.
     */
    @Throws(IOException::class)
    internal fun readChecksum(reader: BufferedReader): String? {
        var checksum: String? = null
        reader.use {
            try {
                val jsonReader = JsonReader(it)
                if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        val name = jsonReader.nextName()
                        if (name == "checksum") {
                            checksum = jsonReader.nextString()
                            return checksum
                        } else {
                            jsonReader.skipValue()
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        return checksum
    }

    /**
     * Uses the same rules as readJsonArray, keyed by name. Boolean and null members are dropped,
     * and for a duplicate key the last value wins.
     */
    fun readJsonObject(reader: JsonReader): JSONObject? {
        val obj: JSONObject?
        if (reader.peek() != JsonToken.NULL) {
            obj = JSONObject()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                when (reader.peek()) {
                    JsonToken.BEGIN_OBJECT -> obj.put(name, readJsonObject(reader))
                    JsonToken.BEGIN_ARRAY -> obj.put(name, readJsonArray(reader))
                    JsonToken.STRING -> obj.put(name, reader.nextString())
                    JsonToken.NUMBER -> {
                        val value = reader.nextString()
                        obj.put(name, if (value.contains(".")) value.toBigDecimal() else value.toLong())
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            obj = null
        }
        return obj
    }

    /**
     * Throws IOException when the document is a JSON null. A top-level value that is not an object
     * fails in beginObject instead.
     */
    @Throws(IOException::class)
    internal fun loadControllerDefinition(reader: BufferedReader) : JSONObject {
        reader.use {
            return readJsonObject(JsonReader(it)) ?: throw IOException("Controller definition file load failed.")
        }
    }
}
