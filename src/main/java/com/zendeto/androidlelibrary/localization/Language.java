/*
 * Serves the app's texts by key from one language of a JSON file read at init. load parses the
 * file at the LanguagePath preference into languages, then takes the stored language name, or the
 * file's first name when that one is empty or not in the file, and select keeps that language's
 * object as texts. Lookups read only texts, so with no file, an unreadable file or an unknown name
 * every get returns the caller's default. A language chosen through setCurrentLanguageName is
 * saved first, so the next init selects it again.
 */
package com.zendeto.androidlelibrary.localization;

import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.DPreferences;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's texts by key, in the language the user chose. The language file (at the LanguagePath
 * preference) is a JSON object: language name to an object of key to text. A key the current
 * language lacks gets the caller's default.
 */
public final class Language {
    /**
     * Null until init runs; each init builds a fresh one, so a reference held from before keeps
     * the old texts.
     */
    private static Language instance;

    private final int supportLanguageId;
    private JSONObject languages = new JSONObject();
    private JSONObject texts = new JSONObject();
    private String currentLanguageName = "";

    private Language(int supportLanguageId) {
        this.supportLanguageId = supportLanguageId;
    }

    public static synchronized void init(Context context, int supportLanguageId) {
        instance = new Language(supportLanguageId);
        instance.load(context);
    }

    public static Language getInstance() {
        return instance;
    }

    private void load(Context context) {
        try {
            String path = DPreferences.getLanguagePath(context);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                languages = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            MyBugfender.Log.e("Language", e);
        }
        String name = DPreferences.getLanguageName(context);
        if (TextUtils.isEmpty(name) || !languages.has(name)) {
            // With no languages in the file this array is empty and the name becomes the empty
            // string.
            String[] names = getLanguageNameList();
            name = names.length > 0 ? names[0] : "";
        }
        select(name);
    }

    private void select(String name) {
        currentLanguageName = name;
        JSONObject selected = languages.optJSONObject(name);
        texts = selected != null ? selected : new JSONObject();
    }

    public String get(String key, String defaultText) {
        return texts.optString(key, defaultText);
    }

    public String[] getLanguageNameList() {
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = languages.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names.toArray(new String[0]);
    }

    public String getCurrentLanguageName() {
        return currentLanguageName;
    }

    public void setCurrentLanguageName(Context context, String name) {
        DPreferences.setLanguageName(context, name);
        select(name);
    }
}
