/*
 * Declares the persistence operations used by the tests. Beans are read by id, by index and
 * property, by value ranges, by their extremes and by Condition. Beans are also saved and deleted,
 * and their related beans are loaded or saved. Lookups take the bean class, and index lookups also
 * take an index name, which findIndexForProperty supplies. Each bean class is passed to
 * registerTable before createSchema runs, as initRM in the tests does.
 */
package cz.drabevex.sqljet;

import java.util.Collection;
import java.util.List;

public interface ORM {

    <T> T selectById(Class clazz, Integer id) throws Exception;

    <T> List<T> selectByIndex(Class clazz, String index, String property, Object value, boolean asc) throws Exception;

    <T> List<T> selectByIndex(Class clazz, String index, String property, Object value, int offset, int limit, boolean asc) throws Exception;

    <T> List<T> selectByIndex(Class clazz, String index, int offset, int limit, boolean asc) throws Exception;

    <T> List<T> selectScope(Class clazz, String index, String property, Object from, Object to, boolean asc) throws Exception;

    <T> List<T> selectScope(Class clazz, String index, String property, Object from, Object to, int offset, int limit, boolean asc) throws Exception;

    <T> List<T> selectFrom(Class clazz, String index, String property, Object value, int offset, int limit, boolean asc) throws Exception;

    <T> List<T> selectTo(Class clazz, String index, String property, Object value, int offset, int limit, boolean asc) throws Exception;

    <T> T selectSingleByIndex(Class clazz, String index, String property, Object value) throws Exception;

    <T> T getMax(Class clazz, String property) throws Exception;

    <T> T getMin(Class clazz, String property) throws Exception;

    <T> List<T> selectFromMax(Class clazz, String property, int offset, int limit) throws Exception;

    <T> List<T> selectFromMin(Class clazz, String property, int offset, int limit) throws Exception;

    <T> T selectSingleByIndex(Class clazz, String index, String[] properties, Object[] values) throws Exception;

    <T> List<T> selectByCondition(Class<T> clazz, Condition condition) throws Exception;

    <T> void deleteByCondition(Class<T> clazz, Condition condition) throws Exception;

    <T> boolean exists(Class clazz, String index, String[] properties, Object[] values) throws Exception;

    <T> boolean exists(Class clazz, String index, String property, Object value) throws Exception;

    <T> boolean exists(Class clazz, Integer id) throws Exception;

    <T> void save(T bean) throws Exception;

    <T> void saveMany(Collection<T> beans) throws Exception;

    <T> void loadRelated(T bean) throws Exception;

    <T> void saveRelated(T bean) throws Exception;

    <T> void loadPosibleRelated(T bean);

    <T> void deleteByIndex(Class clazz, String index, String property, Object value) throws Exception;

    <T> void deleteById(Class clazz, Integer id) throws Exception;

    <T> void clearTable(Class clazz) throws Exception;

    /**
     * Returns the name of an index covering the property. The tests pass this result as the index
     * argument of selectScope, exists, selectSingleByIndex, selectFrom, selectTo and
     * deleteByIndex.
     */
    String findIndexForProperty(Class clazz, String property);

    /**
     * Runs the callback's execute and returns its result. The tests expect rows written by a
     * callback that then throws to be gone afterwards.
     */
    Object runTransaction(Transaction transaction) throws Exception;

    /**
     * The tests expect rows of TestBean and TestBeanAnnotated both to be gone afterwards.
     */
    void clearAllTables() throws Exception;

    /**
     * Builds tables and indexes for the classes already given to registerTable, so those calls
     * must come first.
     */
    void createSchema() throws Exception;

    <T> void registerTable(Class<T> clasz) throws Exception;
}
