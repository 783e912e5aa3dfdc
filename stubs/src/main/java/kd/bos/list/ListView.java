// Stand-in for the host platform: a list view that records what it was asked to show, holds the selected
// rows, the page cache and the "billlistap" control, so that a caller can read what happened.
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;

public class ListView implements IListView {
    public final List<String> tips = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> confirms = new ArrayList<>();
    public final List<FormShowParameter> forms = new ArrayList<>();
    public final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public final BillList billList = new BillList(selectedRows);
    public final Map<String, String> cache = new HashMap<>();
    public ConfirmCallBackListener confirmListener;

    @Override
    public void showTipNotification(String tip, int millis) {
        tips.add(tip);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // No box is shown: only the message and listener are kept, while detail, options, type and
        // button names are ignored, and a later call replaces the listener.
        confirms.add(message);
        confirmListener = listener;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // Only the list control resolves here; any other key gives null.
        return "billlistap".equals(key) ? (T) billList : null;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
