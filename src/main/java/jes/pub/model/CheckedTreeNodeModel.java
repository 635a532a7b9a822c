/*
 * Tree node that adds a check-box state to TreeNodeModel; the state is false until set.
 */
package jes.pub.model;

/**
 * 带勾选框的树节点。
 */
public class CheckedTreeNodeModel extends TreeNodeModel {

	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
