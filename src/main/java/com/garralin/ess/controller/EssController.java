/*
 * Exposes HTTP endpoints that pass uploaded files or posted HTML text to the signing helper, check
 * the reply status code and store the returned bytes through the temp-data helper. Each signing
 * endpoint responds with whatever save returns, while the download route looks stored data up by
 * id and streams it back. Verification differs: it parses the reply body as JSON and returns it
 * directly instead of storing it. Errors surface as exceptions from Spring's Assert or as
 * unchecked wrappers of read failures.
 */
package com.garralin.ess.controller;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.org.bjca.seal.esspdf.client.message.ChannelMessage;

import com.garralin.base.dto.TempData;
import com.garralin.base.helper.TempDataHelper;
import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.ObjectResponse;
import com.garralin.base.util.DownloadUtil;
import com.garralin.ess.helper.EssHelper;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "电子签章")
@Controller
@RequestMapping("ess")
public class EssController {
    @Resource
    private EssHelper essHelper;

    @Resource
    private TempDataHelper tempDataHelper;

    @RequestMapping(value = "d/{id}", method = RequestMethod.GET)
    public void download(@PathVariable String id, HttpServletRequest request, HttpServletResponse response) {
        // A null lookup result makes Assert.notNull throw IllegalArgumentException with the
        // not-found-or-expired message, so nothing is written to the response.
        TempData tempData = tempDataHelper.get(id);
        Assert.notNull(tempData, "数据不存在或者已过期");
        DownloadUtil.downloadBytes(tempData.getName(), tempData.getData(), request, response);
    }

    @PostMapping("sign")
    public ResponseEntity<BaseResponse> sign(@RequestPart @RequestParam MultipartFile file,
                                             @RequestParam(required = false) String rule) {
        // Reading the upload can fail with IOException; only its message is kept in the unchecked
        // exception, and the cause is dropped.
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        String name = file.getOriginalFilename();
        // MultipartFile may report no original filename; the name is required here because it is
        // passed to the helper and reused as the stored file name.
        Assert.notNull(name, "未知文件名");

        // The rule is optional and is forwarded as given, null included.
        ChannelMessage message = essHelper.sign(name, data, rule);
        // Any status other than the string "200" makes Assert.state throw IllegalStateException
        // carrying the server's status info as its message.
        Assert.state("200".equals(message.getStatusCode()), message.getStatusInfo());

        // Example: "report.html" gives suffix "html", so the stored name becomes "report." plus
        // "pdf", which is "report.pdf"; the check ignores case, so "A.HTML" becomes "A.pdf", and
        // other suffixes keep the name unchanged.
        String suffix = FileUtil.getSuffix(name);
        if ("html".equalsIgnoreCase(suffix)) {
            // replace only the extension, not other occurrences in the name
            name = name.substring(0, name.length() - suffix.length()) + "pdf";
        }

        return ObjectResponse.ok(tempDataHelper.save(name, message.getBody()));
    }

    /**
     * 关键字签名
     *
     * @param file
     * @param keyword
     * @param signImg
     * @param right
     * @param down
     * @return
     */
    @PostMapping("keywordSign")
    public ResponseEntity<BaseResponse> keywordSign(@RequestPart @RequestParam MultipartFile file,
                                                    @RequestParam String keyword,
                                                    @RequestParam(required = false) String signImg,
                                                    @RequestParam(required = false, defaultValue = "0") int right,
                                                    @RequestParam(required = false, defaultValue = "0") int down) {
        // Places the seal relative to a keyword found in the document, shifted by right and down,
        // which both default to 0; signImg is optional.
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        String name = file.getOriginalFilename();
        Assert.notNull(name, "未知文件名");

        // The stored result keeps the uploaded file's name unchanged, unlike the html case in
        // sign.
        ChannelMessage message = essHelper.keywordSign(name, data, keyword, signImg, right, down);
        Assert.state("200".equals(message.getStatusCode()), message.getStatusInfo());

        return ObjectResponse.ok(tempDataHelper.save(name, message.getBody()));
    }

    /**
     * 指定坐标签名
     *
     * @param file
     * @param page
     * @param signImg
     * @param left
     * @param bottom
     * @return
     */
    @PostMapping("positionSign")
    public ResponseEntity<BaseResponse> positionSign(@RequestPart @RequestParam MultipartFile file,
                                                     @RequestParam(required = false, defaultValue = "-1") int page,
                                                     @RequestParam(required = false) String signImg,
                                                     @RequestParam(required = false, defaultValue = "1500") int left,
                                                     @RequestParam(required = false, defaultValue = "200") int bottom) {
        // Places the seal at explicit coordinates; page defaults to -1, left to 1500 and bottom to
        // 200, and all are forwarded unchanged.
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        String name = file.getOriginalFilename();
        Assert.notNull(name, "未知文件名");

        // The helper takes signImg before page, an order that differs from the request parameter
        // order.
        ChannelMessage message = essHelper.positionSign(name, data, signImg, page, left, bottom);
        Assert.state("200".equals(message.getStatusCode()), message.getStatusInfo());

        return ObjectResponse.ok(tempDataHelper.save(name, message.getBody()));
    }

    @PostMapping("htmlSign")
    public ResponseEntity<BaseResponse> htmlSign(@RequestParam String name, @RequestParam String html,
                                                 @RequestParam(required = false) String rule) {
        // Example: name "invoice" has a blank suffix, so the result is stored as "invoice.pdf" and
        // the helper receives "invoice.html"; "a.htm" is stored as "a.pdf" and sent as "a.htm".
        String suffix = FileUtil.getSuffix(name);
        String as;
        if (StrUtil.isBlank(suffix)) {
            as = name + ".pdf";
            name = name + ".html";
        } else {
            // replace only the extension, not other occurrences in the name
            as = name.substring(0, name.length() - suffix.length()) + "pdf";
        }
        // The HTML text is encoded as UTF-8 before signing.
        ChannelMessage message = essHelper.sign(name, html.getBytes(StandardCharsets.UTF_8), rule);
        Assert.state("200".equals(message.getStatusCode()), message.getStatusInfo());

        return ObjectResponse.ok(tempDataHelper.save(as, message.getBody()));
    }

    /**
     * 签章校验
     *
     * @param file
     * @return
     */
    @PostMapping("verifySign")
    public ResponseEntity<BaseResponse> verifySign(@RequestPart @RequestParam MultipartFile file) {
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        String name = file.getOriginalFilename();

        // The name is forwarded without the null check used by the signing endpoints.
        ChannelMessage message = essHelper.verifySign(name, data);
        Assert.state("200".equals(message.getStatusCode()), message.getStatusInfo());

        // The reply body is decoded as UTF-8 and parsed into a JSON object, so a body that is not
        // a JSON object makes parseObj throw.
        return ObjectResponse.ok(JSONUtil.parseObj(new String(message.getBody(), StandardCharsets.UTF_8)));
    }
}
