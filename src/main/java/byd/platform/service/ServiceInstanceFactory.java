/*
 * Keeps, for one service type, an optional default implementation and a map of named
 * implementations, each wrapped in a WorkShop that builds instances by reflection from a
 * ServiceImplConfig. A config becomes either a shop that constructs a new object on every request
 * or one that constructs a single object when the shop is created and returns it afterwards.
 * Registration goes through addImplementation or setDefaultImpl, lookups through
 * getServiceInstanceByName or getDefaultServiceInstance, and the removal methods replace
 * serviceMap with an edited copy.
 */
package byd.platform.service;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 服务实现对象工厂(不与任何服务实现有耦合关系)
 * 
 * @category 服务实现对象工厂
 */
class ServiceInstanceFactory {
	private Class serviceClass;
	private WorkShop defaultWorkShop = null;
	private Map<String, WorkShop> serviceMap = new HashMap<String, WorkShop>();

	abstract private class WorkShop {
		private ServiceImplConfig config;
		private Constructor constructor;
		private Object[] params = new Object[0];

		protected WorkShop(ServiceImplConfig t) {
			this.config = t;
			Class clazz = config.getServiceImplClass();
			String param = config.getParam();
			Constructor noArgConstructor = null;
			Constructor stringConstructor = null;
			// Both lookups swallow their failure, so a missing constructor is an error only when
			// both are missing.
			try {
				noArgConstructor = clazz.getConstructor();
			} catch (Exception e) {
				// 没有公共无参构造函数
			}
			try {
				stringConstructor = clazz.getConstructor(String.class);
			} catch (Exception ee) {
				// 没有公共字符串参数构造函数
			}

			if (noArgConstructor == null && stringConstructor == null) {
				throw new RuntimeException("服务实现类" + clazz + "必须提供公共访问权限的无参数的或者字符串参数的构造函数");
			}

			// Preference: with a non-null param and a String constructor, that constructor gets
			// param; otherwise the no-arg one; otherwise the String constructor, which then
			// receives param even when it is null. E.g. param "x" with only a no-arg constructor
			// picks the no-arg one and ignores "x".
			if (param != null && stringConstructor != null) {
				params = new Object[] { param };
				this.constructor = stringConstructor;
			} else if (noArgConstructor != null) {
				this.constructor = noArgConstructor;
				params = new Object[0];
			} else {
				this.constructor = stringConstructor;
				params = new Object[] { param };
			}
		}

		public abstract Object produceInstance();

		public ServiceImplConfig getProductConfig() {
			return config;
		}

		protected Object getInstance() {
			try {
				return constructor.newInstance(params);
			} catch (Exception ex) {
				throw new RuntimeException("在实例化服务(" + serviceClass + ")的实现类" + config + "时发生异常", ex);
			}
		}
	}

	private class NewInstanceWorkShop extends WorkShop {
		public NewInstanceWorkShop(ServiceImplConfig config) {
			super(config);
		}

		@Override
		public Object produceInstance() {
			return this.getInstance();
		}

	}

	private class SingletonInstanceWorkShop extends WorkShop {

		/**
		 * Field initializers run after super(config) returns, so constructor and params are
		 * already set here; the single instance is built at registration, and a constructor
		 * failure surfaces from addImplementation or setDefaultImpl.
		 */
		private Object serviceInstance = this.getInstance();

		public SingletonInstanceWorkShop(ServiceImplConfig config) {
			super(config);
		}

		@Override
		public Object produceInstance() {
			return serviceInstance;
		}

	}

	/**
	 * 移除制定服务实现类
	 */
	public boolean removeServiceImpl(Class clazz) {
		boolean result = false;
		// 首先更新默认服务实现
		if (defaultWorkShop != null && clazz.equals(defaultWorkShop.getProductConfig().getServiceImplClass())) {
			defaultWorkShop = null;
			result = true;
		}

		// 更新命名服务实现
		Map<String, WorkShop> temp = new HashMap<String, WorkShop>(serviceMap);
		Set<Map.Entry<String, WorkShop>> shopSet = temp.entrySet();
		Map.Entry<String, WorkShop> entry;
		for (Iterator<Map.Entry<String, WorkShop>> iter = shopSet.iterator(); iter.hasNext();) {
			entry = iter.next();
			WorkShop shop = entry.getValue();
			if (shop.getProductConfig().getServiceImplClass().equals(clazz)) {
				iter.remove();
				result = true;
			}
		}
		serviceMap = temp;
		return result;
	}

	/**
	 * 获得服务所有对应的实现
	 */
	public Set<Class> getAllImpl() {
		Collection<WorkShop> shops = serviceMap.values();
		Set<Class> impl = new HashSet<Class>();
		if (defaultWorkShop != null) {
			impl.add(defaultWorkShop.getProductConfig().getServiceImplClass());
		}
		for (WorkShop shop : shops) {
			impl.add(shop.getProductConfig().getServiceImplClass());
		}
		return impl;
	}

	/**
	 * 移除指定的命名服务实现
	 */
	public boolean removeServiceName(String name) {
		if (serviceMap.containsKey(name)) {
			Map<String, WorkShop> temp = new HashMap<String, WorkShop>(serviceMap);
			temp.remove(name);
			serviceMap = temp;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得默认服务实例对象
	 */
	public Object getDefaultServiceInstance() {
		if (defaultWorkShop == null) {
			throw new RuntimeException(serviceClass + "不存在默认实现");
		}
		return defaultWorkShop.produceInstance();
	}

	public ServiceInstanceFactory(Class serviceClass) {
		super();
		this.serviceClass = serviceClass;
	}

	public void addImplementation(ServiceImplConfig t) {
		String name = t.getName();
		WorkShop oldT = serviceMap.get(name);
		if (oldT == null) {
			serviceMap.put(name, getWorkShop(t));
		} else {
			// Class identity tells a re-registration from a name clash; either way the old shop
			// stays and no new shop is built.
			if (oldT.getProductConfig().getServiceImplClass() == t.getServiceImplClass()) {
				throw new RuntimeException("已经注册过该服务实例(服务名为" + name + "):" + oldT);
			} else {
				throw new RuntimeException("存在多个相同名称(" + name + ")的服务实现:" + oldT + "  " + t);
			}
		}
	}

	private WorkShop getWorkShop(ServiceImplConfig t) {
		WorkShop shop = null;
		switch (t.getCreatePattern()) {
		case Create_New_Service_Instance:
			shop = new NewInstanceWorkShop(t);
			break;
		case Create_Singleton_Service_Instance:
			shop = new SingletonInstanceWorkShop(t);
			break;
		default:
			throw new RuntimeException("IService未对新的服务实例创建方法(" + t.getCreatePattern() + ")进行处理!");
		}
		return shop;
	}

	public void setDefaultImpl(ServiceImplConfig t) {
		// Only one default may be set; once removeServiceImpl clears it, another can be set.
		if (defaultWorkShop == null) {
			defaultWorkShop = getWorkShop(t);
		} else {
			throw new RuntimeException("已经为该服务设置了默认实现:" + defaultWorkShop.getProductConfig());
		}
	}

	public ServiceImplConfig getDefaultImpl() {
		return defaultWorkShop == null ? null : defaultWorkShop.getProductConfig();
	}

	public Object getServiceInstanceByName(String name) {
		WorkShop shop = serviceMap.get(name);
		if (shop == null) {
			throw new RuntimeException("不存在名为" + name + "的服务实现类，相同服务存在的实现类有：" + this.getAllImpl());
		}
		return shop.produceInstance();
	}

	public boolean containsService(String name) {
		return serviceMap.containsKey(name);
	}

}
