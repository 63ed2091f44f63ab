// Stand-in for the VK Android SDK 1.x VKCaptchaDialog (com.vk.sdk.VKCaptchaDialog). The stand-in
// service never asks for a captcha, so there is never one to show.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
