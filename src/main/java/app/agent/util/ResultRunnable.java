/*
 * Runnable that holds a ResultListener and one return code and, when run, passes that code to the
 * listener; a null listener makes run do nothing.
 */
package app.agent.util;

import approval.callback.ResultListener;

public class ResultRunnable implements Runnable {
    private ResultListener callback;
    private int rtnCode;

    public ResultRunnable(ResultListener resultCallback, int rtnCode) {
        this.callback = resultCallback;
        this.rtnCode = rtnCode;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(rtnCode);
        }
    }
}
