/*
 * Loads, saves or removes one relation of a bean through an ORM.
 */
package cz.drabevex.sqljet;

public interface Relation {

    void load(ORM db,Object value) throws Exception;

    void save(ORM db,Object value) throws Exception;

    void remove(ORM db,Object value) throws Exception;

}
