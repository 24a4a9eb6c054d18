/*
 * Runs the protocol from a caller's side. Each argument is tried first as a device pairing and
 * then as a connector pairing. After that, one scan operation is encoded to JSON, and a fixed
 * server reply is decoded into a SyncResult; every result is printed.
 */
import kotlinx.serialization.json.Json
import ru.ixlevia.protocol.ConnectorPairing
import ru.ixlevia.protocol.DevicePairing
import ru.ixlevia.protocol.OperationPayload
import ru.ixlevia.protocol.SyncOperation
import ru.ixlevia.protocol.SyncResult

/**
 * Пример вызывающей стороны: разбирает отсканированные строки из аргументов,
 * затем кодирует операцию синхронизации и декодирует ответ сервера.
 */
fun main(args: Array<String>) {
    for (scanned in args) {
        // The elvis chain only tries ConnectorPairing when DevicePairing.parse returns null, so a
        // string accepted as a device pairing is never read as a connector pairing.
        val pairing: Any? = DevicePairing.parse(scanned) ?: ConnectorPairing.parse(scanned)
        println("$scanned -> ${pairing ?: "neither a device nor a connector pairing"}")
    }

    val operation = SyncOperation(
        clientOperationId = "op-1",
        payload = OperationPayload.Scan(documentId = "doc-1", productId = "p-1", quantityMilli = 2000),
    )
    println(Json.encodeToString(SyncOperation.serializer(), operation))

    // The "type" field selects the SyncResult subtype, so this text decodes as the accepted result
    // carrying op-1.
    val reply = """{"type":"accepted","clientOperationId":"op-1","resultingQuantityMilli":2000}"""
    println(Json.decodeFromString(SyncResult.serializer(), reply))
}
