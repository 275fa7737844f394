// Stand-in for Amazon's load error. The stand-in ads always load, so nothing creates one here.
package com.amazon.device.ads;

public class AdError {

    private final String code;
    private final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
