package rhen.taxiandroid.system

/** The service's rules as the server sends them. */
class Prefs(val showFreeOrderStrict: Boolean, val useFinishDistrict: Int)
