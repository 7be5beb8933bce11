package co.melnoria.pvz.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread by the format, given the thread's number from 1, e.g. "worker-%1$02d"
 * gives worker-01.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String format;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String format) {
        this.format = format;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setName(String.format(format, count.incrementAndGet()));
        return thread;
    }
}
