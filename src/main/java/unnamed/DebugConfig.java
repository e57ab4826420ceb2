/*
 * Mutable flags shared by the whole process; changing one affects every later reader.
 */
package unnamed;

/**
 * App-wide switches: translation and red packets on, and a release build (not debug).
 */
public class DebugConfig {
    public static boolean translateEnabled = true;
    public static boolean isDebug = false;
    public static boolean envelopeEnabled = true;
}
