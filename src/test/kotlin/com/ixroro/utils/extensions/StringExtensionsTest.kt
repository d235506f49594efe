/*
 * Checks two string helpers. One is a CSV round trip that drops empty entries and turns an empty
 * or null input into an empty list. The other reads start and end timestamps from "start|end"
 * text, where a missing or non-numeric end gives Long.MIN_VALUE.
 */
package com.ixroro.utils.extensions

import org.junit.Assert.assertEquals
import org.junit.Test

class StringExtensionsTest {

    @Test
    fun csvRoundTripKeepsEntriesAndDropsEmptyOnes() {
        val values = listOf("Keynote", "Workshop", "Q&A")
        assertEquals(values, values.toCsvString().csvToList())
        assertEquals(listOf("a", "b"), "a,,b".csvToList())
        assertEquals(emptyList<String>(), emptyList<String>().toCsvString().csvToList())
        assertEquals(emptyList<String>(), null.csvToList())
    }

    @Test
    fun timeStampsFallBackToTheSentinel() {
        assertEquals(1500L to 1800L, "1500|1800".getStartTimeStamp() to "1500|1800".getEndTimeStamp())
        assertEquals(Long.MIN_VALUE, "1500".getEndTimeStamp())
        assertEquals(Long.MIN_VALUE, "1500|later".getEndTimeStamp())
    }
}
