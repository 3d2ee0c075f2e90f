/*
 * Success body that wraps any payload with code 200 and message 成功; ok also wraps that body in an
 * HTTP 200 ResponseEntity.
 */
package com.garralin.base.response;

import org.springframework.http.ResponseEntity;

public class ObjectResponse extends BaseResponse {

    public final Object data;

    public ObjectResponse(Object data) {
        super(200, "成功");
        this.data = data;
    }

    public static ResponseEntity<BaseResponse> ok(Object data) {
        return ResponseEntity.ok(new ObjectResponse(data));
    }
}
