/*
 * Robolectric tests of the screen the manifest launches. Started on its own, it must be the guest
 * screen, open nothing by itself, and have each of its two buttons request one specific next
 * activity. When a token and version are already stored, it instead forwards straight to the main
 * screen and finishes.
 */
package edu.ralradex.ralradex_app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitadosActivityTest {

    @Test
    public void launcherOpensGuestScreenWhoseButtonsOpenMainAndLogin() throws Exception {
        Activity invitados = Lanzador.iniciar();
        assertTrue(invitados instanceof InvitadosActivity);
        // Nothing is queued before a click, so the intents that siguiente reads later can only
        // come from the buttons.
        assertNull(shadowOf(invitados).getNextStartedActivity());

        invitados.findViewById(R.id.InvitadoButton).performClick();
        Lanzador.siguiente(invitados, MainActivity.class);
        invitados.findViewById(R.id.LoginButton).performClick();
        Lanzador.siguiente(invitados, LoginActivity.class);
    }

    @Test
    public void storedSessionGoesStraightToMain() throws Exception {
        // This first launch is there so that App.core exists before the session values are written
        // into it. The second launch then finds them stored.
        Lanzador.iniciar();
        App.core.setFormString("UsrTkn", "tkn-1");
        App.core.setFormString("version", "1.0.4");

        Activity invitados = Lanzador.iniciar();
        Lanzador.siguiente(invitados, MainActivity.class);
        assertTrue(invitados.isFinishing());
    }
}
