/*
 * Maps a Character property to a TEXT column: toDBInternal writes the character as a string, and
 * fromDBInternal reads back the first char of the stored text.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMType;
import cz.drabevex.sqljet.types.AbstractColumnType;

/**
 * A caller's own column type, registered with ClassUtils.registerType for Character fields.
 */
@RMType(typeName = "Character")
public class CharacterType extends AbstractColumnType {

    @Override
    public String getDBType() {
        return "TEXT";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        // Null never reaches this method, since the base class returns null for a NULL column
        // first.
        return ((String) o).charAt(0);
    }

    @Override
    protected Object toDBInternal(Object o) {
        return o.toString();
    }
}
