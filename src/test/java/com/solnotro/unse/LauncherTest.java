/*
 * Checks that the launcher punse, with no phone number stored, shows the intro progress view and
 * starts Login next.
 */
package com.solnotro.unse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsIntroAndOpensLoginWithoutStoredNumber() {
        punse launcher = Robolectric.buildActivity(punse.class).setup().get();

        assertNotNull(launcher.findViewById(R.id.progcir_intro));
        // The first intent punse started must be the one for Login.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
