/*
 * Distance stored with two decimal places, e.g. 1.5 stored as 150.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Distance")
public class DistanceType extends AbstractBigDecimalType {

    @Override
    protected int getScale() {
        return 2;
    }

}
