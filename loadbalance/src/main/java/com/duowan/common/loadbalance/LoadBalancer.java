package com.duowan.common.loadbalance;

import java.util.Collection;
import java.util.List;

/**
 * Load Balancer.
 * <p>
 */
public interface LoadBalancer<E> {
    /**
     * Add a processor into current processors.
     * @param processor the processor
     */
    public void addProcessor(E processor);

    /**
     * Add processors into current processors.
     * @param processors the processors
     */
    public void addProcessors(Collection<E> processors);

    /**
     * Remove a processor from current processors.
     * @param processor the processor
     */
    public void removeProcessor(E processor);

    /**
     * Get processors.
     * 
     * @return processors.
     */
    public List<E> getProcessors();

    /**
     * Clear all processors.
     */
    public void clearProcessors();

    /**
     * Select processor from current processors.
     * 
     * @return a processor.
     */
    public E select();

    /**
     * Select processor from current processors, except processors in {@code excluded}.
     * 
     * @param excluded processors to be excluded, and added
     *        new-selected processor.
     * @return a processor.
     */
    public E select(List<E> excluded);
}
