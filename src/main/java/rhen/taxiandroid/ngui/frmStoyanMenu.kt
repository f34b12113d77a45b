/*
 * Shows the action menu for one stoyan entry and turns each button press into a session call for
 * that entry. onCreate reads the entry's index, name and two state flags from the launch extras,
 * then sets the button labels and icons from them. The click handlers use those fields to choose
 * between setting and clearing, and most close the menu right away. Checking in while already
 * checked on a stoyan, and unchecking, first open frmConfirmation for a result. onActivityResult
 * then performs the session call only when the user confirms.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import lime.taxi.driver.vlad41.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class frmStoyanMenu : BaseActivity() {

    /**
     * Index passed to every session call from this menu; comes from the "stoyanidx" extra, and is
     * 0 when that key is absent.
     */
    private var stoyanIdx = 0
    /**
     * Set in onCreate, empty when the "stoyanname" extra is missing; sent along with the index to
     * requestEkips and frmFreeOrderList.
     */
    private lateinit var stoyanName: String
    /**
     * From the "checked" extra; both the button label and onClickBtnCheck use it to choose between
     * checking in and unchecking.
     */
    private var checked = false
    /**
     * From the "checkedfinish" extra; it decides whether the finish-district button sets or
     * removes the district.
     */
    private var checkedFinish = false

    /**
     * Request codes that tell onActivityResult which confirmation came back; they must stay
     * distinct.
     */
    private val requestUncheck = 1
    private val requestCheck = 2

    private val log: Logger = LoggerFactory.getLogger(frmStoyanMenu::class.java)

    private lateinit var acceptIcon: Drawable
    private lateinit var closeIcon: Drawable

    /**
     * Loads the drawable on first use and reuses it afterwards, so the two buttons share one
     * Drawable object.
     */
    private fun getAcceptIcon(): Drawable {
        if (!::acceptIcon.isInitialized) {
            acceptIcon = resources.getDrawable(R.drawable.accept)
        }
        return acceptIcon
    }

    private fun getCloseIcon(): Drawable {
        if (!::closeIcon.isInitialized) {
            closeIcon = resources.getDrawable(R.drawable.close_red)
        }
        return closeIcon
    }

    /**
     * Acts only on RESULT_OK; if the user cancels, nothing changes and the menu stays open. Only
     * one branch can match, because the two request codes differ.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == requestUncheck) {
            session.uncheckFromStoyan()
            finish()
        }
        if (resultCode == Activity.RESULT_OK && requestCode == requestCheck) {
            session.checkOnStoyan(stoyanIdx)
            finish()
        }
    }

    fun onClickBtnBack(view: View) {
        finish()
    }

    /**
     * Not checked here and already checked on some stoyan: confirm before moving. Not checked
     * anywhere: check in directly. Checked here: confirm before unchecking.
     */
    fun onClickBtnCheck(view: View) {
        if (!checked) { //поставить на стоянку
            if (session.stateStorage.isCheckedOnStoyan) {
                val intent = Intent(this, frmConfirmation::class.java)
                        .putExtra("namebutton", "Отметить на другой стоянке")
                        .putExtra("text", "ВЫ УВЕРЕНЫ ?")
                        .putExtra("iconid", R.drawable.accept)
                        .putExtra("visiblebtn", true)
                startActivityForResult(intent, requestCheck)
            } else {
                session.checkOnStoyan(stoyanIdx)
                finish()
            }
        } else {//снять со стоянки
            val intent = Intent(this, frmConfirmation::class.java)
                    .putExtra("namebutton", "Снять с отметки?")
                    .putExtra("text", "ВЫ УВЕРЕНЫ ?")
                    .putExtra("iconid", R.drawable.close_red)
                    .putExtra("visiblebtn", true)
            startActivityForResult(intent, requestUncheck)
        }
    }

    /**
     * Toggles against the flag captured at launch and closes whatever the outcome.
     */
    fun onClickBtnCheckFinish(view: View) {
        if (!checkedFinish)
            session.setFinishDistrict(stoyanIdx)
        else {
            session.removeFinishDistrict(stoyanIdx)
        }
        finish()
    }

    fun onClickBtnEkips(view: View) {
        session.requestEkips(stoyanIdx, stoyanName)
        finish()
    }

    /**
     * With the strict preference on, free orders open only if the GPS provider is enabled and the
     * driver is checked on a stoyan. For example, strict on, GPS on and not checked shows the
     * dialog and keeps the menu open.
     */
    fun onClickBtnFreeOrder(view: View) {
        log.debug("getSession().getPrefs().getShowFreeOrder_strict()= " + session.prefs.showFreeOrderStrict)
        if (session.prefs.showFreeOrderStrict) {
            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            log.debug("manager.isProviderEnabled( LocationManager.GPS_PROVIDER )= " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            log.debug("getSession().getStateStorage().isCheckedOnStoyan()= " + session.stateStorage.isCheckedOnStoyan)
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !session.stateStorage.isCheckedOnStoyan) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Для просмотра свободных заказов водитель должен быть отмечен на стоянке и должен быть включен GPS")
                        .setCancelable(true)
                        .setNegativeButton("Закрыть", null)
                val alert = builder.create()
                alert.show()
                return
            }
        }
        val intent = Intent(this, frmFreeOrderList::class.java)
                .putExtra("stoyanidx", stoyanIdx)
                .putExtra("stoyanname", stoyanName)
                .putExtra("freelist", true)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.frmstoyanmenu)
        // The !! throws if the activity is started without extras, so callers must always supply
        // them.
        val extras = intent.extras!!
        stoyanIdx = extras.getInt("stoyanidx")
        stoyanName = extras.getString("stoyanname") ?: ""
        checked = extras.getBoolean("checked")
        checkedFinish = extras.getBoolean("checkedfinish")
        val txtItemName = findViewById(ResourceIds.txtItemName) as TextView
        txtItemName.text = stoyanName
        // positions 1 and 3 put the icon left of the text, others above it
        val iconflag = settings.buttonIconPosition.let { it == 1 || it == 3 }
        // The arguments run left, top, right, bottom. With iconflag true the icon goes in the left
        // slot, otherwise in the top one; for example, position 3 gives a left icon.
        val btncheck = findViewById(ResourceIds.btnCheck) as Button
        if (!checked) {
            btncheck.text = "Отметить на стоянке"
            btncheck.setCompoundDrawablesWithIntrinsicBounds(if (iconflag) getAcceptIcon() else null, if (iconflag) null else getAcceptIcon(), null, null)
        } else {
            btncheck.text = "Снять со стоянки"
            btncheck.setCompoundDrawablesWithIntrinsicBounds(if (iconflag) getCloseIcon() else null, if (iconflag) null else getCloseIcon(), null, null)
        }
        val btncheckfin = findViewById(ResourceIds.btnCheckFinish) as Button
        // Disabled when useFinishDistrict is 0, but the label and icon below are still set.
        btncheckfin.setEnabled(session.prefs.useFinishDistrict != 0)
        if (!checkedFinish) {
            btncheckfin.text = "Район окончания"
            btncheckfin.setCompoundDrawablesWithIntrinsicBounds(if (iconflag) getAcceptIcon() else null, if (iconflag) null else getAcceptIcon(), null, null)
        } else {
            btncheckfin.text = "Убрать район окончания"
            btncheckfin.setCompoundDrawablesWithIntrinsicBounds(if (iconflag) getCloseIcon() else null, if (iconflag) null else getCloseIcon(), null, null)
        }
    }


}
