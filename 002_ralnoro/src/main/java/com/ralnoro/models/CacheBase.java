package com.ralnoro.models;

import com.ralnoro.codepolicy.SASScope;

/**
 * CacheBase is provides default implementations for many CacheInterface
 * methods, and also encapsulates constant values, such as default values.
 * <p>
 * The purpose of CacheBase is to make it simple to "add" a cache to an existing
 * method by extending the original (base) class with default behavior from a
 * predefined (optimized) implementation.
 * 
 */
@SASScope
abstract public class CacheBase implements CacheInterface
{
    protected StaticCacheInterface secondaryCache;

    // configuration settings
    public static  final       int DEFAULT_MAX_SIZE                   = 128;
    public static  final       int DEFAULT_LOOKAHEAD_SIZE             = 16;
    public static  final       int DEFAULT_THRESHOLD_VALUE            = 25;
    public static  final       int DEFAULT_THRESHOLD_TYPE             = 0;

    protected              int maxSize = DEFAULT_MAX_SIZE; // max size of cache
    protected              int count;                   // count of elements currently cached
    protected              int threshold = DEFAULT_THRESHOLD_VALUE;
    protected              int thresholdType;
    protected              int accessType;
    protected              boolean sequential;          // sequential access hint
    protected              int lookAheadSize = DEFAULT_LOOKAHEAD_SIZE; // actual number of records to look ahead
    protected              int direction;               // the entire 'Hint' word
    protected              int directionChangeThreshold;
    protected              int leaning;

    /**
     * A look-ahead state
     *   0     - not disabled
     *   > 0   - one or more disables were sent
     *   < 0   - no disables, but one or more enables
     * In practice (they never go < 0)'cause an enable with no disable does
     * not make sense.
     */
    private   int lookAheadState;

    /**
     * Helper to return a set of objects for the getFromCache methods.
     */
    static private Object[] noObjects;

///////////////////////////////////////
// constructors
///////////////////////////////////////

    /**
     * Construct a Cache
     */
    public CacheBase(StaticCacheInterface secondaryCache)
    {
        this(secondaryCache, DEFAULT_MAX_SIZE, DEFAULT_LOOKAHEAD_SIZE, DEFAULT_THRESHOLD_TYPE, DEFAULT_THRESHOLD_VALUE);
    }

    /**
     * Construct a Cache
     * use (-1)'s to take the defaults
     */
    public CacheBase(StaticCacheInterface secondaryCache, int maxSize, int lookAheadSize, int thresholdType, int thresholdValue)
    {
        this.secondaryCache = secondaryCache;

        if(maxSize != -1)
        {
            this.maxSize = maxSize;
        }

        if(lookAheadSize != -1)
        {
            // The look-ahead is held to at least 1. When -1 is passed, maxSize, lookAheadSize and
            // threshold keep their defaults.
            this.lookAheadSize = Math.max(1, lookAheadSize);
        }

        if(thresholdValue != -1)
        {
            threshold = thresholdValue;
        }

        // Tests thresholdValue, not thresholdType, so the type is applied only when a value is
        // given.
        if(thresholdValue != -1)
        {
            this.thresholdType = thresholdType;
        }

        // forward direction hint
        setDirection(256);
        directionChangeThreshold = 2;
    }

///////////////////////////////////////
// non-inherited methods
///////////////////////////////////////

    public int count()
    {
        return count;
    }

    /**
     * Check if lookAhead is enabled
     * @return     true  - lookAhead is enabled
     *             false - lookAhead is disabled
     */
    public boolean lookAheadEnabled()
    {
        return lookAheadState == 0;
    }

    /**
     * Enable lookAhead. Does nothing
     * if lookAhead is already enabled
     *  one or more disable may have been done
     */
    public void enableLookAhead()
    {
        if(lookAheadState > 0)
        {
            lookAheadState--;
        }
    }

    /**
     * Disable lookAhead.
     * Disables may be cascaded and only the last
     * enable reverses all disables.
     * @return always true
     *
     */
    public boolean disableLookAhead()
    {
        lookAheadState++;
        return true;
    }

    /**
     * Helper to return a set of objects for the getFromCache methods.
     * @return        an array of objects with no elements.
     */
    static public Object[] nullObjectArray()
    {
        if(noObjects == null)
        {
            noObjects = new Object[0];
        }

        return noObjects;
    }

///////////////////////////////////////
// inherited methods
///////////////////////////////////////

    /**
     * This method looks into the hints and picks out configuration info
     *   that the cache understands and configures itself accordingly.
     */
    public void useBufferHints(com.ralnoro.models.BufferHints hints)
    {
        for(; hints != null; hints = hints.moreHints)
        {
            try
            {
                // option hints carry a size in 'count'
                if((hints.how & 1) == 1)
                {
                    if(hints.what == 8192)
                    {
                        configureCache(hints.count, -1, -1, -1, -1);
                    }
                    else if(hints.what == 4096)
                    {
                        configureCache(-1, hints.count, -1, -1, -1);
                    }
                }
                else if(hints.what == 16384)
                {
                    setDirection(hints.how);
                }
            }
            catch(CacheException ce)
            {}
        }
    }

    public void setDirection(int newDirection)
    {
        this.direction = newDirection;
    }

    public int getDirection()
    {
        return this.direction;
    }

    /**
     * Configure the cache.
     * @param maxCacheSize     maximum number of elements in cache. -1 leaves it unchanged.
     * @param bufferLookAhead  number of lookAhead elements to fetch. -1 leaves it unchanged.
     * @param thresholdType    the type of threshold (count, size, etc). -1 leaves it unchanged.
     * @param thresholdValue   the threshold value based on thresholdType.
     * @param access_Hint      the prefetch access mode hint. -1 leaves it unchanged.
     */
    public synchronized void configureCache(int maxCacheSize, int bufferLookAhead, int thresholdType, int thresholdValue, int access_Hint)
       throws CacheException
    {
        if(bufferLookAhead != -1)
        {
            // Unlike the constructor, a bufferLookAhead of 0 is not raised to 1 here.
            this.lookAheadSize = bufferLookAhead;
        }

        if(thresholdType != -1)
        {
            this.thresholdType = thresholdType;
            // The threshold value is taken only together with a type; with type -1 the value is
            // ignored even if given.
            this.threshold = thresholdValue;
        }

        if(access_Hint != -1)
        {
            // Only bit 0x1000 of the hint decides sequential access.
            this.sequential = ((access_Hint & 0x1000) != 0);
        }

        if(maxCacheSize != -1)
        {
            this.maxSize = maxCacheSize;
        }
    }

    /**
     * Fetch result from cache.
     * Clients expect the cache to return an Object if it contains the key, and null
     * if the cache doesn't contain the key.
     * @param Rl      the index key to fetch
     * @return        null  if key is not in cache
     *                Object associated with index key
     */
    abstract public Object getFromCache(long Rl)
       throws CacheException;

    /**
     * Fetch values from cache.
     * @param Rl[]    Array of one or more index keys to fetch
     * @param strict  fetch values strictly or not?
     * @return        Object[] of the cached values
     */
    abstract public Object[] getFromCache(long[] Rl, boolean strict)
       throws CacheException;

    /**
     * Fetch range of values from cache.
     * @param Rl      low value of key range to fetch
     * @param Rh      high value of key range to fetch
     * @param strict  fetch values strictly or not?
     * @return        Object[] of all cached keys matching the requested range.
     */
    abstract public Object[] getFromCache(long Rl, long Rh, boolean strict)
       throws CacheException;

    /**
     * Compute the cache key range from list indexes.
     * @param    listBeg  The beginning node index.
     * @param    listEnd  The ending node index.
     * @param    reqNbr   The number of nodes requested.
     * @return   the computed key range
     */
    abstract public long[] computeCacheKeyRange(long listBeg, long listEnd, int reqNbr)
       throws CacheException;

    /**
     * Return the cache keys in an array.
     * @return the cache's key values.
     */
    abstract public long[] getCacheKeys()
       throws CacheException;

    /**
     * Return true if CacheKey references an object.
     * @param Rl -- the CacheKey to look for
     * @return   -- true if there is an object with that key
     */
    abstract public boolean cacheContainsKey(long Rl)
       throws CacheException;

    /**
     * Set a secondary cache.
     * @param    cache  the secondary cache to add
     */
    public void setSecondaryCache(StaticCacheInterface cache)
       throws CacheException
    {
        secondaryCache = cache;
    }

    /**
     * Return the secondary cache.
     * @return  the secondary cache
     */
    public StaticCacheInterface getSecondaryCache()
    {
        return secondaryCache;
    }

    /**
     * Return the cache key use reported by the secondary cache.
     * @return    the secondary cache's key use
     */
    public int getCacheKeyUse()
    {
        // A null secondary cache throws NullPointerException here.
        return secondaryCache.getCacheKeyUse();
    }

    /**
     * Invalidate the cache
     */
    abstract public void invalidateCache();

    /**
     * Invalidate a specific key.
     * @param index key to invalidate
     */
    abstract public void invalidateCache(long index)
       throws CacheException;

    /**
     * Store a value into cache.
     * @param index cache key
     * @param node value object
     */
    abstract public void storeInCache(long index, Object node)
       throws CacheException;



    /**
     * Test if the cache is full.
     * @return true if the cache is full.
     */
    protected boolean isFull()
    {
        // Uses ==, so a count above maxSize, for example after maxSize is lowered, does not read
        // as full.
        return count == maxSize;
    }

    /**
     * Return the max cache capacity.
     * @return      maximum size of the cache
     */
    public int getCacheCapacity()
    {
        return maxSize;
    }
}
