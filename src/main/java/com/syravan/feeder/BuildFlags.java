package com.syravan.feeder;

/**
 * Parsed from strings, so these are not compile-time constants and never inlined.
 */
public final class BuildFlags {

    public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");

    public static final boolean LOG_ENABLED = Boolean.parseBoolean("true");

    /** Skips the permission, Bluetooth and update checks and the double-back exit. */
    public static final boolean demoMode = Boolean.parseBoolean("false");

    /** The vendor's own brand: brand and about pages show the vendor's website. */
    public static final boolean isDefaultBrand = Boolean.parseBoolean("false");

    /** Built into the suite app, which names itself to the help pages. */
    public static final boolean isSuiteApp = Boolean.parseBoolean("true");

    /** Tab screens show a back arrow that closes the module instead of the Bluetooth icon. */
    public static final boolean backEnabled = Boolean.parseBoolean("false");

    /** The first-run guide shows four pages instead of six. */
    public static final boolean shortGuide = Boolean.parseBoolean("false");
}
