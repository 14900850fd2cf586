/*
 * Exercises the round-robin and random balancers directly with string processors. The tests cover
 * plain select cycling, select with an exclusion list that the balancer also adds to, and removal
 * and clearing.
 */
package com.duowan.common.loadbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class LoadBalancerTest {

    @Test
    public void roundRobinWalksInOrderAndWraps() {
        LoadBalancer<String> balancer = new RoundRobinLoadBalancer<String>();
        // An empty balancer selects null.
        assertNull(balancer.select());
        balancer.addProcessors(Arrays.asList("a", "b", "c"));
        // After c the selection wraps back to a.
        assertEquals(Arrays.asList("a", "b", "c", "a"),
                Arrays.asList(balancer.select(), balancer.select(), balancer.select(), balancer.select()));
    }

    @Test
    public void roundRobinSkipsExcludedAndRecordsSelected() {
        LoadBalancer<String> balancer = new RoundRobinLoadBalancer<String>();
        balancer.addProcessors(Arrays.asList("a", "b", "c"));
        // Copied into an ArrayList because select adds each chosen processor to the list, and a
        // list from Arrays.asList cannot grow.
        List<String> excluded = new ArrayList<String>(Arrays.asList("a"));
        assertEquals("b", balancer.select(excluded));
        assertEquals("c", balancer.select(excluded));
        // Once every processor is excluded, select returns null.
        assertNull(balancer.select(excluded));
        assertEquals(Arrays.asList("a", "b", "c"), excluded);
    }

    @Test
    public void removeAndClearChangeSelection() {
        LoadBalancer<String> balancer = new RoundRobinLoadBalancer<String>();
        balancer.addProcessors(Arrays.asList("a", "b"));
        balancer.removeProcessor("a");
        // With a removed, b is the only one left and is returned each time.
        assertEquals(Arrays.asList("b", "b"), Arrays.asList(balancer.select(), balancer.select()));
        balancer.clearProcessors();
        assertNull(balancer.select());
    }

    @Test
    public void randomSelectsEachNotExcludedOnce() {
        LoadBalancer<String> balancer = new RandomLoadBalancer<String>();
        balancer.addProcessors(Arrays.asList("a", "b", "c"));
        List<String> excluded = new ArrayList<String>(Arrays.asList("b"));
        // Compared as sets because the order is random. b is excluded and each pick is added to
        // the list, so a and c each appear once.
        assertEquals(new HashSet<String>(Arrays.asList("a", "c")),
                new HashSet<String>(Arrays.asList(balancer.select(excluded), balancer.select(excluded))));
        assertNull(balancer.select(excluded));
    }
}
