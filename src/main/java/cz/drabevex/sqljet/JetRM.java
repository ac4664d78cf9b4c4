/*
 * Maps registered Java classes to SQLite tables through SQLJet and provides save, lookup, range,
 * existence and delete operations on them. Each class must first be passed to registerTable, which
 * stores its TableMapper under the class's canonical name; the operations that look up a mapper
 * fail with IllegalStateException for an unregistered class. Queries build a transaction object
 * (SelectById, SelectByIndex or SelectByScope) that opens a cursor on the table. That object hands
 * the cursor, wrapped in a CursorWrapper, to a CursorOperation that maps rows, tests for a row or
 * deletes rows. Most operations go through execute, which joins an already open transaction or
 * starts a new one in the requested mode.
 */
package cz.drabevex.sqljet;

import cz.drabevex.sqljet.types.ColumnType;
import cz.drabevex.sqljet.utils.ClassUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.schema.ISqlJetTableDef;
import org.tmatesoft.sqljet.core.schema.SqlJetConflictAction;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTable;
import org.tmatesoft.sqljet.core.table.ISqlJetTransaction;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * SQLite implementation of ORM
 */
public class JetRM implements ORM {
    
    /**
     * The SQLJet database that operations run against; the same handle is passed into each
     * transaction's run method.
     */
    private SqlJetDb db;
    /**
     * Registered mappers keyed by canonical class name; every read and write locks on the map
     * itself, since registerTable is not synchronized on the instance.
     */
    private Map<String, TableMapper> tableMapperCache;
    private boolean disableFullTransactionSupport = false;
    /**
     * When true, createSchema prints each table and index statement to standard output as it runs
     * it.
     */
    private boolean verbose;
    
    /**
     * The cache starts empty, so every mapped class must be registered before any other call uses
     * it.
     */
    public JetRM(SqlJetDb db) {
        this.db = db;
        this.tableMapperCache  = new HashMap<String, TableMapper>();
    }
    
 /**
  * Exposes the cursor's current row to TableMapper.map through the Cursor interface. Values come
  * from the cursor by column position, while names and the column count come from the table
  * definition, so index i refers to the same column in both.
  */
 private class CursorWrapper implements Cursor {
        ISqlJetTableDef def;
        ISqlJetCursor cur;
        public CursorWrapper(ISqlJetTableDef def, ISqlJetCursor cur) {
            this.def = def;
            this.cur = cur;
        }
        
        public Object getValue(int index) throws Exception {
           
            return cur.getValue(index);
        }
        
        public String getColumnName(int index) throws Exception {
              return def.getColumns().get(index).getName();
        }
        public int getColumnCount() throws Exception {
              return def.getColumns().size();
          }

      }
 
    public SqlJetDb getDb() {
        return db;
    }

    /**
     * Builds the mapper through ClassUtils.getTableMapper and stores it; registering the same
     * class again replaces the earlier mapper.
     */
    public <T> void registerTable(Class<T> table)  throws Exception{
        synchronized(tableMapperCache) {
        TableMapper<T> ret = ClassUtils.getTableMapper(table);
        tableMapperCache.put(table.getCanonicalName(), ret);
        }
    }
    
    /**
     * Creates every registered table, each followed by its indexes, in one write transaction. The
     * order across tables follows HashMap iteration, not registration order, and any failing
     * statement ends the loop with a SqlJetException.
     */
    public synchronized void createSchema() throws Exception {
         db.runTransaction(new ISqlJetTransaction(){
            public Object run(SqlJetDb db) throws SqlJetException {
                 synchronized(tableMapperCache) {
                 for(String table: tableMapperCache.keySet()) {
                        TableMapper mapper = tableMapperCache.get(table);
                        // Each mapper's table is created before its own indexes, which refer to
                        // it.
                        String create = mapper.getCreateStatement();
                        db.createTable(create);
                        if (verbose) {
                          System.out.println(create);
                        }
                        List<String> indexes = mapper.getCreateIndexesStatement();
                        for(String index: indexes) {
                             db.createIndex(index);
                             if (verbose) {
                                System.out.println(index);
                              }
                        }
                  }
                 }
                 return true;
              }
          }, SqlJetTransactionMode.WRITE);
    }
    
    /**
     * Looks up one row by primary key in a read-only transaction; returns null when no row matches
     * or when id is null or 0, since SelectById skips the lookup then.
     */
    public synchronized <T> T selectById(Class type, Integer id) throws Exception {
        TableMapper<T> mapper = getClassTableMapper(type);
       
        // MapToOne keeps the mapped row so it can be read after the transaction has finished.
        MapToOne<T> object = new MapToOne<T>();
        SelectById<T> readById = new SelectById<T>(mapper, id, object);
        execute(readById, SqlJetTransactionMode.READ_ONLY);
       
        return object.object;
    }

    /**
     * Inserts or replaces the object's row in a write transaction; Save then writes the resulting
     * row id back into the object through the mapper, so a new object receives its id.
     */
    public synchronized <T> void save(T object) throws Exception {
        Class<T> objClass = (Class<T>) object.getClass();
        TableMapper<T> mapper = getClassTableMapper(objClass);
        execute(new Save<T>(mapper, object), SqlJetTransactionMode.WRITE);
    }
    
    /**
     * Every object is saved with the mapper of the first element's class, all in one transaction;
     * null or empty input returns without touching the database.
     */
    public synchronized <T> void saveMany(Collection<T> objects) throws Exception {
        if (objects == null || objects.isEmpty()) return;
        
        TableMapper<T> mapper = getMapperFromCollection(objects);
        execute(new SaveMany<T>(mapper, objects), SqlJetTransactionMode.WRITE);
    }
    
    /**
     * Loads each relation of the mapper in turn inside one read-only transaction. Each relation
     * receives this ORM, so any calls it makes back through execute find the transaction open and
     * run inside it. Exceptions are wrapped into SqlJetException to fit run's signature.
     */
    public synchronized <T> void loadRelated(T bean) throws Exception {
        final TableMapper<T> mapper = (TableMapper<T>) getClassTableMapper(bean.getClass());
        final ORM orm = this;
        execute(new ISqlJetTransaction(){
            public Object run(SqlJetDb db) throws SqlJetException {
                try {
                for (Relation r: mapper.getRelations() ) {
                      r.load(orm, bean);
                  }
                  return null;
                } catch (Exception e) {
                    throw new SqlJetException(e);
                }
              }
          }, SqlJetTransactionMode.READ_ONLY);
    }
    
       
    /**
     * Like loadRelated, but it never throws. A relation that fails is skipped and the remaining
     * ones still load, and an unregistered class or a failed transaction makes the call return
     * silently.
     */
    public synchronized <T> void loadPosibleRelated(T bean) {
        try {
             final TableMapper<T> mapper = (TableMapper<T>) getClassTableMapper(bean.getClass());
            final ORM orm = this;
            execute(new ISqlJetTransaction(){
                public Object run(SqlJetDb db) throws SqlJetException {
                      for (Relation r: mapper.getRelations() ) {
                              try {
                                r.load(orm, bean);
                               } catch (Exception e) {
                                   //ignore
                               }
                       }
                       return null;
                   }
               }, SqlJetTransactionMode.READ_ONLY);
        } catch (Exception e2) {
                //ignore as not registered class
        }
    }
    
    /**
     * Saves each relation in one write transaction. A failure from a relation is wrapped in
     * SqlJetException inside the transaction and then wrapped again in a plain Exception for the
     * caller.
     */
    public synchronized <T> void saveRelated(T bean) throws Exception {
        final TableMapper<T> mapper = (TableMapper<T>) getClassTableMapper(bean.getClass());
        final ORM orm = this;
        try {
            execute(new ISqlJetTransaction(){
                public Object run(SqlJetDb db) throws SqlJetException {
                    try {
                          for (Relation r: mapper.getRelations() ) {
                              r.save(orm, bean);
                          }
                          return null;
                    } catch (Exception e) {
                        throw new SqlJetException(e);
                    }
                  }
              }, SqlJetTransactionMode.WRITE);
         } catch (Exception e ) {
             throw new Exception(e);
         }
    }
    
    /**
     * Picks the index to search a property by: the table's primary key index for the primary key
     * property, otherwise the mapper's own index for that property. Any failure, such as an
     * unregistered class, returns null, and the select transactions treat a null index name as the
     * primary key index.
     */
    public synchronized String findIndexForProperty(Class bean, String fieldName) {
        String ret = null;
        try {
           final TableMapper mapper = getClassTableMapper(bean);
           String pk = mapper.getPrimaryKeyProperty();
           if (pk.equals(fieldName)) {
                ret = db.getTable(mapper.getTableName()).getPrimaryKeyIndexName();
           } else {
               ret =  mapper.findIndexForProperty(fieldName);
           }
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }
    
    public synchronized <T> List<T> selectByIndex(Class type, String indexName, String property, Object param, boolean asc) throws Exception {
        // Offset 0 and limit -1 return every matching row.
        return selectByIndex(type, indexName, property, param, 0, -1, asc);
    }
    
    /**
     * The param is converted to its stored form through the property's ColumnType and then looked
     * up in the index; MapToList applies offset, limit and direction to the matching rows.
     */
    public synchronized <T> List<T> selectByIndex(Class type, String indexName, String property, Object param, int offset, int limit, boolean asc) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        // MapToList takes limit before offset.
        MapToList<T> listMapper = new MapToList<T>(limit, offset, asc);
        executeOperationByIndex(property, indexName, param, mapper, 
                listMapper, SqlJetTransactionMode.READ_ONLY, true);
        return listMapper.objects;
    }
    
    /**
     * With no search value, SelectByIndex walks the whole index in order (search is false), so
     * this pages through all rows sorted by that index.
     */
    public synchronized <T> List<T> selectByIndex(Class type, String indexName, int offset, int limit, boolean asc) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        MapToList<T> listMapper = new MapToList<T>(limit, offset, asc);
        executeOperationByIndex(null, indexName, null, mapper, 
                listMapper, SqlJetTransactionMode.READ_ONLY, false);
        return listMapper.objects;
    }
    
    public synchronized <T> List<T> selectScope(Class type, String indexName, String property, Object from, Object to, boolean asc) throws Exception {
        // Delegates with offset 0 and limit -1, which keeps every row between the bounds.
        return selectScope(type, indexName, property, from, to, 0, -1, asc);
    }
    
    /**
     * Only the lower bound is set; the null end array leaves the range open above.
     */
    public synchronized <T> List<T> selectFrom(Class type, String indexName, String property, Object from, int offset, int limit, boolean asc) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        MapToList<T> listMapper = new MapToList<T>(limit, offset, asc);
        from =  convertSearchParam(property, from, mapper);
        
        SelectByScope<T> selector = new SelectByScope<T>(mapper, new Object[]{from}, null, listMapper, indexName);
        execute(selector, SqlJetTransactionMode.READ_ONLY);
        
        return listMapper.objects;
    }
    
    /**
     * Mirror of selectFrom with only the upper bound set, so the range is open below.
     */
    public synchronized <T> List<T> selectTo(Class type, String indexName, String property, Object to, int offset, int limit, boolean asc) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        MapToList<T> listMapper = new MapToList<T>(limit, offset, asc);
        to = convertSearchParam(property, to, mapper);
        
        SelectByScope<T> selector = new SelectByScope<T>(mapper, null, new Object[]{to}, listMapper, indexName);
        execute(selector, SqlJetTransactionMode.READ_ONLY);
        
        return listMapper.objects;
    }
    
    
    /**
     * Both bounds are converted through the property's ColumnType first. With both null the scope
     * spans the whole index, which getMax, getMin, selectFromMax and selectFromMin rely on.
     */
    public synchronized <T> List<T> selectScope(Class type, String indexName, String property, Object from, Object to, int offset, int limit, boolean asc) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        MapToList<T> listMapper = new MapToList<T>(limit, offset, asc);
        from =  convertSearchParam(property, from, mapper);
        to = convertSearchParam(property, to, mapper);
        
        // A null bound is passed as a null array, which SQLJet reads as no bound.
        SelectByScope<T> selector = new SelectByScope<T>(mapper, from == null ? null : new Object[]{from}, to == null ? null : new Object[]{to}, listMapper, indexName);
        execute(selector, SqlJetTransactionMode.READ_ONLY);
        
        return listMapper.objects;
    }
        
    /**
     * Returns the first row in the index that matches param, or null when none matches.
     */
    public synchronized <T> T selectSingleByIndex(Class type, String indexName, String property, Object param) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
       
        MapToOne<T> object = new MapToOne<T>();
        executeOperationByIndex(property, indexName, param, mapper, 
                object, SqlJetTransactionMode.READ_ONLY, true);
       
        return object.object; 
    }
    
    /**
     * Each value is converted with its own property's ColumnType, and the whole array goes to
     * SelectByIndex, which uses the array form of lookup so a multi-column index can be matched.
     * properties and param are read at the same positions, so param must be at least as long. An
     * empty array turns search off, and the first row in index order is returned.
     */
    public synchronized <T> T selectSingleByIndex(Class type, String indexName, String[] properties, Object[] param) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        Object[] params = new Object[properties.length];
        for (int i = 0; i < properties.length ; i++) {
              params[i] = convertSearchParam(properties[i], param[i], mapper); 
        }
        MapToOne<T> object = new MapToOne<T>();
        SelectByIndex<T> selector = new SelectByIndex<T>(mapper, params, object, indexName, params.length!=0);
        execute(selector, SqlJetTransactionMode.READ_ONLY);
        
        return object.object;
    }
    
    /**
     * Same lookup as the array form of selectSingleByIndex, but it only reports whether the cursor
     * found any row.
     */
    public synchronized <T> boolean exists(Class type, String indexName, String[] properties, Object[] param) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        Object[] params = new Object[properties.length];
        for (int i = 0; i < properties.length ; i++) {
              params[i] = convertSearchParam(properties[i], param[i], mapper); 
        }
        ExistsOperation object = new ExistsOperation();
        SelectByIndex<T> selector = new SelectByIndex<T>(mapper, params, object, indexName, params.length!=0);
        execute(selector, SqlJetTransactionMode.READ_ONLY);
        
        return object.exists;
    }

    /**
     * True when at least one row in the index matches param.
     */
    public synchronized <T> boolean exists(Class type, String indexName, String property, Object param) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        ExistsOperation object = new ExistsOperation();
        executeOperationByIndex(property, indexName, param, mapper, object,  SqlJetTransactionMode.READ_ONLY, true);
           
        return object.exists;
    }
    
    /**
     * False when id is null or 0, because SelectById returns before running the operation and
     * exists keeps its default false.
     */
    public synchronized <T> boolean exists(Class type, Integer id) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        ExistsOperation object = new ExistsOperation();
        SelectById<T> readById = new SelectById<T>(mapper, id, object);
        execute(readById, SqlJetTransactionMode.READ_ONLY);
        
        return object.exists;
    }
    
    /**
     * Deletes every row in the index that matches param, inside a write transaction.
     */
    public synchronized <T> void deleteByIndex(Class type, String indexName, String property, Object param) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        
        executeOperationByIndex(property, indexName, param, 
                mapper, new RemoveCursor<T>(), SqlJetTransactionMode.WRITE, true);
    }

    /**
     * Deletes the row with this primary key; a null or 0 id deletes nothing.
     */
    public synchronized <T> void deleteById(Class type, Integer id) throws Exception {
        final TableMapper<T> mapper = getClassTableMapper(type);
        SelectById<T> readById = new SelectById<T>(mapper, id, new RemoveCursor<T>());
        execute(readById, SqlJetTransactionMode.WRITE);
    }
    
    /**
     * Walks the property's index backward with limit 1, so the only row returned holds the largest
     * value. For example, stored values 3, 7 and 5 give the object holding 7. Returns null for an
     * empty table.
     */
    public synchronized <T> T getMax(Class type, String property) throws Exception {
        String index = findIndexForProperty(type, property);
        List<T> list = this.selectScope(type, index, property, null, null, 0, 1, false);
        if (list.isEmpty()) return null;
        return list.get(0);
    }
    
    /**
     * Same as getMax but ascending, so the smallest value comes first.
     */
    public synchronized <T> T getMin(Class type, String property) throws Exception {
        String index = findIndexForProperty(type, property);
        List<T> list = this.selectScope(type, index, property, null, null, 0, 1, true);
        if (list.isEmpty()) return null;
        return list.get(0);
    }

    /**
     * Pages through all rows from the largest property value down; offset 10 and limit 5 give the
     * 11th to 15th largest.
     */
    public <T> List<T> selectFromMax(Class type, String property, int offset, int limit) throws Exception {
        String index = findIndexForProperty(type, property);
        return this.selectScope(type, index, property, null, null, offset, limit, false);
    }

    /**
     * Pages upward from the smallest value, under the same offset and limit rules as
     * selectFromMax.
     */
    public <T> List<T> selectFromMin(Class type, String property, int offset, int limit) throws Exception {
        String index = findIndexForProperty(type, property);
        return this.selectScope(type, index, property,  null, null, offset, limit, true);
    }

          
    /**
     * Fails with IllegalStateException for a class not passed to registerTable. The check and the
     * get both run under the map lock, so a concurrent registerTable cannot come between them.
     */
    private synchronized <T> TableMapper<T> getClassTableMapper(Class<T> c) throws InstantiationException, IllegalAccessException {
        TableMapper ret;
        synchronized (tableMapperCache) {
            if (!tableMapperCache.containsKey(c.getCanonicalName())) {
                throw new IllegalStateException("Table must be registered using method registerTable.");
            }
            ret = tableMapperCache.get(c.getCanonicalName());
        }
        return (TableMapper<T>) ret;
    }
    
     /**
      * Chooses the mapper from the runtime class of the first element only; returns null for an
      * empty collection, which saveMany never passes in.
      */
     private <T> TableMapper<T> getMapperFromCollection(Collection<T> objs) throws Exception {
         TableMapper<T> ret = null;
         Iterator<T> iterator = objs.iterator();
         if (iterator.hasNext()) {
            T object = iterator.next();
            ret = getClassTableMapper((Class<T>) object.getClass());
          }
         return ret;
    }
     
     private <T>  void executeOperationByIndex(String property, String index, Object param, TableMapper<T> mapper, 
                                                 CursorOperation<T> op, SqlJetTransactionMode mode, boolean search) 
                                                 throws SqlJetException {
        // A null property or param gives a null search value.
        Object searchParam = convertSearchParam(property, param, mapper);
        SelectByIndex<T> selector = new SelectByIndex<T>(mapper, searchParam, op, index, search);
        execute(selector, mode);
    }
    
     /**
      * Converts a Java value into the form stored in the property's column through
      * ColumnType.toDB; returns null without converting when either property or param is null.
      */
     private  <T> Object convertSearchParam(String property, Object param, TableMapper<T> mapper) {
        Object searchParam = null;    
        if (property!=null && param!=null) {
            ColumnType column = mapper.getForProperty(property);
            searchParam = column.toDB(param);
        }
         return searchParam;  
    }
     
    /**
     * When a transaction is already open, the work runs directly, so calls nested inside
     * loadRelated, saveRelated or runTransaction share the outer transaction and its mode.
     * Otherwise SQLJet starts a new transaction in the requested mode.
     */
    private Object execute(ISqlJetTransaction transaction, SqlJetTransactionMode mode) throws SqlJetException {
        if (db.isInTransaction()) {
           return transaction.run(db);
        } else {
           return db.runTransaction(transaction, mode);
        }
    }
    
    /**
     * Records only whether the cursor is positioned on a row; init does nothing because no mapping
     * is needed.
     */
    private class ExistsOperation implements CursorOperation {
        boolean exists;
        public void init(TableMapper mapper, ISqlJetTable table) {
           
        }
        public void execute(ISqlJetCursor cursor, Cursor wC) throws Exception {
            this.exists = !cursor.eof();
        }  
        
    }
    
    /**
     * Maps only the row the cursor is on and leaves object null when the cursor is at eof; further
     * matching rows are not read.
     */
    private class MapToOne<T> implements CursorOperation<T>{
         TableMapper<T> mapper;
         ISqlJetTable table;
         T object;
         public void execute(ISqlJetCursor cursor, Cursor wC) throws Exception {
            if (!cursor.eof()) {
                    this.object = mapper.map(wC);
            }
          }
         public void init(TableMapper<T> mapper, ISqlJetTable table) {
            this.mapper = mapper;
            this.table = table;
         }
    }
    
     /**
      * Collects mapped rows into a LinkedList created in init, skipping offset rows first and
      * stopping after limit rows; a limit of -1 means no limit.
      */
     private class MapToList<T> implements CursorOperation<T>{
        
         TableMapper<T> mapper;
         ISqlJetTable table;
         List<T> objects;
         int limit = -1;
         int offset = 0;
         boolean asc;
        
        public MapToList() {
                      
        }
         public MapToList(int limit, int offset, boolean asc) {
            this.limit = limit;
            this.offset = offset;
            this.asc= asc;
            
        }
        public void execute(ISqlJetCursor cursor, Cursor wC) throws Exception {
                // For descending order the cursor is replaced by its reversed view. That reversed
                // cursor is closed here in finally, while the transaction class closes the cursor
                // it opened itself.
                if (!asc) {
                   cursor = cursor.reverse();
                }
            try {
               iterate(cursor, wC);
            } finally {
                if (!asc) {
                   cursor.close();
                }
            }
         }
        
        /**
         * Skipped rows still move the cursor forward, because continue in a do-while jumps to
         * cursor.next(). With offset 2 and limit 3, rows 0 and 1 are skipped and rows 2 to 4 are
         * mapped; at row 5 the test 5 - 2 >= 3 ends the loop.
         */
        private void iterate(ISqlJetCursor cursor, Cursor wC) throws Exception {
             if (!cursor.eof()) {
                int row = 0;
                do {
                   if (row < offset) {
                       row++;
                       continue;
                      } 
                   if ((limit > -1) && ((row - offset) >= limit)) {
                      break;
                   } 
                      T object = mapper.map(wC);
                      objects.add(object);
                      row++;
                    }
                    while(cursor.next());
                }
        }
         /**
          * init must run before execute, since it creates the list and supplies the mapper; each
          * transaction class calls it right after fetching the table.
          */
         public void init(TableMapper<T> mapper, ISqlJetTable table) {
            this.mapper = mapper;
            this.table = table;
            this.objects = new LinkedList<T>();
         }
    }
     
     /**
      * Deletes every row the cursor covers, from its current position to the end.
      */
     private class RemoveCursor<T> implements CursorOperation<T> {

        public void execute(ISqlJetCursor cursor, Cursor wC) throws SqlJetException {
            // delete() itself moves the cursor to the next row.
            while (!cursor.eof()) {
                cursor.delete();
            }
        }

        public void init(TableMapper<T> mapper, ISqlJetTable table) {
             
        }
    }
    /**
     * Contract between the transaction classes and the row handlers. init receives the mapper and
     * table before any cursor exists; execute then receives the open cursor and its CursorWrapper
     * view, and the caller closes the cursor afterward.
     */
    private interface CursorOperation<T> {
        void init(TableMapper<T> mapper, ISqlJetTable table);
        
        void execute(ISqlJetCursor cursor, Cursor wC) throws Exception;
    }
    
    /**
     * Runs an operation on the row found by a primary key lookup of id.
     */
    private class SelectById<T> implements ISqlJetTransaction {
          
        CursorOperation<T> operation;
        TableMapper<T> mapper;
        Integer id;
        
        public SelectById(TableMapper<T> mapper, Integer id, CursorOperation<T> operation) {
            this.mapper = mapper;
            this.id = id;
            this.operation = operation;
        }
        
        public Object run(SqlJetDb db) throws SqlJetException {
            ISqlJetTable  table = db.getTable(mapper.getTableName());
            operation.init(mapper, table);
            // SQLJet reads a null or 0 row id as no bound; no row has either, so nothing is read.
            if (id == null || id == 0) return null;
            ISqlJetCursor cursor =  table.lookup(table.getPrimaryKeyIndexName(), id);
            try {
               operation.execute(cursor,new CursorWrapper(table.getDefinition(), cursor));
            } catch (Exception ex) {
                if (ex instanceof SqlJetException) {
                    throw ((SqlJetException)ex);
                } else {
                    throw new SqlJetException(ex);
                }
            } finally {
                // The cursor is closed on every path, including when the operation throws.
                cursor.close();
            }
            return null;
        }
    }
    
    /**
     * Runs an operation against an index. With search true it looks up searchParam, passing an
     * Object[] as separate key values for multi-column indexes; with search false it walks the
     * whole index in order. A null index name means the primary key index.
     */
    private class SelectByIndex<T> implements ISqlJetTransaction {
        
        CursorOperation<T> operation;
        TableMapper<T> mapper;
        String indexName;
        Object searchParam;
        boolean search;
        
        public SelectByIndex(TableMapper<T> mapper, Object searchParam, CursorOperation<T> operation, String indexName, boolean search) {
            this.mapper = mapper;
            this.searchParam = searchParam;
            this.operation = operation;
            this.indexName = indexName;
            this.search = search;
        }
        
        public Object run(SqlJetDb db) throws SqlJetException {
            ISqlJetTable table = db.getTable(mapper.getTableName());
            if (indexName == null) indexName = table.getPrimaryKeyIndexName();
            operation.init(mapper, table);
            ISqlJetCursor cursor = null;
            if (search) {
                if (searchParam instanceof Object[]) {
                    cursor =  table.lookup(indexName, (Object[]) searchParam);
                } else {
                    cursor =  table.lookup(indexName, searchParam);
                }
            } else {
                cursor =  table.order(indexName);
            }
            CursorWrapper cW = new CursorWrapper(table.getDefinition(), cursor);
            try {
               operation.execute(cursor, cW);
            } catch (Exception ex) {
                if (ex instanceof SqlJetException) {
                    throw ((SqlJetException)ex);
                } else {
                    throw new SqlJetException(ex);
                } 
            } finally {
                cursor.close();
            }
            return null;
        }
    }  
    
    /**
     * Runs an operation over the index entries between start and end. A null array leaves that
     * side unbounded, and a null index name means the primary key index.
     */
    private class SelectByScope<T> implements ISqlJetTransaction {
        
        CursorOperation<T> operation;
        TableMapper<T> mapper;
        String indexName;
        Object start[];
        Object end[];
        
        
        public SelectByScope(TableMapper<T> mapper, Object start[], Object end[], CursorOperation<T> operation, String indexName) {
            this.mapper = mapper;
            this.start = start;
            this.end = end;
            this.operation = operation;
            this.indexName = indexName;
        }
        
        public Object run(SqlJetDb db) throws SqlJetException {
            ISqlJetTable table = db.getTable(mapper.getTableName());
            if (indexName == null) indexName = table.getPrimaryKeyIndexName();
            operation.init(mapper, table);
            ISqlJetCursor cursor = table.scope(indexName, start, end);
            CursorWrapper cW = new CursorWrapper(table.getDefinition(), cursor);
            try {
               operation.execute(cursor, cW);
            } catch (Exception ex) {
                if (ex instanceof SqlJetException) {
                    throw ((SqlJetException)ex);
                } else {
                    throw new SqlJetException(ex);
                } 
            } finally {
                cursor.close();
            }
            return null;
        }
    }  
    
    /**
     * Inserts one object and writes the new row id back through mapper.setNewId; SaveMany reuses
     * save for each element.
     */
    private class Save<T> implements ISqlJetTransaction {
        TableMapper<T> mapper;
        T object;
        
        public Save(TableMapper<T> mapper, T object) {
            this.mapper = mapper;
            this.object = object;
        }
        
        public Object run(SqlJetDb db) throws SqlJetException {
            ISqlJetTable table = db.getTable(mapper.getTableName());
            save(table, table.getDefinition(), object);
            return null;
        }

        protected void save(ISqlJetTable table,
                                ISqlJetTableDef def, T object) throws SqlJetException {

            Object[] data = mapper.toColumns(object);
            try {
                // With the REPLACE conflict action, an existing row with the same primary key or
                // unique value is removed before the insert, so saving an object with a known id
                // replaces that row.
                long rowid = table.insertOr(SqlJetConflictAction.REPLACE, data);
                mapper.setNewId(object, rowid );
            } catch (SqlJetException ex) {
                throw ex;
            }
        }
        
       
    }
    
    /**
     * Saves a whole collection in one transaction, fetching the table and its definition once and
     * calling the inherited save for each object. The null object given to the super constructor
     * is never read, because run is overridden.
     */
    private class SaveMany<T> extends Save<T> {
        TableMapper<T> mapper;
        Collection<T> objects;
        
        public SaveMany(TableMapper<T> mapper, Collection<T> objects) {
            super(mapper, null);
            this.mapper = mapper;
            this.objects = objects;
        }
        
        public Object run(SqlJetDb db) throws SqlJetException {
            ISqlJetTable table = db.getTable(mapper.getTableName());
            ISqlJetTableDef def = table.getDefinition();
            for (T object: objects) {
                 save(table, def, object);
            }
            return null;
         }
    }

    public boolean isDisableFullTransactionSupport() {
        return disableFullTransactionSupport;
    }

    public void setDisableFullTransactionSupport(boolean disableFullTransactionSupport) {
        this.disableFullTransactionSupport = disableFullTransactionSupport;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Removes all rows of the mapped table through the table handle.
     */
    public <T> void clearTable(Class type) throws Exception {
        TableMapper<T> mapper = getClassTableMapper(type);
        db.getTable(mapper.getTableName()).clear();
    }

    /**
     * Runs the caller's Transaction inside a write transaction, or inside the one already open.
     * ORM calls made from it join that same transaction through execute, and its exceptions are
     * wrapped as SqlJetException.
     */
    public synchronized Object runTransaction(final Transaction run) throws Exception {
        return execute(new ISqlJetTransaction() {
             public Object run(SqlJetDb db) throws SqlJetException {
                 try {
                      return run.execute();
                 } catch(Exception e) {
                     throw new SqlJetException(e);
                 }
             }
         }, SqlJetTransactionMode.WRITE);
    }
    
    /**
     * Clears every table listed in the database schema, registered or not, in one write
     * transaction.
     */
    public void clearAllTables() throws Exception {
         execute(new ISqlJetTransaction(){
            public Object run(SqlJetDb db) throws SqlJetException {
                 for (String tableName : db.getSchema().getTableNames()) {
                     db.getTable(tableName).clear();
                 }
                  return null;
              }
          }, SqlJetTransactionMode.WRITE);
    }

    public <T> List<T> selectByCondition(Class<T> type, Condition cnd) throws Exception {
        throw new IllegalAccessException("not implemented");
    }

    public <T> void deleteByCondition(Class<T> type, Condition cnd) throws Exception {
        throw new IllegalAccessException("not implemented");
    }
}
