package cz.drabevex.sqljet.types;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Longitude and latitude, stored by LocationType in two columns.
 */
public class Location {

    /**
     * The scale of PositionType, so a location set from doubles reads back equal.
     */
    private static final int SCALE = 6;

    private BigDecimal lon;
    private BigDecimal lat;

    public Location() {
    }

    public Location(BigDecimal lon, BigDecimal lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLonLat(double lon, double lat) {
        this.lon = BigDecimal.valueOf(lon).setScale(SCALE, RoundingMode.HALF_UP);
        this.lat = BigDecimal.valueOf(lat).setScale(SCALE, RoundingMode.HALF_UP);
    }
}
