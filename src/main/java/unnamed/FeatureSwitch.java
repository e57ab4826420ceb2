/*
 * A flag shared by the whole process, on until something sets it false.
 */
package unnamed;

/**
 * Features the server may turn off: red packets (on).
 */
public class FeatureSwitch {
    public static boolean envelopeFlag = true;
}
