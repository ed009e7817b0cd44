/*
 * Loads function-category models from three sources (a properties resource, an XML resource,
 * server properties) and prints or compares them, and converts a help directory tree into a
 * cleaned copy plus an XML model whose functions point at help pages. Conversion runs in this
 * order: check the source layout, create the target layout, match each function's title against
 * the index.xml entries, save the model as XML, and copy style sheets. It then works through a
 * queue of help pages, removing their navigation blocks, queueing the pages their links reach and
 * recording their images, and finally copies the recorded images. Three static lists are shared by
 * cleanHelp, processAnchor and processImages: the pending queue, the finished pages and the
 * images. Callers must assign new lists to them before cleanHelp runs, as main and convertTo421
 * do.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class FunctionsModelsUtilities {

  /**
   * Column width for the two-column comparison output. A name shorter than this is padded to its
   * length, so the right-hand name starts at the same column each time; a longer name gets no
   * padding at all.
   */
  private static final String BLANKS = "                                        ";
  /**
   * Indent that puts function names under their category name in printed listings.
   */
  private static final String PAD = "   ";


  /**
   * Help subdirectory names, relative to a language directory. Where they are combined with
   * IMAGES_DIR and STYLESHEET_DIR, the leading slash in those suffixes supplies the separator.
   */
  private static final String LRDICT_HELP_DIR = "lrdict.hlp";
  private static final String NLSREF_HELP_DIR = "nlsref.hlp";
  private static final String DQCLREF_HELP_DIR = "dqclref.hlp";
  private static final String COMMON_HELP_DIR = "common.hlp";
  private static final String IMAGES_DIR = "/images"; //NON-NLS
  private static final String STYLESHEET_DIR = "/ss"; //NON-NLS

  /**
   * Only static members are used, so no instances are created.
   */
  private FunctionsModelsUtilities() {
  }

  /**
   * The first argument picks the command, ignoring case. The length checks count that command too,
   * so ConvertTo421 needs four entries, CleanHelp three and Print two. Every failure here prints a
   * message and returns normally.
   */
  public static void main(final String[] aArguments) {
    if(aArguments.length == 0) {
      System.out.println("No operation specified");
      return;
    }
    else if("ConvertTo421".equalsIgnoreCase(aArguments[0])) {
      if(aArguments.length != 4) {
        System.out.println("ConvertTo421 requires exactly three arguments: target XML file name, source help directory, target help directory");
        return;
      }

      convertTo421(aArguments[1], aArguments[2], aArguments[3]);
    }
    else if("CleanHelp".equalsIgnoreCase(aArguments[0])) {
      if(aArguments.length != 3) {
        System.out.println("CleanHelp requires exactly two arguments: source help file name and the target help file name");
        return;
      }
      // processAnchor and processImages add to these static lists, so they must be set before
      // cleanHelp runs. Only the one named file is cleaned; the pages it queues are printed, not
      // followed.
      lHelpFilesToProcess = new ArrayList();
      lHelpFilesProcessed = new ArrayList();
      lImageFiles = new ArrayList();
      cleanHelp(aArguments[1], aArguments[2]);
      for(int iHelpFile = 0; iHelpFile < lHelpFilesToProcess.size(); iHelpFile++) {
        System.out.println("help files="+lHelpFilesToProcess.get(iHelpFile));
      }
      for(int iImageFile = 0; iImageFile < lImageFiles.size(); iImageFile++) {
        System.out.println("image files="+lImageFiles.get(iImageFile));
      }
    }
    else if("Print".equalsIgnoreCase(aArguments[0])) {
      if(aArguments.length != 2) {
        System.out.println("Print requires one argument: [DIS][EG][IMS]");
        return;
      }

      // loadModel returns null for any type it does not know, which the check below reports.
      FunctionsModel mdl = loadModel(aArguments[1]);
      if(mdl == null) {
        System.out.println("Unrecognized DIS Model.  Should be DIS, EG, or IMS.  Was "+aArguments[1]);
        return;
      }
      System.out.println("----------"+aArguments[1]+"----------");
      printModel(System.out, mdl);
    }
    else {
      System.out.println("Command not recognized: "+aArguments[0]);
      return;
    }
  }

  /**
   * Returns a freshly loaded model for "DIS", "EG" or "IMS" (ignoring case), or null for anything
   * else. For "EG", load errors only print a trace and the model is still returned, possibly
   * without the content it should have read.
   */
  private static FunctionsModel loadModel(final String sModelType) {
    if("DIS".equalsIgnoreCase(sModelType)) {
      PropertiesFunctionsModel mdlDIS = new PropertiesFunctionsModel();
      // Reads the "Functions" resource next to FunctionsTab, keeping keys under the "SQL." prefix.
      mdlDIS.load(new WAdminResource(FunctionsTab.class, "Functions"), "SQL.");
      return mdlDIS;
    }
    else if("EG".equalsIgnoreCase(sModelType)) {
      XMLFunctionsModel mdlEG = new XMLFunctionsModel();
      try {
        mdlEG.load(FunctionsTab.class.getResource("SASEXPFUNC.xml").getPath());
      }
      catch(FileNotFoundException ex) {
        ex.printStackTrace();
      }
      catch(IOException ex) {
        ex.printStackTrace();
      }
      return mdlEG;
    }
    else if("IMS".equalsIgnoreCase(sModelType)) {
      ServerProperties[] aServerProperties = loadServerProperties();
      // Only the server entry whose ID is exactly "saswks91" is used; findServerProperties returns
      // null when it is absent, and that null is passed to load.
      ServerProperties sp = findServerProperties(aServerProperties, "saswks91");
      ServerPropertiesFunctionsModel mdlIMS = new ServerPropertiesFunctionsModel();
      mdlIMS.load(sp);
      return mdlIMS;
    }
    else {
      return null;
    }
  }

  /**
   * Returns whether the path is an existing directory and prints the path when it is not. It does
   * not stop the caller, so every missing directory can be reported in one run.
   */
  private static boolean assertDirectory(final String sDirectory) {
    boolean rc = new File(sDirectory).isDirectory();

    if(!rc) {
      System.out.println("Missing source directory: "+sDirectory);
    }
    
    return rc;
  }

  /**
   * Returns true at once if the directory already exists. mkdir makes only the last path segment,
   * so the parent must already exist; this is why convertTo421 creates directories from the root
   * downward.
   */
  private static boolean createDirectory(final String sDirectory) {
    File dir = new File(sDirectory);
    if(dir.isDirectory()) {
      return true;
    }
    return dir.mkdir();
  }

  /**
   * Each language gets its own subtree under both the source and the target root, for example
   * "<root>/en/lrdict.hlp".
   */
  private static final String[] s_aLanguages = new String[] {
    "en" //NON-NLS
  };

  /**
   * Order matters: loops that read or copy index.xml start at index 1, so common.hlp (index 0)
   * never has its index used. processAnchor accepts "../<name>/" for all four entries.
   */
  private static final String[] s_aHelpDirectories = new String[] {
    COMMON_HELP_DIR,
    LRDICT_HELP_DIR,
    NLSREF_HELP_DIR,
    DQCLREF_HELP_DIR
  };

  /**
   * processImages accepts image sources that start with "../<entry>/", for example
   * "../common.hlp/images/".
   */
  private static final String[] s_aHelpImageDirectories = new String[] {
    COMMON_HELP_DIR + IMAGES_DIR,
    LRDICT_HELP_DIR + IMAGES_DIR,
    NLSREF_HELP_DIR + IMAGES_DIR,
    DQCLREF_HELP_DIR + IMAGES_DIR
  };

  /**
   * Only common.hlp has a style sheet directory; a style.css is copied from each entry listed
   * here.
   */
  private static final String[] s_aHelpStyleSheetDirectories = new String[] {
    COMMON_HELP_DIR + STYLESHEET_DIR
  };


  /**
   * Needs the whole source layout to exist (root, language, each help directory, its images
   * directory, and the common style sheet directory), checked before anything is written. It
   * creates the same layout under the target and only then reads, converts and copies. The XML
   * model goes to sTargetXMLFileName, outside the help tree.
   */
  private static void convertTo421(final String sTargetXMLFileName, final String sSourceHelpDirectory, final String sTargetHelpDirectory) {

    //==========================================
    // Assert that the source directory structure is correct
    //==========================================
    int iLanguage;
    int iHelpDirectory;
    int iHelpImageDirectory;
    int iHelpStyleSheetDirectory;
    // The flag is combined with |= rather than a short-circuit test, so every assertDirectory call
    // still runs and each missing directory is printed before the method gives up.
    boolean bPunt = !assertDirectory(sSourceHelpDirectory);
    for(iLanguage = 0; iLanguage < s_aLanguages.length; iLanguage++) {
      String sLanguageDirectory = sSourceHelpDirectory+"/"+s_aLanguages[iLanguage]; //NON-NLS
      bPunt |= !assertDirectory(sLanguageDirectory);

      // With the trailing separator, suffixes join directly, for example "src/en/" +
      // "lrdict.hlp/images" gives "src/en/lrdict.hlp/images".
      sLanguageDirectory += "/"; //NON-NLS
      for(iHelpDirectory = 0; iHelpDirectory < s_aHelpDirectories.length; iHelpDirectory++) {
        bPunt |= !assertDirectory(sLanguageDirectory+s_aHelpDirectories[iHelpDirectory]);
      }
      for(iHelpImageDirectory = 0; iHelpImageDirectory < s_aHelpImageDirectories.length; iHelpImageDirectory++) {
        bPunt |= !assertDirectory(sLanguageDirectory+s_aHelpImageDirectories[iHelpImageDirectory]);
      }
      for(iHelpStyleSheetDirectory = 0; iHelpStyleSheetDirectory < s_aHelpStyleSheetDirectories.length; iHelpStyleSheetDirectory++) {
        bPunt |= !assertDirectory(sLanguageDirectory+s_aHelpStyleSheetDirectories[iHelpStyleSheetDirectory]);
      }
    }
    if(bPunt) {
      System.out.println("Incorrect source help directory structure: "+sSourceHelpDirectory);
      return;
    }

    //==========================================
    // Create the directory if necessary
    //==========================================
    bPunt = !createDirectory(sTargetHelpDirectory);
    // Creation follows the order of the checks above: language directory, then help directories,
    // then their images and style sheet subdirectories. Each createDirectory call makes one level,
    // so reordering these loops would make mkdir fail on a missing parent.
    for(iLanguage = 0; iLanguage < s_aLanguages.length; iLanguage++) {
      String sLanguageDirectory = sTargetHelpDirectory+"/"+s_aLanguages[iLanguage]; //NON-NLS
      bPunt |= !createDirectory(sLanguageDirectory);

      sLanguageDirectory += "/"; //NON-NLS
      for(iHelpDirectory = 0; iHelpDirectory < s_aHelpDirectories.length; iHelpDirectory++) {
        bPunt |= !createDirectory(sLanguageDirectory+s_aHelpDirectories[iHelpDirectory]);
      }
      for(iHelpImageDirectory = 0; iHelpImageDirectory < s_aHelpImageDirectories.length; iHelpImageDirectory++) {
        bPunt |= !createDirectory(sLanguageDirectory+s_aHelpImageDirectories[iHelpImageDirectory]);
      }
      for(iHelpStyleSheetDirectory = 0; iHelpStyleSheetDirectory < s_aHelpStyleSheetDirectories.length; iHelpStyleSheetDirectory++) {
        bPunt |= !createDirectory(sLanguageDirectory+s_aHelpStyleSheetDirectories[iHelpStyleSheetDirectory]);
      }
    }
    // Any directory that could not be created stops the conversion before files are read or
    // written.
    if(bPunt) {
      System.out.println("Unable to create target help directory structure: "+sTargetHelpDirectory);
      return;
    }
    
    //==========================================
    // Load the functions model
    //==========================================
    PropertiesFunctionsModel mdl = new PropertiesFunctionsModel();
    // Loaded with the "SQL." prefix, as in loadModel; help file names are added to this model
    // below before it is saved.
    mdl.load(new WAdminResource(FunctionsModelsUtilities.class, "Functions"), "SQL.");

    // A FileNotFoundException or IOException from copying an index or style sheet, or from opening
    // the XML output, jumps past all remaining steps for every language. Only image copies catch
    // their own errors.
    try {
      for(iLanguage = 0; iLanguage < s_aLanguages.length; iLanguage++) {
        // Source and target language paths end in "/" so relative help paths such as
        // "lrdict.hlp/a.htm" can be appended directly.
        String sSourceLanguageDirectory = sSourceHelpDirectory+"/"+s_aLanguages[iLanguage]+"/"; //NON-NLS
        String sTargetLanguageDirectory = sTargetHelpDirectory+"/"+s_aLanguages[iLanguage]+"/"; //NON-NLS

        //------------------------------------------
        // Copy the index.xml files
        //------------------------------------------
        for(iHelpDirectory = 1; iHelpDirectory < s_aHelpDirectories.length; iHelpDirectory++) {
          // Starting at 1 skips common.hlp, for example copying "src/en/lrdict.hlp/index.xml" to
          // "dst/en/lrdict.hlp/index.xml".
          String sSourceHelpIndexesFileName = sSourceLanguageDirectory+s_aHelpDirectories[iHelpDirectory]+"/index.xml"; //NON-NLS
          String sTargetHelpIndexesFileName = sTargetLanguageDirectory+s_aHelpDirectories[iHelpDirectory]+"/index.xml"; //NON-NLS
          copyFile(sSourceHelpIndexesFileName, sTargetHelpIndexesFileName);
        }

        //------------------------------------------
        // Read the index.xml files and add the help file
        // references to the appropriate functions in
        // FunctionsModel.  Also, print the list of
        // those functions that did not have index entries.
        //------------------------------------------
        getHelpFilesForAllFunctions(mdl, sSourceLanguageDirectory);
        // Lists the functions whose help file name is still null after index matching.
        printFunctionsWithNoHelp(mdl);

        //------------------------------------------
        // Write the XML
        //------------------------------------------
        OutputStream strmOutput = new FileOutputStream(sTargetXMLFileName);
        // Each language pass writes to the same target XML file. A save error is only printed, and
        // the stream is still closed by the finally block.
        try {
          mdl.saveXML(strmOutput);
        }
        catch(IOException ex) {
          ex.printStackTrace();
        }
        finally {
          strmOutput.close();
        }

        //------------------------------------------
        // Copy the style sheets
        //------------------------------------------
        for(iHelpStyleSheetDirectory = 0; iHelpStyleSheetDirectory < s_aHelpStyleSheetDirectories.length; iHelpStyleSheetDirectory++) {
          // Copies each style sheet directory's style.css to the same relative place in the target
          // tree.
          String sSourceHelpStyleSheetFileName = sSourceLanguageDirectory+s_aHelpStyleSheetDirectories[iHelpStyleSheetDirectory]+"/style.css"; //NON-NLS
          String sTargetHelpStyleSheetFileName = sTargetLanguageDirectory+s_aHelpStyleSheetDirectories[iHelpStyleSheetDirectory]+"/style.css"; //NON-NLS
          copyFile(sSourceHelpStyleSheetFileName, sTargetHelpStyleSheetFileName);
        }

        //------------------------------------------
        // Set up for cleaning the help files.
        //------------------------------------------
        lHelpFilesToProcess = new ArrayList();
        // New lists for each language, so queued pages and images from one language tree never
        // leak into another.
        lHelpFilesProcessed = new ArrayList();
        lImageFiles = new ArrayList();
        
        //------------------------------------------
        // Queue up the help files so we can
        // process recursively and handle the image files
        //------------------------------------------
        Function[] aFunctions = mdl.getAllFunctions();
        // Seeds the queue with each distinct help page named by a function; pages shared by
        // several functions are queued once.
        for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
          String sHelpFileName = aFunctions[iFunction].getHelpFileName();
          if(sHelpFileName != null) {
            // substring(1) drops the "#" that getHelpFilesForAllFunctions puts in front, for
            // example "#lrdict.hlp/a.htm" becomes "lrdict.hlp/a.htm", a path relative to the
            // language directory.
            if(!lHelpFilesToProcess.contains(sHelpFileName.substring(1))) {
              lHelpFilesToProcess.add(sHelpFileName.substring(1));
            }
          }
        }

        //------------------------------------------
        // Process the help files recursively to find
        // the files they reference.  Update image
        // references.
        //------------------------------------------
        System.out.println();
        System.out.println("Cleaning Help Files");
        System.out.println("-------------------");
        // Works through the queue first in, first out. cleanHelp may append new pages while it
        // runs, so the loop ends only when no page adds an unseen reference.
        while(!lHelpFilesToProcess.isEmpty()) {
          String sHelpFileName = (String)lHelpFilesToProcess.remove(0);
          // The page is marked processed before cleaning, so a link back to itself or to any
          // earlier page is not queued again.
          lHelpFilesProcessed.add(sHelpFileName);

          String sSourceHelpPath = sSourceLanguageDirectory+sHelpFileName;
          String sTargetHelpPath = sTargetLanguageDirectory+sHelpFileName;
          System.out.println(sSourceHelpPath+": --------------------------------------------------");
          // Source and target paths share the same relative part, so the cleaned page lands at the
          // mirrored location. Its directory already exists because the target layout was created
          // above.
          cleanHelp(sSourceHelpPath, sTargetHelpPath);
        }

        //------------------------------------------
        // Copy the image files
        //------------------------------------------
        System.out.println();
        System.out.println("Copying Image Files");
        System.out.println("-------------------");
        // Image entries are relative to the language directory, for example
        // "lrdict.hlp/images/x.gif", and are copied to the same relative path under the target.
        for(int iImageFile = 0; iImageFile < lImageFiles.size(); iImageFile++) {
          String sImageFile = (String)lImageFiles.get(iImageFile);

          String sSourceImagePath = sSourceLanguageDirectory+sImageFile;
          String sTargetImagePath = sTargetLanguageDirectory+sImageFile;
          // A missing image is only printed, so the remaining images are still copied.
          try {
            System.out.println("Copying "+sSourceImagePath+" to "+sTargetImagePath);
            copyFile(sSourceImagePath, sTargetImagePath);
          }
          catch(IOException ex) {
            System.out.println(ex.getLocalizedMessage());
          }
        }
      }
    }
    catch(FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch(IOException ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Prints each category's display name, then each of its functions indented by PAD, in the order
   * the model returns them.
   */
  private static void printModel(final PrintStream strmOut, final FunctionsModel mdl) {
    Category[] aCategories = mdl.getCategories();
    for(int iCategory = 0; iCategory < aCategories.length; iCategory++) {
      strmOut.println(aCategories[iCategory].getDisplayName());
      Function[] aFunctions = aCategories[iCategory].getFunctions();
      for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
        strmOut.println(PAD+aFunctions[iFunction].getDisplayName());
      }
    }
  }

  /**
   * Reads the whole page and removes two navigation blocks, each from its marker up to the next
   * landmark, keeping the landmark. It then handles the links and records the images, and writes
   * the result to the target path. A read or write error is printed to standard error and no
   * target file is written. A failed block removal is only reported, and the page is still written
   * with that block left in.
   */
  static void cleanHelp(final String sSourceHelpFileName, final String sTargetHelpFileName) {

    try {
      StringBuffer sb = readFile(sSourceHelpFileName);

      //------------------------------------------
      // Remove top navigation
      //------------------------------------------
      int iTopNavigation = sb.indexOf(TOP_NAVIGATION);
      int iStartIndex = sb.indexOf(START_INDEX);
      // Both markers must be found, the top one beyond position 1 and the start-index marker after
      // it. Deleting up to iStartIndex removes the top marker but keeps the start-index marker.
      if(iTopNavigation > 1 && iStartIndex > iTopNavigation) {
        sb.delete(iTopNavigation, iStartIndex);
      }
      else {
        System.out.println(sSourceHelpFileName+": Error: Unable to remove top navigation");
      }

      //------------------------------------------
      // Remove bottom navigation
      //------------------------------------------
      int iBottomNavigation = sb.indexOf(BOTTOM_NAVIGATION);
      int iCopyright = sb.indexOf(COPYRIGHT, iBottomNavigation);
      if(iBottomNavigation > 1 && iCopyright > iBottomNavigation) {
        sb.delete(iBottomNavigation, iCopyright);
      }
      else {
        System.out.println(sSourceHelpFileName+": Error: Unable to remove bottom navigation");
      }

      //------------------------------------------
      // Remove Anchors, queue up the files for further
      // processing
      //------------------------------------------
      processAnchors(sb, sSourceHelpFileName);

      //------------------------------------------
      // Update Images, queue up the files for copying
      //------------------------------------------
      processImages(sb, sSourceHelpFileName);

      //------------------------------------------
      // Write file
      //------------------------------------------
      writeFile(sTargetHelpFileName, sb);
    }
    catch(FileNotFoundException ex) {
      System.err.println(ex.getLocalizedMessage());
    }
    catch(IOException ex) {
      System.err.println(ex.getLocalizedMessage());
    }
    
  }
  
  /**
   * Lower-case and upper-case opening tags are handled in two separate passes. Each search
   * restarts one character after the last match: processAnchor may replace the tag starting at
   * that index with text that no longer matches, and anything after it is still found.
   */
  private static void processAnchors(final StringBuffer sb, final String sHelpFileName) {
    for(int iAnchorStart = sb.indexOf(ANCHOR_START); iAnchorStart > 0; iAnchorStart = sb.indexOf(ANCHOR_START, iAnchorStart+1)) {
      processAnchor(sb, iAnchorStart, sHelpFileName);
    }
    // ANCHOR_START2 has the same length as ANCHOR_START, so processAnchor's use of
    // ANCHOR_START.length() is correct for both passes.
    for(int iAnchorStart = sb.indexOf(ANCHOR_START2); iAnchorStart > 0; iAnchorStart = sb.indexOf(ANCHOR_START2, iAnchorStart+1)) {
      processAnchor(sb, iAnchorStart, sHelpFileName);
    }
  }

  /**
   * Sorts one link by its href. Links inside the same page, and http: and file: links, are left
   * alone. A "../<help dir>/" path is queued for cleaning. Any other path with a separator is
   * turned into bold-underlined plain text. A bare file name is queued relative to the page's own
   * directory.
   */
  private static void processAnchor(final StringBuffer sb, final int iAnchorStart, final String sHelpFileName) {
    // The name of the directory that holds the page plus "/", for example
    // "src/en/lrdict.hlp/a.htm" gives "lrdict.hlp/".
    String sParentDirectory = new File(new File(sHelpFileName).getParent()).getName()+"/";
    // The href value runs from just after `href="` to the next double quote.
    int iAnchorHrefEnd = sb.indexOf(ANCHOR_HREF_END, iAnchorStart+ANCHOR_START.length());
    if(iAnchorHrefEnd > iAnchorStart) {
      String sAnchorHref = sb.substring(iAnchorStart+ANCHOR_START.length(), iAnchorHrefEnd);

      // A bare fragment ("#x") or this page's own name followed by a fragment ("a.htm#x") points
      // inside the same page, so nothing changes.
      if(sAnchorHref.startsWith("#") || sAnchorHref.startsWith(new File(sHelpFileName).getName()+"#")) { //NON-NLS
        //======================================
        // Leave the anchor alone because it references
        // a location in the same file.
        //======================================
        System.out.println(sHelpFileName+": Anchor in file:"+sAnchorHref);
      }
      else if(sAnchorHref.indexOf('/') >= 0 || sAnchorHref.indexOf('\\') >= 0) { //NON-NLS
        //======================================
        // Reference to a file in another directory
        //======================================
        if(sAnchorHref.startsWith("http:") || sAnchorHref.startsWith("file:")) { //NON-NLS
          //------------------------------------
          // Leave external references alone
          //------------------------------------
          System.out.println(sHelpFileName+": External ref  :"+sAnchorHref);
        }
        else {
          //------------------------------------
          // Handle internal references that start with a relative
          // path
          //------------------------------------
          boolean bFound = false;
          // The search stops at the first help directory whose "../<dir>/" prefix matches.
          for(int iHelpDirectory = 0; iHelpDirectory < s_aHelpDirectories.length && !bFound; iHelpDirectory++) {
            bFound = sAnchorHref.startsWith("../"+s_aHelpDirectories[iHelpDirectory]+"/"); //NON-NLS
          }

          if(bFound) {
            // substring(3) drops "../", leaving a path relative to the language directory. For
            // example "../nlsref.hlp/b.htm#s" becomes "nlsref.hlp/b.htm#s", and the fragment is
            // cut off below to give "nlsref.hlp/b.htm".
            String sReferencedFile = sAnchorHref.substring(3);
            int iPound = sReferencedFile.indexOf('#'); //NON-NLS
            if(iPound > 1) {
              sReferencedFile = sReferencedFile.substring(0, iPound);
            }
            // A page is queued only if it is neither finished nor already waiting, so each page is
            // cleaned at most once.
            if(!lHelpFilesProcessed.contains(sReferencedFile) && !lHelpFilesToProcess.contains(sReferencedFile)) {
              lHelpFilesToProcess.add(sReferencedFile);
              System.out.println(sHelpFileName+": Anchor added  :"+sAnchorHref);
            }
            else {
              System.out.println(sHelpFileName+": Anchor in list:"+sAnchorHref);
            }
          }
          else {
            //------------------------------------
            // Anchor to an external file that we don't
            // know where it is. Remove the anchor.
            //------------------------------------
            int iAnchorStartEnd = sb.indexOf(ANCHOR_START_END, iAnchorStart);
            if(iAnchorStart < iAnchorStartEnd) {
              int iAnchorEnd = sb.indexOf(ANCHOR_END, iAnchorStartEnd);
              // If no lower-case close tag follows the opening tag, the upper-case form is tried.
              if(iAnchorEnd < 0) {
                iAnchorEnd = sb.indexOf(ANCHOR_END2, iAnchorStart);
              }
              if(iAnchorStartEnd < iAnchorEnd) {
                sb.replace(iAnchorStart, iAnchorStartEnd+1, START_BOLD_UNDERLINE);
                // The first replacement shifts the closing tag left by the opening tag's length
                // minus six. For example, the 18-character tag `<a href="x/y.htm">` becomes the
                // 6-character "<b><u>", so iAnchorEnd moves back by 12.
                iAnchorEnd -= (iAnchorStartEnd+1-iAnchorStart)-START_BOLD_UNDERLINE.length();
                // Both close-tag forms are four characters long, so ANCHOR_END.length() covers
                // either case.
                sb.replace(iAnchorEnd, iAnchorEnd+ANCHOR_END.length(), END_BOLD_UNDERLINE);
                System.out.println(sHelpFileName+": Anchor removed:"+sAnchorHref);
              }
              else {
                System.out.println(sHelpFileName+": Error: Attempt to remove anchor failed.");
              }
            }
            else {
              System.out.println(sHelpFileName+": Error: Attempt to remove anchor failed.");
            }
          }
        }
      }
      else {
        //======================================
        // Local reference to another file
        //======================================
        if(sAnchorHref.startsWith("#")) {
          System.out.println(sHelpFileName+": Local file    :"+sAnchorHref);
        }
        else if(sAnchorHref.startsWith(new File(sHelpFileName).getName()+"#")) { //NON-NLS
          System.out.println(sHelpFileName+": Local file    :"+sAnchorHref);
        }

        // A bare file name is relative to the page's directory, so that directory's name is put in
        // front. For example "c.htm#t" in a lrdict.hlp page becomes "lrdict.hlp/c.htm#t", and the
        // fragment is removed next.
        String sReferencedFile = sParentDirectory+sAnchorHref;
        int iPound = sReferencedFile.indexOf('#'); //NON-NLS
        if(iPound > 1) {
          sReferencedFile = sReferencedFile.substring(0, iPound);
        }
        if(!lHelpFilesProcessed.contains(sReferencedFile) && !lHelpFilesToProcess.contains(sReferencedFile)) {
          lHelpFilesToProcess.add(sReferencedFile);
          System.out.println(sHelpFileName+": Anchor added  :"+sAnchorHref);
        }
        else {
          System.out.println(sHelpFileName+": Anchor in list:"+sAnchorHref);
        }
      }
    }
    else {
      // No closing quote was found after `href="`, so the link is left as it is.
      System.out.println(sHelpFileName+": Error: Unable to find end of anchor href");
    }
  }
  
  /**
   * Finds each "<img" tag up to the next ">" and reads its src value. Sources in the page's own
   * images directory, or in another help directory's images directory, are added once each to
   * lImageFiles for copying. The buffer is only read here, so src values are written out
   * unchanged.
   */
  private static void processImages(final StringBuffer sb, final String sHelpFileName) {
    // Unlike processAnchor this has no trailing slash; IMAGES_DIR supplies the separator below.
    String sParentDirectory = new File(new File(sHelpFileName).getParent()).getName();
    for(int iImageStart = sb.indexOf(IMAGE_START); iImageStart > 0; iImageStart = sb.indexOf(IMAGE_START, iImageStart+1)) {
      int iImageEnd = sb.indexOf(IMAGE_END, iImageStart);
      if(iImageEnd > iImageStart) {
        String sImage = sb.substring(iImageStart, iImageEnd);
        int iImageSourceStart = sImage.indexOf(IMAGE_SOURCE_START);
        // A src attribute can never be at index 0 because the text starts with "<img", so only
        // positive positions count as found.
        if(iImageSourceStart > 0) {
          int iImageSourceEnd = sImage.indexOf(IMAGE_SOURCE_END, iImageSourceStart+IMAGE_SOURCE_START.length());
          if(iImageSourceEnd > iImageSourceStart) {
            String sImageSource = sImage.substring(iImageSourceStart+IMAGE_SOURCE_START.length(), iImageSourceEnd);
            if(sImageSource.startsWith(LOCAL_HELP_IMAGES)) {
              //======================================
              // Local reference
              //======================================
              String sReferencedImage = sParentDirectory + IMAGES_DIR + sImageSource.substring(LOCAL_HELP_IMAGES.length()-1);
              if(!lImageFiles.contains(sReferencedImage)) {
                lImageFiles.add(sReferencedImage);
                System.out.println(sHelpFileName+": Image added   :"+sImageSource);
              }
              else {
                System.out.println(sHelpFileName+": Image in list :"+sImageSource);
              }
            }
            else {
              //======================================
              // Reference to another help file directory
              //======================================
              boolean bFound = false;
              for(int iHelpDirectory = 0; iHelpDirectory < s_aHelpImageDirectories.length && !bFound; iHelpDirectory++) {
                bFound = sImageSource.startsWith("../"+s_aHelpImageDirectories[iHelpDirectory]+"/"); //NON-NLS
              }

              if(bFound) {
                // Dropping "../" gives a path relative to the language directory, for example
                // "../common.hlp/images/g.gif" becomes "common.hlp/images/g.gif".
                String sReferencedImage = sImageSource.substring(3);
                if(!lImageFiles.contains(sReferencedImage)) {
                  lImageFiles.add(sReferencedImage);
                  System.out.println(sHelpFileName+": Image added   :"+sImageSource);
                }
                else {
                  System.out.println(sHelpFileName+": Image in list :"+sImageSource);
                }
              }
              else {
                // Sources outside the known image directories are reported but never queued, so
                // they are not copied.
                System.out.println(sHelpFileName+": Warn: Image not in one of the help directories:"+sImageSource);
              }
            }
          }
          else {
            System.out.println(sHelpFileName+": Error: No end to image source");
          }
        }
        else {
          System.out.println(sHelpFileName+": Error: No image source");
        }
      }
      else {
        System.out.println(sHelpFileName+": Error: No end to image");
      }
    }
    
  }

  /**
   * Loads the properties model and the XML-resource model, builds one server-properties model for
   * each workspace server entry, then saves the properties model to an XML file and reads it back
   * into a new model. The category-by-category comparison of the two goes to strmOut, and equals()
   * is printed to standard output.
   */
  static void loadAndCompareModels(final PrintStream strmOut) {
    //==========================================
    // Read the DIS functions model
    //==========================================
    PropertiesFunctionsModel mdlDIS = new PropertiesFunctionsModel();
    mdlDIS.load(new WAdminResource(FunctionsTab.class, "Functions"), "SQL.");

    //==========================================
    // Read the Enterprise Guide XML
    //==========================================
    XMLFunctionsModel mdlEG = new XMLFunctionsModel();
    try {
      mdlEG.load(FunctionsTab.class.getResource("SASEXPFUNC.xml").getPath());
    }
    catch(FileNotFoundException ex) {
      ex.printStackTrace(strmOut);
    }
    catch(IOException ex) {
      ex.printStackTrace(strmOut);
    }

    //===================================================
    strmOut.println("------------------------------------------------------------");
    //===================================================

    //==========================================
    // Load the IQ Server Models from the server properties
    //==========================================
    ServerProperties[] aSPs = loadServerProperties();
    // loadServerProperties returns null after a metadata error, so this step is skipped then.
    if(aSPs != null) {
      ServerPropertiesFunctionsModel[] aSPModels = new ServerPropertiesFunctionsModel[aSPs.length];
      for(int iSP = 0; iSP < aSPs.length; iSP++) {
        aSPModels[iSP] = new ServerPropertiesFunctionsModel();
        aSPModels[iSP].load(aSPs[iSP]);
      }
    }

    //==========================================
    // Save the model to XML and read it from XML and see if it is the same
    //==========================================
    try {
      // The stream is closed in finally, even if saveXML fails. A failure is printed and the
      // reload below is still attempted.
      OutputStream strm = new FileOutputStream("\\\\fileserver.example\\Public\\Data\\Functions.xml");
      try {
        mdlDIS.saveXML(strm);
      }
      finally {
        strm.close();
      }
    }
    catch(IOException ex) {
      ex.printStackTrace();
    }
    try {
      PropertiesFunctionsModel mdlNew = new PropertiesFunctionsModel();
      InputStream strm = new FileInputStream("\\\\fileserver.example\\Public\\Data\\Functions.xml");
      try {
        mdlNew.loadXML(strm);
      }
      finally {
        strm.close();
      }
      strmOut.println("saved to loaded -------------------------------------");
      // Compares the original model (left column) with the model read back from XML (right
      // column).
      compareModels(strmOut, mdlDIS, mdlNew);

      System.out.println(mdlNew.equals(mdlDIS));
    }
    catch(IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Walks two category arrays in step, like a merge, which assumes both are sorted by display
   * name. Equal names, and three fixed pairs of names treated as equal, are printed side by side
   * and their functions compared. Three category names found only in the first model are skipped
   * without output. Otherwise the name that sorts first is printed alone in its own column.
   * Leftover categories from either side are printed at the end.
   */
  private static void compareModels(final PrintStream strmOut, final FunctionsModel mdlOne, final FunctionsModel mdlTwo) {
    Category[] aOne = mdlOne.getCategories();
    Category[] aTwo = mdlTwo.getCategories();
    int iOne = 0;
    int iTwo = 0;

    //==========================================
    // Compare lists of category names
    //==========================================
    while(iOne < aOne.length && iTwo < aTwo.length) {
      Category one = aOne[iOne];
      Category two = aTwo[iTwo];

      // Names are trimmed before comparing, so surrounding whitespace never makes two names
      // differ.
      String sOne = one.getDisplayName().trim();
      String sTwo = two.getDisplayName().trim();
      //----------------------------------------
      // Handle named difference
      //----------------------------------------
      if((sOne.equals("External File") && sTwo.equals("External Files")) || //NON-NLS
         (sOne.equals("Trigonometric and Hyperbolic") && sTwo.equals("Trigonometric")) || //NON-NLS
         (sOne.equals("Probability and Density") && sTwo.equals("Probability")) //NON-NLS
         ) {
        // The pad is the blank column minus the left name's length, for example "Date" (4
        // characters) gets the blank string minus four characters, so "Date" in the right column
        // starts at the same fixed column.
        strmOut.println(sOne+BLANKS.substring(Math.min(sOne.length(), BLANKS.length()))+sTwo);
        compareFunctions(strmOut, one.getFunctions(), two.getFunctions());
        iOne++;
        iTwo++;
      }
      //----------------------------------------
      // Handle same name
      //----------------------------------------
      else if(sOne.equals(sTwo)) {
        strmOut.println(sOne+BLANKS.substring(Math.min(sOne.length(), BLANKS.length()))+sTwo);
        compareFunctions(strmOut, one.getFunctions(), two.getFunctions());
        iOne++;
        iTwo++;
      }
      //----------------------------------------
      // Skip specifically named categories that are only in one
      //----------------------------------------
      else if(sOne.equals("All Functions") || //NON-NLS
              sOne.equals("Formats") || //NON-NLS
              sOne.equals("Informats")) {
        // These categories are skipped without printing, and only the first array's index moves
        // forward.
        iOne++;
      }
      //----------------------------------------
      // Handle different names (which might be entirely missing)
      //----------------------------------------
      else if(sOne.compareTo(sTwo) < 0) {
        // sOne sorts first, so it has no partner in the second array at this point. It is printed
        // in the left column with its functions.
        strmOut.println(sOne);
        Function[] aFunctions = one.getFunctions();
        for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
          strmOut.println(PAD+aFunctions[iFunction].getDisplayName());
        }
        iOne++;
      }
      else {
        // sTwo sorts first, so it is printed in the right column, after the full blank width.
        strmOut.println(BLANKS+sTwo);
        Function[] aFunctions = two.getFunctions();
        for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
          strmOut.println(BLANKS+PAD+aFunctions[iFunction].getDisplayName());
        }
        iTwo++;
      }
    }
    while(iOne < aOne.length) {
      strmOut.println(BLANKS+aOne[iOne].getDisplayName().trim());
      Function[] aFunctions = aOne[iOne].getFunctions();
      for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
        strmOut.println(PAD+aFunctions[iFunction].getDisplayName());
      }
      iOne++;
    }
    while(iTwo < aTwo.length) {
      strmOut.println(BLANKS+aTwo[iTwo].getDisplayName().trim());
      Function[] aFunctions = aTwo[iTwo].getFunctions();
      for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
        strmOut.println(BLANKS+PAD+aFunctions[iFunction].getDisplayName());
      }
      iTwo++;
    }
  }

  /**
   * Merges two function arrays the same way, comparing each function's toString trimmed and cut at
   * the first "(", so "SUBSTR(s, p)" and "SUBSTR(x)" count as equal. A "(" at index 0 is not cut.
   * Leftovers are printed with their full, untrimmed text.
   */
  private static void compareFunctions(final PrintStream strmOut, final Function[] aOne, final Function[] aTwo) {
    int iOne = 0;
    int iTwo = 0;
    while(iOne < aOne.length && iTwo < aTwo.length) {
      //----------------------------------------
      // Handle different names (which might be entirely missing)
      //----------------------------------------
      String sOne = aOne[iOne].toString().trim();
      String sTwo = aTwo[iTwo].toString().trim();
      int one = sOne.indexOf('(');
      int two = sTwo.indexOf('(');
      if(one > 0) {
        sOne = sOne.substring(0, one).trim();
      }
      if(two > 0) {
        sTwo = sTwo.substring(0, two).trim();
      }
      if(sOne.equals(sTwo)) {
        strmOut.println(PAD+sOne+BLANKS.substring(Math.min(sOne.length(), BLANKS.length()))+sTwo);
        iOne++;
        iTwo++;
      }
      else if(sOne.compareTo(sTwo) < 0) {
        strmOut.println(PAD+sOne);
        iOne++;
      }
      else {
        strmOut.println(BLANKS+PAD+sTwo);
        iTwo++;
      }

    }
    while(iOne < aOne.length) {
      String sOne = aOne[iOne].toString();
      strmOut.println(PAD+sOne);
      iOne++;
    }
    while(iTwo < aTwo.length) {
      String sTwo = aTwo[iTwo].toString();
      strmOut.println(BLANKS+PAD+sTwo);
      iTwo++;
    }
  }
  
  /**
   * Reads the server properties list from the IQServerProperties.xml resource beside
   * ServerProperties and keeps only entries whose ID starts with "saswks". Returns an array, which
   * is empty if none match, or null if reading throws MetadataException.
   */
  private static ServerProperties[] loadServerProperties() {
    InputStream strm = ServerProperties.class.getResourceAsStream("IQServerProperties.xml"); //NON-NLS
    try {
      List lSPs = ServerProperties.readServerProperties(strm);
      List lWorkspaceSPs = new ArrayList();
      for(int iSP = 0; iSP < lSPs.size(); iSP++) {
        ServerProperties sp = (ServerProperties)lSPs.get(iSP);
        if(sp.getID().startsWith("saswks")) {
          lWorkspaceSPs.add(sp);
        }
      }
      return (ServerProperties[])lWorkspaceSPs.toArray(new ServerProperties[lWorkspaceSPs.size()]);
    }
    catch(MetadataException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the first entry whose ID equals sID exactly, or null when sID is null or nothing
   * matches. The array itself must not be null.
   */
  private static ServerProperties findServerProperties(final ServerProperties[] aServerProperties, final String sID) {
    if(sID == null) {
      return null;
    }
    for(int iSP = 0; iSP < aServerProperties.length; iSP++) {
      if(sID.equals(aServerProperties[iSP].getID())) {
        return aServerProperties[iSP];
      }
    }
    return null;
  }
  
  /**
   * One index entry: the title text, and the target file path relative to the language directory,
   * for example "lrdict.hlp/a.htm".
   */
  private static class HelpIndexItem {
    String title;
    String file;
  }

  /**
   * The parent directory's name becomes the path prefix, for example ".../en/lrdict.hlp/index.xml"
   * gives "lrdict.hlp". The file stream is closed in finally whether or not parsing succeeds.
   */
  private static List loadHelpIndexesFile(final String sHelpIndexFileName) throws IOException {
    String sParentDirectory = new File(new File(sHelpIndexFileName).getParent()).getName();
    InputStream strmHelp = new FileInputStream(sHelpIndexFileName);
    try {
      return loadHelpIndexesFile(strmHelp, sParentDirectory);
    }
    finally {
      strmHelp.close();
    }
  }

  /**
   * Expects indexEntry elements that each hold indexTarget elements with a title and a target
   * child. getElementsByTagName searches all descendants, not only direct children. Only the first
   * target of each indexTarget is used; extra targets are just logged at debug level. A missing
   * title or target element makes the lookup below fail.
   */
  private static List loadHelpIndexesFile(final InputStream strm, String sParentDirectory) throws IOException {
    sParentDirectory += "/"; //NON-NLS

    List lIndexItems = new ArrayList();

    Document doc = loadXMLDocument(strm);
    Element eleIndex = doc.getDocumentElement();
    NodeList lEntries = eleIndex.getElementsByTagName("indexEntry"); //NON-NLS
    for(int iEntry = 0; iEntry < lEntries.getLength(); iEntry++) {
      Element eleEntry = (Element)lEntries.item(iEntry);
      NodeList lTargets = eleEntry.getElementsByTagName("indexTarget"); //NON-NLS
      for(int iTarget = 0; iTarget < lTargets.getLength(); iTarget++) {
        Element eleIndexTarget = (Element)lTargets.item(iTarget);
        Element eleTitle = (Element)eleIndexTarget.getElementsByTagName("title").item(0); //NON-NLS
        Element eleTarget = (Element)eleIndexTarget.getElementsByTagName("target").item(0); //NON-NLS
        if(eleIndexTarget.getElementsByTagName("target").getLength() > 1) { //NON-NLS
          Workspace.getDefaultLogger().debug(eleTitle.getNodeValue()+" has "+eleIndexTarget.getElementsByTagName("target").getLength()+" targets"); //NON-NLS
        }
        HelpIndexItem item = new HelpIndexItem();
        item.title = eleTitle.getTextContent();
        // The target's file attribute is joined to the directory prefix, for example "lrdict.hlp/"
        // + "a.htm".
        item.file = sParentDirectory+eleTarget.getAttribute("file"); //NON-NLS
        lIndexItems.add(item);
      }
    }

    return lIndexItems;
  }

  /**
   * Collects entries from the index.xml of each help directory except common.hlp, in array order,
   * then matches them to the model's functions. If any index file is missing or fails to parse, a
   * trace is printed and no function is updated.
   */
  public static void getHelpFilesForAllFunctions(final FunctionsModel mdl, final String sHelpPath) {
    try {
      List lHelpItems = new ArrayList();

      for(int iHelpDirectory = 1; iHelpDirectory < s_aHelpDirectories.length; iHelpDirectory++) {
        String sHelpIndexesFileName = sHelpPath+s_aHelpDirectories[iHelpDirectory]+"/index.xml"; //NON-NLS
        lHelpItems.addAll(loadHelpIndexesFile(sHelpIndexesFileName));
      }
      HelpIndexItem[] aHelpItems = (HelpIndexItem[])lHelpItems.toArray(new HelpIndexItem[lHelpItems.size()]);

      getHelpFilesForAllFunctions(mdl, aHelpItems);
    }
    catch(FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch(IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Each function with a matching entry gets "#" + path as its help file name; functions without a
   * match keep their current value. Every function must be a BaseFunction, or the cast throws
   * ClassCastException.
   */
  public static void getHelpFilesForAllFunctions(final FunctionsModel mdl, final HelpIndexItem[] aHelpIndexes) {
    Category[] aCategories = mdl.getCategories();
    for(int iCategory = 0; iCategory < aCategories.length; iCategory++) {
      Function[] aFunctions = aCategories[iCategory].getFunctions();
      for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
        String sHelpFile = getHelpFileFor(aFunctions[iFunction], aHelpIndexes);
        // The "#" prefix is what convertTo421 strips with substring(1) when it queues help pages.
        if(sHelpFile != null) {
          ((BaseFunction)aFunctions[iFunction]).setHelpFileName("#"+sHelpFile);
        }
      }
    }
  }
  
  /**
   * Builds the expected index title from the category, for example function "ABS" in an ordinary
   * category gives "ABS Function", and returns the file of the first entry whose title matches
   * exactly, case included. Aggregate functions never get a page. When nothing matches, fixed
   * pages are chosen by title prefix. Titles starting with "SYS" are retried as "... Automatic
   * Macro Variable" when the insert string begins with "&".
   */
  private static String getHelpFileFor(final Function f, final HelpIndexItem[] aHelpIndexes) {
    String sTitle;
    if("Informats".equals(f.getCategoryName())) { //NON-NLS
      sTitle = f.getDisplayName()+" Informat";
    }
    else if("Formats".equals(f.getCategoryName())) { //NON-NLS
      sTitle = f.getDisplayName()+" Format";
    }
    else if("Aggregate".equals(f.getCategoryName())) { //NON-NLS
      return null;
    }
    else {
      sTitle = f.getDisplayName()+" Function";
    }
    for(int iItem = 0; iItem < aHelpIndexes.length; iItem++) {
      if(aHelpIndexes[iItem].title.equals(sTitle)) {
        return aHelpIndexes[iItem].file;
      }
    }
    //------------------------------------------
    // Handle help items that cannot be found
    //------------------------------------------
    if(sTitle.startsWith("YYMMDD")) { //NON-NLS
      return "lrdict.hlp/a000589916.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("YYMM")) { //NON-NLS
      return "lrdict.hlp/a002231336.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("YYQR")) { //NON-NLS
      return "lrdict.hlp/a002231415.htm";
    }
    else if(sTitle.startsWith("YYQ")) { //NON-NLS
      return "lrdict.hlp/a002231398.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("MMYY")) { //NON-NLS
      return "lrdict.hlp/a002231365.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("MMDDYY")) { //NON-NLS
      return "lrdict.hlp/a000590662.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("DDMMYY")) { //NON-NLS
      return "lrdict.hlp/a000590662.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("PCTL")) { //NON-NLS
      return "lrdict.hlp/a002186127.htm"; //NON-NLS
    }
    else if(sTitle.startsWith("SYS") && f.getInsertString().indexOf('&') == 0) { //NON-NLS
      sTitle = f.getDisplayName()+" Automatic Macro Variable";
      for(int iItem = 0; iItem < aHelpIndexes.length; iItem++) {
        if(aHelpIndexes[iItem].title.equals(sTitle)) {
          return aHelpIndexes[iItem].file;
        }
      }
    }
    return null;
  }

  /**
   * Prints "name = help file" for each function that has a help file name.
   */
  private static void printFunctionsWithHelp(final FunctionsModel mdl) {
    Function[] aFunctions = mdl.getAllFunctions();
    for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
      String sHelpFileName = aFunctions[iFunction].getHelpFileName();
      if(sHelpFileName != null) {
        System.out.println(aFunctions[iFunction].getDisplayName()+" = "+sHelpFileName); //NON-NLS
      }
    }
  }
  
  /**
   * Prints name and description for each function still without a help file name, after index
   * matching.
   */
  private static void printFunctionsWithNoHelp(final FunctionsModel mdl) {
    System.out.println("----- Functions With No Help -----"); //NON-NLS
    Function[] aFunctions = mdl.getAllFunctions();
    for(int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
      String sHelpFileName = aFunctions[iFunction].getHelpFileName();
      if(sHelpFileName == null) {
        System.out.println(aFunctions[iFunction].getDisplayName()+": "+aFunctions[iFunction].getDescription()); //NON-NLS
      }
    }
  }
  
  /**
   * cleanHelp deletes from this marker up to START_INDEX, which is kept.
   */
  private static final String TOP_NAVIGATION = "<!-- top navigation -->"; //NON-NLS
  private static final String START_INDEX = "<!-- startindex -->"; //NON-NLS
  private static final String BOTTOM_NAVIGATION = "<!-- bottom navigation -->"; //NON-NLS
  /**
   * cleanHelp deletes from BOTTOM_NAVIGATION up to this paragraph, which is kept.
   */
  private static final String COPYRIGHT = "<p class=\"copyright\">"; //NON-NLS
  
  /**
   * Both opening-tag forms have equal length; the href value starts right after them.
   */
  private static final String ANCHOR_START = "<a href=\""; //NON-NLS
  private static final String ANCHOR_START2 = "<A href=\""; //NON-NLS
  private static final String ANCHOR_HREF_END = "\""; //NON-NLS
  /**
   * The first ">" after the tag start is taken as the end of the opening tag when a link is
   * unwrapped.
   */
  private static final String ANCHOR_START_END = ">"; //NON-NLS
  private static final String ANCHOR_END = "</a>"; //NON-NLS
  private static final String ANCHOR_END2 = "</A>"; //NON-NLS
  
  /**
   * Prefix of an image source in the page's own images directory; its final "/" is kept when
   * building the path.
   */
  private static final String LOCAL_HELP_IMAGES = "./images/"; //NON-NLS
  private static final String IMAGE_START = "<img"; //NON-NLS
  private static final String IMAGE_END = ">"; //NON-NLS
  private static final String IMAGE_SOURCE_START = "src=\""; //NON-NLS
  private static final String IMAGE_SOURCE_END = "\""; //NON-NLS
  
  /**
   * Text put in place of the opening and closing tags of a link that is unwrapped.
   */
  private static final String START_BOLD_UNDERLINE = "<b><u>"; //NON-NLS
  private static final String END_BOLD_UNDERLINE = "</b></u>"; //NON-NLS
  
  /**
   * Pages already cleaned, as paths relative to the language directory; used with the queue so
   * each page is cleaned once.
   */
  private static List lHelpFilesProcessed;
  /**
   * Queue of pages still to clean, taken from the front by convertTo421 and appended to by
   * processAnchor.
   */
  private static List lHelpFilesToProcess;
  /**
   * Distinct image paths, relative to the language directory, that convertTo421 copies after all
   * pages are cleaned.
   */
  private static List lImageFiles;

  /**
   * Reads line by line and ends each line with "\n", so CRLF endings become LF and a last line
   * without a newline gains one. FileReader uses the platform default charset.
   */
  private static StringBuffer readFile(final String sFileName) throws IOException {
    BufferedReader rdr = new BufferedReader(new FileReader(sFileName));
    try {
      StringBuffer sb = new StringBuffer(8192);
      for(String s = rdr.readLine(); s != null; s = rdr.readLine()) {
        sb.append(s).append('\n');
      }
      return sb;
    }
    finally {
      rdr.close();
    }
  }

  //==================================================================================================
  // Write out the buffer to the file.
  //==================================================================================================
  private static void writeFile(final String sFileName, final StringBuffer sb) throws IOException {
    // FileWriter creates or truncates the file in the default charset; the parent directory must
    // already exist.
    BufferedWriter wtr = new BufferedWriter(new FileWriter(sFileName));
    try {
      wtr.write(sb.toString());
      wtr.flush();
    }
    finally {
      wtr.close();
    }
  }

  /**
   * Copies in 8192-byte chunks until read returns -1, overwriting any existing target. The output
   * stream is closed before the input stream, even when a read or write fails.
   */
  private static void copyFile(final String sSourceFileName, final String sTargetFileName) throws IOException {
    InputStream strmIn = new FileInputStream(sSourceFileName);
    try {
      OutputStream strmOut = new FileOutputStream(sTargetFileName);
      try {
        byte[] buffer = new byte[8192];
        for(int nRead = strmIn.read(buffer); nRead > -1; nRead = strmIn.read(buffer)) {
          strmOut.write(buffer, 0, nRead);
        }
      }
      finally {
        strmOut.close();
      }
    }
    finally {
      strmIn.close();
    }
  }

  /**
   * Parser configuration errors and parse errors are both rethrown as IOException with the
   * original as cause, so callers only handle IOException.
   */
  private static Document loadXMLDocument(final InputStream strmXML) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // If the factory does not support any of these features, setFeature throws
      // ParserConfigurationException, which is turned into IOException below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.parse(strmXML);
    }
    catch(ParserConfigurationException ex) {
      IOException exception = new IOException(ex.getLocalizedMessage());
      exception.initCause(ex);
      throw exception;
    }
    catch(SAXException ex) {
      IOException exception = new IOException(ex.getLocalizedMessage());
      exception.initCause(ex);
      throw exception;
    }
  }

}

// EOF
