/*
 * Each row points at a TestBean through parentId. TestBean's childBean field names parentId as its
 * relatedByField, and the table declares an index on that column.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.annotation.RMTable;

@RMTable(indexes = { @RMIndex(fields = "parentId") })
public class ChildBean {
    @RMColumn(primaryKey = true)
    private Integer id;
    private Integer parentId;
    private String note;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
