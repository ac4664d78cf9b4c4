/*
 * Test bean mapped by annotations to the table child_beans_many, with an index on testBeanId and
 * getters and setters for each field.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.annotation.RMTable;

@RMTable(name = "child_beans_many", indexes = { @RMIndex(fields = "testBeanId") })
public class ChildBeanMany {
    private Integer testBeanId;
    // Primary key of the row, stored in the column child_bean_many_id rather than under the
    // field's own name.
    @RMColumn(primaryKey = true,dbname="child_bean_many_id")
    private Integer id;
    private String note;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTestBeanId() {
        return testBeanId;
    }

    public void setTestBeanId(Integer parentId) {
        this.testBeanId = parentId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
