/*
 * Loads functions and categories for one language from resource keys. A first pass sorts keys into
 * categories and functions, and a second pass links each function to the category whose subkey
 * equals the function's category name. The two passes let the keys arrive in any order.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertiesFunctionsModel extends AbstractFunctionsModel {
	public static final String SQL_LANGUAGE_PREFIX = "SQL.";
	public static final String MDX_LANGUAGE_PREFIX = "MDX.";
	private static final String CATEGORY_PREFIX = "Function.Category.";
	private static final String FUNCTION_PREFIX = "Function.Format.";

	public void load(WAdminResource resources, String sLanguage) {
		Map mapCategories = new HashMap();
		List lFunctions = new ArrayList();

		Enumeration keysEnum = resources.getKeys();
		while (keysEnum.hasMoreElements()) {
			String key = (String) keysEnum.nextElement();
			// Example: with language SQL., the key SQL.Function.Category.Math.DisplayName.txt
			// yields subkey Math; the ALL category is skipped.
			String sSubKey = getSubKey(key, sLanguage + "Function.Category.",
					".DisplayName.txt");
			if (sSubKey != null) {
				if (!sSubKey.equals("ALL"))
					mapCategories.put(sSubKey, acquireCategory(sSubKey,

					resources.getString(key)));
			} else {
				sSubKey = getSubKey(key, sLanguage + "Function.Format.",
						".DisplayName.txt");
				if (sSubKey == null)
					continue;

				lFunctions.add(new BaseFunction(resources, sLanguage
						+ "Function.Format." + sSubKey));
			}
		}

		int nNotFound = 0;
		for (int iFunction = 0; iFunction < lFunctions.size(); iFunction++) {
			Function function = (Function) lFunctions.get(iFunction);
			// The category property value must equal the category subkey, not its display text;
			// unmatched functions are logged with a running count and left out.
			Category category = (Category) mapCategories.get(function
					.getCategoryName());

			if (category == null) {
				Workspace.getDefaultLogger().info(
						++nNotFound + "Category not found for "

						+ function.getCategoryName() + ":"

						+ function.getDisplayName());
			} else {
				category.addFunction(function);
				function.setCategory(category);
			}
		}
	}

	private String getSubKey(String key, String prefix, String suffix) {
		if ((key.startsWith(prefix)) && (key.endsWith(suffix))) {
			// Returns the text between prefix and suffix, or null when either does not match.
			return key.substring(prefix.length(), key.length() - suffix.length());
		}
		return null;
	}
}
