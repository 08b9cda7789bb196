package icepick;

import android.os.Bundle;

/**
 * Small replacement for the Icepick library. Icepick saves and restores the fields a class marks
 * with its @State annotation; no class of this app marks any, so a target has no such state and
 * both calls leave the target and the Bundle as they are.
 */
public final class Icepick {
    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
    }

    public static void restoreInstanceState(Object target, Bundle state) {
    }
}
