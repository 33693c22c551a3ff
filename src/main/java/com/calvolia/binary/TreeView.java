/*
 * Wraps a single hidden TreeItem root held by a nested Tree model. Items added to the view go
 * under that root. Layout shifts the root up by its row height and left by its indent, so its
 * children start at the view's top-left. Tree.reload builds child items from the pages named by
 * child URLs and recurses down through them.
 */
package com.calvolia.binary;

/**
 * A tree of TreeItems under one root, which is not shown itself: its children are the top rows.
 */
public class TreeView extends LayoutElement {

	/**
	 * The items of a tree view: the root holding the top items, and the loading of child items
	 * from their child URLs.
	 */
	public static class Tree {

		protected TreeItem root;

		Tree() {
			root = new TreeItem();
			root.tag = "treeroot";
			// The root starts expanded, because nothing can click it open.
			root.expanded = true;
		}

		public TreeItem getRoot() {
			return root;
		}

		/**
		 * Loads, under node and below it, the child items of every item that has a child URL
		 * and no children: each child element of the page at that URL becomes an item.
		 */
		public void reload(TreeItem node) {
			// A node that already has children is not fetched again, but reload still recurses
			// into its children.
			if (node.children.isEmpty() && node.childUrl != null && node.childUrl.length() > 0) {
				Object document = WindowView.loadDocument(node.childUrl);
				int count = com.calvolia.util.XmlUtil.getChildCount(document);
				for (int i = 0; i < count; i++) {
					Object child = com.calvolia.util.XmlUtil.getChildAt(document, i);
					if (com.calvolia.util.XmlUtil.isElement(child)) {
						// Only element nodes become items, and a child that build turns into null
						// is dropped.
						UIComponent item = WindowView.build(child);
						if (item != null) {
							node.addChild(item);
						}
					}
				}
			}
			for (int i = 0; i < node.children.size(); i++) {
				Object child = node.children.elementAt(i);
				if (child instanceof TreeItem) {
					reload((TreeItem) child);
				}
			}
			LayoutScheduler.mark(null, node);
		}
	}

	public Tree tree;

	public TreeView() {
		tree = new Tree();
		// Calls super.addChild, since this class's own addChild redirects items to the root.
		super.addChild(tree.root);
	}

	/** Items added to the view go under the root. */
	@Override
	public void addChild(UIComponent child) {
		tree.root.addChild(child);
	}

	/** The root row is not shown: its children start at the top. */
	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		TreeItem root = tree.root;
		// The root gets one indent more than the view, so its indented children receive the full
		// inner width.
		root.layout(innerWidth + root.getIndent());
		root.x = padding - root.getIndent();
		root.y = padding - root.rowHeight(innerWidth + root.getIndent());
		// The height leaves out the hidden root's row; for example, a root 100 high with a 20-high
		// row gives 80.
		return root.height - root.rowHeight(innerWidth + root.getIndent());
	}

	@Override
	public Object clone() {
		TreeView copy = (TreeView) super.clone();
		copy.tree = new Tree();
		// The copy's root is the first child that super.clone copied, so the tree model and the
		// displayed root stay the same object.
		copy.tree.root = (TreeItem) copy.children.elementAt(0);
		return copy;
	}
}
