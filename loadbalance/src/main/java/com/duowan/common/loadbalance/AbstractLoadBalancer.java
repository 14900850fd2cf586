package com.duowan.common.loadbalance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Load Balancer.
 * <p>
 */
public abstract class AbstractLoadBalancer<E> implements LoadBalancer<E> {
    /**
     * Copy-on-write lets select() copy the list while other threads add or remove processors.
     */
    private final List<E> processors = new CopyOnWriteArrayList<E>();

    @Override
    public void addProcessor(E processor) {
        processors.add(processor);
    }

    @Override
    public void addProcessors(Collection<E> processors) {
        this.processors.addAll(processors);
    }

    @Override
    public void removeProcessor(E processor) {
        processors.remove(processor);
    }

    @Override
    public List<E> getProcessors() {
        // Returns the live list, so changes made through it affect later selections.
        return processors;
    }

    public void clearProcessors() {
        processors.clear();
    }

    /**
     * Select processor from current processors.
     * 
     * @return a processor.
     */
    public E select() {
        return select(null);
    }

    /**
     * Select processor from current processors, except processors in {@code excluded}.
     * 
     * @param excluded processors to be excluded, and added
     *        new-selected processor.
     * @return a processor.
     */
    public E select(List<E> excluded) {
        // doSelect always gets a copy, so a processor removed meanwhile cannot shorten the list
        // between its size check and its get.
        List<E> available = new ArrayList<E>(processors);
        // A copy is filtered so removing excluded entries never changes the shared list.
        if (excluded != null && !excluded.isEmpty()) {
            available.removeAll(excluded);
        }
        E processor = null;
        // An empty pool, or every processor excluded, yields null rather than calling doSelect.
        if (!available.isEmpty()) {
            processor = doSelect(available);
            if (excluded != null) {
                // The chosen processor is appended, so repeated calls with the same list never
                // return it twice.
                excluded.add(processor);
            }
        }
        return processor;
    }

    protected abstract E doSelect(List<E> available);

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append(" [processors=").append(processors).append("]");
        return builder.toString();
    }
}
