/*
 * Posts a high-importance notification on the reserv channel and creates that channel first on
 * each call; NotificationChannel needs API 26 or later.
 */
package rhen.taxiandroid.system

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import lime.taxi.driver.vlad41.R

class ReservNotifier(private val context: Context) {

    private val channelId = "reserv"

    fun notifyPreAuth() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add a second channel.
        manager.createNotificationChannel(NotificationChannel(channelId, "Предварительные заказы", NotificationManager.IMPORTANCE_HIGH))
        val notification = Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.accept)
                .setContentTitle("Предварительный заказ")
                .setContentText("Предварительный заказ ожидает подтверждения")
                .build()
        // The fixed id 1 means a repeat call replaces the shown notification instead of adding
        // another.
        manager.notify(1, notification)
    }
}
