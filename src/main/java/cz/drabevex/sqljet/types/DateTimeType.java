/*
 * Stores a `Date` in an INTEGER column as whole seconds minus the fixed offset `COMPRESS`. Reading
 * reverses this, so milliseconds are lost on a round trip.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

import java.util.Date;

@RMType(typeName = "DateTime")
public class DateTimeType extends AbstractColumnType {

    private static final long COMPRESS = 1262304000l;

    @Override
    protected Object fromDBInternal(Object o) {
        Long timestamp = (Long) o;
        timestamp = timestamp + COMPRESS;
        timestamp = timestamp * 1000l;
        return new Date(timestamp);
    }

    @Override
    public Object toDBInternal(Object o) {
        Date date = (Date) o;
        long timestamp = date.getTime();
        // Integer division drops the milliseconds. For example, `getTime` 1262304005999 becomes
        // 1262304005, minus `COMPRESS` gives 5, and reading 5 back yields 1262304005000.
        timestamp = timestamp / 1000l;
        timestamp = timestamp - COMPRESS;
        return Long.valueOf(timestamp);
    }

    @Override
    public String getDBType() {
        return "INTEGER";
    }

}
