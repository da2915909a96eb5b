/*
 * Holds one shared cached pool, which creates threads on demand, reuses idle ones and has no upper
 * limit.
 */
package com.zenrotor.gamesdk.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
}
