package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Small replacement for the Bridge library, written for this app: the state that the handler
 * saves for a target is kept here, in memory, and only a key to it goes into the outgoing Bundle,
 * so large state stays out of the system's saved-state transaction.
 */
public final class Bridge {
    private static final String KEY = "com.livefront.bridge.key";

    private static SavedStateHandler handler;
    private static final Map<String, Bundle> states = new HashMap<>();

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static void clearAll(Context context) {
        states.clear();
    }

    public static void saveInstanceState(Object target, Bundle outState) {
        String key = outState.getString(KEY);
        if (key == null) {
            key = UUID.randomUUID().toString();
            outState.putString(KEY, key);
        }
        Bundle state = new Bundle();
        handler.saveInstanceState(target, state);
        states.put(key, state);
    }
}
