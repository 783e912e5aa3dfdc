/*
 * Helpers for form plugins: one opens another form as a modal dialog whose closing is routed back
 * to the plugin, and one shows a message on the plugin's view.
 */
package kd.imc.rim.common.utils;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ViewUtil {

    public static final String LINE_SEPARATOR = "\r\n";

    /**
     * 以模态窗口打开 formId，关闭时回调 plugin 的 closedCallBack(actionId)
     */
    public static void openDialog(AbstractFormPlugin plugin, String caption, Map<String, Object> customParams, String formId, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCaption(caption);
        // customParams must not be null, since putAll throws on a null map. Pass an empty map when
        // there are no parameters.
        showParameter.getCustomParams().putAll(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The closing form hands back this plugin and actionId. VoucherServicesTest.closeDialog
        // reads them from the last opened form.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(showParameter);
    }

    public static void showMessage(AbstractFormPlugin plugin, String message) {
        plugin.getView().showMessage(message);
    }
}
