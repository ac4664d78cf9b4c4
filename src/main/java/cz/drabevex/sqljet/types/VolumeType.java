/*
 * Volume stored with two decimal places, e.g. 0.75 stored as 75.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "Volume")
public class VolumeType extends AbstractBigDecimalType {

    @Override
    protected int getScale() {
        return 2;
    }

}
