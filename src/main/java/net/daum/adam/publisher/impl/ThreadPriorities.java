/*
 * Holds one process-wide atomic thread priority, starting at normal priority, which helper threads
 * can read or change.
 */
package net.daum.adam.publisher.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Priority shared by the SDK's helper threads, such as the page load timer.
 */
public final class ThreadPriorities {

	public static final AtomicInteger priority = new AtomicInteger(Thread.NORM_PRIORITY);

	private ThreadPriorities() {
	}
}
