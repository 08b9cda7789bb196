/*
 * Reads a string resource in the device's default locale rather than the current resource locale,
 * by switching the shared Resources configuration for a single lookup.
 */
package com.ixdevik.safaricore_free.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class StringUtil {
    /**
     * Returns string in system locale
     */
    public static String getLocalizedString(Context context, int stringId) {
        Resources resources = context.getResources();
        Configuration currentConfiguration = resources.getConfiguration();
        Locale currentLocale = currentConfiguration.locale;

        currentConfiguration.locale = Locale.getDefault();
        resources.updateConfiguration(currentConfiguration, null);

        String str = resources.getString(stringId);

        // The earlier locale is put back, so later lookups through these Resources are unaffected.
        currentConfiguration.locale = currentLocale;
        resources.updateConfiguration(currentConfiguration, null);

        return str;
    }
}
