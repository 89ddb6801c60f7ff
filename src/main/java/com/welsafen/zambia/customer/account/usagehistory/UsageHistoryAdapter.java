/*
 * Turns each UsageHistory entry into a list row showing its name, a formatted byte total, a
 * progress bar scaled to the first entry and an icon chosen from the name. It reads the caller's
 * list directly, so the activity's in-place changes appear after notifyDataSetChanged. Each row
 * view caches its child views in a ViewHolder stored in its tag. Tapping a category row opens a
 * new UsageHistoryActivity in detail mode for that category; detail rows do nothing on tap.
 */
package com.welsafen.zambia.customer.account.usagehistory;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.UsageHistory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UsageHistoryAdapter extends BaseAdapter {
    /**
     * The very list passed in, not a copy. getCount, getItem and getView all read it live.
     */
    private List<UsageHistory> historyList = null;
    private ArrayList<UsageHistory> arraylist;
    private String name;
    LayoutInflater inflater;
    Context context;
    String objectID;

    public UsageHistoryAdapter(Context context, List<UsageHistory> historyList) {
        this.context = context;
        this.historyList = historyList;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<UsageHistory>();
        this.arraylist.addAll(historyList);
    }

    /**
     * Child views found once per inflated row and reused whenever the row view is recycled.
     */
    public class ViewHolder {
        TextView title;
        TextView data;
        ImageView photo;
        ImageView arrow;
        ProgressBar progressBar;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return  historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // The layout is picked only when a row view is created, and a recycled view keeps its
        // layout. This holds because the activity builds every entry with its own single
        // isCategory value.
        if (view == null) {
            holder = new ViewHolder();
            if (historyList.get(position).isCategory) {
                view = inflater.inflate(R.layout.row_usage_history, null);
            }
            else {
                view = inflater.inflate(R.layout.row_usage_history_detail, null);
            }
            // Locate the TextViews in the row layout
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.data = (TextView) view.findViewById(R.id.data);

            // Locate the ImageViews and progress bar in the row layout
            holder.photo = (ImageView) view.findViewById(R.id.icon);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Name
        String name = historyList.get(position).name;
        // A null name or the literal text "null" is shown as "N/A".
        if (name == null || "null".equals(name)) {
            name = "N/A";
        }
        holder.title.setText(name);

        // Amount
        holder.data.setText(evaluateData(historyList.get(position).total));

        // Progress, relative to the first entry
        double percent = ((historyList.get(position).total / historyList.get(0).total) * 100);
        holder.progressBar.setProgress((int) percent);

        // Image
        int photo_id = R.drawable.usage_other;
        // The name as the title shows it, so a missing name gets the "other" icon.
        String usage_name = name;
        // Matching is exact and case-sensitive, so "video" would fall through to the default icon.
        if (usage_name.equals("Instant Messaging")) {
            photo_id = R.drawable.usage_instantmessaging;
        } else if (usage_name.equals("P2P")) {
            photo_id = R.drawable.usage_p2p;
        } else if (usage_name.equals("Software Updates")) {
            photo_id = R.drawable.usage_softwareupdates;
        } else if (usage_name.equals("Web Browsing")) {
            photo_id = R.drawable.usage_webbrowsing;
        } else if (usage_name.equals("Web Storage")) {
            photo_id = R.drawable.usage_webstorage;
        } else if (usage_name.equals("Email")) {
            photo_id = R.drawable.usage_email;
        } else if (usage_name.equals("Video")) {
            photo_id = R.drawable.usage_video;
        } else if (usage_name.equals("Games")) {
            photo_id = R.drawable.usage_games;
        } else if (usage_name.equals("Video Streaming")) {
            photo_id = R.drawable.usage_videostreaming;
        } else if (usage_name.equals("Proxy/VPN")) {
            photo_id = R.drawable.usage_proxyvpn;
        } else if (usage_name.equals("VoIP")) {
            photo_id = R.drawable.usage_voip;
        } else if (usage_name.equals("Other")) {
            photo_id = R.drawable.usage_other;
        }
        // Detail rows open nothing, so their arrow is hidden. The arrow is never made visible
        // again, which is fine because all rows share one mode.
        if (!historyList.get(position).isCategory) holder.arrow.setVisibility(View.INVISIBLE);
        // Picasso loads the drawable resource into the row's image view.
        Picasso.get().load(photo_id).into(holder.photo);

        // Listen for ListView Item Click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyList.get(position).isCategory) {
                    Intent intent = new Intent(context, UsageHistoryActivity.class);
                    intent.putExtra("service_login", historyList.get(position).service_login);
                    intent.putExtra("isCategory", false);
                    // Passes the entry's raw name as the category, not the "N/A" text shown for a
                    // missing name.
                    intent.putExtra("category", historyList.get(position).name);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Uses decimal units and strict greater-than checks. For example, 1,500,000 gives "1.50MB",
     * while exactly 1000 stays "1000.00B". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public String evaluateData(double total) {
        //Terabyte (TB) - 1 TB = 10^12 B
        if(total > 1000000000000d){
            return String.format("%.2f", total/1000000000000d) + "TB";
        }

        //Gigabyte (GB) - 1 GB = 10^9 B
        else if(total > 1000000000d){
            return String.format("%.2f", total/1000000000d) + "GB";
        }

        //Megabyte (MB) - 1 MB = 10^6 B
        else if (total > 1000000){
            return String.format("%.2f", total/1000000) + "MB";
        }

        //Kilobyte (KB) - 1 KB = 10^3 B
        else if (total > 1000) {
            return String.format("%.2f", total/1000) + "KB";
        }
        else
            //Byte(B)
            return String.format("%.2f", total) + "B";
    }
}
