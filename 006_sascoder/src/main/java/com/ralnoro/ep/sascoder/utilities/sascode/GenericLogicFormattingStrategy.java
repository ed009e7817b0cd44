/*
 * Formats the block keywords IF, THEN, ELSE, DO, END, SELECT, WHEN and OTHERWISE, or the
 * %-prefixed macro forms of IF through END, by driving indentation on the CodeBuilder one token
 * per processToken call. Per-statement flags record what kind of statement is open, and most of
 * them are cleared at its semicolon. A stack of booleans holds one entry per open block and is
 * pushed by each opener and popped by END. Only the first keyword-typed token of a statement is
 * tested as a statement keyword; later ones are checked only for DO and THEN. The result is
 * HANDLED when the token was written here, otherwise NOT_HANDLED.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.TreeSet;

class GenericLogicFormattingStrategy {
	private TokenPipeline _tokenPipeline;
    private CodeBuilder _codeBuilder;
    private boolean _currentStatementIsIf;
    private boolean _currentStatementIsElse;
    private boolean _currentStatementIsElseIf;
    private boolean _currentStatementIsWhen;
    private boolean _currentStatementIsOtherwise;
    private boolean _currentStatementContainsThen;
    private boolean _statementWrappedDo;
    /**
     * One entry per open DO, SELECT or extra-indent block. An entry is true when a DO after IF,
     * ELSE, WHEN or OTHERWISE was placed on its own indented line, so END must undo that extra
     * level as well as the block's own.
     */
    private Deque<Boolean> _endNeedsExtraUnindent = new ArrayDeque<Boolean>();
    /**
     * Set at each statement start and cleared by the first token of the keyword type. In "x = 1;
     * do;" the word x consumes the search, while "do" starts the next statement and is matched
     * again.
     */
    private boolean _lookingForFirstKeywordOfTypeForStatement;
    private TokenType _keywordTokenType;
    private String _if;
    private String _then;
    private String _else;
    private String _do;
    private String _end;
    private String _select;
    private String _when;
    private String _otherwise;
    /**
     * Case-insensitive, so an added keyword matches in any letter case. A matching first keyword
     * indents and pushes false, so a later END closes it like a DO block.
     */
    private Set<String> _extraIndentStatementsThatUnindentWithEnd = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	GenericLogicFormattingStrategy(TokenPipeline tokenPipeline, CodeBuilder codeBuilder, boolean macroMode) {
		_tokenPipeline = tokenPipeline;
		_codeBuilder = codeBuilder;
		if (macroMode) {
			this.initForMacroMode();
		}
		else {
			this.initForDataStepMode();
		}
	}
	
	void addExtraIndentKeywordThatUnindentsWithEnd(String keyword) {
		_extraIndentStatementsThatUnindentWithEnd.add(keyword);
	}
	
	private void initForDataStepMode() {
		_keywordTokenType = TokenType.WORD;
		_if = "IF";
		_then = "THEN";
		_else = "ELSE";
		_do = "DO";
		_end = "END";
		_select = "SELECT";
		_when = "WHEN";
		_otherwise = "OTHERWISE";
	}
	
	private void initForMacroMode() {
		// Macro mode compares against MACRO_KEYWORD tokens rather than WORD tokens.
		_keywordTokenType = TokenType.MACRO_KEYWORD;
		_if = "%IF";
		_then = "%THEN";
		_else = "%ELSE";
		_do = "%DO";
		_end = "%END";
		_select = "__NOT_SUPPORTED__";
		_when = "__NOT_SUPPORTED__";
		_otherwise = "__NOT_SUPPORTED__";
	}
	
	public ProcessResult processToken() throws IOException {
		boolean isFirstKeywordOfTypeForStatement = false;
		
		ProcessResult result = ProcessResult.NOT_HANDLED;

		// The tokenizer's start-of-statement flag restarts the search for the statement's first
		// keyword.
		if (_tokenPipeline.getCurrentToken().getStartOfStatement()) {
			_lookingForFirstKeywordOfTypeForStatement = true;
		}
		if (_lookingForFirstKeywordOfTypeForStatement
				&& _keywordTokenType == _tokenPipeline.getCurrentToken().getTokenType()) {
			isFirstKeywordOfTypeForStatement = true;
			_lookingForFirstKeywordOfTypeForStatement = false;
		}

		if (";".equals(_tokenPipeline.getCurrentToken().getValue())) {
			// THEN, or a plain ELSE, indented the body; the semicolon closes that indent. A
			// subsetting "if x > 0;" has no THEN and never indented, so it is left alone.
			if ((_currentStatementIsIf && _currentStatementContainsThen) || _currentStatementIsElse
					|| _currentStatementIsElseIf) {
				_codeBuilder.writeEndOfStatement(";");
				result = ProcessResult.HANDLED;
				// When a DO took over the body, the indent stays open until the matching END.
				if (false == _statementWrappedDo) {
					_codeBuilder.unindent();
				}
				_tokenPipeline.consumeLookaheadWhitespace();
			}
			// Statement flags reset at every semicolon, whether or not it was handled here.
			_currentStatementIsIf = false;
			_currentStatementContainsThen = false;
			_currentStatementIsElse = false;
			_currentStatementIsElseIf = false;
			_statementWrappedDo = false;
		}
		else if (_keywordTokenType == _tokenPipeline.getCurrentToken().getTokenType()) {
			String tokenValue = _tokenPipeline.getCurrentToken().getValue();
			if (isFirstKeywordOfTypeForStatement) {
				// statement label ("name:") goes on its own line
				if (":".equals(_tokenPipeline.getLookaheadToken().getValue())) {
					// The label and the colon are written raw, read() advancing onto the colon,
					// and a newline follows so the labelled statement starts on its own line.
					_tokenPipeline.getTokenizer().forceStartOfStatement();
					_codeBuilder.writeRaw(tokenValue);
					_tokenPipeline.read();
					_codeBuilder.writeRaw(_tokenPipeline.getCurrentToken().getValue());
					_tokenPipeline.consumeLookaheadWhitespace();
					_codeBuilder.writeRaw("\n");
					result = ProcessResult.HANDLED;
				}
				else if (_do.equalsIgnoreCase(tokenValue) || _select.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.startDoStatement();
					_codeBuilder.writeToken(tokenValue);
					_codeBuilder.indent();
					_endNeedsExtraUnindent.push(false);
					result = ProcessResult.HANDLED;
				}
				else if (_end.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.unindent();
					_codeBuilder.writeToken(tokenValue);
					// The emptiness check stops an END with no recorded opener from throwing,
					// since ArrayDeque.pop fails on an empty deque.
					if (false == _endNeedsExtraUnindent.isEmpty() && _endNeedsExtraUnindent.pop()) {
						_codeBuilder.unindent();
					}
					result = ProcessResult.HANDLED;
				}
				else if (_if.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.startIfStatement();
					_codeBuilder.writeToken(tokenValue);
					_currentStatementIsIf = true;
					result = ProcessResult.HANDLED;
				}
				else if (_else.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.writeToken(tokenValue);
					_tokenPipeline.consumeLookaheadWhitespace();
					// ELSE IF stays on one line without indenting, because the following IF's THEN
					// will indent the body.
					if ((_tokenPipeline.getLookaheadToken().getTokenType() == _keywordTokenType) && _if.equalsIgnoreCase(_tokenPipeline.getLookaheadToken().getValue())) {
						_codeBuilder.writeOptionSeparator();
						_currentStatementIsElseIf = true;
					}
					else if ((_tokenPipeline.getLookaheadToken().getTokenType() == _keywordTokenType) && _do.equalsIgnoreCase(_tokenPipeline.getLookaheadToken().getValue())) {
						// ELSE DO stays on the line when the single-line setting is on, because
						// the DO indents. Otherwise ELSE indents here and the DO pushes true.
						if (_codeBuilder.getCodeFormattingSettings().getSingleLineIfElseWhenOtherwiseDo()) {
							_codeBuilder.writeOptionSeparator();
							_currentStatementIsElse = true;
						}
						else {
							_codeBuilder.startNewLine();
							_codeBuilder.indent();
							_currentStatementIsElse = true;
						}
					}
					else {
						_codeBuilder.startNewLine();
						_codeBuilder.indent();
						_currentStatementIsElse = true;
					}
					result = ProcessResult.HANDLED;
				}
				else if (_when.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.writeToken(tokenValue);
					_currentStatementIsWhen = true;
					result = ProcessResult.HANDLED;
					_tokenPipeline.consumeLookaheadWhitespace();
					_codeBuilder.writeOptionSeparator();
				}
				else if (_otherwise.equalsIgnoreCase(tokenValue)) {
					_codeBuilder.writeToken(tokenValue);
					_currentStatementIsOtherwise = true;
					result = ProcessResult.HANDLED;
					_tokenPipeline.consumeLookaheadWhitespace();
					_codeBuilder.writeOptionSeparator();
				}
				else if (_extraIndentStatementsThatUnindentWithEnd.contains(tokenValue)) {
					_codeBuilder.writeToken(tokenValue);
					_codeBuilder.indent();
					_endNeedsExtraUnindent.push(false);
					result = ProcessResult.HANDLED;
				}
			}
			else {
				// Keywords that are not first in their statement matter only as DO or THEN.
				if (_do.equalsIgnoreCase(tokenValue)) {
					if (_currentStatementIsIf || _currentStatementIsElse || _currentStatementIsElseIf) {
						_codeBuilder.writeToken(tokenValue);
						_statementWrappedDo = true;
						// With the setting off, "if a then" followed by "do" gets one indent from
						// THEN and one from DO. Pushing true makes END remove both.
						if (_codeBuilder.getCodeFormattingSettings().getSingleLineIfElseWhenOtherwiseDo()) {
							_codeBuilder.indent();
							_endNeedsExtraUnindent.push(false);
						}
						else {
							_codeBuilder.indent();
							_endNeedsExtraUnindent.push(true);
						}
						result = ProcessResult.HANDLED;
					}
					else if (_currentStatementIsWhen || _currentStatementIsOtherwise) {
						_statementWrappedDo = true;
						if (_codeBuilder.getCodeFormattingSettings().getSingleLineIfElseWhenOtherwiseDo()) {
							_codeBuilder.indent();
							_codeBuilder.writeToken(tokenValue);
							_endNeedsExtraUnindent.push(false);
						}
						else {
							// With the setting off, the DO moves to a new line one level deeper,
							// and its body goes one more level in. That is two levels, so it
							// pushes true.
							_codeBuilder.startNewLine();
							_codeBuilder.indent();
							_codeBuilder.writeToken(tokenValue);
							_codeBuilder.indent();
							_endNeedsExtraUnindent.push(true);
						}
						result = ProcessResult.HANDLED;
					}
				}
				else if (_then.equalsIgnoreCase(tokenValue)) {
					if (_currentStatementIsIf || _currentStatementIsElseIf) {
						_codeBuilder.writeToken(tokenValue);
						_tokenPipeline.consumeLookaheadWhitespace();
						// The body stays on the THEN line only for a following DO under the
						// single-line setting. Otherwise it starts on an indented new line that
						// the semicolon undoes.
						if (_codeBuilder.getCodeFormattingSettings().getSingleLineIfElseWhenOtherwiseDo() && CodeUtil.keywordIsOneOf(_tokenPipeline.getLookaheadToken().getValue(), _do)) {
							_codeBuilder.writeOptionSeparator();
						}
						else {
							_codeBuilder.startNewLine();
							_codeBuilder.indent();
						}
						_currentStatementContainsThen = true;
						result = ProcessResult.HANDLED;
					}
				}
			}
		}
		
		return result;
	}
}
