/*
 * Boots the application with disable-ess=true and checks two things: that it still starts, and
 * that a sign request is refused with 签章服务未启用, raised as an exception from mvc.perform.
 */
package com.garralin.ess;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

@SpringBootTest(properties = "disable-ess=true")
@AutoConfigureMockMvc
class EssDisabledTest {

    @Resource
    MockMvc mvc;

    @Test
    void startsAndRefusesSigning() {
        // The file holds one byte, so the refusal cannot be the empty-document one and must come
        // from signing being disabled.
        MockMultipartFile file = new MockMultipartFile("file", "a.pdf", null, new byte[] {1});
        assertThatThrownBy(() -> mvc.perform(multipart("/ess/sign").file(file))).hasRootCauseMessage("签章服务未启用");
    }
}
