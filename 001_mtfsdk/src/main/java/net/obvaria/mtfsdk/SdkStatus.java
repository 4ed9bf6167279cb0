/*
 * Maps integer result codes returned by the native JNI layer to status constants, each carrying
 * its numeric code and a bilingual message. A caller passes a raw return value to jniCode, which
 * switches on it and falls back to UNKNOW_ERROR for any code not listed. The error and msg fields
 * of the returned constant are then read from within the package.
 */
package net.obvaria.mtfsdk;

/**
 * sdk初始化、试用信息状态
 */
public enum SdkStatus {
    /**
     * Constants built with only a message, here and the last three, get error -1 from the
     * one-argument constructor. Four constants therefore share -1, and jniCode never returns any
     * of them.
     */
    SDK_UNINITIALIZED("sdk uninitialized(未初始化)"),
    SDK_INIT_OK(0, "init ok(初始化成功)"),
    SDK_INVALID_ARG(-51, "invalid argument(参数为空)"),
    SDK_NOT_FOUND_FILE(-52, "not found file(文件找不到)"),
    SDK_NOT_EXIST_FILE(-53, "not exist file(文件不存在)"),
    SDK_NOT_FOUND_RECON_MODEL(-60, "not found model file(识别模型文件找不到)"),
    SDK_FAIL_LOAD_RECON_MODEL(-61, "fail to load model file(人脸识别模型加载失败)"),
    SDK_FAIL_INIT_RECON_MODULE(-62, "fail to init recon module(识别模块初始化失败)"),
    SDK_FAIL_INIT_DETECT_MODULE(-63, "fail to init detect module(人脸检测模块初始化失败)"),
    SDK_NULL_HANDLE(-64, "null handle(句柄为空)"),
    SDK_IMG_ARG_ERROR(-65, "null handle(图像参数错误)"),
    SDK_AUTHOR_ERROR(-66, "AUTHOR ERROR"),
    SDK_UNREGISTERED_DEVICE(-67, "unregistered device(设备未注册，请联系管理员)"),
    SDK_COMMUNICATION_ERROR(-68, "communication error(通讯异常)"),
    /**
     * Codes in the -4xx range concern licensing and device identity, and codes in the -5xx range
     * concern channels and input data.
     */
    SDK_SN_ERROR(-401, "serial number error(获取系列号失败)"),
    SDK_LICENSE_DECRYPT_ERROR(-402, "unlocal license decode error(非本地授权文件中的授权码解码失败)"),
    SDK_TIMEOUT(-403, "time out(适用时间限制)"),
    SDK_LOCAL_LICENSE_DECRYPT_ERROR(-404, "local license decode error(本地授权文件中的授权码解码失败)"),
    SDK_NO_EXIST_LOCAL_LICENSE(-405, "not exist local license(本地授权文件不存在或者为空或者无权限)"),
    SDK_FAIL_LICENSE_COMPARE(-406, "fail to compare license(授权码与当前设备信息不吻合)"),
    SDK_FAIL_GET_MAC(-407, "fail to compare license(获取不到MAC地址)"),
    SDK_CHANNEL_ID_EXCEED(-408, "channel id exceed (超出最大路数ID)"),
    SDK_UNINITIZLIED_CHANNEL(-501, "uninitizlied channel(当前通道未初始化)"),
    SDK_INPUT_DATA_ERROR(-502, "input data error(输入数据不正确)"),
    LICENSE_ERROR("License error(在线授权异常)"),
    UNKNOW_ERROR("Unknown result(未知错误)"),
    OTHER_EXCEPTION("Exception");

    /**
     * Delegates with -1 so that error is assigned exactly once, as the final field requires.
     */
    private SdkStatus(String msg) {
        this(-1, msg);
    }

    private SdkStatus(int error, String msg) {
        this.error = error;
        this.msg = msg;
    }

    /**
     * Package-private, so only classes in net.obvaria.mtfsdk can read these values.
     */
    final String msg;
    final int error;

    /**
     * 根据JNI接口返回值返回对应枚举值
     *
     * @param code 返回值
     * @return 枚举值
     */
    static SdkStatus jniCode(int code) {
        /*
         * 请勿修改返回值!!!
         */
        switch (code) {
            // Each case returns the constant whose error field equals the code; for example, -405
            // yields SDK_NO_EXIST_LOCAL_LICENSE. A new constant is not found unless it gets its
            // own case here.
            case 0:
                return SDK_INIT_OK;
            case -51:
                return SDK_INVALID_ARG;
            case -52:
                return SDK_NOT_FOUND_FILE;
            case -53:
                return SDK_NOT_EXIST_FILE;
            case -60:
                return SDK_NOT_FOUND_RECON_MODEL;
            case -61:
                return SDK_FAIL_LOAD_RECON_MODEL;
            case -62:
                return SDK_FAIL_INIT_RECON_MODULE;
            case -63:
                return SDK_FAIL_INIT_DETECT_MODULE;
            case -64:
                return SDK_NULL_HANDLE;
            case -65:
                return SDK_IMG_ARG_ERROR;
            case -66:
                return SDK_AUTHOR_ERROR;
            case -67:
                return SDK_UNREGISTERED_DEVICE;
            case -68:
                return SDK_COMMUNICATION_ERROR;

            case -401:
                return SDK_SN_ERROR;
            case -402:
                return SDK_LICENSE_DECRYPT_ERROR;
            case -403:
                return SDK_TIMEOUT;
            case -404:
                return SDK_LOCAL_LICENSE_DECRYPT_ERROR;
            case -405:
                return SDK_NO_EXIST_LOCAL_LICENSE;
            case -406:
                return SDK_FAIL_LICENSE_COMPARE;
            case -407:
                return SDK_FAIL_GET_MAC;
            case -408:
                return SDK_CHANNEL_ID_EXCEED;
            case -501:
                return SDK_UNINITIZLIED_CHANNEL;
            case -502:
                return SDK_INPUT_DATA_ERROR;
            // Any unlisted code, including -1 and positive values such as 1, lands here, so the
            // returned constant no longer says which code the native call gave.
            default:
                return UNKNOW_ERROR;
        }
    }
}
