/*
 * An immutable value holding one device position: coordinates, altitude, the two accuracies,
 * heading, speed, when it was taken, and the id of the watch that produced it.
 */
package oracle.adf.model.datacontrols.device;

/**
 * A device position; the timestamp is in epoch milliseconds.
 */
public class Location {
  private final double _latitude;
  private final double _longitude;
  private final double _altitude;
  private final double _accuracy;
  private final double _altitudeAccuracy;
  private final double _heading;
  private final double _speed;
  private final long _timestamp;
  private final String _watchId;

  /**
   * The arguments follow the field order. Latitude, longitude and the other doubles sit side by
   * side, so swapping two of them still compiles and silently stores wrong values.
   */
  public Location(double latitude, double longitude, double altitude, double accuracy, double altitudeAccuracy,
                  double heading, double speed, long timestamp, String watchId) {
    _latitude = latitude;
    _longitude = longitude;
    _altitude = altitude;
    _accuracy = accuracy;
    _altitudeAccuracy = altitudeAccuracy;
    _heading = heading;
    _speed = speed;
    _timestamp = timestamp;
    _watchId = watchId;
  }

  public double getLatitude() { return _latitude; }
  public double getLongitude() { return _longitude; }
  public double getAltitude() { return _altitude; }
  public double getAccuracy() { return _accuracy; }
  public double getAltitudeAccuracy() { return _altitudeAccuracy; }
  public double getHeading() { return _heading; }
  public double getSpeed() { return _speed; }
  public long getTimestamp() { return _timestamp; }
  public String getWatchId() { return _watchId; }
}
