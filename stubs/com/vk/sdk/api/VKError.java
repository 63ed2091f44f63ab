// Stand-in for the VK Android SDK 1.x VKError (com.vk.sdk.api.VKError): an API error.
package com.vk.sdk.api;

public class VKError {
    public int errorCode;
    public String errorMessage;

    VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
