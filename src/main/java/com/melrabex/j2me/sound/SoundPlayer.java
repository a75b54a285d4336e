/*
 * Keeps one prefetched media player per sound resource and plays at most one of them at a time.
 * The constructor builds the players from parallel arrays of paths and MIME types, then applies
 * the shared volume. Later calls replace, play, stop or remove players by index. Each method
 * catches and prints its own exceptions, so a player that cannot be created leaves its slot null.
 */
package com.melrabex.j2me.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	private Player[] players;
	/**
	 * When false, playSound2 starts nothing; the intro menu also reads this field to show the
	 * sound state.
	 */
	public boolean enabled = true;
	/**
	 * Level from 0 to 100 that setAllVolumes2 and setSound2 apply; setVolume2 leaves it unchanged.
	 */
	public int volume = 100;

	
	public SoundPlayer(String[] filePathsArray, String[] mimeTypesArray)
	{
		initPlayers(filePathsArray, mimeTypesArray);
	}

	/** Initializes the players.
	 */
	private final void initPlayers(String[] f, String[] m)
	{
		players = new Player[f.length];
		for(int i = 0; i < f.length; i++)
		{
			/** Load player or show exception.
			 */
				try
				{
					InputStream is = new Object().getClass().getResourceAsStream(f[i]);
				    // m needs an entry for each index of f; a missing entry throws, and the error
				    // is only logged for that index.
				    this.players[i] = Manager.createPlayer(is, m[i]);
					// Realizing and prefetching here acquire the media resources up front, so a
					// later start has less work to do.
					this.players[i].realize();
				    this.players[i].prefetch();
				}
			catch (Exception e){System.out.println("Exception:SoundPlayer:SoundPlayer(String[],String[]) : " +"'index' : "+i+" : " + e);}
		}
		setAllVolumes2();
	}
	
		
	public final void setSound2(int i, String f, String m)
	{
	
			try
			{
				InputStream is = new Object().getClass().getResourceAsStream(f);
				// The new stream is opened before the old player at index i is stopped,
				// deallocated and closed, and then the new player takes its slot.
				removeSound2(i);
			    this.players[i] = Manager.createPlayer(is, m);
				this.players[i].realize();
			    this.players[i].prefetch();
			}
			catch (Exception e) {System.out.println("Exception:SoundPlayer:setSound(int,String,String) : "+"'index' : "+i+" : " + e);}
		this.setVolume2(i, this.volume);
	}
	
	public final void playSound2(int i)
	{
		try
		{
			if( (i >= 0) && (i < this.players.length) )
			{
				 // A sound that is already playing is not restarted.
				 if ( this.players[i].getState()!=Player.STARTED ) 
				 {
					if ( enabled )
					{
						// Every player is stopped first, so only one sound runs at a time.
						stopSounds2();
						this.players[i].start();
					}
				 }
			}
			else 
				System.out.println("Exception:SoundPlayer:playSound(int) : "+"'index' : "+i+" : " + "Sound Not Found");

		}
		catch (Exception e) {System.out.println("Exception:SoundPlayer:playSound(int) : "+"'index' : "+i+" : " + e);}
	}
	
	public final void setAllVolumes2()
	{
		try
		{
			for(int i = 0; i < this.players.length; i++) 
			{
				// Slots left null by a failed load are skipped.
				if(this.players[i] != null)
				{
					((VolumeControl)this.players[i].getControl("VolumeControl")) .setLevel(this.volume);
				}
			}
		}
		catch (Exception e)
		{
		System.out.println("Exception:SoundPlayer:setAllVolumes(int) : " + e);
		}
	}
	
	public final void setVolume2(int i, int vol)
	{
		try
		{
			if( (i >= 0) && (i < this.players.length) )
			{
				((VolumeControl)this.players[i].getControl("VolumeControl")) .setLevel(vol);
			}
			else 
				System.out.println("Exception:SoundPlayer:setVolume(int,int) : "+"'index' : "+i+" : " + "Sound Not Found");
		}
		catch (Exception e)
		{
		System.out.println("Exception:SoundPlayer:setVolume(int,int) : " + e);
		}
	}
	
	public final void stopSounds2()
	{
		try 
		{
			for(int i = 0; i < this.players.length; i++) 
			{
				if(this.players[i] != null)
				{
					this.players[i].stop();
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception:SoundPlayer:stopSounds() : " + e);
		}
	}
	
	public final void removeSound2(int i)
	{
		try
		{
			if( (i >= 0) && (i < this.players.length) )
			{
				if(this.players[i] != null)
				{
					this.players[i].stop();
					this.players[i].deallocate();
					this.players[i].close();
					this.players[i] = null;
				}
			}
			else 
				System.out.println("Exception:SoundPlayer:removeSound(int) : "+"'index' : "+i+" : " + "Sound Not Found");
		}
		catch (Exception e) 
		{
			System.out.println("Exception:SoundPlayer:removeSound(int) : "+"'index' : "+i+" : " + e);
		}
	}
}
