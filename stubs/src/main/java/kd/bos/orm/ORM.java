// Stand-in for the host platform: paged queries ordered by a field.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy, int from, int length) {
        DynamicObjectCollection rows = DataStore.select(entity, fields, filters);
        if (orderBy != null) {
            // Here orderBy names one field, sorted ascending; the platform also accepts a desc
            // suffix.
            rows.sort((a, b) -> QFilter.compare(a.get(orderBy), b.get(orderBy)));
        }
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(rows.subList(Math.min(from, rows.size()), Math.min(from + length, rows.size())));
        return new DataSet(page);
    }
}
