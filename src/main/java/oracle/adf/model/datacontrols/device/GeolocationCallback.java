package oracle.adf.model.datacontrols.device;

/**
 * Receives the positions of a watch started with GeolocationProxy.watchPosition.
 */
public interface GeolocationCallback {
  void locationUpdated(Location position);
}
