/*
 * Republishes view ids from R so forms and tests look views up through one object.
 */
package rhen.taxiandroid.ngui

import lime.taxi.driver.vlad41.R

object ResourceIds {
    val txtItemName = R.id.txtItemName
    val btnCheck = R.id.btnCheck
    val btnCheckFinish = R.id.btnCheckFinish
    val txtText = R.id.txtText
    val btnOk = R.id.btnOk
}
