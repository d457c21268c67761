package com.torreren.volunteer.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 包含头部吸顶功能的{@link RecyclerView}
 *
 * @param <VH> {@link RecyclerView.ViewHolder} 的子类
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /**
     * 返回给定position下面 item 所属header的唯一标识符
     */
    long getHeaderId(int position);

    /**@see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     * 创建新的ViewHolder来代表header
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**@see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     *更新header的内容
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**@see RecyclerView.Adapter#getItemCount()
     */
    int getItemCount();

}
