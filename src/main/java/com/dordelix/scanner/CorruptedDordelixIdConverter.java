package com.dordelix.scanner;

import java.util.stream.IntStream;

import static com.dordelix.utils.HashUtils.md5AsInt;
import static java.lang.Math.abs;
import static java.util.stream.Collectors.joining;

/**
 * <h2>Internal Utility for Generating Unique Identifiers for Unknown Dordelix Devices</h2>
 */
public final class CorruptedDordelixIdConverter {

    private CorruptedDordelixIdConverter() {
        // No instance
    }

    /**
     * Always returns an eleven-character string; the same input always gives the same result
     * because each character is picked from its own salted hash, input plus "_1" through "_7". A
     * null input is hashed as the text "null".
     */
    public static String convertAnyStringToDordelixSerialNumber(String anyStringIdString) {
        // "UN0", then four hash-derived digits, then three hash-derived alphanumeric characters
        return "UN0" + IntStream.range(1, 5).mapToObj(i -> String.valueOf("0123456789".charAt(abs(md5AsInt(anyStringIdString + "_" + i)) % 10))).collect(joining()) + IntStream.range(5, 8).mapToObj(i -> String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(abs(md5AsInt(anyStringIdString + "_" + i)) % 36))).collect(joining());
    }

}
