/*
 * Turns a numeric result code into a localized message from string resources. Code 0 means
 * success, and -1 through -15 each map to one resource. Any other code, or a null context, yields
 * the literal "unknown error".
 */
package app.files;

import android.content.Context;

import com.jalbero.DlpMobileplatform.R;

import java.lang.ref.WeakReference;

public class ErrorMessages {

  public static String getErrorMessage(Context context, int code) {
    String message = "unknown error";
    // A null context makes get() return null, which triggers the early return with the default
    // text.
    WeakReference<Context> contextRef = new WeakReference(context);
    if (contextRef.get() == null) {
      return message;
    }

    // Codes are compared in order from 0 downward; a positive code matches no branch and keeps the
    // default.
    if (code == 0) {
      message = contextRef.get().getString(R.string.successful);
    } else if (code == -1) {
      message = contextRef.get().getString(R.string.pathNull);
    } else if (code == -2) {
      message = contextRef.get().getString(R.string.openFileError);
    } else if (code == -3) {
      message = contextRef.get().getString(R.string.notEncprytFile);
    } else if (code == -4) {
      message = contextRef.get().getString(R.string.otherError);
    } else if (code == -5) {
      message = contextRef.get().getString(R.string.secretLevelError);
    } else if (code == -6) {
      message = contextRef.get().getString(R.string.lDEncprytError);
    } else if (code == -7) {
      message = contextRef.get().getString(R.string.privateImportError);
    } else if (code == -8) {
      message = contextRef.get().getString(R.string.disableEncprytModel);
    } else if (code == -9) {
      message = contextRef.get().getString(R.string.groupIDError);
    } else if (code == -10) {
      message = contextRef.get().getString(R.string.noRightRead);
    } else if (code == -11) {
      message = contextRef.get().getString(R.string.lDRootError);
    } else if (code == -12) {
      message = contextRef.get().getString(R.string.notOpenType);
    } else if (code == -13) {
      message = contextRef.get().getString(R.string.ldKeyError);
    } else if (code == -14) {
      message = contextRef.get().getString(R.string.needWPSPro);
    } else if (code == -15) {
      // -15 is the last mapped code, so -16 falls through every branch and returns "unknown
      // error".
      message = contextRef.get().getString(R.string.needinstallWPS);
    }

    return message;
  }

}
