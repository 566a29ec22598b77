/*
 * Maps a country key to its phone dial code from a fixed table filled once when the class loads;
 * getDialCode never returns null.
 */
package com.welnemex.sdk.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone dial code of each country key in SdkConfig.supportedCountries.
 */
public class CountryCodes {
    /**
     * The keys match SdkConfig.supportedCountries; a key added there without an entry here gets an
     * empty dial code.
     */
    private static final Map<String, String> DIAL_CODES = new HashMap<>();

    static {
        DIAL_CODES.put("TW", "886");
        DIAL_CODES.put("HK", "852");
        DIAL_CODES.put("MO", "853");
        DIAL_CODES.put("JP", "81");
        DIAL_CODES.put("KR", "82");
        DIAL_CODES.put("US", "1");
    }

    /**
     * The dial code without "+", e.g. "JP" gives "81"; "" for an unknown key.
     */
    public static String getDialCode(String countryKey) {
        // A null key also gives an empty code, because HashMap accepts null lookups.
        String code = DIAL_CODES.get(countryKey);
        return code == null ? "" : code;
    }
}
