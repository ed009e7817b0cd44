package com.ralnoro.models;

/**
 * The secondary cache behind a CacheBase: it says how its keys are used (for example as
 * row numbers), which the primary cache reports as its own.
 */
public interface StaticCacheInterface
{
    int getCacheKeyUse();
}
