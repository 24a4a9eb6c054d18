/*
 * Checks that ConnectorPairing.encode and parse agree with each other. It also checks that parse
 * returns null for each malformed input instead of producing a pairing.
 */
package ru.ixlevia.protocol

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ConnectorPairingTest {
    private val pairing = ConnectorPairing(url = "https://wms.local", tenant = "t1", system = "1c", secret = "s3")

    @Test
    fun `connector payload round-trips with its prefix or as bare JSON`() {
        val encoded = pairing.encode()
        // The encoded form is the wms1c: prefix followed by JSON with the fields in constructor
        // order, plus a trailing "v":1.
        assertEquals("""wms1c:{"url":"https://wms.local","tenant":"t1","system":"1c","secret":"s3","v":1}""", encoded)
        assertEquals(pairing, ConnectorPairing.parse(encoded))
        // Bare JSON without the prefix is accepted, and the unknown key x is ignored rather than
        // failing the parse.
        assertEquals(pairing, ConnectorPairing.parse("""{"url":"https://wms.local","tenant":"t1","system":"1c","secret":"s3","x":0}"""))
    }

    @Test
    fun `parse rejects blank text, unknown prefix, bad JSON, missing and blank fields`() {
        assertNull(ConnectorPairing.parse(""))
        // wms1: is the device prefix, so a connector payload under it must not parse.
        assertNull(ConnectorPairing.parse(pairing.encode().replace("wms1c:", "wms1:")))
        assertNull(ConnectorPairing.parse("wms1c:not json"))
        // The system key is missing here, so parse must reject it.
        assertNull(ConnectorPairing.parse("""{"url":"u","tenant":"t","secret":"s"}"""))
        assertNull(ConnectorPairing.parse("""{"url":"u","tenant":"t","system":"","secret":"s"}"""))
    }
}
