package ru.ixlevia.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Данные привязки устройства для QR-кода и deep-link'а.
 * QR содержит строку `wms1:<JSON>`; deep-link — `wms://pair?...`.
 */
@Serializable
data class DevicePairing(
    val url: String,
    val tenant: String,
    val hardwareId: String,
    val secret: String,
    val v: Int = 1,
) {
    /** Канонический payload для QR: `wms1:<json>`. */
    fun encode(): String = PREFIX + json.encodeToString(serializer(), this)

    companion object {
        const val PREFIX = "wms1:"

        private val json = Json {
            ignoreUnknownKeys = true
            // encodeDefaults keeps v in the payload even at its default of 1, and
            // ignoreUnknownKeys lets payloads with extra fields still parse.
            encodeDefaults = true
        }

        /**
         * Разобрать отсканированную строку: `wms1:<json>`, `{...}` или `wms://pair?...`.
         * Возвращает null, если строка не распознана или поля неполные.
         */
        fun parse(raw: String): DevicePairing? {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            val body = when {
                trimmed.startsWith(PREFIX) -> trimmed.removePrefix(PREFIX)
                trimmed.startsWith("{") -> trimmed
                trimmed.startsWith("wms://pair?") -> queryToJson(trimmed.removePrefix("wms://pair?"))
                else -> return null
            }
            // Malformed JSON or a missing required field makes decoding throw, and runCatching
            // turns that into null.
            val parsed = runCatching { json.decodeFromString(serializer(), body) }.getOrNull() ?: return null
            // A query missing secret reaches here as "" from queryToJson and is rejected, so
            // incomplete links fail instead of yielding empty fields.
            return parsed.takeIf {
                it.url.isNotBlank() && it.tenant.isNotBlank() && it.hardwareId.isNotBlank() && it.secret.isNotBlank()
            }
        }

        /** query-параметры deep-link'а (`url=..&tenant=..&hardwareId|hw=..&secret=..`) → JSON. */
        private fun queryToJson(query: String): String {
            val params = query.split("&")
                .mapNotNull { part ->
                    val eq = part.indexOf('=')
                    // Parts with no '=' or an empty key are dropped, and for a repeated key toMap
                    // keeps the last value.
                    if (eq <= 0) null else decode(part.substring(0, eq)) to decode(part.substring(eq + 1))
                }
                .toMap()
            val pairing = DevicePairing(
                url = params["url"] ?: "",
                tenant = params["tenant"] ?: "",
                hardwareId = params["hardwareId"] ?: params["hw"] ?: "",
                secret = params["secret"] ?: "",
            )
            return json.encodeToString(serializer(), pairing)
        }

        /** Минимальное URL-decode: `+` → пробел, `%XX` → байты UTF-8. */
        private fun decode(value: String): String {
            val sb = StringBuilder()
            val bytes = mutableListOf<Byte>()
            var i = 0
            fun flush() {
                if (bytes.isNotEmpty()) {
                    sb.append(bytes.toByteArray().decodeToString())
                    bytes.clear()
                }
            }
            while (i < value.length) {
                val c = value[i]
                when {
                    c == '+' -> { flush(); sb.append(' '); i++ }
                    // A '%' needs two more characters after it, so a trailing "%4" stays literal.
                    c == '%' && i + 2 < value.length -> {
                        val hex = value.substring(i + 1, minOf(i + 3, value.length))
                        val b = hex.toIntOrNull(16)
                        // For "%C3%A9" both bytes are collected before flush decodes them
                        // together, giving one UTF-8 character rather than two garbled ones.
                        if (b != null) { bytes.add(b.toByte()); i += 3 } else { flush(); sb.append(c); i++ }
                    }
                    else -> { flush(); sb.append(c); i++ }
                }
            }
            // Emits any bytes still pending when the input ends with an escape.
            flush()
            return sb.toString()
        }
    }
}
