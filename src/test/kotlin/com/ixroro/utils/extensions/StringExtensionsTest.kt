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
}
