package jp.co.velralio.advop.smartapp.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Key and alert tones of the panel, played on the system stream.
 * Pattern 0 is the key tone of a press that is taken; pattern 1 is the alert tone of a press that
 * is refused (or of a dialog that opens on an error). Other patterns sound nothing.
 */
public class Buzzer {
	private static final String TAG = "SA:CMN:Buzzer";

	public static final int PATTERN_KEY = 0;
	public static final int PATTERN_ALERT = 1;

	private static final int KEY_TONE_MS = 50;
	private static final int ALERT_TONE_MS = 300;

	/** Made on first use and kept, so every press does not open a new audio track. */
	private static ToneGenerator sToneGenerator;

	private Buzzer() {
	}

	/**
	 * Plays the key tone.
	 */
	public static void play() {
		play(PATTERN_KEY);
	}

	public static void play(int pattern) {
		onBuzzer(pattern);
	}

	/**
	 * Synchronized because the generator is made lazily and shared; two presses at once on
	 * different threads would otherwise each make one.
	 */
	public static synchronized void onBuzzer(int pattern) {
		int tone;
		int duration;
		switch (pattern) {
		case PATTERN_KEY:
			tone = ToneGenerator.TONE_PROP_BEEP;
			duration = KEY_TONE_MS;
			break;
		case PATTERN_ALERT:
			tone = ToneGenerator.TONE_PROP_NACK;
			duration = ALERT_TONE_MS;
			break;
		default:
			Logger.w(TAG, "unknown pattern:" + pattern);
			return;
		}
		// When the constructor throws, the field stays null and the next press tries again.
		if (sToneGenerator == null) {
			try {
				// MAX_VOLUME is the top of the tone's own scale; the system stream volume still
				// sets how loud it is.
				sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
			} catch (RuntimeException e) {
				// No audio output could be opened; the press goes on without a tone.
				Logger.w(TAG, "no tone generator:" + e.getMessage());
				return;
			}
		}
		sToneGenerator.startTone(tone, duration);
	}
}
