/*
 * Hands full recording buffers from AudioRecCore to a maximum-priority encoder thread, with each
 * queue access under the owner's lock.
 */
package maven.recorder.audio;

import java.util.LinkedList;
import java.util.Queue;

class EncodeQueue {
	private Queue queue;
	private Runnable runnable;
	private Thread thread;
	boolean running;
	final AudioRecCore owner; // logic::packet() 실시간 갱신이 중요할까?

	EncodeQueue(AudioRecCore owner) {
		this.owner = owner;
		this.runnable = new EncodeRunnable(this);
		this.running = true;
		this.queue = new LinkedList();
		this.thread = new Thread(this.runnable);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	final short[] takePage() {
		short[] result = null;
		if (this.queue != null) {
			synchronized (this.owner.lock) {
				if (!this.queue.isEmpty()) {
					result = (short[]) this.queue.poll();
				} else {
					try {
						this.owner.lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	final int pendingCount() {
		int result = 0;
		if (this.queue != null) {
			synchronized (this.owner.lock) {
				result = this.queue.size();
			}
		}
		return result;
	}

	public void stop() {
		// running is cleared before the notify and the join precedes clearing, so the thread
		// drains every queued page first.
		this.running = false;
		synchronized (this.owner.lock) {
			this.owner.lock.notify();
		}
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.thread = null;
		}
		if (this.queue != null) {
			this.queue.clear();
			this.queue = null;
		}
	}

	public void enqueue(short[] page, boolean deepCopy) {
		if (this.queue != null) {
			synchronized (this.owner.lock) {
				// The clone lets the caller refill its array at once.
				if (deepCopy) {
					this.queue.add(page.clone());
				} else {
					this.queue.add(page);
				}

				this.owner.lock.notify();
			}
		}
	}
}
