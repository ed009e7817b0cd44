package com.ralnoro.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button that keeps firing action events while the mouse is held down, driven by one daemon
 * thread per displayed button.
 */
class CArrowRepeatButton
	extends	BasicArrowButton
	implements	MouseListener,
				Runnable
{
	private static final long	serialVersionUID = 1L;

	protected	boolean		m_bIsDown;

	protected	Thread		m_thrd;
	protected	boolean		m_bPleaseStop;
	// -- Milliseconds between action fires
	protected	int			m_nPeriod;

	public CArrowRepeatButton(int dir)
	{
		this(dir, 100);
	}

	/**
	 * period is the gap in milliseconds between repeated fires; the first fire waits five periods,
	 * so 100 gives 500 ms then 100 ms.
	 */
	public CArrowRepeatButton(int dir, int period)
	{
		super(dir);

		m_nPeriod = period;
		m_bIsDown = false;
		m_bPleaseStop = false;

		addMouseListener(this);
	}

	public void run()
	{
		try	{
			// After a release the loop goes back to wait() until the next press.
			while (!m_bPleaseStop)	{
				// -- Sleep until the mouse button is pressed
				if (!m_bIsDown)	{
					synchronized(this)	{
						wait();
					}
				}

				// -- Fire repeatedly for as long as the button stays down
				if (m_bIsDown)	{
					// -- Time delay before the first fire...emulate user!
					Thread.sleep(m_nPeriod * 5);
					while (m_bIsDown)	{
						Thread.sleep(m_nPeriod);
						fireActionPerformed(
							new ActionEvent(
								this,
								ActionEvent.ACTION_PERFORMED,
								getActionCommand()));
					}
				}
			}
		}
		catch (InterruptedException ex)	{ }
	}

	/**
	 * The thread runs only while the button is displayable: it starts here and parks in wait()
	 * until mousePressed notifies it; removeNotify stops it.
	 */
	public void addNotify()
	{
		super.addNotify();
		if (m_thrd == null)	{
			m_thrd = new Thread(this);
			m_thrd.setDaemon(true);
			m_thrd.setName("ButtonRepeatThread");
			m_thrd.start();
		}
	}

	public void removeNotify()
	{
		if (m_thrd != null)	{
			m_thrd.interrupt();
			m_thrd = null;
		}
		super.removeNotify();
	}

	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }

	/**
	 * Synchronized so notify() is called while holding the monitor the repeat thread waits on.
	 */
	public synchronized void mousePressed(MouseEvent e)	{
		m_bIsDown = true;
		notify();
	}

	public synchronized void mouseReleased(MouseEvent e)	{
		m_bIsDown = false;
	}

	protected void finalize()
		throws Throwable
	{
		m_bPleaseStop = true;
		notify();;
		super.finalize();
	}
}
