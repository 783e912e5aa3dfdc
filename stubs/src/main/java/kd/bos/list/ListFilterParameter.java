// Stand-in for the host platform: the filters a list opens with.
package kd.bos.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    public List<QFilter> qFilters;

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
