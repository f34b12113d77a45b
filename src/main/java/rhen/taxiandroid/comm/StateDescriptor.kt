/*
 * Pairs a state code with its sub-state; equality compares both fields.
 */
package rhen.taxiandroid.comm

data class StateDescriptor(val state: Int, val subState: Int)
