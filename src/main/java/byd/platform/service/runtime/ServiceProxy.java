package byd.platform.service.runtime;

import byd.platform.events.EventInfo;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ServiceProxy {

    /**
     * Captured once from the context loader of the thread that initializes this class. Every proxy
     * uses it.
     */
    private final static ClassLoader Default_ClassLoader = Thread.currentThread().getContextClassLoader();
    private static final long serialVersionUID = 42L;

    private static final Map<Class, Map<AnnotatedElement, Map<String, EventInfo>>> message = new HashMap<Class, Map<AnnotatedElement, Map<String, EventInfo>>>();

    /**
     * Proxy.newProxyInstance requires type to be an interface visible from Default_ClassLoader.
     */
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
                    // A target's exception arrives wrapped in InvocationTargetException and is
                    // rethrown unchanged after it is recorded.
                    result = method.invoke(target, args);
                } catch (Throwable e) {
                    rt_info.recordMethodException(e);
                    throw e;
                }
            } finally {
                // Runs even when the call fails, so the timing also covers failed invocations.
                rt_info.recordAfterMethodInvoke();
            }
            return result;
        }

        private void registerResources(Class type) {
            // The first caller for a type publishes its own map in the shared cache and fills it
            // outside the lock. Later callers adopt that map.
            synchronized (message) {
                if (message.containsKey(type)) {
                    methodMessage = message.get(type);
                    return;
                } else {
                    message.put(type, methodMessage);
                } 

            }
            Method[] methods = type.getMethods();
            Constructor[] constructs = type.getConstructors();
            // The two trailing slots stay null and are skipped below.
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
                // repeated ID keeps the last kind's text.
                MsgErr[] errs = msg.Errors();
                for (MsgErr err : errs) {
                    map.put(err.ID(), new EventInfo(err.ID(), err.message(), null));
                }

                MsgExp[] exps = msg.Exceptions();
                for (MsgExp exp : exps) {
                    map.put(exp.ID(), new EventInfo(exp.ID(), exp.message(), null));
                }

                MsgWarn[] warns = msg.Warnings();
                for (MsgWarn warning : warns) {
                    map.put(warning.ID(), new EventInfo(warning.ID(), warning.message(), null));
                }

                MsgInfo[] infos = msg.Infomation();
                for (MsgInfo info : infos) {
                    map.put(info.ID(), new EventInfo(info.ID(), info.message(), null));
                }
            }
        }

        private void processException(Throwable e, Method method) {
            String id = e.getMessage();
            Throwable cause = e;
            RuntimeException wrappedException = null;
            // Walks the cause chain to the first non-null message. For example, a wrapper with a
            // null message around a cause with message E01 looks up E01.
            while (id == null) {
                cause = cause.getCause();
                if (cause == null) {
                    break;
                }
                id = cause.getMessage();
            }
            EventInfo event;
            Map<String, EventInfo> eventInfo = methodMessage.get(method);
            // With no message anywhere, the original exception becomes the cause. Otherwise the
            // cause of the message holder does. Either way this method always throws.
            if (id == null) {
                wrappedException = new RuntimeException(method.getDeclaringClass() + " " + method.toGenericString(), e);
            } else {
                event = eventInfo.get(id);
                id = event == null ? id : event.getLocal_desp();
                wrappedException = new RuntimeException(id, cause.getCause());
            }
            throw wrappedException;
        }
    }

    private ServiceProxy() 
    {

    }


}
