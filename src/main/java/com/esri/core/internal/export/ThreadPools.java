package com.esri.core.internal.export;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared worker pools: executor for service requests and layer initialization, tilePool for
 * tile downloads, queryExecutor for feature queries. shutdown() stops the running work and puts
 * fresh pools in place, so a map created afterwards still has workers.
 */
public final class ThreadPools {

	public static volatile ExecutorService executor;

	public static volatile ExecutorService tilePool;

	public static volatile ExecutorService queryExecutor;

	static {
		create();
	}

	private ThreadPools() {
	}

	private static void create() {
		executor = Executors.newCachedThreadPool();
		tilePool = Executors.newFixedThreadPool(4);
		queryExecutor = Executors.newFixedThreadPool(2);
	}

	public static synchronized void shutdown() {
		executor.shutdownNow();
		tilePool.shutdownNow();
		queryExecutor.shutdownNow();
		create();
	}

}
