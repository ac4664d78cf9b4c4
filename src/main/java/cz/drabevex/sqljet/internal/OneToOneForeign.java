/*
 * Loads a one-to-one bean from another table: it selects the single row of the getter's return
 * type whose foreign-key property equals this object's id, through the index named for that
 * property, and sets it on the bean property.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.ORM;

import java.lang.reflect.Method;

public class OneToOneForeign extends BeanRelation {

	private String propertyName;
	private Method selfIdGetter;
	
	public OneToOneForeign(Property bean, Property id, Method selfIdGetter) {
		super(bean, id, bean.getter.getReturnType());
		this.propertyName = id.getName();
		this.selfIdGetter = selfIdGetter;
	}

	@Override
	public void load(ORM orm, Object o) throws Exception {
		Integer id = (Integer) selfIdGetter.invoke(o);
		String index = orm.findIndexForProperty(related, propertyName);
		Object relatedBean = orm.selectSingleByIndex(related, index, propertyName, id);
		beanProperty.setter.invoke(o, relatedBean);
	}

	@Override
	public void save(ORM orm, Object o) throws Exception {
	}

	@Override
	public void remove(ORM orm, Object o) throws Exception {
	}
}
