/*
 * Collects RuntimeInformation for proxied calls into a per-thread RuntimeObserver held by one
 * private instance. Nothing is recorded unless enableGlobleRecord has been called; then a call is
 * kept if startGlobleRecord is on or the current thread has called beginCurrentRecord.
 */
package byd.platform.service.runtime;

import java.util.LinkedList;
import java.util.List;

/**
 * Proxy Runtime Center : Control And Commit The Information Of Proxy
 * 
 * @category 代理对象的运行控制和信息管理
 */
public class RuntimeCenter {

	private volatile boolean enableRecord = false;
	private volatile boolean startGlobalRecord = false;
	
	/**
	 * InheritableThreadLocal hands a child thread the parent's observer object, so the child's
	 * records land in the parent's list until the child calls clearCurrentRecord.
	 */
	private InheritableThreadLocal<RuntimeObserver> runtimeConfigs = new InheritableThreadLocal<RuntimeObserver>();

	private RuntimeCenter() {

	};

	private final static RuntimeCenter home = new RuntimeCenter();

	public static void commitRuntimeInfo(RuntimeInformation info) {
		if(home.enableRecord==false){//要求全局开启
			return;
		}
		RuntimeObserver observer = home.getCurrentRuntimeObserver();
		if (home.startGlobalRecord||observer.getConfig().isEnabled()) {
			observer.getRuntimeInformation().add(info);
		} 
		return;
	}

	public static List<RuntimeInformation> getCurrentRuntimeInfo() {
		List<RuntimeInformation> list = home.getCurrentRuntimeObserver().getRuntimeInformation();
		List<RuntimeInformation> temp = new LinkedList<>();
		for(RuntimeInformation info:list){
			// Each entry is cloned, so callers get new objects with their own args arrays while
			// the observer's list is left as it is.
			temp.add(info.clone());
		}
		return temp; 
	}

	public static void beginCurrentRecord(){
		if(home.enableRecord==false){//要求全局开启
			return;
		}
		home.getCurrentRuntimeObserver().getConfig().enableRecord();
	}
	
	/**
	 * 停止当前上下文的运行信息记录
	 */
	public static void stopCurrentRecord(){
		home.getCurrentRuntimeObserver().getConfig().disableRecord();
	}
	
	/**
	 * 清除当前线程上下文的代理运行状态的维护
	 */
	public static void clearCurrentRecord() {
		// The next access calls RuntimeObserver.getInstance again, which clears this thread's
		// existing observer, so its records and begin flag are lost.
		home.runtimeConfigs.remove();
	}

	private RuntimeObserver getCurrentRuntimeObserver() {
		RuntimeObserver temp = runtimeConfigs.get();
		if (temp == null) {
			temp = RuntimeObserver.getInstance(Thread.currentThread());
			runtimeConfigs.set(temp);
		}
		return temp;
	}

	public static void enableGlobleRecord() {
		home.enableRecord = true;
	}

	public static void disableGlobleRecord() {
		home.enableRecord = false;
	}

	public static void startGlobleRecord() {
		home.startGlobalRecord = true;
	}

	public static void stopGlobalRecord() {
		home.startGlobalRecord = false;
	}
}
