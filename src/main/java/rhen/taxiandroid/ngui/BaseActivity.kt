/*
 * Gives forms the Session and Settings that TaxiApplication holds, casting application on every
 * access.
 */
package rhen.taxiandroid.ngui

import android.app.Activity

import rhen.taxiandroid.system.Session
import rhen.taxiandroid.system.Settings

open class BaseActivity : Activity() {

    val session: Session
        get() = (application as TaxiApplication).session

    val settings: Settings
        get() = (application as TaxiApplication).settings
}
