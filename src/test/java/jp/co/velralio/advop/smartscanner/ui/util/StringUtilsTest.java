/*
 * Checks that StringUtils counts a non-ASCII character as two bytes and that changeLimitValue cuts
 * by characters or by bytes.
 */
package jp.co.velralio.advop.smartscanner.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void nonAsciiCharactersCountTwoBytesTowardsTheLimit() {
        assertEquals(5, StringUtils.getByteLength("ab\u3042c"));
        assertTrue(StringUtils.isOverLength("ab\u3042c", 4));
        assertFalse(StringUtils.isAsciiStrings("ab\u3042"));
    }

    @Test
    public void limitCutsByCharactersOrByBytes() {
        assertEquals("abcd", StringUtils.changeLimitValue("abcdef", 4, true));
        // With the flag false the limit is in bytes: "a" is one byte and the kana two, so three
        // bytes are kept.
        assertEquals("a\u3042", StringUtils.changeLimitValue("a\u3042bc", 3, false));
    }
}
