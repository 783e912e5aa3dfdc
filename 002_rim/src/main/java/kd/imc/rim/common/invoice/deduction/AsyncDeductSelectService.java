/*
 * Loads select log rows matching the filters with only tax_no, handle_status, request_id and
 * handle_msg, so callers can read nothing else from them.
 */
package kd.imc.rim.common.invoice.deduction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AsyncDeductSelectService {

    public static DynamicObject[] getSelectLogObjects(QFilter[] filters) {
        return BusinessDataServiceHelper.load("rim_select_log", "tax_no,handle_status,request_id,handle_msg", filters);
    }
}
