/* Stand-in for Bukkit 1.12.2's org.bukkit.event.Event. */
package org.bukkit.event;

public abstract class Event {
	private final boolean async;

	public Event() {
		this(false);
	}

	public Event(boolean isAsync) {
		async = isAsync;
	}

	/** true when the event is fired off the server's main thread */
	public final boolean isAsynchronous() {
		return async;
	}

	public enum Result {
		DENY, DEFAULT, ALLOW
	}
}
