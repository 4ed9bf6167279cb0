/*
 * Wraps a native face library as instance methods that share three native model handles
 * (detection, feature and live) and one status field. Loading the class loads the shared library,
 * picks a config provider through ServiceLoader and asks the license manager to install a license.
 * init() reads the license key and code, and sdkInit then brings up detection, then feature, then
 * live if the config asks for it. A failed start releases only the modules already created. After
 * that, each detect, extract or live call passes slot 0 of the matching handle array to its native
 * function and turns a negative return into SdkRuntimeException; destroy() releases the handles.
 */
package net.obvaria.mtfsdk;

import java.util.Iterator;
import java.util.ServiceLoader;

import net.obvaria.license.LicenseManager;
import net.obvaria.license.LicenseUtils;
import net.obvaria.utils.Assert;
import net.obvaria.utils.Judge;
import net.obvaria.utils.SimpleLog;

/**
 * 底层native方法调用封装类
 */
public class MtfAndroidArmBridge {
    /**
     * Static field initializers run in textual order, so CONFIG and LICENSE_MANAGER are set before
     * the static block below logs CONFIG and uses the license manager.
     */
    public static final MtfAndroidConfigProvider CONFIG = getConfigProvider();
    public static final LicenseManager LICENSE_MANAGER = LicenseUtils.getLicenseManager();

    static {
        String libName = "FS_AndroidFaceSDK";
        try {
            // A missing library raises UnsatisfiedLinkError, which is an Error and passes this
            // catch on its own. Other exceptions are wrapped in ExceptionInInitializerError, so
            // either way the class fails to initialize.
            System.loadLibrary(libName);
        } catch (Exception e) {
            SimpleLog.log(e.getMessage());
            throw new ExceptionInInitializerError(e);
        }
        SimpleLog.log("MtfAndroid Config INSTANCE:{}",DefaultMtfAndroidConfig.toString(CONFIG));
        // Runs once per class load, after the native library is in place.
        LICENSE_MANAGER.installLicenseIfSPIAvailable();
    }

    /**
     * Package-private, so instances come only from this package; a new instance starts with status
     * SDK_UNINITIALIZED and all handle slots at 0.
     */
    MtfAndroidArmBridge() {
    }

    /**
     * Only the first provider found by the ServiceLoader iterator is used; later ones are ignored,
     * and with none present the default configuration is returned.
     */
    private static MtfAndroidConfigProvider getConfigProvider(){
        ServiceLoader<MtfAndroidConfigProvider> providers = ServiceLoader.load(MtfAndroidConfigProvider.class);
        Iterator<MtfAndroidConfigProvider> itor = providers.iterator();
        if(!itor.hasNext()){
            return new DefaultMtfAndroidConfig();
        }
        return itor.next();
    }

    SdkStatus getStatus() {
        return status;
    }

    /**
     * Appends a NUL so that getBytes yields a C-style terminated string: "abc" becomes "abc\0",
     * while "abc\0" is returned unchanged and null stays null.
     */
    private static String zeroEnd(String input) {
        if (input == null)
            return null;
        if (input.endsWith("\0")) {
            return input;
        } else {
            return input + "\0";
        }
    }

    /**
     * Returns at once if the instance is already initialized. Otherwise detectHandle is passed as
     * phModel, and every later detection call reads its slot 0.
     */
    static SdkStatus fdInit(String licenseKey, String licenseCode, MtfAndroidArmBridge instance) {
        if (SdkStatus.SDK_INIT_OK == instance.status) {
            return instance.status;
        }
        // The license code goes to the szCompanyKey parameter and the license key to
        // szCompanyNames. Both must be non-null here, which init() checks before calling sdkInit.
        licenseCode = zeroEnd(licenseCode);
        // The same one-character terminator string fills both serial-number parameters, once as
        // bytes and once as a String. getBytes uses the platform default charset.
        String szFilePath = "\0";
        String szCompanyNames = zeroEnd(licenseKey);
        int fdFlag = FDInit(licenseCode.getBytes(), szCompanyNames.getBytes(),
                szFilePath.getBytes(), szFilePath, instance.detectHandle);
        // A raw native return code is mapped to SdkStatus; only SDK_INIT_OK counts as success in
        // sdkInit.
        return SdkStatus.jniCode(fdFlag);
    }

    /**
     * Follows the same steps as fdInit, but fills featureHandle through FFInit.
     */
    private static SdkStatus ffInit(String licenseKey, String licenseCode, MtfAndroidArmBridge instance) {
        if (SdkStatus.SDK_INIT_OK == instance.status) {
            return instance.status;
        }
        licenseCode = zeroEnd(licenseCode);
        String szFilePath = "\0";
        String szCompanyNames = zeroEnd(licenseKey);
        int ffFlag = FFInit(licenseCode.getBytes(), szCompanyNames.getBytes(),
                szFilePath.getBytes(), szFilePath, instance.featureHandle);
        return SdkStatus.jniCode(ffFlag);
    }

    /**
     * Like fdInit, but FLInit takes no String serial parameter and fills liveHandle.
     */
    private static SdkStatus flInit(String licenseKey, String licenseCode, MtfAndroidArmBridge instance) {
        if (SdkStatus.SDK_INIT_OK == instance.status) {
            return instance.status;
        }
        licenseCode = zeroEnd(licenseCode);
        String  szFilePath = "\0";
        String szCompanyNames = zeroEnd(licenseKey);
        int flFlag = FLInit(licenseCode.getBytes(), szCompanyNames.getBytes(),
                szFilePath.getBytes(),instance.liveHandle);
        return SdkStatus.jniCode(flFlag);
    }

    /**
     * Starts the modules in a fixed order (detect, feature, then live) and stops at the first
     * failure. It is a no-op once status is SDK_INIT_OK.
     */
    private void sdkInit(String licenseKey, String licenseCode) throws SdkInitException {
        if (SdkStatus.SDK_INIT_OK == status) {
            return;
        }
        // Each module's status starts as SDK_UNINITIALIZED so the finally block can tell which
        // modules were actually created. A module that was never reached keeps this value and is
        // not destroyed.
        SdkStatus fdStatus = SdkStatus.SDK_UNINITIALIZED;
        SdkStatus ffStatus = SdkStatus.SDK_UNINITIALIZED;
        SdkStatus flStatus = SdkStatus.SDK_UNINITIALIZED;
        try {
            fdStatus = fdInit(licenseKey, licenseCode,this);
            if (fdStatus != SdkStatus.SDK_INIT_OK) {
                // The failing module's code is stored before the throw, so getStatus() reports why
                // the start failed.
                status = fdStatus;
                SimpleLog.log("detect module: {}",status.msg);
                throw new SdkInitException(status);
            }
            ffStatus = ffInit(licenseKey, licenseCode,this);
            if (ffStatus != SdkStatus.SDK_INIT_OK) {
                status = ffStatus;
                SimpleLog.log("feature module: {}",status.msg);
                throw new SdkInitException(status);
            }
            // When needLive() is false, flStatus stays SDK_UNINITIALIZED and liveHandle is left
            // untouched.
            if(CONFIG.needLive()) {
                flStatus = flInit(licenseKey, licenseCode,this);
                if (flStatus != SdkStatus.SDK_INIT_OK) {
                    status = flStatus;
                    SimpleLog.log("live module: {}",status.msg);
                    throw new SdkInitException(status);
                }
            }else{
                SimpleLog.log("SKIP initialization for live module(跳过活体检测模块初始化)");
            }
            // Set only after every required module has succeeded, which is what makes the finally
            // block skip its cleanup. If a native call throws instead, status stays not OK and the
            // cleanup still runs.
            status = SdkStatus.SDK_INIT_OK;
        } finally {
            // On failure, only the modules whose init succeeded get their destroy call, so no
            // created handle leaks and no failed or never-created handle is destroyed.
            if (status != SdkStatus.SDK_INIT_OK) {
                if (fdStatus == SdkStatus.SDK_INIT_OK) {
                    FDDestroy(detectHandle[0]);
                }
                if (ffStatus == SdkStatus.SDK_INIT_OK) {
                    FFDestroy(featureHandle[0]);
                }
                if( flStatus == SdkStatus.SDK_INIT_OK) {
                    FLDestroy(liveHandle[0]);
                }
            }
        }
    }

    /**
     * Rejects an empty license key or code before any native call is made, and returns this so
     * calls can be chained.
     */
    MtfAndroidArmBridge init()throws SdkInitException {
        final String licenseKey = LICENSE_MANAGER.getLicenseKey();
        final String licenseCode = LICENSE_MANAGER.getLicenseCode();
        if(Judge.isEmpty(licenseKey)){
            throw new SdkInitException("EMPTY licenseKey,must call setLicenseKey() firstly");
        }
        if(Judge.isEmpty(licenseCode)){
            throw new SdkInitException("EMPTY licenseCode,must call setLicenseCode() firstly");
        }
        sdkInit(licenseKey,licenseCode);
        return this;
    }

    /**
     * Acts only while status is SDK_INIT_OK. Status is reset before the destroy calls, so a second
     * call does nothing.
     */
    void destroy() {
        if (SdkStatus.SDK_INIT_OK == status) {
            status = SdkStatus.SDK_UNINITIALIZED;
            FDDestroy(detectHandle[0]);
            FFDestroy(featureHandle[0]);
            FLDestroy(liveHandle[0]);
        }
    }

    /**
     * Does not check status itself. A negative native return becomes SdkRuntimeException, any
     * other value is returned unchanged, and rect is handed to the native call as its location
     * array.
     */
    public int detect(byte[] BGR, int width, int height, int detectMod, final double[] rect) {
        int ret = FDDetect(detectHandle[0], BGR, width, height, detectMod, rect);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return ret;
    }

    public int detectMaxFace(byte[] BGR, int width, int height, int detectMod, final double[] rect) {
        int ret = FDDetectMaxFace(detectHandle[0], BGR, width, height, detectMod, rect);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return ret;
    }

    public int getDetectInfo(final byte[] BGR, int width, int height, double[] rect,
                             double[] rectinfo) {
        int ret = FDGetDetectInfo(detectHandle[0], BGR, width, height, rect, rectinfo);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return ret;
    }

    /**
     * Allocates a fresh 128-double buffer on each call. FEATURE_LEN is an interface constant, so a
     * custom provider cannot change this size.
     */
    public double[] feaExtract(byte[] BGR, int width, int height, double[] rect) {
        double[] buffer = new double[CONFIG.FEATURE_LEN];
        int ret = FFFeaExtract(featureHandle[0], BGR, width, height, buffer, rect);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return buffer;
    }

    /**
     * The byte form uses FEATURE_BYTES, which is 128 * 4 = 512 bytes per call.
     */
    public byte[] feaExtractByte(final byte[] BGR, int width, int height, double[] rect) {
        byte[] buffer = new byte[CONFIG.FEATURE_BYTES];
        int ret = FFFeaExtractByte(featureHandle[0], BGR, width, height, buffer, rect);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return buffer;
    }

    /**
     * Runs on the detection handle, not the feature handle. A negative return throws, the same as
     * in the other wrappers.
     */
    public int facePosInterrelate(final int faceNums, final double rect_rate, double[] faceRect,
                                  double[] faceRectInfo) {
        int ret = FSFacePosInterrelate(detectHandle[0], faceNums, rect_rate, faceRect, faceRectInfo);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return ret;
    }

    public int setFacePosStatus(int facePos, int flag) {
        int ret = FSSetFacePosStatus(detectHandle[0], facePos, flag);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return ret;
    }

    public boolean liveProcess(byte[] BGR, int width, int height, double[] rect) {
        // One-element output array for the native score.
        double[] score = new double[1];
        int ret = FLProcess(liveHandle[0], BGR, width, height, rect, score);
        if (ret < 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        // Only a return of exactly 1 counts as live. The score it writes is discarded.
        return ret == 1;
    }

    /**
     * 获取设备的序列号<p>
     * @param deviceInfo 设备信息
     * @param serialBuffer  序列号
     * @return 0:SDK处理成功;不为0的值则SDK处理失败
     */
    public static native int FSGetDevicesSerial(final byte[] deviceInfo, byte[] serialBuffer);
    /*检测库初始化*/
    private static native int FDInit(byte[] szCompanyKey, byte[] szCompanyNames,byte[] szSerialNumberByte,  String szSerialNumber, long[] phModel);
    /*检测库结束*/
    static native void FDDestroy(long hModel);
    /*人脸检测接口*/
    private static native int FDDetect(long hmodel, final byte[] BGR, int width, int height, int direction, double[] pFdLocation);
    /*返回最大人脸*/
    private static native int FDDetectMaxFace(long hmodel, final byte[] BGR, int width,
                                              int height, int direction, double[] pFdLocation);
    /*获取人脸检测信息*/
    private static native int FDGetDetectInfo(long hModel,final byte[] BGR,int width,int height,double[] pdwYCbCrData,double[] pFdLocation);
    /*设置需要检测出的最小人脸*/
    private static native int FDSetMinFaceSize(long hModel, int minFaceSize);
    /*设置检测人脸时线程数量*/
    private static native int FDSetThreadsNumber(long hmodel, int decNum);
    /*设置特征处理线程数*/
    private static native int FFSetThreadsNumber(long hModel, int feaNum);
    /**
     * 获取检测库的版本号
     * @return 表示当前SDK版本号的字符串.
     */
    public static native String FDgetVersion();

    /*特征库初始化*/
    private static native int FFInit(byte[] szCompanyKey, byte[] szCompanyNames, byte[] szSerialNumberByte,String szSerialNumber,long[] phModel);
    /*特征库结束*/
    private static native void FFDestroy(long hModel);
    /*根据人脸位置输出对应的特征向量*/
    private static native int FFFeaExtract(long hModel,final byte[] bgr,int width,int height,double[] feature,double[] pFdLocation);
    /*特征算法相似度计算*/
    public static native double FFSimilarity(double[] feature1, double[] feature2);
    /*根据人脸位置输出对应的特征向量(byte格式)*/
    private static native int FFFeaExtractByte(long hModel,final byte[] bgr,int width, int height,byte[] bytefeature,double[] pFdLocation);
    /*特征算法相似度计算(byte格式)*/
    public static native double FFSimilarityByte(byte[] feature1, byte[] feature2);
    /**
     * 获取特征库的版本号
     * @return 表示当前SDK版本号的字符串.
     */
    public static native String FFgetVersion();

    /*外部位置交互关系处理
     *faceNums: 人脸个数
     *rect_rate: 人脸框像素占比阈值*/
    private static native int FSFacePosInterrelate(long hModel,final int faceNums,final double rect_rate,double[] faceRect,double[] faceRectInfo);
    /*设置指定序号人脸位置的状态
     * @param facePos 人脸窗口的序号*/
    private static native int FSSetFacePosStatus(long hModel,int facePos, int flag);

    /*活体检测库初始化 */
    private static native int FLInit(byte[] szCompanyKey, byte[] szCompanyNames, byte[]szSerialNumberByte,long[]phModel);
    /*活体检测释放掉模型*/
    private static native void FLDestroy(long hModel);
    /*活体检测*/
    private static native int FLProcess(long hModel,final byte[] BGR, int width, int height, double[] pFdLocation, double[]pFpLocation);

    /**
     * Keys accepted by setRuntimeParam; each key maps to one native setter.
     */
    public enum RuntimeParam{
        detectThreadNumber,
        minFaceSize,
        featureThreadNumber
    }
    /**
     * One-element arrays give the native init calls a slot to fill. The arrays are final, but
     * their contents change on init.
     */
    final long[] detectHandle = new long[1];
    final long[] featureHandle = new long[1];
    final long[] liveHandle = new long[1];

    /**
     * Holds the last init or runtime outcome. Only SDK_INIT_OK lets init be skipped and lets
     * destroy() run.
     */
    private SdkStatus status = SdkStatus.SDK_UNINITIALIZED;

    /**
     * The value must be an Integer or null, and any other type fails the cast. Null means the
     * CONFIG default: 2 threads for detection, 2 for features, and 60 for the minimum face size.
     * Thread counts of 0 or below and negative face sizes are skipped without a native call. For
     * example, (minFaceSize, null) calls FDSetMinFaceSize(handle, 60). A nonzero native code is
     * stored in status and thrown.
     */
    public MtfAndroidArmBridge setRuntimeParam(RuntimeParam name, Object value)throws SdkRuntimeException{
        Assert.notNull(name, "name");
        switch(name){
        case detectThreadNumber:{

            int detectThreadNumber = value != null ? ((Integer)value)
                    .intValue()
                    : CONFIG.DEFAULT_DETECT_THREAD_NUMBER;
            if (detectThreadNumber > 0) {
                int code = FDSetThreadsNumber(detectHandle[0],detectThreadNumber);
                if(code != 0){
                    status = SdkStatus.jniCode(code);
                    throw new SdkRuntimeException(status);
                }
            }
        }
            break;
        case minFaceSize:{
            int minFaceSize = value != null ? ((Integer) value)
                    .intValue()
                    : CONFIG.DEFAULT_DETECT_MIN_FACE_SIZE;
            if (minFaceSize >= 0) {
                int code = FDSetMinFaceSize(detectHandle[0],minFaceSize);
                if(code != 0){
                    status = SdkStatus.jniCode(code);
                    throw new SdkRuntimeException(status);
                }
            }
        }
            break;
        case featureThreadNumber:{
            int featureThreadNumber = value != null ? ((Integer)value)
                    .intValue() : CONFIG.DEFAULT_FEATURE_THREAD_NUMBER;
            if (featureThreadNumber > 0) {
                int code = FFSetThreadsNumber(featureHandle[0],featureThreadNumber);
                if(code != 0){
                    status = SdkStatus.jniCode(code);
                    throw new SdkRuntimeException(status);
                }
            }
        }
            break;
        default:
            // A null name is already rejected by the Assert above, and every constant has its own
            // case.
            throw new IllegalArgumentException(SimpleLog.logString("INVALID parameter name: {}",name));
        }
        return this;
    }

    public static final String SDK_VERSION = "MTFSDK512V2";
}
