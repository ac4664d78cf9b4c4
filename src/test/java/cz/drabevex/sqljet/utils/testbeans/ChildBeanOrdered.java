/*
 * Child row of the ordered one-to-many list in TestBeanAnnotated. Each row carries its owner's id
 * in testBeanAnnotatedId and its place in the list in position, the field that TestBeanAnnotated
 * gives as orderColumnField.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.annotation.RMTable;

/**
 * The index is led by the parent id and then the position, so children are read in list order.
 */
@RMTable(indexes = { @RMIndex(fields = { "testBeanAnnotatedId", "position" }) })
public class ChildBeanOrdered {
    @RMColumn(primaryKey = true)
    private Integer id;
    private Integer testBeanAnnotatedId;
    // Integer rather than int, so it can stay null until a place in the list is given.
    private Integer position;
    private String note;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTestBeanAnnotatedId() {
        return testBeanAnnotatedId;
    }

    public void setTestBeanAnnotatedId(Integer testBeanAnnotatedId) {
        this.testBeanAnnotatedId = testBeanAnnotatedId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
