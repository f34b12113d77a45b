/*
 * Routes a client state and substate to the screen that handles them. onCreate takes the pair from
 * the launch extras, or, when there are none, from the session's pending states. showFormForState
 * then starts the matching activity, or returns false so that frmTemp shows its own frmtemp
 * layout. For state 0 it also starts a background scan of installed packages against the app's
 * incompatible-package list. The scan stores its result in session.incompatiblePackage and calls
 * refreshState when the detected package has changed.
 */
package rhen.taxiandroid.ngui

import android.content.Intent
import android.os.Bundle

import lime.taxi.driver.vlad41.R

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import rhen.taxiandroid.comm.StateDescriptor
import rhen.taxiandroid.system.AppState.PackageDescriptor

class frmTemp : BaseActivity() {

    private var stateCode = 0
    private var subStateCode = 0
    private val log: Logger = LoggerFactory.getLogger(frmTemp::class.java)

    /**
     * Runs on a worker thread. It always stores the new result and refreshes only on a change: old
     * null and new present, or the reverse, or two packages with different pkgName. The same
     * pkgName found twice causes no refresh.
     */
    private fun detectBlockingPackage() {
        val packageInstalled = findAppPackage()
        val packageInstalledOld = session.incompatiblePackage
        session.incompatiblePackage = packageInstalled
        if ((packageInstalledOld == null) != (packageInstalled == null)
                || (packageInstalledOld != null && packageInstalled != null && packageInstalledOld.pkgName != packageInstalled.pkgName)) {
            log.debug("CatchError 18 OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)
            session.refreshState()
        }
    }

    /**
     * Returns the first entry of incompatiblePackages, in list order, that is installed. The list
     * order therefore sets priority when several match. An empty list returns null without
     * querying the package manager.
     */
    private fun findAppPackage(): PackageDescriptor? {
        var result: PackageDescriptor? = null
        val taxiApp = applicationContext as TaxiApplication
        val taxiPackages = taxiApp.appState.incompatiblePackages
        if (taxiPackages.size == 0) return result
        val packages = packageManager.getInstalledPackages(0)
        out@ for (taxiPackage in taxiPackages) {
            for (pack in packages) {
                if (pack == null) continue
                log.debug("packageName=" + pack.packageName)
                if (taxiPackage.pkgName == pack.packageName) {
                    log.debug("MATCH")
                    result = taxiPackage
                    // The labeled break leaves both loops at the first match.
                    break@out
                }
            }
        }
        return result
    }

    /**
     * Returns true when it started another activity, and false when frmTemp should show its own
     * layout. frmTemp is not finished except in the -1 branch.
     */
    private fun showFormForState(newState: Int, newSubState: Int): Boolean {
        log.debug("CatchError frmTemp show form OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState + ",NewState = " + newState + ",NewSubState = " + newSubState)
        var showOrRunActivityForState = true
        val taxiApp = applicationContext as TaxiApplication
        when (newState) {
            -5 -> {
                // PARAM_AUTO_RUN is the only difference from the -2 branch, which opens the same
                // screen.
                val intent2 = Intent(this, frmGPSMeter::class.java).putExtra(frmGPSMeter.PARAM_AUTO_RUN, true)
                startActivity(intent2)
            }

            -4 -> {
                // nothing to open for this state, so frmTemp shows its own layout
                showOrRunActivityForState = false
            }

            -2 -> {
                val intent2 = Intent(this, frmGPSMeter::class.java)
                startActivity(intent2)
            }

            -1 -> {
                finish()
                showOrRunActivityForState = false
            }

            0 -> {
                object : Thread() {
                    override fun run() {
                        detectBlockingPackage()
                    }
                }.start()
                // Opens the block screen only when both appState.blockState and
                // session.incompatiblePackage are non-null; otherwise it opens the stoyan list in
                // a new task.
                if (taxiApp.appState.blockState != null && session.incompatiblePackage != null) {
                    val appPackage = session.incompatiblePackage!!
                    val intent10 = Intent(this, frmBlockByState::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("pkgname", appPackage.pkgName)
                            .putExtra("appname", appPackage.pkgDescr)
                    startActivity(intent10)
                } else {
                    val intent2 = Intent(this, frmStoyanList::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent2)
                }
            }

            1, 2, 3, 4, 5 -> {
                val intent3 = Intent(this, frmBlockByState::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent3)
            }

            // State 6 depends on the substate. Substate 0 calls recoverState, and it and any
            // unlisted substate fall back to frmTemp's own layout.
            6 -> when (newSubState) {
                0 -> {
                    log.debug("CatchError FAIL!!  OldState = " + session.clientState.state + ",OldSubState = " + session.clientState.subState)
                    session.recoverState()
                    showOrRunActivityForState = false
                }

                6, 7 -> {
                    val intent11 = Intent(this, frmOrderAccept::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent11)
                }

                8, 9 -> {
                    val intent6 = Intent(this, frmGPSMeter::class.java)
                    startActivity(intent6)
                }

                else -> showOrRunActivityForState = false
            }

            11 -> {
                val intent10 = Intent(this, frmBlockByState::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent10)
                // The notification is sent after the block screen has been started.
                session.reservNotifier.notifyPreAuth()
            }

            12, 121 -> {
                val intent8 = Intent(this, frmOrderAccept::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent8)
            }

            13, 131 -> {
                val intent9 = Intent(this, frmReservOrderConfirm::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent9)
            }

            15, 17, 151 -> {
                val intent14 = Intent(this, frmBlockByState::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent14)
            }

            else -> showOrRunActivityForState = false
        }
        return showOrRunActivityForState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.debug("onCreate")
        val b = intent.extras
        if (b != null) {
            // getInt returns 0 for missing keys, so extras without these keys route as state 0,
            // substate 0.
            stateCode = b.getInt("stateclient")
            subStateCode = b.getInt("substateclient")
        } else {
            // With no extras, it takes the next pending state. An empty queue logs an error and
            // closes without routing.
            val newState: StateDescriptor? = session.pendingStates.poll()
            if (newState == null) {
                log.error("notFound pendingState")
                finish()
                return
            } else {
                stateCode = newState.state
                subStateCode = newState.subState
            }
        }
        log.debug("CatchError 26 newState = $stateCode, newSubstate = $subStateCode")
        if (!showFormForState(stateCode, subStateCode)) setContentView(R.layout.frmtemp)
    }

    /**
     * Only logs; it does not re-read the new intent, so its extras do not change the route.
     */
    override fun onNewIntent(intent: Intent) {
        log.debug("onNewIntent")
        super.onNewIntent(intent)
    }
}
