package javax.microedition.location;

/**
 * Stand-in for JSR-179's QualifiedCoordinates: a latitude and a longitude in degrees.
 */
public class QualifiedCoordinates {
	private final double latitude;
	private final double longitude;

	QualifiedCoordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
