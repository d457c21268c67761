/*
 * Hosts the four task lists behind a row of tab labels. A click finds the tab's index, and showTab
 * hides every list, then shows or creates that one and recolours the labels. Lists are child
 * fragments tagged by index, so lists the fragment manager restores are found by tag instead of
 * being added twice. The listener given to setListener is stored and handed to each list that
 * exists, and to each one created or recovered later.
 */
package com.torreren.volunteer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.torreren.volunteer.R;
import com.torreren.volunteer.listener.TaskScrollListener;

/**
 * 我的任务: one BaseMyTaskFragment list per tab; each tab's index is the server's "view" of the
 * list: 0 全部, 1 未开始 (status 00, 10), 2 进行中 (11, 12, 13), 3 已结束 (14, 15, 20, 30).
 */
public class MyTaskFragment extends BaseFragment implements View.OnClickListener {

    private static final int SELECTED_COLOR = Color.parseColor("#3789C2");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private TextView[] tabs;
    private final BaseMyTaskFragment[] lists = new BaseMyTaskFragment[4];
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped by the early return.
     */
    private int current = -1;
    private TaskScrollListener taskScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mytask, container, false);
        tabs = new TextView[]{
                rootView.findViewById(R.id.tab_all),
                rootView.findViewById(R.id.tab_notstart),
                rootView.findViewById(R.id.tab_doing),
                rootView.findViewById(R.id.tab_end)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
                return;
            }
        }
    }

    /**
     * Shows the list of the tab, creating it on first use; the others stay loaded but hidden.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] == null) {
                // After recreation the fragment manager may already hold a list under this tag.
                // Reusing it and giving it the listener avoids adding a second copy to the
                // container.
                lists[i] = (BaseMyTaskFragment) getChildFragmentManager().findFragmentByTag(listTag(i));
                if (lists[i] != null) {
                    lists[i].setTaskScrollListener(taskScrollListener);
                }
            }
            if (lists[i] != null) {
                transaction.hide(lists[i]);
            }
        }
        if (lists[index] == null) {
            BaseMyTaskFragment list = new BaseMyTaskFragment();
            Bundle args = new Bundle();
            // The tab index becomes the list's "type" argument; for example, tab 2 asks for the
            // in-progress list.
            args.putInt("type", index);
            list.setArguments(args);
            list.setTaskScrollListener(taskScrollListener);
            lists[index] = list;
            transaction.add(R.id.mytask_content, list, listTag(index));
        } else {
            transaction.show(lists[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
        current = index;
    }

    private static String listTag(int index) {
        return "mytask_list_" + index;
    }

    /**
     * Hands the QR-button and scroll callbacks of the task screen to every list.
     */
    public void setListener(TaskScrollListener taskScrollListener) {
        // Kept so that lists created or recovered later in showTab get the same listener.
        this.taskScrollListener = taskScrollListener;
        for (BaseMyTaskFragment list : lists) {
            if (list != null) {
                list.setTaskScrollListener(taskScrollListener);
            }
        }
    }
}
