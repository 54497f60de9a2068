package pt.beware.buscore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pt.beware.boaviagem";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "boaviagem";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "2.1.2";
  public static final String ServerUrl = "aHR0cDovL3N0YWdpbmcuYmV3YXJlLnB0L0JlYWNvbnNfQVBJX1RJUC8=";
}
