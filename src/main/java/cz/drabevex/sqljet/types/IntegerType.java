/*
 * Stores an `Integer` as a long in an INTEGER column.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Integer")
public class IntegerType extends AbstractColumnType {

    @Override
    public Object toDBInternal(Object o) {
        Integer value = (Integer) o;
        return value.longValue();
    }

    @Override
    public String getDBType() {
        return "INTEGER";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        // Reading accepts either `Integer` or `Long`.
        if (o instanceof Integer) {
            return o;
        }
        // `intValue` keeps only the low 32 bits, so 4294967297 reads as 1.
        return ((Long) o).intValue();
    }

}
