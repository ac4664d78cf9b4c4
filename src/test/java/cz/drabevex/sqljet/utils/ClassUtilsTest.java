/*
 * Exercises the reflection-based helpers that create bean instances, derive table names and build
 * table mappers from annotated test beans. One mapper's generated create-table and create-index
 * SQL is compared exactly, and the schemas of the other beans are only printed.
 */
package cz.drabevex.sqljet.utils;

import cz.drabevex.sqljet.TableMapper;
import cz.drabevex.sqljet.utils.testbeans.ChildBean;
import cz.drabevex.sqljet.utils.testbeans.ChildBeanMany;
import cz.drabevex.sqljet.utils.testbeans.TestBean;
import cz.drabevex.sqljet.utils.testbeans.TestBeanAnnotated;

import org.junit.Assert;
import org.junit.Test;

public class ClassUtilsTest {

    @Test
    public void testNewInstance() {
        TestBean b = ClassUtils.newInstance(TestBean.class);
        // Calling equals dereferences the result, so a null from a failed construction ends the
        // test with a NullPointerException.
        b.equals(b);
    }

    @Test
    public void testGetTableName() {
        Assert.assertEquals("beans", ClassUtils.getTableName(TestBean.class));

        Assert.assertEquals("test_annotated_bean", ClassUtils.getTableName(TestBeanAnnotated.class));
    }

    @Test
    public void testGetTableMapper() throws InstantiationException, IllegalAccessException {
        // Each mapper build requires @RMTable on the bean.
        TableMapper<TestBean> table = ClassUtils.getTableMapper(TestBean.class);
        printSchema(table);

        TableMapper<ChildBeanMany> childTable = ClassUtils.getTableMapper(ChildBeanMany.class);
        printSchema(childTable);
        // The expected SQL fixes the column order and spacing, including the space before the
        // closing parenthesis, so any change to how the mapper joins columns breaks this
        // assertion.
        Assert.assertEquals("CREATE TABLE IF NOT EXISTS child_beans_many (test_bean_id INTEGER,"
                + "child_bean_many_id INTEGER PRIMARY KEY AUTOINCREMENT,note TEXT )", childTable.getCreateStatement());
        Assert.assertEquals("CREATE INDEX IF NOT EXISTS child_beans_many_test_bean_id_idx ON child_beans_many(test_bean_id)",
                childTable.getCreateIndexesStatement().get(0));

        // Nothing about this mapper's output is asserted, so it fails only if building the mapper
        // throws.
        TableMapper<ChildBean> t = ClassUtils.getTableMapper(ChildBean.class);
        printSchema(t);
    }

    private void printSchema(TableMapper<?> table) {
        System.out.println(table.getCreateStatement());
        for (String index : table.getCreateIndexesStatement()) {
            System.out.println(index);
        }
    }

}
