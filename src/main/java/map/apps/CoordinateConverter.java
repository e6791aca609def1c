/*
 * Shifts a GCJ-02 point to BD-09 by nudging its distance and angle from the origin, then rounds
 * both outputs to six decimals through string formatting.
 */
package map.apps;

import java.util.Locale;

public class CoordinateConverter {

  public static double xPi = 52.35987755982988;

  // Shifts GCJ-02 coordinates to BD-09, returned as {latitude, longitude}
  public static double[] convertGcj02ToBd09(double latitude, double longitude) {
    double z = Math.sqrt(longitude * longitude + latitude * latitude) + Math.sin(xPi * latitude) * 0.00002;
    double theta = Math.atan2(latitude, longitude) + Math.cos(longitude * xPi) * 0.000003;
    double bd09Lon = Math.cos(theta) * z + 0.0065;
    return new double[] { roundToSixDecimals(z * Math.sin(theta) + 0.006), roundToSixDecimals(bd09Lon) };
  }

  public static double roundToSixDecimals(double num) {
    // Locale.ROOT forces a dot as the decimal separator so that Double.valueOf can parse the text;
    // for example, 1.23456789 becomes 1.234568.
    return Double.valueOf(String.format(Locale.ROOT, "%.6f", num));
  }
}
