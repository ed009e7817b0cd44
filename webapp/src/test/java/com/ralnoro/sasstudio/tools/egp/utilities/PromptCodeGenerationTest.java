/*
 * Tests that CodeGenerator.generatePromptCode turns the prompts named in a comma-separated list
 * into SAS macro variable assignments, with descriptive comments and an optional cleanup macro.
 * Each test starts from project(), which holds one group with a colour prompt and a project-wide
 * hyperlink prompt. Some tests add a date or parsed text prompt to that group first. The tests
 * then check the returned PromptCodePackage's code text and its cleanup flag.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.prompts.ColorDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DateDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;
import com.ralnoro.sasstudio.tools.egp.components.prompts.HyperlinkDefinition;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptCodePackage;
import com.ralnoro.sasstudio.tools.egp.components.prompts.PromptGroup;

import java.io.StringReader;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Importing an EG project: the prompts a node uses become macro variables set before its code,
 * with a clean-up macro for those not kept for the whole project.
 */
class PromptCodeGenerationTest {

	/**
	 * Each call builds a new project, so prompts one test adds never reach another. The hyperlink
	 * is marked for use throughout the project and the colour prompt is not, which is what the
	 * cleanup assertions rely on.
	 */
	private static EGP project() {
		ColorDefinition color = new ColorDefinition();
		color.setName("bg");
		color.setLabel("Background");
		color.setDefaultValue("cxFF0000");
		HyperlinkDefinition link = new HyperlinkDefinition();
		link.setName("site");
		link.setDefaultValue("http://localhost/report");
		link.setDataSourceLocation("/reports/sales");
		link.setUsePromptThroughoutProject(true);
		PromptGroup group = new PromptGroup();
		group.getDefinitionsAndSubgroups().add(color);
		group.getDefinitionsAndSubgroups().add(link);
		EGP egp = new EGP();
		egp.getPromptGroups().add(group);
		return egp;
	}

	/**
	 * Loads the English bundle for EGProcessFlowExtractor's class, which is passed with the locale
	 * into every generatePromptCode call.
	 */
	private static ResourceBundle bundle() throws Exception {
		return NLSUtils.getResourceBundle(EGProcessFlowExtractor.class, Locale.ENGLISH);
	}

	@Test
	void promptsOfANodeBecomeMacroVariables() throws Exception {
		// The list mixes spaces, letter case and a name no prompt has. The lowercase prompt names
		// bg and site come out in uppercase as BG and SITE.
		PromptCodePackage pcp = CodeGenerator.generatePromptCode(project(), bundle(), Locale.ENGLISH, " BG, site ,unknown");
		String code = pcp.getCode();

		assertTrue(code.contains("%let BG=cxFF0000;"), code);
		assertTrue(code.contains("%let SITE=http://localhost/report;"), code);
		// The hyperlink's data source location gets a second variable, named from the prompt with
		// the suffix _PATH.
		assertTrue(code.contains("%let SITE_PATH=/reports/sales;"), code);
		assertTrue(code.contains("Prompt: Background"), code);
		// only the prompt not kept for the whole project is deleted afterwards
		assertTrue(pcp.isCleanupNeeded());
		assertTrue(code.contains("%macro cleanupPromptValues();\n%SYMDEL BG;\n\n%mend;"), code);
		assertFalse(code.contains("%SYMDEL SITE"), code);
		// Generated code must end with a closed comment block.
		assertTrue(code.trim().endsWith("*/"), code);
		// the generated comments must not nest, or the code would not run
		int depth = 0;
		for (int i = 0; i + 1 < code.length(); i++) {
			if (code.startsWith("/*", i)) {
				depth++;
				assertEquals(1, depth, code.substring(0, i));
			} else if (code.startsWith("*/", i)) {
				depth--;
			}
		}
		// By the end, every opener has been closed.
		assertEquals(0, depth);
	}

	@Test
	void dateDefaultKeptWhenMoreValuesAreNeeded() throws Exception {
		DefaultValue today = new DefaultValue();
		today.setTag("Date");
		today.setValue("D0D");
		DateDefinition date = new DateDefinition();
		date.setName("day");
		date.setDateType("DATE");
		date.setMin("");
		date.setMax("");
		// The minimum count of three, not the maximum of five, sets how many numbered DAY
		// variables the assertions expect.
		date.setMinValueCount(3);
		date.setMaxValueCount(5);
		date.getDefaultValueBlock().setDefaultValue(today);
		EGP egp = project();
		egp.getPromptGroups().get(0).getDefinitionsAndSubgroups().add(date);
		String code = CodeGenerator.generatePromptCode(egp, bundle(), Locale.ENGLISH, "day").getCode();
		// the one default is the first of the three values, the two others are left empty
		assertTrue(code.contains("%let DAY1 = %sysfunc(intnx(Day,%sysfunc(date()),0), DATE9.);"), code);
		assertFalse(code.contains("%let DAY1 = ;"), code);
		// The trailing newlines make sure each empty assignment ends its own line.
		assertTrue(code.contains("%let DAY2 = ;\n") && code.contains("%let DAY3 = ;\n"), code);
	}

	@Test
	void columnValuesKeepDistinctApartFromFormatLabels() throws Exception {
		// formatLabels and distinct are set to different values, so the output shows that each is
		// read from its own attribute and not swapped.
		String xml = "<TextDefinition name=\"region\"><ValueProvider><PromptColumnValueProvider tableUrl=\"SASHELP.CLASS\""
				+ " libref=\"SASHELP\" tableName=\"CLASS\" formatLabels=\"false\" distinct=\"true\"/></ValueProvider></TextDefinition>";
		EGP egp = project();
		egp.getPromptGroups().get(0).getDefinitionsAndSubgroups().add(PromptParser.parseTextDefinition(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()));
		String code = CodeGenerator.generatePromptCode(egp, bundle(), Locale.ENGLISH, "region").getCode();
		assertTrue(code.contains("Format labels: false") && code.contains("Show only distinct values: true"), code);
	}

	@Test
	void promptWithAnEmptyLabelIsKept() throws Exception {
		// An empty Label element must not stop the prompt from getting its assignment.
		String xml = "<TextDefinition name=\"region\"><Label/></TextDefinition>";
		EGP egp = project();
		egp.getPromptGroups().get(0).getDefinitionsAndSubgroups().add(PromptParser.parseTextDefinition(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()));
		String code = CodeGenerator.generatePromptCode(egp, bundle(), Locale.ENGLISH, "region").getCode();
		assertTrue(code.contains("%let REGION="), code);
	}

	@Test
	void nodeWithoutPromptsGetsNoCode() throws Exception {
		// This list holds only spaces and a comma, so it names no prompt: the code is empty and no
		// cleanup is flagged.
		PromptCodePackage pcp = CodeGenerator.generatePromptCode(project(), bundle(), Locale.ENGLISH, " , ");
		assertEquals("", pcp.getCode());
		assertFalse(pcp.isCleanupNeeded());
	}
}
