/*
 * Encodes bytes as standard Base64 text with = padding and decodes that text back. encode maps
 * each 3-byte group to four characters from base64Chars and writes a space after every 15 full
 * groups. decodeTo skips whitespace before each 4-character group, so that spacing round-trips.
 */
package cn.galridor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Util {

    private final static char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps one character to its 6-bit value. = gives 0 so a padded group can still be combined,
     * and any character outside the alphabet throws.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0; // Padding character
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    public static String encode(byte[] input) {
        int i;
        int off = 0;
        int len = input.length;
        // Full groups are encoded while at least three bytes remain from i.
        final int mod3Threshold = len - 3;
        final StringBuffer dst = new StringBuffer(input.length * 3 / 2);
        // Translate all full triplets from input to output.
        int line = 0;
        int h;

        for (i = off; i <= mod3Threshold; i += 3) {
            // Packs three bytes into a 24-bit value, then splits it into four 6-bit indexes.
            h = (((input[i] & 0xFF) << 16) | ((input[i + 1] & 0xFF) << 8) | (input[i + 2] & 0xFF));

            dst.append(base64Chars[h >> 18 & 0x3F]);
            dst.append(base64Chars[h >> 12 & 0x3F]);
            dst.append(base64Chars[h >> 6 & 0x3F]);
            dst.append(base64Chars[h & 0x3F]);

            line++;
            // a space after every 15 groups
            if (line == 15) {
                dst.append(" ");
                line = 0;
            }
        }

        // two bytes remaining
        if (i == len - 2 + off) {
            h = ((input[i] & 0xFF) << 16) | ((input[i + 1] & 0xFF) << 8);
            dst.append(base64Chars[h >> 18 & 0x3F]);
            dst.append(base64Chars[h >> 12 & 0x3F]);
            dst.append(base64Chars[h >> 6 & 0x3F]);
            dst.append("=");
        } else if (i == len - 1 + off) {  // one byte remaining
            h = ((input[i] & 0xFF) << 16);
            dst.append(base64Chars[h >> 18 & 0x3F]);
            dst.append(base64Chars[h >> 12 & 0x3F]);
            dst.append("==");
        }
        return dst.toString();
    }

    private static void decodeTo(final String input, final OutputStream stream) throws IOException {
        int pos = 0;
        int length = input.length();

        // Expects whole 4-character groups; a cut-off group reads past the end and throws
        // StringIndexOutOfBoundsException.
        while (pos < length) {
            while (pos < length && input.charAt(pos) <= ' ') {
                pos++;
            }
            if (pos == length) {
                return;
            }

            int c;
            c = (decodeChar(input.charAt(pos)) << 18) + (decodeChar(input.charAt(pos + 1)) << 12) + (decodeChar(input.charAt(pos + 2)) << 6) + decodeChar(input.charAt(pos + 3));
            stream.write((c >> 16) & 0xFF);
            // An = in the third place means one data byte and in the fourth place two; decoding
            // stops at the first padded group.
            if (input.charAt(pos + 2) == '=') {
                return;
            }
            stream.write((c >> 8) & 0xFF);
            if (input.charAt(pos + 3) == '=') {
                return;
            }
            stream.write((c) & 0xFF);
            pos += 4;
        }
    }

    /**
     * Empty input gives an empty array; bad characters and cut-off groups throw unchecked
     * exceptions.
     */
    public static byte[] decode(String input) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            decodeTo(input, stream);
        } catch (IOException ioException) {
            // Should never happen
            throw new RuntimeException();
        }
        byte[] returnValue = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException ioException) {
            System.err.println("Error while decoding BASE64: " + ioException.toString());
        }
        return returnValue;
    }
}
