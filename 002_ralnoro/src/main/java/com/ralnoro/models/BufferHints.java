package com.ralnoro.models;

/**
 * A chain of hints for a cache (CacheBase.useBufferHints): what is hinted (8192 cache size,
 * 4096 look-ahead size, 16384 direction), how (bit 1 set: a count is given), the count, and
 * the next hint.
 */
public class BufferHints
{
    public int what;
    /**
     * Read count only when how says that a count is given.
     */
    public int how;
    public int count;
    public BufferHints moreHints;
}
