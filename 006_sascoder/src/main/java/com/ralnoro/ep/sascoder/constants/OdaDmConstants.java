package com.ralnoro.ep.sascoder.constants;

/**
 * The Class OdaDmConstants.
 *
 *
 */
public class OdaDmConstants {

    /** non-Instantiable. */
    private OdaDmConstants () {}

    /**
     * The value for the SchoolDB type used in the hub configuration for SAS Code
     * Connector
     */
    public static final Integer ATTR_VALUE_ODA_SCHOOLDB_CDHUB = 1;

    /** The Constant API_VERSION. */
    public static final String API_VERSION = "/v1";

    /** The Constant PRIMARY_CODE_EDITOR. */
    public static final Integer PRIMARY_CODE_EDITOR = 0;

    /** The Constant SESSION_ATTR_KEY_ODADM_WS. */
    public static final String SESSION_ATTR_KEY_ODADM_WS = "sess_odaDmWs";

    /** The Constant SESSION_ATTR_KEY_BASIC_SESSION_DATA_DTO. */
    public static final String SESSION_ATTR_KEY_BASIC_SESSION_DATA_DTO = "BASIC_SESSION_DATA_DTO";

    /** The Constant SESSION_ATTR_KEY_USER_SESSION_DATA_DTO. */
    public static final String SESSION_ATTR_KEY_USER_SESSION_DATA_DTO = "USER_SESSION_DATA_DTO";

    /** The Constant SESSION_ATTR_KEY_USERINFO. */
    public static final String SESSION_ATTR_KEY_USERINFO = "sess_userInfo";

    /** The Constant SESSION_ATTR_KEY_CODE_SUBMIT_RUNNING. */
    public static final String SESSION_ATTR_KEY_CODE_SUBMIT_RUNNING = "code_submit_running";

    /** The Constant SESSION_ATTR_KEY_ACTIVE_CODE_EDITOR. */
    public static final String SESSION_ATTR_KEY_ACTIVE_CODE_EDITOR = "activeCodeEditor";

    /** The Constant REQUEST_ATTR_SHOW_WELCOME_DIALOG. */
    public static final String REQUEST_ATTR_SHOW_WELCOME_DIALOG = "showWelcomeDialog";

    /** The Constant VIEWNAME_ODA_DM_WORKSPACE. */
    public static final String VIEWNAME_ODA_DM_WORKSPACE = "user/odaDmWorkspace";

    /** The Constant VIEWNAME_LOGON. */
    public static final String VIEWNAME_LOGON = "/logon";

    /** The Constant VIEWNAME_LOGGED_OFF. */
    public static final String VIEWNAME_LOGGED_OFF = "/logged_off";

    /** The Constant VIEWNAME_INDEX. */
    public static final String VIEWNAME_INDEX = "index/index";

    /** The Constant ATTR_KEY_USER. */
    public static final String ATTR_KEY_USER = "user";

    /** The Constant OUTPUT_TYPE_LOG. */
    public static final String OUTPUT_TYPE_LOG = "log";

    /** The Constant OUTPUT_TYPE_LISTING. */
    public static final String OUTPUT_TYPE_LISTING = "listing";

    /** The Constant MAX_LINES_TO_READ. */
    public static final int MAX_LINES_TO_READ = 99999;

    /** The Constant UNIX_FILE_SEPARATOR. */
    public static final String UNIX_FILE_SEPARATOR = "/";

    /**
     * Holds the default value for the home directory
     */
    public static final String HOME_DIR = "~/";

    /** The Constant TEMP_DIR. */
    public static final String TEMP_DIR = "/var/tmp/";

    /** The Constant SUCCESS. */
    public static final String SUCCESS = "success";

    /** The Constant ERROR. */
    public static final String ERROR = "error";

    /** The Constant RESULT_SUCCESS. */
    public static final int RESULT_SUCCESS = 0;

    /** The Constant RESULT_ERROR. */
    public static final int RESULT_ERROR = -1;

    /** The Constant RESULT_ERROR_MISSING_IDENTITY_FOR_DOMAIN. */
    public static final int RESULT_ERROR_MISSING_IDENTITY_FOR_DOMAIN = -2;
}
