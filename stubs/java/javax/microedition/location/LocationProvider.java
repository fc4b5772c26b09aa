package javax.microedition.location;

/**
 * Stand-in for JSR-179's LocationProvider, the phone's GPS: its position is the system property
 * standin.location ("lat,lon" in degrees); without it no position can be had.
 */
public class LocationProvider {

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		String s = System.getProperty("standin.location");
		int comma = s == null ? -1 : s.indexOf(',');
		if (comma < 0) {
			throw new LocationException("no position");
		}
		try {
			return new Location(new QualifiedCoordinates(Double.parseDouble(s.substring(0, comma).trim()),
					Double.parseDouble(s.substring(comma + 1).trim())));
		} catch (NumberFormatException e) {
			throw new LocationException("bad position " + s);
		}
	}
}
