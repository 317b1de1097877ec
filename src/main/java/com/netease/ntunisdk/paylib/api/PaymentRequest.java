package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 支付请求的数据封装类，统一管理支付请求参数
 *
 * @param <T> 具体支付请求参数的类型
 *            <p>
 *            PaymentRequest 是一个泛型类，通过类型参数 T 来统一管理不同类型的支付请求：
 *            <p>
 *            1.类型安全：
 *            <p>
 *            只能通过指定type和对应type的具体T类型的Params构建
 *            <p>
 *            构造器要求参数类型必须一致
 *            <p>
 *            2.序列化支持：
 *            <p>
 *            额外记录了params的具体的类型Clazz
 *            <p>
 *            父类支持 Parcelable 序列化
 *            <p>
 *            子类必须实现 Parcelable 才能被正确序列化。不能重写序列化/反序列化流程，也不要重写params和clazz的对象领域
 */
public class PaymentRequest<T extends PaymentRequest.Params> implements Parcelable {
    /**
     * 支付类型，具体见{@link com.netease.ntunisdk.paylib.api.PaymentType}。
     * <p/>
     */
    private final String type;

    /**
     * 不同支付类型的参数
     */
    private final T params;

    private final Class<T> paramsClass;


    // 子类无需重写构造器，只要type与params类一致即可。
    /**
     * 构造函数
     *
     * @param type   支付类型
     * @param params 支付参数
     * @note 子类无需重写构造器，只要type与params类一致即可。
     */
    public PaymentRequest(PaymentType type, T params) {
        // The type is stored as the enum's name, e.g. PaymentType.H5 becomes "H5".
        this.type = type.name();
        this.params = params;
        // params must not be null. Its runtime class is recorded so the reader can load it by
        // name.
        this.paramsClass = (Class<T>) (params.getClass());
    }

    public PaymentRequest(String type, T params) {
        this.type = type;
        this.params = params;
        this.paramsClass = (Class<T>) (params.getClass());
    }

    // ============ Parcelable 实现 ============

    /**
     * 从Parcel创建对象的构造函数
     *
     * @param in Parcel对象
     * @noinspection unchecked
     */
    protected PaymentRequest(Parcel in) {
        // Reads follow writeToParcel: the type, then the params class name, then the params
        // parcelable.
        type = in.readString();

        // 读取类名并加载类
        String className = in.readString();
        try {
            // The class must be loadable in the receiving process. Otherwise this throws
            // RuntimeException.
            paramsClass = (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("找不到类: " + className, e);
        }

        // 读取参数对象
        // noinspection DataFlowIssue
        params = (T) in.readParcelable(paramsClass.getClassLoader());
    }

    /**
     * 创建Parcelable.Creator对象
     */
    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将对象写入Parcel
     *
     * @param dest  Parcel对象
     * @param flags 标志位
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name is written before the params so the reader can obtain the right class
        // loader.
        dest.writeString(type);

        // 写入类名
        dest.writeString(params.getClass().getName());

        // 写入参数对象
        dest.writeParcelable(params, flags);
    }

    /**
     * 支付类型参数的抽象类，每一种支付实现都需要继承自它
     */
    public static abstract class Params implements Parcelable {
        /**
         * Each subclass turns itself into string pairs for the request and must supply its own
         * CREATOR.
         */
        public abstract Map<String, String> toRequestParams();

        // Params的子类必须是Parcelable的，此时需要手动实现CREATOR
    }

    public T getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public Class<T> getParamsClass() {
        return paramsClass;
    }
}
