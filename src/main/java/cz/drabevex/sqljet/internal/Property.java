/*
 * Pairs the setter and getter Methods of one bean property; the name is derived from the getter
 * through NameUtils.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.utils.NameUtils;

import java.lang.reflect.Method;

public class Property {

	public final Method setter;
	public final Method getter;

	public Property(Method setter, Method getter) {
		this.setter = setter;
		this.getter = getter;
	}

	public String getName() {
		return NameUtils.getPropertyName(getter);
	}
}
