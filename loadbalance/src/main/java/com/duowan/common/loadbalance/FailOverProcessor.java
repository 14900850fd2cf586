package com.duowan.common.loadbalance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process with fail over.
 * <p>
 */
public class FailOverProcessor<REQ, RST> implements Processor<REQ, RST> {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    private int timeout = 0;
    private LoadBalancer<Processor<REQ, RST>> loadBalancer;
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public RST process(REQ request) throws ProcessException {
        List<Processor<REQ, RST>> selected = new ArrayList<Processor<REQ, RST>>();
        Processor<REQ, RST> processor = null;
        RST result = null;
        ProcessException processException = null;
        long startTime = System.currentTimeMillis();
        // Each failed processor stays in selected, so the loop ends once every processor has been
        // tried and select returns null.
        while ((processor = loadBalancer.select(selected)) != null) {
            // The timeout is checked only before retries, never before the first attempt (select
            // has already added this processor to selected); zero disables it, and the total time
            // of all attempts counts.
            if (timeout != 0 && selected.size() > 1) {
                long costTime = System.currentTimeMillis() - startTime;
                if (costTime >= timeout) {
                    throw new ProcessException("Process timeout");
                }
            }

            RunnableProcessor runner = new RunnableProcessor(processor, request);

            // The call runs on the pool, but this thread still blocks until it finishes, so the
            // timeout cannot cut a running call short.
            threadPool.execute(runner);
            try {
                result = runner.getProcessResult();
                // A non-null result ends the loop; a null result or a thrown ProcessException moves
                // on to the next processor, and only the last exception is kept.
                if (result != null) {
                    break;
                }
            } catch (ProcessException e) {
                processException = e;
            }
        }
        // A processor that returns null is treated as having produced no result.
        if (result != null) {
            return result;
        }
        if (processException != null) {
            throw processException;
        }
        // Reached when no processor could be selected at all, for example an empty pool, or when
        // every processor returned null.
        throw new ProcessException("No available processor can be selected");
    }

    /**
     * Processor wrapper.
     */
    class RunnableProcessor implements Runnable {
        private Processor<REQ, RST> processor;
        private REQ request;
        private RST result = null;
        private ProcessException processException = null;
        private boolean finished = false;
        private Object lock = new Object();

        public RunnableProcessor(Processor<REQ, RST> processor, REQ request) {
            this.processor = processor;
            this.request = request;
        }

        @Override
        public void run() {
            try {
                result = processor.process(request);
                if (log.isInfoEnabled()) {
                    log.info(new StringBuilder("Call processor: ").append(processor)
                            .append(", returned result: ").append(result)
                            .toString());
                }
            } catch (ProcessException e) {
                processException = e;
            } catch (Exception e) {
                processException = new ProcessException(e);
            } finally {
                // Notify inside finally so the waiting caller wakes on success and on any
                // exception.
                synchronized (lock) {
                    finished = true;
                    lock.notify();
                }
            }

            if (processException != null) {
                log.info(new StringBuilder("Call processor: ").append(processor)
                        .append(", catched exception: ").append(processException)
                        .toString(),
                        processException);
            }
        }

        public RST getProcessResult() throws ProcessException {
            // check under the lock so a notify sent before waiting is not lost
            synchronized (lock) {
                // Waits until run() has finished, whatever it returned. An interrupted wait falls
                // through with the interrupt kept; if nothing was set yet, a null result is
                // returned.
                try {
                    while (!finished) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (processException == null) {
                return result;
            } else {
                // Reached when the processor failed.
                throw processException;
            }
        }
    }

    public LoadBalancer<Processor<REQ, RST>> getLoadBalancer() {
        return loadBalancer;
    }

    public void setLoadBalancer(LoadBalancer<Processor<REQ, RST>> loadBalancer) {
        this.loadBalancer = loadBalancer;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FailOverProcessor [timeout=").append(timeout)
                .append(", loadBalancer=").append(loadBalancer).append("]");
        return builder.toString();
    }

}
