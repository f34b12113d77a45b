/*
 * Robolectric tests for the stoyan menu frmStoyanMenu and for frmConfirmation. Each menu is built
 * from extras for stoyan 5 named Вокзал, and buttons are clicked by their label. The effect is
 * read back from the session and from the in-memory server that the menu reaches through
 * BaseActivity. Prompts are answered by handing a result code back to the menu. Robolectric builds
 * a fresh application for each test, so one test's edits to the server and preferences do not
 * reach the next.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import lime.taxi.driver.vlad41.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FrmStoyanMenuTest {

    private val app = RuntimeEnvironment.getApplication() as TaxiApplication
    private val session = app.session
    private val server = session.server

    /**
     * setup drives the activity through create, start and resume, so its buttons exist before the
     * test clicks them; checked and checkedfinish default to false.
     */
    private fun menu(checked: Boolean = false, checkedFinish: Boolean = false) = Robolectric.buildActivity(frmStoyanMenu::class.java,
            Intent(app, frmStoyanMenu::class.java).putExtra("stoyanidx", 5).putExtra("stoyanname", "Вокзал")
                    .putExtra("checked", checked).putExtra("checkedfinish", checkedFinish)).setup().get()

    private fun click(activity: Activity, label: String) {
        val found = ArrayList<View>()
        // Matching ignores case and accepts any text that contains label, and single throws unless
        // exactly one view matches, so a label must not be part of another visible label.
        activity.window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    /** Clicks the label, answers the confirmation that it asks for and returns the menu. */
    private fun confirm(activity: frmStoyanMenu, label: String, resultCode: Int): frmStoyanMenu {
        click(activity, label)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(frmConfirmation::class.java.name, started.intent.component!!.className)
        // Delivers resultCode to the menu's onActivityResult under the request code the menu used,
        // as if the confirmation had closed.
        shadowOf(activity).receiveResult(started.intent, resultCode, null)
        return activity
    }

    @Test
    fun labelsAndIconsFollowExtrasAndSettings() {
        // Position 3 puts the icon on the left (drawable 0), and position 2 below puts it on top
        // (drawable 1); compoundDrawables is ordered left, top, right, bottom.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("buttonIconPosition", 3).commit()
        var activity = menu()
        assertEquals("Вокзал", (activity.findViewById(ResourceIds.txtItemName) as TextView).text)
        var check = activity.findViewById(ResourceIds.btnCheck) as Button
        assertEquals("Отметить на стоянке", check.text)
        assertNotNull(check.compoundDrawables[0])
        assertNull(check.compoundDrawables[1])
        assertTrue((activity.findViewById(ResourceIds.btnCheckFinish) as Button).isEnabled)

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("buttonIconPosition", 2).commit()
        server.useFinishDistrict = 0
        // refreshState reloads Prefs, so the 0 set just above reaches menus built afterwards; the
        // earlier menu is not checked again.
        session.refreshState()
        activity = menu(checked = true, checkedFinish = true)
        check = activity.findViewById(ResourceIds.btnCheck) as Button
        assertEquals("Снять со стоянки", check.text)
        assertNull(check.compoundDrawables[0])
        assertNotNull(check.compoundDrawables[1])
        val finish = activity.findViewById(ResourceIds.btnCheckFinish) as Button
        assertEquals("Убрать район окончания", finish.text)
        assertFalse(finish.isEnabled)
    }

    @Test
    fun checkInOnNoStoyan() {
        val activity = menu()
        // The server holds no stoyan yet, so the check-in happens without a confirmation and the
        // menu closes.
        click(activity, "Отметить на стоянке")
        assertEquals(5, server.stoyan)
        assertTrue(session.stateStorage.isCheckedOnStoyan)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkInElsewhereAsksFirst() {
        // Being checked on stoyan 3 makes a check-in on 5 ask first. Cancel leaves stoyan 3 and
        // keeps the menu open; OK moves the driver to 5 and closes it. Each answer gets a fresh
        // menu.
        session.checkOnStoyan(3)
        assertFalse(confirm(menu(), "Отметить на стоянке", Activity.RESULT_CANCELED).isFinishing)
        assertEquals(3, server.stoyan)
        assertTrue(confirm(menu(), "Отметить на стоянке", Activity.RESULT_OK).isFinishing)
        assertEquals(5, server.stoyan)
    }

    @Test
    fun checkOutAsksFirst() {
        session.checkOnStoyan(5)
        assertTrue(confirm(menu(checked = true), "Снять со стоянки", Activity.RESULT_OK).isFinishing)
        assertNull(server.stoyan)
        assertFalse(session.stateStorage.isCheckedOnStoyan)
    }

    @Test
    fun finishDistrictSetAndRemoved() {
        // No confirmation is asked here; the second menu's checkedfinish extra gives the undo
        // label.
        click(menu(), "Район окончания")
        assertEquals(setOf(5), server.finishDistricts)
        click(menu(checkedFinish = true), "Убрать район окончания")
        assertTrue(server.finishDistricts.isEmpty())
    }

    @Test
    fun crewsShownInToast() {
        server.crews[5] = listOf("Иванов", "Петров")
        click(menu(), "Экипажи")
        assertEquals("Вокзал: Иванов, Петров", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun freeOrdersNeedGpsAndStoyanInStrictMode() {
        // Strict mode comes from Prefs, so refreshState is needed before the change reaches the
        // menu.
        server.showFreeOrderStrict = true
        session.refreshState()
        // refreshState started frmTemp; clearing the recorded starts keeps that intent from being
        // read as the list below.
        shadowOf(app).clearNextStartedActivities()
        // The three cases are GPS off while on a stoyan, GPS on while on no stoyan, and both; only
        // the last opens the list.
        for ((gpsOn, onStoyan) in listOf(false to true, true to false, true to true)) {
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
            if (onStoyan) session.checkOnStoyan(5) else session.uncheckFromStoyan()
            // Clears the dialogs from the previous round so the check below sees only this menu's
            // dialog.
            ShadowAlertDialog.reset()
            val activity = menu()
            click(activity, "Свободные заказы")
            val list = shadowOf(activity).nextStartedActivity
            assertEquals(gpsOn && onStoyan, activity.isFinishing)
            // A blocked request shows a dialog and keeps the menu open; an allowed one closes the
            // menu with no dialog.
            assertEquals(!activity.isFinishing, ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
            if (activity.isFinishing) {
                assertEquals(frmFreeOrderList::class.java.name, list.component!!.className)
                assertEquals(5, list.getIntExtra("stoyanidx", 0))
                assertEquals("Вокзал", list.getStringExtra("stoyanname"))
                assertTrue(list.getBooleanExtra("freelist", false))
            } else assertNull(list)
        }
    }

    @Test
    fun confirmationShowsTextAndReturnsOkWhenPressed() {
        fun confirmation(visible: Boolean) = Robolectric.buildActivity(frmConfirmation::class.java, Intent(app, frmConfirmation::class.java)
                .putExtra("text", "ВЫ УВЕРЕНЫ ?").putExtra("namebutton", "Снять с отметки?")
                .putExtra("iconid", R.drawable.close_red).putExtra("visiblebtn", visible)).setup().get()
        val activity = confirmation(true)
        assertEquals("ВЫ УВЕРЕНЫ ?", (activity.findViewById(ResourceIds.txtText) as TextView).text)
        val button = activity.findViewById(ResourceIds.btnOk) as Button
        assertEquals("Снять с отметки?", button.text)
        assertNotNull(button.compoundDrawables[0])
        button.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // visiblebtn false hides the button with GONE, which leaves Back as the only way out.
        assertEquals(View.GONE, (confirmation(false).findViewById(ResourceIds.btnOk) as Button).visibility)
    }
}
