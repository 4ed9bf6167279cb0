/*
 * Turns one flat record of 21 doubles from the native detector into the face fields inherited from
 * CodeInfo. A record can come from a double array, with an optional offset, or from an existing
 * CodeInfo whose facial bytes are decoded back into doubles. Both paths go through init, which
 * copies exactly FDDATA_LEN values, fills position, angle, eyes, mouth and nose, and writes the
 * copy back as facial data. toNative gives a NativeFaceInfo for any CodeInfo without converting
 * one that already is.
 */
package net.obvaria.mtfsdk;

import net.obvaria.sdk.CodeInfo;
import net.obvaria.sdk.EyeInfo;
import net.obvaria.sdk.FAngle;
import net.obvaria.sdk.FInt2;
import net.obvaria.sdk.FRect;
import net.obvaria.utils.Assert;
import net.obvaria.utils.BufferUtils;

/**
 * 将SDK提取的数据封装到CodeInfo对象中<p>
 * 将{@link CodeInfo#getFacialData()}的返回内容转换为double[]数组{@link #getNativeData()}<p>
 * 数组内容为SDK检测结果，长度{@link MtfAndroidConfigProvider#FDDATA_LEN}，元素顺序为{@link FieldIndex}定义的顺序
 *
 */
public class NativeFaceInfo extends CodeInfo{
    private static final long serialVersionUID = 1L;
    /**
     * 检测结果数组下标的枚举<p>
     */
    enum FieldIndex{
        /** 人脸框左侧坐标 */
        FRECT_LEFT,
        /** 人脸框顶部坐标 */
        FRECT_TOP,
        /** 人脸框宽度 */
        FRECT_WIDTH,
        /** 人脸框高度 */
        FRECT_HEIGHT,
        /** 左眼X坐标 */
        FD_LEFT_EYE_X,
        /** 左眼Y坐标 */
        FD_LEFT_EYE_Y,
        /** 右眼X坐标 */
        FD_RIGHT_EYE_X,
        /** 右眼Y坐标 */
        FD_RIGHT_EYE_Y,
        /** 鼻子x */
        FD_NOSE_X,
        /** 鼻子y */
        FD_NOSE_Y,
        /** 左嘴巴X坐标 */
        FD_MOUTH_LEFT_X,
        /** 左嘴巴Y坐标 */
        FD_MOUTH_LEFT_Y,
        /** 右嘴巴X坐标 */
        FD_MOUTH_RIGHT_X,
        /** 右嘴巴Y坐标 */
        FD_MOUTH_RIGHT_Y,
           
        /** 置信度 */
        FD_CONFIDENCE,
        /** 脸到左图片的偏移量y */
        FD_FACE_OFFSET_Y,
        /** 脸到左图片的偏移量x */
        FD_FACE_OFFSET_X,
        /** roll角度 */
        FD_ANGLE_ROLL,
        /** yaw角度 */
        FD_ANGLE_YAW,
        /** pitch角度 */
        FD_ANGLE_PITCH,
        /** 检测标志 */
        FD_DETECTED_FLAG;
    }
    /** SDK结果数组，大小{@link MtfAndroidConfigProvider#FDDATA_LEN}个元素，顺序为{@link FieldIndex}定义的顺序*/
    double[] nativeData;
    /**
     * Raw confidence as the native side reports it, unlike the value scaled by 100 that is stored
     * in the angle.
     */
    double confidence;
    public NativeFaceInfo(double[]nativeData ) {
        this(nativeData,0);
    }
    /**
     * start is the offset of one record inside a larger array; for example, the second record of a
     * packed buffer begins at 21.
     */
    public NativeFaceInfo(double[]nativeData,int start ) {
        init(nativeData, start);
    }
    /**
     * 将{@link CodeInfo}封装为{@link NativeFaceInfo}对象<p>
     * 将{@link CodeInfo#getFacialData()}的返回byte数组转换为double数组<p>
     * @param codeInfo
     */
    public NativeFaceInfo(CodeInfo codeInfo ) {
        Assert.notNull(codeInfo,"codeinfo");
        byte[] facialData = codeInfo.getFacialData();
        Assert.notNull(facialData,"facialData");
        // The facial bytes are decoded into doubles, and they must give at least 21 values or
        // init's assertion fails.
        init(BufferUtils.asDoubleArray (facialData), 0);
    }
    private void init(double[]nativeData,int start ) {
        // Rejects a bad offset or a short array. For example, a 30-element array with start 10
        // leaves only 20 values, fewer than 21, and fails.
        Assert.isTrue(start >= 0, "start>=0", "invalid start");
        Assert.isTrue(nativeData != null && nativeData.length-start>=MtfAndroidConfigProvider.FDDATA_LEN
                ,"nativeData!=null && nativeData.length-start>=MtfAndroidConfigProvider.FDDATA_LEN" ,"invalid nativeData");
        // Works on a private copy, so later changes to the caller's array do not reach this
        // object; values past the 21st are dropped.
        this.nativeData = new double[MtfAndroidConfigProvider.FDDATA_LEN];
        System.arraycopy(nativeData, start, this.nativeData, 0, this.nativeData.length );
        {
            // Reuses an inherited position object if one is already set, otherwise creates a new
            // one. The eye, mouth and nose blocks below follow the same pattern.
            FRect pos = getPos();
            if(pos == null){
               pos = new FRect();
            }
            // The int casts truncate toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
            pos.setLeft( (int)this.nativeData[FieldIndex.FRECT_LEFT.ordinal()]);
            pos.setTop((int)this.nativeData[FieldIndex.FRECT_TOP.ordinal()]);
            pos.setWidth((int)this.nativeData[FieldIndex.FRECT_WIDTH.ordinal()]);
            pos.setHeight((int)this.nativeData[FieldIndex.FRECT_HEIGHT.ordinal()]);
            setPos(pos);
        }
        {
            FAngle angle = getAngle();
            if( angle == null){
                angle = new FAngle();
            }
            angle.setRoll((int)this.nativeData[FieldIndex.FD_ANGLE_ROLL.ordinal()]);
            angle.setYaw((int)this.nativeData[FieldIndex.FD_ANGLE_YAW.ordinal()]);
            angle.setPitch((int)this.nativeData[FieldIndex.FD_ANGLE_PITCH.ordinal()]);
            // Confidence is scaled to a whole-number percentage, so 0.875 becomes 87.
            angle.setConfidence((int)( this.nativeData[FieldIndex.FD_CONFIDENCE.ordinal()] * 100 ));
            setAngle(angle);
        }
        {  

            EyeInfo ei = getEi();
            if(ei == null){
                ei = new EyeInfo(); 
            }
            ei.setLeftx((int) this.nativeData[FieldIndex.FD_LEFT_EYE_X.ordinal()]);
            ei.setLefty((int) this.nativeData[FieldIndex.FD_LEFT_EYE_Y.ordinal()]);
            ei.setRightx((int) this.nativeData[FieldIndex.FD_RIGHT_EYE_X.ordinal()]);
            ei.setRighty((int) this.nativeData[FieldIndex.FD_RIGHT_EYE_Y.ordinal()]);
            setEi(ei);
        }
        {
            FInt2 mouth = getMouth();
            if(mouth == null){
                mouth = new FInt2();
            }
            // The mouth point is the midpoint of the two corners: x values of 100 and 141 give
            // 120.5, which is stored as 120.
            double x = (this.nativeData[FieldIndex.FD_MOUTH_LEFT_X.ordinal()] + 
                      this.nativeData[FieldIndex.FD_MOUTH_RIGHT_X.ordinal()]) / 2;
            double y = (this.nativeData[FieldIndex.FD_MOUTH_LEFT_Y.ordinal()] + 
                      this.nativeData[FieldIndex.FD_MOUTH_RIGHT_Y.ordinal()]) / 2;
            mouth.setX((int)x);
            mouth.setY((int)y);
            setMouth(mouth);
        }
        {
            FInt2 nose = getNose();
            if(nose == null){
               nose = new FInt2();
            }
            nose.setX((int)this.nativeData[FieldIndex.FD_NOSE_X.ordinal()]);
            nose.setY((int)this.nativeData[FieldIndex.FD_NOSE_Y.ordinal()]);
            setNose(nose);
        }
        this.confidence = this.nativeData[FieldIndex.FD_CONFIDENCE.ordinal()];
        // Facial data is rewritten from the trimmed 21-value copy, so a longer input no longer
        // appears in it.
        setFacialData(BufferUtils.asByteArray(this.nativeData));
    }
    /**
     * A null code gives null. An object that is already a NativeFaceInfo is returned as the same
     * object, and any other CodeInfo is converted.
     */
    public static NativeFaceInfo toNative(CodeInfo code){
        if(code == null){
            return null;
        }else if(code instanceof NativeFaceInfo){
            return (NativeFaceInfo) code;
        }else{
            return new NativeFaceInfo(code);
        }        
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    public double getConfidence() {
        return confidence;
    }
    /**
     * Returns the internal array itself. Writing to it changes the stored values but does not
     * update the parsed position, angle or other fields.
     */
    public double[] getNativeData() {
        return nativeData;
    }
}
