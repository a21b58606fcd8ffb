package com.cj.template;

/**
 * An attribute's name and scope, kept by include until the include is done
 */

public class PairBean {
	private String name;
	/**
	 * The scope number as given; nothing here checks its range.
	 */
	private int scope;

	public PairBean(String name, int scope) {
		this.name = name;
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public int getScope() {
		return scope;
	}
}
