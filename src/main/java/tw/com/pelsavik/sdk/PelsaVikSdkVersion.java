/*
 * Holds the SDK version string as a compile-time constant.
 */
package tw.com.pelsavik.sdk;

public final class PelsaVikSdkVersion {
    public static final String BUILD = "1.3.6";
}
