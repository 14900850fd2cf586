/*
 * Picks one processor at random from the non-empty list that select() passes in.
 */
package com.duowan.common.loadbalance;

import java.util.List;
import java.util.Random;

/**
 * Random strategy for load balance.
 * <p>
 */
public class RandomLoadBalancer<E> extends AbstractLoadBalancer<E> {
    private Random random = new Random(System.currentTimeMillis());

    @Override
    protected synchronized E doSelect(List<E> processors) {
        // nextInt's bound keeps the index within 0 to size-1.
        int index = random.nextInt(processors.size());
        return processors.get(index);
    }
}
