/*
 * Checks that an ObjectCache, built with 3 and a starting serial number, hands out consecutive
 * values across refills and keeps each number's step and direction. It also checks that an
 * interrupted caller still gets values and keeps its interrupt flag, and what state a
 * SerialLongNumber reaches after repeated distribute calls.
 */
package byd.platform.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import byd.platform.factory.identity.SerialLongNumber;
import byd.platform.factory.identity.SerialNumber;

class ObjectCacheTest
{
    /**
     * The expected value of read i is first + i * step, so SerialLongNumber(10, 3, false) must
     * give 10, 7, 4, 1, -2 and so on. The 10-second preemptive timeout turns a getInstance that
     * blocks into a failure instead of a hung build.
     */
    private static void assertHandsOutInOrder(CachedObject initial, long first, long step)
    {
        ObjectCache<SerialNumber> cache = new ObjectCache<SerialNumber>(3, initial);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
        {
            for (long i = 0; i < 8; i++)
            {
                assertEquals("" + (first + i * step), cache.getInstance().value());
            }
        });
    }

    @Test
    void serialNumbersAreRefilledInOrder()
    {
        assertHandsOutInOrder(new SerialNumber(0L), 0, 1);
    }

    @Test
    void serialLongNumbersAreRefilledInOrder()
    {
        assertHandsOutInOrder(new SerialLongNumber(10L), 10, 1);
    }

    @Test
    void refillsKeepStepAndDirection()
    {
        // The third argument sets the direction: true counts up by the step (5, 7, 9), false
        // counts down (10, 7, 4).
        assertHandsOutInOrder(new SerialNumber(5L, 2L, true), 5, 2);
        assertHandsOutInOrder(new SerialLongNumber(10L, 3L, false), 10, -3);
    }

    @Test
    void serialLongNumberRunsThroughItsStatesToOutOfUse()
    {
        SerialLongNumber number = new SerialLongNumber(1L);
        // From a fresh number, four distribute calls are expected to reach state out_of_use, after
        // which available reports false.
        for (int i = 0; i < 4; i++)
        {
            number.distribute();
        }
        assertEquals("out_of_use", number.getState().name());
        assertFalse(number.available());
    }

    @Test
    void interruptedCallerKeepsItsFlagAndTheCacheKeepsRefilling()
    {
        ObjectCache<SerialNumber> cache = new ObjectCache<SerialNumber>(3, new SerialNumber(0L));
        assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
        {
            // The interrupt flag is set before the reads, so refilling must work under an
            // interrupt and the flag must survive it. Thread.interrupted both tests the flag and
            // clears it, so the second loop runs uninterrupted.
            Thread.currentThread().interrupt();
            for (int i = 0; i < 8; i++)
            {
                cache.getInstance();
            }
            assertTrue(Thread.interrupted());
            // Numbering carries on from 8, which shows that each of the eight interrupted reads
            // used up exactly one value.
            for (int i = 8; i < 16; i++)
            {
                assertEquals("" + i, cache.getInstance().value());
            }
        });
    }
}
