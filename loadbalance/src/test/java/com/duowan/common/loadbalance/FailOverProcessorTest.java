/*
 * Checks the fail-over processor against round-robin balancers of stub processors. Each test
 * builds a fresh balancer through failOver, sends a request, and asserts either the result or the
 * message of the ProcessException the call ends with. The stubs set the failure type, a null
 * result and a delay, which drive the skip, give-up and timeout cases.
 */
package com.duowan.common.loadbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FailOverProcessorTest {

    /** Sleeps, then answers with its name, or throws the given failure. */
    static class TestProcessor implements Processor<String, String> {
        private final String name;
        private final Exception failure;
        private final long sleep;

        TestProcessor(String name, Exception failure, long sleep) {
            this.name = name;
            this.failure = failure;
            this.sleep = sleep;
        }

        public void setTimeout(int timeout) {
        }

        /**
         * Sleeps before failing, so the delay counts against the fail-over timeout; an interrupted
         * sleep becomes a ProcessException.
         */
        public String process(String request) throws ProcessException {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                throw new ProcessException(e);
            }
            if (failure instanceof ProcessException) {
                throw (ProcessException) failure;
            } else if (failure != null) {
                throw (RuntimeException) failure;
            }
            // A null name makes the stub return null, which nullResultMeansNoResult relies on.
            return name == null ? null : name + ":" + request;
        }
    }

    /**
     * A new balancer per call means selection starts at the first processor given, and the
     * expected messages below depend on that order.
     */
    private static FailOverProcessor<String, String> failOver(TestProcessor... processors) {
        LoadBalancer<Processor<String, String>> balancer = new RoundRobinLoadBalancer<Processor<String, String>>();
        for (TestProcessor processor : processors) {
            balancer.addProcessor(processor);
        }
        FailOverProcessor<String, String> failOver = new FailOverProcessor<String, String>();
        failOver.setLoadBalancer(balancer);
        return failOver;
    }

    private static String failure(FailOverProcessor<String, String> failOver) {
        return assertThrows(ProcessException.class, () -> failOver.process("req")).getMessage();
    }

    @Test
    public void failedProcessorsArePassedOver() throws ProcessException {
        FailOverProcessor<String, String> failOver = failOver(
                new TestProcessor("a", new ProcessException("down"), 0),
                new TestProcessor("b", new IllegalStateException("broken"), 0),
                new TestProcessor("c", null, 0));
        // a throws a checked ProcessException and b an unchecked IllegalStateException; both are
        // passed over and c answers.
        assertEquals("c:req", failOver.process("req"));
    }

    @Test
    public void lastFailureIsThrownWhenAllFail() {
        // Round robin tries a, then b, so the expected message is b's, the last failure.
        assertEquals("second", failure(failOver(
                new TestProcessor("a", new ProcessException("first"), 0),
                new TestProcessor("b", new ProcessException("second"), 0))));
        assertEquals("No available processor can be selected", failure(failOver()));
    }

    @Test(timeout = 10000)
    public void nullResultMeansNoResult() throws ProcessException {
        FailOverProcessor<String, String> failOver = failOver(new TestProcessor(null, null, 0));
        // Repeats the call 300 times within the 10-second limit, so each null-result call must end
        // with the exception rather than hang.
        for (int i = 0; i < 300; i++) {
            assertEquals("No available processor can be selected", failure(failOver));
        }
        assertEquals("b:req", failOver(new TestProcessor(null, null, 0), new TestProcessor("b", null, 0)).process("req"));
    }

    @Test
    public void timeoutIsCheckedBeforeRetry() {
        FailOverProcessor<String, String> failOver = failOver(
                new TestProcessor("a", new ProcessException("slow"), 100),
                new TestProcessor("b", null, 0));
        // a sleeps 100 ms against a 50 ms limit, so the timeout is seen before b is tried and the
        // result is not "b:req".
        failOver.setTimeout(50);
        assertEquals("Process timeout", failure(failOver));
    }
}
