/*
 * Exercises the IService registry against the service configuration found on the class path. The
 * Order(1) cases only read it: named and default lookups, whether a lookup gives a new or a shared
 * object, failures for unknown services, and refusal to remove globally configured entries. The
 * Order(2) cases register and remove implementations at runtime, including one of a generic
 * interface. One case swaps the context class loader so that ServiceConfigParser reads a
 * configuration holding a bad create value.
 */
package byd.platform.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import demo.Bye;
import demo.Greeter;
import demo.Hello;
import demo.Job;
import test.NewClass;
import test.NewInterface;

/**
 * IService is static: the cases that change it run last, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IServiceTest
{
    /**
     * Every default lookup in the Order(2) case goes through this one call site, so that case
     * checks that registration and removal take effect where a lookup has already run.
     */
    private static Greeter defaultGreeter()
    {
        return IService.getService(Greeter.class);
    }

    @Test
    @Order(1)
    void globalConfigurationRegistersNamedAndDefaultEntries()
    {
        // The entry named main is expected to give a fresh object on each lookup, while aux gives
        // the same object every time.
        Greeter main = IService.getService(Greeter.class, "main");
        assertEquals("Hi", main.greet());
        assertNotSame(main, IService.getService(Greeter.class, "main"));
        Greeter aux = IService.getService(Greeter.class, "aux");
        assertEquals("hello", aux.greet());
        assertSame(aux, IService.getService(Greeter.class, "aux"));
        // For NewInterface, the plain and dynamic lookups must return one shared object, and it
        // must be a NewClass.
        assertSame(IService.getService(NewInterface.class), IService.getDynamicService(NewInterface.class));
        assertTrue(IService.getService(NewInterface.class) instanceof NewClass);

        List<Class> classes = new ArrayList<Class>();
        // The parser reports three implementation classes and Bye is not one of them, so Bye can
        // only come from runtime registration in the Order(2) cases.
        for (ServiceImplConfig config : new ServiceConfigParser().parse())
        {
            classes.add(config.getServiceImplClass());
        }
        assertEquals(3, classes.size());
        assertFalse(classes.contains(Bye.class));
    }

    @Test
    @Order(1)
    void lookupsOfUnknownServicesAndNamesFail()
    {
        // An unknown interface and an unknown name both throw; containService accepts either a
        // Class or a fully qualified class name.
        assertThrows(RuntimeException.class, () -> IService.getService(Runnable.class));
        assertThrows(RuntimeException.class, () -> IService.getService(Greeter.class, "nobody"));
        assertTrue(IService.containService(Greeter.class));
        assertTrue(IService.containService("test.NewInterface"));
        assertFalse(IService.containService(Runnable.class));
        assertFalse(IService.containService("demo.Missing"));
    }

    @Test
    @Order(1)
    void invalidCreateValueIsRejected() throws Exception
    {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // The new loader has a null parent and sees only the invalid/ resource directory, so the
        // parser reads the configuration stored there. The finally block restores the old loader
        // so that later cases parse the normal configuration.
        URL invalid = context.getResource("invalid/");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { invalid }, null))
        {
            Thread.currentThread().setContextClassLoader(loader);
            RuntimeException e = assertThrows(RuntimeException.class, () -> new ServiceConfigParser().parse());
            assertTrue(e.getMessage().startsWith("create属性的值sometimes必须为以下值之一"), e.getMessage());
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(context);
        }
    }

    @Test
    @Order(1)
    void globalServicesCannotBeRemoved()
    {
        // Globally configured interfaces and implementation classes each throw their own message
        // on removal, while removing a service that was never registered returns false.
        RuntimeException e = assertThrows(RuntimeException.class, () -> IService.removeService(NewInterface.class));
        assertEquals("不允许移除全局服务：test.NewInterface", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> IService.removeServiceImpl(Hello.class));
        assertEquals("不允许移除全局服务的实现类：demo.Hello", e.getMessage());
        assertFalse(IService.removeService(Runnable.class));
    }

    @Test
    @Order(2)
    void registrationAndRemovalReachCallSitesUsedBefore()
    {
        // Greeter has named entries but no default yet, so the default lookup fails and removing
        // the unregistered Bye returns false.
        RuntimeException e = assertThrows(RuntimeException.class, IServiceTest::defaultGreeter);
        assertTrue(e.getMessage().endsWith("不存在默认实现"), e.getMessage());
        assertFalse(IService.removeServiceImpl(Bye.class));

        // Registering, removing and registering again must each show at the same call site.
        // Removing the whole Greeter service then succeeds and changes the message to "no
        // implementation found".
        IService.registerServiceImpl(Bye.class);
        assertEquals("bye", defaultGreeter().greet());

        assertTrue(IService.removeServiceImpl(Bye.class));
        assertThrows(RuntimeException.class, IServiceTest::defaultGreeter);

        IService.registerServiceImpl(Bye.class);
        assertEquals("bye", defaultGreeter().greet());
        assertTrue(IService.removeService(Greeter.class));
        e = assertThrows(RuntimeException.class, IServiceTest::defaultGreeter);
        assertEquals("未找到interface demo.Greeter的实现类", e.getMessage());
    }

    @Test
    @Order(2)
    void implementationOfGenericInterfaceIsRemoved() throws Exception
    {
        // Job implements Callable<String>, so it is registered and found under the raw Callable
        // interface; a second removal returns false.
        assertFalse(IService.removeServiceImpl(Job.class));
        IService.registerServiceImpl(Job.class);
        assertEquals("done", IService.getService(Callable.class).call());
        assertTrue(IService.removeServiceImpl(Job.class));
        assertFalse(IService.removeServiceImpl(Job.class));
    }
}
