/*
 * Gives each thread one reusable holder for its recording switch and recorded calls, kept in a
 * static map keyed by thread.
 */
package byd.platform.service.runtime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RuntimeObserver {
	private RuntimeConfig config = new RuntimeConfig();
	private List<RuntimeInformation> runtimeInformation = new LinkedList<RuntimeInformation>();
	private final Thread observerTarget;
	/**
	 * Copy-on-write map: writers, one at a time, replace the volatile reference instead of changing
	 * the published map. Entries are never removed in this class.
	 */
	private static volatile Map<Thread, RuntimeObserver> runningThread = new HashMap<Thread, RuntimeObserver>();

	private RuntimeObserver(Thread target) {
		if (target == null) {
			throw new RuntimeException("需要观察的运行时线程对象不能为空");
		}
		observerTarget = target;
	}

	/**
	 * Synchronized so two writers never copy the map at once; a repeat request for the same thread
	 * returns the old observer after clearing its switch and list, so any caller of this wipes
	 * that thread's records.
	 */
	public static synchronized RuntimeObserver getInstance(Thread thread) {
		RuntimeObserver temp = null;
		if (runningThread.containsKey(thread)) {
			temp = runningThread.get(thread);
			temp.clear();
		} else {
			temp = new RuntimeObserver(thread);
			Map<Thread, RuntimeObserver> copy = new HashMap<Thread, RuntimeObserver>(runningThread);
			copy.put(thread, temp);
			runningThread = copy;

		}
		return temp;
	}

	public RuntimeConfig getConfig() {
		return config;
	}

	public List<RuntimeInformation> getRuntimeInformation() {
		return runtimeInformation;
	}

	private void clear() {
		config.clear();
		runtimeInformation.clear();
	}
}
