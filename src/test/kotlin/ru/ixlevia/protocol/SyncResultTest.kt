/*
 * Checks that each SyncResult subtype corresponds to exactly one JSON text under its type key. It
 * does this by decoding the text and re-encoding the value.
 */
package ru.ixlevia.protocol

import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals

class SyncResultTest {
    @Test
    fun `each result kind round-trips under its type name`() {
        val results = mapOf(
            """{"type":"accepted","clientOperationId":"op-1","resultingQuantityMilli":3000}""" to
                SyncResult.Accepted("op-1", 3000),
            """{"type":"duplicate","clientOperationId":"op-2"}""" to SyncResult.Duplicate("op-2"),
            """{"type":"rejected","clientOperationId":"op-3","reason":"closed"}""" to SyncResult.Rejected("op-3", "closed"),
        )
        for ((json, result) in results) {
            assertEquals(result, Json.decodeFromString(SyncResult.serializer(), json))
            // The exact string comparison fixes the type key as the first field and the order of
            // the remaining fields.
            assertEquals(json, Json.encodeToString(SyncResult.serializer(), result))
        }
    }
}
