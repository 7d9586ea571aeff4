/*
 * Checks the registration rules for ServiceException codes. A code must be registered once, with a
 * non-blank description and a non-null type, before an exception can be built from it. Each new
 * instance gets the next instanceId. setOriginalException links chains of service exceptions, and
 * clone keeps the id but drops data and the original exception.
 */
package byd.platform.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ServiceExceptionTest
{
    @Test
    void instancesCarryTheRegisteredCodeAndNewIds()
    {
        ServiceException.registerExceptionCode("E_IO", "读取失败", ServiceException.Type.IO);
        ServiceException first = new ServiceException("E_IO");
        assertEquals("E_IO", first.getCode());
        assertEquals("读取失败", first.getDescription());
        assertEquals(ServiceException.Type.IO, first.getType());
        // The first exception built here gets id "0" and the next one "1", so ids are expected to
        // rise by one per instance.
        assertEquals("0", first.instanceId);
        assertEquals("1", new ServiceException("E_IO").instanceId);
    }

    @Test
    void registrationRules()
    {
        // The message for an unknown code names that code. Registering a code twice, giving a
        // blank description or giving a null type also throws.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new ServiceException("E_NONE"));
        assertEquals("未注册的异常代码:E_NONE", e.getMessage());
        ServiceException.registerExceptionCode("E_TWICE", "重复", ServiceException.Type.DB);
        assertThrows(RuntimeException.class, () -> ServiceException.registerExceptionCode("E_TWICE", "重复", ServiceException.Type.DB));
        assertThrows(RuntimeException.class, () -> ServiceException.registerExceptionCode("E_BLANK", " ", ServiceException.Type.DB));
        assertThrows(RuntimeException.class, () -> ServiceException.registerExceptionCode("E_NULL", "无类型", null));
    }

    @Test
    void originalExceptionLinksTheWholeChainOnce()
    {
        ServiceException.registerExceptionCode("E_LINK", "链接", ServiceException.Type.internal);
        IOException io = new IOException("disk");
        ServiceException inner = new ServiceException("E_LINK");
        ServiceException middle = new ServiceException("E_LINK");
        ServiceException outer = new ServiceException("E_LINK");
        // The chain is built inside out: io under inner, inner under middle, middle under outer.
        // outer then lists the service exceptions below it nearest first, and getOriginalException
        // reaches past them to the IOException at the bottom.
        inner.setOriginalException(io);
        middle.setOriginalException(inner);
        outer.setOriginalException(middle);

        assertArrayEquals(new ServiceException[] { middle, inner }, outer.getLinkedServiceException());
        assertSame(io, outer.getOriginalException());
        // An exception that already has an original cannot be given another one.
        assertThrows(RuntimeException.class, () -> outer.setOriginalException(io));

        outer.setData(new HashMap());
        // The copy shares instanceId with outer but carries neither data nor an original
        // exception.
        ServiceException copy = outer.clone();
        assertNull(copy.getData());
        assertNull(copy.getOriginalException());
        assertEquals(outer.instanceId, copy.instanceId);
    }
}
