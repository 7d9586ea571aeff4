/*
 * Per-thread recording switch; clear and disableRecord both just turn recording off.
 */
package byd.platform.service.runtime;

public class RuntimeConfig {
	private volatile boolean recordEnable = false;

	public void enableRecord() {
		recordEnable = true;
	}

	public void disableRecord() {
		recordEnable = false;
	}

	public boolean isEnabled() {
		return recordEnable;
	}

	public void clear() {
		recordEnable = false;
	}
}
