/*
 * Runs RedisTemplate against a Redis server on localhost:6379, covering plain callbacks, executed
 * transactions and discarded ones.
 */
package com.duowan.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Response;

public class RedisTemplateTest {
	
	/**
	 * JUnit builds a new instance for each test, so each test gets its own random key and its own
	 * pool.
	 */
	private final String key = "redis-template-test:" + UUID.randomUUID();
	private final JedisPool pool = new JedisPool("localhost", 6379);
	private final RedisTemplate template = new RedisTemplate(pool);
	
	@After
	public void tearDown() {
		// Deletes both keys the tests may write, then closes the pool.
		template.execute(jedis -> jedis.del(key, key + ":count"));
		pool.close();
	}
	
	@Test
	public void executeReturnsCallbackValue() {
		assertEquals("v", template.execute(jedis -> {
			jedis.set(key, "v");
			return jedis.get(key);
		}));
	}
	
	@Test
	public void executeInTransactionExecutesQueuedCommands() {
		Response<Long> count = template.executeInTransaction(transaction -> {
			transaction.set(key, "v");
			return transaction.incr(key + ":count");
		});
		// The response can be read here because the transaction ran before executeInTransaction
		// returned; the counter key is new, so the count is 1.
		assertEquals(Long.valueOf(1), count.get());
		assertEquals("v", template.execute(jedis -> jedis.get(key)));
	}
	
	@Test
	public void failedTransactionIsDiscarded() {
		IllegalStateException failure = new IllegalStateException();
		assertEquals(failure, assertThrows(IllegalStateException.class, () -> template.executeInTransaction(transaction -> {
			transaction.set(key, "v");
			throw failure;
		})));
		// No active connections means the connection went back despite the throw; the key is
		// absent because the queued set was discarded.
		assertEquals(0, pool.getNumActive());
		assertFalse(template.execute(jedis -> jedis.exists(key)));
	}
	
}
