/*
 * Passes values unchanged into a FLOAT column.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Double")
public class FloatType extends AbstractColumnType {

    @Override
    protected Object fromDBInternal(Object o) {
        // A `Long` read back is widened to `Double`. Other objects pass through unchanged.
        if (o instanceof Long) {
            Long l = (Long) o;
            o = l.doubleValue();
        }
        return o;
    }

    @Override
    public Object toDBInternal(Object o) {
        return o;
    }

    @Override
    public String getDBType() {
        return "FLOAT";
    }

}
