package org.fenneto.movement;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
