/*
 * Holds one implementation entry: the class, an optional name (null marks the interface's
 * default), a create pattern (singleton unless set) and an optional param string. The parser and
 * IService.registerServiceImpl create these, and ServiceGroup.register files each one under every
 * interface the class declares.
 */
package byd.platform.service;

public class ServiceImplConfig {
    private String name;
    private ServiceCreatePattern createPattern = ServiceCreatePattern.Create_Singleton_Service_Instance;
    private Class serviceImplClass;
    private String param;

    public String toString() {
        return "{name:" + name + ",createPattern:" + createPattern + ",serviceImplClass:" + serviceImplClass
                + ",param:" + this.getParam() + "}";
    }

    // -------------------

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceCreatePattern getCreatePattern() {
        return createPattern;
    }

    public void setCreatePattern(ServiceCreatePattern createPattern) {
        this.createPattern = createPattern;
    }

    public Class getServiceImplClass() {
        return serviceImplClass;
    }

    public void setServiceImplClass(Class serviceImplClass) {
        this.serviceImplClass = serviceImplClass;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
