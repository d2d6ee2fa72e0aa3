package sg.vallavio.laylio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.mra.trax";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trax";
  public static final int VERSION_CODE = 2017120701;
  public static final String VERSION_NAME = "2.0.4";
}
