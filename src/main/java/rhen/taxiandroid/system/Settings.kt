/*
 * Reads buttonIconPosition from the default shared preferences on every access, giving 0 when it
 * is unset.
 */
package rhen.taxiandroid.system

import android.content.Context
import android.preference.PreferenceManager

class Settings(private val context: Context) {

    val buttonIconPosition: Int
        get() = PreferenceManager.getDefaultSharedPreferences(context).getInt("buttonIconPosition", 0)
}
