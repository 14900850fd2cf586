/*
 * Callback that runs caller work on a Jedis connection and returns its result.
 */
package com.duowan.common.redis;

import redis.clients.jedis.Jedis;

public interface RedisCallback<T>{
	
	T doInRedis(Jedis jedis);
	
}
