/*
 * Reads a model string and major and minor version numbers out of a definition file name, setting
 * the public fields inside the constructor. The name is split on underscores, trailing empty
 * segments are dropped, and only exactly six segments fill the fields; any other count leaves
 * model null and both versions 0. For example, "ABC_2_5_0_1_x.json" gives model "ABC", major 2 and
 * minor 5.
 */
package com.dravalix.scs.scscommunicationsdk;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import timber.log.Timber;

public final class DefinitionFileParser {
    public String model;
    public int majorVersion;
    public int minorVersion;
    public final String fileName;

    public DefinitionFileParser(String fileName) {
        this.fileName = fileName;
        // Kotlin's Regex.split keeps trailing empty strings, so "A_1_2_" gives ["A","1","2",""],
        // and the block below trims them.
        List parts = new Regex("_").split(fileName, 0);
        boolean empty = parts.isEmpty();
        Collection trimmedName = CollectionsKt.emptyList();
        Collection trimmedParts;
        // drop trailing empty parts
        trim: {
            if (!empty) {
                // Walks back from the end; after previous() returns the last non-empty part,
                // nextIndex() is that part's index, so adding one gives the count to keep. For
                // ["A","1",""], "1" is found at index 1 and two parts are taken.
                ListIterator iterator = parts.listIterator(parts.size());
                while (iterator.hasPrevious()) {
                    if (((String) iterator.previous()).length() != 0) {
                        trimmedParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                        break trim;
                    }
                }
            }
            // Reached for an empty name or one with only underscores, giving zero parts, so no
            // field is set.
            trimmedParts = trimmedName;
        }
        String[] arrayOfString = (String[]) trimmedParts.toArray(new String[0]);
        try {
            // Segments one to four must be decimal integers: a non-numeric one throws
            // NumberFormatException out of the constructor, because only
            // ArrayIndexOutOfBoundsException is caught. Segments three and four are parsed but not
            // kept.
            if (arrayOfString.length == 6) {
                this.model = arrayOfString[0];
                this.majorVersion = Integer.parseInt(arrayOfString[1]);
                this.minorVersion = Integer.parseInt(arrayOfString[2]);
                Integer.parseInt(arrayOfString[3]);
                Integer.parseInt(arrayOfString[4]);
                String lastPart = arrayOfString[5];
                // Splits the sixth segment on dots and trims trailing empty pieces in the same
                // way, so "x.json" becomes ["x","json"].
                List nameParts = new Regex("\\.").split(lastPart, 0);
                if (!nameParts.isEmpty()) {
                    ListIterator iterator = nameParts.listIterator(nameParts.size());
                    while (iterator.hasPrevious()) {
                        if (((String) iterator.previous()).length() != 0) {
                            trimmedName = CollectionsKt.take(nameParts, iterator.nextIndex() + 1);
                            break;
                        }
                    }
                }
                // Reads the text before the first dot; if the segment is only dots the list is
                // empty and index 0 throws.
                String str = ((String[]) trimmedName.toArray(new String[0]))[0];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Timber.Forest logger = Timber.Forest;
            Object[] args = new Object[]{this.fileName, e.getMessage()};
            logger.d("DefinitionFile File: %s %s", args);
        }
    }
}
