package com.dynatrace.diagnostics.util.threads;

/**
 * A {@link NamedRunnable} that names the running thread "prefix-name-postfix" while
 * {@link #execute()} runs and gives the thread its old name back afterwards.
 */
public abstract class StatusRunnable implements NamedRunnable {

	private volatile String threadNamePrefix;
	private volatile String threadNamePostfix;

	public void setThreadNamePrefix(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix;
	}

	public void setThreadNamePostfix(String threadNamePostfix) {
		this.threadNamePostfix = threadNamePostfix;
	}

	/**
	 * The work of this runnable.
	 */
	public abstract void execute();

	@Override
	public final void run() {
		Thread thread = Thread.currentThread();
		String oldName = thread.getName();
		thread.setName(composeThreadName(threadNamePrefix, getName(), threadNamePostfix));
		try {
			execute();
		} finally {
			thread.setName(oldName);
		}
	}

	/**
	 * Joins the parts that are set with "-", e.g. "Server-*:6698:Plain-Acceptor".
	 */
	static String composeThreadName(String prefix, String name, String postfix) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { prefix, name, postfix }) {
			if (part != null && !part.isEmpty()) {
				if (sb.length() > 0) {
					sb.append('-');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
