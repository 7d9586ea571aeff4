/*
 * Sends one call to the default NewInterface through a proxy while recording is on, then prints
 * the failure message and the number of recorded calls. After that it registers code E001 and
 * prints the instanceId of two exceptions built from that code.
 */
import byd.platform.service.IService;
import byd.platform.service.ServiceException;
import byd.platform.service.runtime.RuntimeCenter;
import byd.platform.service.runtime.ServiceProxy;
import test.NewInterface;

/**
 * Looks up the default NewInterface from bps/service.properties, calls it through a recording
 * proxy, and hands out two coded service exceptions.
 */
public class Example
{
    public static void main(String[] args)
    {
        NewInterface service = IService.getService(NewInterface.class);
        NewInterface proxy = (NewInterface) ServiceProxy.createProxy(NewInterface.class, service);
        // Both steps are needed: ServiceProxyTest shows that with the global switch off nothing is
        // recorded, even after beginCurrentRecord.
        RuntimeCenter.enableGlobleRecord();
        RuntimeCenter.beginCurrentRecord();
        try
        {
            proxy.test();
        }
        catch (RuntimeException e)
        {
            System.out.println("message: " + e.getMessage());
        }
        System.out.println("recorded calls: " + RuntimeCenter.getCurrentRuntimeInfo().size());

        // The code must be registered before either constructor call, because building from an
        // unregistered code throws.
        ServiceException.registerExceptionCode("E001", "读取失败", ServiceException.Type.IO);
        System.out.println("instanceId: " + new ServiceException("E001").instanceId);
        System.out.println("instanceId: " + new ServiceException("E001").instanceId);
    }
}
