package jp.co.velralio.advop.smartapp.common;

import static org.junit.Assert.assertEquals;

import android.media.ToneGenerator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class BuzzerTest {

    @Test
    public void keyToneForATakenPressAlertToneForARefusedOneNothingElse() {
        Buzzer.play();
        Buzzer.onBuzzer(1);
        Buzzer.play(7);

        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(2, tones.size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, tones.get(0).type());
        assertEquals(ToneGenerator.TONE_PROP_NACK, tones.get(1).type());
    }
}
