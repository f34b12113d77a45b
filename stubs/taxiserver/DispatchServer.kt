// Stand-in for the taxi dispatch server, which these machines lack: it holds this one driver's
// state, the service's rules and the stoyans in memory.
package taxiserver

import rhen.taxiandroid.comm.StateDescriptor
import rhen.taxiandroid.system.AppState.PackageDescriptor

class DispatchServer {

    var state = StateDescriptor(0, 0)
    var showFreeOrderStrict = false
    var useFinishDistrict = 1
    var blockState: StateDescriptor? = null
    var incompatiblePackages: List<PackageDescriptor> = emptyList()

    /** The crews' names standing on each stoyan index. */
    val crews = HashMap<Int, List<String>>()

    /** The stoyan index the driver is checked on, or null. */
    var stoyan: Int? = null
    val finishDistricts = HashSet<Int>()

    /** Drops a failed state: the driver is free again. */
    fun recover(): StateDescriptor {
        state = StateDescriptor(0, 0)
        return state
    }
}
