package mimenia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.flutter_mimenia";
  public static final String BUILD_TYPE = "release";
}
