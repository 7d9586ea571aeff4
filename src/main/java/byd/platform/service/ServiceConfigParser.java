/*
 * Reads bps/service.properties through the context class loader and turns each entry into
 * ServiceImplConfig objects for the global registry in IService. Each key is an implementation
 * class name. A value starting with false skips the entry; a value holding a bracketed list of
 * {key:value,...} objects yields one config per object, with its name, create pattern and param;
 * any other value yields one unnamed singleton config. Classes that cannot be loaded are skipped
 * without error.
 */
package byd.platform.service;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceConfigParser
{
    public static final String Service_Name_Variable = "name";
    public static final String Create_Pattern_Variable = "create";
    public static final String Param_Variable = "param";
    
    public List<ServiceImplConfig> parse()
    {
        List<ServiceImplConfig> serviceConfigs = new LinkedList<ServiceImplConfig>();
        // When the resource is missing, in is null and the exception below is caught, so parse
        // prints a message and returns an empty list. A file that exists but cannot be read throws.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("bps/service.properties");

        Properties config = new Properties();
        boolean go = false;
       
        try (in)
        {
            // The available() result is overwritten once load succeeds, so an empty file still
            // counts as loaded and simply yields no entries.
            go = in.available() > 0;
            config.load(in);
            go = true;
        }
        catch (Exception ex)
        {
            if (in != null)
            {
                throw new RuntimeException("读取全局服务配置文件失败", ex);
            }
            System.out.println("无全局服务配置文件");
            go = false;
        }

        if (go)
        {
            // pattern1 must match the whole value and captures a bracketed list. pattern2 finds
            // each {...} object in it, and pattern3 finds each key:value pair, whose value ends at
            // the next comma or closing brace, so values cannot contain commas. For example,
            // [{name:Main,create:new},{param:x}] yields a config named main with the new pattern
            // and an unnamed singleton with param x. An empty [] matches but yields no config, so
            // the class is not registered at all.
            Pattern pattern1 = Pattern.compile(".*(\\[\\s*(((\\{((\\w+):(.+)\\,*)*\\})\\,*)*)\\]).*");
            Pattern pattern2 = Pattern.compile("\\{((\\w+):([^\\}]+),?)*\\}");
            Pattern pattern3 = Pattern.compile("(\\w+):([^\\,\\}]+),*");
            
            Map.Entry e;
            Class clazz;
            // Properties iterates in hash order, not file order, so the order of the list does not
            // follow the file.
            for (Iterator<Map.Entry<Object, Object>> iter = config.entrySet().iterator(); iter.hasNext();)
            {
                e = iter.next();

                Object value = e.getValue();
                Object key = e.getKey();
                if (key == null || value == null)
                {
                    continue;
                }

                clazz = null;
                // Any value whose trimmed text begins with false disables the entry.
                if (!value.toString().trim().startsWith("false"))
                {
                    String name = key.toString().trim();
                    if (name.length() == 0)
                    {
                        continue;
                    }

                    try
                    {
                        // Class.forName loads through this class's own loader, not the context
                        // loader used to find the file. An unknown class skips the entry without
                        // error.
                        clazz = Class.forName(name);
                    }
                    catch (ClassNotFoundException ex)
                    {
                        continue;
                    }

                    String strValue = value.toString();
                    Matcher m1 = pattern1.matcher(strValue);
                    if (m1.matches())
                    {
                        String configStr = m1.group(1);                        
                        Matcher m2 = pattern2.matcher(configStr);
                        
                        Map<String, String> properties;
                        
                        while (m2.find())
                        {
                            String each = m2.group();
                            Matcher m3 = pattern3.matcher(each);
                            properties = new HashMap<String, String>();
                            
                            while (m3.find())
                            {
                                properties.put(m3.group(1), m3.group(2));   
                            }                            
                            
                            String serviceName = properties.get(Service_Name_Variable);
                            // A blank name becomes null, which register treats as the default
                            // implementation; any other name is trimmed and lower-cased.
                            serviceName = serviceName == null || serviceName.trim().length() == 0 ? null : serviceName.trim().toLowerCase();
                            
                            String create = properties.get(Create_Pattern_Variable);                            
                            ServiceCreatePattern createPattern = ServiceCreatePattern.Create_Singleton_Service_Instance;
                            if (create != null)
                            {
                                try
                                {
                                    // Looked up by the trimmed, lower-cased text. An unknown value
                                    // ends the whole parse with an exception that lists the
                                    // accepted words.
                                    createPattern = ServiceCreatePattern.parseValue(create = create.trim().toLowerCase());
                                }
                                catch (Exception ee) 
                                { 
                                    throw new RuntimeException(Create_Pattern_Variable + "属性的值" + create + "必须为以下值之一：" + ServiceCreatePattern.instanceValues(), ee); 
                                }
                            }  
                            
                            String param = properties.get(Param_Variable);
                            param = param == null ? param : param.trim();
                            
                            ServiceImplConfig clazzConfig = new ServiceImplConfig();
                            clazzConfig.setName(serviceName);
                            clazzConfig.setCreatePattern(createPattern);
                            clazzConfig.setServiceImplClass(clazz);
                            clazzConfig.setParam(param);
                            
                            serviceConfigs.add(clazzConfig);
                        }                        
                    }
                    else if (clazz != null)
                    {
                        ServiceImplConfig clazzConfig = new ServiceImplConfig();

                        clazzConfig.setName(null);
                        clazzConfig.setServiceImplClass(clazz);
                        clazzConfig.setCreatePattern(ServiceCreatePattern.Create_Singleton_Service_Instance);

                        serviceConfigs.add(clazzConfig);
                    }
                }
            }
        }

        return serviceConfigs;
    }
}
