/*
 * Passes values unchanged through a TEXT column without casting, so non-String objects reach the
 * database as given.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

@RMType(typeName = "String")
public class TextType extends AbstractColumnType {

    @Override
    protected Object fromDBInternal(Object o) {
        return o;
    }

    @Override
    public Object toDBInternal(Object o) {
        return o;
    }

    @Override
    public String getDBType() {
        return "TEXT";
    }

}
