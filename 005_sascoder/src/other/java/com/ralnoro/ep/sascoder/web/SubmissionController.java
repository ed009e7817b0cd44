/*
 * Exposes HTTP endpoints under /sasexec for submitting code to a session, extending or closing a
 * submission, and fetching what it produced: log, results, images, code, PDF, RTF, data and the
 * owning session. Spring injects one SubmissionProvider. Handlers with a return value let Spring
 * serialize that value as the body, while void handlers leave the whole reply to what the provider
 * writes to the response. Handlers without a try block let provider exceptions propagate to
 * Spring; resetLog, resetResults, showLogIcon, emitLogCSS and formatCode catch them and answer 404
 * with an encoded "Exception" header. formatCode does not use the provider: it streams the request
 * body through CodeFormatter with the session's locale and writes the result back as UTF-8.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProviderIntegrated;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.sascode.CodeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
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

/**
 * Serves submission endpoints. Most handlers only pass the request and response to
 * SubmissionProvider, which writes the reply.
 */
@Controller
public class SubmissionController implements ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext when the bean is created.
     */
    ApplicationContext appContext;
    /**
     * Named after the runtime class, so a subclass would log under its own name.
     */
    Logger             logger = Logger.getLogger(this.getClass());

    /**
     * Injected by type. Every handler except showLogIcon, emitLogCSS and formatCode calls it, and
     * asyncSubmit and addSubmission also need it to be a SubmissionProviderIntegrated.
     */
    @Autowired
    SubmissionProvider submissionProvider;

    public final static String MEDIATYPE_JSON = "application/json";

    // global URI constants
    private static final String SUBMISSION_URI          = "/sasexec/sessions/{session}/submissions";
    /**
     * As in SUBMISSION_URI, the first placeholder is bound as the session id, but POST here goes
     * to the asynchronous submit and returns a String rather than a Submission.
     */
    private static final String ASUBMISSION_URI         = "/sasexec/sessions/{session}/asyncSubmissions";
    /**
     * In this and the following paths, the {uuid} segment is passed unchanged as the id argument
     * of the provider call.
     */
    private static final String GET_SUBMISSION_URI      = "/sasexec/submissions/{uuid}";
    private static final String ADD_SUBMISSION_URI      = "/sasexec/submissions/{uuid}/add";
    /**
     * This is the same path as SUBMISSION_URI; only the DELETE method sends a request here instead
     * of to submit.
     */
    private static final String CANCEL_SUBMISSION_URI   = "/sasexec/sessions/{uuid}/submissions";
    /**
     * Closing is mapped to GET, not DELETE, so a plain link or browser fetch triggers it.
     */
    private static final String CLOSE_SUBMISSION_URI    = "/sasexec/submissions/{uuid}/close";
    /**
     * Both segments go to the provider, with {image} naming the image within that id.
     */
    private static final String GET_IMAGE_URI           = "/sasexec/submissions/{uuid}/images/{image}";
    private static final String GET_CODE_URI            = "/sasexec/submissions/{uuid}/code";
    /**
     * This shares its path with GET_LOG_URI; DELETE resets the log and GET reads it.
     */
    private static final String RESET_LOG_URI           = "/sasexec/submissions/{uuid}/log";
    /**
     * The icon and CSS handlers take no path variable, so every {uuid} value receives the same
     * content.
     */
    private static final String LOG_ICON_URL            = "/sasexec/submissions/{uuid}/log.ico";
    private static final String LOG_CSS_URL             = "/sasexec/submissions/{uuid}/log.css";
    /**
     * DELETE on this same path is handled by resetLog.
     */
    private static final String GET_LOG_URI             = "/sasexec/submissions/{uuid}/log";
    /**
     * This shares its path with GET_RESULTS_URI; DELETE resets the results and GET reads them.
     */
    private static final String RESET_RESULTS_URI       = "/sasexec/submissions/{uuid}/results";
    /**
     * DELETE on this same path is handled by resetResults.
     */
    private static final String GET_RESULTS_URI         = "/sasexec/submissions/{uuid}/results";
    private static final String GET_PDF_URI             = "/sasexec/submissions/{uuid}/pdf";
    private static final String GET_DATA_URI            = "/sasexec/submissions/{uuid}/data";
    private static final String GET_RTF_URI             = "/sasexec/submissions/{uuid}/rtf";
    private static final String GET_SESSION_URI         = "/sasexec/submissions/{uuid}/session";
    /**
     * Reset is also mapped to GET and returns the provider's RestSession as the body.
     */
    private static final String RESET_SESSION_URI       = "/sasexec/submissions/{uuid}/reset";
    /**
     * POST, with the code to format carried as the raw request body.
     */
    private static final String FORMAT_CODE_URI         = "/sasexec/submissions/{uuid}/formatcode";

    /**
     * The raw body reaches the provider as a String. The result is cast to Submission, which
     * throws ClassCastException for any other type, and Spring serializes it into the reply.
     */
    @RequestMapping(value = { SUBMISSION_URI }, method = RequestMethod.POST)
    public @ResponseBody Submission submit(@PathVariable("session") String uuid,
                    @RequestBody String requestBody, HttpServletRequest nativeRequest,
                    HttpServletResponse response) throws Exception {
        return (Submission)submissionProvider.createSubmit(uuid, nativeRequest, requestBody, response);
    }

    @RequestMapping(value = { ASUBMISSION_URI }, method = RequestMethod.POST)
    public @ResponseBody String asyncSubmit(@PathVariable("session") String uuid,
                    @RequestBody String requestBody, HttpServletRequest nativeRequest,
                    HttpServletResponse response) throws Exception {
        // Async submit and add need the integrated provider; with any other SubmissionProvider
        // this cast throws ClassCastException.
        return (String)((SubmissionProviderIntegrated)submissionProvider).createSubmitAsync(uuid, nativeRequest, requestBody, response, true);
    }

    /**
     * Returns the provider's Submission for this id, serialized by Spring.
     */
    @RequestMapping(value = { GET_SUBMISSION_URI }, method = RequestMethod.GET)
    public @ResponseBody Submission getSubmission(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

       return (Submission)submissionProvider.getSubmission(uuid, nativeRequest, response);
    }

    /**
     * Hands the extra body for an existing id to augmentSubmitAsync, with the same cast
     * requirement as asyncSubmit. Nothing is returned, so the provider writes any reply.
     */
    @RequestMapping(value = { ADD_SUBMISSION_URI }, method = RequestMethod.POST)
    public @ResponseBody void addSubmission(@PathVariable("uuid") String uuid,
                    @RequestBody String requestBody, HttpServletRequest nativeRequest,
                    HttpServletResponse response) throws Exception {
        ((SubmissionProviderIntegrated)submissionProvider).augmentSubmitAsync(uuid, nativeRequest, requestBody, response);        
    }

    /**
     * The segment in the session position of the path is bound here as uuid and passed to
     * cancelSubmission, and exceptions propagate.
     */
    @RequestMapping(value = { CANCEL_SUBMISSION_URI }, method = RequestMethod.DELETE)
    public @ResponseBody void cancelSubmission(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        submissionProvider.cancelSubmission(uuid, nativeRequest, response);
    }

    /**
     * Close runs on GET, and the provider writes the whole reply.
     */
    @RequestMapping(value = { CLOSE_SUBMISSION_URI }, method = RequestMethod.GET)
    public @ResponseBody void closeSubmission(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        submissionProvider.closeSubmit(uuid, nativeRequest, response);
    }

    @RequestMapping(value = { GET_IMAGE_URI }, method = RequestMethod.GET)
    public @ResponseBody void getImage(@PathVariable("uuid") String uuid,
                    @PathVariable("image") String image, HttpServletRequest nativeRequest,
                    HttpServletResponse response) throws Exception {

        submissionProvider.getImage(uuid, image, nativeRequest, response);
    }

    /**
     * The String from getCode is written directly as the body.
     */
    @RequestMapping(value = { GET_CODE_URI }, method = RequestMethod.GET)
    public @ResponseBody String getCode(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        return (String) submissionProvider.getCode(uuid, nativeRequest, response);
    }

    @RequestMapping(value = { RESET_LOG_URI }, method = RequestMethod.DELETE)
    public @ResponseBody void resetLog(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        // Errors here become status 404 with an "Exception" header instead of being passed on.
        try {
            submissionProvider.resetLog(uuid, nativeRequest, response);
        } catch (Exception e) {
            // Any exception, not only a missing id, ends here and is reported as 404.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * The request is needed only to reach the servlet context that resolves the file path.
     */
    @RequestMapping(value = { LOG_ICON_URL }, method = RequestMethod.GET)
    public @ResponseBody void showLogIcon(HttpServletRequest nativeRequest,
                    HttpServletResponse response) {
        try {
            // The icon is read from the web application's resources folder, and a missing file
            // goes to the 404 branch.
            File f = new File(nativeRequest.getSession().getServletContext()
                            .getRealPath("./resources/log.ico"));
            // The content type goes out ahead of the bytes, so it must be set before copyStream
            // starts writing.
            response.setContentType("image/x-icon");
            FileUtilities.copyStream(new FileInputStream(f), response.getOutputStream());
        } catch (Exception e) {
            // A missing or unreadable icon file makes the FileInputStream constructor throw, and
            // the request lands here.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }

    }

    @RequestMapping(value = { LOG_CSS_URL }, method = RequestMethod.GET)
    public @ResponseBody String emitLogCSS(HttpServletRequest nativeRequest,
                    HttpServletResponse response) {
        String css;
        try {
            // The content type is plain text in UTF-8 rather than text/css.
            response.setContentType("text/plain;charset=utf-8");

            // Despite the .css path, this returns a <style> block as plain text, with colours for
            // each kind of log line.
            css = "<style>\n" + ".sasError{color:red}\n" + ".sasMessage{color:#000}\n"
                            + ".sasWarning{color:#008000}\n" + ".sasSource{color:#000}\n"
                            + ".sasNote{color:#00f}\n" + "</style>";
        } catch (Exception e) {
            // Only the setContentType call can throw inside the try. On failure, the body is empty
            // and the status is 404.
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
            css = "";
        }
        return css;

    }

    @RequestMapping(value = { GET_LOG_URI }, method = RequestMethod.GET)
    public @ResponseBody void getLog(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        submissionProvider.getLog(uuid, nativeRequest, response);
    }

    /**
     * Follows the same pattern as resetLog: every failure becomes a 404 with the encoded exception
     * in a header.
     */
    @RequestMapping(value = { RESET_RESULTS_URI }, method = RequestMethod.DELETE)
    public @ResponseBody void resetResults(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {
        try {
            submissionProvider.resetResults(uuid, nativeRequest, response);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }
    }

    /**
     * GET on this path writes the results through the provider, while DELETE goes to resetResults.
     */
    @RequestMapping(value = { GET_RESULTS_URI }, method = RequestMethod.GET)
    public @ResponseBody void getResults(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {
        submissionProvider.getResults(uuid, nativeRequest, response);
    }

    /**
     * The PDF, data and RTF handlers each pass the id straight to the matching provider method,
     * which writes the reply to the response.
     */
    @RequestMapping(value = { GET_PDF_URI }, method = RequestMethod.GET)
    public @ResponseBody void getPDF(@PathVariable("uuid") String uuid,
                                     HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        submissionProvider.getPDF(uuid, nativeRequest, response);
    }
    
    @RequestMapping(value = { GET_DATA_URI }, method = RequestMethod.GET)
    public @ResponseBody void getData(@PathVariable("uuid") String uuid,
                                      HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        submissionProvider.getData(uuid, nativeRequest, response);
    }
    
    @RequestMapping(value = { GET_RTF_URI }, method = RequestMethod.GET)
    public @ResponseBody void getRTF(@PathVariable("uuid") String uuid,
                                     HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        submissionProvider.getRTF(uuid, nativeRequest, response);
    }

    /**
     * Returns the provider's RestSession for the id, serialized by Spring.
     */
    @RequestMapping(value = { GET_SESSION_URI }, method = RequestMethod.GET)
    public @ResponseBody RestSession getSession(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {
        return (RestSession)submissionProvider.getSession(uuid, nativeRequest, response);
    }

    @RequestMapping(value = { RESET_SESSION_URI }, method = RequestMethod.GET)
    public @ResponseBody RestSession resetSession(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {
        return (RestSession)submissionProvider.resetSession(uuid, nativeRequest, response);
    }

    @RequestMapping(value = { FORMAT_CODE_URI }, method = RequestMethod.POST)
    public @ResponseBody void formatCode(@PathVariable("uuid") String uuid,
                    HttpServletRequest nativeRequest, HttpServletResponse response)
                    throws Exception {

        // The id may be replaced by a development id before lookup, so the session is looked up by
        // the replaced value.
        uuid = GeneralUtilities.getDevelopmentUUID(response, uuid);
        // This lookup can return null. The lookupLocale call later then throws, and that is
        // reported as a 404.
        RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
           
        // The outer catch covers reading, formatting and writing alike, and reports each as 404.
        try {
            // Starts null so the finally block skips close when opening the input stream failed.
            Reader reader = null;
            try {
                // Uses the request's own charset when one is set, and UTF-8 otherwise.
                String requestEncoding = "UTF-8";
                if (null!=nativeRequest.getCharacterEncoding()) {
                    requestEncoding = nativeRequest.getCharacterEncoding();
                }
                reader = new InputStreamReader(nativeRequest.getInputStream(), requestEncoding);
                Writer writer = null;
                try {
                    // The response charset is set before the writer is opened so the header
                    // matches the UTF-8 bytes being written.
                    response.setCharacterEncoding("utf-8");
                    // The whole formatted output is held in memory until formatting finishes.
                    StringWriter sw = new StringWriter();
                    CodeFormatter formatter = new CodeFormatter(reader, sw, session.lookupLocale());
                    String warning = formatter.format();
                    // A non-empty formatter warning is returned URI-encoded in the "Warning"
                    // header, next to the formatted code in the body. The code is formatted
                    // into memory first, so the header is set before the body can commit.
                    if (null != warning && warning.length() > 0) {
                        response.setHeader("Warning", SASUtils.encodeURI(warning));
                    }     
                    // A new writer wraps the servlet output stream with the same UTF-8 charset
                    // declared above.
                    writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
                    writer.write(sw.toString());
                }  finally {
                    if (null != writer) {
                        // Closing flushes the OutputStreamWriter's buffered characters to the
                        // response; without it, part of the output could stay unwritten.
                        writer.close();
                    }
                }
            } finally {
                if (null != reader) {
                    // The reader is closed after the writer, because this finally block encloses
                    // the writer's block.
                    reader.close();
                }
            }
        } catch (Exception e) {
            // The stack trace also goes to standard error, in addition to the header.
            e.printStackTrace();
            response.setHeader("Exception", SASUtils.encodeException(e));
            response.setStatus(404);
        }            
    }
    
    /**
     * Spring calls this while initializing the bean, because the class implements
     * ApplicationContextAware.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
                    throws BeansException {
        appContext = applicationContext;
    }
}
