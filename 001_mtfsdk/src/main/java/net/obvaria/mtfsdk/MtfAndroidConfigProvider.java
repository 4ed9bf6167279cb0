/*
 * Declares the configuration the bridge reads: fixed buffer sizes and defaults as interface
 * constants, plus two calls an implementation must answer, whether the live module is needed and a
 * concurrency count.
 */
package net.obvaria.mtfsdk;

public interface MtfAndroidConfigProvider {

    /** 人脸检测结果数据长度(double元素个数) */
    public static final int FDDATA_LEN = 21;
    /** 人脸检测结果数据字节数 */
    public static final int FDDATA_BYTES = FDDATA_LEN*8;

    /**人脸最大识别数*/
    public static final int MAX_FACE_COUNT = 3;
    public static final int FEATURE_LEN = 128;
    /**
     * At 4 bytes per element, the byte-form feature is 512 bytes long.
     */
    public static final int FEATURE_BYTES = FEATURE_LEN * 4;
    public static final int DEFAULT_DETECT_THREAD_NUMBER = 2;
    public static final int DEFAULT_FEATURE_THREAD_NUMBER = 2;
    public static final int DEFAULT_DETECT_MIN_FACE_SIZE = 60;
    /**
     * 返回具体api实现方获取人脸feature提取并发数量
     * @return
     */
    public int getConcurrency();
    public boolean needLive();
}
