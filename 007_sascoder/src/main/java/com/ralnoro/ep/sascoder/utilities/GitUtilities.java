/*
 * Runs Git operations on a SAS server. Each one generates a small DATA step program that calls
 * GITFN_* functions and submits it through a reserved IOM workspace of the session named by uuid.
 * Each operation builds its code with sasQuote around the caller's values and runs it with
 * submitCode, which returns the text of the sasError divs in the submission log. Operations that
 * produce data then read a WORK table back through QueriesUtilities into a QueryResults and drop
 * it with deleteDataset. Failure handling differs per method: some throw only when a return code
 * read from the table is non-zero and the log held errors, others throw whenever the log held
 * errors.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;
import com.ralnoro.ep.sascoder.rest.representations.GitAuthentication;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.SubmissionStatus;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.iom.SAS.ILibref;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GitUtilities {

	private final static Logger _logger = LogManager
			.getLogger(GitUtilities.class.getName());

	/**
	 * Used only for the start and completion times in submitCode's debug messages; hh is the
	 * 12-hour field and the pattern has no AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm:ss");

	/**
	 * \PC matches one character outside the Unicode "Other" category (control, format, surrogate,
	 * private-use, unassigned), so a full match means the string has none of these; an empty
	 * string also matches.
	 */
	private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");

	/**
	 * Clones reposUri into path on the server and returns the GITFN_CLONE return code read back
	 * from a one-row WORK table. The connection kind is chosen from the arguments: non-blank
	 * public and private key files mean SSH, otherwise HTTPS with user name and password,
	 * optionally with sslCertPath.
	 */
	public static int gitClone(String uuid, String reposUri, String path,
			String userName, SecureString password, String publicKey,
			String privateKey, String sslCertPath, Logger logger)
			throws Exception {
		// Stays -1 when the result table cannot be read, so callers see -1 rather than 0 if
		// submission or readback fails.
		int rc = -1;

		StringBuilder cloneSubmitBlock = new StringBuilder();
		// Set only when both key strings are non-null and non-blank after trimming; one blank key
		// falls back to HTTPS.
		boolean isSSH = false;
		String errors = "";

		// clone
		try {
			// Send code to clone the repository
			String tempdsn = "clone_" + System.currentTimeMillis();
			cloneSubmitBlock.append("data work." + tempdsn + ";");
			cloneSubmitBlock.append("\n");

			// Check if we are dealing with https or ssh
			// When publickey and private key are available, SSH. If not, HTTPS.
			if (publicKey != null && privateKey != null
					&& publicKey.trim().length() > 0
					&& privateKey.trim().length() > 0) {
				// SSH connection
				isSSH = true;

				// Isolate username from uri
				int index = reposUri.indexOf("@");
				if (index > -1) {
					userName = reposUri.substring(0, index);
					if (userName.toLowerCase().indexOf("ssh://") == 0)
						userName = userName.substring(6, userName.length());

				}
			}

			String cloneStmt = "";
			// Add authentication
			boolean protectedSSH = false;
			// A non-empty password together with SSH keys is passed as the key passphrase; with
			// SSH and no password an empty literal '' goes in its place.
			if (isSSH && password != null && password.length() > 0) {
				// SSH with protected private key
				protectedSSH = true;
			}
			// Four argument layouts are generated: SSH with passphrase, SSH without, HTTPS with
			// user and password only, and HTTPS with two empty "" placeholders before the
			// certificate path. The HTTPS branches call password.unsealAsString(), so password
			// must be non-null there.
			if (isSSH) {
				// SSH
				if (protectedSSH) {
					cloneStmt ="rc = GITFN_CLONE(" + sasQuote(reposUri) + ", " + sasQuote(path)
							+ ", " + sasQuote(userName) + ", " + sasQuote(password.unsealAsString())
							+ ", " + sasQuote(publicKey.trim()) + ", "
							+ sasQuote(privateKey.trim()) + ");";
				} else {
					cloneStmt = "rc = GITFN_CLONE(" + sasQuote(reposUri) + ", " + sasQuote(path)
							+ ", " + sasQuote(userName) + ", '', " + sasQuote(publicKey.trim())
							+ ", " + sasQuote(privateKey.trim()) + ");";
				}
			} else if (sslCertPath == null || sslCertPath.trim().length() <= 0)
			// see if it's https
			{
				cloneStmt = "rc = GITFN_CLONE(" + sasQuote(reposUri) + ", " + sasQuote(path)
						+ ", " + sasQuote(userName) + ", " + sasQuote(password.unsealAsString())
						+ ");";
			} else {
				cloneStmt = "rc = GITFN_CLONE(" + sasQuote(reposUri) + ", " + sasQuote(path)
						+ ", " + sasQuote(userName) + ", " + sasQuote(password.unsealAsString())
						+ ", \"\", \"\", " + sasQuote(sslCertPath.trim()) + ");";
			}

			// With no explicit OUTPUT statement the DATA step writes one observation at the end of
			// its single iteration, so the table holds exactly one row with rc as its first
			// variable.
			cloneSubmitBlock.append(cloneStmt);
			cloneSubmitBlock.append("\n");
			cloneSubmitBlock.append("run; ");

			// Returns the log error text, or "" when the submission reported no error; an
			// exception here skips the readback and leaves rc at -1.
			errors = submitCode(uuid, cloneSubmitBlock.toString());

			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work."
						+ tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				// read rc value
				Vector<Vector> rows = (Vector<Vector>) (Vector<?>) qr.getRows();
				// Only the first cell of the first row is read; for this table that is rc, parsed
				// as an int. A non-numeric value throws inside the inner try and is printed,
				// leaving rc unchanged.
				if (rows != null && rows.size() > 0) {
					Vector rc_row = rows.get(0);
					if (rc_row.size() > 0) {
						Object rc_val = rc_row.get(0);
						rc = Integer.parseInt(rc_val.toString());
					}
				}

				// Dropped only after a successful readback; a failure earlier in this try leaves
				// the table in WORK.
				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to delete clone results table.");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			_logger.error("Clone failed.", e);
		}

		// Both conditions are needed to throw: rc 0 with logged errors returns 0, and rc -1 with
		// an empty log (for instance after a failed submission) returns -1 without throwing.
		if (rc != 0 && errors.length() > 0)
			throw new Exception(errors);

		return rc;
	}

	public static QueryResults gitRepositoryStatus(String uuid, String path)
			throws Exception {

		StringBuilder code = new StringBuilder();
		// The millisecond clock suffix gives each call its own WORK table name.
		String tableName = "gitstatus" + System.currentTimeMillis();

		code.append("data work." + tableName + ";");
		code.append("\n");
		// GITFN_STATUS returns the entry count N that bounds the loop below; a count of 0 skips
		// the loop, and with its explicit OUTPUT the step then writes no rows.
		code.append("N = GITFN_STATUS(" + sasQuote(path) + ");");
		code.append("\n");

		// LENGTH fixes the character widths before the variables are first assigned, so PATH
		// values longer than 1024 characters are truncated in the result.
		code.append("LENGTH PATH $ 1024;");
		code.append("\n");
		code.append("LENGTH STATUS $ 64;");
		code.append("\n");
		code.append("LENGTH STAGED $ 32;");
		code.append("\n");
		code.append("PATH='';");
		code.append("\n");
		code.append("STATUS='';");
		code.append("\n");
		// STAGED starts as 'Staged' before each GITFN_STATUS_GET call overwrites it per entry.
		code.append("STAGED='Staged';");
		code.append("\n");
		code.append("do I=1 TO N;");
		code.append("\n");
		code.append("RC=GITFN_STATUS_GET(I, " + sasQuote(path)
				+ ", 'Staged', STAGED);");
		code.append("\n");
		code.append("RC=GITFN_STATUS_GET(I, " + sasQuote(path) + ", 'Path', Path);");
		code.append("\n");
		code.append("RC=GITFN_STATUS_GET(I, " + sasQuote(path)
				+ ", 'Status', Status);");
		code.append("\n");
		code.append("output;");
		code.append("\n");
		code.append("end;");
		code.append("\n");
		// GITFN_STATUSFREE runs after the loop, once per step, with the same path used to fetch
		// the entries.
		code.append("RC = GITFN_STATUSFREE(" + sasQuote(path) + ");");
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		String errors = submitCode(uuid, code.toString());

		QueryResults repositoryStatusInfo = null;

		try {
			errors = submitCode(uuid, code.toString());

			try {
				int numRows = 0;
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "WORK."
						+ tableName, 0, numRows, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				repositoryStatusInfo = new QueryResults();
				repositoryStatusInfo.setRows(s);
				repositoryStatusInfo.setColNames(q.getColumns());
				repositoryStatusInfo.setColSizes(q.getColSizes());
				repositoryStatusInfo.setColLabels(q.getColLabels());

				deleteDataset(uuid, "WORK", tableName,
						"Unable to delete repository status results table.");
			} catch (Exception e) {
				_logger.error(e.toString());
			}
		} catch (Exception e) {
			_logger.error("Get Git Repository Status failed");
		}

		// Throws only when nothing could be read and the log held errors; a readable table is
		// returned even if errors were logged.
		if (repositoryStatusInfo == null && errors.length() > 0)
			throw new Exception(errors);

		return repositoryStatusInfo;
	}

	/**
	 * Adds files to the staging index. The list is read as pairs of file name then status, so
	 * ["a.sas", "modified", "b.sas", "new"] produces two GITFN_IDX_ADD calls. An odd-length list
	 * makes the second next() throw NoSuchElementException before anything is submitted.
	 */
	public static void gitRepositoryStage(String uuid, String path,
			ArrayList<String> files) throws Exception {

		StringBuilder code = new StringBuilder();

		// prepare code for adding files to the staging index
		code.append("DATA _NULL_;");
		code.append("\n");
		Iterator<String> it = files.iterator();
		while (it.hasNext()) {
			String fileName = it.next();
			String status = it.next();
			// Both values of each pair are checked against noCtrlCharsPattern. The first failing
			// value throws IllegalArgumentException, and no code is submitted for any file.
			Matcher m = noCtrlCharsPattern.matcher(fileName);
			if (!m.matches()) {
				throw new java.lang.IllegalArgumentException("Invalid filename");
			}
			m = noCtrlCharsPattern.matcher(status);
			if (!m.matches()) {
				throw new java.lang.IllegalArgumentException("Invalid status");
			}
			code.append("add = GITFN_IDX_ADD(" + sasQuote(path) + ", " + sasQuote(fileName)
					+ ", " + sasQuote(status) + ");");
			code.append("\n");
		}
		code.append("run; ");
		code.append("\n");

		// Stays "" if submitCode throws, so a failed submission is only logged and the method
		// returns normally.
		String errors = "";

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Repository stage failed");
		}

		if (errors.length() > 0)
			throw new Exception(errors);
	}

	/**
	 * Removes each listed file from the staging index with one GITFN_IDX_REMOVE call per name.
	 * Unlike gitRepositoryStage, the list holds only file names, with no status entries.
	 */
	public static void gitRepositoryUnstage(String uuid, String path,
			ArrayList<String> files) throws Exception {

		String errors = "";
		StringBuilder code = new StringBuilder();

		// prepare code for removing files from the staging index
		code.append("");
		code.append("\n");
		code.append("DATA _NULL_;");
		code.append("\n");
		Iterator<String> it = files.iterator();
		while (it.hasNext()) {
			String fileName = it.next();
			// Names containing control or other Unicode "Other" characters throw
			// IllegalArgumentException before any code is submitted.
			Matcher m = noCtrlCharsPattern.matcher(fileName);
			if (!m.matches()) {
				throw new java.lang.IllegalArgumentException("Invalid filename");
			}
			code.append("remove = GITFN_IDX_REMOVE(" + sasQuote(path) + ", "
					+ sasQuote(fileName) + ");");
			code.append("\n");
		}
		code.append("run; ");
		code.append("\n");

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Repository unstage failed");
		}

		if (errors.length() > 0)
			throw new Exception(errors);
	}

	/**
	 * Commits the staged changes of the repository at path on "HEAD", using the user name and
	 * e-mail from the profile as author. When secondParentId is non-blank it is passed as a sixth
	 * argument to GITFN_COMMIT.
	 */
	public static void gitCommit(String uuid, String path, String branch, String comment, String secondParentId, GitAuthentication profile)
			throws Exception {

		String errors = "";
		String userName = profile.getUserName();
		String email = profile.getEmail();

		StringBuilder code = new StringBuilder();

		// prepare code for commiting files
		// 'branch' is not used
		code.append("DATA _NULL_;");
		code.append("\n");
		// A null or whitespace-only secondParentId selects the five-argument call.
		if (secondParentId != null && !"".equals(secondParentId.trim()))
		{	// commit with a second parent
			code.append("commit = GITFN_COMMIT(" + sasQuote(path) + ", \"HEAD\" , "
					+ sasQuote(userName) + " , " + sasQuote(email) + ", "
					+ sasQuote(comment) + ", " + sasQuote(secondParentId) + ");");
		}
		else
			
			// commit without a second parent
		{
			code.append("commit = GITFN_COMMIT(" + sasQuote(path) + ", \"HEAD\" , "
					+ sasQuote(userName) + " , " + sasQuote(email) + ", "
					+ sasQuote(comment) + ");");
		}
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Commit failed");
		}

		if (errors.length() > 0)
			throw new Exception(errors);

	}

	/**
	 * Pushes the repository at path, choosing SSH, SSH with passphrase, HTTPS, or HTTPS with
	 * certificate exactly as gitClone does, but with the credentials taken from the profile.
	 * reposUri is used only to pull the SSH user name out of its text.
	 */
	public static void gitPush(String uuid, String reposUri, String path, GitAuthentication profile)
			throws Exception {

		StringBuilder code = new StringBuilder();

		// prepare code for pushing from the repository on disk
		code.append("");
		code.append("\n");
		code.append("DATA _NULL_;");
		code.append("\n");
		boolean isSSH = false;
		String userName = profile.getUserName();
		SecureString pw = null;
		// A null profile password leaves pw null, which selects the unprotected SSH form. The
		// HTTPS branches below unseal pw, so they need a password in the profile.
		if (profile.getPassword()!= null)
			pw = SecureString.createFromString(profile.getPassword());
		String publicKey = profile.getPublicSSHFile();
		String privateKey = profile.getPrivateSSHFile();
		String sslCertPath = profile.getSslCertPath();

		if (publicKey != null && privateKey != null
				&& publicKey.trim().length() > 0
				&& privateKey.trim().length() > 0) {
			// SSH connection
			isSSH = true;

			// Isolate username from uri
			int index = reposUri.indexOf("@");
			if (index > -1) {
				userName = reposUri.substring(0, index);
				if (userName.toLowerCase().indexOf("ssh://") == 0)
					userName = userName.substring(6, userName.length());

			}
		}
		// Add authentication
		boolean protectedSSH = false;
		// A non-empty profile password together with the key files is treated as the private key
		// passphrase.
		if (isSSH && pw != null && pw.length() > 0) {
			// SSH with protected private key
			protectedSSH = true;
		}
		String pushStmt = "";
		if (isSSH) {
			// SSH
			if (protectedSSH) {
				pushStmt = "push = GITFN_PUSH(" + sasQuote(path) + ", " + sasQuote(userName)
						+ " , " + sasQuote(pw.unsealAsString()) + ", " + sasQuote(publicKey.trim())
						+ ", " + sasQuote(privateKey.trim()) + ");";
			} else {
				pushStmt = "push = GITFN_PUSH(" + sasQuote(path) + ", " + sasQuote(userName)
						+ " , '', " + sasQuote(publicKey.trim()) + ", "
						+ sasQuote(privateKey.trim()) + ");";
			}
		} else if (sslCertPath == null || sslCertPath.trim().length() <= 0)
		// see if it's https
		{
			pushStmt = "push = GITFN_PUSH(" + sasQuote(path) + ", " + sasQuote(userName)
					+ " , " + sasQuote(pw.unsealAsString()) + ");";
		} else {
			pushStmt = "push = GITFN_PUSH(" + sasQuote(path) + ", " + sasQuote(userName)
					+ " , " + sasQuote(pw.unsealAsString()) + ", \"\", \"\", "
					+ sasQuote(sslCertPath.trim()) + ");";
		}

		code.append(pushStmt);
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		String errors = "";

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git push failed");
		}

		// Throws with the log's error text whenever any was found; no return code is read for a
		// push.
		if (errors.length() > 0)
			throw new Exception(errors);

	}

	/**
	 * Pulls into the repository at localRepoPath with the same credential selection as gitPush,
	 * and returns the GITFN_PULL result read from a one-row table.
	 */
	public static int gitPull(String uuid, String localRepoPath, String reposUri, GitAuthentication profile) throws Exception {
		// Starts at 0, unlike gitClone, so a table that cannot be read makes the method report 0.
		int rc = 0;
		StringBuilder code = new StringBuilder();

		String tempdsn = "gitPull_" + System.currentTimeMillis();
		// The table is named without a library here, and the readback below reads it as
		// work.<name>.
		code.append("DATA " + tempdsn + ";");
		code.append("\n");
		boolean isSSH = false;
		String userName = profile.getUserName();
		SecureString pw = null;
		if (profile.getPassword() != null)
			pw = SecureString.createFromString(profile.getPassword());
		String publicKey = profile.getPublicSSHFile();
		String privateKey = profile.getPrivateSSHFile();
		String sslCertPath = profile.getSslCertPath();

		if (publicKey != null && privateKey != null
				&& publicKey.trim().length() > 0
				&& privateKey.trim().length() > 0) {
			// SSH connection
			isSSH = true;

			// Isolate username from uri
			int index = reposUri.indexOf("@");
			if (index > -1) {
				userName = reposUri.substring(0, index);
				if (userName.toLowerCase().indexOf("ssh://") == 0)
					userName = userName.substring(6, userName.length());

			}
		}
		// Add authentication
		boolean protectedSSH = false;
		if (isSSH && pw != null && pw.length() > 0) {
			// SSH with protected private key
			protectedSSH = true;
		}
		String pullStmt = "";
		if (isSSH) {
			// SSH
			if (protectedSSH) {
				// localRepoPath is trimmed in every variant, while gitPush passes path untrimmed.
				pullStmt = "pull = GITFN_PULL(" + sasQuote(localRepoPath.trim())
						+ ", " + sasQuote(userName) + " , " + sasQuote(pw.unsealAsString()) 
						+ ", " + sasQuote(publicKey.trim()) + ", "
						+ sasQuote(privateKey.trim()) + ");";
			} else {
				pullStmt = "pull = GITFN_PULL(" + sasQuote(localRepoPath.trim())
						+ ", " + sasQuote(userName) + " , \"\", "
						+ sasQuote(publicKey.trim()) + ", " + sasQuote(privateKey.trim())
						+ ");";
			}
		} else if (sslCertPath == null || sslCertPath.trim().length() <= 0)
		// see if it's https
		{
			pullStmt = "pull = GITFN_PULL(" + sasQuote(localRepoPath.trim()) + ", "
					+ sasQuote(userName) + " , " + sasQuote(pw.unsealAsString())
					+ ");";
		} else {
			pullStmt = "pull = GITFN_PULL(" + sasQuote(localRepoPath.trim()) + ", "
					+ sasQuote(userName) + " , " + sasQuote(pw.unsealAsString())
					+ ", \"\", \"\", " + sasQuote(sslCertPath.trim())  + ");";
		}

		code.append(pullStmt);
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		String errors = "";
		try {
			errors = submitCode(uuid, code.toString());
			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work." + tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				// read rc value
				Vector<Vector> rows = (Vector<Vector>) (Vector<?>) qr.getRows();
				if (rows != null && rows.size() > 0) {
					Vector rc_row = rows.get(0);
					if (rc_row.size() > 0) {
						Object rc_val = rc_row.get(0);
						rc = Integer.parseInt(rc_val.toString());
					}
				}

				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to delete pull results table.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			_logger.error("Git Pull failed");
		}


		// Any logged error throws regardless of the return code read above.
		if (errors.length() > 0)
			throw new Exception(errors);
		
		return rc;
	}

	public static QueryResults gitRepositoryCommitLog(String uuid, String path)
			throws Exception {
		String errors = "";
		StringBuilder code = new StringBuilder();
		String tempdsn = "GITCOMMITLOG" + System.currentTimeMillis();

		code.append("data WORK." + tempdsn + ";");
		code.append("\n");
		// GITFN_COMMIT_LOG returns the number of commits; each index from 1 to N is then fetched
		// field by field.
		String logStmt = "N = GITFN_COMMIT_LOG(" + sasQuote(path) + ");";
		code.append(logStmt);
		code.append("\n");
		code.append("LENGTH COMMIT_ID $ 1024;");
		code.append("\n");
		code.append("LENGTH AUTHOR_NAME $ 1024;");
		code.append("\n");
		code.append("LENGTH AUTHOR_EMAIL $ 1024;");
		code.append("\n");
		code.append("LENGTH MESSAGE $ 1024;");
		code.append("\n");
		code.append("LENGTH PARENT_IDS $ 1024;");
		code.append("\n");
		code.append("LENGTH TIME $ 1024;");
		code.append("\n");
		code.append("COMMIT_ID='';");
		code.append("\n");
		code.append("AUTHOR_NAME='';");
		code.append("\n");
		code.append("AUTHOR_EMAIL='';");
		code.append("\n");
		code.append("MESSAGE='';");
		code.append("\n");
		code.append("PARENT_IDS='';");
		code.append("\n");
		code.append("TIME='';");
		code.append("\n");
		// Six GITFN_COMMIT_GET calls fill the row for index I, then OUTPUT writes it, so the row
		// order follows the index order returned by the function.
		code.append("do I=1 TO N;");
		code.append("\n");
		String idStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'id', COMMIT_ID);";
		code.append(idStmt);
		code.append("\n");
		String nameStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'author', AUTHOR_NAME);";
		code.append(nameStmt);
		code.append("\n");
		String emailStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'email', AUTHOR_EMAIL);";
		code.append(emailStmt);
		code.append("\n");
		String messageStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'message', MESSAGE);";
		code.append(messageStmt);
		code.append("\n");
		String parentStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'parent_ids', PARENT_IDS);";
		code.append(parentStmt);
		code.append("\n");
		String timeStmt = "RC=GITFN_COMMIT_GET(I, " + sasQuote(path)
				+ ", 'time', TIME);";
		code.append(timeStmt);
		code.append("\n");
		code.append("output;");
		code.append("\n");
		code.append("end;");
		code.append("\n");
		// GITFN_COMMITFREE is called once after the loop with the same path.
		String freeStmt = "RC = GITFN_COMMITFREE(" + sasQuote(path) + ");";
		code.append(freeStmt);
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Commit log failed");
		}

		// Readback runs even if submitCode threw, so a table left by a partly successful step can
		// still be returned.
		QueryResults queryResults = null;

		try {
			int numRows = 0;
			// get a QueriesUtility object that runs the query
			QueriesUtilities q = new QueriesUtilities(uuid, "WORK." + tempdsn,
					0, numRows, "");
			Vector<Vector<String>> s = q.getResults();

			// store it into a QueryResults object
			queryResults = new QueryResults();
			queryResults.setRows(s);
			queryResults.setColNames(q.getColumns());
			queryResults.setColSizes(q.getColSizes());
			queryResults.setColLabels(q.getColLabels());

		} catch (Exception e) {
			_logger.error(e.toString());
		}

		// Outside the readback try, so the drop is attempted whether or not reading succeeded;
		// deleteDataset only logs its own failures.
		deleteDataset(uuid, "WORK", tempdsn,
				"Unable to delete commit log results table.");

		// Throws only when no table could be read and the log held errors; otherwise the results,
		// possibly null, are returned.
		if (queryResults == null && errors.length() > 0)
			throw new Exception(errors);

		return queryResults;
	}

	/**
	 * Lists per-file differences between two commits as rows of FILE_PATH, DIFF_CONTENT (up to
	 * 32767 characters) and DIFF_TYPE. olderCommitID must be non-null because it is trimmed first.
	 */
	public static QueryResults gitRepositoryDiff(String uuid, String path,
			String olderCommitID, String newerCommitID) throws Exception {

		String errors = "";

		StringBuilder code = new StringBuilder();
		String tableName = "";
		olderCommitID = olderCommitID.trim();
		// A blank older ID selects the table name DIFF. Otherwise the name is DIFF plus the first
		// seven characters of the ID with anything outside letters, digits and underscore
		// replaced: "a1b2c3d4e5" gives DIFFa1b2c3d. An ID shorter than seven characters throws
		// StringIndexOutOfBoundsException here, before submission.
		if (olderCommitID.length() == 0) {
			// sasQuote renders this null as the literal text 'null' in the generated calls below.
			olderCommitID = null;
			tableName = "DIFF";
		} else
			tableName = "DIFF" + olderCommitID.trim().substring(0, 7)
					.replaceAll("[^A-Za-z0-9_]", "_");

		code.append("");
		code.append("\n");
		String dataStmt = "data work." + tableName + ";";
		code.append(dataStmt);
		code.append("\n");
		// N is given a value before the LENGTH statements, and GITFN_DIFF then reassigns it with
		// the number of changed files.
		code.append("N=1;");
		code.append("\n");
		code.append("LENGTH FILE_PATH $ 1024;");
		code.append("\n");
		code.append("LENGTH DIFF_CONTENT $ 32767;");
		code.append("\n");
		code.append("LENGTH DIFF_TYPE $ 1024;");
		code.append("\n");
		code.append("FILE_PATH='';");
		code.append("\n");
		code.append("DIFF_CONTENT='';");
		code.append("\n");
		code.append("DIFF_TYPE='';");
		code.append("\n");
		// The same path and commit pair are passed to GITFN_DIFF, to each GITFN_DIFF_GET and to
		// GITFN_DIFF_FREE, so all the calls address the same diff.
		String diffStmt = "N = GITFN_DIFF(" + sasQuote(path) + ", "
				+ sasQuote(olderCommitID) + " , " + sasQuote(newerCommitID) + ");";
		code.append(diffStmt);
		code.append("\n");
		code.append("do I=1 TO N;");
		code.append("\n");
		String pathStmt = "RC=GITFN_DIFF_GET(I, " + sasQuote(path) + ", "
				+ sasQuote(olderCommitID) + " , " + sasQuote(newerCommitID)
				+ ", 'file', FILE_PATH);";
		code.append(pathStmt);
		code.append("\n");
		String cntStmt = "RC=GITFN_DIFF_GET(I, " + sasQuote(path) + ", "
				+ sasQuote(olderCommitID) + " , " + sasQuote(newerCommitID)
				+ ", 'diff_content', DIFF_CONTENT);";
		code.append(cntStmt);
		code.append("\n");
		String typeStmt = "RC=GITFN_DIFF_GET(I, " + sasQuote(path) + ", "
				+ sasQuote(olderCommitID) + " , " + sasQuote(newerCommitID)
				+ ", 'diff_type', DIFF_TYPE);";
		code.append(typeStmt);
		code.append("\n");
		code.append("output;");
		code.append("\n");
		code.append("end;");
		code.append("\n");
		// GITFN_DIFF_FREE is called once after the loop with the same arguments as GITFN_DIFF.
		String freeStmt = "RC = GITFN_DIFF_FREE(" + sasQuote(path) + ", "
				+ sasQuote(olderCommitID) + " , " + sasQuote(newerCommitID) + ");";
		code.append(freeStmt);
		code.append("\n");
		code.append("run; ");
		code.append("\n");

		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git diff failed");
		}

		QueryResults queryResults = null;

		try {
			int numRows = 0;
			// get a QueriesUtility object that runs the query
			QueriesUtilities q = new QueriesUtilities(uuid, "WORK." + tableName,
					0, numRows, "");
			Vector<Vector<String>> s = q.getResults();

			// store it into a QueryResults object
			queryResults = new QueryResults();
			queryResults.setRows(s);
			queryResults.setColNames(q.getColumns());
			queryResults.setColSizes(q.getColSizes());
			queryResults.setColLabels(q.getColLabels());

		} catch (Exception e) {
			_logger.error(e.toString());
		}

		// Dropped whether or not the readback succeeded; a failed drop is only logged.
		deleteDataset(uuid, "WORK", tableName,
				"Unable to delete repository diff results table.");

		if (queryResults == null && errors.length() > 0)
			throw new Exception(errors);

		return queryResults;
	}

	/**
	 * Resets the repository at path to commitID using resetType as the mode, both passed through
	 * sasQuote unchanged. Throws with the log's errors if any were reported.
	 */
	public static void gitRepositoryReset(String uuid, String path,
			String commitID, String resetType) throws Exception {

		String errors = "";
		StringBuilder code = new StringBuilder();
		code.append("data _NULL_;");
		code.append("\n");
		code.append("reset = GITFN_RESET(" + sasQuote(path) + ", " + sasQuote(commitID)
				+ ", " + sasQuote(resetType) + ");");
		code.append("\n");
		code.append("run;");
		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Reset failed");
		}
		if (errors.length() > 0)
			throw new Exception(errors);
	}

	/**
	 * Deletes the repository at path through GITFN_DEL_REPO; a failed submission is logged and
	 * returns normally, while logged SAS errors throw.
	 */
	public static void gitDeleteRepository(String uuid, String path)
			throws Exception {

		String errors = "";
		StringBuilder code = new StringBuilder();
		code.append("data _NULL_;");
		code.append("\n");
		code.append("del = GITFN_DEL_REPO(" + sasQuote(path) + ");");
		code.append("\n");
		code.append("run;");
		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Delete Repository failed");
		}
		if (errors.length() > 0)
			throw new Exception(errors);
	}

	/**
	 * Deletes branch in the repository at repoPath and returns the GITFN_DEL_BRANCH result read
	 * from a one-row table. The method returns -1 when the table cannot be read.
	 */
	public static int gitDeleteBranch(String uuid, String repoPath,
			String branch) throws Exception {
		int rc = -1;
		String errors = "";
		StringBuilder code = new StringBuilder();

		String tempdsn = "deletebranch_" + System.currentTimeMillis();

		code.append("data " + tempdsn + ";");
		code.append("\n");
		code.append("del = GITFN_DEL_BRANCH(" + sasQuote(repoPath) + "," + sasQuote(branch)
				+ ");");
		code.append("\n");
		code.append("run;");
		// Log errors from the submission do not cause a throw here; callers learn of failure only
		// through the returned code.
		try {
			errors = submitCode(uuid, code.toString());
			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work."
						+ tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				// read rc value
				Vector<Vector> rows = (Vector<Vector>) (Vector<?>) qr.getRows();
				if (rows != null && rows.size() > 0) {
					Vector rc_row = rows.get(0);
					if (rc_row.size() > 0) {
						Object rc_val = rc_row.get(0);
						rc = Integer.parseInt(rc_val.toString());
					}
				}

				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to delete delete branch results table.");

			} catch (Exception e) {
				e.printStackTrace();

			}

		} catch (Exception e) {
			_logger.error("Git Delete branch failed");
		}
		return rc;
	}

	/**
	 * Creates branchName at commitId and returns the one-row WORK.NEWBRANCH table whose branch
	 * column holds the GITFN_NEW_BRANCH result. force is passed as 1 or 0.
	 */
	public static QueryResults gitNewBranch(String uuid, String repoPath,
			String commitId, String branchName, boolean force) throws Exception {
		String errors = "";
		StringBuilder code = new StringBuilder();
		int forceInt = (force) ? 1 : 0;
		// The table name is fixed, not suffixed with the clock like the other temporary tables,
		// and it is dropped after each call.
		code.append("data WORK.NEWBRANCH;");
		code.append("\n");
		code.append("branch = GITFN_NEW_BRANCH(" + sasQuote(repoPath) + ","
				+ sasQuote(commitId) + "," + sasQuote(branchName) + "," + forceInt + ");");
		code.append("\n");
		code.append("run;");
		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Create new Git branch failed");
		}

		QueryResults queryResults = null;

		try {
			int numRows = 0;
			// get a QueriesUtility object that runs the query
			QueriesUtilities q = new QueriesUtilities(uuid, "WORK.NEWBRANCH", 0,
					numRows, "");
			Vector<Vector<String>> s = q.getResults();

			// store it into a QueryResults object
			queryResults = new QueryResults();
			queryResults.setRows(s);
			queryResults.setColNames(q.getColumns());
			queryResults.setColSizes(q.getColSizes());
			queryResults.setColLabels(q.getColLabels());

		} catch (Exception e) {
			_logger.error(e.toString());
		}

		deleteDataset(uuid, "WORK", "NEWBRANCH",
				"Unable to delete repository diff results table.");

		// Unlike the other readers, this throws unless the table was read and the log was empty;
		// when the table is unreadable and the log is empty the exception carries an empty
		// message.
		if (queryResults != null && errors.length() <= 0)
			return queryResults;
		else
			throw new Exception(errors);
	}

	/**
	 * Checks out branch in the repository at repoPath through GITFN_CO_BRANCH; logged SAS errors
	 * throw, while a failed submission is only logged.
	 */
	public static void gitCheckoutBranch(String uuid, String repoPath,
			String branch) throws Exception {
		String errors = "";
		StringBuilder code = new StringBuilder();
		code.append("data _NULL_;");
		code.append("\n");
		code.append("reset = GITFN_CO_BRANCH(" + sasQuote(repoPath) + "," + sasQuote(branch)
				+ ");");
		code.append("\n");
		code.append("run;");
		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git checkout branch failed");
		}
		if (errors.length() > 0)
			throw new Exception(errors);
	}

	/**
	 * Merges branchName into the repository at path, using the profile's user name and e-mail.
	 * Returns the GITFN_MRG_BRANCH result read from the first cell of a one-row table.
	 */
	public static int gitMergeBranch(String uuid, String path, String branchName, GitAuthentication profile) throws Exception {
		int rc = -1;

		String userName = profile.getUserName();
		String email = profile.getEmail();

		StringBuilder submitBlock = new StringBuilder();

		String errors = "";

		String tempdsn = "mergebranch_" + System.currentTimeMillis();

		try {
			// Send code to merge the branch
			submitBlock.append("data " + tempdsn + ";");
			submitBlock.append("\n");
			submitBlock.append("rc = GITFN_MRG_BRANCH(" + sasQuote(path) + ", "
					+ sasQuote(branchName) + ", " + sasQuote(userName) + ", " + sasQuote(email)
					+ ");");
			submitBlock.append("\n");
			submitBlock.append("run; ");

			errors = submitCode(uuid, submitBlock.toString());

			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work."
						+ tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				// read rc value
				Vector<Vector> rows = (Vector<Vector>) (Vector<?>) qr.getRows();
				if (rows != null && rows.size() > 0) {
					Vector rc_row = rows.get(0);
					if (rc_row.size() > 0) {
						Object rc_val = rc_row.get(0);
						rc = Integer.parseInt(rc_val.toString());
					}
				}

				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to delete merge branch results table.");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			_logger.error("Git merge branch failed");
		}

		// Same rule as gitClone: a non-zero rc alone, or logged errors alone, returns rc without
		// throwing.
		if (rc != 0 && errors.length() > 0)
			throw new Exception(errors);

		return rc;
	}

	/**
	 * Returns uri lowercased when the session's SAS OS string contains "WIN" or "DNT"
	 * (case-sensitive match), otherwise unchanged. Comparisons of returned values therefore ignore
	 * case on those hosts only. The session's OS string must be non-null.
	 */
	public static String getCompareUri(RestSession session, String uri) {
		String newUri = uri;
		String SASos = session.getSasOS();
		if (SASos.indexOf("WIN") > -1 || SASos.indexOf("DNT") > -1)
			newUri = uri.toLowerCase();

		return newUri;
	}

	/**
	 * Parses an HTML submission log as XML and joins the text of every div whose class is sasError
	 * (compared ignoring case), each followed by a newline. A log with two such divs "ERROR: a"
	 * and "ERROR: b" gives "ERROR: a\nERROR: b\n". On any parse failure the text gathered so far,
	 * usually "", is returned.
	 */
	public static String extractLogErrors(String submissionLog) {

		String errors = "";

		try {

			DocumentBuilder docBuilder = XDocument.getDocumentBuilder();

			// The exact text "<!DOCTYPE HTML>" is removed before parsing; other spellings of the
			// doctype stay in the input.
			submissionLog = submissionLog.replaceAll("<!DOCTYPE HTML>", "");

			ByteArrayInputStream input = new ByteArrayInputStream(
					submissionLog.getBytes("UTF-8"));

			// parse the file and get the dom object
			Document doc = docBuilder.parse(input);

			// get a nodelist of elements
			NodeList elements = doc.getElementsByTagName("div");

			if (elements.getLength() > 0) {

				for (int i = 0; i < elements.getLength(); i++) {

					Node elementNode = elements.item(i);

					if (elementNode.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) elementNode;

						String elementType = e.getAttribute("class");

						// The class attribute must equal sasError as a whole; a div with several
						// classes, such as "sasError extra", is not matched.
						if (elementType.equalsIgnoreCase("sasError")
								&& e.getTextContent() != null) {
							errors += e.getTextContent() + "\n";
						}

					}
				}
			}

		} catch (Exception e) {
			// Parse failures are printed, not rethrown, so an unparsable log looks to callers like
			// a log without errors.
			e.printStackTrace();
		}

		return errors;

	}

	/**
	 * Queries the server's Git support version through GITFN_VERSION and returns it as a Double
	 * parsed from the one-row result table. Returns null when the table cannot be read and the log
	 * held no errors.
	 */
	public static Double gitVersion(String uuid) throws Exception {
		Double rc = null;

		StringBuilder versionSubmitBlock = new StringBuilder();
		boolean isSSH = false;
		String errors = "";

		try {
			// Send code to query the git version
			String tempdsn = "version_" + System.currentTimeMillis();
			versionSubmitBlock.append("data work." + tempdsn + ";");
			versionSubmitBlock.append("\n");

			String versionStmt = "";
			versionStmt = "rc = GITFN_VERSION();";

			versionSubmitBlock.append(versionStmt);
			versionSubmitBlock.append("\n");
			versionSubmitBlock.append("run; ");

			errors = submitCode(uuid, versionSubmitBlock.toString());

			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work."
						+ tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				QueryResults qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				// read rc value
				Vector<Vector> rows = (Vector<Vector>) (Vector<?>) qr.getRows();
				if (rows != null && rows.size() > 0) {
					Vector rc_row = rows.get(0);
					if (rc_row.size() > 0) {
						Object rc_val = rc_row.get(0);
						rc = Double.parseDouble(rc_val.toString());
					}
				}

				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to delete git version results table.");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			_logger.error("Git version failed.", e);
		}

		// The null check comes first so rc is unboxed only when non-null; a null or non-zero rc
		// throws only if the log held errors.
		if ((rc == null || rc != 0) && errors.length() > 0)
			throw new Exception(errors);

		return rc;
	}

	/**
	 * Wraps the value as a SAS single-quoted literal, doubling embedded quotes: O'Neil becomes
	 * 'O''Neil'. SAS does not resolve macro references in single-quoted literals, so & and % pass
	 * through as text. A null value is turned by String.valueOf into 'null'.
	 */
	private static String sasQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Drops libName.tableName through the IDataService of a reserved workspace. Every failure,
	 * including a failure to reserve, is logged as a warning with message and not rethrown, so
	 * callers continue.
	 */
	private static void deleteDataset(String uuid, String libName,
									  String tableName, String message) throws Exception {
		try {
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid);
			IOMWorkspace wsWrapper = session.submissionConnectReserved();
			try {
				ILibref libref = wsWrapper.getIDataService().UseLibref(libName);
				_logger.debug("Deleting " + tableName);
				// The two empty strings are passed as the remaining DeleteMember arguments for
				// every table this class creates.
				libref.DeleteMember(tableName, "", "");
			} finally {
				session.submissionDisconnectReserved(wsWrapper);
			}
		} catch (Exception e) {
			// Logged at warn with the exception, so leftover WORK tables show up in the log rather
			// than as errors to the user.
			_logger.warn(message, e);
		}

	}

	/**
	 * Runs code on a reserved workspace of the session for uuid and returns the extracted log
	 * errors, or "" when the submission reported no error. Any exception from the submission is
	 * replaced by one with the fixed message "Code submission failed". The workspace is released
	 * in the finally block.
	 */
	private static String submitCode(String uuid, String code) throws Exception {
		String errors = "";
		RestSession session = SessionManager.getSessionManager()
				.getSession(uuid);
		// Reserved before the try, so a failure to reserve propagates directly and no disconnect
		// is attempted.
		IOMWorkspace wsWrapper = session.submissionConnectReserved();
		Submission submission = new Submission(null, uuid, code, "");
		// The submission is created with a null first argument and marked QUEUED before
		// submitting; its ID is read for logging and for the session's last-submission record.
		submission.setStatus(SubmissionStatus.QUEUED);

		try {
			Date startTime = new Date();
			_logger.debug("Submission " + submission.getId() + " started "
					+ dateFormat.format(startTime));

			// Recorded before the submit, so the session points at this submission even if it
			// fails.
			session.setLastSubmissionID(submission.getId());

			if (_logger.isDebugEnabled()) {
				// the code may hold credentials, so only its size is logged
				_logger.debug("Submission " + submission.getId() + " code length "
						+ code.length());
			}
			wsWrapper.submit(submission, code, true);
			Date endTime = new Date();
			_logger.debug("Submission " + submission.getId() + " completed "
					+ dateFormat.format(endTime));
			_logger.debug("Elapsed time: "
					+ (new Date().getTime() - startTime.getTime()));

		} catch (Exception e) {
			// The original exception is dropped, so callers see only this fixed message.
			throw new Exception("Code submission failed");
		}

		finally {
			// Runs on success and on failure: when the submission reports an error, its .log
			// result file is located by session and submission ID and reduced to the sasError
			// text. Failures reading the log are printed and leave errors as "".
			if (submission.getHasError()) {
				try {
					String logFilePath = SASUtils.generateResultPath(session,
							submission.getId(), ".log");
					String logText = FileUtil.readAllText(logFilePath);
					errors = extractLogErrors(logText);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Released in every case, after the log has been read.
			session.submissionDisconnectReserved(wsWrapper);
		}

		return errors;
	}

	/**
	 * Resets fileName in the repository at path through GITFN_RESET_FILE; logged SAS errors throw,
	 * while a failed submission is only logged.
	 */
	public static void gitResetFile(String uuid, String path, String fileName) throws Exception {

		String errors = "";
		StringBuilder code = new StringBuilder();
		
		code.append("data _NULL_; \n");
		code.append("rc = GITFN_RESET_FILE(" + sasQuote(path) + ", " + sasQuote(fileName) + "); \n");
		code.append("run;");
		
		try {
			errors = submitCode(uuid, code.toString());
		} catch (Exception e) {
			_logger.error("Git Reset File failed");
		}
		
		if (errors.length() > 0)
			throw new Exception(errors);
	}
	
	/**
	 * Returns a one-row QueryResults holding the staged diff of one file, with DIFF_CONTENT first
	 * and rc second, as produced by GITFN_DIFF_IDX_F. Returns null when the table cannot be read.
	 */
	public static QueryResults gitDiffIdxF(String uuid, String path, String fileName) throws Exception {
		int rc = -1;
		String contents = "";
		String errors = "";
		StringBuilder code = new StringBuilder();
		QueryResults qr = null;

		try {
			// Send code to get the diff of a single file
			String tempdsn = "filediff_" + System.currentTimeMillis();
			code.append("data work." + tempdsn + "; \n");
			// DIFF_CONTENT is declared first so it becomes the first column and can hold up to
			// 32767 characters; rc is set to -1 before the call.
			code.append("LENGTH DIFF_CONTENT $ 32767; \n" );
			code.append("DIFF_CONTENT=\"\"; \n");
			code.append("rc=-1; \n");
			code.append("rc = GITFN_DIFF_IDX_F(" + sasQuote(path) + ", " + sasQuote(fileName) + ", DIFF_CONTENT); \n");
			// The two PUT statements write rc and DIFF_CONTENT to the submission log as well as to
			// the table.
			code.append("put rc=; \n");
			code.append("put DIFF_CONTENT=; \n");
			code.append("run; " );

			errors = submitCode(uuid, code.toString());
			
			try {
				// get a QueriesUtility object that runs the query
				QueriesUtilities q = new QueriesUtilities(uuid, "work." + tempdsn, 0, 1, "");
				Vector<Vector<String>> s = q.getResults();

				// store it into a QueryResults object
				qr = new QueryResults();
				qr.setRows(s);
				qr.setColNames(q.getColumns());
				qr.setColSizes(q.getColSizes());
				qr.setColLabels(q.getColLabels());

				deleteDataset(uuid, "WORK", tempdsn,
						"Unable to git file diff results table.");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			_logger.error("Git file diff contents failed.", e);
		}

		// The local rc is still -1 here, so the check reduces to throwing whenever the log held
		// errors.
		if (rc != 0 && errors.length() > 0)
			throw new Exception(errors);

		return qr;
	}
}
