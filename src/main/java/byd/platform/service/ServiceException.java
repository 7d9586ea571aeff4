/*
 * A checked exception whose instances are built from templates registered by code.
 * registerExceptionCode stores a template with the description and Type, and the public
 * constructor copies those fields and takes a new instance id from the code's
 * ServiceExceptionInstanceInfo. setOriginalException chains exceptions: wrapping another
 * ServiceException records it together with its own linked chain and keeps the deepest cause.
 */
package byd.platform.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceException extends Exception implements Cloneable {
    /**
     * 系统参数错误 系统运营错误 系统内部错误 服务调用错误 IO(读写错误，打开文件失败等) 数库库操作错误(执行SQL等) 访问权限错误 其它本系统内服务调用导致的错误 调用权限
     * 便捷ID
     */
    public static enum Type {
        no_Service_Implementation, operation, internal, other_Service, IO, DB, permission, illegal_Parameters, timeout, unknown, recover
    }

    public final String instanceId;

    private Throwable originalException;
    private Map data;
    private ServiceException[] linkedServiceException = new ServiceException[0];

    private String code = null;
    private String description = null;
    private Type type = null;

    /**
     * Replaced as a whole on each registration, so constructors read it without locking and see
     * either the old map or the new one.
     */
    private static volatile Map<String, ServiceExceptionInstanceInfo> exceptions = new HashMap<String, ServiceExceptionInstanceInfo>();

    /**
     * Synchronized so that concurrent registrations do not lose each other's copies. A code that
     * is already registered throws.
     */
    synchronized public static void registerExceptionCode(String code, String description, Type type) {
        if (exceptions.containsKey(code)) {
            throw new RuntimeException("已注册的异常代码：" + code);
        }

        Map<String, ServiceExceptionInstanceInfo> temp = new HashMap<String, ServiceExceptionInstanceInfo>(exceptions);

        temp.put(code, new ServiceExceptionInstanceInfo(new ServiceException(code, description, type)));

        exceptions = temp;
    }

    /**
     * Only registerExceptionCode builds templates through this constructor. A blank code or
     * description, or a null type, throws.
     */
    private ServiceException(String code, String description, Type type) {
        if (code == null || code.trim().length() == 0 || description == null || description.trim().length() == 0
                || type == null || !Type.class.isInstance(type)) {
            throw new RuntimeException("构造异常时某些参数不合法");
        }

        this.code = code;
        this.description = description;
        this.type = type;
        // Templates get a fixed id built from the code, for example template_E01 for E01; real
        // instances take theirs from the id cache.
        this.instanceId = "template_" + code;
        this.originalException = null;
        this.data = null;
    }

    private void init(ServiceException template) {

    }

    public ServiceException(String code) {
        // An unregistered code throws an unchecked RuntimeException, so each code must be
        // registered before it is first constructed.
        ServiceExceptionInstanceInfo e = exceptions.get(code);
        if (e == null) {
            throw new RuntimeException("未注册的异常代码:" + code);
        }
        ServiceException template = e.getTemplate();
        this.code = template.code;
        this.description = template.description;
        this.type = template.type;

        this.instanceId = e.getNewId();
    }

    // ----------------------------------------------------------

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getOriginalException() {
        return originalException;
    }

    public void setOriginalException(Throwable originalException) {
        // Once a non-null cause is set, any further call throws; passing null leaves the cause
        // unset.
        if (this.originalException == null) {
            // Example: if B already wraps C (B's links are [C]) and A then wraps B, A's links
            // become [B, C], and its cause becomes C's cause, or C itself when C has none.
            if (originalException != null && ServiceException.class.isAssignableFrom(originalException.getClass())) {
                final ServiceException e = (ServiceException) originalException;
                final int length = e.linkedServiceException.length;
                this.linkedServiceException = new ServiceException[length + 1];
                this.linkedServiceException[0] = e;

                if (length > 0) {
                    System.arraycopy(e.linkedServiceException, 0, this.linkedServiceException, 1, length);
                    Throwable ori = e.linkedServiceException[length - 1].originalException;
                    if (ori == null) {
                        originalException = e.linkedServiceException[length - 1];
                    } else {
                        originalException = ori;
                    }
                }
            }

            this.originalException = originalException;
        } else {
            throw new RuntimeException("已经对该异常的原始异常赋值");
        }
    }

    public Map getData() {
        return data == null ? null : Collections.unmodifiableMap(data);
    }

    public void setData(Map data) {
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public ServiceException[] getLinkedServiceException() {
        return linkedServiceException;
    }

    // ------------------------------------------------------------

    @Override
    public ServiceException clone() {
        final ServiceException e;
        try {
            e = (ServiceException) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }

        // The clone drops data and cause but keeps code, type, instanceId and the linked array.
        e.setData(null);
        e.originalException = null;

        return e;
    }

    // ------------------------------------------------------------

    public String toString() {
        StringBuilder b = new StringBuilder("\n" + "----" + instanceId + "----------begin--------------\n");
        b.append("code:" + code + "\n");
        b.append("description:" + description + "\n");
        b.append("type:" + type + "\n");
        b.append("data:" + data + "\n");
        b.append("linkedException:\n");
        if (linkedServiceException.length > 0) {
            for (ServiceException e : linkedServiceException) {
                b.append(e.toString());
            }
        }
        b.append("originalException:" + originalException + "\n");
        b.append("\n" + "----" + instanceId + "----------end--------------\n");

        return b.toString();
    }

}
