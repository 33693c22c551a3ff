/*
 * playList stores the list and calls playNext, which moves position on to the next String entry
 * and hands it to startPlayer. For list entries startPlayer adds a completion listener that calls
 * playNext again, so tracks chain until the list runs out. play and playList both go through
 * startPlayer, which first stops and releases the previous player, so only one player exists at a
 * time. dispose, also run by onDestroy, releases the player and drops the list.
 */
package com.calvolia.adapter.ui;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.calvolia.adapter.AdapterLog;

import java.util.Vector;

/**
 * Background music. The shared instance exists before the service is started (its class names
 * the start intent) and does the playing; the started service only keeps the process playing.
 * A playlist is played in order; entries that are not String paths or URLs are skipped.
 */
public class MusicService extends Service {
	private static MusicService instance = null;
	public Vector playlist = null;
	/**
	 * Index of the next entry to try, not of the one playing.
	 */
	private int position = 0;
	private MediaPlayer player = null;

	public static synchronized MusicService getInstance() {
		if (instance == null) {
			instance = new MusicService();
		}
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void playList(Intent intent, Vector list) {
		playlist = list;
		position = 0;
		playNext();
	}

	/**
	 * Plays info (a path or URL) once. music, the app's default track, is not used: info is
	 * always played.
	 */
	public void play(Intent intent, String info, Object music) {
		startPlayer(info, false);
	}

	private void playNext() {
		// Non-String entries are used up by position++ and skipped; when no String entry is left,
		// nothing new is started.
		while (playlist != null && position < playlist.size()) {
			Object item = playlist.elementAt(position++);
			if (item instanceof String) {
				startPlayer((String) item, true);
				return;
			}
		}
	}

	private void startPlayer(String source, boolean inList) {
		stopPlayer();
		try {
			player = new MediaPlayer();
			player.setDataSource(source);
			if (inList) {
				// A single play gets no completion listener, so calling play during a playlist
				// replaces the listed player and the list does not go on afterwards.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						playNext();
					}
				});
			}
			// prepare is synchronous, so a URL source holds up the calling thread until it is
			// ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// When one source fails, no completion event comes, so a playlist stops at this entry.
			AdapterLog.log("MusicService", "cannot play " + source + ": " + e);
		}
	}

	private void stopPlayer() {
		if (player != null) {
			try {
				// stop can fail if the player was never prepared; the catch lets release run
				// anyway.
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * Stops playing and forgets the playlist.
	 */
	public void dispose() {
		stopPlayer();
		playlist = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dispose();
	}
}
