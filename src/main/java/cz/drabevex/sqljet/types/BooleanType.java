/*
 * Maps `Boolean` to an INTEGER column, writing 1 for true and 0 for false.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Boolean")
public class BooleanType extends AbstractColumnType {

    @Override
    public String getDBType() {
        return "INTEGER";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        Long l = (Long) o;
        // Any positive stored number reads as true. Zero and negative numbers read as false.
        return l > 0;
    }

    @Override
    protected Object toDBInternal(Object o) {
        Boolean b = (Boolean) o;
        if (b) {
            return 1L;
        } else {
            return 0L;
        }
    }

}
