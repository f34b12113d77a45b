/*
 * Starts frmTemp with FLAG_ACTIVITY_CLEAR_TOP so the state routing runs again, then finishes
 * itself.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle

import lime.taxi.driver.vlad41.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class frmToMainForm : BaseActivity() {

    private val log: Logger = LoggerFactory.getLogger(frmToMainForm::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.debug("onCreate")
        // No extras are passed, so frmTemp reads its state from the session's pending queue.
        val intent2 = Intent(this, frmTemp::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent2)
        setContentView(R.layout.frmtomainform)
        finish()
    }

}
