package ru.ixlevia.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Пейлоад QR-привязки к коннектору: URL/tenant/system/secret.
 *
 * Формат: `wms1c:` + JSON с этими полями.
 */
@Serializable
data class ConnectorPairing(
    val url: String,
    val tenant: String,
    val system: String,
    val secret: String,
    val v: Int = 1,
) {
    fun encode(): String = PREFIX + json.encodeToString(serializer(), this)

    companion object {
        const val PREFIX = "wms1c:"

        private val json = Json {
            // Extra keys in a payload are skipped instead of failing the parse.
            ignoreUnknownKeys = true
            // Without this, the default v = 1 would be left out of encode() output.
            encodeDefaults = true
        }

        /**
         * Принимает и полный `wms1c:<json>`, и «голый» JSON `{...}`. Возвращает
         * null, если строка не похожа на пейлоад, не парсится в JSON с обязательными
         * полями или одно из них пустое.
         */
        fun parse(raw: String): ConnectorPairing? {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            val body = when {
                // The prefix match is case-sensitive.
                trimmed.startsWith(PREFIX) -> trimmed.removePrefix(PREFIX)
                trimmed.startsWith("{") -> trimmed
                else -> return null
            }
            // Malformed JSON or a missing required field throws inside decoding; that becomes null
            // here, and an absent v falls back to 1.
            val parsed = runCatching { json.decodeFromString(serializer(), body) }.getOrNull()
                ?: return null
            return parsed.takeIf {
                it.url.isNotBlank() && it.tenant.isNotBlank() &&
                    it.system.isNotBlank() && it.secret.isNotBlank()
            }
        }
    }
}
