/*
 * Drives Keyboard over a running VTCActivity the way the engine does: a caller takes the lock by
 * its id, fills the text, waits for the dialog, polls isEditEnd, reads the result and then
 * releases the lock.
 */
package com.calvotor.ari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calvotor.vtc.VTCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Name entry over the running game, as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
    @Test
    public void lockPrefillTypeCloseThenUnlock()
    {
        Robolectric.buildActivity(VTCActivity.class).setup();

        // The first Lock wins for id 7 and another id is refused while 7 holds it; setText before
        // the dialog shows becomes the box's starting text.
        assertTrue(Keyboard.Lock(7));
        Keyboard.setText("Ann");
        assertFalse(Keyboard.Lock(8));
        // The dialog is posted to the main thread, so it only appears once the looper runs.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Keyboard.isWorking());
        EditText box = (EditText) ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getView();
        assertEquals("Ann", box.getText().toString());
        assertFalse(Keyboard.isEditEnd(7));

        box.setText("Bob");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(Keyboard.isEditEnd(7));
        assertEquals("Bob", Keyboard.getString());

        // the lock stays with 7 until it unlocks
        assertFalse(Keyboard.Lock(8));
        // An Unlock by an id that does not hold the lock leaves it held; only the holder's Unlock
        // frees it for 8.
        Keyboard.Unlock(8);
        assertFalse(Keyboard.Lock(8));
        Keyboard.Unlock(7);
        assertTrue(Keyboard.Lock(8));
    }
}
