/*
 * Pairs each session filter kind with its string, which toSessionFilterType parses back to the
 * same constant.
 */
package com.ixroro.models.session

enum class SessionFilterType(val type: String) {
   AUDIENCE("audience"),
   COMPANY("company"),
   GEO_AREA("geo_area"),
   SUBJECT("subject");

   companion object {
      /**
       * Matching is exact and case-sensitive, so "Subject" or any unlisted string throws.
       */
      fun toSessionFilterType(value: String): SessionFilterType {
         return when (value) {
            "subject" -> SUBJECT
            "company" -> COMPANY
            "audience" -> AUDIENCE
            "geo_area" -> GEO_AREA
            else -> throw Exception("Session filter type $value not supported")
         }
      }
   }
}
