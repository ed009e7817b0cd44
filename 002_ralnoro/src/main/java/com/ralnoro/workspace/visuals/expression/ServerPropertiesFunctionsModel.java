/*
 * Loads functions from server properties. Each server category is acquired with its label as both
 * name and display name, and each signature of each of its functions becomes a separate
 * BaseFunction added to that category.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.iquery.metadata.serverprop.FunctionSignature;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;

import java.util.List;

public class ServerPropertiesFunctionsModel extends AbstractFunctionsModel {
	public void load(ServerProperties properties) {
		List lSPCategories = properties.getCategories();
		for (int iSPCategory = 0; iSPCategory < lSPCategories.size(); iSPCategory++) {
			com.ralnoro.iquery.metadata.serverprop.Category spCategory = (com.ralnoro.iquery.metadata.serverprop.Category) lSPCategories
					.get(iSPCategory);
			Category category = acquireCategory(spCategory.getLabel(),

			spCategory.getLabel());

			List lSPFunctions = properties.getFunctions(spCategory);
			for (int iSPFunction = 0; iSPFunction < lSPFunctions.size(); iSPFunction++) {
				com.ralnoro.iquery.metadata.serverprop.Function spFunction = (com.ralnoro.iquery.metadata.serverprop.Function) lSPFunctions
						.get(iSPFunction);
				List lSignatures = spFunction.getSignatures();
				for (int iSignature = 0; iSignature < lSignatures.size(); iSignature++) {
					FunctionSignature signature = (FunctionSignature) lSignatures
							.get(iSignature);
					// The constructor already sets the category, so no setCategory call is needed,
					// and overloaded functions appear once per signature.
					BaseFunction function = new BaseFunction(category,
							spFunction, signature);
					category.addFunction(function);
				}
			}
		}
	}
}
