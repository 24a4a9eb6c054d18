/*
 * Models the outcome for one client operation as one of three serializable cases, each keyed by
 * clientOperationId and told apart when encoded by its SerialName discriminator.
 */
package ru.ixlevia.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface SyncResult {
    val clientOperationId: String

    /**
     * A missing resultingQuantityMilli field decodes as null through its default.
     */
    @Serializable
    @SerialName("accepted")
    data class Accepted(
        override val clientOperationId: String,
        val resultingQuantityMilli: Long? = null,
    ) : SyncResult

    @Serializable
    @SerialName("duplicate")
    data class Duplicate(
        override val clientOperationId: String,
    ) : SyncResult

    @Serializable
    @SerialName("rejected")
    data class Rejected(
        override val clientOperationId: String,
        val reason: String,
    ) : SyncResult
}
