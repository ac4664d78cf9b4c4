/*
 * Each test calls initRM, which opens the back end from createORM on first use. initRM then
 * registers a custom column type and five bean tables and creates the schema; later calls within
 * the same test reuse the cached dao field. Data goes into the empty file through save and
 * saveMany, and the asserted ids assume numbering from 1 in insertion order. tearDown closes a
 * SqliteORM back end, clears the field and removes the file. testVerbose works differently: it
 * builds the back end itself with a single table, so that it can capture the printed schema.
 */
package cz.drabevex.sqljet;

import cz.drabevex.sqljet.sqlite.SqliteORM;
import cz.drabevex.sqljet.types.FreeDate;
import cz.drabevex.sqljet.types.Location;
import cz.drabevex.sqljet.utils.ClassUtils;
import cz.drabevex.sqljet.utils.testbeans.CharacterType;
import cz.drabevex.sqljet.utils.testbeans.ChildBean;
import cz.drabevex.sqljet.utils.testbeans.ChildBeanMany;
import cz.drabevex.sqljet.utils.testbeans.ChildBeanOrdered;
import cz.drabevex.sqljet.utils.testbeans.TestBean;
import cz.drabevex.sqljet.utils.testbeans.TestBeanAnnotated;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Integration tests that run SqliteORM (JetRM in JetRMSqlJetTest) against a real database file,
 * recreated for each test and deleted afterwards.
 */
public class JetRMTest {

    /**
     * File the back end opens; tearDown deletes it, so each test starts with no tables or rows.
     */
    private File dbFile;

    private static void assertNotEquals(Object o1, Object o2) {
        if (o1.equals(o2)) {
            throw new AssertionError();
        }
    }

    /**
     * Compares two instants field by field in the default calendar, down to the second only, so
     * values that differ only in milliseconds still match.
     */
    private static void assertEqualsDateTime(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);

        Assert.assertEquals(cal1.get(Calendar.YEAR), cal2.get(Calendar.YEAR));
        Assert.assertEquals(cal1.get(Calendar.MONTH), cal2.get(Calendar.MONTH));
        Assert.assertEquals(cal1.get(Calendar.DATE), cal2.get(Calendar.DATE));
        Assert.assertEquals(cal1.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.HOUR_OF_DAY));
        Assert.assertEquals(cal1.get(Calendar.MINUTE), cal2.get(Calendar.MINUTE));
        Assert.assertEquals(cal1.get(Calendar.SECOND), cal2.get(Calendar.SECOND));
    }

    /**
     * Back end cached by initRM for the current test; null means it has not been opened yet.
     */
    private ORM dao;

    @Before
    public void setUp() throws Exception {
        dbFile = new File("D:\\jetdbtest.db");
    }

    @After
    public void tearDown() throws Exception {
        dbFile.delete();
        // Only a SqliteORM back end is closed here. The field is then cleared, so a later initRM
        // opens a fresh one.
        if (dao instanceof SqliteORM) {
            SqliteORM sjet = (SqliteORM) dao;
            sjet.close();
        }
        dao = null;
        dbFile.delete();

    }


    /**
     * The back end under test, opened on the test file.
     */
    protected ORM createORM(File file) throws Exception {
        return new SqliteORM(file.getAbsolutePath());
    }

    /**
     * Configures the back end at most once per test. When dao is already set, it is returned
     * unchanged, so helpers and tests may call this repeatedly.
     */
    private ORM initRM() throws Exception {
        if (dao != null) {
            return dao;
        }
        dao = createORM(dbFile);

        // The CharacterType column type is registered ahead of the tables, and testCustomType
        // relies on it to store a Character grade. All five bean classes are registered before
        // createSchema builds their tables.
        ClassUtils.registerType(CharacterType.class);
        dao.registerTable(TestBean.class);
        dao.registerTable(TestBeanAnnotated.class);
        dao.registerTable(ChildBean.class);
        dao.registerTable(ChildBeanMany.class);
        dao.registerTable(ChildBeanOrdered.class);

        dao.createSchema();
        return dao;
    }

    @Test
    public void testCreateSchema() throws Exception {
        // Passes if registration and schema creation throw nothing.
        initRM();
    }

    @Test
    public void testLoadById() throws Exception {
        ORM dao = initRM();
        TestBean testBean = createTestBean();

        // save fills in the generated id on the bean, and the lookup below reads the row back by
        // that id.
        dao.save(testBean);
        Assert.assertNotNull(testBean.getId());

        TestBean selectedBean = dao.selectById(TestBean.class, testBean.getId());
        Assert.assertEquals(testBean.getDate(), selectedBean.getDate());

        // The date-time is compared only down to the second; every other field must round-trip
        // exactly.
        assertEqualsDateTime(testBean.getDateTime(), selectedBean.getDateTime());
        Assert.assertEquals(testBean.getLat(), selectedBean.getLat());
        Assert.assertEquals(testBean.getLon(), selectedBean.getLon());
        Assert.assertEquals(testBean.getElevation(), selectedBean.getElevation());
        Assert.assertEquals(testBean.getDistance(), selectedBean.getDistance());
        Assert.assertEquals(testBean.getText(), selectedBean.getText());
        Assert.assertEquals(testBean.getVolume(), selectedBean.getVolume());
        Assert.assertEquals(testBean.getId(), selectedBean.getId());
        Assert.assertEquals(testBean.getNumber(), selectedBean.getNumber());
        Assert.assertEquals(testBean.getActive(), selectedBean.getActive());
        Assert.assertEquals(testBean.getCounter(), selectedBean.getCounter());
        Assert.assertNotNull(selectedBean.getLoc());

        // The Location is checked coordinate by coordinate rather than through equals.
        Location test = testBean.getLoc();
        Location selected = selectedBean.getLoc();
        Assert.assertEquals(test.getLon(), selected.getLon());
        Assert.assertEquals(test.getLat(), selected.getLat());
    }

    /**
     * Builds a bean with fixed values, except the date and date-time, which come from the current
     * moment. The counter 5000000000 exceeds Integer.MAX_VALUE (2147483647), so it checks that
     * values beyond int range survive.
     */
    private TestBean createTestBean() {
        TestBean testBean = new TestBean();
        Location l = new Location();
        l.setLonLat(50.55555, 50.000005);
        testBean.setLoc(l);
        testBean.setDate(new FreeDate(Calendar.getInstance()));
        testBean.setDateTime(Calendar.getInstance().getTime());
        testBean.setLat(BigDecimal.valueOf(30.123456));
        testBean.setLon(BigDecimal.valueOf(40.123456));
        testBean.setElevation(BigDecimal.valueOf(100.12));
        testBean.setDistance(BigDecimal.valueOf(1111.12));
        testBean.setText("testovací text");
        testBean.setVolume(BigDecimal.valueOf(1111111.12));
        testBean.setNumber(50.0);
        testBean.setActive(true);
        testBean.setCounter(5000000000L);
        return testBean;
    }

    @Test
    public void testInsertMany() throws Exception {
        ORM dao = initRM();
        List<TestBean> testData = new LinkedList<TestBean>();
        for (int i = 0; i < 400; i++) {
            testData.add(createTestBean());
        }
        // All 400 beans go in through one saveMany call, and each one must come back with its id
        // set.
        dao.saveMany(testData);
        for (TestBean test : testData) {
            Assert.assertNotNull(test.getId());
        }
    }

    @Test
    public void testOneToOneRelation() throws Exception {
        ORM dao = initRM();

        TestBean bean = createTestBean();
        // The annotated bean is saved first, so that it has an id to store as the foreign key on
        // bean.
        TestBeanAnnotated related = new TestBeanAnnotated();
        related.setNote("note");
        dao.save(related);

        bean.setTestBeanAnnotatedId(related.getId());
        dao.save(bean);

        // The child points back at bean through parentId, so bean must already be saved to have an
        // id.
        ChildBean child = new ChildBean();
        child.setNote("child note");
        child.setParentId(bean.getId());
        dao.save(child);

        // loadRelated must fill both directions: the bean this one references, and the child that
        // references it.
        dao.loadRelated(bean);
        Assert.assertNotNull(bean.getTestBeanAnnotated());
        Assert.assertEquals(related.getNote(),bean.getTestBeanAnnotated().getNote());

        Assert.assertNotNull(bean.getChildBean());
        Assert.assertEquals(child.getNote(),bean.getChildBean().getNote());
    }

    @Test
    public void testOneToManyRelation() throws Exception {
        ORM dao = initRM();
        TestBean bean = createTestBean();
        dao.save(bean);

        // The parent is saved first, so every child carries the parent's real id in testBeanId.
        List<ChildBeanMany> relatedBeans = createRelatedBeans(bean);

        dao.saveMany(relatedBeans);

        dao.loadRelated(bean);
        Assert.assertNotNull(bean.getChildBeans());
        // The loaded list must hold all 4000 children, and each child must have its note.
        Assert.assertEquals(relatedBeans.size(),bean.getChildBeans().size());
        for (ChildBeanMany child : bean.getChildBeans()){
            Assert.assertNotNull(child.getNote());
        }
    }

    /**
     * Builds 4000 children, each with a numbered note and the parent's current id copied into
     * testBeanId. Nothing is saved here.
     */
    private List<ChildBeanMany> createRelatedBeans(TestBean bean) {
        List<ChildBeanMany> relatedBeans = new ArrayList<ChildBeanMany>();
        for (int i = 0;i < 4000;i++){
            ChildBeanMany child = new ChildBeanMany();
            child.setNote(new StringBuilder("poradi").append(i).toString());
            child.setTestBeanId(bean.getId());
            relatedBeans.add(child);
        }
        return relatedBeans;
    }

    @Test
    public void testOneToManySave() throws Exception {
        ORM dao = initRM();
        TestBean bean = createTestBean();
        // The children are built before the parent is saved, so they copy its id from before save.
        // The reload below expects saveRelated to attach all 4000 of them to the parent.
        bean.setChildBeans(createRelatedBeans(bean));

        dao.save(bean);
        dao.saveRelated(bean);

        TestBean comp = dao.selectById(TestBean.class,bean.getId());
        dao.loadRelated(comp);
        Assert.assertEquals(bean.getChildBeans().size() ,comp.getChildBeans().size());

        List<ChildBeanMany> childs = comp.getChildBeans();
        // Drops three children: index 2000 of 4000 leaves 3999, index 0 leaves 3998, and then the
        // last one at index 3997 leaves 3997.
        childs.remove(childs.size()/2);
        childs.remove(0);
        childs.remove(childs.size() - 1);
        // Saving the shorter list must remove the three dropped rows, so a fresh load into bean
        // must match comp's 3997.
        dao.saveRelated(comp);

        dao.loadRelated(bean);
        Assert.assertEquals(bean.getChildBeans().size(),comp.getChildBeans().size());
    }

    @Test
	public void testCorruptionDatabase() throws Exception {
        // Five beans in an empty file get ids 1 to 5; deleting id 1 must leave id 2 readable.
        ORM dao = initRM();
        for (int i = 0;i < 5;i++){
            dao.save(createTestBean());
        }
        dao.deleteById(TestBean.class,1);

        TestBean bean = dao.selectById(TestBean.class,2);
        Assert.assertNotNull(bean);

        // Fifty children of bean 2 get ids 1 to 50. After child 1 is deleted, child 2 must survive
        // reloading, resaving the loaded list, and rewriting the relation.
        for (int i = 0;i < 50;i++){
            ChildBeanMany child = new ChildBeanMany();
            child.setNote(new StringBuilder("child").append(i).toString());
            child.setTestBeanId(2);
            dao.save(child);
        }
        dao.deleteById(ChildBeanMany.class,1);

        Assert.assertNotNull(dao.selectById(ChildBeanMany.class,2));
        dao.loadRelated(bean);
        dao.saveMany(bean.getChildBeans());
        Assert.assertNotNull(dao.selectById(ChildBeanMany.class,2));
        dao.saveRelated(bean);
        Assert.assertNotNull(dao.selectById(ChildBeanMany.class,2));
	}

    @Test
    public void testSelectLimitOffset() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // With a null index, rows come back in id order starting at 1, as the asserted ids show.
        // Offset 5 yields id 6 first, and offset 1000 yields id 1001.
        List<TestBean> selected = dao.selectByIndex(TestBean.class, null, 0, 10, true);
        Assert.assertEquals(10, selected.size());
        selected = dao.selectByIndex(TestBean.class, null, 5, 10, true);
        Assert.assertEquals(10, selected.size());
        Assert.assertEquals(Integer.valueOf(6), selected.get(0).getId());

        // A limit of 0 returns no rows rather than all of them.
        selected = dao.selectByIndex(TestBean.class,null,5,0,true);
        Assert.assertEquals(0,selected.size());

        selected = dao.selectByIndex(TestBean.class,null,5,1,true);
        Assert.assertEquals(1,selected.size());
        Assert.assertEquals(Integer.valueOf(6),selected.get(0).getId());

        selected = dao.selectByIndex(TestBean.class,null,1000,100,true);
        Assert.assertEquals(100,selected.size());
        Assert.assertEquals(Integer.valueOf(1001),selected.get(0).getId());
    }

    /**
     * Saves 4000 beans from createTestBean in one saveMany call. In an empty file they take ids 1
     * to 4000, which the id assertions in several tests rely on.
     */
    private void createTestBeanData(ORM dao) throws Exception {
        List<TestBean> list = new LinkedList<TestBean>();
        for (int i = 0;i < 4000;i++){
            TestBean bean = createTestBean();
            list.add(bean);
        }
        dao.saveMany(list);
    }

    @Test
    public void testSelectScope() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // Scope bounds include both ends: 10 to 20 ascending starts at 10 and ends at 20.
        List<TestBean> selected = dao.selectScope(TestBean.class,null,"id",10,20,true);
        Assert.assertEquals(Integer.valueOf(10),selected.get(0).getId());
        Assert.assertEquals(Integer.valueOf(20),selected.get(selected.size() - 1).getId());

        // Offset and limit apply within the scope: skipping 1 of the ids 10 to 20 and taking 2
        // gives 11 and 12.
        selected = dao.selectScope(TestBean.class,null,"id",10,20,1,2,true);
        Assert.assertEquals(Integer.valueOf(11),selected.get(0).getId());
        Assert.assertEquals(Integer.valueOf(12),selected.get(selected.size() - 1).getId());

        // Descending order reverses the scope, so 20 comes first and 10 last.
        selected = dao.selectScope(TestBean.class,null,"id",10,20,false);
        Assert.assertEquals(Integer.valueOf(20),selected.get(0).getId());
        Assert.assertEquals(Integer.valueOf(10),selected.get(selected.size() - 1).getId());
    }

    @Test
    public void testMaxMin() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // getMin and getMax on id return whole beans, so their ids are compared.
        TestBean min = dao.getMin(TestBean.class,"id");
        TestBean max = dao.getMax(TestBean.class,"id");
        Assert.assertEquals(true,min.getId() < max.getId());
    }

    @Test
    public void testTransaction() throws Exception {
        // final so that the anonymous callbacks can use it.
        final ORM dao = initRM();
        try{
            // The first transaction inserts 4000 rows and then throws. The empty catch absorbs
            // that exception so the test can go on.
            dao.runTransaction(new Transaction() {
                @Override
                public Object execute() throws Exception {
                    createTestBeanData(dao);
                    throw new Exception("rollback");
                }
            });
        } catch (Exception e){

        }
        // The second transaction keeps its 4000 rows, so a total of exactly 4000 shows that the
        // first batch was rolled back.
        dao.runTransaction(new Transaction() {
            @Override
            public Object execute() throws Exception {
                createTestBeanData(dao);
                return null;
            }
        });

        // Offset and limit of -1 are used here to read every row.
        List<TestBean> list = dao.selectByIndex(TestBean.class,null,-1,-1,true);
        Assert.assertEquals(4000,list.size());
    }

    @Test
    public void testClear() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        dao.clearTable(TestBean.class);
        // A scope over id with both bounds null must come back empty after the table is cleared.
        Assert.assertEquals(0,dao.selectScope(TestBean.class,dao.findIndexForProperty(TestBean.class,"id"),"id",null,null,true).size());
    }

    @Test
    public void testExists() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // An empty file filled with 4000 beans holds ids 1 to 4000, so 1 exists and 5000 does not;
        // the same holds through the id index.
        Assert.assertEquals(true,dao.exists(TestBean.class,1));
        Assert.assertEquals(false,dao.exists(TestBean.class,5000));

        Assert.assertEquals(true,dao.exists(TestBean.class,dao.findIndexForProperty(TestBean.class,"id"),"id",1));
        Assert.assertEquals(false,dao.exists(TestBean.class,dao.findIndexForProperty(TestBean.class,"id"),"id",5000));
    }

    @Test
    public void testSelectByIndex() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // Every row shares today's date, but only this bean has this text, so the date and text
        // pair picks out this one row.
        TestBean t = createTestBean();
        t.setText("ahoj");
        dao.save(t);
        TestBean ret = dao.selectSingleByIndex(TestBean.class
                ,dao.findIndexForProperty(TestBean.class,"date"),
                new String[]{"date","text"},
                new Object[]{t.getDate(),t.getText()});
        Assert.assertNotNull(ret);
    }

    @Test
    public void testSelectFrom() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // Only prints the first and last id; nothing is asserted. Offset and limit of -1 read
        // without paging.
        List<TestBean> test = dao.selectFrom(TestBean.class,dao.findIndexForProperty(TestBean.class,"id"),"id",10,-1,-1,false);
        System.out.println(test.get(0).getId() + "-" + test.get(test.size() - 1).getId());

        // The same query, bounded above at id 10 instead of below.
        test = dao.selectTo(TestBean.class,dao.findIndexForProperty(TestBean.class,"id"),"id",10,-1,-1,false);
        System.out.println(test.get(0).getId() + "-" + test.get(test.size() - 1).getId());
    }

    @Test
    public void testSelectByCnd() throws Exception {
        ORM dao = initRM();
        createTestBeanData(dao);
        // Either grouping of this chain selects only ids 1 and 5, and ascending order puts 5
        // second.
        Condition cnd = new Condition();
        cnd.setAsc(true);
        cnd.and("id","=",1).or("id","=",5).and(new Condition("id","!=",3));
        List<TestBean> test = dao.selectByCondition(TestBean.class,cnd);
        Assert.assertEquals(2, test.size());
        Assert.assertEquals(Integer.valueOf(5), test.get(1).getId());

        // id >= 10 and (id = 12 or id = 15 or id = 18), highest first, one skipped, two taken
        Condition group = new Condition("id", "=", 12);
        group.or("id", "=", 15).or("id", "=", 18);
        cnd = new Condition("id", ">=", 10).and(group).orderBy("id").setAsc(false).setLimit(2).setOffset(1);
        test = dao.selectByCondition(TestBean.class, cnd);
        // The descending matches are 18, 15 and 12; offset 1 skips 18 and limit 2 keeps 15 and 12.
        Assert.assertEquals(2, test.size());
        Assert.assertEquals(Integer.valueOf(15), test.get(0).getId());
        Assert.assertEquals(Integer.valueOf(12), test.get(1).getId());

        // Deleting id <= 3990 or id = 4000 removes 3991 of the 4000 rows, which leaves ids 3991 to
        // 3999, nine rows.
        cnd = new Condition("id", "<=", 3990);
        cnd.or("id", "=", 4000);
        dao.deleteByCondition(TestBean.class, cnd);
        Assert.assertEquals(9, dao.selectByIndex(TestBean.class, null, -1, -1, true).size());
    }

    /**
     * Saves one bean for each date, in the given order.
     */
    private void saveDated(ORM dao, FreeDate... dates) throws Exception {
        List<TestBean> beans = new ArrayList<TestBean>();
        for (FreeDate date : dates) {
            TestBean bean = createTestBean();
            bean.setDate(date);
            beans.add(bean);
        }
        // One saveMany call, so the ids follow the order in which the dates were given.
        dao.saveMany(beans);
    }

    @Test
    public void testSelectByProperty() throws Exception {
        ORM dao = initRM();
        FreeDate day = new FreeDate(2020, 5, 10);
        // Two of the four rows carry day itself, and the other two fall one day either side of it.
        saveDated(dao, day.tomorow(), day, day.yesterday(), day);
        String index = dao.findIndexForProperty(TestBean.class, "date");

        List<TestBean> found = dao.selectByIndex(TestBean.class, index, "date", day, true);
        Assert.assertEquals(2, found.size());
        Assert.assertEquals(day, found.get(0).getDate());
        Assert.assertEquals(day, found.get(1).getDate());
        // Skipping 1 of the 2 matches leaves 1 row, even though the limit allows 5.
        Assert.assertEquals(1, dao.selectByIndex(TestBean.class, index, "date", day, 1, 5, true).size());

        String[] properties = { "date", "text" };
        // Every bean from createTestBean has the same text, so the first match's text pairs with
        // day; no row was saved with the other text.
        Assert.assertTrue(dao.exists(TestBean.class, index, properties, new Object[] { day, found.get(0).getText() }));
        Assert.assertFalse(dao.exists(TestBean.class, index, properties, new Object[] { day, "ahoj" }));
    }

    @Test
    public void testSelectFromTo() throws Exception {
        ORM dao = initRM();
        FreeDate day = new FreeDate(2020, 5, 10);
        saveDated(dao, day, day.tomorow(), day.yesterday());
        String index = dao.findIndexForProperty(TestBean.class, "date");

        // selectFrom includes the bound itself: ascending from day gives day and then tomorrow,
        // and leaves yesterday out. A limit of -1 is used for no cap.
        List<TestBean> from = dao.selectFrom(TestBean.class, index, "date", day, 0, -1, true);
        Assert.assertEquals(2, from.size());
        Assert.assertEquals(day, from.get(0).getDate());
        Assert.assertEquals(day.tomorow(), from.get(1).getDate());
        // selectTo also includes the bound, giving yesterday and then day.
        List<TestBean> to = dao.selectTo(TestBean.class, index, "date", day, 0, -1, true);
        Assert.assertEquals(2, to.size());
        Assert.assertEquals(day.yesterday(), to.get(0).getDate());
        Assert.assertEquals(day, to.get(1).getDate());
    }

    @Test
    public void testDeleteByIndex() throws Exception {
        ORM dao = initRM();
        FreeDate day = new FreeDate(2020, 5, 10);
        saveDated(dao, day, day.tomorow(), day, day);
        // Three of the four rows have day, so only the tomorrow row remains.
        dao.deleteByIndex(TestBean.class, dao.findIndexForProperty(TestBean.class, "date"), "date", day);

        List<TestBean> left = dao.selectByIndex(TestBean.class, null, -1, -1, true);
        Assert.assertEquals(1, left.size());
        Assert.assertEquals(day.tomorow(), left.get(0).getDate());
    }

    @Test
    public void testMaxMinByIndex() throws Exception {
        ORM dao = initRM();
        FreeDate day = new FreeDate(2020, 5, 10);
        saveDated(dao, day, day.tomorow(), day.yesterday());

        // The extremes follow the date values, not insertion order: tomorrow is the maximum and
        // yesterday the minimum.
        TestBean max = dao.getMax(TestBean.class, "date");
        Assert.assertEquals(day.tomorow(), max.getDate());
        TestBean min = dao.getMin(TestBean.class, "date");
        Assert.assertEquals(day.yesterday(), min.getDate());

        // From the maximum, the order is tomorrow, day, yesterday. Offset 1 skips tomorrow, and
        // limit 2 takes day and yesterday.
        List<TestBean> page = dao.selectFromMax(TestBean.class, "date", 1, 2);
        Assert.assertEquals(2, page.size());
        Assert.assertEquals(day, page.get(0).getDate());
        Assert.assertEquals(day.yesterday(), page.get(1).getDate());
        // From the minimum, the order is yesterday, day, tomorrow; offset 1 with limit 1 leaves
        // only day.
        page = dao.selectFromMin(TestBean.class, "date", 1, 1);
        Assert.assertEquals(1, page.size());
        Assert.assertEquals(day, page.get(0).getDate());
    }

    @Test
    public void testNullId() throws Exception {
        ORM dao = initRM();
        // A TestBeanAnnotated row exists here, so a null foreign key on bean that wrongly matched
        // a row would break the last assertion.
        TestBeanAnnotated related = new TestBeanAnnotated();
        dao.save(related);
        TestBean bean = createTestBean();
        dao.save(bean);

        // A null id must read as absent, and deleteById with null must leave the saved bean in
        // place.
        Assert.assertNull(dao.selectById(TestBean.class, null));
        Assert.assertFalse(dao.exists(TestBean.class, (Integer) null));
        dao.deleteById(TestBean.class, null);
        Assert.assertTrue(dao.exists(TestBean.class, bean.getId()));
        // bean never had testBeanAnnotatedId set, so loading its relations must leave the
        // reference null.
        dao.loadRelated(bean);
        Assert.assertNull(bean.getTestBeanAnnotated());
    }

    @Test
    public void testClearAllTables() throws Exception {
        ORM dao = initRM();
        dao.save(createTestBean());
        TestBeanAnnotated annotated = new TestBeanAnnotated();
        dao.save(annotated);
        // Both tables held a row before this call; afterwards neither holds one.
        dao.clearAllTables();
        Assert.assertTrue(dao.selectByIndex(TestBean.class, null, -1, -1, true).isEmpty());
        Assert.assertFalse(dao.exists(TestBeanAnnotated.class, annotated.getId()));
    }

    @Test
    public void testLoadPosibleRelated() throws Exception {
        ORM dao = initRM();
        TestBeanAnnotated related = new TestBeanAnnotated();
        dao.save(related);
        TestBean bean = createTestBean();
        bean.setTestBeanAnnotatedId(related.getId());
        dao.save(bean);
        // Unlike loadRelated, loadPosibleRelated declares no checked exception. Here it must fill
        // the referenced bean from the stored foreign key.
        dao.loadPosibleRelated(bean);
        Assert.assertEquals(related.getId(), bean.getTestBeanAnnotated().getId());
    }

    @Test
    public void testOneToManyOrdered() throws Exception {
        ORM dao = initRM();
        TestBeanAnnotated parent = new TestBeanAnnotated();
        dao.save(parent);
        List<ChildBeanOrdered> children = new ArrayList<ChildBeanOrdered>();
        for (String note : new String[] { "a", "b", "c" }) {
            ChildBeanOrdered child = new ChildBeanOrdered();
            child.setNote(note);
            children.add(child);
        }
        parent.setChildren(children);
        // The parent is saved first so that the children can refer to its id. The first
        // saveRelated writes a, b and c.
        dao.saveRelated(parent);
        // Rewritten as c, b: a is dropped and the others change places.
        Collections.reverse(children);
        children.remove(2);
        dao.saveRelated(parent);

        TestBeanAnnotated read = dao.selectById(TestBeanAnnotated.class, parent.getId());
        dao.loadRelated(read);
        // Only c and b remain. They are read back in list order, with positions 0 and 1 matching
        // their list indexes.
        Assert.assertEquals(2, read.getChildren().size());
        for (int i = 0; i < 2; i++) {
            Assert.assertEquals(children.get(i).getNote(), read.getChildren().get(i).getNote());
            Assert.assertEquals(Integer.valueOf(i), read.getChildren().get(i).getPosition());
        }
    }

    @Test
    public void testNullLocation() throws Exception {
        ORM dao = initRM();
        TestBean bean = createTestBean();
        // With no location set, the field must read back as null.
        bean.setLoc(null);
        dao.save(bean);
        TestBean read = dao.selectById(TestBean.class, bean.getId());
        Assert.assertNull(read.getLoc());
    }

    @Test
    public void testCustomType() throws Exception {
        ORM dao = initRM();
        TestBeanAnnotated bean = new TestBeanAnnotated();
        // The char grade is stored through the CharacterType registered in initRM and must come
        // back as the same Character.
        bean.setGrade('A');
        dao.save(bean);
        TestBeanAnnotated read = dao.selectById(TestBeanAnnotated.class, bean.getId());
        Assert.assertEquals(Character.valueOf('A'), read.getGrade());
    }

    @Test
    public void testVerbose() throws Exception {
        // Builds the back end here instead of through initRM, with verbose output switched on and
        // ChildBean as the only table, so the printed schema covers that table alone.
        dao = createORM(dbFile);
        if (dao instanceof JetRM) {
            ((JetRM) dao).setVerbose(true);
        } else {
            ((SqliteORM) dao).setVerbose(true);
        }
        dao.registerTable(ChildBean.class);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected to a buffer only around createSchema and restored in finally,
        // so a failure there cannot leave the console captured.
        System.setOut(new PrintStream(printed, true));
        try {
            dao.createSchema();
        } finally {
            System.setOut(out);
        }
        TableMapper<ChildBean> mapper = ClassUtils.getTableMapper(ChildBean.class);
        String nl = System.lineSeparator();
        // The expected text is the create statement followed by the first index statement, each
        // ending with the platform line separator; any other printed output fails the comparison.
        Assert.assertEquals(mapper.getCreateStatement() + nl + mapper.getCreateIndexesStatement().get(0) + nl, printed.toString());
    }
}
