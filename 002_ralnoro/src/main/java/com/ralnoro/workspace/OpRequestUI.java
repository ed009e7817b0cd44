package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 *  OpRequestUI is a class that provides a UI for submitting hidden operations, which
 *  might take some time to execute.  If such operations are submitted without feedback,
 *  users might conclude that the client has hung.  OpRequestUI can provides the following alternatives:
 *  <ul>
 *  <li>Displays a delay progress cursor (hour glass) during operations that can occur quickly,
 *    but not instantaneously.</li>
 *  <li>Displays a progress bar on the status bar if the operation is longer, but not too long.</li>
 *  <li>Displays a progress dialog if the operation is long.</li>
 *  </ul>
 */
public class OpRequestUI implements WsMessageDisplayer
{
  private static WAdminResource bundle = WAdminResource.getBundle(OpRequestUI.class);
  /*
   * Instance data
   */
  protected Frame            m_frmParent;         // Window that owns this dialog, if known.
  protected String           m_sMessage;          // Message indicating what operation is in progress.
  /**
   * Stays null until setMessage is called for the first time.
   */
  private   String           m_sPrototype;        // First message, kept when the message is changed later (see setMessage).
  protected String           m_sTitle;            // Title for progress dialog.
  protected Timer            m_timerDelay;        // Start a timer to determine if operation will be quick or slow.
  protected Timer            m_timerUpdate;       // If operation is slow, a timer is used to update the progress bar in the status bar.
  /**
   * 0 makes execute show the progress dialog at once. A positive value makes it poll the operation
   * first.
   */
  protected int              m_msDelay = 0;    // Interval to wait before concluding that the operation is slow and a progress dialog is needed.
  protected int              m_msUpdate = 250;    // Interval between updates in the progress bar in the status bar.
  protected boolean          m_bProgressShownOnStatusBar = true; // If true then progress is shown on the
                                                  // the status bar if possible, otherwise a dialog is shown.
  protected Thread           m_threadOperation;    // When operation is submitted it executes in a separate thread, while this method running in the event thread monitors the progress.
  protected WsAbstractProgressDialog
                             m_dlgProgress;       // Progress dialog, created only if the operation is expected to be slow.
  /**
   * Null unless set, and then the dialog keeps its own text size.
   */
  protected Dimension        m_dimMessage;

  /*
   * Constructors
   */

  /**
   * Constructs a OpRequestUI.
   *
   */
  public OpRequestUI()
  {
  }

  public OpRequestUI(String sMessage)
  {
    m_sMessage = sMessage;
  }

  public OpRequestUI(Component cmpParent)
  {
    // The owner frame is derived from the component, so the dialog is parented to the frame that
    // contains it.
    m_frmParent = WorkspaceUtil.getParentFrame(cmpParent);
  }

  public OpRequestUI(Component cmpParent, String sMessage)
  {
    m_sMessage = sMessage;
    m_frmParent = WorkspaceUtil.getParentFrame(cmpParent);
  }

  public OpRequestUI(Component cmpParent, String sMessage, String sTitle)
  {
    m_sMessage = sMessage;
    m_sTitle = sTitle;
    m_frmParent = WorkspaceUtil.getParentFrame(cmpParent);
  }

  public OpRequestUI(JDialog dlgParent)
  {
    m_frmParent = WorkspaceUtil.getParentFrame(dlgParent);
  }

  public OpRequestUI(JDialog dlgParent, String sMessage)
  {
    m_sMessage = sMessage;
    m_frmParent = WorkspaceUtil.getParentFrame(dlgParent);
  }

  public OpRequestUI(JDialog dlgParent, String sMessage, String sTitle)
  {
    m_sMessage = sMessage;
    m_sTitle = sTitle;
    m_frmParent = WorkspaceUtil.getParentFrame(dlgParent);
  }

  /**
   * Constructs a OpRequestUI given the Frame that owns this
   * dialog.  If the parent frame is unspecified, use the main
   * Workspace frame as the parent.
   *
   * @param frmParent Frame that owns this dialog
   */
  public OpRequestUI(Frame frmParent)
  {
    m_frmParent = frmParent;
  }

  /**
   * Constructs a OpRequestUI given the Frame that owns this 
   * progress dialog and the message to be displayed by the 
   * dialog.  If the parent frame is unspecified, use the main
   * Workspace frame as the parent.
   *
   * @param frmParent Frame that owns this dialog
   * @param sMessage Message indicating what operation is being 
   *     performed.
   */
  public OpRequestUI(Frame frmParent, String sMessage)
  {
    m_sMessage = sMessage;
    m_frmParent = frmParent;
  }

  /**
   * Constructs a OpRequestUI given the Frame that owns this 
   * progress dialog, the message to be displayed in the 
   * progress dialog and the title for the progress dialog.  
   * If the parent frame is unspecified, use the main
   * Workspace frame as the parent.
   *
   * @param frmParent Frame that owns this dialog
   * @param sMessage Message indicating what operation is 
   *     being performed.
   * @param sTitle Title for the progress dialog.
   */
  public OpRequestUI(Frame frmParent, String sMessage, String sTitle)
  {
    m_sMessage = sMessage;
    m_sTitle   = sTitle;
    m_frmParent = frmParent;
  }

  /**
   * Constructs a OpRequestUI given the Frame that owns this 
   * progress dialog, the message to be displayed in the 
   * progress dialog and the title for the progress dialog.  
   * If the parent frame is unspecified, use the main
   * Workspace frame as the parent.
   *
   * @param frmParent Frame that owns this dialog
   * @param sMessage Message indicating what operation is 
   *     being performed.
   * @param sTitle Title for the progress dialog.
   * @param sCancelMessage Not used in the current implementation.
   */
  public OpRequestUI(Frame frmParent, String sMessage, String sTitle, String sCancelMessage)
  {
    m_sMessage = sMessage;
    m_sTitle   = sTitle;
    m_frmParent = frmParent;
  }

  /*
   * Flow control
   */

  /**
   * Get the number of milliseconds prior to display of the progress 
   * dialog.
   *
   */
  public int getDelayBeforeProgressCancelDialog()
  {
    return  m_msDelay;
  }

  /**
   * Set the number of milliseconds prior to display of the progress 
   * cancel dialog.  If msDelay is less than 0, then a default = 1500 
   * milliseconds is reset into the m_msDelay.
   *
   * @param msDelay Number of milliseconds prior to display of the 
   *      progress cancel dialog.
   */
  public void setDelayBeforeProgressCancelDialog(int msDelay)
  {
    // Only negative values fall back to 1500. Zero is kept, and it sends execute straight to the
    // progress dialog.
    if ( msDelay < 0 )
    {
      m_msDelay = 1500;
    }
    else
    {
      m_msDelay = msDelay;
    }
  }

  /**
   * Get the current update delay in milliseconds. 
   *
   */
  public int getUpdateDelay()
  {
    return m_msUpdate;
  }

  /**
   * Set the number of milliseconds between updates, if a progress 
   * bar is to be shown.  If msUpdate is less than 0 then a default
   *  250 milliseconds is reset in the m_msUpdate.
   *
   * @param msUpdate Number of milliseconds between updates, if a 
   *      progress bar is to be shown.
   */
  public void setUpdateDelay(int msUpdate)
  {
    // Only negative values fall back to 250. Zero is accepted as given.
    if ( msUpdate < 0 )
    {
      m_msUpdate = 250;
    }
    else
    {
      m_msUpdate = msUpdate;
    }
  }

  /**
   * Specify whether a progress bar on the status line is to be 
   * displayed or whether a progress dialog is to be used.  By 
   * default, a progress bar on the status line is used if 
   * possible.
   *
   * @param bProgressShownOnStatusBar The indicator whether a 
   *      progress bar on the status line is to be displayed
   */
  public void setProgressShownOnStatusBar(boolean bProgressShownOnStatusBar)
  {
    m_bProgressShownOnStatusBar = bProgressShownOnStatusBar;
  }

  /**
   * Get the indicator whether a progress bar on the status line is to be 
   * displayed or whether a progress dialog is to be used.  By 
   * default, a progress bar on the status line is used if 
   * possible.
   *
   */
  public boolean isProgressShownOnStatusBar()
  {
    return  m_bProgressShownOnStatusBar;
  }

  /**
   * This method is used to discover whether the background operation has reached
   * completion.  If a progress dialog is not needed (the operation is expected to complete quickly),
   * then the operation is queried periodically.
   * 
   * @return True if the background operation has not yet completed or cancelled, and
   *      otherwise returns false.
   */
  protected boolean isOperationStillRunning()
  {
    // False before any operation has been created, and after the thread has ended for any reason.
    return ((m_threadOperation != null) && m_threadOperation.isAlive() );
  }

  /**
   * Return the message string. 
   * 
   * @return The message, or a default message if none has been set.
   */
  public String getMessage()
  {
    if ( m_sMessage == null )
    {
      // The default is stored in the field, so later calls return the same string.
      m_sMessage = bundle.getString("OpRequestUI.RetrievingData");
    }
    return  m_sMessage;
  }

  /* WsMessageDisplayer least-coupled method (via interface) */
  public void displayMessage(String sMessage)
  {
    setMessage(sMessage);
  }
  
  /**
   * This method can be used to display a new message, while the operation is in progress.
   * It displays the message on the status bar if possible, and on the progress dialog if it 
   * has been displayed.
   * 
   * @param sMessage The new message.
   */
  public void setMessage(final String sMessage)
  {
    if ( m_sPrototype == null )
    {
      // Keeps the first message only once. createProgressDialog builds the dialog with it and then
      // replaces the text with the current message.
      m_sPrototype = m_sMessage;
    }
    m_sMessage = sMessage;
    // Set the message later, on the event thread.
    SwingUtilities.invokeLater(new Runnable() 
    {
      public void run() 
      {
        // Reads the field once into a local, because it can be set to null between the null check
        // and the setText call.
        WsAbstractProgressDialog dlg = m_dlgProgress;
        if ( dlg != null )
        {
          dlg.setText(m_sMessage);
        }
        // Update the message on the status bar if possible.
        Workspace.getWorkspace().setStatusText(m_sMessage);
      }
    });
  }

  public void setMessagePreferredSize(Dimension dimMessageLabel)
  {
    m_dimMessage = dimMessageLabel;
  }


  public Dimension getMessagePreferredSize()
  {
    return m_dimMessage;
  }

  /**
   * Return the progress dialog title. 
   * 
   */
  public String getTitle()
  {
    if ( m_sTitle == null )
    {
      // The default title is stored in the field, so later calls return the same string.
      m_sTitle = bundle.getString("OpRequestUI.Title.Accessing");
    }
    return  m_sTitle;
  }

  /**
   * Set the progress dialog title. 
   * 
   * @param sTitle The new title.
   */
  public void setTitle(String sTitle)
  {
    m_sTitle = sTitle;
  }

  /*
   * Do the actual work
   */
 /**
   * Run a method on a separate thread, if you care about the return value.  
   *
   * If it appears that the operation will be short, then it simply starts the operation and changes the cursor.  
   * Otherwise progress is shown on the status bar or in a progress dialog.
   *
   * @param oTarget Object on which the method is invoked.
   * @param sMethod method to be invoked on the oTarget object.
   * @param oArgs Method arguments.
   * @param sCancelMethod Not used in the current implementation
   * @param sCleanupMethod Not used in the current implementation
   * @param oRequestInfo if the method takes a single argument, specify it here, and omit oArgs.
   * @return The return value from the invoked method.
   */
  public Object exec(Object oTarget, String sMethod, Object[] oArgs, String sCancelMethod, String sCleanupMethod, Object oRequestInfo)
  {
    // Explicit oArgs take precedence. oRequestInfo is used as the single argument only when oArgs
    // is null.
    if ((oArgs == null) && (oRequestInfo != null))
    {
      oArgs = new Object[1]; // Convert single request info argument to Object[] args.
      oArgs[0] = oRequestInfo;
    }
    cRunnableMethod runMethod = new cRunnableMethod();
    runMethod.init(oTarget, sMethod, oArgs);
    execute(runMethod);
    // Wait for the operation thread to end, so that the result is available.
    try
    {
      m_threadOperation.join();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    return runMethod.getReturnValue();
  }

  /**
   * Run a method, passing a single argument, on a separate thread, if you care about the return value.
   * 
   * @param oTarget Object on which the method is invoked.
   * @param sMethod Method to be invoked on the oTarget object.
   * @param sCancelMethod Not used in the current implementation
   * @param sCleanupMethod Not used in the current implementation
   * @param oRequestInfo A single argument to the method to be invoked on the target object.
   * @return The return value from the invoked method.
   */
  public Object exec(Object oTarget, String sMethod, String sCancelMethod, String sCleanupMethod, Object oRequestInfo)
  {
    return exec(oTarget, sMethod, null, sCancelMethod, sCleanupMethod, oRequestInfo);
  }

  /**
   * Run a method, passing a single argument, on a separate thread, if you care about the return value
   * 
   * @param oTarget Object on which the method is invoked.
   * @param sMethod Method to be invoked on the oTarget object.
   * @param oRequestInfo A single argument to the method to be invoked on the target object.
   * @return The return value from the invoked method.
   */
  public Object exec(Object oTarget, String sMethod, Object oRequestInfo)
  {
    return exec(oTarget, sMethod, null, null, null, oRequestInfo);
  }

  /**
   * Execute a method on a separate thread.
   * 
   * @param oTarget Object on which the method is invoked.
   * @param sMethod Method to be invoked on the oTarget object.
   * @param oArgs Method arguments in an array.
   * @return The return value from the invoked method.
   */
  public Object exec(Object oTarget, String sMethod, Object[] oArgs)
  {
    return exec(oTarget, sMethod, oArgs, null, null, null);
  }

  /**
   * Run a method without arguments on a separate thread.
   * 
   * @param oTarget Object on which the method is invoked.
   * @param sMethod Method to be invoked on the oTarget object.
   * @return The return value from the invoked method.
   */
  public Object exec(Object oTarget, String sMethod)
  {
    return exec(oTarget, sMethod, null, null, null, null);
  }

  /**
   * Executes a method that is supplied by an Object that implements the Runnable interface.
   * If the method might return a value, use the exec (rather than this method).
   * 
   * @param runOperation The operation to run.
   */
  public void execute(Runnable runOperation)
  {
    execute(runOperation,null);
  }

  /**
   * Executes a method that is supplied by an Object that implements the Runnable interface, and
   * then runs another Runnable afterwards, but on the event thread.  This second Runnable can be
   * used, for example, to fetch a list or tree of objects, once the server has been contacted.
   * 
   * @param runOperation The Runnable class that is able to invoke the target operation.
   * @param runCompletionNotification Runnable run on the event thread after the operation, may be null.
   */
  public void execute(Runnable runOperation, Runnable runCompletionNotification)
  {
    //  Indicate that this might take a short while.
    Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Makes getMessage fill in the default message, if none was set, before it is shown.
    Workspace.getWorkspace().setStatusText(getMessage());
 
    try 
    { 
      //  Create a separate thread to run the method.
      m_threadOperation = createOperationThread(runOperation,runCompletionNotification);

      //  Now monitor the status of the running method.
      if ( m_msDelay <= 0)
      {
        //  Going straight to the progress dialog.
        m_dlgProgress = createProgressDialog();
    
        //  The operation which may take a long time is queued after the dialog is coming up.  
        //  This means that on this line the only thread running is the main event thread.  
        //  The sequence of asynchronous calls makes it ensures that no background thread will 
        //  start the background thread which could eventually complete before the foreground 
        //  thread sets up the progress dialog.
        SwingUtilities.invokeLater( new Runnable()
            { public void run() { m_threadOperation.start(); } });
               
        //  Display the progress dialog.
        m_dlgProgress.show();
        // Cleared once show() returns, so that a later setMessage no longer writes to this dialog.
        m_dlgProgress = null;
      }
      else
      {
        //  Start the thread but then decide later whether to display a progress dialog, 
        //  or progress bar on status line.
        m_threadOperation.start();
    
        //  If the operation completes quickly, we don't want to show anything but the wait 
        //  cursor, increment the progress bar on the status bar, or show the progress dialog.  
        //  But if the operation is slow, we need to explain why the processing seems to have 
        //  stopped (nothing happening on the screen).
        startDelayTimerSync();
      }
    } 
    finally 
    {
      // Runs even if thread creation or the dialog throws, so the wait cursor and status text are
      // always reset.
      Workspace.getWorkspace().clearStatusText();
      Workspace.getWorkspace().setCursor(null);
    }    
  }

  /**
   * Blocks the calling thread while it polls the operation every 250 ms. The delay is rounded up
   * to whole steps: 1500 ms is 6 sleeps, and 1600 ms is 7 sleeps (1750 ms). Because the check
   * comes after each sleep, even an operation that finishes at once costs one 250 ms wait.
   */
  protected void startDelayTimerSync()
  {
    WsStatusBar barStatus = Workspace.getWorkspace().getStatusBar();
    long howLongHaveWeBeenWaiting = 0;
    
    while ( howLongHaveWeBeenWaiting < m_msDelay )
    {
      WorkspaceUtil.sleep(250);
      
      howLongHaveWeBeenWaiting = howLongHaveWeBeenWaiting + 250;
      
      if ( !isOperationStillRunning() )
      {
        barStatus.clear();
        return;
      }
    }

    // The status bar is used only when it can show progress and the caller has not asked for a
    // dialog. Otherwise a dialog is shown, and it returns only when show() returns.
    if  ( barStatus.isProgressShown() && m_bProgressShownOnStatusBar )
    {
      // Status bar is not displaying anything else. Use it.
      barStatus.incrementProgress();
      startUpdateTimer();
    }
    else
    {
      // There is something else currently in progress. Time for a progress dialog.
      barStatus.clear();
      m_dlgProgress = createProgressDialog();
      m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      m_dlgProgress.show();
      m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      m_dlgProgress = null;
    }
  }  

  /**
   * Execute a method on a separate thread, with the ability to put up a cancel button.
   *
   * The user will be able to cancel a progress dialog, if one is displayed.
   *
   * @param runOperation The Runnable class that is able to invoke the target operation 
   *      that interacts with the server.
   */
  public void executeWithCancel(Runnable runOperation)
  throws InterruptedException
  {
    Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Workspace.getWorkspace().setStatusText(getMessage());
    
    try 
    { 
      //  Create and start a separate thread to run the method.
      m_threadOperation = createOperationThread(runOperation,null);
      m_threadOperation.start();
  
      // With no delay, the dialog with the cancel button is shown at once.
      if ( m_msDelay>0 )
      {
        if ( !delay() )
        {
          // The operation has completed.
          return;
        }
      }
  
      //  Display the progress dialog, along with the cancel button.
      m_dlgProgress = createProgressDialog();
      m_dlgProgress.setCancelEnabled(true);
      m_dlgProgress.show();
      // show() has returned, but the thread is still alive, so the dialog was closed before the
      // operation ended. This is reported as a cancel.
      if ( !m_dlgProgress.isComplete() )
      {
        throw new InterruptedException("Operation cancelled");
      }
    } 
    finally 
    { 
      m_dlgProgress = null;
      Workspace.getWorkspace().clearStatusText();
      Workspace.getWorkspace().setCursor(null);
    }    
  }

  /**
   * Execute an operation on a separate thread, with the ability to put up a cancel button.  
   * If the user cancels, the operation's cancel method is called and, if it asks for it,
   * the event thread waits until the operation has finished.
   * The user will be able to cancel a progress dialog, if one is displayed.
   *
   * @param runOperation Provides an implementation of Runnable.run() for the operation to be 
   *      run on a separate thread.
   * @return Return value indicates whether the client cancelled the operation (1 means 
   *      it was cancelled, 0 means it completed).
   */
  public int executeWithCancel(OpRequestUICancellableRunnable runOperation)
  {
    int result = 0;
    try 
    { 
      // The cast selects the Runnable overload. Without it, this call would resolve back to this
      // method.
      executeWithCancel((Runnable)runOperation); 
    }
    catch( InterruptedException ex ) 
    {
      result = 1;
      runOperation.cancel();
      //  See whether the attempt to cancel should or should not block further event
      //  processing until the operation has been totally cancelled.
      if ( runOperation.blockEventThreadUntilComplete() )
      {
        // Polls every 500 ms until the thread ends. The event thread is held for that whole time,
        // so only operations that ask for it get this wait.
        while ( isOperationStillRunning() )
        {
          WorkspaceUtil.sleep(500);
        }
      }
    } 
    // 0=done; 1= cancelled
    return result;
  }

  private boolean delay()
    {
      long howLongHaveWeBeenWaiting = 0;
      
      //  Wait up to the delay; stop early if the operation finishes.
      while ( howLongHaveWeBeenWaiting < m_msDelay )
      {
        // Polls in 200 ms steps. A 1500 ms delay takes 8 sleeps (1600 ms) before the dialog is
        // shown.
        WorkspaceUtil.sleep(200);
        
        howLongHaveWeBeenWaiting = howLongHaveWeBeenWaiting + 200;
        
        if ( !isOperationStillRunning() )
        {
          // False means the operation ended within the delay, so no dialog is needed.
          return false;
        }
      }
  
      //  We are going to put up the progress dialog.
      return true;
    }

  protected void startDelayTimer()
  {
    // The Swing Timer fires on the event thread. It is stopped on its first firing, so it acts as
    // a one-shot check after m_msDelay.
    m_timerDelay = new Timer(m_msDelay,new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        //  If the operation is taking a while, then display a progress feedback dialog.
        WsStatusBar barStatus = Workspace.getWorkspace().getStatusBar();
        m_timerDelay.stop();
        if ( isOperationStillRunning() )
        {
          if  ( barStatus.isProgressShown() && m_bProgressShownOnStatusBar )
          {
            // Status bar is not displaying anything else. Use it.
            barStatus.incrementProgress();
            startUpdateTimer();
          }
          else
          {
            // There is something else currently in progress. Time for a progress dialog.
            barStatus.clear();
            m_dlgProgress = createProgressDialog();
            m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            m_dlgProgress.show();
            m_dlgProgress.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            m_dlgProgress = null;
          }
        }
        else
        {
          // We are done, make sure there is no garbage on the status bar.
          barStatus.clear();
        }
      }});
    m_timerDelay.start();
  }

  protected void startUpdateTimer()
  {
    // Repeats every m_msUpdate ms until the operation thread is no longer alive, then stops itself
    // and clears the status text.
    m_timerUpdate = new Timer(m_msUpdate,new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        if ( isOperationStillRunning() )
        {
          Workspace.getWorkspace().getStatusBar().incrementProgress();
        }
        else
        {
          m_timerUpdate.stop();
          Workspace.getWorkspace().clearStatusText();
        }
      }});
    m_timerUpdate.start();
  }

  protected WsAbstractProgressDialog createProgressDialog()
  {
    String sMessage = (m_sPrototype!=null) ? m_sPrototype : m_sMessage;
    // Without a known owner, the main Workspace frame owns the dialog.
    Frame frmParent = (m_frmParent!=null) ? m_frmParent : Workspace.getWorkspace();
    WsAbstractProgressDialog dlgProgress = new cProgressDialog(frmParent,m_sTitle,sMessage);
    if ( m_dimMessage!=null )
    {
      dlgProgress.setTextPreferredSize(m_dimMessage);
    }
    dlgProgress.setText(m_sMessage);
    return  dlgProgress;
  }

  protected Thread createOperationThread(Runnable runOperation,Runnable runCompletionNotification)
  {
    return  new cOperationThread(runOperation,runCompletionNotification);
  }

  /*
   * Inner Classes
   */

  /**
   * 
   * Inner class that implements the progress dialog by specializing
   *   WsAbstractProgressDialog to the particular needs of OpRequestUI.
   */
  protected class cProgressDialog extends WsAbstractProgressDialog
  {
    private static final long serialVersionUID = 1L;

    public cProgressDialog(Frame frmParent,String sTitle,String sText)
    {
      super(frmParent,sTitle,sText);
    }

    /**
     * The dialog counts as complete once the operation thread has ended.
     */
    protected boolean isComplete()
    {
      return  !isOperationStillRunning();
    }
  }

  /**
   * Inner class that invokes the actual method (typically an operation that can take a long time, such as execution of a request),
   * so that it can be done in a thread separate from the event dispatch thread.
   *
   */
  protected class cOperationThread extends Thread
  {
    protected Runnable m_runOperation;
    protected Runnable m_runCompletionNotification;

    public cOperationThread(Runnable runOperation,Runnable runCompletionNotification) 
    {
      // Every operation thread carries this same name.
      super("BackgroundOperation");
      m_runOperation = runOperation;
      m_runCompletionNotification=runCompletionNotification;
      this.setPriority(Thread.NORM_PRIORITY);
    }

    public void run()
    {
      m_runOperation.run();
      // final step, which is to be run on the event thread, although it may be null
      if (m_runCompletionNotification != null)
      {
        // Posted to the event thread only after run() has returned normally. If the operation
        // throws, the notification is skipped.
        SwingUtilities.invokeLater( m_runCompletionNotification );
      }      
    }
  }
  

  /**
   * Inner class that wraps a method and its targeted object, so that an
   * operation that returns a value can be run on a separate thread and its
   * return value fetched afterwards.
   *
   */
  protected class cRunnableMethod implements Runnable
     {
  
      protected Object m_oTarget;
      protected Object[] m_oaArgs;
      protected Method m_method;
      protected Object m_oReturnValue;
  
      public void init(Object oTarget, String sMethod, Object[] oaArgs)
      {
        // With a null target or method name, nothing is set, and m_method stays null.
        if (oTarget == null || sMethod == null)
        {
          return;
        }
  
        m_oTarget = oTarget;
        m_oaArgs = oaArgs;
  
        // Create the Method object from that method name and class. If the
        // method is not public or does not exist, an exception will be thrown.
        try
        {
          if (oaArgs == null)
          {
            // A null Class array looks up the method that takes no parameters.
            m_method = m_oTarget.getClass().getMethod(sMethod, (Class[])null);
          }
          else
          {
            // The parameter types are the runtime classes of the arguments, so only a method
            // declared with exactly those classes is found. A method that takes a supertype or a
            // primitive is not matched.
            Class[] caArgs = new Class[oaArgs.length];
            for (int iArg = 0, nArgs = oaArgs.length; iArg < nArgs; iArg++)
              caArgs[iArg] = (oaArgs[iArg] == null) ? Object.class : oaArgs[iArg].getClass(); 

            m_method = m_oTarget.getClass().getMethod(sMethod, caArgs);
          }
        }
        catch (NoSuchMethodException e)
        {
          //  Don't warn the user, but flag the exception for the programmer.
          String sMessage = "OpRequestUI: No such method exception: \"" + sMethod + "\" on class " + m_oTarget.getClass();
          System.out.println(sMessage);
          e.printStackTrace();
        }
      }
  
      public void run()
      {
        try
        {
          //  Invoke the method on the object identified by oTarget, passing the set of arguments in oaArgs.
          m_oReturnValue = m_method.invoke(m_oTarget,m_oaArgs);
        }
        catch (InvocationTargetException e)
        {
          //  The invoked method itself threw an exception.
          String sMessage = "OpRequestUI: Exception in callback method \"" + m_method.getName() + "\" on object " + m_oTarget;
          System.out.println(sMessage);
          e.printStackTrace();
        }
        catch (Exception e)
        {
          //  Other failures are silently ignored.
        }
      }
  
      public Object getReturnValue()
      {
        return m_oReturnValue;
      }
    }
} /* OpRequestUI */
