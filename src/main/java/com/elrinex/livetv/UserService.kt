/*
 * Receives Firebase Cloud Messaging callbacks: incoming messages are only printed, while each
 * refreshed registration token is printed and then stored in Push.firebaseToken for later use.
 */
package com.elrinex.livetv

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvirex.Push

class UserService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        println("RemoteMessage: $message")

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        println("onNewToken: $token")
        Push.firebaseToken = token
    }
}
