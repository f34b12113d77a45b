// Stand-in: this form's content lies outside this code.
package rhen.taxiandroid.ngui

class frmGPSMeter : BaseActivity() {

    companion object {
        /**
         * Boolean extra; tests expect frmTemp to set it true for state -5.
         */
        const val PARAM_AUTO_RUN = "autorun"
    }
}
