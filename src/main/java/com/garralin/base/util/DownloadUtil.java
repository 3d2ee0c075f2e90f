/*
 * Writes a byte array to the servlet response as a named attachment, with the content type guessed
 * from the file name's extension.
 */
package com.garralin.base.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadUtil {

    /**
     * 以附件下载，文件名按 UTF-8 编码
     */
    public static void downloadBytes(String name, byte[] data, HttpServletRequest request, HttpServletResponse response) {
        response.setCharacterEncoding(CharsetUtil.UTF_8);
        // Names whose extension has no known MIME type, or that have no extension at all, such as
        // "memo", are sent as application/octet-stream.
        String contentType = ObjectUtil.defaultIfNull(FileUtil.getMimeType(name), "application/octet-stream");
        ServletUtil.write(response, IoUtil.toStream(data), contentType, name);
    }
}
