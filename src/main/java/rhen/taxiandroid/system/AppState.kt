/*
 * Keeps the server's block state and incompatible-package list, which Session.load overwrites on
 * every load.
 */
package rhen.taxiandroid.system

import rhen.taxiandroid.comm.StateDescriptor

class AppState {

    /** Packages that block work while installed, in order. */
    var incompatiblePackages: List<PackageDescriptor> = emptyList()
    var blockState: StateDescriptor? = null

    class PackageDescriptor(val pkgName: String, val pkgDescr: String)
}
