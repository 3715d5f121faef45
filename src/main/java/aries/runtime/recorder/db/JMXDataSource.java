/*
 * Value holder for one pool found over JMX: the key is what monitors use to read its counts, while
 * the JNDI and context names go into the sent rows, and free-form properties travel with it.
 */
package aries.runtime.recorder.db;

import aries.util.VarargsToString;

import java.util.HashMap;
import java.util.Map;

public class JMXDataSource {

	private String key;
	private String jndiName;
	/**
	 * Defaults to empty, while jndiName stays null unless a constructor or setter sets it.
	 */
	private String contextName = "";
	private final Map properties = new HashMap();

	public JMXDataSource(String key) {
		this.key = key;
	}

	public JMXDataSource(String key, String jndiName) {
		this.key = key;
		this.jndiName = jndiName;
	}

	public JMXDataSource() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	/**
	 * Returns this so calls can be chained; a repeated name replaces the earlier value.
	 */
	public JMXDataSource putProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String toString() {
		return VarargsToString.toString(key, jndiName, contextName);
	}
}
