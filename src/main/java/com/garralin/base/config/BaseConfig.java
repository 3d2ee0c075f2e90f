/*
 * Binds the disable-ess property to a flag that is false when the property is unset;
 * EssDisabledTest sets it true and expects signing to be refused.
 */
package com.garralin.base.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BaseConfig {

    /**
     * 是否停用电子签章
     */
    @Value("${disable-ess:false}")
    public boolean disableEss;
}
