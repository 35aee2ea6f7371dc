// Stand-in for the outside email library's utilities: the compatibility mode setting.
package com.syratec.email.util;

/**
 * Compatibility mode on means interactions are read from the database, off means from the email
 * store. Set from app.services.email.compatibilityMode by EmailApiClient; the same for every domain.
 */
public final class Utilities {
    private static volatile boolean compatibilityModeEnabled = true;

    private Utilities() {
    }

    public static boolean isCompatibilityModeEnabled(long domainId) {
        return compatibilityModeEnabled;
    }

    public static void setCompatibilityModeEnabled(boolean enabled) {
        compatibilityModeEnabled = enabled;
    }
}
