/*
 * Holds fixed build metadata as compile-time constants: application id, version name and code,
 * build type, flavor and a debug flag.
 */
package co.renrerel.dashboard;

public final class BuildInfo {

  public static final String applicationId = "co.renrerel.dashboard";
  public static final String versionName = "1.5";
  public static final int versionCode = 7;
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final boolean isDebug = false;

}
