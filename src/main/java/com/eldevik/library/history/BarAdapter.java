/*
 * Adapter for a horizontally scrolled bar chart of history statistics, with a blank placeholder
 * item at each end so the first and last bars can reach the centre of the screen. Adapter position
 * p, from 1 to size, shows barList element p - 1. setScrollPosition takes a horizontal scroll
 * offset in pixels, maps the screen centre to a bar, moves the selection mark there and rebinds
 * the old and new items. getCurrentBar then reports the bar that is currently marked.
 */
package com.eldevik.library.history;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史数据统计界面柱状图适配器
 */
public class BarAdapter extends RecyclerView.Adapter {
    private final List<HistoryStatisticsBar> barList;
    // 中央滚动位置的position，默认为1
    private int markedPosition = 1;

    /**
     * These are static, so every construction overwrites them for all instances: 180 dp and 33 dp
     * converted to pixels. setScrollPosition uses them as the blank width and the width of one bar
     * item.
     */
    private static int padding;
    private static int itemWidth;

    private int maxHeight = 0;

    private static final int CONTENT = 1;
    private static final int BLANK = 2;

    public BarAdapter(List<HistoryStatisticsBar> barList) {
        // 将传入的data进行复制并存储在adapter内，相当于给了adapter一份快照
        // 这样外部如果修改了data，adapter内部并不知道
        this.barList = new ArrayList<>(barList);
        padding = ScreenUtils.dip2px(AppHolder.getInstance(), 180);
        itemWidth = ScreenUtils.dip2px(AppHolder.getInstance(), 33);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Content items and blanks inflate different layouts; getItemViewType decides which.
        return viewType == CONTENT ? new ContentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_bar_chart_item, parent, false))
                : new BlankViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_bar_chart_blank, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 首尾为空白占位元素，不需要绑定
        if (position > 0 && position < getItemCount() - 1) {
            final View bar = ((ContentViewHolder) holder).bar;
            final View background = ((ContentViewHolder) holder).background;
            final ImageView selectedMark = ((ContentViewHolder) holder).selectedMark;
            final VerticalDashLine line = ((ContentViewHolder) holder).line;
            final TextView dateTextView = ((ContentViewHolder) holder).dateTextView;
            // 绑定时背景尚未完成测量，通过Handler.post在之后读取背景高度并设置柱子高度
            final float heightRatio = barList.get(position-1).height;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = bar.getLayoutParams();
                    int maxHeight = background.getMeasuredHeight();
                    // heightRatio is a fraction of the background height: 0.5 on a 200-pixel
                    // background gives a 100-pixel bar.
                    params.height = (int) (heightRatio * maxHeight);
                    bar.setLayoutParams(params);
                }
            });

            ((ContentViewHolder) holder).dateTextView.setText(barList.get(position - 1).dateText);

            // Only the marked item shows the selection mark and dashed line; it is the rebinding
            // after notifyItemChanged that hides them on the previously marked item.
            if (markedPosition == position) {
                selectedMark.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // 两边留空白，让中间的柱子能正对显示框
        return barList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and size + 1 are the blanks.
        return position == 0 || position == getItemCount() - 1 ? BLANK : CONTENT;
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        final View bar;
        final View background;
        final ImageView selectedMark;
        final VerticalDashLine line;
        final TextView dateTextView;

        public ContentViewHolder(View view) {
            super(view);
            bar = view.findViewById(R.id.bar);
            selectedMark = (ImageView) view.findViewById(R.id.selected_mark);
            line = (VerticalDashLine) view.findViewById(R.id.dashLine);
            dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            background = view.findViewById(R.id.background);
        }

    }

    class BlankViewHolder extends RecyclerView.ViewHolder {
        final View view;

        public BlankViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    // 根据传入的横向scroll的position，更新数据
    public void setScrollPosition(int position) {
        // position相当于曾经滚动过的像素数，加上半个屏幕宽度即为屏幕正中点对应的位置
        int difference = position + ScreenUtils.getScreenWidth(AppHolder.getContext()) / 2;
        // 补偿效果让position在padding左侧时始终为1，在padding右侧之后，每前进一个itemWidth+1
        int newPosition = 1;
        if (difference > padding) {
            // Example: with padding 540, itemWidth 99 and the centre at 840 pixels, (840 - 540) /
            // 99 + 1 = 4.
            newPosition = (difference - padding) / itemWidth + 1;
        }
        // 防止滑出柱状图边界,注意left栏的存在，所以边界值取bars.size()
        if (newPosition > barList.size()) newPosition = barList.size();
        // Both the old and the new position are notified, so the old item hides its mark and the
        // new one shows it; nothing is rebound if the marked bar did not change.
        if (markedPosition != newPosition) {
            notifyItemChanged(markedPosition);
            markedPosition = newPosition;
            notifyItemChanged(markedPosition);
        }
    }

    public HistoryStatisticsBar getCurrentBar() {
        // markedPosition越界时取最靠近的一根柱子
        if (markedPosition - 1 < 0) return barList.get(0);
        else if (markedPosition - 1 >= barList.size())
            return barList.get(barList.size() - 1);
        else return barList.get(markedPosition - 1);
    }

    public List<HistoryStatisticsBar> getBarList() {
        // Returns the adapter's internal copy, not the list passed to the constructor.
        return barList;
    }
}
