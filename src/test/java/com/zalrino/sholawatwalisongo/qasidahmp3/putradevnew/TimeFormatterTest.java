/*
 * Pins TimeFormatter.format at its boundaries. Milliseconds are cut down to whole seconds, and
 * minutes are not padded below one hour. From 3,600,000 ms an hours field is added, so 36,061,000
 * ms, which is 10 h 1 min 1 s, becomes 10:01:01.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void switchesToHoursAtOneHour() {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:00", TimeFormatter.format(60000));
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:00:00", TimeFormatter.format(3600000));
        assertEquals("10:01:01", TimeFormatter.format(36061000));
    }
}
