package com.rallerex.roktobondhu.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager

object SmsHelper {

    /**
     * The emergency request text; the contact and map link lines appear only when given.
     */
    fun buildSmsMessage(
        bloodGroup: String,
        hospital: String,
        locationText: String,
        emergencyContact: String?,
        mapLink: String?
    ): String = buildString {
        append("URGENT: $bloodGroup blood needed at $hospital, $locationText.")
        if (emergencyContact != null) append("\nContact: $emergencyContact")
        if (mapLink != null) append("\nMap: $mapLink")
        append("\n- RoktoBondhu")
    }

    /**
     * Opens the SMS app with the message; a null number lets the user pick the recipient there.
     */
    fun buildSmsIntent(
        phoneNumber: String?,
        bloodGroup: String,
        hospital: String,
        locationText: String,
        emergencyContact: String?,
        mapLink: String?
    ): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${phoneNumber.orEmpty()}"))
        .putExtra("sms_body", buildSmsMessage(bloodGroup, hospital, locationText, emergencyContact, mapLink))

    /**
     * Sends the message to every number, in parts when it does not fit one SMS; the result holds
     * the number of recipients.
     */
    fun sendSms(context: Context, phoneNumbers: List<String>, message: String): Result<Int> = runCatching {
        val smsManager = context.getSystemService(SmsManager::class.java) ?: SmsManager.getDefault()
        val parts = smsManager.divideMessage(message)
        phoneNumbers.forEach { number ->
            if (parts.size > 1) smsManager.sendMultipartTextMessage(number, null, parts, null, null)
            else smsManager.sendTextMessage(number, null, message, null, null)
        }
        phoneNumbers.size
    }
}
