// Stand-in for the host platform: the list control ("billlistap"); it counts its refreshes.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BillList {
    private final ListSelectedRowCollection selectedRows;
    public int refreshCount;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void refresh() {
        refreshCount++;
    }
}
