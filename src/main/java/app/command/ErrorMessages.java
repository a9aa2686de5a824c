/*
 * Turns raw network exception text and numeric result codes into user-facing messages read from
 * the app's string resources. localizeError matches substrings of an exception message in a fixed
 * order, while localizeErrorCode maps an int through a switch. When the context is null, each
 * returns a fallback built from its input. The two methods share no state. Each wraps the context
 * in a WeakReference and reads it back at once, so get() yields the passed context unless that
 * context was null.
 */
package app.command;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

import java.lang.ref.WeakReference;

public class ErrorMessages {

    /**
     * errorMessage must be non-null, since contains is called on it before any check. Only the
     * first branch whose substring is found runs, so a later branch never sees a message that was
     * already rewritten.
     */
    public static String localizeError(Context context, String errorMessage) {

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        Context safeContext = contextWeakReference.get();

        if (safeContext == null) {
            return errorMessage;
        }
        // This branch is checked first, so a message that holds both this phrase and
        // ConnectException keeps its host detail: only the phrase is swapped for localized text.
        if (errorMessage.contains("Failed to connect to")) {
            // replace acts on every occurrence, so the phrase is localized wherever it appears.
            // The exception class names are removed together with their colon, and the address
            // text after them stays.
            errorMessage = errorMessage.replace("Failed to connect to", contextWeakReference.get().getString(R.string.failedToConnect));
            errorMessage = errorMessage.replace("java.net.ConnectException:", "");
            errorMessage = errorMessage.replace("java.net.SocketTimeoutException:", "");
        } else if (errorMessage.contains("SocketTimeoutException")) {
            errorMessage = contextWeakReference.get().getString(R.string.socketTimeoutException);
        } else if (errorMessage.contains("ConnectException")) {
            errorMessage = contextWeakReference.get().getString(R.string.connectFail);
        } else if (errorMessage.contains("Too many follow-up requests")) {
            errorMessage = contextWeakReference.get().getString(R.string.failedVerifyUPsw);
        } else if (errorMessage.contains("UnknownHostException")) {
            errorMessage = contextWeakReference.get().getString(R.string.socketTimeoutException);
        } else if (errorMessage.contains("No route to host")) {
            errorMessage = contextWeakReference.get().getString(R.string.socketTimeoutException);
        }
        return errorMessage;
    }

    /**
     * Only the context itself is checked here. Every switch arm calls get() again, which returns
     * the same context because the method's parameter keeps it reachable.
     */
    public static String localizeErrorCode(Context context, int errorCode) {
        // This fallback is returned for a null context and for any code without a case, such as 0,
        // 11 to 13, or 24.
        String msg = "Undefined State";

        WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        if (contextWeakReference.get() == null) {
            return msg;
        }

        // Codes fall in three ranges: 1 to 23 read per-code resources or literals, -1 to -5 read
        // network and receive resources, and 201 to 215 together with 40100 read the cloud_error_
        // resources, except 211.
        switch (errorCode) {
            case 1:
                msg = contextWeakReference.get().getString(R.string.successful);
                break;  //操作成功
            case 2:
                msg = contextWeakReference.get().getString(R.string.actionExecuFail);
                break;  //操作失败
            case 3:
                msg = contextWeakReference.get().getString(R.string.deviceDisabled);
                break; //设备禁用
            case 4:
                msg = contextWeakReference.get().getString(R.string.waitingReview);
                break; //等待审核
            case 5:
                msg = contextWeakReference.get().getString(R.string.requestMsgError);
                break; //请求参数错误
            case 6:
                msg = contextWeakReference.get().getString(R.string.userNameError);
                break;//用户名错误
            case 7:
                msg = contextWeakReference.get().getString(R.string.pswError);
                break;    //密码错误
            case 8:
                msg = contextWeakReference.get().getString(R.string.equitpmentNotReg);
                break; //设备未登记
            case 9:
                msg = contextWeakReference.get().getString(R.string.ApprovalBackout);
                break;    //审批已被撤销
            case 10:
                msg = contextWeakReference.get().getString(R.string.areadyApprovaled);
                break;  //重复审批
            case 14:
                msg = contextWeakReference.get().getString(R.string.notMobileManage);
                break;    //非移动管理平台用户
            case 15:
                msg = contextWeakReference.get().getString(R.string.notSafeProduct);
                break;    //非安全产品
            case 16:
                msg = contextWeakReference.get().getString(R.string.useOverTime);
                break;    //使用时间过期
            case 17:
                msg = contextWeakReference.get().getString(R.string.deviceAccountBind);
                break;    //设备被多账号绑定
            case 18:
                msg = contextWeakReference.get().getString(R.string.codeLengthError);
                break;    //扫码返回长度错误
            case 19:
                msg = contextWeakReference.get().getString(R.string.codeFormatError);
                break;//扫码返回格式错误
            case 20:
                msg = contextWeakReference.get().getString(R.string.codeFlowError);
                break;    //扫码操作流程错误
            case 21:
                // Codes 21 to 23 return fixed Chinese literals instead of resources, so they stay
                // in that language whatever the device locale.
                msg = "设备接入失败，版本过低，请升级";
                break;    //设备接入失败，版本过低，请升级
            case 22:
                msg = "设备审核不通过";
                break;    //设备审核不通过
            case 23:
                msg = "不允许空密码手动登录";
                break;    //不允许空密码手动登录

            case -1:
                msg = contextWeakReference.get().getString(R.string.netWorkError);
                break;    //网络错误
            case -2:
                msg = contextWeakReference.get().getString(R.string.recTimeout);
                break;    //接收返回报文超时
            case -3:
                msg = contextWeakReference.get().getString(R.string.packetError);
                break;    //返回报文格式错误
            case -4:
                msg = contextWeakReference.get().getString(R.string.netWorkError2);
                break;    //网络错误
            case -5:
                msg = contextWeakReference.get().getString(R.string.recError);
                break;    //接收错误

            case 40100:
                msg = contextWeakReference.get().getString(R.string.cloud_error_40100);
                break;
            case 201:
                msg = contextWeakReference.get().getString(R.string.cloud_error_201);
                break;
            case 202:
                msg = contextWeakReference.get().getString(R.string.cloud_error_202);
                break;
            case 203:
                msg = contextWeakReference.get().getString(R.string.cloud_error_203);
                break;
            case 204:
                msg = contextWeakReference.get().getString(R.string.cloud_error_204);
                break;
            case 205:
                msg = contextWeakReference.get().getString(R.string.cloud_error_205);
                break;
            case 206:
                msg = contextWeakReference.get().getString(R.string.cloud_error_206);
                break;
            case 207:
                msg = contextWeakReference.get().getString(R.string.cloud_error_207);
                break;
            case 208:
                msg = contextWeakReference.get().getString(R.string.cloud_error_208);
                break;
            case 209:
                msg = contextWeakReference.get().getString(R.string.cloud_error_209);
                break;
            case 210:
                msg = contextWeakReference.get().getString(R.string.cloud_error_210);
                break;
            // 211 alone in its range reads the shared data_error resource instead of a
            // cloud_error_ one.
            case 211://data_error 数据错误
                msg = contextWeakReference.get().getString(R.string.data_error);
                break;
            case 212:
                msg = contextWeakReference.get().getString(R.string.cloud_error_212);
                break;
            case 213:
                msg = contextWeakReference.get().getString(R.string.cloud_error_213);
                break;
            case 214:
                msg = contextWeakReference.get().getString(R.string.cloud_error_214);
                break;
            case 215:
                msg = contextWeakReference.get().getString(R.string.cloud_error_215);
                break;
            default:
                break;

        }
        return msg;
    }
}
