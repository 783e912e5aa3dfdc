/*
 * Chooses the download service by type: only "in_output" is accepted, and any other type, null
 * included, throws KDException.
 */
package kd.imc.rim.common.invoice.download;

import kd.bos.exception.KDException;

public class InvoiceDownServiceFactory {
    /** in_output：进销项发票全量下载 */
    public static InvoiceDownService newInstanceForDown(String type, String taxNo) {
        if (!"in_output".equals(type)) {
            throw new KDException("不支持的下载类型:" + type);
        }
        return new InvoiceDownService(taxNo);
    }
}
