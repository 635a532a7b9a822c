/*
 * Tree node with display fields, an optional explicit leaf flag and a live child list that
 * TreeModel clears and refills each time it builds the tree.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点: 由 {@link TreeModel#addNode(TreeNodeModel, String)} 挂到父节点下; 无子节点的为叶子。
 */
public class TreeNodeModel {

	private String id;

	private String text;

	private boolean expanded;

	private String iconCls;

	private String other;

	private Boolean leaf;

	/**
	 * getChildren returns this list itself, not a copy, so changes made through it change the
	 * node.
	 */
	private final List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public List<TreeNodeModel> getChildren() {
		return children;
	}

	/**
	 * 设定了的叶子标志, 未设定时无子节点即为叶子。
	 */
	public boolean isLeaf() {
		// Once setLeaf has been called, the flag overrides the children, and the node cannot go
		// back to the default.
		return leaf != null ? leaf.booleanValue() : children.isEmpty();
	}

	public void setLeaf(boolean leaf) {
		this.leaf = Boolean.valueOf(leaf);
	}
}
