/*
 * A Callable over a fixed batch of select log ids: it loads those logs and passes each one in turn
 * to AsyncDeductHelper.handleAsyncLog.
 */
package kd.imc.rim.common.invoice.deduction;

import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 按id处理一组异步勾选日志，全部成功时为true
 */
public class AsyncDeductServiceTask implements Callable<Boolean> {
    private final Object[] ids;

    /** 本进程只有一个请求上下文，rc不需另行传给线程 */
    public AsyncDeductServiceTask(RequestContext rc, Object[] ids) {
        this.ids = ids;
    }

    @Override
    public Boolean call() {
        boolean success = true;
        for (DynamicObject log : AsyncDeductSelectService.getSelectLogObjects(new QFilter("id", "in", ids).toArray())) {
            // The non-short-circuit &= still handles every remaining log after a failure.
            success &= AsyncDeductHelper.handleAsyncLog(log);
        }
        return success;
    }
}
