/*
 * Elevation stored with two decimal places, e.g. 12.3 stored as 1230.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Elevation")
public class ElevationType extends AbstractBigDecimalType {

    @Override
    protected int getScale() {
        return 2;
    }

}
