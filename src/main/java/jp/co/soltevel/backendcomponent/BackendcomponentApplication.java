/*
 * Starts the Spring Boot application; @SpringBootApplication turns on auto-configuration and scans
 * components from this package downward.
 */
package jp.co.soltevel.backendcomponent;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * バックエンドコンポーネント用のプロジェクト
 */
@SpringBootApplication
public class BackendcomponentApplication {

    public static void main(String[] args) {
        SpringApplication.run(BackendcomponentApplication.class, args);
    }
}
