package app.util2;

import kf.Encryptor;

/** Encrypts and decrypts a value with a given key; null when it can't. */
public final class KeyedCipher {

    private KeyedCipher() {
    }

    public static String encrypt(String value, String key) {
        try {
            return new Encryptor().encrypt(value, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String value, String key) {
        try {
            return new Encryptor().decrypt(value, key);
        } catch (Exception e) {
            return null;
        }
    }
}
