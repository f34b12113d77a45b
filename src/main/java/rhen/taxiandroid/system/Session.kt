/*
 * Wraps the dispatch server: load copies its rules, block state, package list, stoyan check and
 * current state into Prefs, AppState and StateStorage and queues that state. showState starts
 * frmTemp, which takes the queued state. Stoyan, finish-district and crew calls go straight to the
 * server.
 */
package rhen.taxiandroid.system

import android.content.Intent
import android.widget.Toast
import java.util.concurrent.ConcurrentLinkedQueue

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import rhen.taxiandroid.comm.StateDescriptor
import rhen.taxiandroid.ngui.TaxiApplication
import rhen.taxiandroid.ngui.frmTemp
import taxiserver.DispatchServer

/**
 * The driver's session with the dispatch server. It loads the server's state on creation (the
 * driver's login) and queues it, so the next frmTemp opens the form for it.
 */
class Session(private val app: TaxiApplication, val server: DispatchServer) {

    private val log: Logger = LoggerFactory.getLogger(Session::class.java)

    lateinit var clientState: StateDescriptor
    /**
     * This is a concurrent queue because refreshState may run off the main thread while frmTemp
     * polls it; every load adds one entry, so repeated loads leave duplicates until they are
     * taken.
     */
    val pendingStates = ConcurrentLinkedQueue<StateDescriptor>()
    var incompatiblePackage: AppState.PackageDescriptor? = null
    val stateStorage = StateStorage()
    lateinit var prefs: Prefs
    val reservNotifier = ReservNotifier(app)

    init {
        // This runs inside the constructor, so app.appState must already exist.
        load()
    }

    private fun load() {
        prefs = Prefs(server.showFreeOrderStrict, server.useFinishDistrict)
        app.appState.blockState = server.blockState
        app.appState.incompatiblePackages = server.incompatiblePackages
        // The flag is derived from the server: it is true exactly when the server holds a stoyan
        // index.
        stateStorage.isCheckedOnStoyan = server.stoyan != null
        clientState = server.state
        pendingStates.add(clientState)
    }

    private fun showState() {
        // NEW_TASK is needed to start an activity from the application context.
        app.startActivity(Intent(app, frmTemp::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Loads the state again and lets frmTemp dispatch it. Works off the main thread too. */
    fun refreshState() {
        log.debug("refreshState")
        load()
        showState()
    }

    /**
     * Queues the recovered state without reloading, so prefs and the block state stay as last
     * loaded.
     */
    fun recoverState() {
        val state = server.recover()
        log.debug("recoverState newState = " + state.state + ",newSubState = " + state.subState)
        pendingStates.add(state)
        showState()
    }

    fun checkOnStoyan(idx: Int) {
        server.stoyan = idx
        stateStorage.isCheckedOnStoyan = true
    }

    fun uncheckFromStoyan() {
        server.stoyan = null
        stateStorage.isCheckedOnStoyan = false
    }

    fun setFinishDistrict(idx: Int) {
        // finishDistricts is a set, so adding the same index twice has no effect.
        server.finishDistricts.add(idx)
    }

    fun removeFinishDistrict(idx: Int) {
        server.finishDistricts.remove(idx)
    }

    fun requestEkips(idx: Int, name: String) {
        // An index with no crews shows just the name and a colon; two crews on Вокзал give
        // "Вокзал: Иванов, Петров".
        val crews = server.crews[idx] ?: emptyList()
        Toast.makeText(app, name + ": " + crews.joinToString(", "), Toast.LENGTH_LONG).show()
    }
}
