package ru.ixlevia.protocol

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DevicePairingTest {
    private val pairing = DevicePairing(url = "https://wms.local", tenant = "t1", hardwareId = "hw-1", secret = "s3")

    @Test
    fun `QR payload round-trips with its prefix or as bare JSON`() {
        val encoded = pairing.encode()
        assertEquals(
            """wms1:{"url":"https://wms.local","tenant":"t1","hardwareId":"hw-1","secret":"s3","v":1}""",
            encoded,
        )
        assertEquals(pairing, DevicePairing.parse(encoded))
        // Surrounding spaces and the newline are trimmed before the bare JSON is read.
        assertEquals(pairing, DevicePairing.parse("  " + encoded.removePrefix(DevicePairing.PREFIX) + "\n"))
    }

    @Test
    fun `parse rejects blank text, unknown prefix, bad JSON, missing and blank fields`() {
        assertNull(DevicePairing.parse("   "))
        // Prefix matching is case sensitive, so upper-case WMS1: is rejected.
        assertNull(DevicePairing.parse("WMS1:" + pairing.encode().removePrefix(DevicePairing.PREFIX)))
        assertNull(DevicePairing.parse("wms1:{\"url\":"))
        assertNull(DevicePairing.parse("""{"url":"u","tenant":"t","secret":"s"}"""))
        assertNull(DevicePairing.parse("""{"url":"u","tenant":" ","hardwareId":"h","secret":"s"}"""))
        // A deep link without secret yields null, just like JSON with a missing field.
        assertNull(DevicePairing.parse("wms://pair?url=u&tenant=t&hw=h"))
    }

    @Test
    fun `deep link is read into a pairing`() {
        assertEquals(
            pairing,
            DevicePairing.parse("wms://pair?url=https%3A%2F%2Fwms.local&tenant=t1&hardwareId=hw-1&secret=s3"),
        )
    }

    @Test
    fun `deep link takes the hw alias and decodes plus and percent escapes`() {
        // The hw key is accepted in place of hardwareId, + becomes a space, and UTF-8 percent
        // escapes are decoded. The incomplete %4 at the end is kept as literal text rather than
        // failing the parse.
        val parsed = DevicePairing.parse("wms://pair?url=u&tenant=%D0%A1%D0%BA%D0%BB%D0%B0%D0%B4+1&hw=h&secret=ab%4")
        assertEquals(DevicePairing(url = "u", tenant = "Склад 1", hardwareId = "h", secret = "ab%4"), parsed)
    }
}
