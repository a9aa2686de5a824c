/*
 * Shows a confirm dialog with four radio buttons for choosing the app language, then applies the
 * choice and restarts the main screen. createContentView checks the button matching the language
 * code stored through PrefsStore. It sizes the labels from AppSession.fontSizeIndex using the same
 * table as the font size dialog. show wraps that view in a ConfirmDialog whose confirm listener
 * flags the change on PlatformApp, passes the chosen code to LocaleWrapper and PlatformApp, and
 * relaunches MainActivity in a cleared task.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.MainActivity;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;

import java.lang.ref.WeakReference;

import app.command.AppSession;

import app.util.LocaleWrapper;
import app.util.PrefsStore;

public class LanguageDialog {
	private Context context;
	/**
	 * Assigned in createContentView and read in the confirm listener to find the chosen button.
	 */
	private RadioGroup languageGroup;

	public LanguageDialog(Context context) {
		WeakReference<Context> wCtx = new WeakReference<Context>(context);
		this.context = wCtx.get();
	}

	@SuppressLint("InflateParams")
	private View createContentView() {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_language,
				null);

		languageGroup = (RadioGroup) v.findViewById(R.id.rb_Language);
		RadioButton rb_auto = (RadioButton) v.findViewById(R.id.rb_auto);
		RadioButton rb_cn = (RadioButton) v.findViewById(R.id.rb_cn);
		RadioButton rb_rTW = (RadioButton) v.findViewById(R.id.rb_rTW);
		RadioButton rb_en = (RadioButton) v.findViewById(R.id.rb_en);
		// Code 1 checks rb_cn, 2 checks rb_rTW and 3 checks rb_en. Code 0 and any unknown code
		// fall back to rb_auto, which matches the codes written back by the confirm listener.
		switch (PrefsStore.getLanguage(context)) {
			case 1:
				rb_cn.setChecked(true);
				break;
			case 2:
				rb_rTW.setChecked(true);
				break;
			case 3:
				rb_en.setChecked(true);
				break;
			case 0:
			default:
				rb_auto.setChecked(true);
				break;
		}

		// 处理字体大小
		switch (AppSession.fontSizeIndex) {
			// Sizes in sp for each index are 0 → 13, 1 → 23, 2 → 17 and 3 → 10, with 13 for
			// anything else. All four labels always share one size.
			case 0:
				rb_auto.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_cn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_rTW.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_en.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				break;
			case 1:
				rb_auto.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						23.0F);
				rb_cn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						23.0F);
				rb_rTW.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						23.0F);
				rb_en.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						23.0F);
				break;
			case 2:
				rb_auto.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17.0F);
				rb_cn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17.0F);
				rb_rTW.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17.0F);
				rb_en.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17.0F);
				break;
			case 3:
				rb_auto.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						10.0F);
				rb_cn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						10.0F);
				rb_rTW.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						10.0F);
				rb_en.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						10.0F);
				break;
			default:
				rb_auto.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_cn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_rTW.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				rb_en.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						13.0F);
				break;
		}
		return v;
	}

	public void show() {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitle(context.getString(R.string.LabelLanguage));
		View v = createContentView();
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog
				.setOnConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(
							View arg0) {
						// The flag is set before the switch, so it becomes true even when no
						// button is checked and nothing else changes.
						PlatformApp.languageChanged = true;
						// PlatformApp.languageCode always receives the same code as the one passed
						// to LocaleWrapper.setLanguage. With nothing checked, neither value
						// changes, but the activity still restarts.
						switch (languageGroup.getCheckedRadioButtonId()) {
							case R.id.rb_auto:
								LocaleWrapper.setLanguage(context, 0);
								PlatformApp.languageCode = 0;
								break;
							case R.id.rb_cn:
								LocaleWrapper.setLanguage(context, 1);
								PlatformApp.languageCode = 1;
								break;
							case R.id.rb_en:
								LocaleWrapper.setLanguage(context, 3);
								PlatformApp.languageCode = 3;
								break;
							case R.id.rb_rTW:
								LocaleWrapper.setLanguage(context, 2);
								PlatformApp.languageCode = 2;
								break;
							default:
								break;
						}
						Intent localIntent = new Intent(context,
								MainActivity.class);
						// FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK: the current task is
						// cleared and MainActivity is started fresh.
						localIntent.setFlags(268468224);
						context.startActivity(localIntent);

					}
				});
	}
}
