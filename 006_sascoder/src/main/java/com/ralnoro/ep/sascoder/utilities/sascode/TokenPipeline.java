/*
 * Keeps a three-token window of previous, current and lookahead tokens over the Tokenizer, filling
 * slots lazily. Both leading slots start as one shared BOF token marked as a statement start. The
 * first read therefore shifts BOF into previous and pulls the first two real tokens into current
 * and lookahead.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

class TokenPipeline 
{
	private final int TOKEN_PIPELINE_SIZE = 3;
	private Token[] _tokenPipeline;
	private Tokenizer _tokenizer;
	
	TokenPipeline(Reader reader, Locale locale) throws IOException
	{
		_tokenizer = new Tokenizer(reader, locale);
		_tokenPipeline = new Token[TOKEN_PIPELINE_SIZE];
		
		_tokenPipeline[0] = _tokenPipeline[1] = new Token(TokenType.BOF, true);
	}

	
	void read() throws IOException
	{
		for (int i = 0; i < TOKEN_PIPELINE_SIZE - 1; i++)
		{
			_tokenPipeline[i] = _tokenPipeline[i+1];
		}
		// Clearing the last slot forces a fresh token. If the current slot is also empty, loading
		// slot 2 fills slot 1 first, so tokens stay in order.
		_tokenPipeline[TOKEN_PIPELINE_SIZE - 1] = null;
		loadTokenIntoPipelineSlot(TOKEN_PIPELINE_SIZE - 1);
	}
	
	Token getPreviousToken() throws IOException
	{
		return _tokenPipeline[0];
	}

	Token getCurrentToken() throws IOException
	{
		loadTokenIntoPipelineSlot(1);
		return _tokenPipeline[1];
	}
	
	Token getLookaheadToken() throws IOException
	{
		loadTokenIntoPipelineSlot(TOKEN_PIPELINE_SIZE - 1);
		return _tokenPipeline[TOKEN_PIPELINE_SIZE - 1];
	}
	
	Tokenizer getTokenizer()
	{
		return _tokenizer;
	}
	
	public boolean consumeLookaheadWhitespace() throws IOException
	{
		boolean consumed = false;
		if (getLookaheadToken().getTokenType() == TokenType.WHITESPACE)
		{
			read();
			consumed = true;
		}
		return consumed;
	}
	
	/**
	 * Fills a slot only when it is null and loads lower slots first. Repeated getCurrentToken or
	 * getLookaheadToken calls therefore read nothing new.
	 */
	private void loadTokenIntoPipelineSlot(int loadIndex) throws IOException
	{
		if (loadIndex < 0 || loadIndex >= TOKEN_PIPELINE_SIZE)
		{
			throw new IndexOutOfBoundsException();
		}
		else if (null == _tokenPipeline[loadIndex])
		{
			if (loadIndex > 0)
			{
				loadTokenIntoPipelineSlot(loadIndex - 1);
			}
			_tokenPipeline[loadIndex] = _tokenizer.readToken();
			
		}
	}

}
