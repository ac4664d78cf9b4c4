/*
 * Maps one bean class to its table. It turns cursor rows into beans and beans into column arrays.
 * It also supplies the create and index statements, column types, relations and column names for
 * that table.
 */
package cz.drabevex.sqljet;

import cz.drabevex.sqljet.types.ColumnType;

import java.util.List;

public interface TableMapper<Type> {

    Type map(Cursor c) throws Exception;

    Object[] toColumns(Type bean);

    void setNewId(Type bean,long id);

    public Integer getId(Type bean);

    String getTableName();

    String getCreateStatement();

    String getPrimaryKeyProperty();

    ColumnType getForProperty(String property);

    List<String> getCreateIndexesStatement();

    List<Relation> getRelations();

    String findIndexForProperty(String property);

    List<String> getColumns();
}
