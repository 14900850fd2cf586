package com.duowan.common.loadbalance;

/**
 * Interface used to process some operations.
 * <p>
 */
public interface Processor<REQ, RST> {
    /**
     * Set timeout.
     * 
     * @param timeout timeout in milliseconds.
     */
    public void setTimeout(int timeout);

    /**
     * Process request.
     * 
     * @param request the request to be processed.
     * @return the processed result.
     * @throws ProcessException
     */
    public RST process(REQ request) throws ProcessException;
}
