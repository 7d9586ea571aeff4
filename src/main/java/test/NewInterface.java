/*
 * Declares one operation, test(), and attaches a @Message catalogue grouping message texts by
 * kind: seven exceptions, then two each of warnings, errors and information entries. NewClass
 * implements test() by throwing the text that matches the one ID given here.
 */
package test;

import byd.platform.service.runtime.Message;
import byd.platform.service.runtime.MsgErr;
import byd.platform.service.runtime.MsgExp;
import byd.platform.service.runtime.MsgInfo;
import byd.platform.service.runtime.MsgWarn;

public interface NewInterface {


    /**
     * Only the last exception carries an ID; the third embeds a ${用户名} placeholder.
     */
    @Message(
            Exceptions = {
                @MsgExp(message = "用户名为空"),
                @MsgExp(message = "密码为空"),
                @MsgExp(message = "用户名${用户名}不存在"),
                @MsgExp(message = "密码错误"),
                @MsgExp(message = "多个相同用户名存在"),
                @MsgExp(message = "用户类型错误"),
                @MsgExp(message = "系统错误",ID="0cbe9b55-59c3-45db-947b-d0725c2dbe37")
            },
            Warnings = {
                @MsgWarn(message = "系统错误6"),
                @MsgWarn(message = "系统错误1")
            },
            Errors = {
                @MsgErr(message = "系统错误5"),
                @MsgErr(message = "系统错误2")
            },
            Infomation = {
                @MsgInfo(message = "系统错误4"),
                @MsgInfo(message = "系统错误3")
            }
            
    )
    public void test();
    
    
}
