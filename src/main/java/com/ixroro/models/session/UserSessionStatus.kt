/*
 * Lists the statuses a user can hold for a session, each with its string form; parsing never
 * throws.
 */
package com.ixroro.models.session

enum class UserSessionStatus(val status: String) {
   ATTENDING("attending"),
   FREE("free"),
   NOT_ATTENDING("not attending"),
   WAITLISTED("waitlisted"),
   UNKNOWN("unknown");

   companion object {
      /**
       * Any unmatched string, "unknown" included, falls to UNKNOWN; "not attending" must keep its
       * space.
       */
      fun toUserSessionStatus(status: String): UserSessionStatus {
         return when (status) {
            "not attending" -> NOT_ATTENDING
            "attending" -> ATTENDING
            "free" -> FREE
            "waitlisted" -> WAITLISTED
            else -> UNKNOWN
         }
      }
   }
}
