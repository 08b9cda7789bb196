package com.ixdevik.safaricore_free;

import android.app.Activity;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Part of the host, not of the app: two places where Robolectric does less than a device, put
 * back as a device does them (registered in robolectric.properties).
 */
public class DeviceShadows {

    /**
     * Robolectric's AssetManager.list reports a file in a subfolder with its whole remaining path
     * ("S1/S1.txt" for "mammals"), where a device reports the subfolder once ("S1").
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class AssetList extends ShadowArscAssetManager14 {

        @Implementation
        protected static String[] nativeList(long ptr, String path) throws java.io.IOException {
            String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
            if (names == null) {
                return null;
            }
            java.util.Set<String> children = new java.util.LinkedHashSet<>();
            for (String name : names) {
                int slash = name.indexOf('/');
                children.add(slash < 0 ? name : name.substring(0, slash));
            }
            return children.toArray(new String[0]);
        }
    }

    /**
     * Robolectric's Activity.onBackPressed only finishes the activity; a device's first pops the
     * fragment back stack. This runs the framework's own method.
     */
    @Implements(Activity.class)
    public static class Back extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            reflector(FrameworkActivity.class, activity).onBackPressed();
        }
    }

    @ForType(value = Activity.class, direct = true)
    interface FrameworkActivity {
        void onBackPressed();
    }
}
