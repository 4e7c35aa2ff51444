/*
 * Base for hand-written Rhino Scriptable wrappers: it stores the parent scope and prototype that
 * Rhino sets, and every property lookup, write, delete and membership test does nothing or reports
 * absence, so subclasses override only what they expose.
 */
package com.norbero.collaber.scripting;

import org.mozilla.javascript.Scriptable;

public abstract class AbstractScriptable implements Scriptable {

	protected Scriptable parent;
	protected Scriptable prototype;

	public void delete(String name) {

	}

	public void delete(int index) {

	}

	public Object get(String name, Scriptable obj) {
		return null;
	}

	public Object get(int name, Scriptable obj) {
		return null;
	}

	/**
	 * Any requested type gets the same string, built from the subclass's getClassName, e.g.
	 * "[object Foo]" when it returns "Foo".
	 */
	public Object getDefaultValue(Class cls) {
		return "[object " + getClassName() + "]";
	}

	public boolean has(String name, Scriptable obj) {
		return false;
	}

	public boolean has(int index, Scriptable obj) {
		return false;
	}

	public boolean hasInstance(Scriptable instance) {
		return false;
	}

	public void put(String name, Scriptable obj, Object value) {

	}

	public void put(int index, Scriptable obj, Object value) {

	}

	public void setParentScope(Scriptable parent) {
		this.parent = parent;
	}

	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	public Scriptable getParentScope() {
		return parent;
	}

	public Scriptable getPrototype() {
		return prototype;
	}

	public Object[] getIds() {
		return new Object[0];
	}
}
