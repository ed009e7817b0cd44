package com.ralnoro.workspace;

import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Output stream that writes each line to a log4j logger.
 */
public class WsLoggerStream extends OutputStream {
	/**
	 * Longest line length, in characters, held before a partial line is logged without waiting for
	 * a line feed.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 640;

	private String 		_context;
	private int			_priority;
	private Logger 		_logger;
	private StringBuffer _buffer;
	private int			_bufferSize = DEFAULT_BUFFER_SIZE;

	/**
	 * WsLoggerStream constructor.
	 * @param log The log to write to.
	 * @param context The logging context
	 * @param priority The priority for the stream.
	 */
	public WsLoggerStream(Logger log, String context, int priority){
		_logger = log;
		_priority = priority;
		_context = context;
			
		_buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);		
	}
	
	/**
	 * Flush, then close the stream.
	 */
	public void close(){
		flush();
	}
	
	/**
	 * Flush whatever output is in the buffer.
	 */
	public void flush(){
		flush(false);
	}
	
	/**
	 * Write the data to the stream/log.
	 */
	public void write(byte[] b){
		write(b, 0, b.length);
	}
	
	/**
	 * Write the data to the stream/log.
	 */
	public void write(byte[] b, int offset, int length){
		// Stops at the array end even when offset plus length runs past it, so an oversized length
		// writes only the bytes present.
		for (int i = offset; (i < offset + length) && (i < b.length); i++){
			write(b[i]);
		}		
	}
	
	/**
	 * Write the character to the stream/log.
	 */
	public void write(int i){
		// ignore CR's, they're silly
		if (i == 13)	// CR
			return;
		
		// flush buffer on line feeds
		if (i == 10){	// LF
			flush(true);
			return;
		}
			
		// Each byte is cast to one char, so multi-byte encodings such as UTF-8 come out as one
		// char per byte.
		_buffer.append((char)i);
		
		// When the limit is reached the partial line is logged, and the rest of the line then goes
		// to a separate log entry.
		if (_buffer.length() >= _bufferSize)
			flush();
	}
	
	/**
	 * Get the size of the buffering used.
	 * @return the buffer size.
	 */
	public int getBufferSize(){ 
		return _bufferSize; 
	}
	
	/**
	 * Set the buffer size.  Setting the buffer smaller than the current buffer will cause a flush.
	 * @param bufferSize the new buffer size.
	 */
	public void setBufferSize(int bufferSize){
		_bufferSize = bufferSize;
		
		// A smaller limit that the buffer already meets logs the buffered text at once.
		if (_buffer.length() >= _bufferSize){
			flush();
		}
	}
	
	/**
	 * Flush whatever output is in the buffer.
	 * @param hard If hard flush, then write buffer with no check.
	 */
	private void flush(boolean hard){
		if (hard || _buffer.length() > 0){
			// An int that matches no Priority is logged at FATAL. A hard flush logs even an empty
			// buffer, so a blank line gives an empty entry.
			_logger.log(Priority.toPriority(_priority, Priority.FATAL), _buffer.toString());
			_buffer.setLength(0);
		}		
	}
}
