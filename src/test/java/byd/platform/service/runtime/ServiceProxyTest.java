/*
 * Checks how ServiceProxy turns a target's failure into a plain RuntimeException and how
 * RuntimeCenter records proxied calls. The exception carries a declared message, or else the
 * target's own message, or, when neither exists, the target exception as its cause. Recording
 * needs the global switch enabled plus either a begun current record or a started global record.
 */
package byd.platform.service.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import test.NewClass;
import test.NewInterface;

class ServiceProxyTest
{
    /**
     * failing gives a proxied call that throws, and returning gives one that succeeds; the
     * recording cases count both kinds.
     */
    private final NewInterface failing = (NewInterface) ServiceProxy.createProxy(NewInterface.class, new NewClass());
    private final Callable<String> returning = (Callable<String>) ServiceProxy.createProxy(Callable.class, (Callable<String>) () -> "done");

    @AfterEach
    void resetRecording()
    {
        // Recording state is static, so clearing the record and turning both switches off keeps
        // one case's calls out of the next case's count.
        RuntimeCenter.clearCurrentRecord();
        RuntimeCenter.stopGlobalRecord();
        RuntimeCenter.disableGlobleRecord();
    }

    /**
     * The size is read after the call returns, so a call that throws inside assertThrows still
     * counts.
     */
    private static int recordedAfterCalls(Runnable call)
    {
        call.run();
        return RuntimeCenter.getCurrentRuntimeInfo().size();
    }

    @Test
    void failureBecomesTheDeclaredMessage()
    {
        // The exact class is compared, so a RuntimeException subclass would fail this case.
        RuntimeException e = assertThrows(RuntimeException.class, failing::test);
        assertEquals(RuntimeException.class, e.getClass());
        assertEquals("系统错误", e.getMessage());
    }

    @Test
    void failureWithoutMessageAnnotationKeepsItsText() throws Exception
    {
        Callable<String> target = () ->
        {
            throw new IllegalStateException("boom");
        };
        Callable<String> proxy = (Callable<String>) ServiceProxy.createProxy(Callable.class, target);
        RuntimeException e = assertThrows(RuntimeException.class, proxy::call);
        assertEquals("boom", e.getMessage());
        // The same proxy mechanism still passes an ordinary return value through unchanged.
        assertEquals("done", returning.call());
    }

    @Test
    void failureWithoutAnyMessageHasTheTargetExceptionAsCause()
    {
        IllegalStateException thrown = new IllegalStateException();
        Callable<String> proxy = (Callable<String>) ServiceProxy.createProxy(Callable.class, (Callable<String>) () ->
        {
            throw thrown;
        });
        // With no message to carry, the very same exception object must come back as the cause.
        assertSame(thrown, assertThrows(RuntimeException.class, proxy::call).getCause());
    }

    @Test
    void currentRecordHoldsEachCallWhileBegun() throws Exception
    {
        RuntimeCenter.enableGlobleRecord();
        RuntimeCenter.beginCurrentRecord();
        // A failing call and a succeeding call are both recorded, which gives 2. After
        // stopCurrentRecord a further call leaves the count at 2, and clearCurrentRecord empties
        // the record.
        assertThrows(RuntimeException.class, failing::test);
        returning.call();
        assertEquals(2, RuntimeCenter.getCurrentRuntimeInfo().size());

        RuntimeCenter.stopCurrentRecord();
        assertEquals(2, recordedAfterCalls(() -> assertThrows(RuntimeException.class, failing::test)));

        RuntimeCenter.clearCurrentRecord();
        assertEquals(0, RuntimeCenter.getCurrentRuntimeInfo().size());
    }

    @Test
    void globalRecordHoldsCallsWithoutBegin()
    {
        RuntimeCenter.enableGlobleRecord();
        RuntimeCenter.startGlobleRecord();
        // With the global record started, a call lands in the current record without
        // beginCurrentRecord.
        assertEquals(1, recordedAfterCalls(() -> assertThrows(RuntimeException.class, failing::test)));
    }

    @Test
    void nothingIsRecordedWithTheGlobalSwitchOff()
    {
        RuntimeCenter.enableGlobleRecord();
        RuntimeCenter.beginCurrentRecord();
        // Switching the global flag off after a record has begun is enough to stop recording.
        RuntimeCenter.disableGlobleRecord();
        assertEquals(0, recordedAfterCalls(() -> assertThrows(RuntimeException.class, failing::test)));
    }
}
