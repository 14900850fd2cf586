/*
 * Callback that runs caller work inside a Jedis Transaction and returns its result.
 */
package com.duowan.common.redis;

import redis.clients.jedis.Transaction;

public interface RedisTransactionCallback<T>{
	
	T doInTransaction(Transaction transaction);
	
}
