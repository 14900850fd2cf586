/*
 * Hands out processors in list order, wrapping back to the first after the last.
 */
package com.duowan.common.loadbalance;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Round_Robin strategy for load balance.
 * <p>
 */
public class RoundRobinLoadBalancer<E> extends AbstractLoadBalancer<E> {
    private AtomicInteger counter = new AtomicInteger(0);

    @Override
    protected synchronized E doSelect(List<E> processors) {
        int index = counter.getAndIncrement();
        // Wrap example: with 3 processors, index 3 becomes 0 and the counter restarts at 1.
        if (index >= processors.size()) {
            index = 0;
            counter.set(1);
        }
        return processors.get(index);
    }
}
