/*
 * Shows a confirmation whose text, button label, icon and button visibility come from the intent;
 * only the button reports OK.
 */
package rhen.taxiandroid.ngui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import lime.taxi.driver.vlad41.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Asks the driver to confirm. It is launched with the extras text, namebutton, iconid and
 * visiblebtn; its button returns RESULT_OK, Back leaves RESULT_CANCELED.
 */
class frmConfirmation : BaseActivity() {

    private val log: Logger = LoggerFactory.getLogger(frmConfirmation::class.java)

    /**
     * Wired to btnOk by the layout; it takes a View as an XML onClick handler must.
     */
    fun onClickBtnOk(view: View) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.debug("onCreate")
        setContentView(R.layout.frmconfirmation)
        // Throws when started with no extras at all; a missing key gives null text, no icon or a
        // hidden button.
        val extras = intent.extras!!
        val txtText = findViewById(ResourceIds.txtText) as TextView
        txtText.text = extras.getString("text")
        val btnOk = findViewById(ResourceIds.btnOk) as Button
        btnOk.text = extras.getString("namebutton")
        // The icon goes on the left; the zeros leave the other three sides empty.
        btnOk.setCompoundDrawablesWithIntrinsicBounds(extras.getInt("iconid"), 0, 0, 0)
        btnOk.visibility = if (extras.getBoolean("visiblebtn")) View.VISIBLE else View.GONE
    }
}
