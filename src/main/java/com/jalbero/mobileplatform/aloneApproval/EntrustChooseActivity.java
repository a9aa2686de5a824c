/*
 * Lets the user pick entries to entrust and hands them back to the calling screen. The entries are
 * either people from a department tree or approval flows grouped under operation categories.
 * onCreate builds the views, then readIntentData seeds selectedShares from the incoming
 * "EntrustData" list and uses "ChooseType" to build one of the two trees. Alongside the tree,
 * background WorkflowApi callbacks fill allShares, which is the only source for text search. A tap
 * on a tree container fetches its children once, tracked in loadedNodes, while a tap on a leaf or
 * a search hit goes through selectItem. The sure button returns selectedShares and the choose type
 * with RESULT_OK, or shows a toast while nothing is selected.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

import app.adapter.GrantedListAdapter;
import app.manager.SelectableNodeView;
import app.manager.ShareItem;
import app.model.ApiConstants;
import app.model.AuditableFlow;
import app.model.PinyinHelper;
import app.presenter.WorkflowApi;
import app.util.AppUtils;
import app.util.PrefsStore;

import com.unnamed.b.atv.model.TreeNode;

/**
 * Registers itself as the item-click listener for the search list and as the click listener for
 * the sure and cancel buttons, so onItemClick and onClick serve those views only.
 */
public class EntrustChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the tree view; filterItems shows it when the search text is empty and hides it
     * otherwise, with searchLayout taking the opposite visibility.
     */
    private ViewGroup departmentsLayout;
    private View searchLayout;
    /**
     * Shows the filtered subset of allShares; it is refreshed on every edit of the search field.
     */
    private GrantedListAdapter searchAdapter;
    /**
     * Shows selectedShares in "right" mode and is refreshed by selectItem after each pick.
     */
    private GrantedListAdapter selectedAdapter;
    /**
     * Flat list of every loaded leaf (users in org mode, flows in approval mode) used only for
     * search. It is cleared at the start of loadOrgTree and loadApprovalTypes and then grows as
     * callbacks arrive.
     */
    private final ArrayList<ShareSubBean> allShares = new ArrayList<>();
    /**
     * Current picks: seeded from the intent, kept free of repeated keys by selectItem, and
     * returned as "EntrustData".
     */
    private final ArrayList<ShareSubBean> selectedShares = new ArrayList<>();
    /**
     * Set only once a root is ready. The lazy loaders call addNode on it, so node clicks can only
     * occur after it exists.
     */
    private AndroidTreeView treeView;
    /**
     * "EntrustUsers" selects the organisation tree; any other value, including null, selects
     * approval types. The value is echoed back unchanged in the result.
     */
    private String chooseType;
    private String titleText;
    private PinyinHelper pinyinHelper;
    // ids of tree nodes whose children have already been loaded
    private SparseBooleanArray loadedNodes = new SparseBooleanArray();
    /**
     * Leaves are type 1 (users) and type 4 (flows), and a tap selects them directly. Any other
     * type is a container: type 3 (an operation category) loads flows, and every other type, such
     * as type 2 departments, loads users by id.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode selectNode, Object paramObject) {
            if (paramObject instanceof ShareItem) {
                ShareSubBean bean = ((ShareItem) paramObject).getBean();
                if (bean.getType() == 1 || bean.getType() == 4) {
                    selectItem(bean);
                    return;
                }
                // The id is only recorded inside the load callbacks, so this guard takes effect
                // once a reply has arrived.
                if (loadedNodes.get(bean.getId())) return;
                if (bean.getType() == 3) {
                    // Passes the bean's label where loadTypeItems passes an operation constant, so
                    // the category's flows come back as its children.
                    loadDepartmentNodes(selectNode, bean.getId(), bean.getLabel());
                } else {
                    loadUserNodes(selectNode, bean);
                }
            }
        }
    };

    /**
     * Must run before readIntentData, because the loaders write into departmentsLayout and the
     * adapters set up here. The search panel starts hidden so the tree is shown first.
     */
    private void initViews() {
        pinyinHelper = PinyinHelper.getInstance();
        EditText editText = findViewById(R.id.edittext);
        ListView lv_right = findViewById(R.id.lv_right);
        ListView lv_search = findViewById(R.id.lv_search);
        lv_search.setOnItemClickListener(this);
        departmentsLayout = findViewById(R.id.layout_departments);
        searchLayout = findViewById(R.id.layout_search);
        searchLayout.setVisibility(View.GONE);
        View layout_bottom = findViewById(R.id.layout_bottom);
        layout_bottom.findViewById(R.id.btn_sure).setOnClickListener(this);
        layout_bottom.findViewById(R.id.btn_cancel).setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the filter over allShares; clearing the text brings the tree
                // back.
                filterItems(s.toString());
            }
        });
        searchAdapter = new GrantedListAdapter(this);
        lv_search.setAdapter(searchAdapter);
        selectedAdapter = new GrantedListAdapter(this);
        selectedAdapter.setMode("right");
        selectedAdapter.setShares(selectedShares);
        lv_right.setAdapter(selectedAdapter);
    }

    /**
     * Takes an Object so onItemClick can pass adapter items straight through; anything other than
     * a ShareSubBean is ignored. An entry with the same non-null key is removed before appending,
     * so re-picking moves an item to the end. Example: keys [A, B] and a pick of A: i=0 matches
     * and is removed, giving [B]; the loop ends at size 1; the append gives [B, A]. Beans with a
     * null key never match, so they can be added repeatedly.
     */
    private void selectItem(Object paramObject) {
        ShareSubBean bean;

        if (paramObject instanceof ShareSubBean) {
            bean = (ShareSubBean) paramObject;
            for (int i = 0; i < selectedShares.size(); i++) {
                String openID = selectedShares.get(i).getKey();
                String newOpenID = bean.getKey();
                if (openID != null && newOpenID != null && openID.equals(newOpenID)) {
                    selectedShares.remove(i);
                }
            }
            selectedShares.add(bean);
            selectedAdapter.setShares(selectedShares);
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the users of the tapped department and adds them as type-1 leaves under the tapped
     * node.
     */
    private void loadUserNodes(TreeNode selectNode, final ShareSubBean bean) {
        showLoading(getString(R.string.loading), false);
        final WorkflowApi api = new WorkflowApi(this);
        api.getDepartmentUsers(String.valueOf(bean.getId()));
        api.setDepartmentUsersListener(new WorkflowApi.DepartmentUsersListener() {

            @Override
            public void onDepartmentUsers(boolean success, ArrayList<AuditableFlow> users) {
                // The id is recorded before success is checked, so a department whose fetch failed
                // or came back empty is not fetched again on later taps.
                loadedNodes.append(bean.getId(), true);
                String openID;//用户名（用户ID）
                String userName;//用户姓名
                String pinyin;
                TreeNode userNode;
                if (success && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        openID = users.get(i).getId();
                        // Only all-digit ids are kept, since Integer.valueOf below parses them. A
                        // user whose id is a suffix of the signed-in user name is left out; for
                        // example, with a user name ending in "1024", the user with id "1024" is
                        // skipped.
                        if (TextUtils.isDigitsOnly(openID) && !PlatformApp.userName.endsWith(openID)) {
                            int nameDisplayMode = PlatformApp.nameDisplayMode;
                            // The display name comes from a different field per name display mode:
                            // mode 1 uses the name and mode 2 the text. Any other mode yields an empty
                            // name, and that user is skipped.
                            if (nameDisplayMode == 1) {
                                userName = users.get(i).getName();
                            } else if (nameDisplayMode == 2) {
                                userName = users.get(i).getText();
                            } else {
                                userName = "";
                            }
                            if (!userName.equals("")) {
                                pinyin = getInitial(userName);
                                // The numeric id serves as both the bean id and the key that
                                // selectItem compares. The parent is the department id, and type 1
                                // marks the bean as a selectable leaf.
                                ShareSubBean newBean = new ShareSubBean(Integer.valueOf(openID), bean.getId(), Integer.valueOf(openID), userName, pinyin, 1);

                                // Wrapping the bean in a ShareItem lets nodeClickListener receive
                                // it as paramObject.
                                userNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                                treeView.addNode(selectNode, userNode);
                            }
                        }
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Reached for type-3 category nodes. It fetches the flows for that category and adds each one
     * as a type-4 leaf under the tapped node.
     */
    private void loadDepartmentNodes(TreeNode selectNode, final int deptId, String deptCode) {
        showLoading(getString(R.string.loading), false);
        final WorkflowApi api = new WorkflowApi(this);
        api.getAuditableFlows(PlatformApp.userName, deptCode);
        api.setAuditableFlowListener(new WorkflowApi.AuditableFlowListener() {
            @Override
            public void onAuditableFlows(boolean success, ArrayList<AuditableFlow> operateFlows) {
                // Marks the category as loaded even when the request failed, so a failed category
                // is not refetched.
                loadedNodes.append(deptId, true);
                if (success && operateFlows.size() > 0) {
                    String openID;//用户名（用户ID）
                    String userName;//用户姓名
                    String pinyin;
                    for (int i = 0; i < operateFlows.size(); i++) {
                        openID = operateFlows.get(i).getId();
                        userName = operateFlows.get(i).getText();
                        String longName = operateFlows.get(i).getName();
                        // Flows with an empty name are dropped; the initial letter is taken from
                        // the name, while matching below uses the text.
                        if (longName.equals("")) continue;
                        pinyin = getInitial(operateFlows.get(i).getName());

                        // The text is tested against the operation constants in this order, and
                        // the first match wins, so text containing two constants falls under the
                        // earlier one. The second argument is a category number: 1 to 4 for the
                        // first four checks, and 5 for all later ones. The id is 11 + i; for
                        // example, the third flow (i=2) whose text contains offlineOp gets id 13
                        // and category 2. A flow matching none of the constants is not added.
                        if (userName.contains(ApiConstants.fileDecryptOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 1, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        } else if (userName.contains(ApiConstants.offlineOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 2, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        } else if (userName.contains(ApiConstants.changeFileLevelOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 3, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        } else if (userName.contains(ApiConstants.printOutsendOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 4, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        } else if (userName.contains(ApiConstants.outSendOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        }else if (userName.contains(ApiConstants.filePrintOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        }else if (userName.contains(ApiConstants.cancelWatermarkOp)){
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        }else if(userName.contains(ApiConstants.sensitiveOutSendOp)){
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, openID, userName, longName, pinyin, 4);
                            TreeNode treeNode = new TreeNode(new ShareItem(newBean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                            treeView.addNode(selectNode, treeNode);
                        }

                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * The caller receives the same extra names it sent, "EntrustData" and "ChooseType".
     */
    private void confirmSelection() {
        if (selectedShares.size() > 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EntrustData", selectedShares);
            intent.putExtra("ChooseType", chooseType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showInfoToast(EntrustChooseActivity.this, getString(R.string.emptyPrincipal));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Search hits of type 3 are operation categories, not selectable entries, so taps on them
        // are ignored.
        if (object instanceof ShareSubBean && ((ShareSubBean) object).getType() == 3) return;
        selectItem(object);
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setting a result, so the caller sees RESULT_CANCELED, and the
        // exit uses a fade.
        switch (v.getId()) {
            case R.id.btn_sure:
                confirmSelection();
                break;
            case R.id.btn_cancel:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // The back key finishes with a fade, and the event is still passed on to the superclass.
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    /**
     * The order matters: views first because the loaders use them, and the title bar last because
     * readIntentData sets titleText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_entrust_choose);
        initViews();
        readIntentData();
        setupTitleBar();
    }

    /**
     * Search-only counterpart of loadDepartmentNodes. It applies the same text-to-category mapping
     * and 11 + i ids but builds no tree nodes. Each call appends its results when its callback
     * fires, so the order of allShares follows callback order.
     */
    private void loadTypeItems(final String op) {
        final WorkflowApi api = new WorkflowApi(this);
        api.getAuditableFlows(PlatformApp.userName, op);
        api.setAuditableFlowListener(new WorkflowApi.AuditableFlowListener() {
            @Override
            public void onAuditableFlows(boolean success, ArrayList<AuditableFlow> operateFlows) {
                if (success && operateFlows.size() > 0) {
                    for (int i = 0; i < operateFlows.size(); i++) {
                        String flowId = operateFlows.get(i).getId();
                        String flowCode = operateFlows.get(i).getText();
                        String flowName = operateFlows.get(i).getName();

                        // Nameless flows are skipped here too, so the search and tree views of a
                        // category list the same flows.
                        if (flowName.equals("")) continue;
                        String initial = getInitial(flowName);
                        if (flowCode.contains(ApiConstants.fileDecryptOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 1, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        } else if (flowCode.contains(ApiConstants.offlineOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 2, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        } else if (flowCode.contains(ApiConstants.changeFileLevelOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 3, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        } else if (flowCode.contains(ApiConstants.printOutsendOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 4, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        } else if (flowCode.contains(ApiConstants.outSendOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        }else if (flowCode.contains(ApiConstants.filePrintOp)) {
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        }else if (flowCode.contains(ApiConstants.cancelWatermarkOp)){
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        }else if(flowCode.contains(ApiConstants.sensitiveOutSendOp)){
                            ShareSubBean newBean = new ShareSubBean(11 + i, 5, flowId, flowCode, flowName, initial, 4);
                            allShares.add(newBean);
                        }
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Search-only counterpart of loadUserNodes, run once per department by loadOrgTree. The name
     * always comes from the text field, whatever the name display mode, and the department id
     * becomes each bean's parent.
     */
    private void loadDepartmentUsers(final int deptUserId) {
        final WorkflowApi api = new WorkflowApi(this);
        api.getDepartmentUsers(String.valueOf(deptUserId));
        api.setDepartmentUsersListener(new WorkflowApi.DepartmentUsersListener() {

            @Override
            public void onDepartmentUsers(boolean success, ArrayList<AuditableFlow> users) {
                // A null list ends the callback early but still hides the loading indicator.
                if (users == null) {
                    hideLoading();
                    return;
                }
                String openID;//用户名（用户ID）
                String userName;//用户姓名
                String pinyin;
                if (success && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        openID = users.get(i).getId();
                        // Uses the same all-digit and own-user filter as loadUserNodes.
                        if (TextUtils.isDigitsOnly(openID) && !PlatformApp.userName.endsWith(openID)) {
                            userName = users.get(i).getText();
                            if (userName.equals("")) continue;
                            pinyin = getInitial(userName);
                            ShareSubBean newBean = new ShareSubBean(Integer.valueOf(openID), deptUserId, Integer.valueOf(openID), userName, pinyin, 1);
                            allShares.add(newBean);
                        }
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * With empty text, the search adapter receives allShares itself and the tree is shown again.
     * Otherwise, a bean matches when its name contains the text as typed, or when the upper-cased
     * pinyin of its name starts with the upper-cased pinyin of the text, so only the pinyin test
     * ignores case.
     */
    private void filterItems(String charSequence) {
        ArrayList<ShareSubBean> filterShares = new ArrayList<>();
        if (TextUtils.isEmpty(charSequence)) {
            filterShares = allShares;
            departmentsLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else {
            departmentsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            filterShares.clear();
            for (ShareSubBean userBean : allShares) {
                String name = userBean.getName();
                if (name.contains(charSequence) || pinyinHelper.getPinyin(name).toUpperCase()
                        .startsWith(pinyinHelper.getPinyin(charSequence).toUpperCase())) {
                    filterShares.add(userBean);
                }
            }
        }
        searchAdapter.setShares(filterShares);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns one upper-case letter for grouping. Empty input, or a first pinyin character outside
     * A to Z, gives "#"; for example, a name starting with "3" yields "#".
     */
    private String getInitial(String str) {
        String firstLetter;
        if (str.equals("")) {
            firstLetter = "#";
        } else {
            firstLetter = pinyinHelper.getPinyin(str).substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                firstLetter = firstLetter.toUpperCase();
            } else {
                firstLetter = "#";
            }
        }
        return firstLetter;
    }

    /**
     * Fetches every department and builds one type-2 node per department, keyed by id in a
     * SparseArray; the text field is read as the parent id. Both fields must parse as integers.
     * For each department it also starts loadDepartmentUsers to fill the search list.
     */
    private void loadOrgTree() {
        allShares.clear();
        showLoading(getString(R.string.loading), false);
        final WorkflowApi api = new WorkflowApi(this);
        api.getDepartments();
        api.setDepartmentsListener(new WorkflowApi.DepartmentsListener() {

            @Override
            public void onDepartments(boolean success, ArrayList<AuditableFlow> departments) {
                if (success) {
                    SparseArray<TreeNode> objectSparseArray = new SparseArray<>();
                    int baseID, parentID;//部门的ID与父ID
                    String alais;//部门的简称
                    String pinyin;
                    TreeNode rootNode;
                    for (int i = 0; i < departments.size(); i++) {
                        alais = departments.get(i).getName();
                        // Departments with an empty name get no node, and the linking loop below
                        // skips them as well.
                        if (alais.equals("")) continue;
                        baseID = Integer.valueOf(departments.get(i).getId());
                        parentID = Integer.valueOf(departments.get(i).getText());
                        pinyin = getInitial(alais);

                        ShareSubBean bean = new ShareSubBean(baseID, parentID, Integer.valueOf(baseID), alais, pinyin, 2);
                        TreeNode deptNode = new TreeNode(new ShareItem(bean)).setViewHolder(new SelectableNodeView(EntrustChooseActivity.this));
                        objectSparseArray.append(baseID, deptNode);
                        loadDepartmentUsers(Integer.parseInt(departments.get(i).getId()));
                    }
                    rootNode = TreeNode.root();
                    // link every department node to its parent or children
                    for (int i = 0; i < departments.size(); i++) {
                        AuditableFlow subInfoOriginal = departments.get(i);
                        if (subInfoOriginal.getName().equals("")) continue;
                        // Each pair is examined once, with j after i, and linked in whichever
                        // direction matches. If the later entry's parent is the earlier entry, the
                        // later node is added under the earlier one; if the earlier entry's parent
                        // is the later entry, the earlier node goes under the later one. Example:
                        // [dept 5 with parent 0, dept 0]: at i=0, j=1, the id "0" equals the text
                        // "0", so node 0 gets node 5 as a child.
                        for (int j = i + 1; j < departments.size(); j++) {
                            AuditableFlow subInfoCurrent = departments.get(j);
                            if (subInfoCurrent.getName().equals("")) continue;
                            if (subInfoCurrent.getText().equals(subInfoOriginal.getId())) {
                                objectSparseArray.get(Integer.valueOf(subInfoOriginal.getId()))
                                        .addChild(objectSparseArray.get(Integer.valueOf(subInfoCurrent.getId())));
                            } else if (subInfoCurrent.getId().equals(subInfoOriginal.getText())) {
                                TreeNode parentNode = objectSparseArray.get(Integer.valueOf(subInfoOriginal.getId()));
                                objectSparseArray.get(Integer.valueOf(subInfoCurrent.getId())).addChild(parentNode);
                            }
                        }
                    }
                    // Only the department with id 0 is attached to the root, so a department
                    // appears only when its chain of parents reaches id 0.
                    rootNode.addChild(objectSparseArray.get(0));
                    treeView = new AndroidTreeView(EntrustChooseActivity.this, rootNode);
                    // Installing the shared click listener here is what routes taps into lazy
                    // loading and selection.
                    treeView.setSelectionModeEnabled(true);
                    treeView.setDefaultNodeClickListener(nodeClickListener);
                    departmentsLayout.removeAllViews();
                    departmentsLayout.addView(treeView.getView());
                    hideLoading();
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Picks passed in by the caller are restored before either tree loads, so they show in the
     * selected list from the start.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        ArrayList<ShareSubBean> objShareSubList = intent.getParcelableArrayListExtra("EntrustData");
        chooseType = intent.getStringExtra("ChooseType");
        if (objShareSubList != null) {
            selectedShares.addAll(objShareSubList);
        }

        if ("EntrustUsers".equals(chooseType)) {
            titleText = getString(R.string.principal);
            loadOrgTree();
        } else {
            titleText = getString(R.string.entrustProcess);
            loadApprovalTypes();
        }
    }

    /**
     * Builds a fixed set of type-3 category nodes with parent -1 and attaches the ones the server
     * version allows. It then starts a search-list load for each attached category. Only the first
     * category bean is also placed in allShares, which makes it searchable.
     */
    private void loadApprovalTypes() {

        String version = PrefsStore.getVersion(this);
        allShares.clear();
        ShareSubBean secretData = new ShareSubBean(1, -1, ApiConstants.fileDecryptOp, ApiConstants.fileDecryptOp, getString(R.string.decryption_title), "", 3);
        ShareSubBean offlineOp = new ShareSubBean(2, -1, ApiConstants.offlineOp, ApiConstants.offlineOp, getString(R.string.offline_title), "", 3);
        ShareSubBean confidential = new ShareSubBean(3, -1, ApiConstants.changeFileLevelOp, ApiConstants.changeFileLevelOp, getString(R.string.dense_title), "", 3);
        ShareSubBean media = new ShareSubBean(4, -1, ApiConstants.printOutsendOp, ApiConstants.printOutsendOp, getString(R.string.print_out_title), "", 3);
        ShareSubBean camera = new ShareSubBean(5, -1, ApiConstants.outSendOp, ApiConstants.outSendOp, getString(R.string.out_title), "", 3);
        ShareSubBean microphone = new ShareSubBean(6, -1, ApiConstants.filePrintOp, ApiConstants.filePrintOp, getString(R.string.print_title), "", 3);
        ShareSubBean watermark = new ShareSubBean(8, -1, ApiConstants.cancelWatermarkOp, ApiConstants.cancelWatermarkOp, getString(R.string.cancelwritemark_title), "", 3);
        ShareSubBean sensitiveOutsend = new ShareSubBean(9,-1,ApiConstants.sensitiveOutSendOp,ApiConstants.sensitiveOutSendOp,getString(R.string.sensitiveFileOutSend), "", 3);

        allShares.add(secretData);
        TreeNode secretNode = new TreeNode(new ShareItem(secretData)).setViewHolder(new SelectableNodeView(this));
        TreeNode offlineNode = new TreeNode(new ShareItem(offlineOp)).setViewHolder(new SelectableNodeView(this));
        TreeNode denseNode = new TreeNode(new ShareItem(confidential)).setViewHolder(new SelectableNodeView(this));
        TreeNode mediaNode = new TreeNode(new ShareItem(media)).setViewHolder(new SelectableNodeView(this));
        TreeNode outNode = new TreeNode(new ShareItem(camera)).setViewHolder(new SelectableNodeView(this));
        TreeNode printNode = new TreeNode(new ShareItem(microphone)).setViewHolder(new SelectableNodeView(this));
        TreeNode cancelWritemarkNode = new TreeNode(new ShareItem(watermark)).setViewHolder(new SelectableNodeView(this));
        TreeNode sensitiveOutsendNode = new TreeNode(new ShareItem(sensitiveOutsend)).setViewHolder(new SelectableNodeView(this));

        TreeNode rootNode = TreeNode.root();
        // Drops the first character of the stored version string before the comparisons.
        String versionCur = version.substring(1, version.length());
        // The thresholds are checked in the order version302c, version302b, version302a, and the
        // first match decides. Each later branch attaches one fewer category; below all three,
        // only the four base categories remain.
        if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302c, null)) {
            rootNode.addChildren(secretNode,offlineNode,denseNode,outNode,cancelWritemarkNode, sensitiveOutsendNode, printNode);
        } else if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302b, null)) {
            rootNode.addChildren(secretNode,offlineNode,denseNode,outNode,cancelWritemarkNode, sensitiveOutsendNode);
        } else if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302a, null)) {
            rootNode.addChildren(secretNode,offlineNode,denseNode,outNode, cancelWritemarkNode);
        }else {
            rootNode.addChildren(secretNode,offlineNode,denseNode,outNode);
        }

        treeView = new AndroidTreeView(this, rootNode);
        treeView.setSelectionModeEnabled(true);
        treeView.setDefaultNodeClickListener(nodeClickListener);
        departmentsLayout.removeAllViews();
        departmentsLayout.addView(treeView.getView());

        // The search loads follow the same thresholds as the tree branches above. Each threshold
        // is tested on its own, so a newer version triggers every load whose threshold it meets.
        loadTypeItems(ApiConstants.fileDecryptOp);
        loadTypeItems(ApiConstants.offlineOp);
        loadTypeItems(ApiConstants.changeFileLevelOp);
        loadTypeItems(ApiConstants.outSendOp);
        if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302a, null)) {
            loadTypeItems(ApiConstants.cancelWatermarkOp);
        }
        if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302b, null)) {
            loadTypeItems(ApiConstants.sensitiveOutSendOp);
        }
        if (AppUtils.isVersionInRange(versionCur, ApiConstants.version302c, null)) {
            loadTypeItems(ApiConstants.filePrintOp);
        }
    }

    /**
     * Sets titleText as the title. The second call registers a listener that only finishes the
     * activity, with no fade and no result.
     */
    private void setupTitleBar() {
        setTitleAction(0, -11, titleText, null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

}
