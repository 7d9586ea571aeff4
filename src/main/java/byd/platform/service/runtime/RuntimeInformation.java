/*
 * Records one proxied call: its proxy, method, arguments, target, service interfaces, any thrown
 * exception, and start and end times in milliseconds.
 */
package byd.platform.service.runtime;

import java.lang.reflect.Method;
import java.util.Arrays;

public class RuntimeInformation implements Cloneable {
	private Object proxy;
	private Method method;
	private Object[] args;
	private Throwable e;
	private Object target;
	private Class[] services;
	private long createTime = System.currentTimeMillis();
	/**
	 * Both times start at createTime, so executionTime is 0 if neither recorder runs; created at
	 * 1000 with before at 1003 and no after, it is -3.
	 */
	private long beforeInvoke = createTime;
	private long afterInvoke = createTime;
	
	public RuntimeInformation(Object proxy, Method method, Object[] args, Object target, Class[] services) {
		super();
		this.proxy = proxy;
		this.method = method;
		this.args = args;
		this.target = target;
		this.services = services;
	}

	public void recordBeforeMethodInvoke() {
		beforeInvoke = System.currentTimeMillis();
	}

	public void recordMethodException(Throwable e) {
		this.e = e;
	}

	public void recordAfterMethodInvoke() {
		afterInvoke = System.currentTimeMillis();
	}
	
	/**
	 * 方法的执行时间
	 * @return msc
	 */
	public long executionTime(){
		return afterInvoke - beforeInvoke;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public RuntimeInformation clone(){
		RuntimeInformation temp = null;
		try {
			temp = (RuntimeInformation) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("在复制" + RuntimeInformation.class + "时发生异常", ex);
		}
		if (args != null && args.length > 0) {
			temp.args = Arrays.copyOf(args, args.length);
		}else{
			temp.args = new Object[0];
		}
		return  temp;
	}
}
