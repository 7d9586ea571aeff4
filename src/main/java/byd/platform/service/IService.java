/*
 * Keeps a process-wide registry that maps service interfaces to ServiceInstanceFactory objects and
 * hands out implementation instances by interface and optional name. At class load, the configs
 * read by ServiceConfigParser become the global set, and committing the main ServiceGroup turns
 * them into one factory per implemented interface. Lookups go through getFactoryInSession, which
 * caches each factory it finds under the calling class and method. registerServiceImpl,
 * removeService and removeServiceImpl change the main group and then clear that cache.
 * ServiceGroup changes its interface map copy-on-write: it builds a new map and assigns it to a
 * volatile field, so readers see either the old map or the new one.
 */
package byd.platform.service;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class IService
{
    /**
     * Root group of the registry. Its parent is null, so its commits go no further up, and it is
     * the only group that the public methods of IService read or change.
     */
    private final static ServiceGroup mainServiceHome = new ServiceGroup("mainServiceHome", null, ServiceScopeType.GLOBLE);
    /**
     * Implementation configs loaded from the properties file at class load. Each group registers
     * them on its first commit, and isGlobalServiceImpl checks them to refuse removal.
     */
    private static Vector<ServiceImplConfig> globlalServiceImpl = new Vector<ServiceImplConfig>();

    // 所有的服务组
    private static final Map<String, ServiceGroup> homeService = Collections.synchronizedMap(new HashMap<String, ServiceGroup>());

    // 以调用者的类名加方法名为键，缓存该调用点已查找过的服务工厂
    private static final Map<String, Map<Class, ServiceInstanceFactory>> visitorSession = new ConcurrentSkipListMap<String, Map<Class, ServiceInstanceFactory>>();

    /**
     * Runs after the static fields above are initialised in textual order, so the main group and
     * the global list already exist. The main group's first commit registers every global config,
     * and the group is then stored in homeService.
     */
    static
    {
        globlalServiceImpl.addAll(new ServiceConfigParser().parse());
        mainServiceHome.commit();
        homeService.put(mainServiceHome.getName(), mainServiceHome);
    }

    public static final String Service_Name_Variable = "name";
    public static final String Create_Pattern_Variable = "create";

    // --------------------------------------------------------------------

    public static <T> T getDynamicService(Class dynamic)
    {
        // The argument has no type parameter, so T comes from the caller's assignment; a wrong
        // type shows up as ClassCastException where the result is assigned.
        return (T) IService.getService(dynamic);
    }

    public static <T> T getService(Class<T> interfacee)
    {
        // An unknown interface throws from getFactoryInSession before any instance is requested.
        return (T) IService.getFactoryInSession(interfacee).getDefaultServiceInstance();
    }

    public static <T> T getService(Class<T> interfacee, String name)
    {
        // Names read from the properties file are stored trimmed and lower-cased.
        return (T) IService.getFactoryInSession(interfacee).getServiceInstanceByName(name);
    }

    /**
     * Finds the main group's factory for an interface and caches it per calling site, so repeated
     * calls from one method skip the registry lookup.
     */
    private static ServiceInstanceFactory getFactoryInSession(Class interfacee)
    {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Frame 0 is normally getStackTrace and frame 1 this method, so frame 3 is the code that
        // called getService; on a shorter stack the last frame is used. Calls through
        // getDynamicService put getDynamicService itself at frame 3, so all of them share one
        // cache key.
        int i = stack.length < 4 ? (stack.length - 1) : 3;
        StackTraceElement caller = stack[i];

        // Class and method names are joined with no separator; for example, method run in class
        // app.Foo gives the key app.Foorun.
        String key = new StringBuilder(caller.getClassName()).append(caller.getMethodName()).toString();

        Map<Class, ServiceInstanceFactory> session = visitorSession.get(key);
        if (session == null)
        {
            session = Collections.synchronizedMap(new HashMap<Class, ServiceInstanceFactory>());
            visitorSession.put(key, session);
        }
        ServiceInstanceFactory factory = session.get(interfacee);
        // Only successful lookups are cached; a missing interface throws every time. Every change
        // to the registry clears the cache, so each call site then looks the factory up again.
        if (factory == null)
        {
            // Null when the main group has no entry for the interface.
            factory = mainServiceHome.getInstanceFactory(interfacee);
            if (factory == null)
            {
                throw new RuntimeException("未找到" + interfacee + "的实现类");
            }
            else
            {
                session.put(interfacee, factory);
            }
        }

        return factory;
    }

    /**
     * 判断应用域是否包含指定的服务接口
     * 
     * @param classFullName 接口名
     * @return 是否包含该服务接口
     */
    public static boolean containService(String classFullName)
    {
        Class interfacee;
        try
        {
            // Loads through the thread's context class loader. Any Exception, such as
            // ClassNotFoundException, counts as not contained, while Errors still propagate.
            interfacee = Thread.currentThread().getContextClassLoader().loadClass(classFullName);
        }
        catch (Exception e)
        {
            return false;
        }

        return containService(interfacee);
    }

    /**
     * 判断应用域是否包含指定的服务接口
     * 
     * @param interfacee 接口
     * @return 是否包含该服务接口
     */
    public static boolean containService(Class interfacee)
    {
        // Keys come only from getInterfaces of registered classes, so passing an implementation
        // class gives false.
        return mainServiceHome.contains(interfacee);
    }

    // --------------------------------------------------------------------

    public static void registerServiceImpl(Class clazz)
    {
        // Registers the class as an unnamed default singleton. Each interface it declares gets a
        // newly built factory that replaces the existing one in the main group, so earlier
        // implementations of those interfaces are no longer served from it.
        mainServiceHome.commit(clazz);
        visitorSession.clear();
    }

    // --------------------------------------------------------------
    public static boolean removeService(Class clazz)
    {
        boolean removed = mainServiceHome.removeService(clazz);
        visitorSession.clear();
        return removed;
    }

    public static boolean removeServiceImpl(Class clazz)
    {
        boolean removed = mainServiceHome.removeServiceImpl(clazz);
        visitorSession.clear();
        return removed;
    }

    // --------------------------------------------------------------------

    private static ServiceGroup getServiceHome(String name)
    {
        // Looks the name up exactly as given, with no prefix added.
        if (name == null || name.trim().length() == 0)
        {
            throw new RuntimeException("必须为服务指定一个名字！");
        }

        return homeService.get(name);
    }

    // --------------------------------------------------------------------

    static class ServiceGroup
    {
        private String name = null;
        private ServiceGroup parent = null;
        private Set<ServiceGroup> children = Collections.synchronizedSet(new HashSet<ServiceGroup>());
        private ServiceScopeType scope = ServiceScopeType.DEPEND_ON_PARENT;// 在此服务组中注册的服务可以传送到的范围
        /**
         * Set by the group's first commit, so the global configs enter each group's map once,
         * whichever commit comes first.
         */
        private boolean globleServiceInitialized = false;
        /**
         * Configs added since the last commit. Ancestors read this list when configs are passed
         * upward, and it is cleared when the group commits itself.
         */
        private volatile Vector<ServiceImplConfig> localServiceImpl = new Vector<ServiceImplConfig>();
        // 保存本服务组的服务
        private volatile Map<Type, ServiceInstanceFactory> localService = new HashMap<Type, ServiceInstanceFactory>()
        {
            private static final long serialVersionUID = 42L;

            public ServiceInstanceFactory get(Type clazz)
            {
                if (clazz == null || !containsKey(clazz))
                {
                    throw new RuntimeException("调用了未注册的接口服务: " + clazz);
                }

                return super.get(clazz);
            }
        };

        // ------------------------------------------------------------------

        private static ServiceGroup createServiceGroup(String name, ServiceGroup parent, ServiceScopeType scope)
        {
            // The name must be non-blank and the parent non-null. If a group with the prefixed
            // name already exists, it is returned unchanged and the given parent and scope are
            // ignored.
            if (name == null || name.trim().length() == 0)
            {
                throw new RuntimeException("必须为服务指定一个名字！");
            }
            if (parent == null || !ServiceGroup.class.isAssignableFrom(parent.getClass()))
            {
                throw new RuntimeException("必须为新建的服务组" + name + "指定一个父服务组");
            }

            // For example, the name orders is stored as ___orders.
            name = generateServiceHomeName(name);

            ServiceGroup homeInstance = homeService.get(name);
            if (homeInstance == null)
            {
                homeInstance = new ServiceGroup(name, parent, scope);
                homeService.put(name, homeInstance);
            }

            return homeInstance;
        }

        private ServiceGroup generateNewChild(String name)
        {
            // A null scope leaves the default DEPEND_ON_PARENT in place.
            return createServiceGroup(name, this, null);
        }

        private ServiceGroup generateNewChild(String name, ServiceScopeType scope)
        {
            return createServiceGroup(name, this, scope);
        }

        /**
         * Commits this group's own pending configs through commit(ServiceGroup).
         */
        private synchronized void commit()
        {
            commit(this);
        }

        private synchronized void commit(Class clazz)
        {
            ServiceImplConfig config = new ServiceImplConfig();
            config.setServiceImplClass(clazz);

            localServiceImpl.add(config);

            commit();
        }

        private synchronized void commit(Collection<ServiceImplConfig> serviceImpl)
        {
            localServiceImpl.addAll(serviceImpl);

            commit();
        }

        // --------------------------------------------------------------

        private boolean contains(Class clazz)
        {
            return localService.containsKey(clazz);
        }

        private boolean contains(Class clazz, String name)
        {
            // True only when the interface has a factory and that factory reports the name.
            return localService.containsKey(clazz) && localService.get(clazz).containsService(name);
        }

        private <T> T get(Class<T> clazz)
        {
            return (T) localService.get(clazz).getDefaultServiceInstance();
        }

        private <T> T get(Class<T> clazz, String name)
        {
            return (T) localService.get(clazz).getServiceInstanceByName(name);
        }

        private ServiceInstanceFactory getInstanceFactory(Class clazz)
        {
            // Null when the interface has no entry; getFactoryInSession turns that into an
            // exception.
            return localService.get(clazz);
        }

        // ------------------------------------------------------------------

        private final synchronized boolean removeService(Class clazz)
        {
            // Only interfaces are keys, so null, a class or an unregistered interface returns
            // false instead of throwing.
            if (clazz == null || !clazz.isInterface() || !localService.containsKey(clazz))
            {
                return false;
            }

            Set<Class> set = localService.get(clazz).getAllImpl();
            // The whole interface stays registered if any of its implementations came from the
            // properties file.
            for (Class implClazz : set)
            {
                if (isGlobalServiceImpl(implClazz))
                {
                    throw new RuntimeException("不允许移除全局服务：" + clazz.getCanonicalName());
                }
            }

            // Copy, change, then assign the volatile field, so a reader holding the old map keeps
            // using a complete map.
            Map<Type, ServiceInstanceFactory> temp = new HashMap<Type, ServiceInstanceFactory>(localService);
            temp.remove(clazz);
            localService = temp;

            return true;
        }

        private final synchronized boolean removeServiceImpl(Class clazz)
        {
            if (clazz == null)
            {
                return false;
            }

            if (isGlobalServiceImpl(clazz))
            {
                throw new RuntimeException("不允许移除全局服务的实现类：" + clazz.getCanonicalName());
            }

            Map<Type, ServiceInstanceFactory> temp = new HashMap<Type, ServiceInstanceFactory>(localService);
            boolean removed = false;
            // Only the interfaces the class declares directly are searched, the same set that
            // register filed it under.
            for (Type type : clazz.getInterfaces())
            {
                ServiceInstanceFactory factory = temp.get(type);

                // The |= operator evaluates its right side every time, so the class is removed
                // from the factory of each interface, not only the first; the && skips interfaces
                // that have no factory.
                removed |= factory != null && factory.removeServiceImpl(clazz);
            }

            localService = temp;

            return removed;
        }

        private static boolean isGlobalServiceImpl(Class clazz)
        {
            // Class objects are compared by identity, so a class of the same name from another
            // loader does not count as global.
            return globlalServiceImpl.stream().anyMatch(config -> config.getServiceImplClass() == clazz);
        }

        // ------------------------------------------------------
        private String getName()
        {
            return name;
        }

        private Set<ServiceGroup> getChildren()
        {
            return Collections.unmodifiableSet(children);
        }

        // ------------------------------------------------------------------

        private synchronized void commit(ServiceGroup childServiceHome)
        {
            HashMap<Type, ServiceInstanceFactory> target = new HashMap<Type, ServiceInstanceFactory>();

            // The first commit of each group also registers all global configs; this is how the
            // main group receives them at class load.
            if (!globleServiceInitialized)
            {
                for (ServiceImplConfig clazzInfo : globlalServiceImpl)
                {
                    register(clazzInfo, target);
                }
                globleServiceInitialized = true;
            }

            for (ServiceImplConfig clazzInfo : childServiceHome.localServiceImpl)
            {
                register(clazzInfo, target);
            }

            // Must run before the list is cleared below, because the parent reads
            // childServiceHome.localServiceImpl. Each ancestor checks the child's scope against
            // its own scope.
            if (childServiceHome.scope.needUpload(scope) && parent != null)
            {
                parent.commit(childServiceHome);
            }

            // Only a group committing itself clears its list. After an upload returns, the
            // committing child clears its own list here.
            if (childServiceHome == this)
            {
                localServiceImpl.clear();
            }

            Map<Type, ServiceInstanceFactory> temp = new HashMap<Type, ServiceInstanceFactory>(localService);
            // putAll replaces the whole factory of each interface with the newly built one, so a
            // new config for an existing interface drops that factory's earlier implementations
            // from this group.
            temp.putAll(target);

            localService = temp;
        }

        private static void register(ServiceImplConfig clazzInfo, HashMap<Type, ServiceInstanceFactory> services)
        {
            final Class clazz = clazzInfo.getServiceImplClass();
            // A config with no class is skipped without error.
            if (clazz == null)
            {
                return;
            }

            // getInterfaces gives only the interfaces the class declares itself, not ones
            // inherited from superclasses or superinterfaces, so the service is filed only under
            // those.
            Class[] types = clazz.getInterfaces();
            if (types == null || types.length == 0)
            {
                throw new RuntimeException("类： " + clazz.getCanonicalName() + " 未实现任何接口，服务注册失败！");
            }

            ServiceInstanceFactory service;
            for (Class type : types)
            {
                if (type == null)
                {
                    continue;
                }
                // Within one map, configs for the same interface collect into a single factory.
                service = services.get(type);
                if (service == null)
                {
                    service = new ServiceInstanceFactory(type);

                    services.put(type, service);
                }

                String name = clazzInfo.getName();
                // An unnamed config becomes the default; a second unnamed one for the same
                // interface in the same commit throws, while named ones are added alongside. For
                // example, an unnamed Foo that implements A and B becomes the default for both A
                // and B.
                if (name == null)
                {
                    ServiceImplConfig instance = service.getDefaultImpl();
                    if (instance != null)
                    {
                        throw new RuntimeException("为接口 " + type + " 设置了多个默认实现类: " + clazz.getCanonicalName() + " , " + instance.getServiceImplClass().getCanonicalName());
                    }
                    else
                    {
                        service.setDefaultImpl(clazzInfo);
                    }
                }
                else
                {
                    service.addImplementation(clazzInfo);
                }
            }
        }

        private ServiceGroup(String homeName, ServiceGroup parent, ServiceScopeType scope)
        {
            super();
            this.name = homeName;

            localService.clear();

            this.parent = parent;
            if (scope != null && ServiceScopeType.class.isInstance(scope))
            {
                this.scope = scope;
            }

            if (parent != null)
            {
                parent.children.add(this);
            }
        }

        private static String generateServiceHomeName(String name)
        {
            // 在服务名前面添加三个下划线
            return "___" + name;
        }
    }

    // ------------------------------------------------------------

    private IService()
    {

    }
}
