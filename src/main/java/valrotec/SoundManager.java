/*
 * Wraps MMAPI players: one looping MIDI music player from /music.mid, and AMR effect players
 * stored in a Hashtable keyed by their resource path. Effects play only when both soundOn and
 * effectsOn are set; music needs both soundOn and musicOn. The musicPlaying flag records whether
 * music was started. This lets stopAll and resumeMusic, which MainCanvas calls on hide and show,
 * restart only music that was already playing. release stops and deallocates every player.
 */
package valrotec;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager
{
	/**
	 * This leaves musicPlaying unchanged, so a later resumeMusic restarts the music that was
	 * playing before the hide.
	 */
	public final void stopAll()
	{
		// Stop music
		if (musicPlaying)
		{
			try
			{
				this.music.stop();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
		
		// Stop sounds
		Enumeration soundEnum = this.sounds.elements();
		
		while (soundEnum.hasMoreElements())
		{
			Object oSound = soundEnum.nextElement();
			
			if (oSound != null)
			{
				Player sound = (Player) oSound;
				
				try
				{
					sound.stop();
				}
				catch (MediaException e) { }
			}
		}
	}
	
	/**
	 * This does nothing unless playMusic has started the music and pauseMusic has not since
	 * cleared the flag.
	 */
	public final void resumeMusic()
	{
		// Resume music
		if (musicPlaying)
		{
			try
			{
				this.music.start();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void loadMusic()
	{
		try
		{
    		// Repeated calls keep the first player and do not load the resource again.
    		if (this.music != null) { return; }
    		
    		this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
    		// A loop count of -1 makes the MIDI repeat without end.
    		this.music.setLoopCount(-1);
    		
    		if (this.music != null)
    		{
    			return;
    		}
		}
		catch (IOException e)
		{
			System.out.println("IOEXCEPTION");
			e.printStackTrace();
		}
		catch (MediaException e)
		{
			System.out.println("MEDIAEXCEPTION");
			e.printStackTrace();
		}
	}
	
	public final void playMusic()
	{
		if (OptionsMenu.musicOn  == false || OptionsMenu.soundOn == false) { return; }
		
		if (this.music != null)
		{
			try
			{
				this.music.start();
				musicPlaying = true;
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void pauseMusic()
	{
		try
		{
			this.music.stop();
			// The flag is cleared, so resumeMusic after a hide does not restart paused music.
			musicPlaying = false;
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void play(String name)
	{
		if (OptionsMenu.effectsOn == false || OptionsMenu.soundOn == false) { return; }
		
		Player sound;
		
		// The key must be the same resource path string that was passed to load. An unknown name,
		// or one whose load failed, plays nothing.
		Object oSound = this.sounds.get(name);
		
		if (oSound != null)
		{
			sound = (Player) oSound;
			
			try
			{
				System.out.flush();
				sound.start();
			}
			catch (MediaException e)
			{
				
			}
		}
	}
	
	public final void load(String name)
	{
		try
		{
    		// Open the resource
    		Player soundClip = Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/amr");
    		
    		if (soundClip == null) { return; }
    		
    		// The player is realized and prefetched at load time so that a later start does not
    		// have to acquire resources first.
    		soundClip.realize();
    		soundClip.prefetch();
    		
    		// This is reached only when creation, realize and prefetch all succeed; otherwise the
    		// name is never stored.
    		sounds.put(name, soundClip);
		}
		catch (IOException e) { }
		catch (MediaException e) { }
	}
	
	public final void release()
	{
		// Stop and deallocate the music       
		if (this.music != null)
		{
			try
			{
				this.music.stop();
				this.music.deallocate();
			}
			catch (MediaException e) { }
		}
		
		// Stop and clean up the sounds
		Enumeration soundEnum = this.sounds.elements();
		
		while (soundEnum.hasMoreElements())
		{
			Object oSound = soundEnum.nextElement();
			
			if (oSound != null)
			{
				Player sound = (Player) oSound;
				
				try
				{
					sound.stop();
					sound.deallocate();
				}
				catch (MediaException e) { }
			}
		}
		
		System.out.println("Deinit done");
		
	}
	
	private Hashtable sounds = new Hashtable();
	
	private Player music = null;
	private boolean musicPlaying = false;
	
	public static SoundManager instance = null;
}
