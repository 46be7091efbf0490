/*
 * Encrypts strings to Base64 text and decrypts them back with AES in CBC mode with PKCS5 padding,
 * taking the key and the IV as strings. Each method checks its key first, and the lenient pair
 * also checks the IV. It then builds a SecretKeySpec, an IvParameterSpec and a Cipher for a single
 * operation. Failures are logged through LogUtils and become a null result, because catch-all
 * blocks catch every exception, including JCE errors. The lenient pair accepts keys of at least 16
 * characters and the strict pair only exactly 16. A round trip needs the same key, IV and charsets
 * on both sides.
 */
package com.cysario.fly.app.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */

public class AesUtility {

    /**
     * Fixes the key charset to UTF-8. The IV and the decrypted text still go through the platform
     * default charset.
     */
    public static String decryptAes(String encryptString, String keyString, String ivString) throws Exception {
        return decryptAesWithCharset(encryptString,keyString,ivString,"UTF-8");
    }

    /**
     * Returns the decrypted text, or null in any of these cases: the key is null or shorter than
     * 16 characters, the IV is null or empty, the Base64 is malformed, or decryption fails. A null
     * or empty charset encodes the key with the platform default instead.
     */
    public static String decryptAesWithCharset(String encryptString, String keyString, String ivString,String charset) throws Exception {
        try {
            byte[] encryptedByte = null;
            SecretKeySpec secretKey = null;
            IvParameterSpec ivParameterSpec = null;
            Cipher cipher = null;
            String message = null;
            if (keyString == null) {
                String log = "Decrypt Key不得為空";
                LogUtils.logAndRecordError(log);
                return null;
            } else if (keyString.length() < 16) {
                String log = "Decrypt Key長度要有16位";
                LogUtils.logAndRecordError(log);
                return null;
            } else if (ivString == null || ivString.length() <= 0) {
                String log = "Decrypt ivString不得為空";
                LogUtils.logAndRecordError(log);
                return null;
            } else {
                byte[] keyBytes;
                if (charset != null && !charset.equals("")) {
                    keyBytes = keyString.getBytes(charset);
                } else {
                    keyBytes = keyString.getBytes();
                }
                secretKey = new SecretKeySpec(keyBytes, "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ivParameterSpec = new IvParameterSpec(ivString.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                // Base64.DEFAULT accepts the line breaks that encryptAes emits. Malformed input
                // throws IllegalArgumentException, which the outer catch handles.
                encryptedByte = Base64.decode(encryptString, Base64.DEFAULT);
                if (encryptedByte == null) {
                    return null;
                } else {
                    try {
                        // A wrong key or IV, or altered data, normally shows up here as a padding
                        // failure, which the inner catch logs and turns into null.
                        encryptedByte = cipher.doFinal(encryptedByte);
                        if (encryptedByte == null) {
                            return null;
                        } else {
                            message = new String(encryptedByte);
                            return message;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Encodes the key as UTF-8 and the plaintext and IV with the platform default charset, then
     * returns DEFAULT Base64, which adds line breaks. For example, 5 plaintext bytes pad to one
     * 16-byte block and encode to 24 characters plus a trailing newline. Returns null on a
     * rejected key or IV or on any exception.
     */
    public static String encryptAes(String encryptString, String keyString, String ivString) {
        try {
            byte[] encryptedByte = null;
            SecretKeySpec secretKey = null;
            IvParameterSpec ivParameterSpec = null;
            Cipher cipher = null;
            String message = null;
            if (keyString == null) {
                String log = "Encrypt Key不得為空 key = " + keyString;
                LogUtils.logAndRecordError(log);
                return null;
            } else if (keyString.length() < 16) {
                String log = "Encrypt Key長度要有16位";
                LogUtils.logAndRecordError(log);
                return null;
            } else if (ivString == null || ivString.length() <= 0) {
                String log = "Decrypt ivString不得為空";
                LogUtils.logAndRecordError(log);
                return null;
            } else {
                secretKey = new SecretKeySpec(keyString.getBytes("UTF-8"), "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ivParameterSpec = new IvParameterSpec(ivString.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                encryptedByte = cipher.doFinal(encryptString.getBytes());
                message = new String(Base64.encode(encryptedByte, Base64.DEFAULT), "UTF-8");
                return message;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    public static String decryptAesStrict(String encryptString, String keyString, String ivString) throws Exception {
        return decryptAesStrictWithCharset(encryptString,keyString,ivString,"UTF-8");
    }

    /**
     * Follows the same flow as decryptAesWithCharset, but the key must be exactly 16 characters
     * and the IV is not checked. A null ivString throws at getBytes and is caught as null.
     */
    public static String decryptAesStrictWithCharset(String encryptString, String keyString, String ivString,String charset) throws Exception {
        try {
            byte[] encryptedByte = null;
            SecretKeySpec secretKey = null;
            IvParameterSpec ivParameterSpec = null;
            Cipher cipher = null;
            String message = null;
            if (keyString == null) {
                String log = "Decrypt Key不得為空";
                LogUtils.logAndRecordError(log);
                return null;
            } else if (keyString.length() != 16) {
                String log = "Decrypt Key長度要有16位";
                LogUtils.logAndRecordError(log);
                return null;
            } else {
                byte[] keyBytes;
                if (charset != null && !charset.equals("")) {
                    keyBytes = keyString.getBytes(charset);
                } else {
                    keyBytes = keyString.getBytes();
                }
                secretKey = new SecretKeySpec(keyBytes, "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ivParameterSpec = new IvParameterSpec(ivString.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                encryptedByte = Base64.decode(encryptString, Base64.DEFAULT);
                try {
                    encryptedByte = cipher.doFinal(encryptedByte);
                    message = new String(encryptedByte);
                    return message;
                } catch (Exception e) {
                    LogUtils.logException(e);
                    return null;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Strict counterpart of encryptAes: the key must be exactly 16 characters, and a null or
     * wrongly sized IV is left to fail inside the try, producing null.
     */
    public static String encryptAesStrict(String encryptString, String keyString, String ivString) {
        try {
            byte[] encryptedByte = null;
            SecretKeySpec secretKey = null;
            IvParameterSpec ivParameterSpec = null;
            Cipher cipher = null;
            String message = null;
            if (keyString == null) {
                String log = "Encrypt Key不得為空";
                LogUtils.logAndRecordError(log);
                return null;
            } else if (keyString.length() != 16) {
                String log = "Encrypt Key長度要有16位";
                LogUtils.logAndRecordError(log);
                return null;
            } else {
                secretKey = new SecretKeySpec(keyString.getBytes("UTF-8"), "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ivParameterSpec = new IvParameterSpec(ivString.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                encryptedByte = cipher.doFinal(encryptString.getBytes());
                message = new String(Base64.encode(encryptedByte, Base64.DEFAULT), "UTF-8");
                return message;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
