package com.ixroro.models.user

/**
 * E-mail opt-ins of the user: reminders (emailNotifications) and announcements (individualEmails).
 */
data class OptIns(
    val emailNotifications: Boolean,
    val individualEmails: Boolean,
)
