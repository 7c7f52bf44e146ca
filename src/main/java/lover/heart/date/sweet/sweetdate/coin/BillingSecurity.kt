/*
 * Checks that a string was signed by the holder of an RSA key, given as Base64 X.509 bytes. verify
 * rejects empty input and parses the key with parsePublicKey. It then hands the key to
 * verifySignature, which decodes the Base64 signature and runs a SHA1withRSA check over the
 * string's bytes. verifyPurchase wraps verify so that a key which fails to parse gives false. A
 * missing algorithm still escapes as a RuntimeException.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.text.TextUtils
import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

object BillingSecurity {
    private const val TAG = "IABUtil/Security"
    private var keyAlgorithm = "RSA"
    private var signatureAlgorithm = "SHA1withRSA"

    // Base64-encoded X.509 RSA public key used to check purchase signatures
    var publicKeyBase64 = "YOUR_BASE64_PUBLIC_KEY"
        private set

    // Returns false when any input is empty, otherwise checks the signature of signedData
    @Throws(IOException::class)
    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(
                signature
            )
        ) {
            return false
        }
        // A key whose bytes are not a valid X.509 spec throws IOException here, and malformed
        // Base64 throws IllegalArgumentException.
        val key = parsePublicKey(base64PublicKey)
        return verifySignature(key, signedData, signature)
    }

    // Same check as verify, but a key that cannot be parsed is a refusal instead of a throw
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean =
        try {
            verify(base64PublicKey, signedData, signature)
        } catch (e: IOException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }

    @Throws(IOException::class)
    private fun parsePublicKey(publicKeyBase64: String): PublicKey {
        // The algorithm names are fixed, so NoSuchAlgorithmException is rethrown unchecked rather
        // than treated as a bad key.
        return try {
            val decodedKey = Base64.decode(publicKeyBase64, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(keyAlgorithm)
            keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }
    }

    private fun verifySignature(
        key: PublicKey,
        signedData: String,
        signature: String
    ): Boolean {
        val signatureBytes: ByteArray
        try {
            // Signature text that is not valid Base64 counts as a failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        try {
            val signatureAlgorithm1 = Signature.getInstance(signatureAlgorithm)
            signatureAlgorithm1.initVerify(key)
            // Kotlin's toByteArray uses UTF-8, so the signer must have signed the UTF-8 bytes of
            // the same string.
            signatureAlgorithm1.update(signedData.toByteArray())
            if (!signatureAlgorithm1.verify(signatureBytes)) {
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
        } catch (e: SignatureException) {
        }
        // A rejected key or a signature error falls through to here and yields false.
        return false
    }
}
