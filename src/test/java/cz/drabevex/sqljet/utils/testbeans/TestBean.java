/*
 * Maps to the table named beans, with one property per value type so that a round trip exercises
 * each column type, plus three relation fields. The BigDecimal, Date and FreeDate properties each
 * name their column type class in @RMColumn, while text, number, active and counter carry no
 * annotation. The table index on date and text is declared by property names, not column names.
 */
package cz.drabevex.sqljet.utils.testbeans;

import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMForeignKey;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.annotation.RMOneToManyRelation;
import cz.drabevex.sqljet.annotation.RMTable;
import cz.drabevex.sqljet.types.DateTimeType;
import cz.drabevex.sqljet.types.DateType;
import cz.drabevex.sqljet.types.DistanceType;
import cz.drabevex.sqljet.types.ElevationType;
import cz.drabevex.sqljet.types.FreeDate;
import cz.drabevex.sqljet.types.Location;
import cz.drabevex.sqljet.types.LocationType;
import cz.drabevex.sqljet.types.PositionType;
import cz.drabevex.sqljet.types.VolumeType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * One field of each value type, and the three relations: testBeanAnnotated by its id held here,
 * childBean by the parentId it holds, and childBeans by their testBeanId.
 */
@RMTable(name = "beans", indexes = { @RMIndex(fields = { "date", "text" }) })
public class TestBean {
    @RMColumn(primaryKey = true)
    private Integer id;
    // Date-only value through DateType; dateTime below uses DateTimeType for a full
    // java.util.Date.
    @RMColumn(type = DateType.class)
    private FreeDate date;
    @RMColumn(type = DateTimeType.class)
    private Date dateTime;
    // lat and lon are two separate BigDecimal columns through PositionType, whose scale of 6 the
    // Location class mirrors. loc below holds the same kind of pair as a single property.
    @RMColumn(type = PositionType.class)
    private BigDecimal lat;
    @RMColumn(type = PositionType.class)
    private BigDecimal lon;
    // elevation, distance and volume are all BigDecimal; only the type class differs, so each
    // property picks its conversion through the annotation.
    @RMColumn(type = ElevationType.class)
    private BigDecimal elevation;
    @RMColumn(type = DistanceType.class)
    private BigDecimal distance;
    @RMColumn(type = VolumeType.class)
    private BigDecimal volume;
    // LocationType stores this one Location property in two columns.
    @RMColumn(type = LocationType.class)
    private Location loc;
    private String text;
    private Double number;
    private Boolean active;
    private Long counter;
    // The name is the related class's property name with Id appended, the same pattern as
    // ChildBeanOrdered.testBeanAnnotatedId.
    private Integer testBeanAnnotatedId;
    @RMForeignKey
    private TestBeanAnnotated testBeanAnnotated;
    // relatedByField names the ChildBean property, parentId, that holds this bean's id, so the key
    // sits on the child row rather than on this table.
    @RMForeignKey(foreignReference = true, relatedByField = "parentId")
    private ChildBean childBean;
    // ChildBeanMany children are matched by their testBeanId. Unlike TestBeanAnnotated.children,
    // no orderColumnField is set, so no position column fixes the order of this list.
    @RMOneToManyRelation(relatedClass = ChildBeanMany.class)
    private List<ChildBeanMany> childBeans;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public FreeDate getDate() {
        return date;
    }

    public void setDate(FreeDate date) {
        this.date = date;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public void setLon(BigDecimal lon) {
        this.lon = lon;
    }

    public BigDecimal getElevation() {
        return elevation;
    }

    public void setElevation(BigDecimal elevation) {
        this.elevation = elevation;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public BigDecimal getVolume() {
        return volume;
    }

    public void setVolume(BigDecimal volume) {
        this.volume = volume;
    }

    public Location getLoc() {
        return loc;
    }

    public void setLoc(Location loc) {
        this.loc = loc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getNumber() {
        return number;
    }

    public void setNumber(Double number) {
        this.number = number;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getCounter() {
        return counter;
    }

    public void setCounter(Long counter) {
        this.counter = counter;
    }

    public Integer getTestBeanAnnotatedId() {
        return testBeanAnnotatedId;
    }

    public void setTestBeanAnnotatedId(Integer testBeanAnnotatedId) {
        this.testBeanAnnotatedId = testBeanAnnotatedId;
    }

    public TestBeanAnnotated getTestBeanAnnotated() {
        return testBeanAnnotated;
    }

    public void setTestBeanAnnotated(TestBeanAnnotated testBeanAnnotated) {
        this.testBeanAnnotated = testBeanAnnotated;
    }

    public ChildBean getChildBean() {
        return childBean;
    }

    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }

    public List<ChildBeanMany> getChildBeans() {
        return childBeans;
    }

    public void setChildBeans(List<ChildBeanMany> childBeans) {
        this.childBeans = childBeans;
    }
}
