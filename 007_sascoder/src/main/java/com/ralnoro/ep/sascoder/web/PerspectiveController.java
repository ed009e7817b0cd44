/*
 * Serves perspective data for a session. A GET on the list URI streams a JSON file from the
 * deployed web app's resources, and the workspace service's perspective source picks which file.
 * GET, PUT and DELETE on a single id hand the work to the autowired PerspectiveService and return
 * what it gives back. The listing handler gets its beans through SessionController's static
 * application context, not through the context this class stores in appContext.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.PerspectiveObject;
import com.ralnoro.ep.sascoder.service.PerspectiveService;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PerspectiveController implements ApplicationContextAware {

    /**
     * Spring fills this in through setApplicationContext, but none of the handlers here read it.
     */
    ApplicationContext appContext;

    Logger logger = LogManager.getLogger(this.getClass());

    /**
     * Each per-id handler checks this for null and returns null without calling the service when
     * it is absent.
     */
    @Autowired
    PerspectiveService perspectiveService;

    public static final String MEDIATYPE_JSON = "application/json";

    private static final String GET_PERSPECTIVES_SERVICE = "/sasexec/{session}/perspectives";
    private static final String PERSPECTIVES_SERVICE = "/perspectives/{session}/{id}";

    @RequestMapping(value = GET_PERSPECTIVES_SERVICE, method = RequestMethod.GET) public @ResponseBody
    void getPerspectives(
            @PathVariable("session") String uuid,
            HttpServletRequest nativeRequest,
            HttpServletResponse response) throws Exception {

        ApplicationContext ctxt = SessionController.getApplicationContext();

        // The bean is looked up by name on every request and cast, so a bean of another type under
        // that name fails here with a ClassCastException.
        SasWorkspaceService sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");

        // getRealPath maps the web-app-relative path to a file system path. For a perspective
        // source "x.json" it resolves ".../resources/sas/perspectives/x.json" inside the deployed
        // application.
        String path = nativeRequest.getSession().getServletContext().getRealPath(
                "resources/sas/perspectives/" + sasWorkspaceService.getPerspectiveSource());

        FileInputStream fs = new FileInputStream(path);
        // The content type is set before any bytes are copied, because headers must be in place
        // before the body starts.
        response.setContentType(MEDIATYPE_JSON);
        FileUtilities.copyStream(fs, response.getOutputStream());
    }

    @RequestMapping(value = PERSPECTIVES_SERVICE, method = RequestMethod.GET) public @ResponseBody
    PerspectiveObject getTemplate(@PathVariable("session") String uuid, @PathVariable("id") String id,
            HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        PerspectiveObject object = null;

        if (perspectiveService != null) {
            // The id and session uuid are passed in that order, and Spring serializes the returned
            // object as the response body.
            object = perspectiveService.getObject(id, uuid);
        }
        return object;
    }

    @RequestMapping(value = PERSPECTIVES_SERVICE, method = RequestMethod.PUT, consumes = MEDIATYPE_JSON) public @ResponseBody
    PerspectiveObject updateTemplate(@RequestBody PerspectiveObject PerspectiveObject,
            @PathVariable("session") String uuid, @PathVariable("id") String id,
            HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        PerspectiveObject object = null;
        if (perspectiveService != null) {
            // Only the request body and the session uuid reach addObject. The id from the path is
            // not passed on.
            object = perspectiveService.addObject(PerspectiveObject, uuid);
        }
        return object;
    }

    @RequestMapping(value = PERSPECTIVES_SERVICE, method = RequestMethod.DELETE) public @ResponseBody
    String deleteTemplate(@PathVariable("session") String uuid, @PathVariable("id") String id,
            HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

        String object = null;
        if (perspectiveService != null) {
            // The service's string result becomes the response body as it stands.
            object = perspectiveService.deleteObject(id, uuid);
        }
        return object;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }

}
