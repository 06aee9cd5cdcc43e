package valrotec;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Game canvas that runs the main loop and forwards input to the current scene
public final class MainCanvas extends GameCanvas implements Runnable
{
	// This is the screen that gets drawn every frame
	private GameScreen scene = null;
	
	// This is the next scene we want to switch to during the next update
	private GameScreen nextScene = null;
	
	// The flag that controls if the main loop is running
	private volatile boolean running = false;
	
	// The thread of the current main loop; an older loop thread exits once it is replaced
	private volatile Thread loopThread = null;
	
	// The pending displayable- if this is set by showDisplayable then
	// it will be set during the next update
	private Displayable pendingDisplayable = null;
	
	// A flag that gets set by showDisplayable and used by the main loop
	private boolean displayPending = false;
	
	// The static instance of this class
	public static MainCanvas instance = null;
	
	// The time the last frame update was executed
	private long lastFrameTime = 0;
	
	// How long to sleep for to keep a constant framerate
	private long sleepMillis = 0;
	
	// Frames counted in the current second
	private int frameCount = 0;
	
	// Current frame rate
	private int fps = 0;
	
	// The number of ms to adjust the framerate by in order
	// to get a constant 30fps
	private int frameAdjust = 0;
	
	private static boolean orientationChecked = false;
	
	// The current graphics object
	private Graphics screenGraphics = null;
	
	// The current screen dimensions
	private int width = 0;
	private int height = 0;
	
	// The screen dimensions of the original screen
	private int originalWidth = 0;
	private int originalHeight = 0;
	
	// Flag set true if the screen is currently rotated
	// This indicates that the ROTATE screen should be
	// displayed to the user
	private boolean rotated = false;
	
	// When set, the original dimensions are not swapped to portrait
	public static boolean lockOrientation = false;
	
    /**
     * Stores the screen size with the originals normalised to portrait. A landscape start is
     * flagged rotated until sizeChanged sees sizes matching the originals.
     */
    public MainCanvas()
    {
        // Key events are not suppressed
        super(false);
        
        // Set this object as the instance
        MainCanvas.instance = this;
        
        // Set before the sizes below are read, so they describe the full-screen canvas.
        this.setFullScreenMode(true);
        
        // This is the GameCanvas off-screen buffer. All drawing goes here and reaches the screen
        // only at flushGraphics.
        this.screenGraphics = this.getGraphics();
        this.screenGraphics.setColor(0);
        // Clears the off-screen buffer to black before the first frame is drawn.
        this.screenGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        // Current and original sizes start equal. The originals may be swapped to portrait just
        // below.
        this.width = this.originalWidth = this.getWidth();
        this.height = this.originalHeight = this.getHeight();
        
        // Pointer input needs both press and motion events
        GameGraphics.touchMode = ((this.hasPointerMotionEvents() && this.hasPointerEvents()));
        
        // Pointer input is forced on for this device
        if (GameGraphics.isSamsungC330)
        {
        	GameGraphics.touchMode = true;
        }
    
        // Ensure that the width is always the smallest value
        if (lockOrientation == false && this.originalWidth > this.originalHeight)
        {
        	int temp = this.originalWidth; 
            this.originalWidth = this.originalHeight;
            this.originalHeight = temp;
            
            // The rotate prompt shows and the scene stays frozen until the device reports
            // portrait-matching sizes.
            this.rotated = true;
        }
        
        System.out.println("Original screen : " + this.originalWidth + " x " + this.originalHeight);
    }
    
    /**
     * Stops the loop and all sounds but leaves the music flag set, so showNotify can restart the
     * track.
     */
    public final void hideNotify()
    {
		System.out.println("HIDE");
		// Only clears the running flag. The loop thread finishes its current frame, and keeps
		// going while a displayable switch is pending.
		this.stopLoop();
		
		if (SoundManager.instance != null)
		{
			SoundManager.instance.stopAll();
		}
	}

    /**
     * Restarts the loop. Music resumes only if it was playing when hidden.
     */
    public final void showNotify()
    {
    	System.out.println("SHOW");
    	this.startLoop();
    	
    	if (SoundManager.instance != null)
		{
			SoundManager.instance.resumeMusic();
		}
    }

    /**
     * Releases are ignored, so scenes react to key presses only.
     */
    protected final void keyReleased(int keyCode)
    {
    }
    
    /**
     * Input goes only to the current scene. Events before the first scene switch are dropped.
     */
    protected final void keyPressed(int keyCode)
    {
    	if (this.scene != null) { this.scene.keyPressed(keyCode); }
    }

    protected final void pointerPressed(int x, int y)
    {
    	if (this.scene != null) { this.scene.pointerPressed(x, y); }
    }

    protected final void pointerDragged(int x, int y)
    {
    	if (this.scene != null) { this.scene.pointerDragged(x, y); }
    }

    protected final void pointerReleased(int x, int y)
    {
    	if (this.scene != null) { this.scene.pointerReleased(x, y); }
    }

    /**
     * Applied by the loop between frames, and only the last request made before that point is
     * kept. While no loop runs, the scene does not change.
     */
    public final void setNextScene(GameScreen scene) { this.nextScene = scene; }
    
    // Request a Form be displayed using the Display class
    public final void showDisplayable(Displayable dp)
    {
    	// A null dp asks for the canvas itself to become current again. Only a running loop acts
    	// on that request.
    	pendingDisplayable = dp;
		displayPending = true;
		
    	// With no loop running nothing would consume the request, so it is applied here at once.
    	if (running == false && pendingDisplayable != null)
		{
			// Manually set the pending Displayable because the game loop is not running
    		Display.getDisplay(Midlet.instance).setCurrent(pendingDisplayable);
    		displayPending = false;
		}
    }
    
    protected final void sizeChanged(int w, int h)
    {
    	// Called by the host, and also by the loop when the size it polls differs from the stored
    	// one.
    	this.width = w;
    	this.height = h;
    	
    	// Any size other than the normalised originals counts as rotated, in either orientation.
    	if (this.width != this.originalWidth || this.height != this.originalHeight)
    	{
    		this.rotated = true;
    	}
    	else
    	{
    		this.rotated = false;
    	}
    }
    
    // The main loop thread 
    public final void run()
    {    	
    	// Record the start time of the first frame
		this.lastFrameTime = System.currentTimeMillis();
    	
	    // Keeps iterating after stopLoop while a displayable switch is pending, so that request is
	    // still applied. A thread that startLoop has replaced stops at once.
	    while (this.loopThread == Thread.currentThread() && (this.running || this.displayPending == true))
	    {    	
	    	// Marks the start of the frame's work, so the sleep below pads only the time this work
	    	// took.
	    	long before = System.currentTimeMillis();
	    	
	    	// While a displayable is pending, the scene is neither updated nor painted.
	    	if (this.scene != null && this.pendingDisplayable == null)
	    	{
	    		// Refresh the screen
	    		if (this.rotated == false)
	    		{
    				// Skipped while rotated, so game state freezes behind the prompt.
    				this.scene.update();
					this.scene.paint(screenGraphics);
				}
	    		
	    		// Polling here catches a size change that never arrived through sizeChanged.
	    		if (this.width != this.getWidth() || this.height != this.getHeight())
				{
					this.sizeChanged(this.getWidth(), this.getHeight());
				}
	    		
				// Flushed even while rotated, so the prompt drawn into the buffer on the previous
				// frame reaches the screen.
				this.flushGraphics();
	    	}
	    	
	    	// The prompt is drawn into the buffer after the flush, so it appears on screen at the
	    	// next flushGraphics.
	    	if (this.rotated == true)
	    	{
    			screenGraphics.setColor(0x0000C0);
    			
    			// Uses the current size, so the prompt covers the whole rotated screen.
    			screenGraphics.fillRect(0, 0, this.width, this.height);
    			
    			screenGraphics.setFont(GameGraphics.boldMediumFont);
    			screenGraphics.setColor(0xFFFFFF);
    			// Anchored BOTTOM and then TOP at the same centre line, so the two lines stack
    			// around the middle.
    			screenGraphics.drawString("Please rotate the device back", this.width / 2, this.height / 2, Graphics.BOTTOM | Graphics.HCENTER);
    			screenGraphics.drawString("to original position to resume.", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);
	    	}
	    	
	    	// If there is a next screen update then set it as the current screen
	    	if (this.nextScene != null)
	    	{
	    		// Notify the next scene that it is being shown
	    		this.nextScene.showNotify();
	    		
	    		// Switching between frames on the loop thread keeps update and paint from mixing
	    		// two scenes. The new scene gets showNotify, then loadInfo, then one paint before
	    		// its first update.
	    		this.scene = this.nextScene;
	    		
	    		this.scene.loadInfo();
	    		
	    		this.scene.paint(screenGraphics);
	    		
	    		// Clear the pending scene
	    		this.nextScene = null;
	    	}
	    	
	    	if (this.displayPending)
	    	{
	    		if (this.pendingDisplayable != null)
	    		{
	    			Display.getDisplay(Midlet.instance).setCurrent(this.pendingDisplayable);
	    		}
	    		else
	    		{
	    			// Force the current displayable back to the game 
	    			Display.getDisplay(Midlet.instance).setCurrent(this);
	    		}
	    		
	    		this.displayPending = false;
	    	}
	    	
	    	long after = System.currentTimeMillis();
	    	
			// After we have calculated the timings it's also the start of the next frame
			++this.frameCount;
	    	// fps is the frame count over each window longer than a second.
	    	if (after - this.lastFrameTime > 1000)
	    	{
	    		// Example: a window of 1020 ms holding 30 frames gives fps 30, which leaves
	    		// frameAdjust unchanged.
	    		this.fps = this.frameCount;
	    		this.frameCount = 0;
	    		this.lastFrameTime = after;
	    		
	    		if (this.fps != 0)
	    		{
		    		// If the framerate is not reached then adjust the sleep slightly
		    		if (sleepMillis > 0 && this.fps < 30) { this.frameAdjust--; }
		    		
		    		// If the framerate is TOO HIGH, then adjust the sleep slightly
		    		if (this.fps > 30) { this.frameAdjust++; }
	    		}
	    	}
	    	
	    	// 33ms = 30fps
	    	if (after - before < 33)
	    	{ 
	    		// Use an experimental frame adjustment to try and reach a constant 30fps
	    		// 33 = 30fps
	    		this.sleepMillis = 33 - (after - before) + this.frameAdjust;
	    	}
	    	else
	    	{
	    		// For the branch above, a frame of 20 ms with frameAdjust -2 sleeps 33 - 20 - 2 =
	    		// 11 ms. A frame of 33 ms or more never sleeps, whatever frameAdjust is.
	    		this.sleepMillis = 0;
	    	}
	    	
	    	// Clamped to -30..30 so a long slow or fast stretch cannot push the sleep far off
	    	// target.
	    	if (this.frameAdjust > 30) { this.frameAdjust = 30; }
	    	if (this.frameAdjust < -30) { this.frameAdjust = -30; }
	    	
    		// Go to sleep to reduce CPU load for a while
	    	if (sleepMillis > 0)
	        {
	    		try
	    		{
	        		Thread.sleep(sleepMillis);
	        	}
	    		catch (InterruptedException e)
	    		{
	    			// An interrupt only cuts this sleep short, and the loop carries on.
	    			e.printStackTrace();
	    		}
	        }
        }
    }

	// Starts the main loop (called in the showNotify() method)
	public final void startLoop()
	{
		// Only allow starting if the loop is not already running!!!!
		if (this.running == true) { return; }
		
		// Clear any displayables waiting to be displayed
		this.pendingDisplayable = null;
		// Requests left over from before the stop are dropped, so the new loop does not switch
		// away from the canvas.
		this.displayPending = false;
		
		// Reset- allow the main loop to run
		this.running = true;
		
		// Makes the canvas current again, since a Form may have replaced it. The host answers a
		// setCurrent of the canvas that is already current with a hideNotify, which would stop
		// this loop again, so that call is left out then.
		if (Display.getDisplay(Midlet.instance).getCurrent() != this)
			Display.getDisplay(Midlet.instance).setCurrent(this);
        this.setFullScreenMode(true);
		
        // stopLoop only clears the flag, so each start runs a new thread and the old one exits
        // after its current frame, as it is no longer the loop thread.
        Thread newThread = new Thread(this);
        // Stored before start, so the new thread finds itself as the loop thread on its first
        // check and does not exit at once.
        this.loopThread = newThread;
		newThread.start();
	}
	
	// Stops the main loop (called in the hideNotify() method)
	public final void stopLoop()
	{
		// Stop the main loop by unsetting this flag, which 
		// prevents the thread from running in the run() method
		this.running = false;
	}
}
