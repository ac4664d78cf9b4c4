/*
 * Stores a `BigDecimal` in an INTEGER column as its unscaled value at the fixed scale that the
 * subclass returns from `getScale`. With scale 2, the value 12.345 is rounded half-up to 12.35 and
 * stored as 1235. Reading 1235 gives back 12.35.
 */
package cz.drabevex.sqljet.types;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class AbstractBigDecimalType extends AbstractColumnType {

    @Override
    public Object toDBInternal(Object o) {
        BigDecimal value = (BigDecimal) o;
        int scale = getScale();
        if (value.scale() != scale) {
            // Rescaling rounds half-up. For example, 0.005 becomes 0.01 at scale 2.
            value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
        BigInteger integer = value.unscaledValue();
        // `BigInteger.longValue` keeps only the low 64 bits when the unscaled value exceeds the
        // long range.
        return integer.longValue();
    }

    @Override
    public String getDBType() {
        return "INTEGER";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        Long unscaledValue = (Long) o;
        return BigDecimal.valueOf(unscaledValue, getScale());
    }

    protected abstract int getScale();

}
