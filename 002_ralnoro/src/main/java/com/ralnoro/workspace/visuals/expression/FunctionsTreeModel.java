/*
 * Builds a Swing tree from a FunctionsModel, with one node per category and a child node per
 * function, each labeled by display name, plus an optional all-functions group placed first.
 * getFunctionForPath maps a selected tree path back to its Function.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.workspace.WAdminResource;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FunctionsTreeModel extends DefaultTreeModel {
	private static final WAdminResource bundle = WAdminResource
			.getBundle(FunctionsTreeModel.class);

	public FunctionsTreeModel(FunctionsModel mdlFunctions) {
		this(mdlFunctions, true);
	}

	public FunctionsTreeModel(FunctionsModel mdlFunctions, boolean bAddAll) {
		super(new DefaultMutableTreeNode("ROOT"));
		initialize(mdlFunctions, bAddAll);
	}

	private void initialize(FunctionsModel mdlFunctions, boolean bAddAll) {
		DefaultMutableTreeNode nodeRoot = (DefaultMutableTreeNode) getRoot();

		// Category children come from each category's own getFunctions, while the all-functions
		// group uses the model's getAllFunctions.
		Category[] aCategories = mdlFunctions.getCategories();
		for (int iCategory = 0; iCategory < aCategories.length; iCategory++) {
			CategoryNode nodeCategory = new CategoryNode(aCategories[iCategory]);
			nodeRoot.add(nodeCategory);

			Function[] aFunctions = aCategories[iCategory].getFunctions();
			for (int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
				FunctionNode nodeFunction = new FunctionNode(
						aFunctions[iFunction]);
				nodeCategory.add(nodeFunction);
			}
		}
		if (!bAddAll)
			return;

		CategoryNode nodeAll = new CategoryNode(bundle
				.getString("FunctionsTreeModel.AllFunctions.txt"));
		// Inserted at index 0 after the categories are added, so it appears first; its node has no
		// Category object.
		nodeRoot.insert(nodeAll, 0);

		Function[] aFunctions = mdlFunctions.getAllFunctions();
		for (int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
			FunctionNode nodeFunction = new FunctionNode(aFunctions[iFunction]);
			nodeAll.add(nodeFunction);
		}
	}

	public Function getFunctionForPath(TreePath path) {
		Object last = path.getLastPathComponent();
		// Returns null for the root and for category nodes; path must be non-null.
		return (last instanceof FunctionNode) ? ((FunctionNode) last)
				.getFunction() : null;
	}

	private static class FunctionNode extends DefaultMutableTreeNode {
		private Function m_function;

		public FunctionNode(Function function) {
			// The label is the display name at construction time, so later changes to the function
			// are not reflected.
			super(function.getDisplayName());
			this.m_function = function;
		}

		public Function getFunction() {
			return this.m_function;
		}
	}

	private static class CategoryNode extends DefaultMutableTreeNode {
		private Category m_category;

		public CategoryNode(String sDisplayName) {
			super(sDisplayName);
		}

		public CategoryNode(Category category) {
			super(category.getDisplayName());
			this.m_category = category;
		}

		public Category getCategory() {
			return this.m_category;
		}
	}
}
