/*
 * Loads and saves a list property holding the related rows whose foreign-key property (idProperty)
 * equals this object's id, found through the index named for that property. Saving first writes
 * the owner id into every related bean. With an order-column setter, it deletes all rows for the
 * owner and saves the list with positions. Without one, it compares with the stored rows, deletes
 * those missing from the list and saves the list.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.ORM;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OneToManyRelation extends BeanRelation {

	/**
	 * Foreign-key property name on the related class, used as index lookup key and query column.
	 */
	private String propertyName;
	private Method selfIdGetter;
	private Method relatedPrimaryKey;
	private Method orderColumnSetter;

	public OneToManyRelation(Property bean, Property id, Class related, Method selfIdGetter,
			Method relatedPrimaryKey, Method orderColumnSetter) {
		super(bean, id, related);
		this.propertyName = id.getName();
		this.selfIdGetter = selfIdGetter;
		this.orderColumnSetter = orderColumnSetter;
		this.relatedPrimaryKey = relatedPrimaryKey;
	}
	
	@Override
	public void load(ORM orm, Object o) throws Exception {
		List relatedBeans = loadRelatedList(orm, o);
		beanProperty.setter.invoke(o, relatedBeans);
	}

	private List loadRelatedList(ORM orm, Object o) throws IllegalAccessException, InvocationTargetException, Exception {
		Integer id = (Integer)selfIdGetter.invoke(o);
		String index = orm.findIndexForProperty(related, propertyName);
		return orm.selectByIndex(related, index, propertyName, id, true);
	}

	@Override
	public void save(ORM orm, Object o) throws Exception {
		Integer id = (Integer)selfIdGetter.invoke(o);
		List relatedBeans = (List) beanProperty.getter.invoke(o);
		if (orderColumnSetter == null) {
			saveByComparison(orm, o, relatedBeans, id);
		} else {
			saveWithOrdering(orm, id, relatedBeans);
		}
	}

	/**
	 * Positions follow list order from 0, so [x, y, z] get 0, 1, 2. The delete runs before
	 * saveMany so it cannot remove the beans just written.
	 */
	private void saveWithOrdering(ORM orm, Integer id, List relatedBeans) throws IllegalAccessException, InvocationTargetException, Exception {
		if (relatedBeans == null) {
			return;
		}
		int counter = 0;
		for (Object relatedBean : relatedBeans) {
			idProperty.setter.invoke(relatedBean, id);
			orderColumnSetter.invoke(relatedBean, counter);
			counter++;
		}
		String indexName = orm.findIndexForProperty(related, propertyName);
		orm.deleteByIndex(related, indexName, propertyName, id);
		orm.saveMany(relatedBeans);
	}

	/**
	 * For example, stored ids {1, 2, 3} against a list with id 2 and one new bean (null id): 2 is
	 * dropped from present, ids 1 and 3 are deleted, then the whole list is saved.
	 */
	private void saveByComparison(ORM orm, Object o, List relatedBeans, Integer id) throws IllegalAccessException, InvocationTargetException, Exception {
		if (relatedBeans == null) {
			return;
		}
		List oldRelated = loadRelatedList(orm, o);
		Set<Integer> present = new HashSet<>();
		for (Object relatedBean : oldRelated) {
			Integer relId = (Integer) relatedPrimaryKey.invoke(relatedBean);
			present.add(relId);
		}
		for (Object relatedBean : relatedBeans) {
			Integer relId = (Integer) relatedPrimaryKey.invoke(relatedBean);
			idProperty.setter.invoke(relatedBean, id);
			if (relId != null && present.contains(relId)) {
				present.remove(relId);
			}
		}
		// beans no longer in the list are deleted
		for (Integer relId : present) {
			orm.deleteById(related, relId);
		}
		orm.saveMany(relatedBeans);
	}

	@Override
	public void remove(ORM orm, Object o) throws Exception {
	}
}
