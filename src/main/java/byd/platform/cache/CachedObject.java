package byd.platform.cache;

/**
 * <p>标识可以预提供和被缓存的对象。</p>
 *
 */
public interface CachedObject<T extends CachedObject>
{

    /**
     * <p>判断当前对象可用吗？</p>
     * <p>true：可用，false：不可以</p> *
     */
    boolean available();

    /**
     * Expected to be the negation of available(); ObjectCache.getInstance uses it to decide
     * whether a slot can be handed out.
     */
    boolean unavailable();

    /**
     * <p>获取该对象的下一个实例。</p>
     *
     * @return 该对象的一个实例。
     */
    T next();

    /**
     * <p>把当前对象分配给调用者</p>
     */
    void distribute();

    /**
     * <p>返回当前实例的真实对象。</p>
     *
     * @return 当前实例的真实对象。
     */
    T ActualObject();

    /**
     * Used only for log output by ObjectCache.
     */
    String value();
}
