/*
 * Wraps a single MediaPlayer shared through a lazily created singleton. Callers reset it, call
 * loadSource with a file, wait for the prepared listener and then play. Errors while loading are
 * printed and otherwise ignored.
 */
package com.pellefen.vstemystery.controllers.util;

import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer {

    MediaPlayer player;
    private static MusicPlayer instance;
   
    private MusicPlayer() {
    	
        player = new MediaPlayer();
        
    }
    
    public static MusicPlayer getInstance(){
    	
    	if(instance == null){
    	
    		instance = new MusicPlayer();
    		
    	}
    	
    	return instance;
    	
    }
    
    /**
     * start is valid only once the player has been prepared.
     */
    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    // Seeks back to the start and keeps the previous playing/paused state.
    public void replay() {
        final boolean wasPlaying = player.isPlaying();
        if (wasPlaying) {
            player.pause();
        }
        player.seekTo(0);
        player.start();
        if (!wasPlaying) {
            player.pause();
        }
    }

    public void reset() {
        player.reset();
    }

    /**
     * MediaPlayer accepts a data source only in its idle state, so reset must come first when
     * reusing the player. Preparation runs in the background and finishes through the prepared
     * listener.
     */
    public void loadSource(final String fileName) {
        try {
            player.setDataSource(fileName);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even if setDataSource failed; the resulting IllegalStateException is caught below.
        try {
            player.prepareAsync();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void clearPreparedListener() {
        player.setOnPreparedListener(null);
    }

    public void setCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void clearCompletionListener() {
        player.setOnCompletionListener(null);
    }
    
}
