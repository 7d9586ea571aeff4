/*
 * Wraps a target in a JDK dynamic proxy for one interface, so each call is timed and recorded
 * through RuntimeCenter and failures are rethrown as RuntimeExceptions whose text may come from
 * @Message declarations. Message tables are built once per interface from its public methods and
 * cached statically, so proxies for the same interface share one table. createProxy is the entry
 * point; MethodProxy does the per-call work in invoke and translates failures in processException.
 */
package byd.platform.service.runtime;

import byd.platform.events.EventInfo;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ServiceProxy {

    /**
     * Captured once, from the thread that initializes this class; the interface passed to
     * createProxy must be visible from this loader or Proxy.newProxyInstance throws
     * IllegalArgumentException.
     */
    private final static ClassLoader Default_ClassLoader = Thread.currentThread().getContextClassLoader();
    private static final long serialVersionUID = 42L;

    /**
     * Interface, then annotated method or constructor, then message ID, to EventInfo.
     */
    private static final Map<Class, Map<AnnotatedElement, Map<String, EventInfo>>> message = new HashMap<Class, Map<AnnotatedElement, Map<String, EventInfo>>>();

    public static Object createProxy(Class type, Object target) {
        Class[] types = new Class[]{type};
        return Proxy.newProxyInstance(Default_ClassLoader, types, new MethodProxy(target, types));
    }

    private static class MethodProxy implements InvocationHandler, Serializable {
        private static final long serialVersionUID = 42L;
        private Object          target         = null;
        private Class[]         services       = null;
        private Map<AnnotatedElement, Map<String, EventInfo>> methodMessage = new HashMap<AnnotatedElement, Map<String, EventInfo>>();


        public MethodProxy(Object target, Class[] interfacees) {
            super();
            this.target = target;
            this.services = interfacees;
            // Only the first interface is scanned for messages.
            registerResources(interfacees[0]);
        }

        @Override
        public Object invoke(Object proxy,  Method method,  Object[] args)  throws Throwable {
            RuntimeInformation rt_info = new RuntimeInformation(proxy, method, args, target, services);
            Object result = null;
            try {
                try {
                    rt_info.recordBeforeMethodInvoke();
                } catch (Throwable e) {
                    // 记录失败不影响方法调用
                }
                try {
                    // A target's exception arrives wrapped in InvocationTargetException; after it is
                    // recorded, processException gets it unwrapped and throws it as the declared
                    // message text.
                    result = method.invoke(target, args);
                } catch (Throwable e) {
                    rt_info.recordMethodException(e);
                    processException(e instanceof InvocationTargetException ? e.getCause() : e, method);
                }
            } finally {
                // Runs even when the call fails, so failed invocations are timed and committed too.
                rt_info.recordAfterMethodInvoke();
                RuntimeCenter.commitRuntimeInfo(rt_info);
            }
            // Reached only when the call succeeds, since processException always throws.
            return result;
        }

        private void registerResources(Class type) {
            // The first handler for an interface publishes its own still-empty map under the lock
            // and then fills it; later handlers take the cached map and return without scanning.
            synchronized (message) {
                if (message.containsKey(type)) {
                    methodMessage = message.get(type);
                    return;
                } else {
                    message.put(type, methodMessage);
                } 

            }
            // For an interface, getMethods includes inherited public methods and getConstructors
            // returns none; the two extra slots stay null and are skipped below.
            Method[] methods = type.getMethods();
            Constructor[] constructs = type.getConstructors();
            AnnotatedElement[] elements = new AnnotatedElement[methods.length + constructs.length+2];
            System.arraycopy(methods, 0, elements, 0, methods.length);
            System.arraycopy(constructs, 0, elements, methods.length, constructs.length);
            Map<String, EventInfo> map = null;
            for (AnnotatedElement m : elements) {
                if(m==null){
                    continue;
                }
                Message msg = m.getAnnotation(Message.class);
                if (msg == null) {
                    continue;
                }
                synchronized (methodMessage) {
                    map = methodMessage.get(m);
                    if (map == null) {
                        map = new HashMap<String, EventInfo>();
                        methodMessage.put(m, map);
                    } 

                }

                // All four kinds share one map per element and are filled in this order, so a
                // repeated ID keeps the last kind's text. Entries without an ID are skipped.
                MsgErr[] errs = msg.Errors();
                for (MsgErr err : errs) {
                    putEvent(map, err.ID(), err.message());
                }

                MsgExp[] exps = msg.Exceptions();
                for (MsgExp exp : exps) {
                    putEvent(map, exp.ID(), exp.message());
                }

                MsgWarn[] warns = msg.Warnings();
                for (MsgWarn warning : warns) {
                    putEvent(map, warning.ID(), warning.message());
                }

                MsgInfo[] infos = msg.Infomation();
                for (MsgInfo info : infos) {
                    putEvent(map, info.ID(), info.message());
                }
            }
        }

        /**
         * Blank IDs are dropped, but a kept ID is stored untrimmed: ID " E1 " matches only a
         * failure message of exactly " E1 ".
         */
        private static void putEvent(Map<String, EventInfo> map, String id, String message) {
            if (id.trim().length() > 0) {
                map.put(id, new EventInfo(id, message, null));
            }
        }

        private void processException(Throwable e, Method method) {
            String id = e.getMessage();
            Throwable cause = e;
            RuntimeException wrappedException = null;
            // Walks the cause chain to the first non-null message, which becomes the lookup ID; a
            // null-message wrapper around IllegalStateException("E1") gives ID "E1" with cause set
            // to that IllegalStateException.
            while (id == null) {
                cause = cause.getCause();
                if (cause == null) {
                    break;
                }
                id = cause.getMessage();
            }
            EventInfo event;
            // The Method handed to invoke equals the one from getMethods, because Method equality
            // compares declaring class, name, parameter and return types.
            Map<String, EventInfo> eventInfo = methodMessage.get(method);
            if (id == null) {
                // No message anywhere in the chain: the text names the declaring class and generic
                // signature, and e stays the cause.
                wrappedException = new RuntimeException(method.getDeclaringClass() + " " + method.toGenericString(), e);
            } else {
                // A method without @Message has no map, so no event.
                event = eventInfo == null ? null : eventInfo.get(id);
                id = event == null ? id : event.getDefault_desp();
                // Without a matching event the raw message is kept; the cause is the
                // message-bearing exception's own cause, so IllegalStateException("E1") with
                // declared text T becomes RuntimeException(T) with no cause.
                wrappedException = new RuntimeException(id, cause.getCause());
            }
            throw wrappedException;
        }
    }

    private ServiceProxy() 
    {

    }


}
