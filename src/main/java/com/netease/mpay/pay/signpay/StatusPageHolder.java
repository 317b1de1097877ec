/*
 * Holds the result page. It builds SignResultContent with a StatusPageListener and binds each
 * SignPayStatus to it, keeping the controller and the status it was created with. It also maps
 * that status to the queue entry a refresh should query again.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.view.content.BaseContent;
import com.netease.mpay.view.content.ContentSwitcher;
import com.netease.mpay.view.content.signpay.SignResultContent;

class StatusPageHolder extends ContentSwitcher {
    final AbstractSignPayFlow.SignFlowController flow;
    final AbstractSignPayFlow.SignPayStatus status;

    StatusPageHolder(AbstractSignPayFlow.SignFlowController flow, AbstractSignPayFlow.SignPayStatus status) {
        this.flow = flow;
        this.status = status;
    }

    /**
     * The three SIGN_PAY statuses map to the pay entry and every other status to the sign entry.
     * findEntry also stops the pollers it passes, and returns null when no entry matches.
     */
    AbstractSignPayFlow.TaskEntry resultType() {
        AbstractSignPayFlow.TaskType resultType = AbstractSignPayFlow.TaskType.SIGN_RESULT;
        switch (this.status.status) {
            case SIGN_PAY_FAILURE:
            case SIGN_PAY_UNKNOWN:
            case SIGN_PAY_SUCCESS:
                resultType = AbstractSignPayFlow.TaskType.PAY_RESULT;
                break;
            default:
                break;
        }
        return flow.taskQueue != null ? flow.taskQueue.findEntry(resultType) : null;
    }

    @Override
    public SignResultContent createContent() {
        return new SignResultContent(flow.host.activity, new StatusPageListener(this));
    }

    @Override
    public void bindContent(BaseContent content, Object data) {
        bindResult((SignResultContent) content, (AbstractSignPayFlow.SignPayStatus) data);
    }

    public void bindResult(SignResultContent view, AbstractSignPayFlow.SignPayStatus data) {
        if (data != null) {
            view.showResult(data.status, data.message);
        }
    }

}
