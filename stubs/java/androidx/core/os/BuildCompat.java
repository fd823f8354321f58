// Stand-in for androidx.core's BuildCompat as of core 1.6.0, which work-runtime 2.7.1 calls
// (isAtLeastS); the registries here serve core only up to 1.2.0, whose class lacks it.
// Replaces that class in the build output.
package androidx.core.os;

import android.os.Build;

public class BuildCompat {
    private BuildCompat() {}

    public static boolean isAtLeastN() { return Build.VERSION.SDK_INT >= 24; }

    public static boolean isAtLeastNMR1() { return Build.VERSION.SDK_INT >= 25; }

    public static boolean isAtLeastO() { return Build.VERSION.SDK_INT >= 26; }

    public static boolean isAtLeastOMR1() { return Build.VERSION.SDK_INT >= 27; }

    public static boolean isAtLeastP() { return Build.VERSION.SDK_INT >= 28; }

    public static boolean isAtLeastQ() { return Build.VERSION.SDK_INT >= 29; }

    public static boolean isAtLeastR() { return Build.VERSION.SDK_INT >= 30; }

    public static boolean isAtLeastS() { return Build.VERSION.SDK_INT >= 31; }
}
