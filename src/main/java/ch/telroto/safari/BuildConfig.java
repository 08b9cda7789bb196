package ch.telroto.safari;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ch.telroto.safari_free";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "v4.0 build 20200123";
}
