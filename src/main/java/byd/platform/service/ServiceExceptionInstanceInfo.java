/*
 * Holds one registered ServiceException template, and for each new instance of it returns an id
 * taken from idCache.getInstance().value().
 */
package byd.platform.service;

import byd.platform.cache.ObjectCache;
import byd.platform.factory.identity.SerialNumber;

import java.util.List;

class ServiceExceptionInstanceInfo
{
    private ServiceException template = null;
    private List user = null;
    
    private ObjectCache<SerialNumber> idCache = new ObjectCache<SerialNumber>(4000, new SerialNumber(0L));
    
    public ServiceExceptionInstanceInfo(ServiceException expInstance)
    {
        if (template != null)
        {
            throw new RuntimeException("异常实例信息模板已存在！");
        }
        
        template = expInstance;
    }
    
    public ServiceException getTemplate()
    {
        return template;
    }
    
    public String getNewId()
    {
        return idCache.getInstance().value();
    }
}
