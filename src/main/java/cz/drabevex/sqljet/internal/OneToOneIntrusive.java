/*
 * Loads a one-to-one bean whose id is stored on this object: it reads the id property, selects the
 * row of the getter's return type by that id, and sets it on the bean.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.ORM;

public class OneToOneIntrusive extends BeanRelation {


	public OneToOneIntrusive(Property bean, Property id) {
		super(bean, id, bean.getter.getReturnType());
	}
	
	@Override
	public void load(ORM orm, Object o) throws Exception {
		Integer id = (Integer)idProperty.getter.invoke(o);
		Object relatedBean = orm.selectById(related, id);
		beanProperty.setter.invoke(o, relatedBean);
	}

	@Override
	public void save(ORM orm, Object o) throws Exception {
	}

	@Override
	public void remove(ORM orm, Object o) throws Exception {
	}

}
