/*
 * Pairs an id string with an OperationPayload in a kotlinx-serializable data class.
 */
package ru.ixlevia.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SyncOperation(
    val clientOperationId: String,
    val payload: OperationPayload,
)
