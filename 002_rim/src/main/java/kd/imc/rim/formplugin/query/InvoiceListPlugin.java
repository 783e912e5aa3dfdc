/*
 * Routes the list's vouch button and the dialogs it opens to VouchOperateService. A new service is
 * built for each event, so nothing carries over in the service object from the click to the
 * callbacks.
 */
package kd.imc.rim.formplugin.query;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.rim.formplugin.query.operate.VouchOperateService;

/**
 * 发票列表插件：工具栏“入账”按钮
 */
public class InvoiceListPlugin extends AbstractListPlugin {

    public static final String VOUCH = "vouch";

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (VOUCH.equals(evt.getItemKey())) {
            new VouchOperateService(VOUCH, this).operate();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Every confirm box is forwarded without checking its id, unlike closedCallBack below,
        // which forwards only the vouch action.
        new VouchOperateService(VOUCH, this).confirmCallBack(evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        if (VOUCH.equals(evt.getActionId())) {
            new VouchOperateService(VOUCH, this).closedCallBack(evt);
        }
    }
}
