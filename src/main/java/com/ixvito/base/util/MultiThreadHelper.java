/*
 * Runs tasks on reusable daemon threads held by a lazily created singleton. run hands a task to an
 * idle pooled thread or starts a new one, and a new thread adds itself to the pool once it is
 * running. A Timer task terminates threads idle for more than ten minutes and cancels itself when
 * the pool is empty. Pool changes hold the helper's lock, and each thread's task slot is guarded
 * by that thread's own monitor.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiThreadHelper {
    private static final Logger log = LoggerFactory.getLogger(MultiThreadHelper.class);
	private static final long CLEANER_FREQ = 60000;
	private static final long IDLE_EXPIRE = 600000;
	
	private final List<PoolableThread> pooledThreads = new ArrayList<>();
	private Timer timer;	
	private static MultiThreadHelper ins;

	private static synchronized MultiThreadHelper getIns() {
		if(ins==null) { ins = new MultiThreadHelper(); }
		return ins;
	}
	
	private MultiThreadHelper() {}
	
	public static void run(Runnable runnable) {
		getIns().runI(runnable);
	}
	
	/**
	 * Scans from the newest thread and reuses the first idle one. A new thread registers itself
	 * only after this method releases the helper lock.
	 */
	private synchronized void runI(Runnable runnable) {
		if(runnable instanceof Thread) { throw new IllegalArgumentException("The \"runnable\" argument cannot be a Thread"); }
				
		boolean idleNotFound = true;
		PoolableThread poolableThread;
		for (int i = pooledThreads.size()-1; i >=0 ; --i) {
		    try {
		        poolableThread = pooledThreads.get(i);
	        } catch (RuntimeException e) {
	            continue;
	        }
			if (poolableThread.isIdle()) {
				poolableThread.setRunnable(runnable);
				idleNotFound = false;
				break;
			}
		}
		if (idleNotFound) {
			poolableThread = createPoolableThread();
			poolableThread.setRunnable(runnable);
		}
		// The cleaner starts with the first task and again after it has cancelled itself on an
		// empty pool.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new IdleCleanerTask(this), 0, CLEANER_FREQ);
		}
	}
	
	/**
	 * Removes and terminates each pooled thread while holding that thread's monitor.
	 */
	private synchronized void clearPool() {
		PoolableThread poolableThread;
		for (int i = pooledThreads.size()-1; i >=0 ; --i) {
            poolableThread = pooledThreads.get(i);
        	synchronized (poolableThread) {
        		pooledThreads.remove(poolableThread);
        		poolableThread.terminate();
				log.debug("terminate thread {} ,poolableThreads size={}", poolableThread, pooledThreads.size());
        	}
		}		
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clearPool();
	}
	
	private PoolableThread createPoolableThread() {
		PoolableThread poolableThread = new PoolableThread(this);
		poolableThread.start();
		return poolableThread;
	}
	
	private static class PoolableThread extends Thread{
	    private final MultiThreadHelper helper;
		/**
		 * The pending task; null means idle, and setting it under this thread's monitor is what
		 * wakes the loop.
		 */
		private Runnable runnable;
		private boolean isContinue = true;
		/**
		 * The time the thread began waiting, or -1 while it is busy.
		 */
		private long startIdleTime = -1;
		
		public PoolableThread(MultiThreadHelper helper) {
			this.helper = helper;
			// Daemon, so pooled threads never keep the JVM alive.
			setDaemon(true);
		}
		
		private boolean isIdle() {
			return runnable==null;
		}
		
		/**
		 * True only when the thread is idle and has been waiting for more than IDLE_EXPIRE, 600000
		 * ms.
		 */
		private boolean isExpired() {
			if (startIdleTime >= 0 && runnable == null) {
				if (System.currentTimeMillis() - startIdleTime > IDLE_EXPIRE) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}

		private synchronized void setRunnable(Runnable runnable){
			this.runnable = runnable;
			try {
				notify();
			}catch(Exception e) {
                log.error(e,"{}",this);
			}
		}
		
		/**
		 * Joins the pool, then loops. With no task it records the idle start and waits for notify.
		 * With a task it runs it, logs any RuntimeException so the thread survives, and clears the
		 * slot.
		 */
		@Override
		public void run() {
			log.debug("add PoolableThread " + this);
			synchronized (this.helper) {
				this.helper.pooledThreads.add(this);
			}
			while (isContinue) {
				synchronized (this) {
					if (runnable == null) {
						startIdleTime = System.currentTimeMillis();
						try {
							wait();
						} catch (InterruptedException e) {		
							log.error(e);
						}
						startIdleTime = -1;
					} else {
						try {
							runnable.run();
						} catch (RuntimeException e) {
							log.error(e, "{}", this);
						}
						runnable = null;
					}
				}
			}
		}
		
		/**
		 * Clearing the flag and then setting a null task wakes a waiting thread, which sees
		 * isContinue false and leaves the loop.
		 */
		private void terminate() {
			isContinue = false;
			setRunnable(null);
		}
		
	}

	private static class IdleCleanerTask extends TimerTask {
	    private final MultiThreadHelper helper;
		public IdleCleanerTask(MultiThreadHelper helper) {
			this.helper = helper;
		}
		@Override
		public void run() {
				synchronized (helper) {
				 List<PoolableThread> pooledThreads = helper.pooledThreads;
				 PoolableThread poolableThread;
				for (int i = pooledThreads.size()-1; i >=0 ; --i) {
					poolableThread = pooledThreads.get(i);
					// Busy threads are skipped; isExpired checks idleness again under the thread's
					// lock.
					if (!poolableThread.isIdle()) { continue; }
					synchronized (poolableThread) {
						if(poolableThread.isExpired()) {
							pooledThreads.remove(poolableThread);
							poolableThread.terminate();
							log.debug("terminate thread {} ,poolableThreads size={}", poolableThread, pooledThreads.size());
						}
					}
				}
				synchronized (helper) {				
					// An empty pool stops the timer, and runI creates a new one on the next task.
					if(pooledThreads.isEmpty()) {
						helper.timer.cancel();
						helper.timer = null;
					}
				}
				}
		}
	}
}
