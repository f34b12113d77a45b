// Stand-in: this form's content lies outside this code.
package rhen.taxiandroid.ngui

/**
 * Tests expect frmTemp to open this for states 6 and 12.
 */
class frmOrderAccept : BaseActivity()
