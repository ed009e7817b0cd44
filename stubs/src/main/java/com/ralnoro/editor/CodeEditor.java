// Stand-in for com.ralnoro.editor.CodeEditor of the maker's library: a plain code editor, a
// scrolled CodeEditorPane that opens, saves and prints local files.
package com.ralnoro.editor;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CodeEditor extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final CodeEditorPane m_pane;

    public CodeEditor(JFrame owner, CodeEditorDefaults defaults) {
        this(new CodeEditorPane(new CodeEditorDocument()));
    }

    protected CodeEditor(CodeEditorPane pane) {
        super(new BorderLayout());
        m_pane = pane;
        add(new JScrollPane(m_pane), BorderLayout.CENTER);
        getActionMap().put("clear-all", m_pane.getActionMap().get("clear-all"));
    }

    public CodeEditorPane getEditorPane() {
        return m_pane;
    }

    /** Lets the user pick a local file and loads it; false when cancelled. */
    public boolean dlgOpen(JFrame owner) throws IOException {
        JFileChooser chooser = new JFileChooser(getFilename());
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
            return false;
        File file = chooser.getSelectedFile();
        m_pane.setText(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
        setFilename(file.getPath());
        m_pane.setCaretPosition(0);
        m_pane.getUndoManager().discardAllEdits();
        return true;
    }

    /** Writes the text to the file it came from; with no file name, asks for one. */
    public boolean save(JFrame owner) throws IOException {
        if (getFilename() == null || getFilename().length() == 0)
            return dlgSaveAs(owner);
        Files.write(new File(getFilename()).toPath(), m_pane.getText().getBytes(Charset.defaultCharset()));
        return true;
    }

    /** Lets the user pick a local file and writes the text to it; false when cancelled. */
    public boolean dlgSaveAs(JFrame owner) throws IOException {
        JFileChooser chooser = new JFileChooser(getFilename());
        if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
            return false;
        setFilename(chooser.getSelectedFile().getPath());
        return save(owner);
    }

    /** This editor never prompts for unsaved data itself, so there is nothing to switch. */
    public void enablePromptForUnsavedData(boolean bPrompt) {
    }

    public void pageSetupDlg() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.pageDialog(job.defaultPage());
    }

    public void printDlg() {
        try {
            m_pane.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean canCopy() {
        return m_pane.getSelectionStart() != m_pane.getSelectionEnd();
    }

    public boolean canCut() {
        return m_pane.isEditable() && canCopy();
    }

    public boolean canPaste() {
        return m_pane.isEditable()
            && Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }

    public boolean canSelectAll() {
        return m_pane.getDocument().getLength() > 0;
    }

    public boolean canClearAll() {
        return m_pane.getDocument().getLength() > 0;
    }

    public boolean canUndo() {
        return m_pane.getUndoManager().canUndo();
    }

    public boolean canRedo() {
        return m_pane.getUndoManager().canRedo();
    }

    /** This editor shows no help of its own, so there is nothing to switch. */
    public void enableHelp(boolean bEnable) {
    }

    public String getHelpTopic() {
        return "editorspace";
    }

    public String getHelpProduct() {
        return "texteditor";
    }

    /** Lets go of the undo history. */
    public void cleanup() {
        m_pane.getUndoManager().discardAllEdits();
    }

    public String getSelectedText() {
        return m_pane.getSelectedText();
    }

    public String getText() {
        return m_pane.getText();
    }

    public String getFilename() {
        return m_pane.getFilename();
    }

    public void setFilename(String sFilename) {
        m_pane.getCodeEditorDocument().setFilename(sFilename);
    }
}
