/*
 * Keeps one process-wide timestamp behind static accessors and returns a fixed constant string.
 */
package app.session;

public abstract class GlobalConfig {

  private static long timestamp;

  public static long getTimestamp() {
    return timestamp;
  }

  public static void setTimestamp(long timestamp) {
    GlobalConfig.timestamp = timestamp;
  }

  public static String getEncodedValue() {
    // Returns the same literal on every call.
    return "b0df1dcca5fda619b6f7f459f2ff8d70ddb7b601592fe29fcae58c028f319b3b12495e67aa5390942a997";
  }

}
