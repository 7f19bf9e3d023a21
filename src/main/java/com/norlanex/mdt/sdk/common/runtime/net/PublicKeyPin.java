/*
 * Holds a public-key pin as Base64 text of a 32-byte SHA-256 digest, either computed from a
 * certificate's encoded public key or given as a string. Equality and hashing both use that text,
 * so pins built either way match when their text is identical.
 */
package com.norlanex.mdt.sdk.common.runtime.net;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

public final class PublicKeyPin {
    private final String pin;

    public PublicKeyPin(Certificate certificate) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Should never happen");
        }
        messageDigest.reset();
        // Base64.DEFAULT adds a trailing newline; trim removes it so both constructors yield
        // matching text.
        this.pin = Base64.encodeToString(messageDigest.digest(certificate.getPublicKey().getEncoded()), Base64.DEFAULT).trim();
    }

    public PublicKeyPin(String value) {
        // A SHA-256 digest is 32 bytes, so any other decoded length cannot be a valid pin.
        if (Base64.decode(value, Base64.DEFAULT).length != 32) {
            throw new IllegalArgumentException("Invalid pin: length is not 32 bytes");
        }
        this.pin = value.trim();
    }

    @Override
    public int hashCode() {
        return this.pin.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The comparison is on exact text, so two encodings that differ only inside the string are
        // unequal.
        return (obj instanceof PublicKeyPin) && obj.toString().equals(toString());
    }

    @Override
    public String toString() {
        return this.pin;
    }
}
