/*
 * Turns signing and verification requests into calls on the signing client, adding the configured
 * certificate, default seal and default rule numbers. Each method hands the bytes straight through
 * and returns the client's ChannelMessage as it is, so the caller must check its status.
 */
package com.garralin.ess.helper;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.org.bjca.seal.esspdf.client.message.ChannelMessage;
import cn.org.bjca.seal.esspdf.client.tools.AnySignClientTool;

import com.garralin.ess.config.EssConfig;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class EssHelper {

    @Resource
    private AnySignClientTool signClientTool;

    @Resource
    private EssConfig essConfig;

    /**
     * 规则签章，规则为空时 ofd 文件用 ofd 规则，其他用 pdf 规则
     */
    public ChannelMessage sign(String name, byte[] data, String rule) {
        if (StrUtil.isBlank(rule)) {
            // Only a null, empty or whitespace rule is replaced. The suffix comparison ignores
            // case, so "a.OFD" gets ofdRuleNum, while "报告.HTML" or a name with no dot gets
            // pdfRuleNum.
            rule = "ofd".equalsIgnoreCase(FileUtil.getSuffix(name)) ? essConfig.ofdRuleNum : essConfig.pdfRuleNum;
        }
        return signClientTool.ruleSign(data, rule);
    }

    /**
     * 关键字签章，印章为 signImg，为空时用 signNum
     */
    public ChannelMessage keywordSign(String name, byte[] data, String keyword, String signImg, int right, int down) {
        // The certificate always comes from configuration; keyword, right and down are passed to
        // the client unchanged.
        return signClientTool.keywordSign(data, essConfig.cert, seal(signImg), keyword, right, down);
    }

    /**
     * 坐标签章，page 为 -1 时签在最后一页
     */
    public ChannelMessage positionSign(String name, byte[] data, String signImg, int page, int left, int bottom) {
        return signClientTool.positionSign(data, essConfig.cert, seal(signImg), page, left, bottom);
    }

    public ChannelMessage verifySign(String name, byte[] data) {
        return signClientTool.verifySign(data);
    }

    /**
     * Blank covers null, empty and whitespace-only values, so a signImg of " " also falls back to
     * the configured signNum.
     */
    private String seal(String signImg) {
        return StrUtil.blankToDefault(signImg, essConfig.signNum);
    }
}
