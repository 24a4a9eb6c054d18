/*
 * Pins down the JSON form of SyncOperation. roundTrip encodes with the default Json, asserts that
 * decoding gives back an equal value, and returns the text for further checks. The payload is
 * polymorphic, and its subtype is named by a "type" key inside the payload object. The tests fix
 * the exact wire text of a scan, the type name of every payload kind, and the omission of default
 * values.
 */
package ru.ixlevia.protocol

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class SyncOperationTest {
    /**
     * Returning the encoded text lets each test assert on the wire format once the round trip has
     * passed.
     */
    private fun roundTrip(operation: SyncOperation): String {
        val json = Json.encodeToString(SyncOperation.serializer(), operation)
        assertEquals(operation, Json.decodeFromString(SyncOperation.serializer(), json))
        return json
    }

    @Test
    fun `scan operation round-trips as JSON`() {
        val json = roundTrip(SyncOperation("op-1", OperationPayload.Scan("d1", "p1", 1500, cellCode = "A-1")))
        // cellCode is written because it was set explicitly, and it follows the other fields in
        // constructor order.
        assertEquals(
            """{"clientOperationId":"op-1","payload":{"type":"scan","documentId":"d1","productId":"p1","quantityMilli":1500,"cellCode":"A-1"}}""",
            json,
        )
    }

    @Test
    fun `every payload kind is written under its type name`() {
        // Each key is the discriminator string expected on the wire for its payload kind.
        val kinds = mapOf(
            "scan" to OperationPayload.Scan("d", "p", 1),
            "complete" to OperationPayload.CompleteDocument("d", "short"),
            "line_note" to OperationPayload.LineNote("d", "p", "damaged"),
            "scan_cis" to OperationPayload.ScanCis("d", "raw", "UNIT", parentRaw = "box"),
            "scan_alcohol_mark" to OperationPayload.ScanAlcoholMark("d", "mark"),
            "aggregate_pack" to OperationPayload.AggregatePack("d", "parent", "child", parentLevel = "PALLET"),
            "seal_packing_list" to OperationPayload.SealPackingList("d", "pkg"),
            "disaggregate_pack" to OperationPayload.DisaggregatePack("d", "child"),
            "line_photo" to OperationPayload.LinePhoto("d", "p", "abc", "image/png", "AAAA"),
        )
        for ((type, payload) in kinds) {
            val json = roundTrip(SyncOperation("op-$type", payload))
            // The test reads payload.type from the parsed tree instead of matching substrings, so
            // field order cannot affect the check.
            val written = Json.parseToJsonElement(json).jsonObject["payload"]!!.jsonObject["type"]!!.jsonPrimitive.content
            assertEquals(type, written)
        }
    }

    @Test
    fun `default levels and content type are left out and restored`() {
        val json = roundTrip(SyncOperation("op-a", OperationPayload.AggregatePack("d", "parent", "child")))
        // The default Json skips properties that equal their defaults, so no key containing Level
        // is written when levels are not set.
        assertFalse("Level" in json)
        // contentType and the fifth LinePhoto argument are absent, so decoding must fill them from
        // their defaults; contentType becomes image/jpeg.
        val photo = """{"clientOperationId":"op-p","payload":{"type":"line_photo","documentId":"d","productId":"p","sha256":"abc"}}"""
        assertEquals(
            SyncOperation("op-p", OperationPayload.LinePhoto("d", "p", "abc", contentType = "image/jpeg")),
            Json.decodeFromString(SyncOperation.serializer(), photo),
        )
    }
}
