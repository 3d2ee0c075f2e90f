/*
 * 签章服务器客户端 SDK 的替身（厂商 jar 无处可得）：服务器的应答。
 */
package cn.org.bjca.seal.esspdf.client.message;

public class ChannelMessage {

    private final String statusCode;

    private final String statusInfo;

    private final byte[] body;

    public ChannelMessage(String statusCode, String statusInfo, byte[] body) {
        this.statusCode = statusCode;
        this.statusInfo = statusInfo;
        this.body = body;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public byte[] getBody() {
        return body;
    }
}
