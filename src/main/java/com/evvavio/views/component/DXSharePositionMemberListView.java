/*
 * Shows PoiListItem members in a ListView with a centred empty-state text, and turns row actions
 * reported through SelectPointActionListener into RouteStateListener calls. setMembers copies the
 * members into this view's own list and hands that same list to the adapter, so both read one
 * copy. Every selection path ends in refreshSelection, which stores the index in the adapter,
 * posts a scroll and redraws the rows. initViews runs in the constructor and builds the adapter,
 * list and empty text that the other methods use.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.model.PoiListItem;

import java.util.ArrayList;
import java.util.List;

public class DXSharePositionMemberListView extends RelativeLayout implements SelectPointActionListener{
    ListView listView = null;
    private DXSharePositionMemberAdapter adapter = null;
    private ArrayList<PoiListItem> members = new ArrayList<PoiListItem>();

    protected int listId = 251723781;
    private TextView emptyView;

    public DXSharePositionMemberListView(Context con) {
        super(con);
        initViews();
    }

    protected RouteStateListener selectionListener;

    private void refreshSelection(int index) {
        adapter.setSelectedPosition(index);
        // The selection is stored before the redraw so rebound rows see it, and the scroll task is
        // posted to the list's queue so it runs after this call returns rather than in the middle
        // of it.
        listView.post(new MemberScrollToPositionTask(this, index));

        adapter.notifyDataSetChanged();
    }

    public void initViews() {
        Context context = getContext();

        adapter = new DXSharePositionMemberAdapter(context);
        adapter.setListener(this);

        listView = new ListView(context);
        listView.setId(listId);
        listView.setAdapter(adapter);

        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        int listH = UiUtils.dpToPx(240);
        LayoutParams listParms = new LayoutParams(LayoutParams.MATCH_PARENT,
                listH);
        listParms.addRule(ALIGN_PARENT_TOP);
        listParms.addRule(CENTER_HORIZONTAL);
        addView(listView, listParms);


        emptyView = new TextView(context);
        emptyView.setText("没有成员");
        emptyView.setVisibility(GONE);
        emptyView.setTextColor(UiUtils.colorBlue);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(20);
        LayoutParams emptyTVParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(280));
        addView(emptyView, emptyTVParams);

    }

    /**
     * Gives the list and the empty text the same height so the empty text covers the area the list
     * would take; they start at 240 dp and 280 dp.
     */
    public void setListHeight (int height) {
        ViewGroup.LayoutParams emptyParams = (ViewGroup.LayoutParams) emptyView.getLayoutParams();
        emptyParams.height = height;
        emptyView.setLayoutParams(emptyParams);

        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    public void setSelectionListener(RouteStateListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectMember(Object o) {
        for (int i = 0; i < members.size(); i++) {
            // Matches by reference on tag, not equals; the first match is selected, and no match
            // leaves the selection unchanged.
            if (members.get(i).tag == o) {
                selectPosition(i);
                break;
            }
        }
    }

    public void setMembers(List<PoiListItem> sharePositionMembers) {
        members.clear();
        members.addAll(sharePositionMembers);
        adapter.setMembers(members);
        // With no members the adapter is detached and emptyView shown in its place; otherwise the
        // adapter is set again, which also redraws the rows. The selected index is not reset here.
        if (sharePositionMembers.size() < 1) {
            listView.setAdapter(null);
            listView.setEmptyView(emptyView);
        } else {
            listView.setAdapter(adapter);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    public int getSelectedPosition() {
        if (adapter != null) {
            return adapter.getSelectedPosition();
        }
        return -1;
    }

    public void selectPosition(int position) {
        // Negative positions and an empty list are ignored; otherwise the row is selected and then
        // reported through onOpened.
        if (position < 0 || members.size() <= 0) {
            return;
        }
        refreshSelection(position);
        if (selectionListener != null) {
            PoiListItem poiItem = members.get(position);
            selectionListener.onOpened(poiItem);
        }
    }

    @Override
    public void onDetailClick(int position) {
        // Without a selection listener the click does nothing, not even move the selection; the
        // same holds in the two handlers below.
        if (selectionListener != null) {
            PoiListItem poiItem = members.get(position);
            selectionListener.onExited(poiItem);
            refreshSelection(position);
        }
    }

    @Override
    public void onPathClick(int position) {
        if (selectionListener != null) {
            PoiListItem poiItem = members.get(position);
            // Compared before refreshSelection changes it: with row 2 selected, clicking row 2
            // reports onClosed and clicking row 4 reports onOpened, and either way the clicked row
            // becomes selected.
            if (position == adapter.getSelectedPosition()) {
                selectionListener.onClosed(poiItem);
            } else {
                selectionListener.onOpened(poiItem);
            }
            refreshSelection(position);
        }
    }

    @Override
    public void onItemClick2(int position) {
        if (selectionListener != null) {
            PoiListItem poiItem = members.get(position);
            selectionListener.onOpened(poiItem);
            refreshSelection(position);
        }
    }
}
