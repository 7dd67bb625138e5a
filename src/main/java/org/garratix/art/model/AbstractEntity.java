package org.garratix.art.model;

/**
 * Base of the stored entities: an id, and the transient state that init() builds both when an
 * entity is constructed and when XStream reads one back from storage.
 */
public abstract class AbstractEntity {

	private String id;

	protected AbstractEntity() {
		init();
	}

	/**
	 * Subclasses build their transient fields here and call super.init(); this base class has none.
	 */
	protected void init() {
	}

	/**
	 * XStream skips the constructor when it reads an entity back, and calls this instead.
	 */
	protected Object readResolve() {
		init();
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
