/*
 * Raises big integers to a power modulo a modulus with BigInteger.modPow and converts between
 * those numbers and strings or byte arrays. Output built from a result puts the least significant
 * byte first. The modPow-based methods return an empty string or null when an exception occurs.
 */
package com.velsanix.location.util;

import java.math.BigInteger;

/**
 * RSA加密算法
 *
 */
public class RsaCipher {

    /**
     * Parses the input as hexadecimal; text that is not valid hex makes the constructor throw, and
     * the empty string is returned.
     */
    public static String modPowHexToString(String base16, BigInteger key, BigInteger modulus) {
        try {
            BigInteger num = new BigInteger(base16, 16);
            return modPowToString(num, key, modulus);
        } catch (Exception e) {
            return "";
        }
    }

    public static String modPowToString(BigInteger num, BigInteger key, BigInteger modulus) {
        try {
            BigInteger results = num.modPow(key, modulus);
            StringBuilder s = new StringBuilder();
            BigInteger modulusForBytes = new BigInteger("256");
            // Emits the result one base-256 digit at a time, lowest first, as chars: 0x0142 gives
            // the char 0x42, then 0x01. A result of zero gives an empty string.
            while (results.bitCount() > 0) {
                BigInteger[] divisionAndRemainder = results.divideAndRemainder(modulusForBytes);
                results = divisionAndRemainder[0];
                s.append((char) (divisionAndRemainder[1].intValue()));
            }
            String base256 = s.toString();
            return base256;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Output is one byte longer: index 0 is zero and the rest is the input reversed, so {1, 2}
     * becomes {0, 2, 1}.
     */
    public static byte[] toLittleEndianSigned(byte[] bigEndianBytes) {
        byte[] result = new byte[bigEndianBytes.length + 1];

        result[0] = 0; // Just making sure

        for (int i = 1; i <= bigEndianBytes.length; i++) {
            result[i] = bigEndianBytes[bigEndianBytes.length - i];
        }
        return result;
    }

    public static byte[] modPowToBytes(byte[] value, BigInteger key, BigInteger modulus) {
        try {
            // The input is read as a big-endian two's-complement number, so a first byte of 0x80
            // or above makes it negative.
            BigInteger num = new BigInteger(value);
            BigInteger results = num.modPow(key, modulus);
            // Keeps only the lowest 16 bytes of the result, lowest first; unused positions stay
            // zero.
            byte[] s1 = new byte[16]; // Max value of 2^128 - 1
            {
                BigInteger modulusForBytes = new BigInteger("256");

                for (int i = 0; results.bitCount() > 0 && i < 16; i++) {
                    BigInteger[] divisionAndRemainder = results.divideAndRemainder(modulusForBytes);
                    results = divisionAndRemainder[0];
                    s1[i] = (byte) (divisionAndRemainder[1].intValue());
                }
            }
            return s1;
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptToHex(String input, BigInteger key, BigInteger modulus) {
        try {
            byte[] normalBytes = input.getBytes();
            BigInteger results = new BigInteger("0");
            BigInteger base256 = new BigInteger("256");
            BigInteger base = new BigInteger("1");
            // Builds a number with the input's first byte as the lowest base-256 digit. Bytes come
            // from the platform default charset and are taken as signed, so a byte 0xFF adds -1
            // times its place value. The result is returned as lowercase hex without padding.
            for (byte normalByte : normalBytes) {
                results = results.add(new BigInteger(Integer.valueOf(normalByte).toString()).multiply(base));
                base = base.multiply(base256);
            }
            String s = results.modPow(key, modulus).toString(16);
            return s;
        } catch (Exception e) {
            return "";
        }
    }
}
