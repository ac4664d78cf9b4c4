/*
 * Column types build on this base by supplying only fromDBInternal and toDBInternal. The base
 * holds the per-property metadata, set through the plain setters, and answers as a single,
 * non-composite column.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.Cursor;

import java.lang.reflect.Method;

/**
 * Base of the column types. Holds what ClassUtils sets for the property; a NULL column reads as
 * null and a null value is written as NULL, so the subclasses convert only real values.
 */
public abstract class AbstractColumnType implements ColumnType {

    /**
     * Both are null until setGetter and setSetter are called; nothing here fills them in.
     */
    private Method getter;
    private Method setter;
    private String columnName;
    private boolean notNull;
    private boolean primaryKey;

    @Override
    public Object fromDB(Cursor cursor, int index) throws Exception {
        // cursor.getValue gives null for a NULL column. The check keeps fromDBInternal from ever
        // seeing null, so CharacterType can cast to String and call charAt(0) with no null guard.
        Object value = cursor.getValue(index);
        return value == null ? null : fromDBInternal(value);
    }

    @Override
    public Object toDB(Object value) {
        return value == null ? null : toDBInternal(value);
    }

    protected abstract Object fromDBInternal(Object o);

    protected abstract Object toDBInternal(Object o);

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public String[] getDBCompositeTypes() {
        return null;
    }

    @Override
    public String[] getDBCompositeNames() {
        return null;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public Method getGetter() {
        return getter;
    }

    public void setGetter(Method getter) {
        this.getter = getter;
    }

    @Override
    public Method getSetter() {
        return setter;
    }

    public void setSetter(Method setter) {
        this.setter = setter;
    }
}
