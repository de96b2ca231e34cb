package com.syravan.feeder;

/**
 * Parsed from strings, so these are not compile-time constants and never inlined.
 */
public final class BuildFlags {

    public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");

    public static final boolean LOG_ENABLED = Boolean.parseBoolean("true");
}
