package engine;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's music tracks, /music/<track>.mid, and keeps the music on/off setting.
 */
public final class SoundManager {
	private static SoundManager instance;
	private boolean enabled;
	private Player player;
	private byte currentTrack;
	private byte loopCount = -1;

	private SoundManager() {
		byte[] setting = SaveStore.load("sound");
		// Music is on only when the saved byte equals 1; with nothing saved it starts off.
		enabled = setting != null && setting[0] == 1;
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		// Only the flag changes. A track already playing keeps playing until stop or release.
		this.enabled = enabled;
	}

	/**
	 * Keeps the on/off setting for the next start of the game.
	 */
	public final void save() {
		SaveStore.save("sound", new byte[] { (byte) (enabled ? 1 : 0) });
	}

	/**
	 * Starts a track, playing it loops times (-1 repeats it without end). Nothing plays while
	 * music is off.
	 */
	public final void playTrack(byte track, byte loops) {
		// Track and loops are kept even while music is off, so getCurrentTrack and getLoopCount
		// still report them.
		currentTrack = track;
		loopCount = loops;
		release();
		if (!enabled) {
			return;
		}
		try {
			// Track 3 reads /music/3.mid.
			InputStream input = getClass().getResourceAsStream("/music/" + track + ".mid");
			player = Manager.createPlayer(input, "audio/midi");
			// setLoopCount must come before start, since a started Player rejects it.
			player.realize();
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			System.out.println("music can't play: " + e);
			player = null;
		}
	}

	public final void start() {
		if (enabled && player != null) {
			try {
				player.start();
			} catch (Exception e) {
				System.out.println("music can't play: " + e);
			}
		}
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				System.out.println("music can't stop: " + e);
			}
		}
	}

	public final void release() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public final byte getCurrentTrack() {
		return currentTrack;
	}

	public final byte getLoopCount() {
		return loopCount;
	}
}
