package com.ralnoro.ep.sascoder.utilities.sascode;

/**
 * Every getter returns a fixed value and the class holds no state, so all formatting through one
 * instance gets the same settings; to change a default, edit the return value here.
 */
public class CodeFormattingSettings {

  /**
   * Returns the string used to tab in.
   * @return The string to indent by.
   */
  public String getIndentString(){
    // Four spaces per indent level. A caller measuring line width against the preferred length
    // counts these as four characters each.
    return "    ";
  }

  /**
   * Returns true if lines of code that are too long should be wrapped and indented.
   * @return true if lines of code that are too long should be wrapped and indented.
   */
  public boolean getWrapLongLines(){
    // Wrapping is on, so lines longer than getPreferredLineLength() are broken and indented rather
    // than left alone.
    return true;
  }

  /**
   * Returns the perferrred length of lines of code.
   * @return The perferrred length of lines of code.
   */
  public int getPreferredLineLength(){
    // Measured in characters. With the four-space indent, code nested three levels deep keeps 68
    // of the 80 columns for itself.
    return 80;
  }

  /**
   * Returns true if if-else statements when-otherwise statements and do statements should always fit on a single line.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     if a=1 then do; b=b+1; c=c+1; end;<br>
   *     else if a=2 then do; b=b+2; c=c+2; end;<br>
   *     else do; b=b+3; end;<br>
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     if a=1 then do;<br>
   *       b=b+1;<br>
   *       c=c+1;<br>
   *     end;<br>
   *     else if a=2 then do; b=b+2; c=c+2; end;<br>
   *     else do;<br>
   *       b=b+3;<br>
   *     end;<br>
   * </code>
   * @return  true if if-else statements when-otherwise statements and do statements should always fit on a single line.
   */
  public boolean getSingleLineIfElseWhenOtherwiseDo() {
    // Off, so compound if/else, when/otherwise and do blocks are not forced onto one line; each
    // block can be laid out on its own, as in the second example above.
    return false;
  }

  /**
   * Returns true if a blank line should be placed before comments.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     x=1;<br>
   *     <br>
   *     * Comment;<br>
   *     y=2;<br>
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     x=1;<br>
   *     * Comment;<br>
   *     y=2;<br>
   * </code>
   * @return true if a blank line should be placed before comments.
   */
  public boolean getAddBlankBeforeComments() {
    // Together with getSuppressBlankIfPrecedingIsComment(), a run of consecutive comments gets one
    // blank line before the first, not one before each.
    return true;
  }

  /**
   * Returns true if a blank line should be placed before if statements.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     x=1;<br>
   *     <br>
   *     if x=1 then y=2;<br>
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     x=1;<br>
   *     if x=1 then y=2;<br>
   * </code>
   * @return true if a blank line should be placed before if statements.
   */
  public boolean getAddBlankBeforeIfStatements() {
    return true;
  }

  /**
   * Returns true if a blank line should be placed before do statements but after a corresponding end statements.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     do i=1 to 10;<br>
   *       y=i;<br>
   *     end;<br>
   *     <br>
   *     do j=1 to 10;<br>
   *       y=j;<br>
   *     end;<br>
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     do i=1 to 10;<br>
   *       y=i;<br>
   *     end;<br>
   *     do j=1 to 10;<br>
   *       y=j;<br>
   *     end;<br>
   * </code>
   * @return true if a blank line should be placed before do statements but after a corresponding end statements.
   */
  public boolean getAddBlankBeforeDoStatements() {
    return true;
  }

  /**
   * Returns true if a blank line should be placed before step or macro definitions.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     data a;<br>
   *       x=1;<br>
   *     run;<br>
   *     <br>
   *     %macro M1();_run_;%mend;<br?
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     data a;<br>
   *       x=1;<br>
   *     run;<br>
   *     %macro M1();_run_;%mend;<br?
   * </code>
   * @return true if a blank line should be placed before step or macro definitions.
   */
  public boolean getAddBlankBeforeStepOrMacroDefinition() {
    // Before and after blank lines both return true. A formatter that honours both should give a
    // single blank line between two adjacent steps, not two.
    return true;
  }

  /**
   * Returns true if a blank line should be placed after step or macro definitions.
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     data a;<br>
   *       x=1;<br>
   *     run;<br>
   *     <br>
   *     %macro M1();_run_;%mend;<br?
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     data a;<br>
   *       x=1;<br>
   *     run;
   *     %macro M1();_run_;%mend;<br?
   * </code>
   * @return true if a blank line should be placed after step or macro definitions.
   */
  public boolean getAddBlankAfterStepOrMacroDefinition() {
    return true;
  }


  /**
   * Returns true if a blank should not be added if the immediately preceding code block is a comment.
   * @return true if a blank should not be added if the immediately preceding code block is a comment.
   */
  public boolean getSuppressBlankIfPrecedingIsComment() {
    // This can override the blank-line-before options above, so a comment stays attached to the
    // if, do or step that follows it.
    return true;
  }

  /**
   * Returns true if a blank should not be added if the immediately preceding code block is a proc, data, or
   * macro definition. This setting only applies to the "Add blank line before proc, data, or macro definitions"
   * option. Blank lines will still be added between proc, data, or macro blocks and other code blocks if
   * allowed by the formatting algorithm.
   *
   * For example:<br>
   * 1. Some SAS code that uses this option:<br>
   * <code>
   *     %macro M1();<br>
   *       _run_;<br>
   *     %mend;<br>
   *     <br>
   *     data a;<br>
   *       x=1;<br>
   *     run;<br>
   *     %M1();<br?
   * </code>
   * <br>
   * 2. The same SAS code formatted without using this option:<br>
   * <code>
   *     %macro M1();_run_;%mend;<br>
   *     data a;<br>
   *       x=1;<br>
   *     run;<br>
   *     %M1();<br?
   * </code>
   *
   * @return true if a blank should not be added if the immediately preceding code block is a proc, data, or
   * macro definition.
   */
  public boolean getSuppressBlankIfPrecedingIsProcDataOrMacroDef() {
    // This only affects the blank line added before a step or macro definition; blank lines from
    // the other options still apply after such blocks.
    return true;
  }

}
