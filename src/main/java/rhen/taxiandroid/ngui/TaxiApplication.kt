/*
 * Creates the app-wide state holders once at startup for forms and tests.
 */
package rhen.taxiandroid.ngui

import android.app.Application

import rhen.taxiandroid.system.AppState
import rhen.taxiandroid.system.Session
import rhen.taxiandroid.system.Settings
import taxiserver.DispatchServer

class TaxiApplication : Application() {

    lateinit var appState: AppState
    lateinit var settings: Settings
    lateinit var session: Session

    override fun onCreate() {
        super.onCreate()
        appState = AppState()
        settings = Settings(this)
        // Session loads the server's state in its constructor and writes into app.appState, so
        // appState must be assigned first.
        session = Session(this, DispatchServer())
    }
}
