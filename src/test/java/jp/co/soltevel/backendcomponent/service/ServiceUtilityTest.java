/*
 * Checks the hashing and random-string helpers of ServiceUtility. Digests come back as lowercase
 * hex, and the salted SHA-512 hashes the salt followed by the text. A null or empty text or salt
 * yields null rather than a hash. Random strings have the requested length and use only ASCII
 * letters and digits.
 */
package jp.co.soltevel.backendcomponent.service;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class ServiceUtilityTest {

    @Test
    void digestsAsHex() throws Exception {
        // Lowercase hex of the SHA-256 digest of "abc": 64 characters for 32 bytes.
        assertThat(ServiceUtility.encodeSha256("abc")).isEqualTo("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
        // 128 hex characters for the 64 bytes of SHA-512.
        assertThat(ServiceUtility.encodeSha512("abc")).isEqualTo("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
        // The salt comes first: salt "a" with text "bc" hashes "abc".
        assertThat(ServiceUtility.encodeSha512("bc", "a")).isEqualTo(ServiceUtility.encodeSha512("abc"));
        // Swapping the parts hashes "bca", so the result differs.
        assertThat(ServiceUtility.encodeSha512("a", "bc")).isNotEqualTo(ServiceUtility.encodeSha512("abc"));
    }

    @Test
    void emptyTextOrSaltGivesNull() throws Exception {
        assertThat(ServiceUtility.encodeSha256("")).isNull();
        assertThat(ServiceUtility.encodeSha512(null)).isNull();
        assertThat(ServiceUtility.encodeSha512("abc", "")).isNull();
        assertThat(ServiceUtility.encodeSha512("", "salt")).isNull();
    }

    @Test
    void randomStringsAreAlphanumeric() {
        // Two calls give different 64-character strings, so the result is not fixed.
        assertThat(ServiceUtility.getRandomString(64)).matches("[A-Za-z0-9]{64}").isNotEqualTo(ServiceUtility.getRandomString(64));
        // Length 0 gives an empty string, not null.
        assertThat(ServiceUtility.getRandomString(0)).isEmpty();
    }
}
