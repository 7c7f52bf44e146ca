/*
 * Computes MD5 hashes of strings and returns them as lowercase hex. md5 builds a digest through
 * getMessageDigest, hashes the string's bytes and passes the result to toHex.
 */
package lover.heart.date.sweet.sweetdate.utils

import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Util   {
    private var algorithm = "MD5"

    private val BUFFER_SIZE = 128 * 1024

    fun getMessageDigest(algorithm: String): MessageDigest {
        try {
            return MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            // The checked exception is rethrown as a RuntimeException that carries only its
            // message.
            throw RuntimeException(e.message)
        }

    }

    @Throws(IOException::class)
    fun md5(s: String?): String? {
        if (s == null)
            // A null input gives null instead of a hash.
            return null
        val digest = getMessageDigest(algorithm)
        // Kotlin's toByteArray uses UTF-8 by default, so the same text gives the same hash on
        // every device.
        digest.update(s.toByteArray())
        val messageDigest = digest.digest()
        return toHex(messageDigest)
    }

    private fun toHex(digest: ByteArray): String {
        // The signum of 1 makes the number non-negative, and %032x pads with leading zeros, so a
        // 16-byte digest always becomes exactly 32 hex characters.
        return String.format("%032x", BigInteger(1, digest))

    }


}
