/*
 * Contract for mapping one Java property to database columns. Each implementation converts values
 * between cursor and Java form, names the SQL type and column, reports constraints, and exposes
 * the reflective getter and setter.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.Cursor;

import java.lang.reflect.Method;

public interface ColumnType {

    public Object fromDB(Cursor cursor, int index) throws Exception;

    public Object toDB(Object value);

    public String getDBType();

    public String getColumnName();

    public boolean isNotNull();

    public boolean isPrimaryKey();

    public Method getGetter();

    public Method getSetter();

    /**
     * Composite types spread one property over several columns, described by the parallel arrays
     * from `getDBCompositeTypes` and `getDBCompositeNames`.
     */
    public boolean isComposite();

    public String[] getDBCompositeTypes();

    public String[] getDBCompositeNames();
}
