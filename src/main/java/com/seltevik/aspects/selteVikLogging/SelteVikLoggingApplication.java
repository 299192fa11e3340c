/*
 * Starts the Spring Boot application with @Async enabled and defines the shared beans that the
 * services and the lock aspect inject: an HTTP client, a Redis client for locks, and a named
 * executor.
 */
package com.seltevik.aspects.selteVikLogging;

import java.util.concurrent.Executor;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableAsync
public class SelteVikLoggingApplication {

    public static void main(String[] args) {
        SpringApplication.run(SelteVikLoggingApplication.class, args);
    }

    /**
     * This is a shared singleton, and the service tests bind a mock server to it, so the services
     * must send their requests through this bean.
     */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * One Redis server; the inferred destroy method shuts the client down with the context.
     */
    @Bean(name = "redissonClient")
    public RedissonClient redissonClient(@Value("${redis.address}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }

    @Bean(name = "AppsFlyerThread")
    public Executor appsFlyerThread() {
        // Only the prefix is set, so Spring's defaults give one core thread and an unbounded
        // queue, and tasks run one at a time.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("AppsFlyerThread-");
        return executor;
    }
}
