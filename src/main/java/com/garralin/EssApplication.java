/*
 * Starts the Spring Boot application; the annotation at the class enables component scanning and
 * auto-configuration from this package down.
 */
package com.garralin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EssApplication {

    public static void main(String[] args) {
        SpringApplication.run(EssApplication.class, args);
    }
}
