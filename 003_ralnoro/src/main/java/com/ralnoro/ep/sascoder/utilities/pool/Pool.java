/*
 * Hands out workspaces built by a Server factory in three groups. The first is a pool of Normal
 * workspaces, capped by a semaphore of at most 8 permits. The second is one shared reserved
 * workspace behind a one-permit semaphore, and the third is one shared non-pooled workspace with
 * no limit. Callers take a workspace with getPoolable or getNonPooled and give it back through
 * returnPoolable, which frees the permit for its priority, or through removePoolable, which
 * discards it. Each group has its own lock. A daemon timer, started with the first pooled
 * workspace, closes pooled workspaces left idle for a whole 30-second check period; every close
 * falls back to kill after 10 seconds.
 */
package com.ralnoro.ep.sascoder.utilities.pool;

import com.ralnoro.ep.sascoder.directory.Server;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.SecureString;
import com.ralnoro.ep.sascoder.web.SessionController;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class Pool {

    private static final Logger _logger = Logger.getLogger(Pool.class.getName());

    @Autowired
    private SasWorkspaceService sasWorkspaceService;

    /**
     * Both the first delay and the period of the idle check timer, converted to 30000 ms when the
     * timer is scheduled.
     */
    private static final int TimeoutCheckFrequencyInSeconds = 30;
    /**
     * Only incremented when a pooled workspace is created, and only used in a debug message.
     */
    private AtomicInteger m_Count = new AtomicInteger(); // number of pooled workspaces created
    /**
     * Idle pooled workspaces, used as a stack: returnPoolable pushes to the front and getPoolable
     * pops from the front, so the most recently returned workspace is reused first.
     */
    private Deque<IPoolable> m_PoolAvailable = new ArrayDeque<IPoolable>();
    /**
     * Every pooled workspace created and not yet removed, whether idle or in use; returnPoolable
     * only accepts pooled workspaces listed here.
     */
    private Deque<IPoolable> m_PoolAll = new ArrayDeque<IPoolable>();
    private Lock _poolLock = new ReentrantLock();
    private Lock _reservedLock = new ReentrantLock();
    private Lock _nonPooledLock = new ReentrantLock();

    /**
     * One permit per Normal workspace that may be in use at the same time, taken without waiting
     * in getPoolable and given back by release.
     */
    private Semaphore m_NormalSem;
    /**
     * Single permit for the reserved workspace; removePoolable replaces this object with a fresh
     * one-permit semaphore when the reserved workspace is discarded.
     */
    private Semaphore m_ReservedSem;
    private Server m_Factory;
    /**
     * Created on first use by getReserved and shared by every reserved-priority caller until it is
     * removed or killed.
     */
    private IPoolable _reserved;
    /**
     * Created on first use by getNonPooled; later callers share it, and no semaphore limits its
     * use.
     */
    private IPoolable _nonPooled;
    private boolean _poolingEnabled;
    private Timer _idleWorkspaceCleanupTimer;

    /**
     * Example: a configured maximum of 12 gives 8 Normal permits, while 0 or -3 gives 0 permits
     * with pooling disabled, so Normal requests go to the reserved slot.
     */
    public Pool(Server factory) {
        // Runs during construction, before Spring can inject the field, so this call fetches the
        // service from the application context.
        int maxPooledWorkspaces = getMaxParallelWorkspaces();
        if (maxPooledWorkspaces > 8) {
            maxPooledWorkspaces = 8;
        }

        if (maxPooledWorkspaces <= 0) {
            maxPooledWorkspaces = 0;
            _poolingEnabled = false;
        } else {
            _poolingEnabled = true;
        }

        m_Factory = factory;
        m_NormalSem = new Semaphore(maxPooledWorkspaces);
        m_ReservedSem = new Semaphore(1);
    }

    /**
     * Returns the current non-pooled workspace or null, without creating one and without marking
     * it in use.
     */
    public IPoolable getExistingNonPooledWithoutCreating() {
        return _nonPooled;
    }

    /**
     * Returns null instead of waiting when the Normal or Reserved slot is busy; only
     * ReservedBlocking waits. Each workspace obtained here must go back through returnPoolable or
     * removePoolable so its permit is freed.
     */
    public IPoolable getPoolable(IPoolable.Priority priority) throws Exception {
        _logger.debug("getPoolable:\t" + priority.toString());

        // With pooling disabled the Normal semaphore has no permits, so Normal requests would
        // always fail without this redirect.
        if ((priority == IPoolable.Priority.Normal) && (false == _poolingEnabled)) {
            // These will be funnelled to the reserved slot when pooling is disabled
            priority = IPoolable.Priority.Reserved;
        }

        switch (priority) {
            case Normal:
            {
                // return null if none are available
                if (m_NormalSem.tryAcquire() == false) {
                    return null;
                }

                // Only the pop happens under the lock; checking for expiry and creating a
                // workspace are done outside it.
                IPoolable pooledObject = null;
                _poolLock.lock();
                if (false == m_PoolAvailable.isEmpty()) {
                    pooledObject = m_PoolAvailable.pop();
                }
                _poolLock.unlock();

                // A popped workspace marked Expired is dropped from both lists and becomes null
                // here, so a new one is built in its place and still uses the permit taken above.
                pooledObject = cleanupPoolable(pooledObject);

                if (pooledObject == null) {
                    // no usable pooled workspace... create one
                    try {
                        _logger.debug("Creating pooled workspace.");
                        pooledObject = m_Factory.newWorkspace(priority);

                        // The timer is created lazily under the pool lock so that concurrent first
                        // creations start only one cleanup timer.
                        _poolLock.lock();
                        m_PoolAll.add(pooledObject);

                        if (null == _idleWorkspaceCleanupTimer) {
                            _logger.debug("Creating pooled timeout check timer.");
                            // A daemon timer, so it does not keep the JVM running.
                            _idleWorkspaceCleanupTimer = new Timer(true);
                            _idleWorkspaceCleanupTimer.schedule(new WorkspaceTimeoutCheckTask(), TimeoutCheckFrequencyInSeconds * 1000, TimeoutCheckFrequencyInSeconds * 1000);
                        }
                        _poolLock.unlock();
                    }
                    catch (Exception ex) {
                        // release the permit as the failed creation added nothing to the pool
                        switch (priority) {
                            case Normal:
                                // The permit taken by tryAcquire goes back, because a failed
                                // creation leaves nothing to return later.
                                m_NormalSem.release();
                                break;
                        }
                        throw ex;
                    }

                    int currentCount = m_Count.addAndGet(1);
                    _logger.debug(String.format("pool expand:\tsize [%s]", currentCount));
                }

                // Only the status is changed here; the workspace stays in m_PoolAll and is absent
                // from m_PoolAvailable until it is returned.
                pooledObject.setStatus(IPoolable.Status.InUse);
                return pooledObject;
            }

            case Reserved:
                // does not wait for the reserved slot
                if (m_ReservedSem.tryAcquire() == false) {
                    // cant acquire reserved
                    return null;
                }
                // A failed getReserved gives the permit back, so the reserved slot does not stay
                // locked after a creation error.
                try {
                    return getReserved();
                }
                catch (Exception ex) {
                    m_ReservedSem.release();
                    throw ex;
                }

            // Waits for the reserved slot until a holder returns it or removePoolable replaces the
            // semaphore.
            case ReservedBlocking:
                m_ReservedSem.acquire();
                try {
                    return getReserved();
                }
                catch (Exception ex) {
                    m_ReservedSem.release();
                    throw ex;
                }

            // Hands out the reserved workspace without taking the permit, so it can be shared with
            // a caller that holds the reserved slot; release ignores this priority.
            case ReservedNoExecution:
                return getReserved();

            case NonPooled:
                return getNonPooled(null, null);
        }

        throw new IllegalArgumentException("Invalid priority specified for Pool.getPoolable");
    }

    /**
     * Returns null for an Expired workspace after taking it out of both lists, and otherwise
     * returns the argument unchanged, including null.
     */
    public IPoolable cleanupPoolable(IPoolable pooledObject) {
        IPoolable result = pooledObject;
        if (pooledObject != null && pooledObject.getStatus() == IPoolable.Status.Expired) {
            _poolLock.lock();
            try {
                m_PoolAll.removeFirstOccurrence(pooledObject);
                m_PoolAvailable.removeFirstOccurrence(pooledObject);
                result = null;
            }
            finally {
                _poolLock.unlock();
            }
        }
        return result;
    }

    /**
     * Discards a workspace from whichever group owns it, frees its slot, then closes it. Closing
     * is attempted even when the workspace belongs to no group.
     */
    public void removePoolable(IPoolable pooledObject) {
        boolean removeSuccess = false;

        _poolLock.lock();
        try {
            removeSuccess = m_PoolAll.removeFirstOccurrence(pooledObject);

            if (removeSuccess) {
                // Runs under the pool lock, so the permit is freed exactly once for a workspace
                // that was actually listed.
                release(pooledObject.getPriority());
            }
        }
        finally {
            _poolLock.unlock();
        }

        if (false == removeSuccess) {
            _reservedLock.lock();
            try {
                if (_reserved == pooledObject) {
                    _reserved = null;
                    removeSuccess = true;
                    // A new semaphore gives the next caller a free reserved slot whether or not
                    // the old permit was ever released.
                    m_ReservedSem = new Semaphore(1);
                }
            }
            finally {
                _reservedLock.unlock();
            }
        }

        if (false == removeSuccess) {
            _nonPooledLock.lock();
            try {
                if (_nonPooled == pooledObject) {
                    _nonPooled = null;
                    removeSuccess = true;
                }
            }
            finally {
                _nonPooledLock.unlock();
            }
        }

        // Closing happens after every lock is released, because it can block for up to 10 seconds.
        closePoolableWithLicenseToKill(pooledObject);
    }

    /**
     * An Expired workspace is discarded instead of pooled. A permit is freed only when the
     * workspace is recognised as reserved, non-pooled or pooled-but-not-yet-available, so a second
     * return of the same pooled workspace frees nothing.
     */
    public void returnPoolable(IPoolable pooledObject) {
        if (pooledObject == null) {
            throw new IllegalArgumentException("Pooled object cannot be null");
        }

        if (pooledObject.getStatus() == IPoolable.Status.Expired) {
            removePoolable(pooledObject);
            return;
        }

        pooledObject.setStatus(IPoolable.Status.Idle);
        boolean returned = false;

        _reservedLock.lock();
        if (pooledObject == _reserved) {
            _logger.debug(String.format("Reserved workspace returned successfully: [%s]", pooledObject.getID()));
            returned = true;
        }
        _reservedLock.unlock();

        _nonPooledLock.lock();
        if (pooledObject == _nonPooled) {
            _logger.debug(String.format("Non-pooled workspace returned successfully: [%s]", pooledObject.getID()));
            returned = true;
        }
        _nonPooledLock.unlock();

        if (false == returned) {
            _poolLock.lock();
            // The availability check stops a duplicate return from pushing the same workspace
            // twice, which would let two callers pop it.
            if (m_PoolAll.contains(pooledObject) && (false == m_PoolAvailable.contains(pooledObject))) {
                // Clearing the flag restarts the idle clock, so the next timer check only marks
                // the workspace instead of closing it.
                pooledObject.setIdleSinceLastTimeout(false);
                m_PoolAvailable.push(pooledObject);
                returned = true;
                _logger.debug(String.format("Pooled workspace returned successfully: [%s]", pooledObject.getID()));
            }
            _poolLock.unlock();
        }

        // Uses the workspace's own priority, so a workspace with priority Normal frees a Normal
        // permit and a reserved one frees the reserved permit.
        if (returned) {
            release(pooledObject.getPriority());
        } else {
            _logger.debug(String.format("Pooled workspace returned failed: [%s]", pooledObject.getID()));
        }
    }

    /**
     * Closes every workspace in turn, asking each to close and killing any that do not close
     * within 10 seconds. Pooled lists are emptied, but the reserved and non-pooled fields keep
     * their closed workspaces.
     */
    public void close() {
        _poolLock.lock();
        // Cancelling first stops the idle check from touching the lists while they are being
        // closed and cleared.
        if (null != _idleWorkspaceCleanupTimer) {
            _idleWorkspaceCleanupTimer.cancel();
        }
        try {
            for (IPoolable poolable : m_PoolAll) {
                closePoolableWithLicenseToKill(poolable);
            }
            m_PoolAvailable.clear();
            m_PoolAll.clear();
        }
        finally {
            _poolLock.unlock();
        }

        _reservedLock.lock();
        try {
            if (_reserved != null) {
                closePoolableWithLicenseToKill(_reserved);
            }
        }
        finally {
            _reservedLock.unlock();
        }

        _nonPooledLock.lock();
        try {
            if (_nonPooled != null) {
                closePoolableWithLicenseToKill(_nonPooled);
            }
        }
        finally {
            _nonPooledLock.unlock();
        }
    }

    /**
     * Like close but kills every workspace at once without asking it to close, and also resets the
     * reserved and non-pooled fields to null so later calls create fresh ones.
     */
    public void kill() {
        _poolLock.lock();
        if (null != _idleWorkspaceCleanupTimer) {
            _idleWorkspaceCleanupTimer.cancel();
        }
        try {
            for (IPoolable poolable : m_PoolAll) {
                killPoolable(poolable);
            }
            m_PoolAll.clear();
            m_PoolAvailable.clear();
        }
        finally {
            _poolLock.unlock();
        }

        _reservedLock.lock();
        try {
            if (_reserved != null) {
                killPoolable(_reserved);
                _reserved = null;
            }
        }
        finally {
            _reservedLock.unlock();
        }

        _nonPooledLock.lock();
        try {
            if (_nonPooled != null) {
                killPoolable(_nonPooled);
                _nonPooled = null;
            }
        }
        finally {
            _nonPooledLock.unlock();
        }
    }

    /**
     * Failures are only logged, so one workspace that cannot be killed does not stop the others
     * from being killed.
     */
    private void killPoolable(IPoolable poolable) {
        try {
            poolable.kill();
        } catch(Exception ex) {
            _logger.debug("Unable to kill pollable");
        }
    }

    /**
     * Marks the workspace Expired so any later return discards it. It then runs close on a
     * separate thread and waits up to 10 seconds. If the close has not finished, has thrown, or
     * the wait was interrupted, it kills the workspace. Any exception, including one from kill, is
     * logged and swallowed.
     */
    private void closePoolableWithLicenseToKill(IPoolable poolable) {
        try {
            poolable.setStatus(IPoolable.Status.Expired);

            ClosePoolableThread thread = new ClosePoolableThread(poolable);
            thread.start();

            boolean askingNicelyWorked = false;
            try {
                thread.join(10000);

                if (thread.getCloseSuccessful()) {
                    askingNicelyWorked = true;
                }
                else {
                    // The interrupt is sent only to the closing thread; kill then runs in the
                    // finally block because the flag stayed false.
                    thread.interrupt();
                }
            } catch (InterruptedException ex) {
                _logger.error("Thread closing workspace was interrupted", ex);
            } finally {
                if (false == askingNicelyWorked) {
                    _logger.debug("Unsuccessful closing workspace. Attempting to kill instead.");
                    poolable.kill();
                }
            }
        } catch(Exception ex) {
            _logger.debug("Unsuccessful stopping workspace server process.", ex);
        }
    }

    private class ClosePoolableThread extends Thread {
        private IPoolable _poolable;
        private boolean _closeSuccessful = false;

        public ClosePoolableThread(IPoolable poolable) {
            _poolable = poolable;
        }

        public void run() {
            _poolable.close();
            // Set only when close returns normally; if close throws, the flag stays false and the
            // caller falls back to kill.
            _closeSuccessful = true;
        }

        public boolean getCloseSuccessful() {
            return _closeSuccessful;
        }
    }

    /**
     * getMaxParallelWorkspaces
     * Get max number of workspaces that may be pooled.
     * @return Max number of workspaces.
     */
    public int getMaxParallelWorkspaces() {

        // Field injection fills this only after construction, so the constructor's call always
        // takes this lookup path.
        if (sasWorkspaceService == null) {
            // get a reference to the application context
            ApplicationContext ctxt = SessionController.getApplicationContext();
            sasWorkspaceService = (SasWorkspaceService) ctxt.getBean("sasWorkspaceService");
        }

        // return the number of Max parallel workspaces
        return sasWorkspaceService.getMaxParallelWorkspaces();

    } // getMaxParallelWorkspaces

    /**
     * Frees the slot that matches a priority. The reserved permit is released only while none is
     * available, which keeps it at one permit; NonPooled and ReservedNoExecution hold no permit,
     * so they release nothing.
     */
    private void release(IPoolable.Priority priority) {
        _logger.debug("release:\t" + priority.toString());
        switch (priority) {
            case Normal:
                m_NormalSem.release();
                break;
            case Reserved:
            case ReservedBlocking:
                if (m_ReservedSem.availablePermits() == 0) {
                    m_ReservedSem.release();
                    _logger.debug(String.format("Releasing reserved. available: %s", m_ReservedSem.availablePermits()));
                } else {
                    _logger.error("The reserved workspace has been released too many times. Ignoring release.");
                    _logger.error(Util.convertStackTraceToString(Thread.currentThread().getStackTrace()));
                }
                break;
            case NonPooled:
                break;
            case ReservedNoExecution:
                break;
            default:
                throw new IllegalArgumentException("Invalid priority specified for released pooled object");
        }
    }

    /**
     * Creates the reserved workspace once under the reserved lock and marks it in use. The caller
     * decides whether a permit guards the call.
     */
    private IPoolable getReserved() throws Exception {
        _logger.debug(String.format("Getting reserved. Available: %s", m_ReservedSem.availablePermits()));
        _reservedLock.lock();
        try {
            if (_reserved == null) {
                _logger.debug("Creating reserved workspace.");
                _reserved = m_Factory.newWorkspace(IPoolable.Priority.Reserved);
            }
        } finally {
            _reservedLock.unlock();
        }

        _reserved.setStatus(IPoolable.Status.InUse);
        return _reserved;
    }

    /**
     * The credentials are used only when the workspace is first created. Later callers get the
     * existing workspace whatever name and password they pass.
     */
    public IPoolable getNonPooled(String userName, SecureString password) throws Exception {
        _logger.debug("Getting non-pooled workspace.");
        _nonPooledLock.lock();

        try {
            if (_nonPooled == null) {
                try {
                    _logger.debug("Creating non-pooled workspace.");
                    _nonPooled = m_Factory.newWorkspace(IPoolable.Priority.NonPooled, userName, password);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
            else {
                _logger.debug("Using an existing non-pooled workspace.");
            }
        } finally {
            _nonPooledLock.unlock();
        }

        _nonPooled.setStatus(IPoolable.Status.InUse);
        return _nonPooled;
    }

    /**
     * Closes an idle pooled workspace on the second timer check after it was returned. Example: a
     * workspace returned at 5 s is marked at the 30 s check and closed at the 60 s check, unless
     * it is reused and returned in between. Closing runs while the pool lock is held.
     */
    private void workspaceTimeoutCheck() {
        _poolLock.lock();
        try {
            // Iterating over a copy allows removal from the deque inside the loop without a
            // ConcurrentModificationException.
            IPoolable[] availableArray = m_PoolAvailable.toArray(new IPoolable[]{});
            for(IPoolable poolable : availableArray) {
                if (poolable.getIdleSinceLastTimeout()) {
                    // idle for a whole check period: close it
                    m_PoolAvailable.remove(poolable);
                    closePoolableWithLicenseToKill(poolable);
                }
                else
                {
                    poolable.setIdleSinceLastTimeout(true);
                }
            }
        }
        finally {
            _poolLock.unlock();
        }
    }

    /**
     * Timer callback that runs the idle check on the timer's own thread every 30 seconds.
     */
    class WorkspaceTimeoutCheckTask extends TimerTask {
        public void run() {
            workspaceTimeoutCheck();
        }
    }
}
