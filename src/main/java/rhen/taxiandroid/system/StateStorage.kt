/*
 * Holds whether the driver is checked on a stoyan; Session keeps it in step with the server.
 */
package rhen.taxiandroid.system

class StateStorage {

    var isCheckedOnStoyan = false
}
