package cz.drabevex.sqljet.utils;

import cz.drabevex.sqljet.Relation;
import cz.drabevex.sqljet.TableMapper;
import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMExclude;
import cz.drabevex.sqljet.annotation.RMForeignKey;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.annotation.RMOneToManyRelation;
import cz.drabevex.sqljet.annotation.RMTable;
import cz.drabevex.sqljet.annotation.RMType;
import cz.drabevex.sqljet.internal.ClassTable;
import cz.drabevex.sqljet.internal.OneToManyRelation;
import cz.drabevex.sqljet.internal.OneToOneForeign;
import cz.drabevex.sqljet.internal.OneToOneIntrusive;
import cz.drabevex.sqljet.internal.Property;
import cz.drabevex.sqljet.types.AbstractColumnType;
import cz.drabevex.sqljet.types.BooleanType;
import cz.drabevex.sqljet.types.ColumnType;
import cz.drabevex.sqljet.types.DateTimeType;
import cz.drabevex.sqljet.types.DateType;
import cz.drabevex.sqljet.types.DistanceType;
import cz.drabevex.sqljet.types.ElevationType;
import cz.drabevex.sqljet.types.FloatType;
import cz.drabevex.sqljet.types.IntegerType;
import cz.drabevex.sqljet.types.LongType;
import cz.drabevex.sqljet.types.NullDbType;
import cz.drabevex.sqljet.types.PositionType;
import cz.drabevex.sqljet.types.TextType;
import cz.drabevex.sqljet.types.VolumeType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Despite the name, this class will convert java classes with metadata to the model of table conversion. This model is
 * {@link TableMapper}.
 */
public class ClassUtils {

    /**
     * Keyed by RMType#typeName(). Lookups use the simple name of a field's Java type, so a handler
     * is found automatically only when its typeName equals that name; an int field looks up "int",
     * an Integer field looks up "Integer".
     */
    private static final Map<String, Class<? extends AbstractColumnType>> types = new HashMap<String, Class<? extends AbstractColumnType>>();

    static {
        // A later registration under an already used typeName replaces the earlier one, so the
        // order of these calls matters when names collide.
        registerType(DateTimeType.class);
        registerType(DateType.class);
        registerType(DistanceType.class);
        registerType(ElevationType.class);
        registerType(FloatType.class);
        registerType(IntegerType.class);
        registerType(PositionType.class);
        registerType(TextType.class);
        registerType(VolumeType.class);
        registerType(BooleanType.class);
        registerType(LongType.class);
    }

    private static void registerType(String typeName, Class<? extends AbstractColumnType> type) {
        types.put(typeName, type);
    }

    /**
     * Registers java class which acts as database type (usually descendant of {@link AbstractColumnType}
     * 
     * @param type
     *            class annotated with {@link RMType}, registered under its {@link RMType#typeName()}
     */
    public static void registerType(Class<? extends AbstractColumnType> type) {
        // The class must carry @RMType; otherwise jetRMType is null and reading typeName() throws
        // NullPointerException.
        RMType jetRMType = type.getAnnotation(RMType.class);
        String name = jetRMType.typeName();
        registerType(name, type);
    }

    /**
     * This method just hides need to catch {@link InstantiationException} and {@link IllegalAccessException}
     */
    public static <T> T newInstance(Class<T> c) {
        // Returns null when the class cannot be instantiated (for example abstract, or no
        // accessible no-arg constructor), so callers must handle null.
        T ret = null;
        try {
            ret = c.newInstance();
        } catch (InstantiationException e) {

        } catch (IllegalAccessException e) {

        }
        return ret;
    }

    /**
     * Returns table name used for database to identify table. First looks to annotation {@link RMTable#name()} and uses
     * this name, if not found uses the simple name of class {@code c} with {@code s} appended, converted from camel
     * notation. eg.
     * 
     * <pre>
     * class Dog ... Returns {@code dogs} class TestBean ... Returns {@code test_beans}
     * </pre>
     */
    public static <T> String getTableName(Class<T> c) {
        String tableName = null;

        RMTable tableAnnotation = c.getAnnotation(RMTable.class);
        if (tableAnnotation != null) {
            tableName = tableAnnotation.name();
        }

        // An empty RMTable#name() counts as absent, e.g. TestBean becomes "TestBeans" and then
        // "test_beans".
        if (tableName == null || tableName.isEmpty()) {
            tableName = NameUtils.fromCamelNotation(c.getSimpleName() + "s");
        }
        return tableName;
    }

    /**
     * Recreate model of the table based on {@link TableMapper}.
     * 
     * @param c
     *            class with metadata
     * @return model of the table
     * 
     * @see {@link RMExclude} for exclude field
     * @see {@link RMTable} for table informations
     * @see {@link RMForeignKey} for 1:1 relation
     * @see {@link RMOneToManyRelation} for 1:n relation
     * @see {@link RMColumn} for mapping informations
     */
    public static <T> TableMapper<T> getTableMapper(Class<T> c) throws InstantiationException, IllegalAccessException {
        // Unlike getTableName, building a mapper requires the annotation, because table-wide
        // defaults and indexes are read from it.
        RMTable tableAn = c.getAnnotation(RMTable.class);
        if (tableAn == null) {
            throw new IllegalArgumentException("Class must contain the @RMTable annotation!");
        }

        Map<String, ColumnType> columns = new HashMap<String, ColumnType>();
        List<ColumnType> columnsList = new ArrayList<ColumnType>();
        List<Relation> relations = new ArrayList<Relation>();
        RMIndex indexes[] = tableAn.indexes();

        // process fields which have table column
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        // getDeclaredFields covers only fields declared in c itself, in no guaranteed order;
        // columnsList keeps that order.
        for (java.lang.reflect.Field field : fields) {
            String setterName = NameUtils.getSetterName(field.getName());
            String getterName = NameUtils.getGetterName(field.getName());

            try {
                RMExclude exclude = field.getAnnotation(RMExclude.class);
                if (exclude != null) { // skip field annotated via {@link RMExclude}
                    continue;
                }

                Class returnType = field.getType();

                // Accessors must be declared in c itself, and the setter parameter must be exactly
                // the field type. A missing accessor throws NoSuchMethodException, which drops the
                // field completely, even as a relation.
                Method getter = c.getDeclaredMethod(getterName);
                Method setter = c.getDeclaredMethod(setterName, returnType);

                RMColumn columnChange = field.getAnnotation(RMColumn.class);

                String dbName = "";
                Class<? extends AbstractColumnType> type = NullDbType.class;
                // RMColumn#notNull() fully overrides the table default whenever RMColumn is
                // present.
                boolean notNull = tableAn.notNullDefault();
                boolean primaryKey = false;

                if (columnChange != null) {
                    dbName = columnChange.dbname();
                    type = columnChange.type();
                    notNull = columnChange.notNull();
                    primaryKey = columnChange.primaryKey();
                }

                // NullDbType marks "no explicit type", so the registry chooses the handler by the
                // field's type name.
                if (type == NullDbType.class) {
                    type = types.get(returnType.getSimpleName());
                }

                if (dbName.isEmpty()) {
                    dbName = NameUtils.fromCamelNotation(field.getName());
                }

                // A field with no handler is treated only as a possible relation; without relation
                // annotations it produces nothing.
                if (type == NullDbType.class || type == null) { // not primitive, may be relation
                    Relation rel = findRelation(c, field, getter, setter);
                    if (rel != null) {
                        relations.add(rel);
                    }
                    continue;
                } else {
                    // Instantiation failures here are not caught and propagate out of
                    // getTableMapper.
                    AbstractColumnType typeHandlerInstance = type.newInstance();

                    initColumnType(getter, dbName, notNull, primaryKey, setter, typeHandlerInstance);

                    // When two fields map to the same dbName, the map keeps the last one while the
                    // list keeps both.
                    columns.put(dbName, typeHandlerInstance);

                    columnsList.add(typeHandlerInstance);
                }
            } catch (NoSuchMethodException e) {

            } catch (ClassCastException ex) {

            }
        }

        return new ClassTable<T>(c, columns, columnsList, indexes, relations);
    }

    /**
     * Try to find relation in specific field.
     * 
     * @param c
     * @param field
     * @param getter
     * @param setter
     */
    private static Relation findRelation(Class c, java.lang.reflect.Field field, Method getter, Method setter) {
        @SuppressWarnings("rawtypes")
        Relation rel = null;
        try {
            RMForeignKey oneToOne = field.getAnnotation(RMForeignKey.class);
            RMOneToManyRelation oneToMany = field.getAnnotation(RMOneToManyRelation.class);

            // The foreign-key annotation is tried first; the one-to-many annotation is used only
            // when no foreign-key relation was built.
            if (oneToOne != null) {
                rel = createForeignKeyRelation(c, getter, setter, oneToOne);
            }

            if (rel == null && oneToMany != null) {
                // n:1 relation: we are in 1 collection in n:1
                // annotation @RMOneToManyRelation

                String idProperty = generateOneToOneForeignPropertyName(c, oneToMany.relatedByField());

                @SuppressWarnings("rawtypes")
                Class search = oneToMany.relatedClass();
                // getMethod finds public methods, including inherited ones; the id setter must
                // take Integer, not int.
                Method idGetter = search.getMethod(NameUtils.getGetterName(idProperty));
                Method idSetter = search.getMethod(NameUtils.getSetterName(idProperty), new Class<?>[] { Integer.class });

                Method primaryKeyGetter = findPrimaryKeyGetter(c);
                Method primaryKeyRelated = findPrimaryKeyGetter(search);

                Method orderField = null;
                // An empty orderColumnField means no ordering; otherwise this holds the Integer
                // setter of that property in the related class.
                if (!oneToMany.orderColumnField().isEmpty()) {
                    orderField = search.getMethod(NameUtils.getSetterName(oneToMany.orderColumnField()),
                            new Class<?>[] { Integer.class });
                }

                rel = new OneToManyRelation(new Property(setter, getter), new Property(idSetter, idGetter), search,
                        primaryKeyGetter, primaryKeyRelated, orderField);
            }
        } catch (Exception ex) {

        }
        return rel;
    }

    /**
     * Create new instance of foreing key relation.
     */
    private static Relation createForeignKeyRelation(Class c, Method getter, Method setter, RMForeignKey oneToOne)
            throws NoSuchMethodException, Exception {
        Relation rel = null;
        // 1:1 relation == some intrusion to object model
        // annotation RMForeignKey
        Method idGetter = null;
        Method idSetter = null;
        @SuppressWarnings("rawtypes")
        Class search = c;
        String idProperty = null;

        // foreignReference: the id lives in the getter's return type; otherwise it lives in c.
        if (oneToOne.foreignReference()) { // id property is in the referenced class
            idProperty = generateOneToOneForeignPropertyName(c, oneToOne.relatedByField());

            search = getter.getReturnType();
        } else { // needs to add property to class
            idProperty = generateOneToOneIntrusivePropertyName(getter, oneToOne);
        }

        // A missing accessor throws NoSuchMethodException, which findRelation turns into no
        // relation.
        idGetter = search.getMethod(NameUtils.getGetterName(idProperty));
        idSetter = search.getMethod(NameUtils.getSetterName(idProperty), new Class<?>[] { Integer.class });

        if (idGetter != null && idSetter != null && !oneToOne.foreignReference()) {
            rel = new OneToOneIntrusive(new Property(setter, getter), new Property(idSetter, idGetter));
        } else if (idGetter != null && idSetter != null) {
            Method primaryKeyGetter = findPrimaryKeyGetter(c);

            // A foreign relation also needs c's primary key getter; without one it returns null.
            if (primaryKeyGetter != null) {
                rel = new OneToOneForeign(new Property(setter, getter), new Property(idSetter, idGetter),
                        primaryKeyGetter);
            }
        }
        return rel;
    }

    /**
     * Looks for getter of property, which keeps primary key
     */
    private static final Method findPrimaryKeyGetter(Class c) throws Exception {
        Method getter = null;
        try {
            // A missing "id" field, or an "id" field without RMColumn#primaryKey(), falls through
            // to the field scan.
            if (isPrimaryKey(c.getDeclaredField("id"))) { // simple way
                getter = c.getMethod(NameUtils.getGetterName("id"));
            } else {
                // hard way, cycle through all properties and looks for the one, which has RMColumn.primaryKey()
                java.lang.reflect.Field pk = findPrimaryKeyField(c);
                // If no field is marked as primary key, pk is null and this call throws; the
                // callers then end with no relation.
                getter = c.getMethod(NameUtils.getGetterName(pk.getName()));
            }
        } catch (Exception ex) {
            // hard way, cycle through all properties and looks for the one, which has RMColumn.primaryKey()
            java.lang.reflect.Field pk = findPrimaryKeyField(c);
            getter = c.getMethod(NameUtils.getGetterName(pk.getName()));
        }
        return getter;
    }

    /**
     * Returns field with {@link RMColumn#primaryKey()}.
     */
    private static java.lang.reflect.Field findPrimaryKeyField(Class c) {
        java.lang.reflect.Field field = null;
        // The first declared field marked primaryKey wins; inherited fields are not searched.
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
            boolean pk = isPrimaryKey(f);
            if (pk) {
                field = f;
                break;
            }
        }
        return field;
    }

    /**
     * Checks {@link RMColumn#primaryKey()}.
     */
    private static boolean isPrimaryKey(java.lang.reflect.Field field) {
        RMColumn col = field.getAnnotation(RMColumn.class);
        boolean pk = false;
        if (col != null && col.primaryKey()) {
            pk = true;
        }
        return pk;
    }

    /**
     * Creates physical name of the property in related class for holding primary key in referenced class.
     */
    private static String generateOneToOneForeignPropertyName(Class c, String relatedField) {
        String idProperty = relatedField;
        if (idProperty.isEmpty()) {
            // Example: class Dog gives "DogId"; a given name is only capitalised.
            idProperty = c.getSimpleName() + "Id";
        } else {
            idProperty = upperCaseFirst(idProperty);
        }
        return idProperty;
    }

    /**
     * Creates physical name of the property to object for holding primary key in object.
     */
    private static String generateOneToOneIntrusivePropertyName(Method getter, RMForeignKey oneToOne) {
        String idProperty = oneToOne.relatedByField();
        if (idProperty.isEmpty()) {
            // Strips the three-character getter prefix, e.g. getOwner gives "Owner" and then
            // "OwnerId".
            idProperty = getter.getName().substring(3) + "Id";
        } else {
            idProperty = upperCaseFirst(idProperty);
        }
        return idProperty;
    }

    /**
     * Upper-case first letter
     */
    private static String upperCaseFirst(String idProperty) {
        // Example: "ownerId" becomes "OwnerId". An empty string would throw, but both callers pass
        // only non-empty names.
        idProperty = Character.toUpperCase(idProperty.charAt(0)) + idProperty.substring(1);
        return idProperty;
    }

    /**
     * Encapsulates setter of property on specific {@link AbstractColumnType} object.
     */
    private static void initColumnType(Method getter, String dbName, boolean notNull, boolean primaryKey,
            Method setter, AbstractColumnType typeHandlerInstance) {
        typeHandlerInstance.setSetter(setter);
        typeHandlerInstance.setGetter(getter);
        typeHandlerInstance.setColumnName(dbName);
        typeHandlerInstance.setNotNull(notNull);
        typeHandlerInstance.setPrimaryKey(primaryKey);
    }
}
