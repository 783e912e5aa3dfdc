/*
 * plugin and type are not set in this class, so subclasses must set them before use. By default
 * every operation passes checkPermission and ignores both callbacks.
 */
package kd.imc.rim.formplugin.query.operate;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 发票列表操作：列表插件按操作类型创建，并把确认框与弹窗关闭的回调交给它
 */
public abstract class InvoiceOperateService {

    protected AbstractFormPlugin plugin;

    /** 操作类型，也是确认框与弹窗回调的标识 */
    protected String type;

    public abstract void operate();

    public boolean checkPermission() {
        return true;
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }
}
