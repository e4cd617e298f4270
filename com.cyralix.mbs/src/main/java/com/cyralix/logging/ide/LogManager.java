package com.cyralix.logging.ide;

import com.cyralix.mbs.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes problems to the platform log.
 */
public class LogManager {
	private static final LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}

	/**
	 * The tag becomes the message of the logged error.
	 */
	public void logThrowable(String tag, Throwable throwable) {
		Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, tag, throwable));
	}
}
