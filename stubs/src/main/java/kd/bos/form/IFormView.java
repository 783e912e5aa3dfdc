// Stand-in for the host platform: what a plug-in asks its form to show.
package kd.bos.form;

public interface IFormView {
    void showTipNotification(String tip, int millis);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames);

    void showForm(FormShowParameter parameter);

    IPageCache getPageCache();

    <T> T getControl(String key);
}
