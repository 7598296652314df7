package by.garvavik.minilocator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
