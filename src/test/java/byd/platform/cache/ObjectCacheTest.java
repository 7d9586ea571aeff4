package byd.platform.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import byd.platform.factory.identity.SerialLongNumber;
import byd.platform.factory.identity.SerialNumber;

class ObjectCacheTest
{
    private static void assertHandsOutInOrder(CachedObject initial, long first)
    {
        ObjectCache<SerialNumber> cache = new ObjectCache<SerialNumber>(3, initial);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
        {
            for (long i = first; i < first + 8; i++)
            {
                assertEquals("" + i, cache.getInstance().value());
            }
        });
    }

    @Test
    void serialNumbersAreRefilledInOrder()
    {
        assertHandsOutInOrder(new SerialNumber(0L), 0);
    }

    @Test
    void serialLongNumbersAreRefilledInOrder()
    {
        assertHandsOutInOrder(new SerialLongNumber(10L), 10);
    }
}
