/*
 * Shows a list of bank cards in a RecyclerView and lets the user ask to delete one. Tapping a row
 * toggles that row's delete icon, and tapping the icon sends the card id through the adapter to a
 * ClickListener. When only one card is listed, onAlarmLastCard is called instead. The adapter owns
 * a list that setCardEntryList refills in place, and each view holder keeps a reference to the
 * adapter so it can route clicks back to it.
 */
package club.weldebex.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.R;
import club.weldebex.rest.entity.CardEntry;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Адаптер списка банковских карт
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardsViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(CardsAdapter.class);
    private List<CardEntry> cardEntryList;
    private ClickListener listener;

    public CardsAdapter(List<CardEntry> cardEntryList, ClickListener listener) {
        log.debug("CardsAdapter");

        // A null list becomes an empty ArrayList, so setCardEntryList can always clear and refill
        // it. A given list is kept by reference, so it must be mutable for that clear to work.
        if (cardEntryList != null) this.cardEntryList = cardEntryList;
        else this.cardEntryList = new ArrayList<>();

        this.listener = listener;
    }

    @Override
    public CardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_item, parent, false);
        return new CardsViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(CardsViewHolder holder, int position) {
        holder.setEntry(cardEntryList.get(position));
    }

    public void setCardEntryList(List<CardEntry> cardEntryList) {
        log.debug("setCardEntryList {}", cardEntryList);
        // Clears and refills the held list in place instead of replacing the reference, then
        // redraws all rows. The new entries are copied first, as they may be that same list.
        List<CardEntry> entries = new ArrayList<>(cardEntryList);
        this.cardEntryList.clear();
        this.cardEntryList.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        log.debug("getItemCount {}", cardEntryList != null ? cardEntryList.size() : 0);
        return cardEntryList != null ? cardEntryList.size() : 0;
    }

    private void onClickDeleteAdapter(String cardId){
        log.debug("onClick cardId= {}", cardId);
        if (listener != null) {
            // With two or more cards the delete request goes to the listener. With one left (count
            // 1), the listener gets onAlarmLastCard instead, so the last card is never offered for
            // deletion from here. A null listener drops the click.
            if(getItemCount() > 1)
                listener.onClickDelete(cardId);
            else
                listener.onAlarmLastCard();
        }

    }

    /**
     * ViewHolder отдельной строки списка
     */
    static class CardsViewHolder extends RecyclerView.ViewHolder {
        private TextView cardValid;
        private TextView cardNumber;
        private ImageView icon;
        private CardEntry entry;
        private CardsAdapter parent;

        CardsViewHolder(View itemView, CardsAdapter aparent) {
            super(itemView);

            parent = aparent;

            // A row tap only toggles the delete icon; only a tap on the icon itself reaches the
            // delete path.
            itemView.setOnClickListener(v -> {
                CardsViewHolder.this.onClick();
            });

            cardValid = itemView.findViewById(R.id.cardValid);
            cardNumber = itemView.findViewById(R.id.cardNumber);

            icon = itemView.findViewById(R.id.imageItem);

            icon.setOnClickListener(v -> {
                CardsViewHolder.this.onClickIcon();
            });

            icon.setVisibility(View.GONE);

        }

        public void setEntry(CardEntry entry) {
            this.entry = entry;
            cardNumber.setText(entry.getMaskedPan());
            cardValid.setText(entry.getExpired());
            // A recycled holder may still show the delete icon of the card it showed before.
            icon.setVisibility(View.GONE);
        }

        private void onClick(){
            // entry is set by setEntry during binding, so a click before the first bind would find
            // it null.
            log.debug("onClick {}", entry.getId());
            if (icon.getVisibility() == View.GONE) icon.setVisibility(View.VISIBLE);
            else icon.setVisibility(View.GONE);
        }

        private void onClickIcon(){
            log.debug("onClick {}", entry.getId());
            // Passes the bound card's id to the adapter, which chooses between a delete request
            // and the last-card alarm.
            parent.onClickDeleteAdapter(entry.getId());
        }
    }

    public interface ClickListener {
        void onClickDelete(String cardId);

        void onAlarmLastCard();
    }
}
