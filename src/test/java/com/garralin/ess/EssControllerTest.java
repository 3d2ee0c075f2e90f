/*
 * Drives the /ess endpoints through MockMvc with fixed configuration values. Each signing call
 * returns a JSON body whose data is a temp id, and the test then downloads that id from
 * /ess/d/{id} to inspect the signed bytes. The signed content carries the call's parameters as
 * JSON, so checks such as "rule":"P1" show which rule, certificate, seal and coordinates reached
 * the signer. Refusals come out as exceptions thrown by mvc.perform and are matched by their root
 * cause message.
 */
package com.garralin.ess;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * P1, O1, C1 and S1 are the values the assertions look for in the signed output, as the pdf rule,
 * the ofd rule, the certificate and the default seal.
 */
@SpringBootTest(properties = {"pdf-rule-num=P1", "ofd-rule-num=O1", "cert=C1", "signNum=S1"})
@AutoConfigureMockMvc
class EssControllerTest {

    @Resource
    MockMvc mvc;

    static MockMultipartHttpServletRequestBuilder upload(String url, String name, byte[] data) {
        return multipart(url).file(new MockMultipartFile("file", name, null, data));
    }

    static MockMultipartHttpServletRequestBuilder upload(String url, String name, String text) {
        return upload(url, name, text.getBytes(StandardCharsets.UTF_8));
    }

    // Fails unless the status is 200, then returns the data field of the JSON body: the temp id
    // for sign calls, or the result object as a string for verifySign.
    String data(MockHttpServletRequestBuilder request) throws Exception {
        return JSONUtil.parseObj(mvc.perform(request).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString()).getStr("data");
    }

    MockHttpServletResponse download(String id) throws Exception {
        return mvc.perform(get("/ess/d/" + id)).andReturn().getResponse();
    }

    // Signs a file, downloads the kept result and decodes it as UTF-8 so the JSON parameters
    // inside can be searched.
    String kept(MockHttpServletRequestBuilder request) throws Exception {
        return download(data(request)).getContentAsString(StandardCharsets.UTF_8);
    }

    JSONObject verify(byte[] data) throws Exception {
        return JSONUtil.parseObj(data(upload("/ess/verifySign", "a.pdf", data)));
    }

    @Test
    void signKeepsHtmlAsPdfAndPicksRuleBySuffix() throws Exception {
        // The upper-case .HTML suffix is still recognised; the file is kept under the same base
        // name with a .pdf suffix, and the Content-Disposition header carries that name UTF-8
        // percent-encoded.
        MockHttpServletResponse html = download(data(upload("/ess/sign", "报告.HTML", "<p>x</p>")));
        assertThat(html.getHeader("Content-Disposition")).contains("%E6%8A%A5%E5%91%8A.pdf");
        // The original bytes come first and the signing parameters follow them; since html is not
        // ofd, the pdf rule P1 is used.
        assertThat(html.getContentAsString()).startsWith("<p>x</p>").contains("\"rule\":\"P1\"");
        assertThat(kept(upload("/ess/sign", "a.ofd", "x"))).contains("\"rule\":\"O1\"");
        // An explicit rule overrides the suffix-based choice, even for an ofd file.
        assertThat(kept(upload("/ess/sign", "a.ofd", "x").param("rule", "R9"))).contains("\"rule\":\"R9\"");
    }

    @Test
    void keywordSignPlacesSealAtKeyword() throws Exception {
        // Only right is given, so down is expected as 0, and the seal falls back to S1 because no
        // signImg is sent.
        assertThat(kept(upload("/ess/keywordSign", "a.pdf", "甲方盖章").param("keyword", "甲方").param("right", "5")))
                .contains("\"cert\":\"C1\"", "\"seal\":\"S1\"", "\"keyword\":\"甲方\"", "\"right\":5", "\"down\":0");
        // A keyword absent from the document is refused with 未找到关键字, which is thrown out of
        // perform rather than returned as a status.
        assertThatThrownBy(() -> mvc.perform(upload("/ess/keywordSign", "a.pdf", "x").param("keyword", "乙方")))
                .hasRootCauseMessage("未找到关键字");
        // Without the keyword parameter the request is rejected with 400.
        mvc.perform(upload("/ess/keywordSign", "a.pdf", "x")).andExpect(status().isBadRequest());
    }

    @Test
    void positionSignUsesDefaults() throws Exception {
        // Only signImg is given, so page -1, left 1500 and bottom 200 are the values expected by
        // default.
        assertThat(kept(upload("/ess/positionSign", "a.pdf", "x").param("signImg", "IMG")))
                .contains("\"seal\":\"IMG\"", "\"page\":-1", "\"left\":1500", "\"bottom\":200");
    }

    @Test
    void htmlSignKeepsPdf() throws Exception {
        // Both a bare name and a name ending in .htm are expected to be kept as memo.pdf.
        for (String name : new String[] {"memo", "memo.htm"}) {
            // htmlSign takes the HTML as a form field instead of an uploaded file.
            MockHttpServletResponse kept = download(data(post("/ess/htmlSign").param("name", name).param("html", "<b>备忘</b>")));
            assertThat(kept.getHeader("Content-Disposition")).contains("\"memo.pdf\"");
            assertThat(kept.getContentAsString(StandardCharsets.UTF_8)).startsWith("<b>备忘</b>");
        }
    }

    @Test
    void verifySignFindsSealsAndAlterations() throws Exception {
        // Signs with the default pdf rule, so the first seal reported by verification should name
        // P1.
        byte[] signed = download(data(upload("/ess/sign", "a.pdf", "合同"))).getContentAsByteArray();
        JSONObject result = verify(signed);
        assertThat(result.getBool("valid")).isTrue();
        assertThat(result.getJSONArray("seals").getJSONObject(0).getStr("rule")).isEqualTo("P1");
        // Altering the first byte must make verification fail, and a one-byte document that was
        // never signed must fail as well.
        signed[0]++;
        assertThat(verify(signed).getBool("valid")).isFalse();
        assertThat(verify(new byte[] {1}).getBool("valid")).isFalse();
    }

    @Test
    void refusesUnknownIdAndEmptyFile() {
        // An unknown id throws 数据不存在或者已过期 instead of producing an error status.
        assertThatThrownBy(() -> download("none")).hasRootCauseMessage("数据不存在或者已过期");
        // An empty upload is refused with 文档为空.
        assertThatThrownBy(() -> mvc.perform(upload("/ess/sign", "a.pdf", ""))).hasRootCauseMessage("文档为空");
    }
}
