package com.evroren.lib.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the assets' fonts folder once and keeps them, since each
 * Typeface.createFromAsset call reads the file again.
 */
public class TypefaceCache {

    private static final String FONTS_FOLDER = "fonts/";

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * @param name the font file name inside assets/fonts, e.g. "ImpregnablePU.ttf"
     * @return the typeface, or null when the asset cannot be read
     */
    public static Typeface get(AssetManager assets, String name) {
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(assets, FONTS_FOLDER + name);
                } catch (RuntimeException e) {
                    return null;
                }
                CACHE.put(name, typeface);
            }
            return typeface;
        }
    }
}
