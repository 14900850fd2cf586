package com.duowan.common.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Transaction;

/**
 * Runs callbacks with a Jedis connection borrowed from a pool; the connection always goes back.
 */
public class RedisTemplate {
	
	private final JedisPool jedisPool;
	
	/**
	 * @param jedisPool the pool the connections are borrowed from
	 */
	public RedisTemplate(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}
	
	/**
	 * Runs a callback with a pooled connection.
	 * 
	 * @param callback the callback to run
	 * @return what the callback returned
	 */
	public <T> T execute(RedisCallback<T> callback) {
		// Borrowed outside the try, so a failed borrow has nothing to close.
		Jedis jedis = jedisPool.getResource();
		try {
			return callback.doInRedis(jedis);
		} finally {
			// Returns the connection to the pool on success and on exception.
			jedis.close();
		}
	}
	
	/**
	 * Runs a callback inside a transaction, executed when the callback returns and discarded when
	 * it throws.
	 * 
	 * @param callback the callback to run
	 * @return what the callback returned
	 */
	public <T> T executeInTransaction(RedisTransactionCallback<T> callback) {
		Jedis jedis = jedisPool.getResource();
		try {
			Transaction transaction = jedis.multi();
			T result;
			try {
				result = callback.doInTransaction(transaction);
			} catch (RuntimeException e) {
				// Only RuntimeException triggers the discard; the transaction is then not
				// executed.
				transaction.discard();
				throw e;
			}
			// Executed only after the callback returns, so the Response objects it returned can be
			// read afterwards.
			transaction.exec();
			return result;
		} finally {
			jedis.close();
		}
	}
	
}
