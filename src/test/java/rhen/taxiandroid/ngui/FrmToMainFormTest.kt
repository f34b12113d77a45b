/*
 * Checks that the launcher form frmToMainForm starts frmTemp with CLEAR_TOP and closes itself, and
 * that frmTemp then opens the stoyan list for the state queued at login.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrmToMainFormTest {

    @Test
    fun launcherStartsFrmTempForTheServersState() {
        val activity = Robolectric.buildActivity(frmToMainForm::class.java).setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(frmTemp::class.java.name, started.component!!.className)
        // CLEAR_TOP removes any forms above an existing frmTemp in the task.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
        // the login queued the server's state (0, 0), which opens the stoyan list
        val temp = Robolectric.buildActivity(frmTemp::class.java, started).setup().get()
        assertEquals(frmStoyanList::class.java.name, shadowOf(temp).nextStartedActivity.component!!.className)
    }
}
