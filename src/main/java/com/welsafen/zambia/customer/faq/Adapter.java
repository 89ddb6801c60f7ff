/*
 * ListView adapter that shows FAQ entries as question-and-answer rows. getView reuses recycled
 * rows through a ViewHolder. It gives the first and last rows extra outer padding, and renders
 * each answer as HTML after stripping paragraph tags and line-break characters. The count and the
 * items are read straight from the list reference passed to the constructor, so the caller's
 * changes to that list appear after the next notifyDataSetChanged.
 */
package com.welsafen.zambia.customer.faq;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.FAQ;

import java.util.ArrayList;

public class Adapter extends BaseAdapter {

    LayoutInflater inflater;
    Activity activity;
    Context context;
    private ArrayList<FAQ> arraylist;
    String objectID;
    private java.util.List<FAQ> faqsList = null;

    public Adapter(Context context, java.util.List<FAQ> faqsList, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.faqsList = faqsList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<FAQ>();
        this.arraylist.addAll(faqsList);
    }

    public class ViewHolder {
        TextView question;
        TextView answer;
        RelativeLayout parent_container;
    }

    @Override
    public int getCount() {
        return faqsList.size();
    }

    @Override
    public Object getItem(int position) {
        return faqsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a row
        // is first inflated.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.row_faq, null);

            holder.question = (TextView) view.findViewById(R.id.question);
            holder.answer = (TextView) view.findViewById(R.id.answer);
            holder.parent_container = (RelativeLayout) view.findViewById(R.id.parent_container);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Converts dp values to pixels: 16dp at the sides, 4dp between rows, and 16dp at the ends
        // of the list.
        int margin_lr = Utils.convertDPtoPx(16, context);
        int margin_top = Utils.convertDPtoPx(4, context);
        int margin_bottom = Utils.convertDPtoPx(16, context);

        // The last row is checked before the first, so in a one-item list the single row (position
        // 0) gets the last-row padding: 4dp on top and 16dp at the bottom.
        if (position == getCount() - 1) {
            holder.parent_container.setPadding(margin_lr, margin_top, margin_lr, margin_bottom);
        } else if (position == 0) {
            holder.parent_container.setPadding(margin_lr, margin_bottom, margin_lr, margin_top);
        } else {
            // Middle rows get 4dp above and below, so two neighbouring rows sit 8dp apart.
            holder.parent_container.setPadding(margin_lr, margin_top, margin_lr, margin_top);
        }

        holder.question.setText(faqsList.get(position).question);
        // Strips <p>, </p>, \r, \n and \t before Html.fromHtml; other tags such as <b> still pass
        // through to it. For example, "<p>Hi</p>\n<p>there</p>" becomes "Hithere", with no
        // paragraph break.
        String replacedString = faqsList.get(position).answer.replace("<p>", "").replace("</p>", "").replace("\r", "").replace("\n", "").replace("\t","");
        holder.answer.setText(Html.fromHtml(replacedString));
        return view;
    }
}
