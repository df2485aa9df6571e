/*
 * Opens GoGameAgeGate the way the game does, after storing an age in the engine, then drives its
 * digit keys and checks what the field shows, when OK is enabled and what age the engine ends up
 * with.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvotor.f2fextension.F2FAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The age gate that the game opens. */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest
{
    private static GoGameAgeGate openWithStoredAge(int age)
    {
        // The age is stored before the game opens the gate because the gate reads it to fill the
        // field; a stored 0 shows an empty field.
        F2FAndroidJNI.legalSetUserAge(age);
        VTCActivity game = Robolectric.buildActivity(VTCActivity.class).setup().get();
        game.showAgeGate(false);
        Intent opened = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GoGameAgeGate.class, opened).setup().get();
    }

    private static String text(GoGameAgeGate gate, int id)
    {
        return ((TextView) gate.findViewById(id)).getText().toString();
    }

    private static void press(GoGameAgeGate gate, int... ids)
    {
        for (int id : ids)
            gate.findViewById(id).performClick();
    }

    @Test
    public void titleIsTheEnginesString20AndAStoredAgePrefills()
    {
        GoGameAgeGate gate = openWithStoredAge(30);
        // The title is the engine's text for string 20 as GETSTR returns it here, and the stored
        // 30 shows as its digits.
        assertEquals("[20]", text(gate, R.id.tv_editAgeTitle));
        assertEquals("30", text(gate, R.id.tv_input_age));
    }

    @Test
    public void keysTakeTwoDigitsOkOnlyFor1To99AndStoresTheAge() throws Exception
    {
        GoGameAgeGate gate = openWithStoredAge(0);
        assertEquals("", text(gate, R.id.tv_input_age));
        // A third digit is ignored once two are in, so 1, 2, 3 leaves 12.
        press(gate, R.id.btn_1, R.id.btn_2, R.id.btn_3);
        assertEquals("12", text(gate, R.id.tv_input_age));
        press(gate, R.id.btn_clear);
        assertEquals("", text(gate, R.id.tv_input_age));
        // OK stays disabled for an empty field, for 0 and for 00, and pressing it on 00 leaves the
        // gate open, since only 1 to 99 counts.
        assertFalse(gate.findViewById(R.id.btn_ok).isEnabled());
        press(gate, R.id.btn_0);
        assertFalse(gate.findViewById(R.id.btn_ok).isEnabled());
        press(gate, R.id.btn_0);
        assertFalse(gate.findViewById(R.id.btn_ok).isEnabled());
        press(gate, R.id.btn_ok);
        assertFalse(gate.isFinishing());

        press(gate, R.id.btn_clear, R.id.btn_4, R.id.btn_2);
        assertTrue(gate.findViewById(R.id.btn_ok).isEnabled());
        EngineLog engine = new EngineLog();
        // With 42 entered, OK passes it to legalSetUserAge, the engine returns it from then on,
        // and the gate finishes.
        press(gate, R.id.btn_ok);
        assertTrue(engine.take().contains("legalSetUserAge(42)"));
        assertEquals(42, F2FAndroidJNI.legalGetUserAge());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void backDoesNotCloseIt()
    {
        GoGameAgeGate gate = openWithStoredAge(0);
        gate.onBackPressed();
        assertFalse(gate.isFinishing());
    }
}
