/*
 * Lets the user choose departments, either by tapping nodes of a tree built from the WorkflowApi
 * department list or by tapping rows of a search list, and collects the choices in a second list.
 * Confirming returns them as the parcelable list extra "EntrustData" with RESULT_OK.
 * loadDepartments fills allBeans, which filterBySearch later scans, and each choice goes through
 * addSelectedBean into selectedBeans, the list that selectedAdapter displays. onCreate must call
 * initViews before initTitle, because the department callback and the search filter use the
 * layouts, adapters and pinyin helper set up there. initTitle must also come before initTitleBar,
 * which reads departmentTitle.
 */
package com.jalbero.mobileplatform.approval;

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
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

import app.adapter.GrantedListAdapter;
import app.manager.SelectableNodeView;
import app.manager.ShareItem;
import app.model.AuditableFlow;
import app.model.PinyinHelper;
import app.presenter.WorkflowApi;

import com.unnamed.b.atv.model.TreeNode;

public class ReadPermChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Title text, assigned in initTitle and shown by initTitleBar.
     */
    private String departmentTitle;
    /**
     * Holds the tree view. It is shown while the search box is empty and hidden while a filter is
     * active.
     */
    private ViewGroup departmentLayout;
    private View searchLayout;
    private AndroidTreeView treeView;
    private GrantedListAdapter searchAdapter;
    private PinyinHelper dataManager;
    private GrantedListAdapter selectedAdapter;
    /**
     * Holds a bean for each named department from the last successful load, in server order, and
     * is the source for search results.
     */
    private final ArrayList<ShareSubBean> allBeans = new ArrayList<>();
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Beans chosen so far. The same list object is handed to selectedAdapter, so changes appear
     * after notifyDataSetChanged.
     */
    private final ArrayList<ShareSubBean> selectedBeans = new ArrayList<>();
    /**
     * Handles taps on tree nodes whose value is a ShareItem. Beans of type 1 or 4 are always
     * added, and a bean of type 2 is added only while checkedStates holds no true entry for its
     * id. Other types are ignored. Every bean built by loadDepartments carries type 2.
     */
    private TreeNode.TreeNodeClickListener treeNodeListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            if (value instanceof ShareItem) {
                ShareSubBean shareSubBean = ((ShareItem) value).getBean();
                if (shareSubBean.getType() == 1 || shareSubBean.getType() == 4) {
                    addSelectedBean(shareSubBean);
                } else if (!checkedStates.get(shareSubBean.getId())) {
                    if (shareSubBean.getType() == 2) {
                        addSelectedBean(shareSubBean);
                    }
                }
            }
        }
    };

    /**
     * Switches between the tree and the search list and feeds the search adapter. An empty filter
     * shows the tree and hands the adapter allBeans itself. Otherwise a bean matches when its name
     * contains the filter as typed, or when the uppercased pinyin of its name starts with the
     * uppercased pinyin of the filter. The pinyin test ignores letter case; the contains test does
     * not.
     */
    private void filterBySearch(String filter) {
        ArrayList<ShareSubBean> arrayList = new ArrayList<ShareSubBean>();
        if (TextUtils.isEmpty(filter)) {
            arrayList = allBeans;
            departmentLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else {
            departmentLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            arrayList.clear();
            for (ShareSubBean shareSubBean : allBeans) {
                String name = shareSubBean.getName();
                if (name.contains(filter) || dataManager.getPinyin(name).toUpperCase().startsWith(dataManager.getPinyin(filter).toUpperCase())) {
                    arrayList.add(shareSubBean);
                }
            }
        }
        searchAdapter.setShares(arrayList);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index letter for a name: the first character of its pinyin, uppercased. It
     * returns "#" when the name is empty or that character is not A to Z. A pinyin beginning with
     * "z" gives "Z", and one beginning with "3" gives "#".
     */
    private String getFirstLetter(String str) {
        String letter;
        if (str.equals("")) {
            letter = "#";
        } else {
            letter = dataManager.getPinyin(str).substring(0, 1).toUpperCase();
            if (!letter.matches("[A-Z]")) {
                letter = "#";
            }
            letter = letter.toUpperCase();
        }
        return letter;
    }

    /**
     * Requests the department list and, on success, turns it into beans and a tree that replaces
     * the contents of departmentLayout. allBeans is cleared first, so after a failed request it
     * stays empty and searches find nothing.
     */
    private void loadDepartments() {
        allBeans.clear();
        showLoading(getString(R.string.loading), false);
        WorkflowApi workflowApi = new WorkflowApi(this);
        workflowApi.getDepartments();
        workflowApi.setDepartmentsListener(new WorkflowApi.DepartmentsListener() {
            @Override
            public void onDepartments(boolean success, ArrayList<AuditableFlow> arrayList) {
                if (success) {
                    // Tree nodes keyed by the integer value of each department id. Entries with an
                    // empty name get no bean and no node.
                    SparseArray<TreeNode> sparseArray = new SparseArray<>();
                    for (int i = 0; i < arrayList.size(); i++) {
                        String id = arrayList.get(i).getId();
                        String pid = arrayList.get(i).getPid();
                        String name = arrayList.get(i).getName();
                        if (!name.equals("")) {
                            String firstLetter = getFirstLetter(name);
                            // Ids and parent ids are parsed with Integer.valueOf, so a non-numeric
                            // value throws NumberFormatException inside the callback.
                            ShareSubBean shareSubBean = new ShareSubBean(Integer.valueOf(id), Integer.valueOf(pid), Integer.valueOf(id), name, firstLetter, 2);
                            TreeNode node = new TreeNode(new ShareItem(shareSubBean)).setViewHolder(new SelectableNodeView(ReadPermChooseActivity.this));
                            sparseArray.append(Integer.valueOf(id), node);
                            allBeans.add(shareSubBean);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    TreeNode root = TreeNode.root();
                    // link every department with its parent or children among the later entries
                    int j = 0;
                    while (j < arrayList.size()) {
                        AuditableFlow auditableFlow = (AuditableFlow) arrayList.get(j);
                        j++;
                        for (int k = j; k < arrayList.size(); k++) {
                            AuditableFlow auditableFlow2 = (AuditableFlow) arrayList.get(k);
                            // Pairs that involve an unnamed entry are skipped, matching the first
                            // loop, which created no node for them.
                            if (auditableFlow.getName().equals("") || auditableFlow2.getName().equals("")) {
                                continue;
                            }
                            // Either entry of the pair may be the parent, so a child can come
                            // before or after its parent in the list. With X (id "5", pid "0")
                            // first and Y (id "0") later, the else branch matches Y's id to X's
                            // pid, and node 0 gets node 5 as a child. Ids are compared here as
                            // strings, while the array is keyed by their parsed integers.
                            if (auditableFlow2.getPid().equals(auditableFlow.getId())) {
                                sparseArray.get(Integer.valueOf(auditableFlow.getId())).addChild(sparseArray.get(Integer.valueOf(auditableFlow2.getId())));
                            } else if (auditableFlow2.getId().equals(auditableFlow.getPid())) {
                                TreeNode childNode = sparseArray.get(Integer.valueOf(auditableFlow.getId()));
                                sparseArray.get(Integer.valueOf(auditableFlow2.getId())).addChild(childNode);
                            }
                        }
                    }
                    // The tree is rooted at the node whose id is 0. Departments not linked below
                    // it by the loop above do not appear in the view.
                    TreeNode topNode = sparseArray.get(0);
                    root.addChild(topNode);
                    treeView = new AndroidTreeView(ReadPermChooseActivity.this, root);
                    treeView.setSelectionModeEnabled(true);
                    treeView.setDefaultNodeClickListener(treeNodeListener);
                    // Clears whatever the container held before adding the new tree, so a reload
                    // shows a single tree.
                    departmentLayout.removeAllViews();
                    departmentLayout.addView(treeView.getView());
                }
                // Runs on failure as well as success, so the loading indicator is dismissed after
                // any response.
                hideLoading();
            }
        });
    }

    /**
     * Sets the title, then starts the asynchronous department load. The tree appears later, from
     * the callback.
     */
    private void initTitle() {
        departmentTitle = getString(R.string.readperm_depentment);
        loadDepartments();
    }

    /**
     * Reads departmentTitle, so it must run after initTitle. The second action closes the screen.
     */
    private void initTitleBar() {
        setTitleAction(0, -11, departmentTitle, null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Looks up and wires the views. Taps in the search list go to onItemClick, the two bottom
     * buttons go to onClick, and each text change reruns filterBySearch. The search layout starts
     * hidden, so the tree area shows first.
     */
    private void initViews() {
        dataManager = PinyinHelper.getInstance();
        EditText editText = (EditText) findViewById(R.id.read_edittext);
        ListView listView = (ListView) findViewById(R.id.read_lv_right);
        ListView searchListView = (ListView) findViewById(R.id.read_lv_search);
        searchListView.setOnItemClickListener(ReadPermChooseActivity.this);
        departmentLayout = (ViewGroup) findViewById(R.id.read_layout_departments);
        searchLayout = findViewById(R.id.read_layout_search);
        searchLayout.setVisibility(View.GONE);
        View bottomLayout = findViewById(R.id.read_layout_bottom);
        bottomLayout.findViewById(R.id.btn_sure).setOnClickListener(this);
        bottomLayout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                filterBySearch(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
        });
        searchAdapter = new GrantedListAdapter(this);
        searchListView.setAdapter(searchAdapter);
        // The selected list uses the adapter in "right" mode and is bound to selectedBeans itself.
        selectedAdapter = new GrantedListAdapter(this);
        selectedAdapter.setMode("right");
        selectedAdapter.setShares(selectedBeans);
        listView.setAdapter(selectedAdapter);
    }

    /**
     * Appends a bean to selectedBeans and refreshes the selected list. Objects that are not
     * ShareSubBean are ignored.
     */
    private void addSelectedBean(Object bean) {
        if (bean instanceof ShareSubBean) {
            ShareSubBean b = (ShareSubBean)bean;
            for (int i = 0; i < selectedBeans.size(); i++) {
                String key1 = selectedBeans.get(i).getKey();
                String key2 = b.getKey();
                if (key1 != null && key2 != null) {
                    selectedBeans.remove(i);
                }
            }
            selectedBeans.add(b);
            selectedAdapter.setShares(selectedBeans);
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the selection only when at least one bean is chosen. An empty selection shows an
     * error toast and keeps the screen open.
     */
    private void confirmSelection() {
        if (selectedBeans.size() > 0) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EntrustData", selectedBeans);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showErrorToast(this, getString(R.string.emptyPrincipal));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                confirmSelection();
                break;
            // Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.btn_cancel:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_read_choose);
        initViews();
        initTitle();
        initTitleBar();
    }

    /**
     * i is the row position in the search list, so the bean comes from the current filtered
     * results.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        addSelectedBean(adapterView.getAdapter().getItem(i));
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back finishes with a fade and still passes the key on to the default handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(i, keyEvent);
    }
}
