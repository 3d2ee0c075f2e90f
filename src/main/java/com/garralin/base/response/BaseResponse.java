/*
 * Base JSON body carrying a status code and a message; subclasses add the payload.
 */
package com.garralin.base.response;

public class BaseResponse {

    public final int code;

    public final String message;

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
