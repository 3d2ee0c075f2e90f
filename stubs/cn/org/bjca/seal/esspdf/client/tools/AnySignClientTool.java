/*
 * 签章服务器客户端 SDK 的替身（厂商 jar 与签章服务器无处可得）：不连接服务器，不渲染文档。
 * 签章在文档后追加一条印章记录：调用参数和记录之前全部字节的 SHA-256；验章逐条核对这些记录。
 */
package cn.org.bjca.seal.esspdf.client.tools;

import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.org.bjca.seal.esspdf.client.message.ChannelMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AnySignClientTool {

    private static final String MARK = "\n%ESS-SEAL ";

    private final String host;

    /**
     * The port is ignored and a blank host only makes every call answer with status 500, whereas
     * the real client connects to the signing server at this host and port.
     */
    public AnySignClientTool(String host, int port) {
        this.host = host;
    }

    public ChannelMessage ruleSign(byte[] data, String rule) {
        return sign(data, null, Dict.of("rule", rule));
    }

    public ChannelMessage keywordSign(byte[] data, String cert, String seal, String keyword, int right, int down) {
        return sign(data, keyword, Dict.of("cert", cert, "seal", seal, "keyword", keyword, "right", right, "down", down));
    }

    public ChannelMessage positionSign(byte[] data, String cert, String seal, int page, int left, int bottom) {
        return sign(data, null, Dict.of("cert", cert, "seal", seal, "page", page, "left", left, "bottom", bottom));
    }

    /**
     * 至少一条记录且每条摘要都相符时有效
     */
    public ChannelMessage verifySign(byte[] data) {
        String refusal = refusal(data, null);
        if (refusal != null) {
            return new ChannelMessage("500", refusal, null);
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        JSONArray seals = new JSONArray();
        boolean valid = true;
        for (int at = text.indexOf(MARK); at >= 0; at = text.indexOf(MARK, at + 1)) {
            int start = at + MARK.length();
            JSONObject seal = JSONUtil.parseObj(StrUtil.utf8Str(Arrays.copyOfRange(data, start, text.indexOf('\n', start))));
            valid &= DigestUtil.sha256Hex(Arrays.copyOf(data, at)).equals(seal.getStr("digest"));
            seals.add(seal);
        }
        JSONObject result = JSONUtil.createObj().set("seals", seals).set("valid", valid && !seals.isEmpty());
        return new ChannelMessage("200", "成功", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private ChannelMessage sign(byte[] data, String keyword, Dict params) {
        String refusal = refusal(data, keyword);
        if (refusal != null) {
            return new ChannelMessage("500", refusal, null);
        }
        params.set("digest", DigestUtil.sha256Hex(data));
        byte[] record = (MARK + JSONUtil.toJsonStr(params) + "\n").getBytes(StandardCharsets.UTF_8);
        return new ChannelMessage("200", "成功", ArrayUtil.addAll(data, record));
    }

    /**
     * 拒绝的原因：服务未启用、文档为空、文档中没有关键字（keyword 不为 null 时）
     */
    private String refusal(byte[] data, String keyword) {
        return StrUtil.isBlank(host) ? "签章服务未启用" : data.length == 0 ? "文档为空"
                : keyword != null && !StrUtil.utf8Str(data).contains(keyword) ? "未找到关键字" : null;
    }
}
