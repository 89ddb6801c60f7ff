/*
 * Shows the customer's saved cards in a list, loading them with a getcards request on start and on
 * pull-to-refresh. Swiping a row left deletes that card. The adapter and all callbacks work on the
 * single myCards list, so a fetch replaces its contents in place and the adapter sees the change
 * after a notify call. A swipe removes the row at once and sends deletecard, and DeleteCallBack
 * puts the card back only if that request fails. While a row slides, RemoveCardSwipeCallback
 * paints a red strip with a close icon behind it.
 */
package com.welsafen.zambia.customer.account.my_cards;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.account.topup.Card;
import com.welsafen.zambia.customer.account.topup.CardsResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyCardsActivity extends BaseActivity {

    CardsAdapter cardsAdapter;
    RecyclerView myCardsRecycler;
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authentication_required = true;
        super.onCreate(savedInstanceState, "My Account", R.layout.activity_my_cards);

        myCardsRecycler = (RecyclerView) findViewById(R.id.my_cards_recycler);
        titlebar_title.setText("My Cards");

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){refresh();}
        });

        // The adapter holds the same list object as myCards rather than a copy, so changes made
        // through either one are seen by both.
        cardsAdapter = new CardsAdapter(myCards);
        myCardsRecycler.setAdapter(cardsAdapter);

        // A completed swipe calls sendDeleteCard with the row's adapter position.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new RemoveCardSwipeCallback());
        itemTouchHelper.attachToRecyclerView(myCardsRecycler);

        sendGetCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    private void refresh(){sendGetCards(); }

    class RemoveCardSwipeCallback extends ItemTouchHelper.SimpleCallback {
        public RemoveCardSwipeCallback() {
            // No drag directions are allowed, and only a leftward swipe counts.
            super(0, ItemTouchHelper.LEFT);
        }

        /**
         * The colour, icon and its size are set up once per callback object and reused on every
         * draw frame.
         */
        int backgroundColor = Color.parseColor("#f44336");
        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.button_close);
        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();
        ColorDrawable background = new ColorDrawable();

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // Returning false keeps rows from being reordered; drag directions are already zero.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();

            sendDeleteCard(position);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            int itemHeight = itemView.getBottom() - itemView.getTop();

            // Draw the red delete background
            background.setColor(backgroundColor);
            // A left swipe gives a negative dX, so the strip runs from the right edge plus dX to
            // the right edge. With right 1080 and dX -300 it covers x 780 to 1080 and widens as
            // the row slides.
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // Calculate position of delete icon
            int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            // The icon is centred vertically and kept as far from the right edge as from the top.
            // A 200 px row with a 48 px icon gives a margin of 76, so the icon spans x 956 to 1004
            // when right is 1080.
            int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
            int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
            int deleteIconRight = itemView.getRight() - deleteIconMargin;
            int deleteIconBottom = deleteIconTop + intrinsicHeight;

            // Draw the delete icon
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteIcon.draw(c);


            // The base class applies the dX offset to the row itself.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {

        ArrayList<Card> data;

        CardsAdapter(ArrayList<Card> data) {
            this.data = data;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTv;

            public MyViewHolder(View view) {
                super(view);
                titleTv = view.findViewById(R.id.title);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_card, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each row shows the card's toString text.
            holder.titleTv.setText(data.get(position).toString());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Changes the shared list, then notifies only the affected index, so the RecyclerView
         * animates one row instead of rebinding all of them.
         */
        public void removeItemAt(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        public void addItemAt(Card dataItem, int position) {
            data.add(position, dataItem);
            notifyItemInserted(position);
        }

        public void addItem(Card dataItem) {
            data.add(dataItem);
            // The new item is last, at index size minus one.
            notifyItemInserted(data.size()-1);
        }
    }

    final ArrayList<Card> myCards = new ArrayList<>();

    AsyncResponse cardFetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject jsonObject) {
            if (jsonObject != null) {
                Log("|||| cards" + jsonObject.toString());

                // Gson maps the reply onto CardsResponse, whose cards list feeds myCards.
                CardsResponse cardsResponse = new Gson().fromJson(jsonObject.toString(), CardsResponse.class);

                // A non-empty result replaces the list; an empty one clears it and shows the
                // empty state.
                if (cardsResponse.cards.size() > 0) {
                    myCards.clear();
                    myCards.addAll(cardsResponse.cards);
                    cardsAdapter.notifyDataSetChanged();
                    hideLoader();
                } else {
                    myCards.clear();
                    cardsAdapter.notifyDataSetChanged();
                    showEmpty("Empty", "You do not have any saved cards");
                }
            } else showError("Ooops...", "Something went wrong....");
            // The refresh spinner stops whatever the outcome, including a null reply.
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void taskError(String error) {
            swipeContainer.setRefreshing(false);
            showError("Whoops", error);

        }

        @Override
        public void taskProgress(int progress) {

        }
    };

    private void sendGetCards() {

        // During pull-to-refresh the spinner already shows progress, so the loader is shown only
        // for the first load.
        if(!swipeContainer.isRefreshing())showLoader("Working", "Loading your cards...");

        // getcards takes no parameters, so an empty map is sent.
        API("getcards", new HashMap<String, String>(), cardFetchResponse);
    }

    private void sendDeleteCard(int position) {

        HashMap<String, String> map = new HashMap<>();
        // The card is read before removal so that DeleteCallBack can restore it.
        Card item = myCards.get(position);
        map.put("CardId", item.Id + "");

        // remove right away; DeleteCallBack puts it back if the request fails
        cardsAdapter.removeItemAt(position);

        API("deletecard", map, new DeleteCallBack(item, position));
    }

    class DeleteCallBack implements AsyncResponse {

        /**
         * The removed card and its index at removal time, kept so a failed delete can put the card
         * back.
         */
        Card card;
        int pos;

        public DeleteCallBack(Card card, int position) {
            this.card = card;
            this.pos = position;
        }

        @Override
        public void taskSuccess(JSONObject jsonObject) {
            // The reply is only logged; whatever it holds, the card stays removed.
            Log("|||| card delete " + jsonObject);
            Snackbar.make(myCardsRecycler, "Card deleted", Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void taskError(String error) {

            // If the list still reaches pos, the card returns to its old index; otherwise it is
            // appended. Deleting index 3 of four cards leaves three, so 3 < 3 fails and addItem
            // appends the card at index 3, the same place.
            if (pos < myCards.size()) cardsAdapter.addItemAt(card, pos);
            else cardsAdapter.addItem(card);

            Snackbar.make(myCardsRecycler, "Failed : " + error, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void taskProgress(int progress) {

        }
    }
}
