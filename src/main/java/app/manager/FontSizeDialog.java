/*
 * Shows a confirm dialog with four radio buttons for picking the app's font size index, then saves
 * the choice and restarts the main screen. createContentView inflates the layout, checks the
 * button matching the shared AppSession.fontSizeIndex and sizes all four labels from that same
 * index, so the dialog previews the current setting. show builds the dialog around that view. Its
 * confirm listener reads the radio group kept in a field, writes the new index to AppSession and
 * to the "config" preferences, and relaunches MainActivity.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.MainActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;

import java.lang.ref.WeakReference;

import app.command.AppSession;

public class FontSizeDialog {

	private Context context;
	/**
	 * Assigned in createContentView and read by the confirm listener, so the content view must be
	 * built before the dialog can be confirmed; show does this in that order.
	 */
	private RadioGroup fontSizeGroup;

	public FontSizeDialog(Context context) {
		Context localContext = context;
		WeakReference<Context> localWeakReference = new WeakReference<Context>(
				localContext);
		this.context = ((Context) localWeakReference.get());
	}

	@SuppressLint("InflateParams")
	private View createContentView() {
		View localView = LayoutInflater.from(this.context).inflate(
				R.layout.layout_fontsize, null);
		RadioGroup localRadioGroup = (RadioGroup) localView
				.findViewById(R.id.rb_FontSize);
		this.fontSizeGroup = localRadioGroup;
		RadioButton localRadioButton1 = (RadioButton) localView
				.findViewById(R.id.rb_auto);
		RadioButton localRadioButton2 = (RadioButton) localView
				.findViewById(R.id.rb_big);
		RadioButton localRadioButton3 = (RadioButton) localView
				.findViewById(R.id.rb_mid);
		RadioButton localRadioButton4 = (RadioButton) localView
				.findViewById(R.id.rb_small);
		// AppSession.fontSizeIndex holds the font size index: 0 auto, 1 big, 2 mid, 3 small; any
		// other value is shown as auto.
		switch (AppSession.fontSizeIndex) {
		case 0:
			localRadioButton1.setChecked(true);
			break;
		case 1:
			localRadioButton2.setChecked(true);
			break;
		case 2:
			localRadioButton3.setChecked(true);
			break;
		case 3:
			localRadioButton4.setChecked(true);
			break;
		default:
			localRadioButton1.setChecked(true);
			break;
		}

		// Label size in sp follows the current index: 0 gives 13, 1 gives 23, 2 gives 17, 3 gives
		// 10, and any other value falls back to 13. For example, index 1 makes every option read
		// at 23 sp.
		switch (AppSession.fontSizeIndex) {
		case 0:
			localRadioButton1.setTextSize(2, 13.0F);
			localRadioButton2.setTextSize(2, 13.0F);
			localRadioButton3.setTextSize(2, 13.0F);
			localRadioButton4.setTextSize(2, 13.0F);
			break;
		case 1:
			localRadioButton1.setTextSize(2, 23.0F);
			localRadioButton2.setTextSize(2, 23.0F);
			localRadioButton3.setTextSize(2, 23.0F);
			localRadioButton4.setTextSize(2, 23.0F);
			break;
		case 2:
			localRadioButton1.setTextSize(2, 17.0F);
			localRadioButton2.setTextSize(2, 17.0F);
			localRadioButton3.setTextSize(2, 17.0F);
			localRadioButton4.setTextSize(2, 17.0F);
			break;
		case 3:
			localRadioButton1.setTextSize(2, 10.0F);
			localRadioButton2.setTextSize(2, 10.0F);
			localRadioButton3.setTextSize(2, 10.0F);
			localRadioButton4.setTextSize(2, 10.0F);
			break;
		default:

			localRadioButton2.setTextSize(2, 13.0F);
			localRadioButton3.setTextSize(2, 13.0F);
			localRadioButton4.setTextSize(2, 13.0F);
			localRadioButton1.setTextSize(2, 13.0F);
		}
		
		return localView;
	}

	public void show() {
		ConfirmDialog localConfirmDialog = new ConfirmDialog(this.context);
		localConfirmDialog.setTitle(this.context.getString(R.string.font_size));
		View localView = createContentView();
		localConfirmDialog.setContentView(localView);
		localConfirmDialog.setCancelable(true);
		localConfirmDialog
				.setOnConfirmListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						// Maps the checked button back to the same 0 to 3 scheme used when the
						// view was built. If no button were checked, the index would stay
						// unchanged and still be saved.
						switch (fontSizeGroup.getCheckedRadioButtonId()) {
						case R.id.rb_auto:
							AppSession.fontSizeIndex = 0;
							break;
						case R.id.rb_big:
							AppSession.fontSizeIndex = 1;
							break;
						case R.id.rb_small:
							AppSession.fontSizeIndex = 3;
							break;
						case R.id.rb_mid:
							AppSession.fontSizeIndex = 2;
						}
						// Mode 0 is private mode. The key "FontSize" stores the same 0 to 3 index
						// as AppSession.fontSizeIndex.
						SharedPreferences.Editor spEditor = FontSizeDialog.this.context.getSharedPreferences("config", 0).edit();
						spEditor.putInt("FontSize", AppSession.fontSizeIndex);
						// commit writes synchronously, so the stored value is on disk before the
						// activity restart below.
						spEditor.commit();
						Intent localIntent = new Intent(context,
								MainActivity.class);
						// This value is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the
						// current task is cleared and MainActivity starts afresh in a new one.
						localIntent.setFlags(268468224);
						context.startActivity(localIntent);
					}
				});
	}
}
