/*
 * Maps a `Location` (longitude and latitude as `BigDecimal`) onto two columns named `<col>_lon`
 * and `<col>_lat`. Each coordinate is encoded through the scale-6 conversion of `PositionType`. As
 * a composite type, it reports a null single DB type and supplies parallel type and name arrays.
 * `fromDB` builds the whole value when the cursor sits on the lon column, and returns null for the
 * lat column.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.Cursor;

import java.math.BigDecimal;

public class LocationType extends AbstractColumnType {

    private PositionType positionType = new PositionType();

    /**
     * Same order as `getDBCompositeNames`: lon first, then lat.
     */
    private String[] types = { positionType.getDBType(), positionType.getDBType() };

    @Override
    public String getDBType() {
        return null;
    }

    @Override
    public Object fromDB(Cursor cursor, int index) throws Exception {
        // Assumes the lat column directly follows lon in the cursor (`index + 1`). If either
        // column is null, the whole `Location` is null.
        if (cursor.getColumnName(index).endsWith("_lon")) {
            Object dblon = cursor.getValue(index);
            if (dblon == null) {
                return null;
            }
            Object dblat = cursor.getValue(index + 1);
            if (dblat == null) {
                return null;
            }
            // lon and lat are in DB native type, transform them
            BigDecimal lon = (BigDecimal) positionType.fromDBInternal(dblon);
            BigDecimal lat = (BigDecimal) positionType.fromDBInternal(dblat);
            return new Location(lon, lat);
        } else {
            return null; // this is the lat
        }
    }

    @Override
    protected Object fromDBInternal(Object o) {
        return null;
    }

    @Override
    public Object toDB(Object o) {
        // A null `Location` still yields two entries, so both columns are written as null.
        if (o == null) {
            return new Object[2];
        } else {
            return toDBInternal(o);
        }

    }

    @Override
    protected Object toDBInternal(Object o) {
        Location loc = (Location) o;
        BigDecimal olon = loc.getLon();
        BigDecimal olat = loc.getLat();
        // If only one coordinate is set, both columns are stored as null.
        if (olon != null && olat != null) {
            Object lon = positionType.toDB(olon);
            Object lat = positionType.toDB(olat);
            return new Object[] { lon, lat };
        } else { // is null
            return new Object[2];
        }
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public String[] getDBCompositeTypes() {
        return types;
    }

    @Override
    public String[] getDBCompositeNames() {
        String col = getColumnName();
        // For example, a column `home` gives `home_lon` and `home_lat`. These are the suffixes
        // that `fromDB` tests.
        return new String[] { col + "_lon", col + "_lat" };
    }

}
