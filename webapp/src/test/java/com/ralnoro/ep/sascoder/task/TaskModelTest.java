/*
 * Checks TaskModel against one task definition parsed from an XML string. Each test builds a model
 * from the parsed Task element, changes options through setParm, and then inspects the reply, the
 * generated code or the saved model. setUp swaps the application context that SessionController
 * hands out for one holding only two services, and tearDown puts the earlier context back, so the
 * swap lasts for one test only. Code is generated with the US locale and an empty JSON object as
 * the last argument.
 */
package com.ralnoro.ep.sascoder.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;
import com.ralnoro.ep.sascoder.web.SessionController;

import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * A task definition as the task service keeps it: options, a radio group, a dependency, a
 * requirement and a code template.
 */
class TaskModelTest {

	/**
	 * The options depend on each other. showTitle drives the dependency that enables or disables
	 * title, and title's requirement fails when it is empty. asc and desc share the radio variable
	 * order, which the template prints. The ampersand is escaped so the markup stays well formed.
	 */
	private static final String CTM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	    + "<Task schemaVersion=\"5.0\"><Registration><Name>t</Name><Version>1.0</Version></Registration>"
	    + "<Metadata><Options>"
	    + "<Option name=\"showTitle\" inputType=\"checkbox\" defaultValue=\"0\">Title</Option>"
	    + "<Option name=\"title\" inputType=\"inputtext\" defaultValue=\"Hi\" required=\"true\">Text</Option>"
	    + "<Option name=\"asc\" inputType=\"radio\" variable=\"order\" defaultValue=\"1\">Up &amp; away</Option>"
	    + "<Option name=\"desc\" inputType=\"radio\" variable=\"order\">Down</Option>"
	    + "</Options></Metadata>"
	    + "<Requirements><Requirement condition=\"$title != ''\"><Message>Give a title</Message></Requirement></Requirements>"
	    + "<Dependencies><Dependency condition=\"$showTitle == '1'\">"
	    + "<Target conditionResult=\"true\" option=\"title\" action=\"enable\"/>"
	    + "<Target conditionResult=\"false\" option=\"title\" action=\"disable\"/>"
	    + "</Dependency></Dependencies>"
	    + "<CodeTemplate><![CDATA[#if($title)title \"$title\";#end proc sort $order;]]></CodeTemplate></Task>";

	/**
	 * Holds the context in place before setUp, so tearDown can restore it after each test.
	 */
	private ApplicationContext programContext;
	private TaskService taskService;
	private XDocument ctm;
	private XElement task;

	@BeforeEach
	void setUp() throws Exception {
		programContext = SessionController.getApplicationContext();
		StaticApplicationContext ctx = new StaticApplicationContext();
		// The replacement context holds just these two singletons, registered under these bean
		// names.
		ctx.getBeanFactory().registerSingleton("sasWorkspaceService", new SasWorkspaceService());
		ctx.getBeanFactory().registerSingleton("ftpReferenceService", new FTPReferenceService());
		// The earlier context was read through the static getter and is set back the same way in
		// tearDown.
		new SessionController().setApplicationContext(ctx);
		taskService = new TaskService();
		ctm = new XDocument(CTM);
		task = ctm.element("Task");
	}

	@AfterEach
	void tearDown() {
		new SessionController().setApplicationContext(programContext);
	}

	/**
	 * An empty hydration string leaves every option at its default. For example, order starts as
	 * asc because asc has defaultValue "1". The remaining fixed arguments are the same for every
	 * model built here.
	 */
	private TaskModel model(XElement xTask, String hydrationJSON) throws Exception {
		return new TaskModel(taskService, xTask, "9.4", "Linux", hydrationJSON, "", "", "EG_POST_71:test",
		    new HashMap<String, String>());
	}

	private TaskModel model(String hydrationJSON) throws Exception {
		return model(task, hydrationJSON);
	}

	/**
	 * Generates against the shared task element, not the element the model was built from, so the
	 * round-trip test calls generateSASCode on the saved element directly.
	 */
	private String code(TaskModel tm) {
		return tm.generateSASCode(task, "false", Locale.US, "{}");
	}

	/**
	 * showTitle "0" makes the condition false, so the reply carries the disable target. The code
	 * then holds no "title" at all even though title defaults to "Hi". Switching showTitle to "1"
	 * enables title, and its default value is printed.
	 */
	@Test
	void dependencyDisablesAndEnablesTheTarget() throws Exception {
		TaskModel tm = model("");
		String reply = tm.setParm(task, "showTitle", "0", "{}");
		assertTrue(reply.contains("option=\"title\"") && reply.contains("action=\"disable\""), reply);
		assertFalse(code(tm).contains("title"));

		reply = tm.setParm(task, "showTitle", "1", "{}");
		assertTrue(reply.contains("action=\"enable\""), reply);
		assertTrue(code(tm).contains("title \"Hi\";"));
	}

	/**
	 * The default gives "proc sort asc;". Setting the group variable order to "desc" switches the
	 * output, and getParmsList then records asc as "0", so only one button stays selected.
	 */
	@Test
	void radioGroupHoldsTheSelectedButton() throws Exception {
		TaskModel tm = model("");
		assertTrue(code(tm).contains("proc sort asc;"));
		tm.setParm(task, "order", "desc", "{}");
		assertTrue(code(tm).contains("proc sort desc;"));
		assertTrue(tm.getParmsList().contains("\"asc\":\"0\""));
	}

	/**
	 * An empty title makes the condition $title != '' false, so the reply lists the requirement's
	 * message and canGenerateCode answers the string "false".
	 */
	@Test
	void failedRequirementIsReportedAndBlocksCode() throws Exception {
		TaskModel tm = model("");
		String reply = tm.setParm(task, "title", "", "{}");
		assertTrue(reply.contains("<RequirementsFailed>") && reply.contains("Give a title"), reply);
		assertEquals("false", tm.canGenerateCode());
	}

	/**
	 * getModelAsCTK writes the set values into the definition, and the first child of
	 * TemplateValues holds them as hydration JSON. A model rebuilt from that element and that JSON
	 * must print both values without any setParm call.
	 */
	@Test
	void savedValuesComeBackThroughTheTemplateValues() throws Exception {
		TaskModel tm = model("");
		tm.setParm(task, "order", "desc", "{}");
		tm.setParm(task, "title", "Saved", "{}");
		XElement saved = new XDocument(tm.getModelAsCTK(ctm)).element("Task");
		String hydration = saved.element("TemplateValues").firstChild().getValue();

		String restored = model(saved, hydration).generateSASCode(saved, "false", Locale.US, "{}");
		assertTrue(restored.contains("title \"Saved\";") && restored.contains("proc sort desc;"), restored);
	}
}
