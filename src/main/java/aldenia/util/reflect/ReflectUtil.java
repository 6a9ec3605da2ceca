/*
 * Holds a class for listing fields and, separately, an object for calling methods by name;
 * doMethod needs setObject to have been called first.
 */
package aldenia.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * [用途]反射读取类的字段并调用对象的方法
 */
public class ReflectUtil {
	private Class cls;
	private Object object;

	public ReflectUtil(Class cls) {
		this.cls = cls;
	}

	/**
	 * 返回类（含父类）的全部实例字段，按声明顺序，父类在前
	 */
	public Map<String, Field> getAllFields() {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		addFields(cls, fields);
		return fields;
	}

	/**
	 * Recursion climbs to the top superclass before adding anything, so parent fields go in first;
	 * a subclass field with a parent field's name replaces the value but keeps the parent's place
	 * in the LinkedHashMap.
	 */
	private void addFields(Class c, Map<String, Field> fields) {
		if (c == null || c == Object.class) {
			return;
		}
		addFields(c.getSuperclass(), fields);
		for (Field field : c.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.put(field.getName(), field);
			}
		}
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * 调用setObject所设对象的方法；types、args为null时调用无参方法
	 */
	public Object doMethod(String name, Class[] types, Object[] args) throws Exception {
		// getMethod searches the object's runtime class, not cls, and finds only public methods.
		return object.getClass().getMethod(name, types).invoke(object, args);
	}
}
