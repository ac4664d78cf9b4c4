/*
 * Passes `Long` values unchanged through an INTEGER column. Any other type, such as `Integer`,
 * fails the cast with `ClassCastException`.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Long")
public class LongType extends AbstractColumnType {

    @Override
    public String getDBType() {
        return "INTEGER";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        return (Long) o;
    }

    @Override
    protected Object toDBInternal(Object o) {
        return (Long) o;
    }

}
