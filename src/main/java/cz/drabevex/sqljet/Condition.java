/*
 * Holds a filter as a linked chain of property-operator-value nodes, each able to carry a nested
 * group, plus sort, limit and offset settings. The property forms of and/or add a node as next and
 * return it, so a fluent chain moves down the list. The Condition forms attach a group as sub and
 * return the current node.
 */
package cz.drabevex.sqljet;

public class Condition {

	private String property;
	
	private String operator;
	
	private Object value;
	
	/**
	 * Ascending unless setAsc(false) is called.
	 */
	private boolean asc = true; 
	
	/**
	 * Joins this node to next; it matters only once next is set.
	 */
	private boolean nextAnd = true;
	
	private boolean subAnd = true;
	
	private Condition sub;
	
	private Condition next;
	
	private String[] orderBy = new String[0];
	
	/**
	 * Stays -1 until setLimit is called.
	 */
	private int limit = -1;
	
	private int offset = 0;

	public Condition(String property, String operator, Object value) {
		super();
		this.property = property;
		this.value = value;
		this.operator = operator;
	}

	public Condition() {
		super();
	}

	//Start conditions
	public Condition and(String property, String operator, Object value) {
		// Replaces any earlier next, so calling and/or twice on one node drops the first branch.
		this.nextAnd = true;
		this.next = new Condition(property, operator, value);
		return this.next;
	}
	
	public Condition or(String property, String operator, Object value) {
		this.nextAnd = false;
		this.next = new Condition(property, operator, value);
		return this.next;
	}
    
	public Condition and(Condition cnd) {
		// Returns this rather than the group, so chaining stays on the outer node; a second call
		// replaces the first group.
		this.subAnd = true;
		this.sub = cnd;
		return this;
	}
	
	public Condition or(Condition cnd) {
		this.subAnd = false;
		this.sub = cnd;
		return this;
	}
	
	//Order By
	public Condition orderBy(String ...properties) {
		// Keeps the given array itself, so later changes to an array the caller passes also change
		// the order.
		this.orderBy = properties;
		return this;
	}
	
	//GETTER
	
	public boolean hasNext() {
		if(this.next != null) { return true; }
		return false;
	}
	
	public boolean hasSub() {
		if(this.sub != null) { return true; }
		return false;
	}
	
	public Condition next() {
		return this.next;
	}
	
	public Condition sub() {
		return this.sub;
	}
	
	public boolean isAsc() {
		return asc;
	}
	
	public Condition setAsc(boolean asc) {
		this.asc = asc;
		return this;
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}
	
	public String getOperator() {
		return operator;
	}

	public boolean isNextAnd() {
		return nextAnd;
	}

	public boolean isSubAnd() {
		return subAnd;
	}
	
	public String[] getOrderBy() {
		return this.orderBy;
	}

	public int getLimit() {
		return limit;
	}

	public Condition setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public int getOffset() {
		return offset;
	}

	public Condition setOffset(int offset) {
		this.offset = offset;
		return this;
	}

}
