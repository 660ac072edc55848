/*
 * Gives the default locale's language code, read afresh on every call.
 */
package com.tornelor.fast.utils;

import java.util.Locale;

public class LanguageHelper {
    // The device's language code, such as "en"
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
