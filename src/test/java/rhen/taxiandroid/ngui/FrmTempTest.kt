/*
 * Robolectric tests for frmTemp, which sends a state on to the form that handles it. The state
 * comes from the stateclient and substateclient extras or, when they are absent, from the
 * session's pendingStates queue. Some paths make the session start frmTemp again from another
 * thread, and awaitStarted waits for that.
 */
package rhen.taxiandroid.ngui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rhen.taxiandroid.comm.StateDescriptor
import rhen.taxiandroid.system.AppState.PackageDescriptor

@RunWith(RobolectricTestRunner::class)
class FrmTempTest {

    private val app = RuntimeEnvironment.getApplication() as TaxiApplication
    private val session = app.session

    private fun start(intent: Intent = Intent(app, frmTemp::class.java)) = Robolectric.buildActivity(frmTemp::class.java, intent).setup().get()

    private fun startState(state: Int, subState: Int = 0) =
            start(Intent(app, frmTemp::class.java).putExtra("stateclient", state).putExtra("substateclient", subState))

    /**
     * Gives the class name of the next intent the activity started, or null when there is none.
     */
    private fun opened(activity: frmTemp) = shadowOf(activity).nextStartedActivity?.component?.className

    /** Waits for an intent that the session starts off the main thread. */
    private fun awaitStarted(cls: Class<*>): Intent {
        // Polls up to 100 times and sleeps 50 ms only when nothing was started, so it waits about
        // 5 s at most; intents for other classes are dropped.
        repeat(100) {
            val intent = shadowOf(app).nextStartedActivity
            if (intent?.component?.className == cls.name) return intent!!
            if (intent == null) Thread.sleep(50)
        }
        throw AssertionError(cls.name + " not started")
    }

    @Test
    fun stateFromExtrasOpensItsForm() {
        // As tested, -5 opens the GPS meter with autorun, (6, 7) opens order accept and 131 opens
        // reserv confirm. -1 just finishes, and 99 or -4 open nothing and leave frmTemp showing
        // one view of its own.
        val gps = shadowOf(startState(-5)).nextStartedActivity
        assertEquals(frmGPSMeter::class.java.name, gps.component!!.className)
        assertTrue(gps.getBooleanExtra(frmGPSMeter.PARAM_AUTO_RUN, false))
        assertEquals(frmOrderAccept::class.java.name, opened(startState(6, 7)))
        assertEquals(frmReservOrderConfirm::class.java.name, opened(startState(131)))
        assertTrue(startState(-1).isFinishing)
        for (state in listOf(99, -4)) {
            val unlisted = startState(state)
            assertNull(opened(unlisted))
            assertFalse(unlisted.isFinishing)
            assertEquals(1, (unlisted.findViewById(android.R.id.content) as ViewGroup).childCount)
        }
    }

    @Test
    fun withoutExtrasTakesQueuedState() {
        session.pendingStates.clear()
        session.pendingStates.add(StateDescriptor(12, 0))
        assertEquals(frmOrderAccept::class.java.name, opened(start()))
        // The queue is now empty, so a second start without extras just finishes.
        assertTrue(start().isFinishing)
    }

    @Test
    fun stateZeroOpensStoyanListOrBlockForm() {
        assertEquals(frmStoyanList::class.java.name, opened(startState(0)))

        // A block state plus an installed incompatible package send state 0 to the block form;
        // refreshState copies both into AppState.
        session.server.blockState = StateDescriptor(1, 0)
        session.server.incompatiblePackages = listOf(PackageDescriptor("com.other.taxi", "Другое такси"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other.taxi" })
        session.refreshState()
        // Drops the frmTemp intent that refreshState started, so awaitStarted finds only the
        // relaunch from state 0.
        shadowOf(app).clearNextStartedActivities()
        startState(0)
        val next = awaitStarted(frmTemp::class.java)
        assertEquals("com.other.taxi", session.incompatiblePackage!!.pkgName)
        // The relaunched frmTemp, started from that intent, opens the block form naming the
        // package.
        val block = shadowOf(start(next)).nextStartedActivity
        assertEquals(frmBlockByState::class.java.name, block.component!!.className)
        assertEquals("com.other.taxi", block.getStringExtra("pkgname"))
        assertEquals("Другое такси", block.getStringExtra("appname"))
    }

    @Test
    fun failedStateIsRecovered() {
        session.server.state = StateDescriptor(6, 0)
        session.pendingStates.clear()
        // With server state (6, 0), this start ends in recovery: the queue receives (0, 0) and
        // frmTemp starts again with NEW_TASK, as Session.showState does.
        startState(6, 0)
        assertEquals(StateDescriptor(0, 0), session.pendingStates.poll())
        assertTrue(awaitStarted(frmTemp::class.java).flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun preAuthStateOpensBlockFormAndNotifies() {
        // State 11 opens the block form and posts exactly one notification.
        assertEquals(frmBlockByState::class.java.name, opened(startState(11)))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }
}
