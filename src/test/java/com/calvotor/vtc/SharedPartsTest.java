/*
 * Exercises two pieces the engine reaches from the running game: TimeCountingMachine, whose
 * per-name counters decide when a threshold is passed, and QHelper's default shared preferences
 * once VTCActivity has been set up.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvotor.f2fextension.QHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The counters and the preferences the engine uses from the running game. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest
{
    @Test
    public void timeCountingMachineCountsDecidesAndClears()
    {
        // The machine comes from getInstance, and ClearData is what resets it; the first check of
        // an unseen name passes.
        TimeCountingMachine machine = TimeCountingMachine.getInstance();
        assertTrue(machine.CheckDecide("ads"));
        for (int i = 0; i < 10; i++)
            machine.ProcessState("ads", false);
        assertFalse(machine.CheckDecide("ads"));      // 10, then counted to 11
        assertTrue(machine.CheckDecide("ads"));       // 11 passes 10; the threshold becomes 20
        for (int i = 0; i < 10; i++)
            assertFalse(machine.CheckDecide("ads"));  // counts 11 to 21
        assertTrue(machine.CheckDecide("ads"));       // 21 passes 20

        machine.ProcessState("ads", true);            // back drops the name
        assertTrue(machine.CheckDecide("ads"));
        machine.ProcessState("ads", false);
        machine.ClearData();
        assertTrue(machine.CheckDecide("ads"));
    }

    @Test
    public void theStartedGameKeepsPreferences()
    {
        // The game is set up before QHelper is used, as when the engine calls it; a key never
        // stored reads as the empty string.
        Robolectric.buildActivity(VTCActivity.class).setup();
        QHelper.getInstance().setDefaultSharedPreferences("player", "Ann");
        assertEquals("Ann", QHelper.getInstance().getDefaultSharedPreferences("player"));
        assertEquals("", QHelper.getInstance().getDefaultSharedPreferences("missing"));
    }
}
