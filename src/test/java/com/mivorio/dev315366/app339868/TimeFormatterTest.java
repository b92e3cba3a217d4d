package com.mivorio.dev315366.app339868;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void minutesUnderAnHourHoursFromThenUnknownAsZero() {
        assertEquals("1:15", TimeFormatter.format(75000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
        assertEquals("0:00", TimeFormatter.format(-1));
    }
}
