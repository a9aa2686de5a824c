/*
 * Lists the trustee entries returned by WorkflowApi.findUserTrustees for the current user. It
 * offers swipe refresh, keyword search and a bottom-menu edit mode for deleting selected rows. The
 * items list is given to the adapter once and then cleared and refilled in place by every load.
 * Each request shows the host activity's loading overlay and its listener hides it, so the host
 * must be an EntrustApprovalActivity, stored in onActivityCreated before loadApprovals first runs.
 */
package outsend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.EntrustApprovalActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

import app.adapter.EntrustListAdapter;
import app.manager.BottomMenuWindow;
import app.model.UserTrustee;
import app.presenter.WorkflowApi;
import app.presenter.WorkflowApi.EntrustDeleteListener;
import app.presenter.WorkflowApi.UserTrusteesListener;

public class MyApprovalListFragment extends Fragment {

    private EntrustListAdapter adapter;

    /**
     * Never reassigned: the adapter was given this object, so loads clear and refill it instead of
     * replacing it.
     */
    private ArrayList<UserTrustee> items = new ArrayList<UserTrustee>();

    private View rootView;

    private TextView emptyView;

    private View bottomView;

    private EntrustApprovalActivity activity;

    private void initViews() {

        emptyView = (TextView) rootView.findViewById(R.id.viewEempty);

        bottomView = rootView.findViewById(R.id.viewBottom);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);

        // The spinner is cancelled immediately, because loadApprovals shows its own loading
        // overlay.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {

                if (refreshLayout.isRefreshing()) {

                    refreshLayout.setRefreshing(false);
                }

                loadApprovals();
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        adapter = new EntrustListAdapter(getActivity(), listView);

        adapter.setItems(items);

        adapter.setEntrustType("Myentrust");

        listView.setAdapter(adapter);
    }

    /**
     * Can run before initViews, since adapter is null until then. The shared bottom menu is reset,
     * and bottomView hidden, only when it is showing; selections are always cleared.
     */
    private void exitEditMode() {

        final BottomMenuWindow menu = BottomMenuWindow.getInstance(getActivity());

        if (menu.isShowing()) {

            menu.reset();

            bottomView.setVisibility(View.GONE);
        }

        if (adapter != null) {

            adapter.selectAll(false);

            adapter.clearSelection();
        }
    }

    /**
     * Same flow as loadApprovals but through findUserTrusteesWithMsg with msg. Existing rows are
     * dropped first, so the list ends up holding only the search result.
     */
    public void searchApprovals(String msg) {

        items.clear();

        exitEditMode();

        activity.showLoading(getString(R.string.loading), false);

        WorkflowApi service = new WorkflowApi(getActivity());

        service.findUserTrusteesWithMsg(PlatformApp.userName, msg);

        service.setUserTrusteesListener(new UserTrusteesListener() {

            @Override
            public void onUserTrustees(boolean success, ArrayList<UserTrustee> userRusts) {

                if (success && userRusts.size() > 0) {

                    items.addAll(userRusts);

                    adapter.notifyDataSetChanged();
                }

                // An empty list shows emptyView; a failed request also lands here with the list
                // already cleared.
                emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);

                activity.hideLoading();
            }
        });
    }

    /**
     * Returns at once when there are no rows. Otherwise it fills the bottom menu with delete and
     * cancel buttons and a select-all toggle, shows it anchored to emptyView and makes bottomView
     * visible.
     */
    public void showEditActions() {

        if (items.size() == 0) {

            return;
        }

        final BottomMenuWindow menu = BottomMenuWindow.getInstance(getActivity());

        menu.setVisibleButtons(2);

        adapter.notifyDataSetChanged();

        menu.setFirstButton(getString(R.string.action_delete), new OnClickListener() {

            @Override
            public void onClick(View v) {


                // Without a selection only an info toast appears; no dialog is built.
                if (adapter.getSelectedItems().size() == 0) {
                    ToastUtils.showInfoToast(getActivity(), getString(R.string.chooseDel));
                    return;
                }

                final ConfirmDialog dialog = new ConfirmDialog(getActivity());

                dialog.setTitle(R.string.note);

                dialog.setMessage(getString(R.string.delNote2));

                dialog.setCancelText(null);

                dialog.setConfirmListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        activity.showLoading(getString(R.string.loading), false);

                        //需要传递的 items
                        SparseArray<UserTrustee> delItems = adapter.getSelectedItems();

                        WorkflowApi service = new WorkflowApi(getActivity());

                        // The selected rows go to deleteTrustees as a SparseArray. Success reloads
                        // the list, which leaves edit mode, and failure shows the returned text as
                        // an error toast.
                        service.deleteTrustees(delItems);

                        service.setDeleteEntrustListener(new EntrustDeleteListener() {

                            @Override
                            public void onEntrustDeleted(boolean success, String response) {

                                if (success) {
                                    loadApprovals();
                                    ToastUtils.showInfoToast(getActivity(), getString(R.string.delSuc));
                                } else {
                                    ToastUtils.showErrorToast(getActivity(), response);
                                }

                                activity.hideLoading();
                            }
                        });

                        dialog.show();
                    }
                });
            }
        });

        menu.setSecondButton(getString(R.string.action_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {

                exitEditMode();
            }
        });

        menu.setSelectAllListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // One click flips the menu's all-checked flag and updates the adapter's selection
                // for all rows together.
                if (menu.isAllChecked()) {

                    menu.setAllChecked(false);

                    adapter.selectAll(true);
                } else {

                    menu.setAllChecked(true);

                    adapter.selectAll(false);
                }
            }
        });

        menu.showAtLocation(emptyView);

        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Public so the host can reload. It clears rows, leaves edit mode, shows the overlay and
     * fetches entries for PlatformApp.userName; the listener refills the list and toggles
     * emptyView.
     */
    public void loadApprovals() {

        items.clear();

        exitEditMode();

        activity.showLoading(getString(R.string.loading), false);

        WorkflowApi service = new WorkflowApi(getActivity());

        service.findUserTrustees(PlatformApp.userName);

        service.setUserTrusteesListener(new UserTrusteesListener() {

            @Override
            public void onUserTrustees(boolean success, ArrayList<UserTrustee> userRusts) {

                if (success && userRusts.size() > 0) {

                    items.addAll(userRusts);

                    adapter.notifyDataSetChanged();
                }

                emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);

                activity.hideLoading();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The cast fails unless the host is an EntrustApprovalActivity; the field must be set
        // before loadApprovals uses it.
        activity = (EntrustApprovalActivity) getActivity();

        loadApprovals();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and initViews run only once per fragment instance; later calls
        // return the cached view.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.layout_refreshlistview,
                    container,
                    false);

            initViews();
        }

        return rootView;
    }

}
