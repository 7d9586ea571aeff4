/*
 * Holds one event's id, default description, optional local description and Handler; construction
 * rejects an id or default description that is null or blank.
 */
package byd.platform.events;

/**
 * <p>平台一个事件的类型定义，完全，可理解的描述支持该事件，以及对事件响应处理句柄的描述。</p>
 *
 */

public class EventInfo
{
    private String id;
    private String default_desp;
    private Handler handler;
    private String Local_desp;

    /**
     * handler may be null; only id and default description are checked, after trimming.
     */
    public EventInfo(String id, String default_desp, Handler handler)
    {
        if (id == null || default_desp == null
                || id.trim().length() == 0 || default_desp.trim().length() == 0)
        {
            throw new RuntimeException("构造事件对象失败，ID或描述为空值");
        }
        else
        {
            this.id = id;
            this.default_desp = default_desp;
            this.handler = handler;
        }
    }

    public String getId()
    {
        return id;
    }

    /**
     * The setters skip the constructor's checks, so id and default description can later become
     * null or blank.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public String getDefault_desp()
    {
        return default_desp;
    }

    public void setDefault_desp(String default_desp)
    {
        this.default_desp = default_desp;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public String getLocal_desp()
    {
        return Local_desp;
    }

    public void setLocal_desp(String Local_desp)
    {
        this.Local_desp = Local_desp;
    }
}
