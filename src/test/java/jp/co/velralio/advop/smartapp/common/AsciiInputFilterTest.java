/*
 * Checks that AsciiInputFilter drops the non-ASCII characters and the tab from the source, leaving
 * "ab-c".
 */
package jp.co.velralio.advop.smartapp.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsciiInputFilterTest {

    @Test
    public void dropsNonAsciiAndKeepsTheRest() {
        AsciiInputFilter filter = new AsciiInputFilter();
        assertEquals("ab-c", filter.filter("a\u3042b-\u00e9c\t", 0, 7, null, 0, 0).toString());
    }
}
