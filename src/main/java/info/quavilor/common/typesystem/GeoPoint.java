/*
 * Represents a geographic point whose latitude and longitude are stored as integers in millionths
 * of a degree. Because of this, equality and hashing are exact, and the "lat;long" text form
 * round-trips without floating-point drift. Double inputs and parsed strings are rounded to the
 * nearest millionth, then range-checked in the E6 setters that every constructor and setter passes
 * through.
 */
package info.quavilor.common.typesystem;

import info.quavilor.common.error.SyntaxError;

import java.util.Locale;

public class GeoPoint {

	/**
	 * Splits at the first semicolon. A missing separator or an unparsable number gives
	 * SyntaxError. A well-formed but out-of-range value such as "91;0" passes parsing and then
	 * fails in the constructor with IllegalArgumentException.
	 */
	public static GeoPoint parse(String geoPoint) throws SyntaxError {
		int delimiter = geoPoint.indexOf(";");
		if (delimiter == -1) {
			throw new SyntaxError("No coordinate separator found.");
		}
		String latitude = geoPoint.substring(0, delimiter);
		String longitude = geoPoint.substring(delimiter + 1);
		return new GeoPoint(parseLatitude(latitude), parseLongitude(longitude));
	}

	public static int parseLatitude(String latitude) throws SyntaxError {
		try {
		return parseCoordinate(latitude);
		} catch (NumberFormatException e) {
			throw new SyntaxError("Wrong number format for latitude", e);
		}
	}

	public static int parseLongitude(String longitude) throws SyntaxError {
		try {
			return parseCoordinate(longitude);
		} catch (NumberFormatException e) {
			throw new SyntaxError("Wrong number format for longitude", e);
		}
	}

	/**
	 * Math.rint rounds to the nearest integer, with ties going to the even one. For example,
	 * "13.4050004" times RATIO is about 13405000.4 and becomes 13405000.
	 */
	private static int parseCoordinate(String coordinate) throws NumberFormatException {
		return (int) Math.rint(Double.parseDouble(coordinate) * RATIO);
	}
	
	private int latitude, longitude;

	private static final int RATIO = 1000000;

	public GeoPoint() {
		this(0, 0);
	}

	public GeoPoint(int latitude, int longitude) {
		setLatitudeE6(latitude);
		setLongitudeE6(longitude);
	}

	public GeoPoint(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public int getLatitudeE6() {
		return latitude;
	}

	public int getLongitudeE6() {
		return longitude;
	}

	public double getLatitude() {
		return latitude / 1e6;
	}

	public double getLongitude() {
		return longitude / 1e6;
	}

	@Override
	public String toString() {
		return getLatitudeAsString() + ";" + getLongitudeAsString();
	}

	/**
	 * Gets the longitude as string without rounding.
	 *
	 * @return The longitude
	 */
	public String getLongitudeAsString() {
		// The sign is written separately because integer division truncates toward zero. For
		// -500000 the whole part is 0, so without the prefix the sign would be lost; the result is
		// "-0.500000".
		return (getLongitudeE6() < 0 ? "-" : "") + Math.abs(getLongitudeE6() / RATIO) + "."
				+ String.format(Locale.ROOT, "%06d", Math.abs(getLongitudeE6() % RATIO));
	}

	/**
	 * Gets the latitude as string without rounding.
	 *
	 * @return The latitude.
	 */
	public String getLatitudeAsString() {
		return (getLatitudeE6() < 0 ? "-" : "") + Math.abs(getLatitudeE6() / RATIO) + "."
				+ String.format(Locale.ROOT, "%06d", Math.abs(getLatitudeE6() % RATIO));
	}

	/**
	 * The bounds are inclusive and in millionths, from -90000000 to 90000000. A double too large
	 * for int saturates on the cast in setLatitude and is then rejected here.
	 */
	public void setLatitudeE6(int latitude) {
		if (latitude < -90 * RATIO || latitude > 90 * RATIO) {
			throw new IllegalArgumentException("Latitude is out of bound.");
		}
		this.latitude = latitude;
	}

	public void setLongitudeE6(int longitude) {
		if (longitude < -180 * RATIO || longitude > 180 * RATIO) {
			throw new IllegalArgumentException("Longitude is out of bound.");
		}
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		setLatitudeE6((int) Math.rint(latitude * RATIO));
	}

	public void setLongitude(double longitude) {
		setLongitudeE6((int) Math.rint(longitude * RATIO));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GeoPoint geoPoint = (GeoPoint) o;

		if (latitude != geoPoint.latitude) return false;
		if (longitude != geoPoint.longitude) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = latitude;
		result = 31 * result + longitude;
		return result;
	}
}
