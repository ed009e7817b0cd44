package com.ralnoro.models;

/**
 * A cache of objects by a long key (a row or record number), filled by its owner and read
 * back by key or key range.  CacheBase is the base of the caches.
 */
public interface CacheInterface
{
    Object getFromCache(long Rl) throws CacheException;

    Object[] getFromCache(long Rl, long Rh, boolean strict) throws CacheException;

    boolean cacheContainsKey(long Rl) throws CacheException;

    /**
     * index is the same key that getFromCache and cacheContainsKey take.
     */
    void storeInCache(long index, Object node) throws CacheException;

    void invalidateCache();

    int count();
}
