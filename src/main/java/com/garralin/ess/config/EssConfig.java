/*
 * Binds the signing server address, rule numbers, certificate and sign number from properties,
 * each with a fallback default, and builds the one signing client bean that other components
 * inject. When the base configuration disables the service, the client is built with an empty host
 * and port zero instead of the configured address.
 */
package com.garralin.ess.config;

import cn.org.bjca.seal.esspdf.client.tools.AnySignClientTool;

import com.garralin.base.config.BaseConfig;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EssConfig {

    /**
     * 服务器ip
     */
    @Value("${ess-client-ip:203.0.113.10}")
    public String essClientIp;
    /**
     * 服务器端口号
     */
    @Value("${ess-client-port:8888}")
    public int essClientPort;

    @Value("${pdf-rule-num:PDF_RULE_NUM_PLACEHOLDER}")
    public String pdfRuleNum;

    @Value("${ofd-rule-num:OFD_RULE_NUM_PLACEHOLDER}")
    public String ofdRuleNum;

    @Value("${cert:CERT_PLACEHOLDER}")
    public String cert;

    @Value("${signNum:SIGN_NUM_PLACEHOLDER}")
    public String signNum;

    @Resource
    public BaseConfig baseConfig;


    @Bean
    public AnySignClientTool signClientTool() {
        try {
            // The disabled check reads the injected base configuration, so it depends on that bean
            // being injected before this factory method runs.
            if (baseConfig.disableEss) {
                return new AnySignClientTool("", 0);
            }
            return new AnySignClientTool(essClientIp, essClientPort);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
