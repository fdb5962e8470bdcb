/*
 * Checks StringTools' replace, quote-aware search, padding and MD5 and ByteArrayTools' array
 * merging on small worked inputs, including empty and null arguments.
 */
package com.torvinex.SMGP_API.Util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** StringTools and ByteArrayTools, as their comments say. */
class HelpersTest {

    @Test
    void stringAndByteHelpersDoWhatTheirCommentsSay() {
        // Matches are replaced left to right without overlapping: "aaa" turns "aa" into "b" and
        // leaves the last "a".
        assertEquals("ba", StringTools.replace("aaa", "aa", "b"));
        assertEquals("xAx", StringTools.replace("aAa", "a", "x"));
        // An empty search string leaves the text unchanged.
        assertEquals("abc", StringTools.replace("abc", "", "x"));
        assertNull(StringTools.replace(null, "a", "b"));

        // The comma inside the double quotes is skipped, so the first comma found is the one at
        // index 6.
        assertEquals(6, StringTools.indexOfBesideQuote("a\"b,c\",d", 0, ','));
        // A backslash-escaped quote does not close the quoted section, so the match moves on to
        // index 8.
        assertEquals(8, StringTools.indexOfBesideQuote("a\"b\\\",c\",d", 0, ','));
        assertEquals(-1, StringTools.indexOfBesideQuote("a,b", 3, ','));

        assertEquals("007", StringTools.PadLeft("7", 3, '0'));
        assertEquals("7\0\0", StringTools.PadRight("7", 3, '\0'));
        // A string longer than the width is returned as it is, not cut.
        assertEquals("1234", StringTools.PadLeft("1234", 3, '0'));

        assertArrayEquals(new byte[] {(byte) 0xd4, 0x1d, (byte) 0x8c, (byte) 0xd9, (byte) 0x8f, 0x00, (byte) 0xb2, 0x04,
                (byte) 0xe9, (byte) 0x80, 0x09, (byte) 0x98, (byte) 0xec, (byte) 0xf8, 0x42, 0x7e},
                StringTools.GetMd5Bytes(""));

        assertArrayEquals(new byte[] {1, 2, 3}, ByteArrayTools.MergeByteArray(new byte[] {1}, new byte[] {2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, ByteArrayTools.MergeByteArray(new byte[] {1, 2},
                new byte[] {3, 4, 5}, new byte[] {6, 7, 8, 9}));
        assertArrayEquals(new byte[] {1}, ByteArrayTools.MergeByteArray(new byte[0], new byte[] {1}));
        // A null anywhere among the arrays makes the merge return null.
        assertNull(ByteArrayTools.MergeByteArray(null, new byte[] {1}));
        assertNull(ByteArrayTools.MergeByteArray(new byte[] {1}, new byte[] {2}, null));
    }
}
