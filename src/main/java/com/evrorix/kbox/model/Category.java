/*
 * Plain holder of one node in the category tree. The id and parent id both start at -1, and a flag
 * records whether the node has children.
 */
package com.evrorix.kbox.model;

/**
 * A new category (id -1) is the top level; a category with parent id -1 is a root.
 */
public class Category {
	private long id = -1;
	private long parentId = -1;
	private String name;
	/**
	 * When CategoryDataSource reads JSON without a full_name, this is set to the same value as
	 * name.
	 */
	private String fullName;
	private String thumbUrl;
	/**
	 * Read through hasChildren rather than a getter named after the field.
	 */
	private boolean children;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setChildren(boolean children) {
		this.children = children;
	}

	public boolean isNew() {
		return id == -1;
	}

	/**
	 * A new category is also a root, since both ids start at -1.
	 */
	public boolean isRoot() {
		return parentId == -1;
	}

	public boolean hasChildren() {
		return children;
	}
}
