/*
 * Maps to the table test_annotated_bean, and has a Character property with no type named, plus a
 * list of ChildBeanOrdered children ordered by their position field.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMOneToManyRelation;
import cz.drabevex.sqljet.annotation.RMTable;

import java.util.List;

/**
 * grade has a custom type, CharacterType, that the tests register; children are kept in list
 * order through their position.
 */
@RMTable(name = "test_annotated_bean")
public class TestBeanAnnotated {
    @RMColumn(primaryKey = true)
    private Integer id;
    private String note;
    private Character grade;
    /**
     * orderColumnField names ChildBeanOrdered.position. Together with testBeanAnnotatedId, the
     * pair indexed on ChildBeanOrdered, it fixes each child's place in this list.
     */
    @RMOneToManyRelation(relatedClass = ChildBeanOrdered.class, orderColumnField = "position")
    private List<ChildBeanOrdered> children;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Character getGrade() {
        return grade;
    }

    public void setGrade(Character grade) {
        this.grade = grade;
    }

    public List<ChildBeanOrdered> getChildren() {
        return children;
    }

    public void setChildren(List<ChildBeanOrdered> children) {
        this.children = children;
    }
}
