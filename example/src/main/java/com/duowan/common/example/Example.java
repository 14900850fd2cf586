package com.duowan.common.example;

import com.duowan.common.loadbalance.FailOverProcessor;
import com.duowan.common.loadbalance.LoadBalancer;
import com.duowan.common.loadbalance.ProcessException;
import com.duowan.common.loadbalance.Processor;
import com.duowan.common.loadbalance.RoundRobinLoadBalancer;
import com.duowan.common.redis.RedisCallback;
import com.duowan.common.redis.RedisTemplate;
import com.duowan.common.redis.RedisTransactionCallback;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

/**
 * Uses the library as a caller would: fail-over over three processors, then Redis callbacks.
 */
public class Example {

    /**
     * Answers with its name, or always fails when it has none.
     */
    static class NamedProcessor implements Processor<String, String> {
        private final String name;

        NamedProcessor(String name) {
            this.name = name;
        }

        /**
         * The timeout is ignored; process never blocks.
         */
        @Override
        public void setTimeout(int timeout) {
        }

        @Override
        public String process(String request) throws ProcessException {
            // A null name gives a processor that always fails, so fail-over has to pass over it.
            if (name == null) {
                throw new ProcessException("always fails");
            }
            return name + " handled " + request;
        }

        @Override
        public String toString() {
            return "NamedProcessor [name=" + name + "]";
        }
    }

    /**
     * Runs the example.
     *
     * @param args the Redis host and port, by default localhost 6379.
     * @throws ProcessException when no processor gives a result.
     */
    public static void main(String[] args) throws ProcessException {
        // The middle processor always fails, so requests that reach it are passed on to another
        // processor.
        LoadBalancer<Processor<String, String>> loadBalancer = new RoundRobinLoadBalancer<Processor<String, String>>();
        loadBalancer.addProcessor(new NamedProcessor("a"));
        loadBalancer.addProcessor(new NamedProcessor(null));
        loadBalancer.addProcessor(new NamedProcessor("c"));
        FailOverProcessor<String, String> failOver = new FailOverProcessor<String, String>();
        failOver.setLoadBalancer(loadBalancer);
        // Five requests over three processors make the round robin wrap around.
        for (int i = 1; i <= 5; i++) {
            System.out.println("request " + i + " -> " + failOver.process("request " + i));
        }

        String host = args.length > 0 ? args[0] : "localhost";
        // A port argument that is not a number throws NumberFormatException before any connection
        // is made.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 6379;
        JedisPool pool = new JedisPool(host, port);
        RedisTemplate template = new RedisTemplate(pool);
        String value = template.execute(new RedisCallback<String>() {
            @Override
            public String doInRedis(Jedis jedis) {
                jedis.set("example:key", "hello");
                return jedis.get("example:key");
            }
        });
        System.out.println("example:key -> " + value);
        // The increment is only queued here; it runs when executeInTransaction calls exec.
        Response<Long> counter = template.executeInTransaction(new RedisTransactionCallback<Response<Long>>() {
            @Override
            public Response<Long> doInTransaction(Transaction transaction) {
                return transaction.incr("example:counter");
            }
        });
        // get() is read only after executeInTransaction returns, because the response is filled in
        // when the transaction executes.
        System.out.println("example:counter -> " + counter.get());
        // The pool is closed only after the last template call, since every call borrows a
        // connection from it.
        pool.close();
        // FailOverProcessor's pool threads are not daemons: exit rather than wait for them to idle out.
        System.exit(0);
    }
}
