/*
 * Stores nodes with their parent ids in two index-aligned lists and links them into a tree only
 * when it is read. Jackson serialisation through @JsonValue, iteration and callEachParent all
 * rebuild the tree through getRoots.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 树: 节点按父节点 id 加入, 父节点可以后加。父 id 为空或找不到的节点是根节点。
 * 转为 JSON 时及遍历时是根节点的序列, 每个节点带其 children。
 */
public class TreeModel implements Iterable<TreeNodeModel> {

	private final List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();

	private final List<String> parentIds = new ArrayList<String>();

	public void addNode(TreeNodeModel node, String parentId) {
		nodes.add(node);
		parentIds.add(parentId);
	}

	/**
	 * 把各节点挂到父节点下, 返回根节点 (按加入顺序)。
	 */
	@JsonValue
	private List<TreeNodeModel> getRoots() {
		Map<String, TreeNodeModel> byId = new HashMap<String, TreeNodeModel>();
		for (TreeNodeModel node : nodes) {
			// Children are cleared first, so repeated reads do not add a node twice; any children
			// that other code added to a node directly are dropped here.
			node.getChildren().clear();
			if (node.getId() != null) {
				// Nodes without an id can never be parents, and when ids repeat, the later node
				// takes the map slot.
				byId.put(node.getId(), node);
			}
		}
		List<TreeNodeModel> roots = new ArrayList<TreeNodeModel>();
		for (int i = 0; i < nodes.size(); i++) {
			TreeNodeModel node = nodes.get(i);
			String parentId = parentIds.get(i);
			TreeNodeModel parent = parentId == null || parentId.isEmpty() ? null : byId.get(parentId);
			// Example: A(id 1, parent null), B(id 2, parent 1) and C(id 3, parent 9) give roots
			// [A, C] and A's children [B]; a node that names itself as parent also becomes a root.
			if (parent == null || parent == node) {
				roots.add(node);
			} else {
				parent.getChildren().add(node);
			}
		}
		return roots;
	}

	@Override
	public Iterator<TreeNodeModel> iterator() {
		return getRoots().iterator();
	}

	/**
	 * 对每个有子节点的节点执行 operator, 子节点先于其父节点。
	 */
	public void callEachParent(TreeNodeOperator operator) {
		for (TreeNodeModel root : getRoots()) {
			callEachParent(root, operator);
		}
	}

	/**
	 * Post-order walk that skips leaves: for the chain A, B, C the operator runs on B, then on A.
	 */
	private void callEachParent(TreeNodeModel node, TreeNodeOperator operator) {
		if (node.getChildren().isEmpty()) {
			return;
		}
		for (TreeNodeModel child : node.getChildren()) {
			callEachParent(child, operator);
		}
		operator.execute(node);
	}
}
