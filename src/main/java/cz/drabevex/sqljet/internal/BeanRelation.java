/*
 * Abstract base for Relation implementations that keeps the bean property, the id property and the
 * related class for subclasses.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.Relation;

public abstract class BeanRelation implements Relation {

	protected Property beanProperty;
	protected Property idProperty;
	protected Class related;

	public BeanRelation(Property beanProperty, Property idProperty, Class related) {
		this.beanProperty = beanProperty;
		this.idProperty = idProperty;
		this.related = related;
	}
}
