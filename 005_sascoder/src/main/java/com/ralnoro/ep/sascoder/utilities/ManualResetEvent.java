package com.ralnoro.ep.sascoder.utilities;

/**
 * Once set, the event stays signaled and lets every waiter through until reset() clears it.
 */
public class ManualResetEvent {
	
	/** Синхронизирующий объект. */
	private final Object m_Monitor = new Object();
	
	/** Флаг сигнального состояния. */
	private volatile boolean m_fSignaled = false;
	
	// ctor
	public ManualResetEvent(boolean fSignaled)  {
		m_fSignaled = fSignaled;
	}
	
	/**
	 * Ожидает пока неприсваиваемое событие не перейдет в сигнальное состояние.
	 * @return Значение флага, когда ожидание завершилось.
	 * @throws InterruptedException 
	 */
	public boolean waitOne() throws InterruptedException {
		// This local shadows the field, and the this. prefix below reads the field.
		boolean m_fSignaled;
		synchronized(m_Monitor) {
			// The flag is checked again after every wake, so a wake without set() goes back to
			// waiting. The method therefore only ever returns true.
			while(!this.m_fSignaled) {
				m_Monitor.wait();
			}
			m_fSignaled = this.m_fSignaled;
		}
		return(m_fSignaled);
	}
	
	/**
	 * Ожидает истечения указанного количества времени, пока неприсваиваемое событие не достигнет сигнального состояния.
	 * @param msTimeout Количество времени в миллисекундах для ожидания сигнального сотояния.
	 * @return Значение флага, когда ожидание завершилось.
	 * @throws InterruptedException 
	 */
	public boolean waitOne(long msTimeout) throws InterruptedException {
		synchronized (m_Monitor) {
			if(m_fSignaled) 
				return true;
			
			// Waits at most once. A timeout of 0 waits until notified. The return is the flag
			// after waking, which is false when the time ran out.
			m_Monitor.wait(msTimeout);
			return(m_fSignaled);
		}
	}	
	
	/**
	 * Задает сигнальное состояние для события, позволяющее продолжить работу одному или нескольким ожидающим потокам.
	 */
	public void set() {
		synchronized (m_Monitor) {
			m_fSignaled = true;
			// notifyAll releases every waiter, not only one.
			m_Monitor.notifyAll();
		}
	}
	
	/**
	 * Сбрасывает события для неприсваивамых событий.
	 */
	public void reset() {
		m_fSignaled = false;
	}
	
}
