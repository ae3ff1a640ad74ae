/*
 * Checks Language against a language file written to the app's files folder. Names come from the
 * file's top-level keys in file order, and a lookup returns the given default when the key is
 * missing. The chosen language survives a fresh init.
 */
package com.zendeto.androidlelibrary.localization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        SQLiteHelper.onDestroy();
    }

    @Test
    public void translatesByKeyFallsBackToTheDefaultAndKeepsTheChosenLanguage() throws Exception {
        File file = new File(context.getFilesDir(), "language.json");
        Files.write(file.toPath(), "{\"English\":{\"Scan\":\"Scan\"},\"Español\":{\"Scan\":\"Escanear\"}}".getBytes(StandardCharsets.UTF_8));
        // init reads the file from the path stored in preferences, so the path must be set before
        // it.
        DPreferences.setLanguagePath(context, file.getPath());

        Language.init(context, 1);
        Language language = Language.getInstance();
        assertArrayEquals(new String[]{"English", "Español"}, language.getLanguageNameList());
        // No language has been chosen yet, and the first name in the file, English, is current.
        assertEquals("English", language.getCurrentLanguageName());
        assertEquals("Scan", language.get("Scan", "?"));
        // "Seconds" is not in the file, so the second argument comes back unchanged.
        assertEquals("Seconds", language.get("Seconds", "Seconds"));

        language.setCurrentLanguageName(context, "Español");
        // A fresh init picks up the saved choice rather than falling back to English.
        Language.init(context, 1);
        assertEquals("Español", Language.getInstance().getCurrentLanguageName());
        assertEquals("Escanear", Language.getInstance().get("Scan", "?"));
    }
}
