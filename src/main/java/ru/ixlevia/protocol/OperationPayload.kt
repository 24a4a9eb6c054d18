/*
 * Defines the closed set of operation payloads that kotlinx.serialization can encode and decode.
 * Each variant is a data class holding the documentId it applies to, plus fields specific to that
 * operation. Because the interface is sealed and every subtype is @Serializable with a
 * @SerialName, one polymorphic serializer covers all variants, and a when over OperationPayload
 * can be exhaustive.
 */
package ru.ixlevia.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface OperationPayload {

    /**
     * All optional fields default to null, so decoded input may leave them out.
     */
    @Serializable
    @SerialName("scan")
    data class Scan(
        val documentId: String,
        val productId: String,
        val quantityMilli: Long,
        val cellCode: String? = null,
        val lotCode: String? = null,
        val expiryOn: String? = null,
        val serialCode: String? = null,
        val packCode: String? = null,
        val packLevel: String? = null,
    ) : OperationPayload

    @Serializable
    @SerialName("complete")
    data class CompleteDocument(
        val documentId: String,
        val discrepancyReason: String? = null,
    ) : OperationPayload

    @Serializable
    @SerialName("line_note")
    data class LineNote(
        val documentId: String,
        val productId: String,
        val reason: String,
    ) : OperationPayload

    @Serializable
    @SerialName("scan_cis")
    data class ScanCis(
        val documentId: String,
        val raw: String,
        val kind: String,
        val parentRaw: String? = null,
    ) : OperationPayload

    @Serializable
    @SerialName("scan_alcohol_mark")
    data class ScanAlcoholMark(
        val documentId: String,
        val mark: String,
    ) : OperationPayload

    /**
     * When parentLevel or childLevel is missing from decoded input, BOX and UNIT are used.
     */
    @Serializable
    @SerialName("aggregate_pack")
    data class AggregatePack(
        val documentId: String,
        val parentCode: String,
        val childCode: String,
        val parentLevel: String = "BOX",
        val childLevel: String = "UNIT",
    ) : OperationPayload

    @Serializable
    @SerialName("seal_packing_list")
    data class SealPackingList(
        val documentId: String,
        val packageCode: String,
    ) : OperationPayload

    /** Разбор упаковки: отвязка дочернего кода. */
    @Serializable
    @SerialName("disaggregate_pack")
    data class DisaggregatePack(
        val documentId: String,
        val childCode: String,
    ) : OperationPayload

    /**
     * contentType defaults to image/jpeg; payloadBase64 may be null, leaving only the sha256.
     */
    @Serializable
    @SerialName("line_photo")
    data class LinePhoto(
        val documentId: String,
        val productId: String,
        val sha256: String,
        val contentType: String = "image/jpeg",
        val payloadBase64: String? = null,
    ) : OperationPayload
}
