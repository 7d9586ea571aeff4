/*
 * Checks the cron wrapper against one date inside and one outside an expression, and checks that a
 * five-field expression fails to parse.
 */
package byd.platform.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class CronExpressionTest
{
    @Test
    void matchesOnlyTheDatesItNames() throws ParseException
    {
        CronExpression e = new CronExpression("* * 8-12 19 04-06 ? 2010");
        // Calendar months count from 0, so 4 is May, inside 04-06; hour 9 lies within 8-12, hour
        // 13 does not.
        assertTrue(e.isSatisfiedBy(new GregorianCalendar(2010, 4, 19, 9, 30, 15).getTime()));
        assertFalse(e.isSatisfiedBy(new GregorianCalendar(2010, 4, 19, 13, 0, 0).getTime()));
    }

    @Test
    void malformedExpressionThrows()
    {
        assertThrows(ParseException.class, () -> new CronExpression("* * 25 19 04-06"));
    }
}
