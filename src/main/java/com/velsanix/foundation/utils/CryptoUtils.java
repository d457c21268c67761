/*
 * Encrypts and decrypts bytes, strings, streams, single files and whole directory trees with AES
 * in CBC mode with PKCS5 padding, optionally combined with compression through ZipUtils. The
 * string, stream and file helpers all take their key from getKey and their IV from the same
 * constant string, so their output can be reversed only with that same key text. Strings travel as
 * uppercase hex. Directories are walked recursively and mirrored into a destination tree, with
 * compression applied before encryption and removed after decryption. Failures are swallowed: the
 * stream and string helpers return null, and the file helpers print the stack trace.
 */
package com.velsanix.foundation.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Reads as many bytes as available() reports, in a single read, decrypts them and, when
     * decompress is true, inflates the plaintext with ZipUtils. Returns null on any exception.
     */
    public static InputStream decryptStream(InputStream decryptStringInputStream,
                                            boolean decompress) {
        try {
            byte[] byteArray = new byte[decryptStringInputStream
                    .available()];
            decryptStringInputStream.read(byteArray);
            if (decompress) {
                byte[] decompressedBytes = ZipUtils.decompressBytes(decrypt(byteArray,
                        getKey()));
                return new ByteArrayInputStream(decompressedBytes);
            } else {
                byte[] decryptedLayoutBytes = decrypt(byteArray,
                        getKey());
                return new ByteArrayInputStream(
                        decryptedLayoutBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors the tree under assetsPath into destPath, decrypting each regular file to the same
     * relative name and recursing into subdirectories. Files whose name contains .DS_Store are
     * skipped, and assetsPath must be an existing directory.
     */
    private static void decryptDirectory(String assetsPath, String destPath,
                                         boolean isCompress) {
        File file = new File(assetsPath);
        File destFile = new File(destPath);
        File files[] = file.listFiles();
        // The destination is created before the loop so that each decryptFile call can open its
        // output file directly inside it.
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        for (File file0 : files) {
            if (file0.isFile()) {
                if (file0.getName().indexOf(".DS_Store") < 0) {
                    decryptFile(file0.getPath(), destPath
                            + File.separator
                            + file0.getName(), isCompress);
                }
            } else if (file0.isDirectory()) {
                decryptDirectory(file0.getPath(), destPath
                        + File.separator + file0.getName(), isCompress);
            }
        }
    }

    /**
     * Decrypts one file: the source bytes are read in one call sized by available(), decrypted
     * with getKey, optionally decompressed, and written to destFile. Any exception is only
     * printed.
     */
    private static void decryptFile(String srcFile, String destFile,
                                    boolean isCompress) {
        try {
            File file = new File(destFile);
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = new FileOutputStream(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            if (isCompress) {
                byte[] decompressedBytes = ZipUtils.decompressBytes(decrypt(bytes,
                        getKey()));
                os.write(decompressedBytes);
            } else {
                byte[] decryptedBytes = decrypt(bytes, getKey());
                os.write(decryptedBytes);
            }
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses encryptString: the hex text becomes bytes, which are decrypted and decoded with the
     * platform default charset. It returns null on odd-length or non-hex input, a null argument or
     * a decryption failure.
     */
    public static final String decryptString(String hexString) {
        try {
            String decryptedString = new String(
                    decrypt(fromHexString(hexString.getBytes()),
                            getKey()));
            return decryptedString;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a new Cipher on each call and uses the key string's bytes as the AES key, so they
     * must come to 16, 24 or 32 bytes or init throws InvalidKeyException. Ciphertext whose length
     * is not a multiple of 16 throws IllegalBlockSizeException, and a wrong key usually surfaces
     * as BadPaddingException.
     */
    public static byte[] decrypt(byte[] encryptedBytes, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the bytes of a constant 16-character string, which matches the 16-byte AES
        // block, and it must be identical to the IV used in encrypt.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(
                        "0000000000000000".getBytes()));
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        return decryptedBytes;
    }

    /**
     * Same walk as decryptDirectory, except that each file is encrypted, after optional
     * compression, instead of decrypted.
     */
    private static void encryptDirectory(String assetsPath, String destPath,
                                         boolean isCompress) {
        File file = new File(assetsPath);
        File destFile = new File(destPath);
        File files[] = file.listFiles();
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        for (File file0 : files) {
            if (file0.isFile()) {
                if (file0.getName().indexOf(".DS_Store") < 0) {
                    encryptFile(file0.getPath(), destPath
                            + File.separator
                            + file0.getName(), isCompress);
                }
            } else if (file0.isDirectory()) {
                encryptDirectory(file0.getPath(), destPath
                        + File.separator + file0.getName(), isCompress);
            }
        }
    }

    /**
     * Encrypts the default-charset bytes of the string and returns the ciphertext as uppercase
     * hex, two characters per byte. For example, a 5-byte string pads to one 16-byte block and
     * gives 32 hex characters. Returns null on any failure.
     */
    public static final String encryptString(String originalString) {
        try {
            String hexString = toHexString(encrypt(originalString.getBytes(),
                    getKey()));
            return hexString;
        } catch (Exception e) {
            return null;
        }
    }

    private static void encryptFile(String srcFile, String destFile,
                                    boolean isCompress) {
        try {
            File file = new File(destFile);
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = new FileOutputStream(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] bytes = new byte[is.available()];
            is.read(bytes);

            // Compression must come before encryption because decryptFile and decryptStream
            // decrypt first and then decompress.
            if (isCompress) {
                byte[] compressedBytes = ZipUtils.compressBytes(bytes);
                byte[] encryptedBytes = encrypt(compressedBytes, getKey());
                os.write(encryptedBytes);
            } else {
                byte[] encryptedBytes = encrypt(bytes, getKey());
                os.write(encryptedBytes);
            }

            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each pair of hex characters into one byte. An odd length throws
     * IllegalArgumentException and a non-hex pair throws NumberFormatException. For example,
     * "0AFF" becomes {10, -1}, because parseInt gives 255 and the cast keeps only the low eight
     * bits.
     */
    public static byte[] fromHexString(byte[] hexBytes) {
        if (hexBytes.length % 2 != 0) {
            throw new IllegalArgumentException("IllegalArgumentException");
        }
        byte[] bytes = new byte[hexBytes.length / 2];
        for (int i = 0; i < hexBytes.length; i += 2) {
            String byteString = new String(hexBytes, i, 2);
            int byteValue = Integer.parseInt(byteString, 16);
            bytes[i / 2] = (byte) byteValue;
        }
        return bytes;
    }

    public static String getKeyPrefix() {
        return "O3fX{j{{*";
    }

    public static String getKeySuffix() {
        return ":r[S[rTOYBbz)+mDIc}";
    }

    public static int getKeyVersion() {
        return 1;
    }

    public static String getMode() {
        return "off";
    }

    /**
     * Joins prefix, version number, suffix and mode into the key text used by every string, stream
     * and file helper here. Changing any part makes data encrypted earlier undecryptable with the
     * new key.
     */
    public static String getKey() {
        return getKeyPrefix() + getKeyVersion() + getKeySuffix() + getMode();
    }

    public static void main(String[] args) {
    }

    // operationType 0 encrypts, 1 decrypts
    private static void processDirectory(String srcPath, String destPath,
                                         int operationType, boolean compression) {
        // Any operationType other than 0 or 1 does nothing.
        if (operationType == 0) {
            encryptDirectory(srcPath, destPath, compression);
        } else if (1 == operationType) {
            decryptDirectory(srcPath, destPath, compression);
        }
    }

    /**
     * Mirror of decrypt. PKCS5 padding makes the output length the input length rounded up to the
     * next multiple of 16, adding a full block when the input is already a multiple; for example,
     * 16 bytes in gives 32 bytes out.
     */
    public static byte[] encrypt(byte[] inputBytes, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(
                        "0000000000000000".getBytes()));
        byte[] encryptedBytes = cipher.doFinal(inputBytes);
        return encryptedBytes;
    }

    /**
     * Masking with 0xFF turns a negative byte into its unsigned value, so -1 yields "ff", and
     * single-digit values get a leading zero, so 10 yields "0a". The final toUpperCase turns these
     * into "FF" and "0A".
     */
    public static String toHexString(byte[] bytes) {
        String hexString = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexByte = Integer.toHexString(bytes[i] & 0xFF);
            if (hexByte.length() == 1) {
                hexByte = hexString + 0 + hexByte;
            } else {
                hexByte = hexString + hexByte;
            }
            hexString = hexByte;
        }
        return hexString.toUpperCase();
    }
}
