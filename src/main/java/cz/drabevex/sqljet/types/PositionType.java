/*
 * Coordinate stored with six decimal places, e.g. 14.1234567 stored as 14123457.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Position")
public class PositionType extends AbstractBigDecimalType {

    @Override
    protected int getScale() {
        return 6;
    }

}
