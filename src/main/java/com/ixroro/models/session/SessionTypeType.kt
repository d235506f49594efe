/*
 * Marks a session type value as a type or a subtype, keyed by a string form.
 */
package com.ixroro.models.session

enum class SessionTypeType(val type: String) {
   TYPE("type"),
   SUBTYPE("subtype");

   companion object {
      /**
       * Only the exact strings "type" and "subtype" parse; anything else throws.
       */
      fun toSessionTypeType(value: String): SessionTypeType {
         return when (value) {
            "subtype" -> SUBTYPE
            "type" -> TYPE
            else -> throw Exception("Session type type $value not supported")
         }
      }
   }
}
