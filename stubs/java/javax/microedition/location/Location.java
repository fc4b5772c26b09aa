package javax.microedition.location;

/**
 * Stand-in for JSR-179's Location: the position the GPS stand-in read.
 */
public class Location {
	private final QualifiedCoordinates coordinates;

	Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
