package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The SplashScreen is used while the application is loading initially.
 */
public class WsSplashScreen extends JWindow {

	private static final long serialVersionUID = 1L;

	private WAdminResource bundle	= null;

	private Frame owningFrame = null;
	private cWindowListener windowListener  = null;

	/**
	 * Creates and shows the splash screen, centered on the screen.
	 * It closes once the owning frame is activated.
	 * @param bundleLocation
	 * @param filename
	 * @param frame
	 */
	
	public WsSplashScreen(Class bundleLocation, String filename, Frame frame){
		// The frame may be null here; the window is still created and the listener is attached
		// later by the polling thread.
		super(frame);
		
		// The listener is created before the poller starts, so the poller never attaches null.
		windowListener = new cWindowListener();
		boolean usingFrame = false;
		if ( frame != null){
			// owning frame has been passed in.
			owningFrame = frame;
			usingFrame = true;
		} else{
			//try to get the frame at runtime.
			cStartedFrame frameStarter =  new cStartedFrame();
			// The poller runs on its own thread so the constructor can show the splash without
			// waiting for the workspace frame to exist.
			frameStarter.start();
		}
		
		bundle = WAdminResource.getBundle(bundleLocation);
		
		JLabel l = new JLabel(bundle.getImageIcon(filename));
		getContentPane().add(l, BorderLayout.CENTER);
		pack();
		Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
		Dimension labelSize = l.getPreferredSize();
		// Centers on the label's preferred size: a 400x300 image on a 1920x1080 screen lands at
		// (760, 390).
		setLocation(screenSize.width/2 - (labelSize.width/2), screenSize.height/2 - (labelSize.height/2));
		if (usingFrame){
			owningFrame.addWindowListener(windowListener);
		}
		// Shown last, after pack and setLocation, so the window appears already sized and
		// centered.
		setVisible(true);
	}
	
	/**
	 * The cCloseSplash runnable closes ths splash screen.
	 */
	public class cCloseSplash implements Runnable {
		 public void run() {
			setVisible(false);
			dispose();
	     }
	}

	/**
	 * The WindowListener catches the relevant actions within the users interaction 
	 */
	public class cWindowListener extends  WindowAdapter {
		
		
		public void windowActivated(WindowEvent e){
			// Closing is queued on the event dispatch thread instead of running inside this
			// callback.
			SwingUtilities.invokeLater(new cCloseSplash());
			// Removed after the first activation, so the splash is closed only once.
			owningFrame.removeWindowListener(windowListener);
		}
	}
	
	/**
	 * Polls until the workspace frame exists, then attaches the window listener to it.
	 */
	public class cStartedFrame extends Thread implements Runnable{

		boolean bpopulated = false;
		
		public void run(){
			
			
			// Polls every 100 ms with no limit; if the workspace never appears, this thread never
			// ends.
			while(!bpopulated){
				try {
					sleep( 100);
					
					
				}  catch (InterruptedException ie){
					// An interrupt does not stop the loop; it shows a message and polling goes on.
					MessageUtil.displayMessage(ie.getLocalizedMessage());
					ie.printStackTrace();
				}
				if(Workspace.getWorkspace() != null){
					// Writes owningFrame from this thread while windowActivated reads it on the
					// event thread.
					owningFrame = Workspace.getWorkspace();
					owningFrame.addWindowListener(windowListener);
					bpopulated = true;
				}
			}
			
		}
	}
}
