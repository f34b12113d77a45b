// Stand-in for the logging library p.b, which no registry serves: c.i(SomeClass::class.java) gives a b
// that hands its messages on to android.util.Log, tagged with the class's simple name.
package p.b

import android.util.Log

class b(private val tag: String) {

    fun g(msg: String) {
        Log.d(tag, msg)
    }

    fun error(msg: String) {
        Log.e(tag, msg)
    }
}

object c {

    fun i(cls: Class<*>): b = b(cls.simpleName)
}
