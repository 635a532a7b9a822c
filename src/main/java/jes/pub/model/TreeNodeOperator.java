package jes.pub.model;

/**
 * 对树的节点执行的操作, 见 {@link TreeModel#callEachParent(TreeNodeOperator)}。
 */
public interface TreeNodeOperator {

	void execute(TreeNodeModel node);
}
