/*
 * Builds a RelativeLayout holding a fixed number of child RelativeLayout pages, each full width,
 * wrap-content high and given the id baseId plus its index. The constructor only creates the
 * pages; attachTo must then add this layout to a parent and the pages to this layout, in list
 * order.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.widget.RelativeLayout;

import com.velsanix.foundation.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PagedRelativeLayout extends RelativeLayout {

    public Context context;
    public List<RelativeLayout> pages;
    public static int baseId = 251723779;
    public int currentPage = 1;

    public PagedRelativeLayout(Context context, int pageCount) {

        super(context);
        pages = new ArrayList<>();
        for (int index = 0; index < pageCount; index++) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(baseId + index);
            RelativeLayout.LayoutParams lp = UiUtils.createRelativeLayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The first page gets no rule unless it is also the last; e.g. three pages give page 0
            // none, page 1 top, page 2 bottom, and one page aligns bottom.
            if (index >= 1 && index < pageCount - 1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if (index == pageCount - 1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            layout.setLayoutParams(lp);
            pages.add(layout);
        }
    }

    public RelativeLayout getPage(int index) {
        // An index outside 0 to pageCount-1 throws IndexOutOfBoundsException.
        return pages.get(index);
    }

    public void attachTo(RelativeLayout view) {
        view.addView(this);
        for (int i = 0; i < this.pages.size(); i++) {
            this.addView(this.pages.get(i));
        }

    }
}
