/*
 * Shows and edits read-permission settings in the shared PlatformApp.cryptoConfig: an all-users
 * switch, and a row that opens ReadPermChooseActivity to pick receivers. On the first view
 * creation it reads the arguments, asks WorkflowApi for the department list to turn the stored
 * source and destination group ids into names, loads the stored values and sets up the widgets.
 * The switch writes "true" or "false" to cryptoConfig, and a pick result stores the chosen id and
 * names. When opened from the standalone approval records, the switch and the row are disabled.
 */
package approval.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;
import com.jalbero.mobileplatform.approval.ReadPermChooseActivity;
import app.model.AuditableFlow;
import app.model.DecodeBean;
import app.presenter.WorkflowApi;

import java.util.ArrayList;

public class ReadPermFragment extends Fragment {

	// layout
	private LinearLayout chooseLayout;
	private Switch readPermSwitch;
	private TextView srcDepartmentText;
	private TextView depDepartmentText;
	private View rootView;
	
	private String allPermValue;
	private String srcDepartmentId;
	private String srcDepartmentName;
	private String depDepartmentId;
	private String depDepartmentName;
	private DecodeDetailActivity activity;
	private boolean fromAloneLogs;
	/**
	 * Receivers returned by the picker; each result replaces the whole list.
	 */
	private ArrayList<ShareSubBean> entrustUsers=new ArrayList<ShareSubBean>();//接受用户列表
	
	private void readArguments(){
		Bundle arguments = getArguments();
		if(arguments!=null && !arguments.isEmpty()){
			fromAloneLogs = arguments.getBoolean("FromAloneLogs", false);
		}
	}
	//读取配置
		private void loadSettings(){
			DecodeBean decodeBean=PlatformApp.cryptoConfig;
			// Values are kept as strings; initViews compares allPermValue with "true", so it must
			// not be null by then.
			allPermValue=decodeBean.getHasAllUserRights();
			srcDepartmentId=decodeBean.getSrcEncryptGroupId();
			depDepartmentId=decodeBean.getDstEncryptGroupId();
		}
		
	//读取部门名称
	private void loadDepartments() {
		WorkflowApi api = new WorkflowApi(getActivity());
		api.getDepartments();
		api.setDepartmentsListener(new WorkflowApi.DepartmentsListener() {
			@Override
			public void onDepartments(boolean success, ArrayList<AuditableFlow> departments) {
				if (success) {
					SparseArray<String> pidToName = new SparseArray<String>();
					for (int i = 0; i < departments.size(); i++) {
						String id = departments.get(i).getId();
						String pid = departments.get(i).getPid();
						// Ids are matched to the stored ids by string equality; if one department
						// matches both, its name is used for both labels.
						if (id.equals(srcDepartmentId)) {
							srcDepartmentName= departments.get(i).getName();
						}
						if (id.equals(depDepartmentId)) {
							depDepartmentName= departments.get(i).getName();
						}
						// The labels are refreshed on each pass. The source label is set only when
						// a source id is stored, while an empty destination id shows a single
						// space.
						if (!TextUtils.isEmpty(srcDepartmentId)) {
							srcDepartmentText.setText(srcDepartmentName);
						}
						if (!TextUtils.isEmpty(depDepartmentId)) {
							depDepartmentText.setText(depDepartmentName);
						}else{
							depDepartmentText.setText(" ");
						}
					}
				}
			}
		});
	}

	// 初始化layout
	private void initViews() {
		srcDepartmentText=(TextView)rootView.findViewById(R.id.src_encrptdepartment);
		depDepartmentText=(TextView)rootView.findViewById(R.id.dep_encrptdepartment);
		readPermSwitch=(Switch)rootView.findViewById(R.id.swh_readperm_all);
		chooseLayout=(LinearLayout)rootView.findViewById(R.id.lay_level_0);
		readPermSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				// Checking the switch grants all users and disables the choose row; unchecking it
				// re-enables the row so specific receivers can be picked.
				if(ischecked){
					PlatformApp.cryptoConfig.setHasAllUserRights("true");
					chooseLayout.setEnabled(false);
				}else{
					PlatformApp.cryptoConfig.setHasAllUserRights("false");
					chooseLayout.setEnabled(true);
				}
			}
		});
		// The listener is already attached, so this setChecked writes back to cryptoConfig
		// whenever it changes the switch state; any value other than "true" counts as off.
		if(allPermValue.equals("true")){
			readPermSwitch.setChecked(true);
			chooseLayout.setEnabled(false);
		}else{
			readPermSwitch.setChecked(false);
			chooseLayout.setEnabled(true);
		}
		chooseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(),ReadPermChooseActivity.class );
				intent.putExtra("ChooseType", "EntrustUsers");
				// Request code 10 ties the picker result to onActivityResult.
				startActivityForResult(intent, 10);
			}
		});
		if(fromAloneLogs){
			disableEditing();
		}
	}
	// 返回新实例方法
		public static ReadPermFragment newInstance(String approvalType,boolean fromAloneLogs) {
			// The arguments go into a Bundle so they survive re-creation; readArguments reads only
			// FromAloneLogs back.
			ReadPermFragment fragment = new ReadPermFragment();
			Bundle args = new Bundle();
			args.putString("ApprovalType", approvalType);
			args.putBoolean("FromAloneLogs", fromAloneLogs);
			fragment.setArguments(args);
			return fragment;
		}
		private void disableEditing() {
			chooseLayout.setEnabled(false);
			readPermSwitch.setEnabled(false);
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a DecodeDetailActivity or this cast throws ClassCastException.
		activity=(DecodeDetailActivity) getActivity();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. Names are joined with commas and the trailing comma is cut
		// off, and only the last entry's id is stored. Example: A (id 3) and B (id 7) give the
		// text "A,B" and DstEncryptGroupId "7".
		if(resultCode==-1){
			if(requestCode==10){
				entrustUsers=data.getParcelableArrayListExtra("EntrustData");
				StringBuilder selectedWorkers = new StringBuilder();
				int id = 0;
				for (int i = 0; i < entrustUsers.size(); i++) {
					selectedWorkers.append(entrustUsers.get(i).getName()).append(",");
					id = entrustUsers.get(i).getId();
				}
				PlatformApp.cryptoConfig.setDstEncryptGroupId(String.valueOf(id));
				depDepartmentText.setText(selectedWorkers.toString().substring(0, selectedWorkers.length()-1));
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and reused; loadSettings must run before initViews, which reads
		// allPermValue and fromAloneLogs.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_readperm_control, container, false);
			  readArguments();
			  loadDepartments();
			  loadSettings();
			  initViews();
		}
		return rootView;
	}
}
